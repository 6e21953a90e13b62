/*
 * Writable document whose workflow can be driven: executeWorkflowTask applies a task, and
 * setInitialWorkflowStage sets its starting stage, alongside inherited content writes.
 */
package com.ixrotia.contentmanagement.connectors;

import com.ixrotia.contentmanagement.ContentException;
import com.ixrotia.contentmanagement.WorkflowStage;
import com.ixrotia.contentmanagement.WorkflowTask;

public interface WorkflowManagableDocument extends WritableConnectorDocument {

	public void executeWorkflowTask(ConnectorContext context, WorkflowTask workflowTask) throws ContentException;

	public void setInitialWorkflowStage(ConnectorContext context, WorkflowStage workflowStage) throws ContentException;

}
