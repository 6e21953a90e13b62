/*
 * Base for state that a display keeps between requests, stored and fetched through AdminRequest by
 * display ID. Subclasses implement update to refresh that state from a request and response. The
 * error helpers repeat Display's steps. They check the arguments, queue a SystemErrorMessage on
 * the AdminContext, and return a DisplayException aimed at a system error display, which code in
 * update can throw.
 */
package com.garderen.portal.website.admin.external.display;

import com.ixrotia.i18n.format.Formattable;
import com.garderen.portal.website.admin.components.vgn_system_component.SystemComponentConstants;
import com.garderen.portal.website.admin.external.control.AdminContext;
import com.garderen.portal.website.admin.external.control.AdminRequest;
import com.garderen.portal.website.admin.external.control.AdminResponse;
import com.garderen.portal.website.admin.external.control.AdminURL;
import com.garderen.portal.website.admin.external.message.SystemErrorMessage;

public abstract class DisplayState
{
  /**
   * May throw DisplayException; the helpers below build one with an error page URL already
   * attached.
   */
  public abstract void update(AdminRequest request, AdminResponse response)
    throws DisplayException;

  /**
   * Shortcut that passes SystemComponentConstants.SYSTEM_ERROR_MESSAGE as the message.
   */
  public DisplayException getErrorDisplayException(AdminRequest request, AdminResponse response, String error, Throwable rootCause)
  {
    return getErrorDisplayException(request, response, error, rootCause, SystemComponentConstants.SYSTEM_ERROR_MESSAGE);
  }

  public DisplayException getErrorDisplayException(AdminRequest request, AdminResponse response, String error, Throwable rootCause, Formattable[] message)
  {
    // Only rootCause may be null; any other null raises IllegalArgumentException before anything
    // is queued.
    if ((request == null) || (response == null) || (error == null) || (message == null))
    {
      throw new IllegalArgumentException("request, response, error, and message parameters cannot be null");
    }
    AdminContext adminContext = request.getAdminContext();
    // Queued at build time, so a caller that builds the exception but never throws it still leaves
    // the message queued.
    adminContext.queueMessage(request, new SystemErrorMessage(message));
    // The URL names display d_system_error and has no parameters.
    AdminURL adminURL = response.createSystemDisplayAdminURL("d_system_error", null);
    DisplayException displayException;
    // Both branches give the same message and URL; only the cause differs, and it is null when
    // absent.
    if (rootCause != null)
    {
      displayException = new DisplayException(error, rootCause, adminURL);
    }
    else
    {
      displayException = new DisplayException(error, adminURL);
    }
    return displayException;
  }

  public DisplayException getInsufficientAuthorizationDisplayException(AdminRequest request, AdminResponse response, String error, Throwable rootCause)
  {
    return getInsufficientAuthorizationDisplayException(request, response, error, rootCause, SystemComponentConstants.INSUFFICIENT_AUTHORIZATION_ERROR_MESSAGE);
  }

  /**
   * Mirrors the error variant, differing only in the target display,
   * d_insufficient_authorization_error, and the default message constant.
   */
  public DisplayException getInsufficientAuthorizationDisplayException(AdminRequest request, AdminResponse response, String error, Throwable rootCause, Formattable[] message)
  {
    if ((request == null) || (response == null) || (error == null) || (message == null))
    {
      throw new IllegalArgumentException("request, response, error, and message parameters cannot be null");
    }
    AdminContext adminContext = request.getAdminContext();
    adminContext.queueMessage(request, new SystemErrorMessage(message));
    AdminURL adminURL = response.createSystemDisplayAdminURL("d_insufficient_authorization_error", null);
    DisplayException displayException;
    if (rootCause != null)
    {
      displayException = new DisplayException(error, rootCause, adminURL);
    }
    else
    {
      displayException = new DisplayException(error, adminURL);
    }
    return displayException;
  }
}
