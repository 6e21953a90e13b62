/*
 * Hands out Comparators that order DisplayCategory objects by title, delegating the string
 * comparison to StringComparator. getComparator ignores its argument and returns a new title
 * comparator on every call.
 */
package com.ixrotia.common;

import com.ixrotia.portalbeans.categories.DisplayCategory;
import java.util.Comparator;
import com.garderen.portal.log.LogWrapper;

/**
 * DisplayCategoryComparatorFactory is a factory for Comparators for
 * DisplayCategories. Currently, it just sorts them given just by title.
 */
public class DisplayCategoryComparatorFactory {

	/**
	 * The class is resolved once by name and cached in displayCategoryComparatorFactoryClass,
	 * which has no initializer of its own.
	 */
	private static final LogWrapper LOG = new LogWrapper(DisplayCategoryComparatorFactory.displayCategoryComparatorFactoryClass == null ? (DisplayCategoryComparatorFactory.displayCategoryComparatorFactoryClass = classForName("com.ixrotia.common.DisplayCategoryComparatorFactory")) : DisplayCategoryComparatorFactory.displayCategoryComparatorFactoryClass, "com.ixrotia.common");
	
    public static final int COMPARE_BY_TITLE = 1;    

    public static Comparator getComparator(int comparisonMethod) {
        return new DisplayCategoryTitleComparator();
    }
    

    /**
     * Non-null elements are cast to DisplayCategory, so any other type throws ClassCastException.
     * A null element is compared as a null title.
     */
    static class DisplayCategoryTitleComparator extends StringComparator {
        public int compare(Object a, Object b) {
            String titleA = (a == null) ? null : ((DisplayCategory)a).getTitle();
            String titleB = (b == null) ? null : ((DisplayCategory)b).getTitle();
            return super.compare(titleA, titleB);
        }

    }

	static Class displayCategoryComparatorFactoryClass; /* synthetic field */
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
