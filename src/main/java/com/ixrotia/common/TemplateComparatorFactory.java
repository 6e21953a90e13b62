package com.ixrotia.common;

import com.ixrotia.template.Template;
import java.util.Comparator;
import com.garderen.portal.log.LogWrapper;

import java.util.Date;

public class TemplateComparatorFactory {

  private static final LogWrapper LOG = new LogWrapper(TemplateComparatorFactory.ownClassCache == null ? (TemplateComparatorFactory.ownClassCache = classForName("com.ixrotia.common.TemplateComparatorFactory")) : TemplateComparatorFactory.ownClassCache, "com.ixrotia.common");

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
        return new TemplateCreationDateComparator();
      case COMPARE_BY_TITLE:
      default:
        return new TemplateTitleComparator();
    }
  }

  /**
   * Compares Template titles through StringComparator. A null Template is treated like a null
   * title and sorts after titled ones. Arguments that are not Template objects throw
   * ClassCastException.
   */
  static class TemplateTitleComparator extends StringComparator {

    public int compare(Object o1, Object o2) {
      String name1 = (o1 == null) ? null : ((Template)o1).getTitle();
      String name2 = (o2 == null) ? null : ((Template)o2).getTitle();

      return super.compare(name1, name2);
    }
  }

  /**
   * Compares Template creation dates through DateComparator. A null Template is passed on as a
   * null date, so DateComparator decides how nulls are ordered.
   */
  static class TemplateCreationDateComparator extends DateComparator {

    public int compare(Object o1, Object o2) {
      Date date1 = (o1 == null) ? null : ((Template)o1).getCreatedDate();
      Date date2 = (o2 == null) ? null : ((Template)o2).getCreatedDate();
      return super.compare(date1, date2);
    }
  }

  static Class ownClassCache;

  // Looks up a class by name for the LOG initializer.
  static Class classForName(String className) {
    // A static initializer cannot throw a checked exception, so a failed lookup is rethrown as an
    // Error.
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
