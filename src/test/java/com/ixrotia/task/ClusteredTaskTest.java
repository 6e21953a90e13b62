package com.ixrotia.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.users.PortalInstallFixture;

import java.sql.Connection;
import java.sql.ResultSet;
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

    static class Fail implements ClusteredTask {
        private static final long serialVersionUID = 1L;

        public void run() {
            throw new IllegalStateException("fails on purpose");
        }
    }

    /** A failed run gives the task back to the queue with its failure counted, for a later retry. */
    @Test
    public void aFailedTaskIsReleasedWithItsFailureCounted() throws Exception {
        PortalInstallFixture.installTables();
        TaskManager.getInstance().addTask(new Fail());

        String state = null;
        Connection connection = ConnectionPoolManager.getDefaultPool().getConnection();
        try {
            for (int i = 0; i < 300 && state == null; i++) {
                Thread.sleep(100);
                ResultSet rs = connection.createStatement().executeQuery("SELECT q.owner_uid, q.total_failure_count"
                    + " FROM TaskQueue q, TaskFailureRecords f WHERE f.task_uid = q.uniqueid");
                if (rs.next())
                    state = rs.getString(1) + " " + rs.getInt(2);
            }
        } finally {
            connection.close();
        }
        assertEquals("null 1", state);
    }

    @Test
    public void aQueuedTaskRunsOnTheThreadPool() throws Exception {
        PortalInstallFixture.installTables();
        TaskManager.getInstance().addTask(new Ping());

        assertTrue(RUN.await(30, TimeUnit.SECONDS));
        assertTrue(runningThread, runningThread.startsWith("ThreadPool"));
    }
}
