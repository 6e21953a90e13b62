package com.ixrotia.task;

/**
 * A Task of one subtask that calls a DirectTask, for a TaskScheduler of this node.
 */
public class SingleTask extends Task {

    public SingleTask(DirectTask directTask) {
        super(new SubTask[1]);
        subTasks[0] = new SubTask(this);
        subTasks[0].setDirectInstance(directTask);
    }

    /** The name that toString shows. */
    public void setFriendlyName(String friendlyName) {
        schedule.friendlyName = friendlyName;
    }
}
