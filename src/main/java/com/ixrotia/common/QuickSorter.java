package com.ixrotia.common;

import java.util.Comparator;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

/**
 * QuickSorter is an implementation of the GenericSorter interface for sorting Vector objects.
 */
public final class QuickSorter implements GenericSorter {

  //~ Static fields/initializers -------------------------------------------------------------------

  /**
   * Sort with ascending order (from A to Z)
   */
  public static final int ASCENDING  = 1;

  /**
   * Sort with descending order (from Z to A)
   */
  public static final int DESCENDING = 2;

  //~ Methods --------------------------------------------------------------------------------------

  /**
   * Sorts a Vector of objects
   *
   * @return  A vector of sorted objects, sorted in ascending order
   */
  public Vector getSortedItems(final Vector entries, Comparator comparator) {
    // Sorts in place and returns the same Vector; null or empty input is returned unchanged.
    // Collections.sort is stable, so equal items keep their input order.
    if ((entries!=null) && (entries.size() > 0)) {
      Collections.sort(entries, new ComparatorTranslator(comparator));
    }
    return entries;
  }

  /**
   * Sorts a Vector of objects
   *
   * @return A vector of sorted objects with the appropriate sort order
   */
  public Vector getSortedItems(Vector items, Comparator comparator, int sortType) {
    // Any sortType other than ASCENDING sorts descending. Unlike the two-argument form, items must
    // be non-null.
    if (sortType == ASCENDING) {
      Collections.sort(items, new ComparatorTranslator(comparator));
    } else { // Sort descending
      Collections.sort(items, new ComparatorTranslator(comparator));
      // Reversing after a stable sort also reverses the order of equal items.
      Collections.reverse(items);
    }
    return items;
  }

  /**
   * Sorts an Enumeration of objects
   *
   * @return  A vector of sorted objects, sorted in ascending order
   */
  public Vector getSortedItems(Enumeration items, Comparator comparator) {
    return getSortedItems(enumerationToVector(items), comparator);
  }

  /**
   * Sorts an Enumeration of objects
   *
   * @return A vector of sorted objects with the appropriate sort order
   */
  public Vector getSortedItems(Enumeration items, Comparator comparator, int sortType) {
    return getSortedItems(enumerationToVector(items), comparator, sortType);
  }

  /**
   * Sorts an array of objects
   *
   * @return  A vector of sorted objects, sorted in ascending order
   */
  public Vector getSortedItems(Object[] items, Comparator comparator) {
    return getSortedItems(arrayToVector(items), comparator);
  }

  /**
   * Sorts an array of objects
   *
   * @return A vector of sorted objects with the appropriate sort order
   */
  public Vector getSortedItems(Object[] items, Comparator comparator, int sortType) {
    return getSortedItems(arrayToVector(items), comparator, sortType);
  }

  /**
   * Static method that reverses a vector's values
   *
   * @param v  The vector whose values must be reversed
   *
   * @return the vector with it's values reversed
   */
  public static Vector reverse(Vector v) {
    Collections.reverse(v);
    return v;
  }

  /**
   * Static method that converts a vector into an array
   *
   * @param v  The vector to convert
   *
   * @return   The converted array
   */
  public static Object[] vectorToArray(Vector v) {
    return v.toArray();
  }

  /**
   * Static method that converts an array to a vector
   *
   * @param a  The array to convert
   *
   * @return   The converted vector
   */
  public static Vector arrayToVector(Object a[]) {
    // Copies into a new Vector, so the caller's array is left unsorted.
    return new Vector(Arrays.asList(a));
  }

  /**
   * Static method that converts an Enumeration to a vector
   *
   * @param e  The enumeration to convert
   *
   * @return   The converted vector
   */
  public static Vector enumerationToVector(Enumeration e) {
    // Drains the enumeration; it cannot be reused afterwards.
    return new Vector(Collections.list(e));
  }

  /**
   * Converts a vector into an enumeration
   *
   * @param v  The vector to convert
   *
   * @return   The converted enumeration
   */
  public static Enumeration vectorToEnumeration(Vector v) {
    return (v == null) ? null : v.elements();
  }

  //~ Inner Classes --------------------------------------------------------------------------------

  /** For internal use only. Adapts Portal's Comparator interface to a normal Java Comparator. */
  private static class ComparatorTranslator implements java.util.Comparator {
    private Comparator c = null;

    ComparatorTranslator(Comparator c) {
      this.c = c;
    }

    public int compare(Object o1, Object o2) {
      // Collections.sort only accepts java.util.Comparator, so each call is forwarded to the
      // portal comparator.
      return c.compare(o1, o2);
    }
  }
}
