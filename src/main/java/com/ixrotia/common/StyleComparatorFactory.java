package com.ixrotia.common;

import com.ixrotia.template.Style;
import java.util.Comparator;
import com.garderen.portal.log.LogWrapper;

import java.util.Date;

public class StyleComparatorFactory {

  private static final LogWrapper LOG = new LogWrapper(StyleComparatorFactory.ownClassCache == null ? (StyleComparatorFactory.ownClassCache = classForName("com.ixrotia.common.StyleComparatorFactory")) : StyleComparatorFactory.ownClassCache, "com.ixrotia.common");

  /** Class constants constants for comparison method */
  public static final int COMPARE_BY_TITLE = 1;
  /** Class constants constants for comparison method */
  public static final int COMPARE_BY_CREATION_DATE = 2;

  /**
   * Gets a comparator based on the given method.
   * @param comparisonMethod the comparison method to use (one of the COMPARE_BY_xxx constants)
   * @return The comparator used for the comparison method.
   */
  public static Comparator getComparator(int comparisonMethod) {
    // Any value other than COMPARE_BY_CREATION_DATE, including 0, gives the title comparator.
    switch (comparisonMethod) {
      case COMPARE_BY_CREATION_DATE:
        return new StyleCreationDateComparator();
      case COMPARE_BY_TITLE:
      default:
        return new StyleTitleComparator();
    }
  }

  /**
   * Compares Style titles through StringComparator. A null Style is treated like a null title and
   * sorts after titled ones. Arguments that are not Style objects throw ClassCastException.
   */
  static class StyleTitleComparator extends StringComparator {

    public int compare(Object o1, Object o2) {
      String name1 = (o1 == null) ? null : ((Style)o1).getTitle();
      String name2 = (o2 == null) ? null : ((Style)o2).getTitle();

      return super.compare(name1, name2);
    }
  }

  /**
   * Compares Style creation dates through DateComparator. A null Style is passed on as a null
   * date, so DateComparator decides how nulls are ordered.
   */
  static class StyleCreationDateComparator extends DateComparator {

    public int compare(Object o1, Object o2) {
      Date date1 = (o1 == null) ? null : ((Style)o1).getCreatedDate();
      Date date2 = (o2 == null) ? null : ((Style)o2).getCreatedDate();
      return super.compare(date1, date2);
    }
  }

  static Class ownClassCache;

  // Looks up a class by name for the LOG initializer.
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
