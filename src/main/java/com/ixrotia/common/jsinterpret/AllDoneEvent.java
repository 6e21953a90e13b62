/*
 * A Throwable with no message or fields; because it extends Throwable directly rather than
 * Exception, handlers written as catch (Exception e) do not catch it.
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

  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
