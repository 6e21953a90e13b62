package com.ixrotia.contentmanagement;

/**
 * A task with ID and name, passed to executeWorkflowTask.
 */
public interface WorkflowTask 
{
    //M E T H O D S -------------------------------------------------------------------

    public String getID();

    public String getName();
}
