/*
 * Serves a content tree that holds only folders, under the single mount point "/". Any folder path
 * is visible, and getFolder builds a fresh, empty, read-only VirtualConnectorFolder for it. Every
 * document operation either reports false or throws ContentFeatureNotSupportedException.
 * createContext wraps the caller's user in a VirtualContext; the contexts passed to the other
 * methods are not read. All instances share one static counter, which gives each connector a
 * distinct id.
 */
package com.ixrotia.contentmanagement.middleware.virtual;

import com.ixrotia.contentmanagement.ContentException;
import com.ixrotia.contentmanagement.ContentFeatureNotSupportedException;
import com.ixrotia.contentmanagement.connectors.Connector;
import com.ixrotia.contentmanagement.connectors.ConnectorContext;
import com.ixrotia.contentmanagement.connectors.ConnectorDocument;
import com.ixrotia.contentmanagement.connectors.ConnectorFolder;
import com.ixrotia.users.User;
import com.garderen.portal.log.LogWrapper;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

public class VirtualConnector
    implements Connector
{

    public VirtualConnector()
    {
        pid = null;
        // Each instance gets its own id built from a running suffix
        pid = (new StringBuffer()).append("virtual_id").append(nextIDSuffix++).toString();
    }

    public String getID()
    {
        return pid;
    }

    public ConnectorContext createContext(User user)
    {
        return new VirtualContext(user);
    }

    String getRootPath()
        throws ContentException
    {
        return "/";
    }

    public ConnectorDocument getDocument(ConnectorContext context, String relativePath)
        throws ContentException
    {
        // No documents exist in this tree, so a lookup throws rather than returning null, and
        // canSeeDocument reports false to match.
        throw new ContentFeatureNotSupportedException("ERROR_CANT_OPERATE_VIRTUAL_FOLDER");
    }

    public boolean canSeeDocument(ConnectorContext context, String relativePath)
    {
        return false;
    }

    public ConnectorFolder getFolder(ConnectorContext context, String relativePath)
        throws ContentException
    {
        // There is no existence check: any path yields a new folder object, which fits with
        // canSeeFolder returning true for every path.
        return new VirtualConnectorFolder(context, relativePath);
    }

    public boolean canSeeFolder(ConnectorContext context, String relativePath)
    {
        return true;
    }

    public ConnectorDocument createDocument(ConnectorContext context, String relativePath, InputStream in)
        throws ContentException
    {
        throw new ContentFeatureNotSupportedException("ERROR_CANT_OPERATE_VIRTUAL_FOLDER");
    }

    public ConnectorDocument moveInto(ConnectorContext context, ConnectorDocument document, String relativePath)
        throws ContentException
    {
        throw new ContentFeatureNotSupportedException("ERROR_CANT_OPERATE_VIRTUAL_FOLDER");
    }

    public ConnectorDocument copyInto(ConnectorContext context, ConnectorDocument document, String relativePath)
        throws ContentException
    {
        throw new ContentFeatureNotSupportedException("ERROR_CANT_OPERATE_VIRTUAL_FOLDER");
    }

    /**
     * Callers can check these before calling moveInto or copyInto, which throw whatever arguments
     * they get.
     */
    public boolean supportsCopy(ConnectorContext context)
    {
        return false;
    }

    public boolean supportsMove(ConnectorContext context)
    {
        return false;
    }

    public int getConnectorMajorVersion()
    {
        return 1;
    }

    public int getConnectorMinorVersion()
    {
        return 0;
    }

    public Set getAvailableMountPoints(ConnectorContext context)
        throws ContentException
    {
        // Builds a new set on each call, holding only the root path that getRootPath also returns.
        Set set = new HashSet();
        set.add("/");
        return set;
    }

    private static final LogWrapper LOG = new LogWrapper(com.ixrotia.contentmanagement.middleware.virtual.VirtualConnector.class, "com.ixrotia.contentmanagement.middleware.virtual");
    public static final String VIRTUAL_CONNECTOR_ID = "virtual_id";
    /**
     * Static and shared by all instances; each constructor call increments it once to form the id
     * suffix.
     */
    private static int nextIDSuffix = 0;
    private String pid;

}
