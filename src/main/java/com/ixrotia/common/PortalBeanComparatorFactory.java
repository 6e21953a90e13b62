/*
 * Turns a numeric code into a Comparator for PortalBean objects, building a new one on each call.
 * Each nested comparator takes one value from each bean, namely its creation date, display
 * category, name or title. A null bean gives a null value. The pair of values then goes to a base
 * date, string or category comparator, and that comparator decides the order, including where
 * nulls go.
 */
package com.ixrotia.common;

import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.categories.DisplayCategory;
import com.ixrotia.portalbeans.categories.DisplayCategoryManager;
import java.util.Comparator;
import com.garderen.portal.log.LogWrapper;

import java.util.Date;

/**
 * This class handles making Comparator objects for PortalBean objects.
 */
public class PortalBeanComparatorFactory {

	private static final LogWrapper LOG = new LogWrapper(PortalBeanComparatorFactory.class, "com.ixrotia.common");
	
	/** Compare PortalBeans by creation date */
	public static final int COMPARE_BY_CREATION_DATE		= 1;	
	
	/** Compare PortalBeans by their display category */
	public static final int COMPARE_BY_CATEGORY				= 2;
	
	/** Compare PortalBeans by their name */
	public static final int COMPARE_BY_NAME					= 3;


	public static final int COMPARE_BY_TITLE		= 4;
	
		
	
	/**
	 * Get a Comparator object capable of comparing PortalBean objects.
	 *
	 * Defaults to comparing names
	 */
	public static Comparator getComparator(int comparisonMethod) {
		// Codes 1, 2 and 4 pick their own comparator; 3 and every other value, such as 0, fall
		// through to name comparison.
		switch (comparisonMethod) {
			case COMPARE_BY_CREATION_DATE:
				return new PortalBeanCreationDateComparator();
				
			case COMPARE_BY_CATEGORY:
				return new PortalBeanCategoryComparator();

			case COMPARE_BY_TITLE:
				return new PortalBeanTitleComparator();
			
			case COMPARE_BY_NAME:				
				
			default:
				return new PortalBeanNameComparator();
				
		}
	}
	
	
	static class PortalBeanCategoryComparator implements Comparator {
		
		public int compare(Object portalBeanObj1, Object portalBeanObj2) {
			// Categories are ordered by title, not by ID: each bean's category ID is resolved
			// through the manager, and a new title comparator is built on every compare call.
			DisplayCategoryManager mgr = DisplayCategoryManager.getInstance();
			Comparator _categorycomp = DisplayCategoryComparatorFactory.getComparator(DisplayCategoryComparatorFactory.COMPARE_BY_TITLE);
			DisplayCategory dcat1 = null;
			DisplayCategory dcat2 = null;
		
			// How a null category is ordered is left to the category title comparator.
			if (portalBeanObj1 == null) {
				dcat1 = null;
			} else {				
				dcat1 = mgr.getCategoryByID(((PortalBean)portalBeanObj1).getDisplayCategoryID());
			}
			
			if (portalBeanObj2 == null) {
				dcat2 = null;
			} else {				
				dcat2 = mgr.getCategoryByID(((PortalBean)portalBeanObj2).getDisplayCategoryID());
			} 
			
			return _categorycomp.compare(dcat1, dcat2);
		} 
	}
	
	static class PortalBeanCreationDateComparator extends DateComparator {
		
		/**
		 * A non-null argument that is not a PortalBean throws ClassCastException.
		 */
		public int compare(Object obj1, Object obj2) {
			Date date1;
			Date date2;
			if (obj1 == null) {
				date1 = null;
			} else {
				PortalBean p1 = (PortalBean) obj1;
				date1 = p1.getCreatedDate();
			}
			if (obj2 == null) {
				date2 = null;
			} else {
				PortalBean p2 = (PortalBean) obj2;
				date2 = p2.getCreatedDate();
			}
			// DateComparator orders the two dates, null ones included.
			return super.compare(date1, date2);
		}
	}
	
	static class PortalBeanNameComparator extends StringComparator {
		
		public int compare(Object obj1, Object obj2) {
			String name1;
			String name2;
			if (obj1 == null) {
				name1 = null;
			} else {
				PortalBean p1 = (PortalBean) obj1;
				name1 = p1.getName();
			}
			if (obj2 == null) {
				name2 = null;
			} else {
				PortalBean p2 = (PortalBean) obj2;
				name2 = p2.getName();
			}
			// StringComparator orders the two names, null ones included.
			return super.compare(name1, name2);
		}
	}
	
	static class PortalBeanTitleComparator extends StringComparator {
		
		public int compare(Object obj1, Object obj2) {
			String title1;
			String title2;
			if (obj1 == null) {
				title1 = null;
			} else {
				PortalBean p1 = (PortalBean) obj1;
				title1 = p1.getTitle();
			}
			if (obj2 == null) {
				title2 = null;
			} else {
				PortalBean p2 = (PortalBean) obj2;
				title2 = p2.getTitle();
			}
			// StringComparator orders the two titles in the same way as the name comparator.
			return super.compare(title1, title2);
		}
	}

}
