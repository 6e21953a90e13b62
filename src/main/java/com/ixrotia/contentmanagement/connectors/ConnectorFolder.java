/*
 * Read side of a folder: child documents and subfolders by name, name listings, and checks for
 * what the caller may create, delete, rename or administer. getWritable returns the
 * WritableConnectorFolder that carries the matching changes.
 */
package com.ixrotia.contentmanagement.connectors;

import com.ixrotia.contentmanagement.ContentException;
import com.ixrotia.contentmanagement.WorkflowStage;

import java.util.Collection;

public interface ConnectorFolder {

	public String getName();

	public String getPath();

	public ConnectorDocument getDocument(ConnectorContext context, String name) throws ContentException;

	public ConnectorFolder getSubFolder(ConnectorContext context, String name) throws ContentException;

	public Collection getSubFolderNames(ConnectorContext context);

	public Collection getDocumentNames(ConnectorContext context);

	public Collection getAllDocuments(ConnectorContext context);

	public boolean supportsWritable();

	public WritableConnectorFolder getWritable(ConnectorContext context) throws ContentException;

	public boolean canDelete(ConnectorContext context);

	public boolean canRename(ConnectorContext context);

	public boolean canCreateDocument(ConnectorContext context);

	/**
	 * Two overloads accept the stage either as a WorkflowStage object or by its name; both may
	 * throw ContentException.
	 */
	public boolean canCreateAtWorkflowStage(ConnectorContext context, WorkflowStage workflowStage) throws ContentException;

	public boolean canCreateAtWorkflowStage(ConnectorContext context, String workflowStageName) throws ContentException;

	public boolean canCreateSubFolders(ConnectorContext context);

	public boolean canCreateVersionedDocument(ConnectorContext context);

	public boolean canAdminister(ConnectorContext context);

	/**
	 * Takes no context, so name validity cannot depend on the caller.
	 */
	public boolean isValidContentItemName(String name);

}
