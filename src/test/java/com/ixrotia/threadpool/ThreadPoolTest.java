/*
 * Runs four jobs in turn on a pool with a single thread and reads each job's Ticket after join:
 * one that ends normally, one that throws, one cut short by a job manager, and a last one that
 * shows the worker is usable again. The first job also checks that a value set on the pool's
 * ThreadLocal by the adding thread is visible inside the job.
 */
package com.ixrotia.threadpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ThreadPoolTest {

    @Test
    public void ticketTellsHowTheJobEnded() throws Exception {
        final ThreadLocal context = ThreadPoolSource.createThreadLocal();
        // A one-element array lets the anonymous Runnable hand a value back to the test thread.
        final Object[] seen = new Object[1];
        // With one thread, every job runs on the same worker, so the last job completing shows
        // that the interrupted worker went back into service.
        ThreadPool pool = ThreadPoolSource.createNewThreadPool(new StaticPoolSizeAlgorithm(1));
        context.set("request");
        Ticket completed = pool.addJob(new Runnable() {
            public void run() {
                seen[0] = context.get();
            }
        }, Thread.NORM_PRIORITY);
        completed.join();
        assertEquals(Ticket.COMPLETED, completed.getTerminationMethod());
        assertEquals("the job sees the adding thread's value", "request", seen[0]);

        final RuntimeException failure = new RuntimeException();
        Ticket failed = pool.addJob(new Runnable() {
            public void run() {
                throw failure;
            }
        }, Thread.NORM_PRIORITY);
        failed.join();
        assertEquals(Ticket.THROWABLE, failed.getTerminationMethod());
        assertSame(failure, failed.getTerminationThrowable());

        // The job sleeps 10000 ms, far longer than the 50 given to its manager, so the ticket ends
        // TIMED_OUT_INTERRUPTED. The empty catch lets run return once the sleep is interrupted.
        Ticket slow = pool.addJob(new SimpleJobManager(50, true), new Runnable() {
            public void run() {
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                }
            }
        });
        slow.join();
        assertEquals(Ticket.TERMINATED, slow.getCurrentStatus());
        assertEquals(Ticket.TIMED_OUT_INTERRUPTED, slow.getTerminationMethod());
        Ticket next = pool.addJob(new SimpleJobManager(5000, false), new Runnable() {
            public void run() {
            }
        });
        next.join();
        assertEquals("the interrupted thread is free again", Ticket.COMPLETED, next.getTerminationMethod());
    }
}
