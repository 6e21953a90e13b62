package com.ixrotia.common;

import com.garderen.portal.log.LogWrapper;

/**
 * A set of common System permissions that are useful to share between components.
 */
public final class SystemPermission {

  /**
   * Only the four ADD_ values match keys that SystemPermissionsManager registers in its catalog.
   * The REMOVE_ values lack the "sys.admn." prefix and are not registered there.
   */
  private static final LogWrapper LOG = new LogWrapper(SystemPermission.ownClassCache == null ? (SystemPermission.ownClassCache = classForName("com.ixrotia.common.SystemPermission")) : SystemPermission.ownClassCache, "com.ixrotia.common");

  /** Permission for adding users. */
  public static final String ADD_USERS = "sys.admn.add_users";
  /** Permission for adding groups. */
  public static final String ADD_GROUPS = "sys.admn.add_groups";
  /** Permission for adding pages. */
  public static final String ADD_PAGES = "sys.admn.add_pages";
  /** Permission for adding styles. */
  public static final String ADD_STYLES = "sys.admn.add_styles";
  /** Permission for removing users. */
  public static final String REMOVE_USERS = "remove_users";
  /** Permission for removing groups. */
  public static final String REMOVE_GROUPS = "remove_groups";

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
