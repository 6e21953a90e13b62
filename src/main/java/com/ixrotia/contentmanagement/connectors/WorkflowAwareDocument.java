/*
 * Lets a document report its current workflow stage for a context, or fail with ContentException.
 */
package com.ixrotia.contentmanagement.connectors;

import com.ixrotia.contentmanagement.ContentException;
import com.ixrotia.contentmanagement.WorkflowStage;

public interface WorkflowAwareDocument extends ConnectorDocument {

	public WorkflowStage getWorkflowStage(ConnectorContext context) throws ContentException;

}
