/*
 * Checked exception that adds nothing to Exception beyond its two constructors; loading the class
 * also builds a LogWrapper for it.
 */
package com.ixrotia.common;

import com.garderen.portal.log.LogWrapper;

public class PrintStackTraceException extends Exception {

  //~ Static fields/initializers -------------------------------------------------------------------

  private static final LogWrapper LOG =
      new LogWrapper(PrintStackTraceException.printStackTraceExceptionClass == null ? (PrintStackTraceException.printStackTraceExceptionClass = classForName(
        "com.ixrotia.common.PrintStackTraceException")) : PrintStackTraceException.printStackTraceExceptionClass, "com.ixrotia.common");

  /**
   * Filled once by the LOG initializer via classForName, which reports a missing class as
   * NoClassDefFoundError.
   */
  static Class printStackTraceExceptionClass;

  //~ Constructors ---------------------------------------------------------------------------------

  public PrintStackTraceException() {
    super();
  }


  /**
   * The message is passed to Exception and returned by getMessage.
   */
  public PrintStackTraceException(String msg) {
    super(msg);
  }


  static Class classForName(String class_name) {
    try {
      return Class.forName(class_name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
