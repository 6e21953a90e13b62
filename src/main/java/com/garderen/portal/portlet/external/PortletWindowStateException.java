/*
 * Unchecked exception for window-state errors, created with or without a message.
 */
package com.garderen.portal.portlet.external;

public class PortletWindowStateException extends RuntimeException
{
  public PortletWindowStateException()
  {
  }

  public PortletWindowStateException(String message)
  {
    super(message);
  }
}
