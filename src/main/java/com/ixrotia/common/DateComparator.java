package com.ixrotia.common;

import java.util.Comparator;
import com.garderen.portal.log.LogWrapper;

import java.util.Date;

/**
 * Compares Date objects for a common Comparator interface.
 **/
public class DateComparator implements Comparator
{
	private static final LogWrapper LOG = new LogWrapper(DateComparator.class, "com.ixrotia.common");

	/**
	 * Comparator interface method.
	 * Compares two Dates; a null sorts after a Date.
	 *
	 * @param	a	the first Date to compare
	 * @param	b	the second Date to compare
	 *
	 * @return	a negative value if <code>a</code> is before <code>b</code>,
	 *			zero if they are equal, a positive value otherwise
	 */
  public int compare(Object a, Object b)
	{
		// Nulls sort after Dates: compare(null, d) is 1 and compare(d, null) is -1. Any other
		// pairing reaches the casts below, so both arguments must be Dates.
		if ((a == null) && (b != null) && (b instanceof Date)) {
			return 1;
		} else if ((b == null) && (a != null) && (a instanceof Date)) {
			return -1;
		} else if ((a == null) && (b == null)) {
			return 0;
		}
		if (((Date) a).equals((Date) b)) {
			return 0;
		}
		return ((Date) a).before((Date) b) ? -1 : 1;
	}
}
