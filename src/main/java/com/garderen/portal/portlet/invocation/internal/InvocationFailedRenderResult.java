/*
 * Render result standing for a portlet whose invocation failed; the title still comes from the
 * portlet, while any attempt to read content throws InvocationFailedException with the stored
 * message and, if present, the original cause.
 */
package com.garderen.portal.portlet.invocation.internal;

import com.garderen.portal.portlet.invocation.external.PortletRenderResult;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.website.InvocationFailedException;
import com.garderen.portal.portlet.website.PortletRenderException;

/**
 * Render result of a portlet whose invocation failed.
 */
class InvocationFailedRenderResult implements PortletRenderResult {
  private final String message;
  private final Portlet portletThatFailed;
  private final Throwable cause;

  /**
   * With a cause the message is fixed to the generic text; the cause is carried into the exception
   * thrown by getContent.
   */
  InvocationFailedRenderResult(Portlet portlet, Throwable cause) {
    this.message = "Portlet Render Failed.";
    this.portletThatFailed = portlet;
    this.cause = cause;
  }


  /**
   * With an explicit message there is no cause, so getContent throws without chaining.
   */
  InvocationFailedRenderResult(Portlet portlet, String message) {
    this.message = message;
    this.portletThatFailed = portlet;
    this.cause = null;
  }

  public String getTitle() {
    return portletThatFailed.getTitle();
  }

  public String getContent() throws PortletRenderException {
    // Chooses the two-argument exception constructor only when a cause was supplied, keeping a
    // null cause out of the exception.
    if (cause != null) {
      throw new InvocationFailedException(message, cause);
    }
    throw new InvocationFailedException(message);
  }

}
