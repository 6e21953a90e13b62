package com.ixrotia.task;

import com.ixrotia.common.StringUtils;
import com.garderen.portal.log.LogWrapper;

import java.sql.SQLException;
import java.util.Date;

/** Handles timing and synchronization for a series of subtasks.
    When the time comes to run it, generally creates a thread on
    which the subtask(s) it must perform are executed.
*/
public class Task extends Thread {


    //--------------------------------------------------------------
    // Constants
    //--------------------------------------------------------------
    private static final LogWrapper LOG = new LogWrapper(Task.class, "com.ixrotia.task");

    /** Launch style not defined */
    public static final int UNDEFINED = -1;
    /** In this launch style the task is launched as a new thread */
    public static final int LAUNCH_IN_NEW_THREAD = 0;
    /** In this launch style the task is started as a new thread in a system-defined ThreadGroup */
    public static final int LAUNCH_IN_SYSTEM_THREAD = 1;
    /** In this launch style the task is executed as an external program */
    public static final int LAUNCH_EXTERNAL_PROGRAM = 2;
    /** In this launch style, a new VM is created to execute the Task */
    public static final int LAUNCH_IN_NEW_VM = 3;
    /** Use this to make sure nobody specifies an unreachable launch style */
    private static final int HIGHEST_ALLOWED_LAUNCH_STYLE = LAUNCH_EXTERNAL_PROGRAM;


    //--------------------------------------------------------------
    // Local variables
    //--------------------------------------------------------------
    /** Identifier of this task */
    int taskId = -1;
    /** Default scheduler name */
    static String DEFAULT_SCHEDULER_NAME = "PersistentScheduler";
    /** Name of the scheduler that is assigned to run the Task */
    String schedulerName = DEFAULT_SCHEDULER_NAME;
    /** Launch the task as a new thread or in this thread? */
    int launchStyle = LAUNCH_IN_NEW_THREAD;
    /** Did we exec successfully? */
    boolean result = true;
    /** Stats... */
    int successCount = 0;
    int failCount = 0;
    
    Date lastRunDate;
    /** Time at which the Task will be executed next. This isn't permanent, but rather
        communicated to the Scheduler to help it pick the next Task */
    Date nextRunDate;
    /** Each subtask in this array runs sequentially */
    SubTask[] subTasks;
    /** The schedule under which it runs */
    Schedule schedule;
    /** Must be stored? */
    boolean isPersistent = false;
    /** Has run for all times it's supposed to run and won't run again */
    boolean hasExpired = false;
    /** If a Task has expired, is it to be deleted from the database? */
    boolean deleteWhenExpired = true;
    /** Set while the task is running */
    protected boolean isRunning = false;



    //--------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------
    public Task() {
        super("Task thread");
        // Every Task starts with a Schedule, because toString() and calcNextRunDate() dereference
        // it. Passing null to setSchedule() breaks both.
        schedule = new Schedule();
    }
    
    public Task(SubTask[] subTasks) {
        this();
        this.subTasks = subTasks;
    }
    


    //--------------------------------------------------------------
    // Public methods - these would be visible only from outside Commons
    //--------------------------------------------------------------
    public void setLaunchStyle(int launchStyle) {
        // Accepts 0 to 2 only, so UNDEFINED and LAUNCH_IN_NEW_VM are rejected.
        if (launchStyle < LAUNCH_IN_NEW_THREAD || launchStyle > HIGHEST_ALLOWED_LAUNCH_STYLE) {
            throw new IllegalArgumentException("Unrecognized launch style=" + launchStyle);
        }
        this.launchStyle = launchStyle;
    }
    

    public Schedule getSchedule() {
        return schedule;
    }
    
    
    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    
    public String getSchedulerName() {
        return schedulerName;
    }
    
    
    public void setSchedulerName(String schedulerName) {
        this.schedulerName = schedulerName;
    }
    

    public boolean launchAsNewThread() {
        return (launchStyle == LAUNCH_IN_NEW_THREAD);
    }
    
    public boolean launchAsExternalProgram() {
        return (launchStyle == LAUNCH_EXTERNAL_PROGRAM);
    }

    public int getRunsSoFar() {
        // Three successes and one failure give 4. This count is passed to the schedule when the
        // next run is calculated.
        return successCount + failCount;
    }

    public boolean hasExpired() {
        return hasExpired;
    }

    /** The date and time after which an instance will be run for the first or next time.
        This must be recalculated by each instance that has been pulled from the database. */
    public Date getNextRunDate() {
        return nextRunDate;
    }

    
    public boolean isRunning() {
        return isRunning;
    }
    
        
    /** True if there are subtasks and all of them can be stored */
    public boolean canBeStored() {
        if (subTasks == null) {
            return false;
        }
        // Uses the result field as its accumulator, so calling this overwrites the last run's
        // result. An empty array gives true.
        result = true;
        for (int i=0; i<subTasks.length; i++) {
            result &= subTasks[i].canBeStored();
        }
        return result;
    }


    public String toString() {
        StringBuffer strBuf = new StringBuffer("Task. ID=");
        strBuf.append(taskId);
        if (!StringUtils.isEmpty(schedule.friendlyName)) {
            strBuf.append(" \"");
            strBuf.append(schedule.friendlyName);
            strBuf.append("\"");
        }
        strBuf.append(" for schedulerName=" + schedulerName);
        return strBuf.toString();
    }
       
    
    /** @return true if we asked it to execute or we managed to execute it successfully (if executed) */
    public boolean execute() {
        result = true; 
        // Set before the thread starts so a scheduler scanning tasks skips this one until run()
        // clears it.
        isRunning = true;
        try {
            if (launchAsNewThread() || (launchStyle == LAUNCH_IN_SYSTEM_THREAD)) {
                // The Task is wrapped in a new Thread rather than started itself. execute() then
                // returns true without waiting for the subtasks.
                new Thread(this).start();
            } else {
                // Runs on the caller's thread, so result reflects every subtask that ran.
                run();
            }
        } catch (Exception except) {
            LOG.error("Task.execute() caught exception.", except);
            result = false;
            isRunning = false;
        }
        return result;
    }


    /** Runs the subtasks in order, stopping after a failed subtask unless
        it allows continuing, then updates the runtime info. */
    public void run() {
        // Set here too because run() can be entered without execute().
        isRunning = true;
        result = true;
        try {
            if (subTasks == null) {
                LOG.debug("Task.execute() found empty subtask list.");
                result = false;
                // We'll fall into checking the value of keepGoing
            }
            // With no subtasks keepGoing is false, and the loop test short-circuits before
            // subTasks.length is read.
            boolean keepGoing = result;

            for (int i=0; keepGoing && i<subTasks.length; i++) {
                boolean thisResult=true;
                if (launchAsExternalProgram()) {
                    thisResult = subTasks[i].startExternalProgram();
                } else {
                    thisResult = subTasks[i].executeMethod();
                }
                result &= thisResult;
                if (!thisResult) {
                    LOG.debug("Subtask #" + (i+1) + " failed.");
                    if (i == subTasks.length-1) {
                        LOG.debug("No more subtasks.");
                    } else {
                        if (subTasks[i].continueAfterAbend()) {
                            LOG.debug("Will continue anyway.");
                        } else {
                            // Only the failing subtask's own flag decides whether the remaining
                            // ones run.
                            keepGoing = false;
                            LOG.debug("Will abend. NOT running remaining " + (subTasks.length-(i+1)) + " subtasks.");
                        }
                    }
                }
            } //for
        } catch (RuntimeException anyRunTime) {
            LOG.error("Task ended unexpectedly.", anyRunTime);
            result = false;
        }
        // Runs even after a RuntimeException, which counts as a failed run. isRunning is
        // cleared only afterwards, so the scheduler cannot pick the task before its next run date
        // is updated.
        updateRuntimeInfo();
        isRunning = false;
    }
    
    
    
    //--------------------------------------------------------------
    // Public methods - these would be visible only within Commons
    //--------------------------------------------------------------
    int getLaunchStyle() {
        return launchStyle;
    }
    
    public int getTaskId() {
        return taskId;
    }
    
    void setTaskId(int taskId) {
        this.taskId = taskId;
    }


    public void setDeleteWhenExpired(boolean deleteWhenExpired) {
        this.deleteWhenExpired = deleteWhenExpired;
    }

    
    /** Called after a run: updates the counters and run dates and, for a persistent
        task, updates or deletes it in the database. */
    public void updateRuntimeInfo() {
        if (result) {
            successCount++;
        } else {
            failCount++;
        }
        // Counters are updated first because the next-run calculation reads getRunsSoFar().
        // lastRunDate must be set before calcNextRunDate() reads it.
        lastRunDate = schedule.calcLastRunDate();

        
        calcNextRunDate();   // Calculates from lastRunDate
        
        // Update the database so other schedulers don't find the task with an old date
        if (isPersistent) {
            String op = "";
            try {
                // An expired task with deleteWhenExpired false is neither updated nor deleted in
                // the database.
                if (hasExpired()) {
                    if (deleteWhenExpired) {
                        op = "deleting";
                        SchedulerManager.deleteTask(this);
                    }
                } else {
                    op = "updating";
                    SchedulerManager.updateTask(this);
                }
            } catch (SQLException sqlExcept) {
                // Database errors are only logged; the in-memory counters and dates keep their new
                // values.
                LOG.error("Task " + op + " after exec.", sqlExcept);
            }
        }
    }
    

    /** Calculates the next run date from lastRunDate. */
    public void calcNextRunDate() {
        calcNextRunDate(lastRunDate);
    }


    public void calcNextRunDate(Date fromDate) {
        nextRunDate = schedule.calcNextRuntime(fromDate, getRunsSoFar());
        // A null next date is the only way a task expires here, and nothing here resets hasExpired
        // to false.
        if (nextRunDate == null) {
            hasExpired = true;
        } 
    }


    public boolean deleteWhenExpired() {
        return deleteWhenExpired;
    }
    
    
    public void setResult(boolean result) {
        this.result = result;
    }

    
    public Date getLastRunDate() {
        return lastRunDate;
    }


    /** Not supported yet; always throws. */
    public static void main(String[] args) {
        String msg = "We aren't ready to call the main() in Task yet.";
        RuntimeException except = new RuntimeException(msg);
        LOG.error(msg, except);
        throw except;
    }
    

}
