package com.ixrotia.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class ScheduleTest {

    private static Date date(int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(2026, Calendar.DECEMBER, day, hour, minute);
        return cal.getTime();
    }

    @Test
    public void nextRunFollowsStartIntervalRepetitionsAndEnd() {
        Schedule schedule = new Schedule();
        schedule.setInterval(15, Schedule.MINUTES);
        schedule.startDate = date(14, 10, 0);
        schedule.endDate = date(14, 11, 0);
        schedule.numRepetitions = 3;
        assertEquals(date(14, 10, 0), schedule.calcNextRuntime(null, 0));
        assertEquals(date(14, 10, 20), schedule.calcNextRuntime(date(14, 10, 5), 1));
        assertNull("past the end date", schedule.calcNextRuntime(date(14, 10, 50), 2));
        assertNull("three runs done", schedule.calcNextRuntime(date(14, 10, 5), 3));
    }

    @Test
    public void nextRunMovesToTheStartOfTheNextListedDay() {
        Schedule schedule = new Schedule();
        schedule.setInterval(2, Schedule.HOURS);
        schedule.daysOfWeek = new int[] { Calendar.WEDNESDAY };
        // 14 December 2026 is a Monday
        assertEquals(date(16, 0, 0), schedule.calcNextRuntime(date(14, 23, 0), 1));
        assertEquals(date(16, 9, 0), schedule.calcNextRuntime(date(16, 7, 0), 2));
    }

    @Test
    public void taskSchedulerRunsASingleTaskUntilItsRepetitionsAreDone() throws Exception {
        final int[] runs = new int[1];
        final Thread[] ranOn = new Thread[1];
        SingleTask task = new SingleTask(new DirectTask() {
            public boolean doTask() {
                ranOn[0] = Thread.currentThread();
                runs[0]++;
                return true;
            }
        });
        task.setLaunchStyle(Task.LAUNCH_IN_SYSTEM_THREAD);
        task.getSchedule().setInterval(20, Schedule.MILLISECONDS);
        task.getSchedule().numRepetitions = 2;
        TaskScheduler scheduler = new TaskScheduler(task);
        scheduler.setPauseWhileWaitingForTask(10);
        scheduler.start();
        scheduler.join(5000);
        assertEquals(2, runs[0]);
        assertNotSame("the system-thread style runs the task on a thread of its own", scheduler, ranOn[0]);
        assertEquals(false, scheduler.isAlive());
    }
}
