package com.ixrotia.threadpool;

import java.util.LinkedList;

/**
 * Runs jobs on at most maxThreads threads. A thread is started when a job comes and no idle
 * thread is left for it; idle threads wait for the next job. The threads are daemons.
 */
public class ThreadPool implements ThreadPoolStatistics {

    private final String name;
    private final int maxThreads;
    private final LinkedList pending = new LinkedList();
    private int threads = 0;
    private int idle = 0;
    private int running = 0;

    ThreadPool(String name, int maxThreads) {
        this.name = name;
        this.maxThreads = maxThreads;
    }

    public Ticket addJob(Runnable job, int priority) {
        return add(new Ticket(this, job, priority, null));
    }

    /** The job runs at normal priority; the manager bounds how long a join of it waits. */
    public Ticket addJob(JobManager manager, Runnable job) {
        return add(new Ticket(this, job, Thread.NORM_PRIORITY, manager));
    }

    public ThreadPoolStatistics getStatistics() {
        return this;
    }

    private synchronized Ticket add(Ticket ticket) {
        pending.addLast(ticket);
        if (pending.size() > idle && threads < maxThreads) {
            threads++;
            Thread thread = new Thread(new Worker(), name + " thread " + threads);
            thread.setDaemon(true);
            thread.start();
        } else {
            notify();
        }
        return ticket;
    }

    /** Takes back a job that no thread has started; false when it has started already. */
    synchronized boolean cancel(Ticket ticket) {
        return pending.remove(ticket);
    }

    private synchronized Ticket next() throws InterruptedException {
        idle++;
        try {
            while (pending.isEmpty()) {
                wait();
            }
        } finally {
            idle--;
        }
        running++;
        return (Ticket) pending.removeFirst();
    }

    private synchronized void done() {
        running--;
    }

    public synchronized int pendingJobCount() {
        return pending.size();
    }

    public synchronized int runningJobCount() {
        return running;
    }

    public synchronized int poolSize() {
        return threads;
    }

    private class Worker implements Runnable {
        public void run() {
            try {
                while (true) {
                    Ticket ticket = next();
                    try {
                        ticket.run();
                    } finally {
                        done();
                    }
                }
            } catch (InterruptedException e) {
                synchronized (ThreadPool.this) {
                    threads--;
                }
            }
        }
    }
}
