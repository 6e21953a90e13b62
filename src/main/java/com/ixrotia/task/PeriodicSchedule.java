package com.ixrotia.task;

/**
 * The schedule of a clustered task that runs once every execution period, in minutes, within
 * the dates of its InvocationDefinition. The task ID names the schedule in the cluster: adding
 * a task under an ID that exists replaces that schedule. The overlap behaviour tells whether
 * runs may overlap: 1 drops a run while another of the schedule runs, 2 keeps it waiting, any
 * other value lets them overlap. TaskManager seals it once the task is added.
 */
public class PeriodicSchedule {

    private final String taskID;
    private final InvocationDefinition invocationDefinition = new InvocationDefinition();
    private int executionPeriod = 60;
    private int overlapBehaviour = 3;

    public PeriodicSchedule(String taskID) {
        this.taskID = taskID;
    }

    public String getTaskID() {
        return taskID;
    }

    public InvocationDefinition getInvocationDefinition() {
        return invocationDefinition;
    }

    public int getExecutionPeriod() {
        return executionPeriod;
    }

    public void setExecutionPeriod(int executionPeriod) {
        invocationDefinition.checkNotSealed();
        this.executionPeriod = executionPeriod;
    }

    public int getOverlapBehaviour() {
        return overlapBehaviour;
    }

    public void setOverlapBehaviour(int overlapBehaviour) {
        invocationDefinition.checkNotSealed();
        this.overlapBehaviour = overlapBehaviour;
    }

    public void seal() {
        invocationDefinition.seal();
    }
}
