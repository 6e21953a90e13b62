/*
 * Base for one admin page. Subclasses must supply render and a page title, and may override hooks
 * for body tag attributes and head tag content, whose defaults add nothing. The remaining methods
 * build error exceptions. Each one queues a SystemErrorMessage on the request's AdminContext, then
 * returns a DisplayException that carries a system display URL for the matching error page, ready
 * for the caller to throw.
 */
package com.garderen.portal.website.admin.external.display;

import com.ixrotia.i18n.format.Formattable;
import com.garderen.portal.website.admin.components.vgn_system_component.SystemComponentConstants;
import com.garderen.portal.website.admin.external.control.AdminContext;
import com.garderen.portal.website.admin.external.control.AdminRequest;
import com.garderen.portal.website.admin.external.control.AdminResponse;
import com.garderen.portal.website.admin.external.control.AdminURL;
import com.garderen.portal.website.admin.external.control.DisplayResponse;
import com.garderen.portal.website.admin.external.message.SystemErrorMessage;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;

public abstract class Display
{
  public abstract void render(AdminRequest request, DisplayResponse response)
    throws DisplayException, ServletException, IOException;

  public abstract Formattable getPageTitle(AdminRequest request);

  /**
   * Default is a new empty map, never null, so the result can be iterated without a null check.
   */
  public Map getBodyTagAttributes(AdminRequest request, AdminResponse response)
    throws DisplayException
  {
    return new HashMap(0);
  }

  /**
   * Default null means no extra head content; ListDisplay overrides this to add scripts and a
   * style block.
   */
  public String getHeadTagContent(AdminRequest request, AdminResponse response)
    throws DisplayException
  {
    return null;
  }

  /**
   * Shortcut that passes SystemComponentConstants.SYSTEM_ERROR_MESSAGE as the message.
   */
  public DisplayException getErrorDisplayException(AdminRequest request, AdminResponse response, String error, Throwable rootCause)
  {
    return getErrorDisplayException(request, response, error, rootCause, SystemComponentConstants.SYSTEM_ERROR_MESSAGE);
  }

  public DisplayException getErrorDisplayException(AdminRequest request, AdminResponse response, String error, Throwable rootCause, Formattable[] message)
  {
    // rootCause is the only argument that may be null. Any other null fails with
    // IllegalArgumentException before any message is queued.
    if ((request == null) || (response == null) || (error == null) || (message == null))
    {
      throw new IllegalArgumentException("request, response, error, and message parameters cannot be null");
    }
    AdminContext adminContext = request.getAdminContext();
    // The message is queued when the exception is built, not when it is thrown. It stays queued
    // even if the caller discards the returned exception.
    adminContext.queueMessage(request, new SystemErrorMessage(message));
    // Passes a null parameter map; the error page URL carries only its display ID.
    AdminURL adminURL = response.createSystemDisplayAdminURL("d_system_error", null);
    DisplayException displayException;
    // The two-argument constructor passes a null throwable to the same three-argument one. So both
    // branches give the same message and URL and differ only in the cause.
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
   * Same steps as the error variant, but the URL points at the insufficient-authorization system
   * display and the default message comes from INSUFFICIENT_AUTHORIZATION_ERROR_MESSAGE.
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
