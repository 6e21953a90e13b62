/*
 * Defines a package-private Throwable that carries no message or fields; when the class loads, its
 * log channel is created from this class, resolved by name.
 */
package com.ixrotia.common.jsinterpret;

import com.garderen.portal.log.LogWrapper;

class AllDoneEvent extends Throwable
{
  static Class allDoneEventClass;
  private static final LogWrapper LOG = new LogWrapper(allDoneEventClass == null ? (allDoneEventClass = classForName("com.ixrotia.common.jsinterpret.AllDoneEvent")) : allDoneEventClass, "com.ixrotia.common.jsinterpret");

  AllDoneEvent()
  {
  }

  /**
   * Turns a ClassNotFoundException into a NoClassDefFoundError, so the static initialiser needs no
   * checked handler.
   */
  static Class classForName(String x0)
  {
    try
    {
      return Class.forName(x0);
    }
    catch (ClassNotFoundException x1)
    {
      throw new NoClassDefFoundError(x1.getMessage());
    }
  }
}
