package com.ixrotia.task;

import static org.junit.Assert.assertTrue;

import com.ixrotia.users.PortalInstallFixture;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * A clustered task added through the task manager that the portal's naming container starts: it is
 * queued in TaskQueue, taken by this node's executor and run on its thread pool. A periodic one is
 * stored in TaskSchedule, and the scheduler task queues its runs.
 */
public class ClusteredTaskTest {

    static final CountDownLatch RUN = new CountDownLatch(1);

    static String runningThread;

    static class Ping implements ClusteredTask {
        private static final long serialVersionUID = 1L;

        public void run() {
            runningThread = Thread.currentThread().getName();
            RUN.countDown();
        }
    }

    static final CountDownLatch TICK = new CountDownLatch(1);

    static class Tick implements ClusteredTask {
        private static final long serialVersionUID = 1L;

        public void run() {
            if (Thread.currentThread().getName().startsWith("ThreadPool"))
                TICK.countDown();
        }
    }

    @Test
    public void aPeriodicTaskIsScheduledAndRunsOnTheThreadPool() throws Exception {
        PortalInstallFixture.installTables();
        TaskManager.getInstance().addTask(new Tick(), new PeriodicSchedule("test.tick"));

        assertTrue(TaskManager.getInstance().taskExists("test.tick"));
        assertTrue(TICK.await(30, TimeUnit.SECONDS));
    }

    @Test
    public void aQueuedTaskRunsOnTheThreadPool() throws Exception {
        PortalInstallFixture.installTables();
        TaskManager.getInstance().addTask(new Ping());

        assertTrue(RUN.await(30, TimeUnit.SECONDS));
        assertTrue(runningThread, runningThread.startsWith("ThreadPool"));
    }
}
