/*
 * Represents one folder of the virtual tree as an empty, unmodifiable node. The constructor splits
 * the given path into a parent path and a name, which getPath and getName return; nothing else is
 * stored, and the context is not kept. Every listing returns a new empty TreeSet, every lookup
 * returns null and every capability query returns false. The writable and workflow entry points
 * throw ContentFeatureNotSupportedException and name the folder. The fields are protected so that
 * subclasses can reach them.
 */
package com.ixrotia.contentmanagement.middleware.virtual;

import com.ixrotia.contentmanagement.ContentException;
import com.ixrotia.contentmanagement.ContentFeatureNotSupportedException;
import com.ixrotia.contentmanagement.ContentUtils;
import com.ixrotia.contentmanagement.WorkflowStage;
import com.ixrotia.contentmanagement.connectors.ConnectorContext;
import com.ixrotia.contentmanagement.connectors.ConnectorDocument;
import com.ixrotia.contentmanagement.connectors.ConnectorFolder;
import com.ixrotia.contentmanagement.connectors.WritableConnectorFolder;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

public class VirtualConnectorFolder
    implements ConnectorFolder
{

    VirtualConnectorFolder(ConnectorContext context, String relativePath)
    {
        // The stored path is the parent of the given path; the last segment is the folder name
        this.relativePath = ContentUtils.getParentPath(relativePath);
        folderName = ContentUtils.getNameFromPath(relativePath);
    }

    public String getName()
    {
        return folderName;
    }

    public String getPath()
    {
        // This is the parent path computed in the constructor, not the path that was passed to it.
        return relativePath;
    }

    public Collection getSubFolderNames(ConnectorContext context)
    {
        // Returns a new empty set on each call, so callers may change the result without affecting
        // later calls.
        return new TreeSet();
    }

    public ConnectorFolder getSubFolder(ConnectorContext context, String folderName)
    {
        // Returns null for any name because the folder has no children, so callers must check for
        // null.
        return null;
    }

    public ConnectorDocument getDocument(ConnectorContext context, String documentName)
    {
        return null;
    }

    public Collection getDocumentNames(ConnectorContext context)
    {
        return new TreeSet();
    }

    public Collection getAllDocuments(ConnectorContext context)
    {
        return new TreeSet();
    }

    public boolean supportsWritable()
    {
        return false;
    }

    public WritableConnectorFolder getWritable(ConnectorContext context)
        throws ContentException
    {
        // The folder name becomes the message argument for the error key.
        Object args[] = {
            getName()
        };
        throw new ContentFeatureNotSupportedException("ERROR_CANT_GET_WRITABLE", args);
    }

    public boolean canCreateDocument(ConnectorContext context)
    {
        return false;
    }

    public boolean canCreateAtWorkflowStage(ConnectorContext context, WorkflowStage stage)
        throws ContentException
    {
        return false;
    }

    public boolean canCreateAtWorkflowStage(ConnectorContext context, String stageID)
        throws ContentException
    {
        return false;
    }

    public boolean canDelete(ConnectorContext context)
    {
        return false;
    }

    public boolean canCreateSubFolders(ConnectorContext context)
    {
        return false;
    }

    public boolean canRename(ConnectorContext context)
    {
        return false;
    }

    public boolean canCreateVersionedDocument(ConnectorContext context)
    {
        return false;
    }

    public boolean supportsWorkflowControl(ConnectorContext context)
    {
        return false;
    }

    public Set getInitialWorkflowStages(ConnectorContext context)
        throws ContentException
    {
        // supportsWorkflowControl returns false here, so this always throws; only a subclass that
        // overrides it to return true would reach the null return.
        if(!supportsWorkflowControl(context))
        {
            Object args[] = {
                getName()
            };
            throw new ContentFeatureNotSupportedException("ERROR_WORKFLOW_NOT_SUPPORTED", args);
        } else
        {
            return null;
        }
    }

    public boolean supportsDocumentAlias(ConnectorContext context)
    {
        return false;
    }

    public boolean canAdminister(ConnectorContext context)
    {
        return false;
    }

    public boolean isValidContentItemName(String name)
    {
        // Accepts every name, including null, without inspecting it.
        return true;
    }

    protected String relativePath;
    protected String folderName;
}
