package com.ixrotia.task;

import java.util.Calendar;
import java.util.Date;

/**
 * When a Task of a TaskScheduler runs: first at the start date (or at once), then every interval
 * after the end of the last run, at most numRepetitions times (0 for no limit), and not after
 * the end date. A run falls only on the listed days of the week (Calendar.SUNDAY to
 * Calendar.SATURDAY), days of the month (1 to 31) and months (1 to 12), where these are set;
 * otherwise it moves to the start of the next day that is listed. The interval units are
 * MILLISECONDS to MONTHS.
 */
public class Schedule {

    public static final int MILLISECONDS = 1;
    public static final int SECONDS = 2;
    public static final int MINUTES = 3;
    public static final int HOURS = 4;
    public static final int DAYS = 5;
    public static final int WEEKS = 6;
    public static final int MONTHS = 7;

    private static final int[] CALENDAR_FIELDS = { Calendar.MILLISECOND, Calendar.SECOND,
        Calendar.MINUTE, Calendar.HOUR_OF_DAY, Calendar.DAY_OF_MONTH, Calendar.WEEK_OF_YEAR, Calendar.MONTH };

    /** A run never lies more than this many days past the earliest time it may have. */
    private static final int MAX_DAYS_SKIPPED = 4 * 366;

    int interval = 0;
    int intervalUnits = MINUTES;
    int numRepetitions = 0;
    Date startDate;
    Date endDate;
    int[] daysOfWeek;
    int[] daysOfMonth;
    int[] months;
    String friendlyName;

    public void setInterval(int interval, int intervalUnits) {
        if (intervalUnits < MILLISECONDS || intervalUnits > MONTHS) {
            throw new IllegalArgumentException("Unrecognized interval units=" + intervalUnits);
        }
        this.interval = interval;
        this.intervalUnits = intervalUnits;
    }

    /** The date of the run that has just ended: now. */
    public Date calcLastRunDate() {
        return new Date();
    }

    /**
     * @param fromDate the end of the last run, null before the first run
     * @return the date of the next run, null when there is none
     */
    public Date calcNextRuntime(Date fromDate, int runsSoFar) {
        if (numRepetitions > 0 && runsSoFar >= numRepetitions) {
            return null;
        }
        Calendar next = Calendar.getInstance();
        if (fromDate == null) {
            if (startDate != null) {
                next.setTime(startDate);
            }
        } else if (interval <= 0) {
            return null;
        } else {
            next.setTime(fromDate);
            next.add(CALENDAR_FIELDS[intervalUnits - 1], interval);
        }
        for (int days = 0; !onListedDay(next); days++) {
            if (days == MAX_DAYS_SKIPPED) {
                return null;
            }
            next.add(Calendar.DAY_OF_MONTH, 1);
            next.set(Calendar.HOUR_OF_DAY, 0);
            next.set(Calendar.MINUTE, 0);
            next.set(Calendar.SECOND, 0);
            next.set(Calendar.MILLISECOND, 0);
        }
        if (endDate != null && next.getTime().after(endDate)) {
            return null;
        }
        return next.getTime();
    }

    private boolean onListedDay(Calendar date) {
        return listed(daysOfWeek, date.get(Calendar.DAY_OF_WEEK))
            && listed(daysOfMonth, date.get(Calendar.DAY_OF_MONTH))
            && listed(months, date.get(Calendar.MONTH) + 1);
    }

    private static boolean listed(int[] values, int value) {
        if (values == null) {
            return true;
        }
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return true;
            }
        }
        return false;
    }
}
