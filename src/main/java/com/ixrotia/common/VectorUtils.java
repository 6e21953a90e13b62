package com.ixrotia.common;

import com.garderen.portal.log.LogWrapper;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Convenience methods for working with Vectors.
 *
 */
public class VectorUtils {
	//-------------------------------------------------------------------------
	// Member Variables
	//-------------------------------------------------------------------------
	private final static LogWrapper LOG = new LogWrapper(VectorUtils.class, "com.ixrotia.common");

	//-------------------------------------------------------------------------
	// Public Methods excluding Getters and Setters
	//-------------------------------------------------------------------------

  /**
   * Convenience method. Returns whether the Vector argument is null or has
   * zero elements.
   */
  public static boolean isEmpty(Vector vector) {
	return vector == null || vector.size() == 0;
  }

  /**
   * Joins two Vectors.
   *
   * @param v1 a Vector
   * @param v2 a Vector
   *
   * @return a single Vector containing the elements of both v1 and v2.
   */
  public static Vector join(Vector v1, Vector v2) {
    // Either argument may be null, because the array form skips null entries. join(null, null)
    // returns a new empty Vector.
    return join(new Vector [] { v1, v2 });
  }

  /**
   * Joins an array of Vectors.
   *
   * @param array an array of Vectors.
   *
   * @return a single Vector containing all the elements of all the
   * non-null Vectors in the array.
   */
  public static Vector join(Vector[] array) {
	// A first pass sums the sizes so the result is allocated once with exact capacity. Null
	// entries count as zero. The array itself must not be null.
	int size = 0;
    for(int i = 0; i < array.length; i++) if(array[i] != null) size += array[i].size();
    Vector v3 = new Vector(size);
    // When every entry is null or empty, this returns a new empty Vector, never null.
    if(size == 0) return v3;
    for(int i = 0; i < array.length; i++) {
      if(array[i] != null) {
      Enumeration e = array[i].elements();
      while(e.hasMoreElements()) {
        v3.addElement(e.nextElement());
      }
      }
    }
    return v3;
  }

  /**
   * Compares two Vectors element by element using Object.equals on the
   * elements of the first Vector.
   *
   * @param v1         the first vector
   * @param v2         the second vector
   * @return true iff both vectors have the same size, and all
   *         corresponding elements are equal. 
   */
  public static boolean equal(Vector v1, Vector v2) {
    // Neither vector may be null, because size() is called on both.
    int size = v1.size();
	
	if(size != v2.size())
	  return false;
	
    for(int i = 0; i < size; i++) {
      Object el1 = v1.elementAt(i);
      Object el2 = v2.elementAt(i);
      // Two nulls at the same index count as equal. A null against a non-null counts as unequal.
      if(el1 != null || el2 != null) {
        if(el1 == null && el2 != null)
          return false;
        if(el1 != null && el2 == null)
          return false;
        // el1 is non-null here, so the check follows the equals of the first vector's element.
        if(!(el1.equals(el2)))
          return false;
      }
    }
    return true;
  }

}
