package com.ixrotia.common;

import com.garderen.portal.log.LogWrapper;

/**
 * This class defines a facility for generating unique IDs. These IDs will be
 * returned as strings.
 */
public class UIDFactory {
  //-------------------------------------------------------------------------
  // Member Variables
  //-------------------------------------------------------------------------
  private final static LogWrapper LOG = new LogWrapper(UIDFactory.class, "com.ixrotia.common");

  //-------------------------------------------------------------------------
  // Public Methods excluding Getters and Setters
  //-------------------------------------------------------------------------

  /**
   * Returns a unique ID.
   *
   * @return the unique generated ID.
   */
  public static String makeUID() {
    // Both overloads return whatever UniqueIDFactory.makeUID() generates.
    return com.ixrotia.uid.UniqueIDFactory.makeUID();
  }

  /**
   * Returns a unique ID. The remote host is not used in the current
   * implementation.
   *
   * @param remote_host a handle to the host (or caller) for which an ID is to
   *        be generated.
   *
   * @return the unique generated ID.
   */
  public static String makeUID(String remote_host) {
    // remote_host is never read, so this overload returns exactly what makeUID() with no argument
    // returns.
    return com.ixrotia.uid.UniqueIDFactory.makeUID();
  }

}
