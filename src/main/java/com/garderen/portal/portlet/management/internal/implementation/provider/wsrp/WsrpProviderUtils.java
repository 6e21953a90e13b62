/*
 * Holds the WSRP request timeout in milliseconds, read once from a system property when the class
 * loads. Without the property, or with a non-integer value, it stays at 120000 ms; a value of " 30
 * " is trimmed to 30 and gives 30000 ms.
 */
package com.garderen.portal.portlet.management.internal.implementation.provider.wsrp;

import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.wsrpconsumer.external.PortletDriverImpl;

public class WsrpProviderUtils
{
  private static final LogWrapper LOG = new LogWrapper(PortletDriverImpl.class, "com.garderen.portal.portlet.wsrpconsumer");
  private static final String COMMUNICATION_TIMEOUT_PROP_NAME = "portlet.wsrpportletcontainer.requesttimeout";
  private static final int COMMUNICATION_TIMEOUT_DEFAULT = 120000;
  /**
   * Starts at the default; the static initializer below overwrites it.
   */
  private static int communicationTimeout = 120000;

  public static int getCommunicationTimeout()
  {
    return communicationTimeout;
  }

  // The property is given in seconds; the timeout is kept in milliseconds.
  static
  {
    String communicationTimeoutProp = System.getProperty("portlet.wsrpportletcontainer.requesttimeout");
    if (communicationTimeoutProp != null)
    {
      try
      {
        communicationTimeout = Integer.parseInt(communicationTimeoutProp.trim()) * 1000;
      } catch (NumberFormatException exception) {
        StringBuffer warningMessage = new StringBuffer("Failed to read WSRP Communication Timeout property, ");
        warningMessage.append("portlet.wsrpportletcontainer.requesttimeout");
        warningMessage.append(".  The value specified, \"");
        warningMessage.append(communicationTimeoutProp);
        warningMessage.append("\"");
        warningMessage.append(", is not a valid integer.  Defaulting to ");
        warningMessage.append(COMMUNICATION_TIMEOUT_DEFAULT / 1000);
        warningMessage.append(" seconds.");
        LOG.warning(warningMessage.toString());
        communicationTimeout = 120000;
      }
    }
    else
    {
      communicationTimeout = 120000;
    }
  }
}
