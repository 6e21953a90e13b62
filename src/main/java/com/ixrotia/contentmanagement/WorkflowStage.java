package com.ixrotia.contentmanagement;

import java.util.Set;

/**
 * A workflow stage offering tasks, looked up by task ID.
 */
public interface WorkflowStage 
{
    //M E T H O D S -------------------------------------------------------------------

    public String getID();

    public String getName();

    public Set getAvailableTasks();

    public WorkflowTask getAvailableTask( String taskID );
}
