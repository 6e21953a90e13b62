/*
 * Represents one workflow stage of a connector document for a given user and answers which tasks,
 * meaning target stages, that user may trigger from it. Both task methods return nothing when the
 * document or user is null, or when the document is locked by another context. Otherwise they ask
 * MetaStoreCMTools for the reachable stage IDs and wrap each one in a MetaStoreCMWorkflowTask
 * whose ID and name are the same string.
 */
package com.ixrotia.contentmanagement.connectors.metaStoreCM;

import com.ixrotia.contentmanagement.WorkflowStage;
import com.ixrotia.contentmanagement.WorkflowTask;
import com.ixrotia.contentmanagement.connectors.ConnectorContext;
import com.ixrotia.users.User;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class MetaStoreCMWorkflowStage implements WorkflowStage
{

	private String ID;
	private String name;
	private User user;
	private MetaStoreCMDocument document;
	private ConnectorContext context;

	MetaStoreCMWorkflowStage(ConnectorContext context, MetaStoreCMDocument document, User user, String ID, String name)
	{
		this.document = document;
		this.ID = ID;
		this.name = name;
		this.user = user;
		this.context = context;
	}

	public String getID()
	{
		return ID;
	}

	public String getName()
	{
		return name;
	}

	public Set getAvailableTasks()
	{
		Set retSet = new HashSet();
		if (document != null && user != null)
		{
			// Tasks are offered only if the document is unlocked or the lock belongs to this
			// context.
			if (!document.isLocked(context) || document.ownsLock(context))
			{
				Set wTasks = MetaStoreCMTools.getAvailableTasks(MetaStoreCMTools.cast(context), document.getMetaStoreDocument(), user);
				Iterator itr = wTasks.iterator();
				while (itr.hasNext())
				{
					String id = (String) itr.next();
					// Skip the current workflow stage
					if (!id.equals(this.getID()))
					{
						retSet.add(new MetaStoreCMWorkflowTask(id, id));
					}
				}
			}
		}
		return retSet;
	}

	public WorkflowTask getAvailableTask(String id)
	{
		if (document != null && user != null)
		{
			if (!document.isLocked(context) || document.ownsLock(context))
			{
				// Unlike getAvailableTasks, this does not exclude the current stage's own ID.
				String taskID = MetaStoreCMTools.getAvailableTask(MetaStoreCMTools.cast(context), document.getMetaStoreDocument(), user, id);
				if (taskID != null)
				{
					return new MetaStoreCMWorkflowTask(taskID, taskID);
				}
			}
		}
		return null;
	}

}
