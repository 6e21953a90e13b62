package com.ixrotia.task;

import com.garderen.portal.log.LogWrapper;

import java.util.Date;

/** You must have a TaskScheduler running in order for a set of tasks to
    be run inside of the while (...) loop.

    @see SubTask
*/
public class TaskScheduler extends Thread {


    //--------------------------------------------------------------
    // Constants
    //--------------------------------------------------------------
    private static final LogWrapper LOG = new LogWrapper(TaskScheduler.class, "com.ixrotia.task");
    /** How long will we sleep while waiting for a running task to end before we
        look for a new task? */
    private static final long DEFAULT_PAUSE_WHILE_TASKS_ARE_RUNNING = 30 * 1000;


    //--------------------------------------------------------------
    // Local variables
    //--------------------------------------------------------------
    /** An array of tasks to be executed inside this thread */
    protected Task[] tasks;
    /** Run until this time; (the default is run forever) */
    protected Date runUntilDateTime;
    /** Shutdown flag */
    protected boolean shutdown = false;
    /** The amount of time this one sleeps while a task is running */
    private long pauseForTaskCompletion = DEFAULT_PAUSE_WHILE_TASKS_ARE_RUNNING;
    /** Report to the log while sleeping or waiting */
    private boolean reportWhenSleeping = false;



    //--------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------
    /** Creates a scheduler to complete the Task(s) passed in */
    public TaskScheduler(Task[] tasks) {
        super("TaskScheduler thread");
        this.tasks = tasks;
    }


    public TaskScheduler(Task task) {
        // Wraps the single task in a one-element array.
        this(new Task[1]);
        tasks[0] = task;
    }



    //--------------------------------------------------------------
    // Public methods
    //--------------------------------------------------------------
    /** Never returns until either no tasks are left or
        the run-until time (if set) is reached.
    */
    public void run() {
        // Shutdown is checked only between iterations, so a long sleep can run past
        // runUntilDateTime.
        while (!timeForShutdown()) {
            Task nextTask = getNextTask();
            if (nextTask != null) {
                sleepUntilRuntime(nextTask);
                // If the sleep is interrupted before the run date, the loop starts over without
                // executing the task.
                if (nextTask.getNextRunDate() != null &&
                    nextTask.getNextRunDate().getTime() > System.currentTimeMillis()) {
                    continue;
                }
                nextTask.execute();
            } else if (!timeForShutdown()) {
                try {
                    // Defaults to 30 * 1000 ms, which is 30 seconds. An interrupt only ends the
                    // pause early.
                    Thread.sleep(pauseForTaskCompletion);
                } catch (InterruptedException exc) {
                }
            }
        }

        LOG.info("TaskScheduler stopping at " + new Date());
    }


    protected Task getNextTask() {
        Date lowestRuntimeSoFar = null;
        Task nextTask = null;
        int expiredTaskCount = 0;
        for (int i=0; i<tasks.length; i++) {
            // Running tasks are neither candidates nor counted as expired.
            if (tasks[i].isRunning() ) {
                if (reportWhenSleeping) {
                    LOG.info("TaskScheduler waiting on completion of " + tasks[i].toString());
                }
            } else {
                // Could be more advanced about which task
                // ought to run first
                if (tasks[i].getNextRunDate() == null) { 
                    tasks[i].calcNextRunDate(); // Calculate it for a task that may have been assigned to the scheduler afterwards
                }
                if (tasks[i].hasExpired()) {
                    expiredTaskCount++;
                } else {
                    // before() is strict, so among equal dates the task earliest in the array
                    // wins.
                    if ( (tasks[i].getNextRunDate() != null) &&
                         (lowestRuntimeSoFar == null || tasks[i].getNextRunDate().before(lowestRuntimeSoFar)) ) {
                        nextTask = tasks[i];
                        lowestRuntimeSoFar = tasks[i].getNextRunDate();
                    }
                }
            }
        }
        if (expiredTaskCount > 0) {
            // For example, 5 tasks with 2 expired leave a new array of 3, in their original order.
            Task[] tempArray = new Task[tasks.length - expiredTaskCount];
            int newIdx = 0;
            for (int oldIdx=0; oldIdx<tasks.length; oldIdx++) {
                if (!tasks[oldIdx].hasExpired) {
                    tempArray[newIdx] = tasks[oldIdx];
                    newIdx++;
                }
            }
            // A null array makes timeForShutdown() true, which ends run().
            if (newIdx > 0) {
                tasks = tempArray;
            } else {
                // No tasks left
                tasks = null;
            }
        }
        return nextTask;
    }


    /** When to shutdown. */
    public void setRunUntilTime(Date runUntilDateTime) {
        this.runUntilDateTime = runUntilDateTime;
    }

    /** Report to the log when sleeping or waiting */
    public void setReportWhenSleeping(boolean reportWhenSleeping) {
        this.reportWhenSleeping = reportWhenSleeping;
    }

    
    /**
     * Milliseconds, handed to Thread.sleep(), which rejects negative values.
     */
    public void setPauseWhileWaitingForTask(long pauseForTaskCompletion) {
        this.pauseForTaskCompletion = pauseForTaskCompletion;
    }
    
    
    //--------------------------------------------------------------
    // Package-level methods
    //--------------------------------------------------------------
    boolean timeForShutdown() {
        if (tasks == null) {
            return true;
        } else if (runUntilDateTime != null &&
                   new Date().after(runUntilDateTime)) {
            return true;
        }
        return false;
    }

    
    /** Sleeps until the next run date of the given task. */
    void sleepUntilRuntime(Task nextTask) {
        // Returns without sleeping, so the caller runs the task right away.
        if (nextTask.getNextRunDate() == null) {
            return;
        }

        long nowInMillis = System.currentTimeMillis();
        long nextTimeInMillis = nextTask.getNextRunDate().getTime();
        
        // A run date already in the past means no sleep.
        if (nextTimeInMillis > nowInMillis) {
            long sleepForMillis = nextTimeInMillis - nowInMillis;
            if (reportWhenSleeping) {
                LOG.info("TaskScheduler will sleep " + (sleepForMillis/1000) +
                         " seconds until next " + nextTask.toString() +
                         ", scheduled at " + nextTask.getNextRunDate());
            }
            try {
                Thread.sleep(sleepForMillis);
            } catch (InterruptedException exc) {
                LOG.info("(TaskScheduler woke unexpectedly at " + new Date() + ")");
            }
        }
    }

}
