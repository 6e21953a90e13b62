/*
 * Orders strings case-insensitively, puts a null after a String, and reduces every result to -1, 0
 * or 1.
 */
package com.ixrotia.common;

import java.util.Comparator;
import com.garderen.portal.log.LogWrapper;

public class StringComparator implements Comparator {

  private static final LogWrapper LOG = new LogWrapper(StringComparator.ownClassCache == null ? (StringComparator.ownClassCache = classForName("com.ixrotia.common.StringComparator")) : StringComparator.ownClassCache, "com.ixrotia.common");


  public int compare(Object o1, Object o2) {

    // A null first argument sorts after a String second one, so nulls gather at the end of an
    // ascending sort.
    if (o1 == null && o2 != null && o2 instanceof String) {
      return 1;
    }

    if (o2 == null && o1 != null && o1 instanceof String) {
      return -1;
    }

    if (o1 == null && o2 == null) {
      return 0;
    }

    // Both sides are lowercased first, so "apple" against "Banana" becomes "apple" against
    // "banana" and yields -1.
    String s1 = ((String)o1).toLowerCase();
    String s2 = ((String)o2).toLowerCase();

    int comparisonValue = s1.compareTo(s2);

    if (comparisonValue < 0) {
      return -1;
    } else if (comparisonValue > 0) {
      return 1;
    } else {
      return 0;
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
