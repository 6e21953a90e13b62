package com.ixrotia.task;

import static org.junit.Assert.assertTrue;

import com.ixrotia.users.PortalInstallFixture;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * A periodic task added through the task manager that the portal's naming container starts: it is
 * stored in TaskSchedule, queued in TaskQueue by the scheduler task, and run on the executor's
 * thread pool.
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

    @Test
    public void aPeriodicTaskRunsOnTheThreadPool() throws Exception {
        PortalInstallFixture.installTables();
        TaskManager manager = TaskManager.getInstance();
        PeriodicSchedule schedule = new PeriodicSchedule("test.ping");
        schedule.setExecutionPeriod(1);
        manager.addTask(new Ping(), schedule);

        assertTrue(manager.taskExists("test.ping"));
        assertTrue(RUN.await(30, TimeUnit.SECONDS));
        assertTrue(runningThread, runningThread.startsWith("ThreadPool"));
    }
}
