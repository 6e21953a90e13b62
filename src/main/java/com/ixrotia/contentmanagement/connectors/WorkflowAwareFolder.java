/*
 * Gives the set of initial workflow stages available in a folder for a context.
 */
package com.ixrotia.contentmanagement.connectors;

import com.ixrotia.contentmanagement.ContentException;

import java.util.Set;

public interface WorkflowAwareFolder extends ConnectorFolder {

	public Set getInitialWorkflowStages(ConnectorContext context) throws ContentException;

}
