/*
 * Signals an invalid WSRP registration as a PortletException, built from a message, a wrapped
 * exception, or both, each passed unchanged to the matching superclass constructor.
 */
package com.garderen.portal.portlet.management.external.extension.wsrp;

import com.garderen.portal.portlet.management.external.PortletException;

public class InvalidRegistrationException extends PortletException {

  public InvalidRegistrationException(Exception prevException) {
    super(prevException);
  }

  public InvalidRegistrationException(String msg, Exception prevException) {
    super(msg, prevException);
  }

  public InvalidRegistrationException(String msg) {
    super(msg);
  }
}
