package com.ixrotia.threadpool;

/**
 * Tells a Ticket how long a join waits for its job, counted from the time the job was added,
 * and whether the job's thread is interrupted when that time is up.
 */
public interface JobManager {

    public long getTimeout();

    public boolean interruptOnTimeout();
}
