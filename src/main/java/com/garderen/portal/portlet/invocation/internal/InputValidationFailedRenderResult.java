/*
 * Render result used when a portlet rejected user-supplied input: it reports the portlet's own
 * title but never yields content.
 */
package com.garderen.portal.portlet.invocation.internal;

import com.garderen.portal.portlet.invocation.external.PortletRenderResult;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.website.InputValidationFailedException;
import com.garderen.portal.portlet.website.PortletRenderException;

/**
 * Render result of a portlet whose validation of user supplied input failed.
 */
public class InputValidationFailedRenderResult implements PortletRenderResult {

  private final Portlet portlet;

  public InputValidationFailedRenderResult(Portlet portlet) {
    this.portlet = portlet;
  }

  public String getTitle() {
    return portlet.getTitle();
  }

  /**
   * Every call throws, so callers reading the content must be ready for
   * InputValidationFailedException instead of a string.
   */
  public String getContent() throws PortletRenderException {
    throw new InputValidationFailedException(
        "Portlet validation of user supplied input failed.");
  }

}
