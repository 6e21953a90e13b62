package com.ixrotia.contentmanagement.middleware;

import com.ixrotia.contentmanagement.ContentUtils;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

public class MiddlewareUtils {
  /**
   * Holds the resolved Class for this type, filled once by the logger setup below.
   */
  static Class middlewareUtilsClass;

  private static final LogWrapper LOG = new LogWrapper(middlewareUtilsClass == null ? (middlewareUtilsClass = loadClass("com.ixrotia.contentmanagement.middleware.MiddlewareUtils")) : middlewareUtilsClass, "com.ixrotia.contentmanagement.middleware");

  /**
   * Reduces the given paths to names below the prefix: virtual paths are cut
   * to their first part after the prefix, other paths to their last name.
   */
  public static Collection trimNames(CMMContentManager manager, Collection s, String prefix) {
    // Null input gives null output.
    if (s == null) {
      return null;
    }

    // The TreeSet sorts the names and drops duplicates, for example two virtual paths that share
    // the same first part.
    TreeSet c = new TreeSet();

    for (Iterator i = s.iterator(); i.hasNext();) {
      String name = (String) i.next();
      if (manager.isVirtualPath(name)) {
        c.add(getFirstPartOfPath(name, prefix));
      } else {
        c.add(ContentUtils.getNameFromPath(name));
      }
    }
    return c;
  }

  /**
   * Get the first part of a path after the prefix.
   * Ex: with prefix "/dir1/": "/dir1/dir2/dir3" --> "/dir2/" or "/dir1/dir2k/dir3/dir4" --> "/dir2k/"
   * 
   * use after the method isVirtualPath has returned true
   */
  protected static String getFirstPartOfPath(String relativePath, String prefix) {
    if (StringUtils.isEmpty(relativePath)) {
      return "";
    }

    int start = prefix.length();
    // Example: prefix "/dir1/" (length 6) and "/dir1/dir2/dir3" give end 10 and "/dir2/" from
    // index 5.
    int end = relativePath.indexOf("/", start);

    // A path with nothing after the prefix, or shorter than it, is returned whole.
    if (end <= start) { // no separator after the prefix, or a '/' right after it
      return relativePath;
    }
    return relativePath.substring(start - 1, end + 1);
  }

  static protected boolean isVirtualConnectorID(String connectorID) {
    if (StringUtils.isEmpty(connectorID)) {
      return false;
    }

    // Any ID with this prefix counts as virtual, including the bare "virtual_id" fallback.
    return connectorID.startsWith("virtual_id");
  }

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
