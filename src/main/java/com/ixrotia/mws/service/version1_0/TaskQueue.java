package com.ixrotia.mws.service.version1_0;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Any thread may add tasks to entryQueue. TaskThread merges them into the time-ordered queue and
 * takes due tasks from its head.
 */
class TaskQueue {

    private long currentPulse;
    private long nextTaskTime;

    private LinkedList entryQueue;
    private LinkedList queue;

    private final Object entryQueueMutex;
    private TaskThread taskThread;

    /**
     * Creates a new TaskQueue
     */
    public TaskQueue() {
        this.currentPulse = System.currentTimeMillis();
        // Long.MAX_VALUE means no task is pending.
        this.nextTaskTime = Long.MAX_VALUE;
        this.entryQueue = new LinkedList();
        this.queue = new LinkedList();
        this.entryQueueMutex = new Object();
        this.taskThread = new TaskThread(this);

        taskThread.start();
    }

    public void rescheduleFromEntryQueue() {
        LinkedList tempList = null;
        // The whole entry list is swapped for a new empty one under the mutex, so adders wait only
        // for the swap, not for the merge.
        if (entryQueue.size() > 0) {
            synchronized (entryQueueMutex) {
                tempList = entryQueue;
                entryQueue = new LinkedList();
            }
        }

        //this merges the entries from the temp queue into the ordered queue.
        Task task;
        ListIterator iter;
        Task current;

        while (tempList != null && tempList.size() > 0) {
            task = (Task) tempList.removeFirst();
            iter = queue.listIterator();

            while (iter.hasNext()) {
                current = (Task) iter.next();
                // The test is strictly later, so a task with the same time as an existing one goes
                // after it and equal times keep arrival order.
                if (current.getEventTime() > task.getEventTime()) {
                    //queue contains an event even later than the earliest entry in our queue
                    //add the new entry immediately before
                    iter.previous(); // took iterator forward by one
                    iter.add(task); //to insert BEFORE a certain entry the add method goes at the current position which was the previous position
                    if (nextTaskTime > task.getEventTime()) {
                        nextTaskTime = task.getEventTime();
                    }
                    task = null; //means that we dont need a new entry after all
                    break; //we have retasked it, so exit the loop
                }
            }
            if (task != null) {
                //queue must be empty, or all events are earlier 
                //so task sits at the end of the queue
                queue.add(task);
                if (nextTaskTime > task.getEventTime()) {
                    nextTaskTime = task.getEventTime();
                }
            }
        } //next task in entryQueue
        // The pulse advances only after the merge. nextDueTask compares against this value, not
        // the live clock.
        this.currentPulse = System.currentTimeMillis();
    }

    //returns the next task in the queue iff it is 'due' now
    //returns null iff there is no 'due' event.
    public Task nextDueTask() {
        if (queue.size() > 0) {
            Task task = (Task) queue.getFirst();
            // The test is strict, so a task whose time equals the pulse waits for the next
            // reschedule. Pulse 1000 and task at 1000: not yet due.
            if (task.getEventTime() < this.currentPulse) {
                queue.removeFirst();
                if (queue.size() > 0) {
                    Task nextTask = (Task) queue.getFirst();
                    this.nextTaskTime = nextTask.getEventTime();
                } else {
                    this.nextTaskTime = Long.MAX_VALUE;
                }
                return task;
            }
            return null;
        }
        return null;
    }

    public void addTask(int beanID, long delayBeforeEvent) {
        // The delay counts from the last pulse, not from now. With pulse 10000 and delay 5000,
        // eventTime is 15000 even when called at 12000.
        long eventTime = delayBeforeEvent + currentPulse;
        Task newTask = new Task(beanID, eventTime);
        synchronized (entryQueueMutex) {
            entryQueue.add(newTask);
        }
        // The thread is woken only for a task earlier than any known one whose delay is under one
        // period. Longer delays fall due after the capped sleep ends anyway.
        if (eventTime < nextTaskTime && delayBeforeEvent < TaskThread.PULSE_PERIOD) { 
            taskThread.interrupt(); //we know the entry-queue contains something at least as interesting as the next pulse event
        }
    }

    //returns the time that the next task is due
    //if any tasks are overdue, this may return a time in the past
    //if there are no tasks in the queue, returns Long.MAX_VALUE
    public long getNextTaskTime() {
        return nextTaskTime;
    }

    //returns the current time that the TaskQueue is basing its decisions on.
    //this time is advanced each time the entry queue is rescheduled.
    public long getCurrentPulse() {
        return currentPulse;
    }
}
