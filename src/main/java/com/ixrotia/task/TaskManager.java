package com.ixrotia.task;

import com.ixrotia.task.internal.TaskManagerImpl;

/**
 *  Task Manager
 *  PUBLIC API for the Task Scheduler
 */

public final class TaskManager {

    /**
     * Created eagerly when the class loads, and the private constructor keeps it the only
     * instance. Every call delegates to TaskManagerImpl's own instance.
     */
    private static TaskManager instance = new TaskManager();
    public static TaskManager getInstance() {
        return instance;
    }

    /**
     * Add a Schedulable task to the scheduler with a default invocation definition.
     * 
     * @param task  The task that is going to be executed in the distributed scheduler
     * @throws TaskException  Thrown when there is an unspecified error adding the task.
     */
    public void addTask(ClusteredTask task) throws TaskException {
        // A fresh default definition is created per call, so callers never share one.
        TaskManagerImpl.getInstance().addTask(task, new InvocationDefinition());
    }
     
    /**
     * Add a Schedulable task to the scheduler with the given invocation definition,
     * which is sealed afterwards.
     * 
     * @param task  The task that is going to be executed in the distributed scheduler
     * @param invocationDefinition The configuration to apply to how the task will be invoked across the cluster
     * @throws TaskException  Thrown when there is an unspecified error adding the task to the scheduler
     */
    public void addTask(ClusteredTask task, InvocationDefinition invocationDefinition)
        throws TaskException {

        TaskManagerImpl.getInstance().addTask(task, invocationDefinition); 
        // Sealed only after the add returns normally; if addTask throws, the definition stays
        // unsealed.
        invocationDefinition.seal();
    }
    
    /**
     * Add a Schedulable task to the scheduler which is to be repeated according to the tasks' periodic 
     * schedule.
     * 
     * @param task The task that is going to be executed in the distributed scheduler
     * @param schedule The periodic schedule specification indicating when the task should be executed.
     *  
     * @throws TaskException  Thrown when there is an unspecified error adding the periodic task to the scheduler
     */
    public void addTask(ClusteredTask task, PeriodicSchedule schedule) throws TaskException {
       
        TaskManagerImpl.getInstance().addTask(task, schedule); 
        // Same order as above: a failed add leaves the schedule unsealed.
        schedule.seal();
    }

    /**
     * Request if a given task exists in the scheduler
     * 
     * @param taskID The ID of the task to query for
     * @return True if the task exists in the scheduler, or false otherwise.
     * 
     * @throws TaskException  Thrown when there is an unspecified error trying to determine if
     * the task exists in the scheduler.
     */
    public boolean taskExists(String taskID) throws TaskException {
        
        return TaskManagerImpl.getInstance().taskExists(taskID);
    }
    
    /**
     * Remove an existing task from the scheduler
     * 
     * @param taskID  The task id of the task to be removed from the scheduler
     * @throws TaskException Thrown when there is an unspecified error trying to remove 
     * the task from the scheduler.
     */
    public void removeTask(String taskID) throws TaskException {
        TaskManagerImpl.getInstance().removeTask(taskID);
    }
    
    
    /**
     * Singleton private constructor
     */
    private TaskManager() {
        
    }
    
    
}
