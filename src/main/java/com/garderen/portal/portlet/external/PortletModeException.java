/*
 * Unchecked exception for portlet mode errors, created with or without a message.
 */
package com.garderen.portal.portlet.external;

public class PortletModeException extends RuntimeException
{
  public PortletModeException(String message)
  {
    super(message);
  }

  public PortletModeException()
  {
  }
}
