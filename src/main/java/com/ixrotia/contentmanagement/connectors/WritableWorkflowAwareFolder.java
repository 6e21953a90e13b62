/*
 * Workflow-aware creation: each method mirrors a WritableConnectorFolder create, adds a
 * WorkflowStage, and returns a WorkflowManagableDocument, which is itself a
 * WritableConnectorDocument. The matching check is canCreateAtWorkflowStage, and the available
 * stages come from getInitialWorkflowStages.
 */
package com.ixrotia.contentmanagement.connectors;

import com.ixrotia.contentmanagement.ContentException;
import com.ixrotia.contentmanagement.WorkflowStage;

import java.io.InputStream;
import java.net.URL;

public interface WritableWorkflowAwareFolder extends WritableConnectorFolder, WorkflowAwareFolder {

	public WorkflowManagableDocument createDocumentAlias(ConnectorContext context, String name, URL url, WorkflowStage workflowStage) throws ContentException;

	public WorkflowManagableDocument createDocument(ConnectorContext context, String name, InputStream content, String mimeType, WorkflowStage workflowStage)
			throws ContentException;

	public WorkflowManagableDocument createDocument(ConnectorContext context, String name, InputStream content, String mimeType, String versionName, WorkflowStage workflowStage)
			throws ContentException;

}
