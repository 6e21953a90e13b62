/*
 * Date and time helpers built on java.util.Calendar in the JVM's default time zone: they add
 * intervals, compare dates by day or by time of day, measure differences, and convert dates to and
 * from mm/dd/yy strings, timestamps and millisecond strings. Almost every method starts by calling
 * getNewCalendar to turn the Date into a fresh Calendar, so callers never share Calendar state.
 * The two SimpleDateFormat fields are shared by all threads, which is why each use of them is
 * wrapped in a synchronized block on that field. Interval units, weekday codes and month codes are
 * plain int constants, not enums.
 */
package com.ixrotia.common;

import com.garderen.portal.log.LogWrapper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	/**
	 * The class is looked up by name once and cached in dateUtilsClass. Because that field has no
	 * initializer of its own, the value stored here while LOG is being initialized is not
	 * overwritten later.
	 */
	private static final LogWrapper LOG = new LogWrapper(DateUtils.dateUtilsClass == null ? (DateUtils.dateUtilsClass = classForName("com.ixrotia.common.DateUtils")) : DateUtils.dateUtilsClass, "com.ixrotia.common");
	
    /**
     * Interval unit codes for msecInPeriod, addInterval and validateIntervalUnits, which accept
     * the range MILLISECONDS through CENTURIES (1..9).
     */
    public static final int MILLISECONDS = 1;
    public static final int SECONDS = 2;
    public static final int MINUTES = 3;
    public static final int HOURS = 4;
    public static final int DAYS = 5;
    public static final int WEEKS = 6;
    public static final int MONTHS = 7;
    public static final int YEARS = 8;   
    public static final int CENTURIES = 9;

    /**
     * Weekday codes run from 0 to 6. LAST_DAY is 32, which no real day of the month can equal, so
     * dayOfMonthMatch can treat it as a marker.
     */
    public static final int SUNDAY = 0;
    public static final int MONDAY = 1;
    public static final int TUESDAY = 2;
    public static final int WEDNESDAY = 3;
    public static final int THURSDAY = 4;
    public static final int FRIDAY = 5;
    public static final int SATURDAY = 6;
    public static final int LAST_DAY = 32;
    public static final int FIRST_BUSINESS_DAY = 33;
    public static final int LAST_BUSINESS_DAY = 34;


    /**
     * These match java.util.Calendar's zero-based months. incrementMonthYear and inDateRange use
     * 1-based months instead.
     */
    public static final int JANUARY = 0;
    public static final int FEBRUARY = 1;
    public static final int MARCH = 2;
    public static final int APRIL = 3;
    public static final int MAY = 4;
    public static final int JUNE = 5;
    public static final int JULY = 6;
    public static final int AUGUST = 7;
    public static final int SEPTEMBER = 8;
    public static final int OCTOBER = 9;
    public static final int NOVEMBER = 10;
    public static final int DECEMBER = 11;


    /**
     * Both formats are shared static instances. SimpleDateFormat is not thread-safe, so every use
     * is synchronized on the instance.
     */
    private static DateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
    private static DateFormat  simpleDateFormat = new SimpleDateFormat("MM/dd/yy");    
    
    /**
     * Multiplies the factors together up to the requested unit. For example, DAYS gives
     * 1000*60*60*24 = 86,400,000. Any code above WEEKS gets the week value, 604,800,000, and any
     * code below SECONDS gives 1.
     */
    public static long msecInPeriod(int intervalUnits) {
        long retVal = 1L;
        
        if (intervalUnits >= SECONDS) {
            retVal *= 1000L;
        }
        if (intervalUnits >= MINUTES) {
            retVal *= 60L;
        }
        if (intervalUnits >= HOURS) {
            retVal *= 60L;
        }
        if (intervalUnits >= DAYS) {
            retVal *= 24L;
        }
        if (intervalUnits >= WEEKS) {
            retVal *= 7L;
        }
        
        return retVal;
    }

    /**
     * Delegates to Calendar.add, so the result rolls over correctly across days, months and years.
     * For example, adding one MONTH to the 31st lands on the last day of the next month.
     */
    public static Date addInterval(Date date, int interval, int intervalUnits) throws IllegalArgumentException {
        if (date == null) {
            throw new IllegalArgumentException("DateUtils.addInterval got null date param.");
        }
        
        Calendar cal = getNewCalendar(date);
        
        switch (intervalUnits) {
        case MILLISECONDS:
            cal.add(cal.MILLISECOND, interval);
            break;
        case SECONDS:
            cal.add(cal.SECOND, interval);
            break;
        case MINUTES:
            cal.add(cal.MINUTE, interval);
            break;
        case HOURS:
            cal.add(cal.HOUR, interval);
            break;
        case DAYS:
            cal.add(cal.DATE, interval);
            break;
        case WEEKS:
            cal.add(cal.WEEK_OF_YEAR, interval);
            break;
        case MONTHS:
            cal.add(cal.MONTH, interval);
            break;
        case YEARS:
            cal.add(cal.YEAR, interval);
            break;
        case CENTURIES:
            cal.add(cal.YEAR, interval*100);
            break;
        // Every valid code is handled by the cases above, so reaching this branch means the code
        // is out of range and the call always throws.
        default:
            validateIntervalUnits(intervalUnits);
        }
        
        return cal.getTime();
    }

    /**
     * Months here are 1-based, and the result is returned as {month, year}. Examples: month 11
     * plus 3 gives 14, so addYears = 13/12 = 1 and the month becomes 13%12+1 = 2. Month 1 minus 1
     * gives 0, so addYears = 0/12-1 = -1 and the month becomes 12. Month 1 minus 13 gives -12, so
     * the year moves back 2 and the month becomes 12.
     */
    public static int[] incrementMonthYear(int year, int month, int months) {
        int MONTH = 0;
        int YEAR = 1;
        int[] monthYear = new int[2];
        int newMonth = month + months;
        int addYears = 0;
        
        if (newMonth > 12) {
            addYears = (newMonth - 1) / 12;
            newMonth = (newMonth - 1) % 12 + 1;
        } else if (newMonth < 1) {
            addYears = (newMonth / 12) - 1;
            newMonth =  12 + (newMonth % 12);
        }
        monthYear[MONTH] = newMonth;
        monthYear[YEAR] = year + addYears;

        return monthYear;
    }

    /**
     * Values from 1 to 9 inclusive pass; anything else throws.
     */
    public static void validateIntervalUnits(int intervalUnits) throws IllegalArgumentException {
        if ( !(intervalUnits >= MILLISECONDS && intervalUnits <= CENTURIES))  {
            throw new IllegalArgumentException("Invalid intervalUnits=" + intervalUnits);
        }
    }



    /**
     * A null date gives a null Calendar, so cal.get throws a NullPointerException. LAST_DAY never
     * equals a real day of the month, so it can only match through the second check.
     */
    public static boolean dayOfMonthMatch(Date date, int dayOfMonth) {
        Calendar cal = getNewCalendar(date);
        if (cal.get(Calendar.DAY_OF_MONTH) == dayOfMonth) {
            return true;
        }
        if (dayOfMonth == LAST_DAY && isLastDayOfMonth(date)) {
            return true;
        }

        return false;
    }


    /**
     * Adds one day and checks whether the month changed. This handles 28-, 29-, 30- and 31-day
     * months without needing a table.
     */
    public static boolean isLastDayOfMonth(Date date) {
        Calendar cal = getNewCalendar(date);
        int month = cal.get(Calendar.MONTH);

        cal.add(Calendar.DATE, +1);
        return (month != cal.get(Calendar.MONTH));
    }

 
    public static Date now() {
        return new Date();
    }

    /**
     * The same reference, including both being null, counts as equal. Only one null gives false.
     * The fields are compared in the default time zone.
     */
    public static boolean equalsIgnoreTime(Date date1, Date date2) {
        if ( date1 == date2 ) {
            return true;
        }
        if ( date1 == null || date2 == null ) {
            return false;
        }
        Calendar cal1 = DateUtils.getNewCalendar(date1);
        Calendar cal2 = DateUtils.getNewCalendar(date2);

        if ( cal1.get(Calendar.DAY_OF_MONTH) != cal2.get(Calendar.DAY_OF_MONTH)) {
            return false;
        }

        if ( cal1.get(Calendar.MONTH) != cal2.get(Calendar.MONTH)) {
            return false;
        }

        if ( cal1.get(Calendar.YEAR) != cal2.get(Calendar.YEAR)) {
            return false;
        }

        return true;
    }

  /**
   * Compares only the time of day and ignores the date, so 23:00 on any day is later than 01:00 on
   * any other day. Milliseconds are ignored, so two times that differ only in milliseconds return
   * 0.
   */
  public static int compareTime(Date date1, Date date2) {
    int retVal = 0;

    if(date1 == null || date2 == null)  {
        throw new NullPointerException("Both dates must ne non-null");
    }

    if (date1 == date2)  {
        return 0;
    }

    Calendar cal1 = DateUtils.getNewCalendar(date1);
    Calendar cal2 = DateUtils.getNewCalendar(date2);

    if (cal1.get(Calendar.HOUR_OF_DAY) !=  cal2.get(Calendar.HOUR_OF_DAY)) {
        if (cal1.get(Calendar.HOUR_OF_DAY) > cal2.get(Calendar.HOUR_OF_DAY)) {
            retVal = 1;
        } else {
            retVal = -1;
        }
    } else if (cal1.get(Calendar.MINUTE) != cal2.get(Calendar.MINUTE) ) {
         if (cal1.get(Calendar.MINUTE) > cal2.get(Calendar.MINUTE)) {
            retVal = 1;
        } else {
            retVal = -1;
        }
    } else if (cal1.get(Calendar.SECOND) != cal2.get(Calendar.SECOND) ) {
        if (cal1.get(Calendar.SECOND) > cal2.get(Calendar.SECOND)) {
            retVal = 1;
        } else {
            retVal = -1;
        }
    } 

    return retVal;
  }
    
    public static boolean isToday(Date then) {
        return DateUtils.equalsIgnoreTime(then, DateUtils.now());
    }
    

    /**
     * This counts whole 24-hour blocks of elapsed time, truncated toward zero, not calendar day
     * boundaries. For example, 36 hours gives 1 and 23 hours gives 0. The result is negative when
     * d2 is before d1.
     */
    public static int diffInDays(Date d1, Date d2) {
        long diffTime = d2.getTime() - d1.getTime();
        diffTime /= msecInPeriod(DAYS);
        return (int) diffTime;
    }


    /**
     * The result is truncated toward zero, so 1999 ms gives 1.
     */
    public static long diffInSecs(Date d1, Date d2) {
        long diffTime = d2.getTime() - d1.getTime();
        diffTime /= msecInPeriod(SECONDS);
        return diffTime;
    }
    
    /**
     * Creates a string suitable for tagging a time and date. The format is: yyyyMMdd_HHmmssSSS
     */
    public static String getDateTimeStamp(Date date) {
        // Synchronized because timestampFormat is shared between threads.
        synchronized (timestampFormat) {
            return timestampFormat.format(date);
        }
    }

     /**
      * Pads single-digit values with a leading zero, so 7 gives "07" and 12 gives "12".
      */
     static String twoByteString(int i) {
        if( i < 10 ) {
            return "0" + i;
        } else {
            return "" + i;
        }
     }

    public static java.util.Date mmddyyToBirthDate(String astr) {
        return mmddyyToDate(astr);
    }

    /**
     * The input is URL-decoded first, and '-' and '.' are normalized to '/', so "04-04-04" and
     * "04.04.04" are parsed like "04/04/04". It returns null for null input, for any character
     * that fails the check, or for a parse failure. Only the failures are logged.
     */
    public static Date mmddyyToDate(String astr) {
        if (astr == null) {
            return null;
        }

        astr = WebUtils.decodeURL(astr);
        
        // Non-lenient parsing rejects out-of-range fields such as month 13 or day 32 instead of
        // rolling them over.
        simpleDateFormat.setLenient(false);

        Date date = null;
        
        // checking for the dash i.e 04/04-04. 

        astr = astr.replace('-', '/');
        //checking for the dots i.e 04.04.04
        astr = astr.replace('.', '/');
       

        // After normalization, every character must be either '/' or a digit that passes
        // StringUtils.isIDChar; anything else aborts before parsing.
        for(int i = 0; i < astr.length(); i++) {
                char c = astr.charAt(i);
                if(Character.isDigit(c)) {
                    if(!StringUtils.isIDChar(c)) {
                        LOG.error("DateUtils.mmddyyToDate(): unable to parse date from [" + astr + "]");
                        return null;
                    }
                }
                else if(c != '/') {
                    LOG.error("DateUtils.mmddyyToDate(): unable to parse date from [" + astr + "]");
                    return null;
                }
        }
        

        try {
            synchronized (simpleDateFormat) {
                date = simpleDateFormat.parse(astr);
            }
        } catch(ParseException pe) {
            LOG.error("DateUtils.mmddyyToDate(): unable to parse date from [" + astr + "]: " + pe);
            date = null;
        } catch(Exception ex) {
            LOG.error("DateUtils.mmddyyToDate(): unknown exception occured parsing date from [" + astr + "]: " + ex);
            date = null;
        }

        return date;
    }


    /**
     * Returns an empty string for null. The month is incremented because Calendar months start at
     * 0, and the year is reduced to its last two digits. For example, month index 2, day 7 and a
     * year ending in 04 give "03/07/04".
     */
    public static String dateTommddyy(Date date) {
        if (date == null) {
            return new String();
        } else {
            Calendar calendar = DateUtils.getNewCalendar(date);
            StringBuffer sb = new StringBuffer();
            int tmpInt = calendar.get(Calendar.MONTH);

            tmpInt ++;
            if (tmpInt < 10) {
                sb.append("0");
            }
            sb.append(tmpInt);
            sb.append("/");
            tmpInt = calendar.get(Calendar.DAY_OF_MONTH);
            if (tmpInt < 10) {
                sb.append("0");
            }
            sb.append(tmpInt);
            sb.append("/");
            tmpInt = calendar.get(Calendar.YEAR);
            tmpInt = tmpInt % 100;   // get last two digits of year
            if (tmpInt < 10) {
                sb.append("0");
            }
            sb.append(tmpInt);

            return sb.toString() ;
        }
    }

    /**
     * 
     * @param date
     * @param startMonth  on a scale of 1-12 (jan-dec)
     * @param startDay on a scale of 1-31
     * @param endMonth
     * @param endDay
     * @return true if the input date is in the date range
     */
     public static boolean inDateRange(java.util.Date date, int startMonth, int startDay, int endMonth, int endDay) {
        // A null date gives a null Calendar, so the calls below throw a NullPointerException. The
        // year is ignored, so only the month and day within a year are tested.
        java.util.Calendar calThis = getNewCalendar(date);

        // Converts the 1-based arguments to Calendar's 0-based months. For example, with a range
        // of 3/15 to 6/10, a date in April (month 3 after conversion) is after month 2 and before
        // month 5, so it passes. March 10 fails the start-day check.
        startMonth--;
        endMonth--;

        if (calThis.get(Calendar.MONTH) < startMonth)
            return false;
        if ((calThis.get(Calendar.MONTH) == startMonth) && (calThis.get(Calendar.DAY_OF_MONTH) < startDay))
            return false;
        if (calThis.get(Calendar.MONTH) > endMonth)
            return false;
        if ((calThis.get(Calendar.MONTH) == endMonth) && (calThis.get(Calendar.DAY_OF_MONTH) > endDay))
            return false;
        
        return true;
    }

    /**
     * Each call returns a new Calendar in the default time zone and locale, or null for a null
     * date.
     */
    public static Calendar getNewCalendar(Date date) {
        if (date == null) {
            return null;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        return cal;
    }

    public static Calendar getNewCalendar(long milliseconds) {
        return getNewCalendar(new Date(milliseconds));
    }
    
    public static Calendar getNewCalendar() {
        return getNewCalendar(System.currentTimeMillis());
    }

	/**
	 * Method:	DateToNumericString
	 * Purpose:	Takes a date and returns the numeric string value
	 * Inputs:	date - java date to be converted
	 * Outputs:	a numeric (long) string
	 */
	public static String DateToNumericString(Date date)
	{
		String			result;
		result = null;
		
		// A null date yields null; otherwise the result is the epoch milliseconds as a decimal
		// string, which NumericStringToDate reverses.
		if (date != null)
		{
			Long millis;
			millis = new Long(date.getTime());
			result = millis.toString();
		}
		
		return result;
	}
	
	/**
	 * Method:	NumericStringToDate
	 * Purpose:	Convert a numeric string to a date object
	 * Inputs:	numericString - string of numbers
	 * Output:	a date object, or null if conversion failed
	 */
	public static Date NumericStringToDate(String numericString)
	{
		Date 			adate;
		adate = null;
		
		// A null input or text that Long.parseLong rejects yields null; only the parse failure is
		// logged.
		if (numericString != null)
		{
			try
			{
				long millis;
				millis = Long.parseLong(numericString);
				adate = new Date(millis);
			}
			catch (NumberFormatException e)
			{
                LOG.error("DateUtils.NumericStringToDate() failed to parse a long valuefrom this string: " + numericString + "\n" + e);
			}
		}
		
		return adate;
	}
	
        /**
         * Like equalsIgnoreTime, but two nulls give false here, whereas equalsIgnoreTime returns
         * true for them.
         */
        public static boolean isSameDay(Date date1, Date date2) {
        boolean isSameDay = false;
        
        if (date1 != null && date2 != null) {
            Calendar time1 = Calendar.getInstance();
            time1.setTime(date1);
            
            Calendar time2 = Calendar.getInstance();
            time2.setTime(date2);
        
            isSameDay = (time1.get(Calendar.DATE) == time2.get(Calendar.DATE) &&
                         time1.get(Calendar.MONTH) == time2.get(Calendar.MONTH) &&
                         time1.get(Calendar.YEAR) == time2.get(Calendar.YEAR));
        }

        return isSameDay;
    }

	/**
	 * Holds the Class that the LOG initializer resolves. classForName turns a missing class into
	 * NoClassDefFoundError.
	 */
	static Class dateUtilsClass; /* synthetic field */
	static Class classForName(String className) /* synthetic method */
	{
	    try 
	    {
	        return Class.forName(className);
	    }
	    catch(ClassNotFoundException e) 
	    {
	        throw new NoClassDefFoundError(e.getMessage());
	    }
	}
}
