/*
 * Signals that a portlet operation timed out, with a message, a wrapped cause or both.
 */
package com.garderen.portal.portlet.management.external;

public class PortletTimedOutException extends PortletException
{
  public PortletTimedOutException(String message)
  {
    super(message);
  }
  

  public PortletTimedOutException(Exception prevException)
  {
    super(prevException);
  }
  

  public PortletTimedOutException(String message, Exception prevException)
  {
    super(message, prevException);
  }
}
