/*
 * Signals that a requested portlet resource could not be found. PortletManager raises it when a
 * friendly-ID lookup returns null.
 */
package com.garderen.portal.portlet.management.external;

public class PortletResourceNotFoundException extends PortletException
{
  public PortletResourceNotFoundException(String message)
  {
    super(message);
  }
  

  public PortletResourceNotFoundException(Exception prevException)
  {
    super(prevException);
  }
  

  public PortletResourceNotFoundException(String message, Exception prevExecption)
  {
    super(message, prevExecption);
  }
}
