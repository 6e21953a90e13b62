package com.ixrotia.indexing.generic;

import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A set of utility functions available to engines implementing the interface.
 */
public class SearchUtils {

  static Class searchUtilsClass;

  private static final LogWrapper LOG = new LogWrapper(searchUtilsClass == null ? (searchUtilsClass = classForName("com.ixrotia.indexing.generic.SearchUtils"))
      : searchUtilsClass, "com.ixrotia.indexing.generic");

  /** Date Formatter to be used by all search engines */
  private static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");


  /**
   * Takes in a List object and returns a range of objects based on the interval returned from start to end from form a sublist of SearchResult objects
   * used for splitting the search results according to the number of results per page.
   * 
   * @param list List of SearchResult objects.
   * @param start starting value of the range in the List
   * @param end final value of the range in the list
   * @return Sublist
   */
  public static List getRange(List list, int start, int end) {

    // Bounds are clamped and then swapped if inverted. For example, a size of 10 with start -2 and
    // end 20 gives subList(0, 10). The result is a view backed by the given list.
    LOG.debug("SearchUtils.getRange: start = " + start + " end = " + end);

    if (end > list.size()) {
      end = list.size();
    }

    if (start < 0) {
      start = 0;
    }

    if (start > list.size()) {
      start = list.size();
    }

    if (start > end) {
      int temp = start;
      start = end;
      end = temp;
      LOG.debug("SearchUtils.getRange: Result list received inverted parameters. Start range is greater than end range. Reassigned.");
    }

    return list.subList(start, end);
  }


  /**
   * Transform date into a string to be sent to the unerlying engine implementation.
   * 
   * @param date Date
   * @return String
   */
  public static synchronized String dateToString(Date date) {
    if (date != null) {
      // Uses the shared yyyy/MM/dd HH:mm:ss pattern in the default time zone. A null date gives
      // "".
      return dateFormatter.format(date);
    }
    return "";
  }

  /**
   * Returns a Date instance from String s.
   * 
   * @param String date string representation of a date.
   * @return Date
   */
  public static synchronized Date stringToDate(String date) {

    if (!StringUtils.isEmpty(date)) {
      try {
        // Empty input, or text that does not match the pattern from its start, yields null.
        // Trailing text after a valid date is not rejected by SimpleDateFormat.parse.
        return dateFormatter.parse(date);
      } catch (ParseException pe) {
        return null;
      }
    }

    return null;
  }

  /**
   * This method converts a String s in String[]. The string of ids is separated by ; , tabs or line breaks, and each token becomes a separate entry.
   * 
   * @param String
   * @return String[]
   */
  public static String[] getStringArray(String string) {
    Vector v = getVector(string);
    String[] array = new String[v.size()];
    v.copyInto(array);
    return array;
  }

  public static Vector getVector(String string) {

    StringTokenizer st;
    Vector v = new Vector();

    if (string != null) {

      // The separators are semicolon, comma, tab, CR and LF, but not space, so "a b;c" gives "a b"
      // and "c". Empty tokens are dropped, so "a;;b" gives a and b. Null input returns an empty
      // Vector, never null.
      st = new StringTokenizer(string, ";,\t\n\r");
      while (st.hasMoreTokens()) {
        v.addElement(st.nextToken().toString());
      }

      return v;

    } else {

      return v;

    }

  }

  /**
   * Same wrapper as in GenericEngine; it lets the static LOG initializer above resolve the class
   * without a checked exception.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
