package com.ixrotia.common;

import com.garderen.portal.log.LogWrapper;

import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Static utility functions
 *
 */
public class ArrayUtils {

  private static final LogWrapper LOG = new LogWrapper(ArrayUtils.class, "com.ixrotia.common");

  /** Return true if the given value is contained in the given array */
  public static boolean contains( int[] all, int val ) {
    boolean found = false;
    if( null != all ) {
      for( int q = 0, qq = all.length; q < qq; q++ ) {
	if( all[ q ] == val ) {
	  found = true;
	  break;
	}
      }
    }
    return found;
  }

  /** Return true if the given value is contained in the given array */
  public static boolean contains( Object[] all, Object val ) {
    boolean found = false;
    if( null != all ) {
      for( int q = 0; q < all.length; q++ ) {
      	try {
			if( all[ q ] != null && all[ q ].equals(val) ) {
				  found = true;
				  break;
				}
      	} catch (Exception e) {
			found = false;
			break;
		}
      }
    }
    return found;
  }

  /** Adds an element to the given array */
  public static int[] addElement( int[] array, int value ) {
    // A null or empty array appends at position 0.
    int pos = isEmpty( array ) ? 0 : array.length;
    return addElement( array, value, pos );
  }

  /** Adds an element to the given array at the given position */
  public static int[] addElement( int[] array, int value, int position ) {
    if( array == null ) {
      array = new int[] { value };
    } else {
      int len = array.length;
      position = Math.min( len, position );
      position = Math.max( 0, position );
      int[] new_array = new int[len+1];
      if (position > 0) {
        System.arraycopy( array, 0, new_array, 0, position );
      }

      if (position < len) {
        System.arraycopy( array, position, new_array, position + 1, (len - position) );
      }

      array = new_array;
      array[position] = value;
    }
    return array;
  }

  /** Adds an element to the given array */
  public static boolean[] addElement( boolean[] array, boolean value ) {
    int pos = isEmpty( array ) ? 0 : array.length;
    return addElement( array, value, pos );
  }

  /** Adds an element to the given array at the given position */
  public static boolean[] addElement( boolean[] array, boolean value, int position ) {
    if( array == null ) {
      array = new boolean[] { value };
    } else {
      int len = array.length;
      position = Math.min( len, position );
      position = Math.max( 0, position );
      boolean[] new_array = new boolean[len+1];

      if (position > 0) {
        System.arraycopy( array, 0, new_array, 0, position );
      }

      if (position < len) {
        System.arraycopy( array, position, new_array, position + 1, (len - position) );
      }

      array = new_array;
      array[position] = value;
    }
    return array;
  }

  /** Adds an element to the given array */
  public static String[] addElement( String[] array, String value ) {
    int pos = isEmpty( array ) ? 0 : array.length;
    return addElement( array, value, pos );
  }

  /** Adds an element to the given array at the given position */
  public static String[] addElement( String[] array, String value, int position ) {
    if( array == null ) {
      array = new String[] { value };
    } else {
      int len = array.length;
      position = Math.min( len, position );
      position = Math.max( 0, position );
      String[] new_array = new String[len+1];
      if (position > 0) {
        System.arraycopy( array, 0, new_array, 0, position );
      }

      if (position < len) {
        System.arraycopy( array, position, new_array, position + 1, (len - position) );
      }

      array = new_array;
      array[position] = value;
    }
    return array;
  }

  /** Remove the last element in the given array  */
  public static int[] removeLastElement( int[] array ) {
    // A null or empty array is returned as is; otherwise a new array one shorter.
    if( array != null ) {
      int len = array.length;
      if( len < 1 ) {
	return array;
      }
      int[] new_array = new int[ len - 1 ];
      System.arraycopy( array, 0, new_array, 0, len - 1 );
      array = new_array;
    }
    return array;
  }

  /** Remove the element at the given index. If the index is out of range,
      then the original array will be returned. Otherwise, the element is removed from the
      array, and an entirely new array is returned. */
  public static int[] removeElementAt( int[] array, int index ) {
    // remainder counts the elements after index. For an array of length 4 and index 1, the new
    // length is 3 and remainder is 2.
    if( array != null ) {
      int length = array.length - 1;
      int remainder = length - index;

      int[] tmpArray = new int[Math.max(length, 0)];
      if (index >= 0 && index <= length) {
        if (index > 0) {
          System.arraycopy( array, 0, tmpArray, 0, index );
        }

        if (remainder > 0) {
          System.arraycopy( array, (index + 1), tmpArray, index, remainder );
        }

	array = tmpArray;
      }
    }
    return array;
  }


  /** Remove the element at the given index. If the index is out of range,
      then the original array will be returned. Otherwise, the element is removed from the
      array, and an entirely new array is returned. */
  public static boolean[] removeElementAt( boolean[] array, int index ) {
    if( array != null ) {
      int length = array.length - 1;
      int remainder = length - index;

      boolean[] tmpArray = new boolean[Math.max(length, 0)];
      if (index >= 0 && index <= length) {
        if (index > 0) {
          System.arraycopy( array, 0, tmpArray, 0, index );
        }

        if (remainder > 0) {
          System.arraycopy( array, (index + 1), tmpArray, index, remainder );
        }

	array = tmpArray;
      }
    }
    return array;
  }

  /** Removes all occurrences of the given value in the array */
  public static int[] removeElementsOfValue( int[] array, int value ) {
    // Kept values are packed into a full-size buffer, then the used prefix is copied to an exactly
    // sized array. Example: {1,2,1,3} without 1 gives {2,3}.
    if( array != null ) {
      int len = array.length;
      int newlen = 0;
      int[] tmparray = new int[ len ];
      for( int q = 0; q < len; q++ ) {
        if( array[ q ] != value ) {
          tmparray[ newlen++ ] = array[ q ];
        }
      }
      int[] newarray = new int[ newlen ];
      System.arraycopy( tmparray, 0, newarray, 0, newlen );
      array = newarray;
    }
    return array;
  }


  /** Removes all occurrences of the given value in the array */
  public static String[] removeElementsOfValue( String[] array, String value ) {
    // A null value removes the null entries. Otherwise entries equal to value are removed and null
    // entries are kept.
    if( null == array ) {
      return array;
    }
    int len = array.length;
    boolean nullValue = ( null == value );
    String[] tmp = new String[ len ];
    int count = 0;
    for( int q = 0; q < len; q++ ) {
      if ( nullValue ) {
        if ( null != array[ q ] ) {
          tmp[ count ] = array[ q ];
          count++;
        }
      } else { // not null value...
  		  if ( ! value.equals( array[ q ] ) ) {
          tmp[ count ] = array[ q ];
          count++;
        }
      }
    }
    array = new String[ count ];

  	System.arraycopy( tmp, 0, array, 0, count );

    return array;
  }

  /** Get a subrange from an array of objects */
  public static Object[] getSubrange( Object[] array, int start, int end ) {
    // end is inclusive: start 2, end 4 copies 3 elements.
    int length = ( end - start ) + 1;
    Object[] out = new Object[ length ];
    System.arraycopy( array, start, out, 0, length );
    return out;
  }

  /** Return true if the array is no good for you   */
  public static boolean isEmpty( Object[] array ) {
    return ( array == null || array.length == 0 );
  }

  /** Return true if the array is no good for you   */
  public static boolean isEmpty( int[] array ) {
    return ( array == null || array.length == 0 );
  }

  /** Return true if the array is no good for you   */
  public static boolean isEmpty( boolean[] array ) {
    return ( array == null || array.length == 0 );
  }

  /** Return true if two arrays of ints are equal in the order of all the elements in
      both arrays. */
  public static boolean arraysAreEqual( int[] a, int[] b ) {
    if( a == b ) {
      return true;
    } else if( a == null ) {
      return( b == null );
    } else if( b == null ) {
      return false;
    } else if( a.length != b.length ) {
      return false;
    } else {
      boolean equal = true;
      int i = 0;
      while( equal && i < a.length ) {
        equal = ( a[ i ] == b[ i ] );
        i++;
      }
    return equal;
    }
  }

  /** Build a Vector from an Array */
  public static Vector getVector( Object[] array ) {
    Vector v = new Vector();
    for( int i = 0; i < array.length; i++ ) {
      v.addElement( array[i] );
    }
    return v;
  }

  /** Given a presorted integer array, insert the given value into the array in the correct
      order without affecting the original order of the array. */
  public static int[] insertAndSort( int[] array, int value) {
    // Returns the same array when the value is already present. Otherwise it appends the value and
    // re-sorts, so the input must already be ascending.
    if ( binarySearch( array, value ) > -1 ) {
      return array;
    }

    array = addElement(  array, value );
    return insertionSort( array );
  }

  /** Remove the given integer value from a pre-sorted integer array without affecting the original
      order of the array. */
  public static int[] removeValue( int[] array, int value) {
    // Expects an ascending array. An absent value or a null array returns the input unchanged.
    int i = binarySearch( array, value );

    if ( -1 == i ) {
      return array;
    }

    int[] newarray = new int[ array.length - 1 ];

    if ( i > 0 ) {
      System.arraycopy( array, 0, newarray, 0, i );
    }

    if ( i < newarray.length ) {
      System.arraycopy( array, i+1, newarray, i, newarray.length - i );
    }

    return newarray;
  }

  /** Return the index in the array where the given value is found */
  public static int binarySearch( int[] array, int value ) {
    if ( null == array ) {
      return -1;
    }

    int low = 0;
    int high = array.length - 1;
    int mid;
    int diff;
    while (low <= high) {
      mid = (low + high) / 2;
      diff = ( value - array[ mid ] );
      if ( diff < 0 ) {
        high = mid - 1;
      } else if ( 0 < diff ) {
        low = mid + 1;
      } else {
        return mid;
      }
    }

    return -1;
  }

  /** Compare two arrays to see if they have any similar values. This assumes the
      arrays in question are both already sorted. */
  public static boolean intersects( int[] a, int[] b ) {
    if ( null == a || null == b ) {
      return false;
    }

    int ai = 0;
    int bi = 0;

    while( ai < a.length && bi < b.length ) {
      if ( a[ai] == b[bi] ) {
        return true;
      } else if ( a[ai] < b[bi] ) {
        if ( ai + 1 < a.length ) {
          ai++;
        } else {
          break;
        }
      } else {
        if ( bi + 1 < b.length ) {
          bi++;
        } else {
          break;
        }
      }
    }

    return false;
  }

  /** Returns a new array of the intersected values of two arrays */
  public static int[] intersectedArray( int[] a, int[] b ) {
    if ( null == a || null == b ) {
      return null;
    }

    int smallerSize = ( a.length > b.length ? b.length : a.length );
    int[] intersected = new int[ smallerSize ];
    int i = 0;
    int ai = 0;
    int bi = 0;

    while( ai < a.length && bi < b.length ) {
      if ( a[ai] == b[bi] ) {
        intersected[i] = a[ai];
        ai++;
        bi++;
        i++;
      } else if ( a[ai] < b[bi] ) {
        if ( ai + 1 < a.length ) {
          ai++;
        } else {
          break;
        }
      } else {
        if ( bi + 1 < b.length ) {
          bi++;
        } else {
          break;
        }
      }
    }

    int[] trimmed = new int[ i ];
    System.arraycopy( intersected, 0, trimmed, 0, i );
    return trimmed;
  }

  /** Compare a single integer against a pre-sorted integer array to see if the value exists
      within the array  */
  public static boolean intersects( int a, int[] b ) {

    if ( null == b || b.length < 1 ) {
      return false;
    }

    // Checking the last element first keeps bi in range, because the loop must stop at an element
    // greater than or equal to a.
    if ( a > b[b.length-1] ) {
      return false;
    }

    int bi = 0;
    while ( bi < b.length && a > b[bi] ) {
      bi++;
    }

    return ( a == b[bi] );
  }

  /** Simple insertion sort for integer arrays only.  Does sort in place */
  public static int[] insertionSort( int[] a ) {
    // Iterate over all of the elements in the array
    int val;
    // Each element shifts its larger predecessors right one slot and lands in the gap. The
    // argument itself is sorted and returned.
    for ( int i = 1; i < a.length; i++ ) {
      int j = i;
      val = a[i];
      while ( j > 0 && ( a[j - 1] > val ) ) {
        a[j] = a[j - 1];
        j--;
      }
      a[j] = val;
    }
    return a;
  }

  /** Convert a set of Integer objects to an integer array.  If a null reference or a set of
    non Integers is executed, you end up with a null array returned.  A non-null set with all
    integers returns a proper array */
  public static int[] setToIntArray ( Set set ) {
    // A null set gives null. A non-Integer element is logged and null is returned rather than a
    // partial array.
    int[] array = null;

    if ( null != set ) {
      int count = 0;
      array = new int[ set.size() ];
      Iterator i = set.iterator();
      while ( i.hasNext() ) {
        Integer integer = null;
        try {
          integer = (Integer) i.next();
        } catch ( java.lang.ClassCastException e ) {
          LOG.error( "ArrayUtils.setToIntArray: a non-Integer object was in the input set - returning null [" + e + "]" );
          return null;
        }
        array[count] = integer.intValue();
        count++;
      }
    }

    return array;
  }

  /** Initialize a boolean array to the same value for all elements. */
  public static boolean[] initializeArray(boolean[] array, boolean initialValue) {
    // Fills in place and returns the same array; null passes through.
    if ( array != null ) {
      for( int i = 0; i < array.length; i++ ) {
        array[i] = initialValue;
      }
    }
    return array;
  }

    /** Initialize an int array to the same value for all elements. */
  public static int[] initializeArray(int[] array, int initialValue) {
    if ( array != null ) {
      for( int i = 0; i < array.length; i++ ) {
        array[i] = initialValue;
      }
    }
    return array;
  }


}
