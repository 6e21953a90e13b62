/*
 * Builds Comparators that order Page objects by title or by creation date. Each nested comparator
 * pulls the field from both pages, turns a null page into a null value, and hands the pair to its
 * StringComparator or DateComparator superclass.
 */
package com.ixrotia.common;

import com.ixrotia.page.Page;
import java.util.Comparator;
import com.garderen.portal.log.LogWrapper;

import java.util.Date;

/**
 * This class handles making Comparator objects for Page objects.
 */
public class PageComparatorFactory {

	private static final LogWrapper LOG = new LogWrapper(PageComparatorFactory.class, "com.ixrotia.common");
	
	/** Compare Pages by creation date */
	public static final int COMPARE_BY_CREATION_DATE		= 1;
	
	/** Compare Pages by title */
	public static final int COMPARE_BY_TITLE				= 2;
		
	
	/**
	 * Get a Comparator object capable of comparing Page objects.
	 *
	 * Defaults to comparing titles
	 */
	public static Comparator getComparator(int comparisonMethod) {
		// Any code other than COMPARE_BY_CREATION_DATE falls through to the title comparator;
		// getComparator(7) returns a PageTitleComparator.
		switch (comparisonMethod) {
			case COMPARE_BY_CREATION_DATE:
				return new PageCreationDateComparator();
				
			case COMPARE_BY_TITLE:
				
			default:
				return new PageTitleComparator();
				
		}
	}


	static class PageTitleComparator extends StringComparator {
		
		public int compare(Object obj1, Object obj2) {
			String title1;
			String title2;
			if (obj1 == null) {
				title1 = null;
			} else {
				// A non-null argument that is not a Page throws ClassCastException.
				Page p1 = (Page) obj1;
				title1 = p1.getTitle();
			}
			if (obj2 == null) {
				title2 = null;
			} else {
				Page p2 = (Page) obj2;
				title2 = p2.getTitle();
			}
			return super.compare(title1, title2);
		}
	}
	
	
	static class PageCreationDateComparator extends DateComparator {
		
		public int compare(Object obj1, Object obj2) {
			Date date1;
			Date date2;
			if (obj1 == null) {
				date1 = null;
			} else {
				Page p1 = (Page) obj1;
				// Pages are ordered by the Date from getCreatedDate, and null handling is left to
				// DateComparator.
				date1 = p1.getCreatedDate();
			}
			if (obj2 == null) {
				date2 = null;
			} else {
				Page p2 = (Page) obj2;
				date2 = p2.getCreatedDate();
			}
			return super.compare(date1, date2);
		}
	}

}
