/*
 * Reports a security failure as a kind of PortletInvocationException, carrying a message, a
 * wrapped cause or both.
 */
package com.garderen.portal.portlet.management.external;

public class PortletSecurityException extends PortletInvocationException
{
  public PortletSecurityException(Exception prevException)
  {
    super(prevException);
  }
  

  public PortletSecurityException(String message)
  {
    super(message);
  }
  

  public PortletSecurityException(String message, Exception prevException)
  {
    super(message, prevException);
  }
}
