package com.ixrotia.threadpool;

/**
 * The state of one job of a ThreadPool. getCurrentStatus gives PENDING, RUNNING or TERMINATED;
 * once terminated, getTerminationMethod tells how: the join's timeout passed (TIMED_OUT, or
 * TIMED_OUT_INTERRUPTED when the job's thread was interrupted then), the ticket was interrupted,
 * the job threw (see getTerminationThrowable), or it completed.
 */
public class Ticket {

    public static final int PENDING = 1;
    public static final int RUNNING = 2;
    public static final int TERMINATED = 3;

    public static final int TIMED_OUT = 1;
    public static final int TIMED_OUT_INTERRUPTED = 2;
    public static final int INTERRUPTED = 3;
    public static final int THROWABLE = 4;
    public static final int COMPLETED = 5;

    private final ThreadPool pool;
    private final Runnable job;
    private final int priority;
    private final JobManager manager;
    private final long added = System.currentTimeMillis();
    private final ThreadLocal[] threadLocals = ThreadPoolSource.getThreadLocals();
    private final Object[] threadLocalValues = new Object[threadLocals.length];

    private int status = PENDING;
    private int terminationMethod = 0;
    private Throwable terminationThrowable;
    private boolean interrupted = false;
    private Thread thread;

    Ticket(ThreadPool pool, Runnable job, int priority, JobManager manager) {
        this.pool = pool;
        this.job = job;
        this.priority = priority;
        this.manager = manager;
        for (int i = 0; i < threadLocals.length; i++) {
            threadLocalValues[i] = threadLocals[i].get();
        }
    }

    /** Runs the job on the calling pool thread. */
    void run() {
        synchronized (this) {
            if (status != PENDING) {
                return;
            }
            status = RUNNING;
            thread = Thread.currentThread();
        }
        thread.setPriority(priority);
        for (int i = 0; i < threadLocals.length; i++) {
            threadLocals[i].set(threadLocalValues[i]);
        }
        Throwable thrown = null;
        try {
            job.run();
        } catch (Throwable t) {
            thrown = t;
        } finally {
            for (int i = 0; i < threadLocals.length; i++) {
                threadLocals[i].set(null);
            }
            synchronized (this) {
                thread = null;
                if (status == RUNNING) {
                    terminationThrowable = thrown;
                    terminate(thrown != null ? THROWABLE : interrupted ? INTERRUPTED : COMPLETED);
                }
            }
            Thread.interrupted();
            Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
        }
    }

    private void terminate(int method) {
        status = TERMINATED;
        terminationMethod = method;
        notifyAll();
    }

    /** Waits until the job ends or, with a JobManager, until its timeout has passed. */
    public void join() throws InterruptedException {
        join(0);
    }

    /** Waits at most millis (0 for no limit of its own) as join() does. */
    public synchronized void join(long millis) throws InterruptedException {
        long now = System.currentTimeMillis();
        long end = millis > 0 ? now + millis : Long.MAX_VALUE;
        long timeout = manager != null ? added + manager.getTimeout() : Long.MAX_VALUE;
        while (status != TERMINATED && now < end) {
            if (now >= timeout) {
                if (manager.interruptOnTimeout()) {
                    if (thread != null) {
                        thread.interrupt();
                    }
                    terminate(TIMED_OUT_INTERRUPTED);
                } else {
                    terminate(TIMED_OUT);
                }
                pool.cancel(this);
                return;
            }
            wait(Math.min(end, timeout) - now);
            now = System.currentTimeMillis();
        }
    }

    /** Takes the job back if it has not started, else interrupts its thread. */
    public synchronized void interrupt() {
        interrupted = true;
        if (status == PENDING && pool.cancel(this)) {
            terminate(INTERRUPTED);
        } else if (thread != null) {
            thread.interrupt();
        }
    }

    public synchronized int getCurrentStatus() {
        return status;
    }

    public synchronized int getTerminationMethod() {
        return terminationMethod;
    }

    public synchronized Throwable getTerminationThrowable() {
        return terminationThrowable;
    }
}
