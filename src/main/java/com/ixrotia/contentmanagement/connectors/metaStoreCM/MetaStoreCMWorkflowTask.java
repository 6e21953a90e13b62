/*
 * Immutable holder that pairs a workflow task ID with a display name; the stage class passes the
 * same string for both.
 */
package com.ixrotia.contentmanagement.connectors.metaStoreCM;

import com.ixrotia.contentmanagement.WorkflowTask;

public class MetaStoreCMWorkflowTask implements WorkflowTask
{

	private String ID;
	private String name;

	public MetaStoreCMWorkflowTask(String ID, String name)
	{
		this.ID = ID;
		this.name = name;
	}

	public String getID()
	{
		return ID;
	}

	public String getName()
	{
		return name;
	}

}
