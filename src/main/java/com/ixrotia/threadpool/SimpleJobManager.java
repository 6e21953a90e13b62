/*
 * A JobManager whose timeout and interrupt choice are fixed when it is built.
 */
package com.ixrotia.threadpool;

/**
 * A JobManager with a fixed timeout in milliseconds.
 */
public class SimpleJobManager implements JobManager {

    /**
     * Ticket.join reads this as milliseconds counted from when the job was added.
     */
    private final long timeout;
    private final boolean interruptOnTimeout;

    public SimpleJobManager(long timeout, boolean interruptOnTimeout) {
        this.timeout = timeout;
        this.interruptOnTimeout = interruptOnTimeout;
    }

    public long getTimeout() {
        return timeout;
    }

    public boolean interruptOnTimeout() {
        return interruptOnTimeout;
    }
}
