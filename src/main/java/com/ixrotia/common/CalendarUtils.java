/*
 * Provides static calendar helpers built on GregorianCalendar and SimpleDateFormat in the default
 * locale and time zone. getMonthFormat lays out a month as week rows with seven Sunday-first
 * columns, using -1 for cells outside the month. The other methods format dates or read the
 * current value of a Calendar field. Months are 0-based (0 = January) throughout, as in
 * java.util.Calendar. main prints either a whole year or one month by passing getMonthFormat's
 * grid to prettyPrint under a day-letter header.
 */
package com.ixrotia.common;

import com.garderen.portal.log.LogWrapper;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CalendarUtils {

    // Class Members
    private static final LogWrapper LOG = new LogWrapper(CalendarUtils.calendarUtilsClass == null ? (CalendarUtils.calendarUtilsClass = loadClass("com.ixrotia.common.CalendarUtils")) : CalendarUtils.calendarUtilsClass,"com.ixrotia.common");

    /**
     * Non-leap month lengths indexed by 0-based month; getMonthFormat raises February's 28 to 29
     * in leap years.
     */
    protected static final int[] DAYS_OF_MONTH = {31,28,31,30,31,30,31,31,30,31,30,31};
    /**
     * Built once at class load for the default locale and shared by all callers as the source of
     * month names.
     */
    protected static DateFormatSymbols dateSymbols = new DateFormatSymbols();

    // Constructor
    protected CalendarUtils() {}

    /**
     * Returns null for a month outside 0..11; otherwise each row is a week and each cell holds a
     * day number or -1.
     */
    public static int[][] getMonthFormat(int year, int month) {
        int daysOfMonth;
        int daysInFirstWeek;

        if ((month < 0) || (month > 11)) {
            return null;
        }

        daysOfMonth = DAYS_OF_MONTH[month];
        GregorianCalendar firstOfMonth = new GregorianCalendar(year, month, 1);

        if (firstOfMonth.isLeapYear(year)) {
            if (month == 1) {
                daysOfMonth = 29;
            }
        }

        // 1 = Sunday, 2 = Monday, 3 = Tuesday, 4 = Wednesday, 5 = Thursday, 6 = Friday, 7 = Saturday
        daysInFirstWeek = 8 - firstOfMonth.get(Calendar.DAY_OF_WEEK);
        // daysInFirstWeek counts the days from the 1st through Saturday (1 to 7); daysInLastWeek
        // is the remainder after whole weeks, where 0 means the last row is full.
        int daysInLastWeek = (daysOfMonth - daysInFirstWeek)%7;

        // The row count is the first row, plus the whole weeks after it, plus one more for a
        // partial tail; a 31-day month starting on a Wednesday (DAY_OF_WEEK 4) gives
        // daysInFirstWeek 4, daysInLastWeek 27 % 7 = 6 and 27 / 7 + 1 + 1 = 5 rows.
        int[][] monthWeeks = new int[(daysOfMonth - daysInFirstWeek)/7 + 1 + (daysInLastWeek > 0 ? 1 : 0)][7];
        for (int j = 0; j < 7; j++) {
            // Columns before the 1st hold -1; in the example columns 0 to 2 are -1 and columns 3
            // to 6 hold 4 + 1 - 7 + j, that is 1 to 4.
            if (j < (7 - daysInFirstWeek)) {
                monthWeeks[0][j] = -1;
            } else {
                monthWeeks[0][j] = daysInFirstWeek + 1 - 7 + j;
            }
        }
        // Middle rows are full weeks that continue after the first row; in the example rows 1 to 3
        // hold 5 to 11, 12 to 18 and 19 to 25.
        for (int i = 1; i < (monthWeeks.length-1); i++) {
            for (int j = 0; j < 7; j++) {
                monthWeeks[i][j] = daysInFirstWeek + (i -1) * 7 + j + 1;
            }
        }
        for (int j = 0; j < 7; j++) {
            // A full last row (daysInLastWeek 0) is numbered in all seven columns; otherwise only
            // the first daysInLastWeek columns are, which gives 26 to 31 and a trailing -1 in the
            // example.
            if ((daysInLastWeek == 0) || (j < daysInLastWeek)) {
                monthWeeks[monthWeeks.length - 1][j] = daysInFirstWeek + (monthWeeks.length - 2) * 7 + j + 1;
            } else {
                monthWeeks[monthWeeks.length -1][j] = -1;
            }
        }

        return monthWeeks;
    }
    private static void prettyPrint(int[][] month) {
        for (int i = 0; i < month.length; ++i) {
            for (int j = 0; j < 7; ++j) {
                // Single-digit days get two leading spaces and everything else, including the
                // two-character -1, gets one, so every cell is three characters wide and lines up
                // under main's header.
                if (month[i][j] < 10 && month[i][j] != -1) {
                    System.out.print("  " + month[i][j]);
                } else {
                    System.out.print(" " + month[i][j]);
                }
            }

            System.out.print("\n");
        }
    }
    public static String getMonthString(int month) {
        String[] months = dateSymbols.getMonths();
        // A negative index throws ArrayIndexOutOfBoundsException.
        return months[month];
    }
    /**
     * GregorianCalendar is lenient by default, so an out-of-range month or day rolls over into a
     * neighbouring date here and in the formatters below instead of failing.
     */
    public static String getDayOfWeekString(int year, int month, int day) {
        GregorianCalendar calendar = new GregorianCalendar(year, month, day);
        SimpleDateFormat formatter = new SimpleDateFormat("EEEE");
        return formatter.format(calendar.getTime());
    }
    public static String getTodayString() {
        SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd, yyyy");
        return formatter.format(new Date());
    }
    public static String getDateString(int year, int month, int day) {
        GregorianCalendar calendar = new GregorianCalendar(year, month, day);
        SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd, yyyy");
        return formatter.format(calendar.getTime());
    }

	public static String getFormattedDate(int year, int month, int day) {
		GregorianCalendar calendar = new GregorianCalendar(year, month, day);
		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
		return formatter.format(calendar.getTime());
	}

	/**
	 * field is a Calendar field constant applied to the current time; Calendar.MONTH yields a
	 * 0-based month.
	 */
	public static int getCurrent ( int field )
	{
		Date today = new Date();
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime( today );
		return ( cal.get( field ) );
	}

    public static void main(String[] args) {
        if (args.length < 1) {
            System.out.println("Year via command line input expected");
        } else if (args.length == 1) {
            for (int i = 0; i < 12;++i) {
                System.out.println("   " + getMonthString(i));
                System.out.println("  S  M  T  W  T  F  S");
                prettyPrint(getMonthFormat(Integer.parseInt(args[0]), i));
            }
        } else {
            // With two or more arguments only args[1] is range-checked; non-numeric input in
            // either argument throws NumberFormatException from parseInt.
            int month = Integer.parseInt(args[1]);
            if ((month < 0) || (month > 11)) {
                System.out.println("Month 0..11 via command line input expected");
                return;
            }
            System.out.println("   " + getMonthString(month));
            System.out.println("  S  M  T  W  T  F  S");
            prettyPrint(getMonthFormat(Integer.parseInt(args[0]), month));
        }
    }

    // cached class reference and loader used for the logger
    static Class calendarUtilsClass;
    /**
     * Converts the checked ClassNotFoundException into NoClassDefFoundError so the LOG field
     * initializer can call it without a try block.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
