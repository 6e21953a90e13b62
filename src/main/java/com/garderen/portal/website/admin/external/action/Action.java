package com.garderen.portal.website.admin.external.action;

import com.ixrotia.i18n.format.Formattable;
import com.garderen.portal.website.admin.components.vgn_system_component.SystemComponentConstants;
import com.garderen.portal.website.admin.external.control.ActionResponse;
import com.garderen.portal.website.admin.external.control.AdminRequest;
import com.garderen.portal.website.admin.external.control.AdminResponse;
import com.garderen.portal.website.admin.external.message.SystemErrorMessage;

/**
 * Base class for action classes.
 * <p>
 * 
 * An action is a piece of java code that performs actions on behalf of the
 * jsp's user during the edit user interface. These actions may update state on
 * the server, and control what page is displayed next.
 * 
 */
public abstract class Action
{
  /**
   * Method performs the action for this class.
   * 
   * @param adminRequest
   *          request wrapper for the JSP's request
   * @param actionResponse
   *          response wrapper for the JSP's request
   * @return the ActionResult which specifies an AdminURL to navigate to
   *         relative to the configured context pieces
   */
  public abstract ActionResult perform(AdminRequest adminRequest,
      ActionResponse actionResponse);

  /**
   * Method gets an error ActionResult that will redirect the user to the admin
   * UI system error display action (servlet). This error display action will
   * display the system error message built here as
   * SystemComponentConstants.SYSTEM_ERROR_MESSAGE.
   * 
   * @param request
   *          the AdminRequest for this action
   * @param response
   *          the AdminResponse for this action
   * @return the ActionResult referencing the error servlet portion of this
   *         request
   */
  public ActionResult getErrorActionResult(AdminRequest request,
      AdminResponse response)
  {
    // Uses the default system error message; the null checks happen in the three-argument
    // overload.
    return getErrorActionResult(request, response,
        SystemComponentConstants.SYSTEM_ERROR_MESSAGE);
  }

  /**
   * Method gets an error ActionResult that will redirect the user to the admin
   * UI system error display action (servlet). This error display action will
   * display the custom system error message provided in the message array
   * parameter.
   * 
   * @param request
   *          the AdminRequest for this action
   * @param response
   *          the AdminResponse for this action
   * @param message
   *          the custom system error message
   * @return the ActionResult referencing the error servlet portion of this
   *         request
   */
  public ActionResult getErrorActionResult(AdminRequest request,
      AdminResponse response, Formattable[] message)
  {
    // All three arguments are required. If any is null, nothing is queued and no result is built.
    if ((request != null) && (response != null) && (message != null))
    {
      // The message is queued on the admin context before the redirect result is built. This is
      // how the error display action finds the text it shows.
      request.getAdminContext().queueMessage(request,
          new SystemErrorMessage(message));
      // The redirect goes to the "d_system_error" display action with a null second argument.
      // Successful construction of ActionResult marks the result as succeeded.
      return new ActionResult(response.createSystemDisplayAdminURL(
          "d_system_error", null));
    }
    else
    {
      // A null argument is a caller error and is reported as an unchecked exception rather than as
      // an error page.
      throw new IllegalArgumentException(
          "request, response, and message parameters cannot be null");
    }
  }

  /**
   * Method gets an error ActionResult that will redirect the user to the admin
   * UI insufficient authorization error display action (servlet). This error
   * display action will display the insufficient authorization error message
   * built here as
   * SystemComponentConstants.INSUFFICIENT_AUTHORIZATION_ERROR_MESSAGE.
   * 
   * @param request
   *          the AdminRequest for this action
   * @param response
   *          the AdminResponse for this action
   * @return the ActionResult referencing the error servlet portion of this
   *         request
   */
  public ActionResult getInsufficientAuthorizationActionResult(
      AdminRequest request, ActionResponse response)
  {
    // This takes an ActionResponse, not an AdminResponse, so it can only be called from code
    // holding an ActionResponse.
    return getInsufficientAuthorizationActionResult(request, response,
        SystemComponentConstants.INSUFFICIENT_AUTHORIZATION_ERROR_MESSAGE);
  }

  /**
   * Method gets an error ActionResult that will redirect the user to the admin
   * UI insufficient authorization error display action (servlet). This error
   * display action will display the custom insufficient authorization error
   * message provided in the message array parameter.
   * 
   * @param request
   *          the AdminRequest for this action
   * @param response
   *          the AdminResponse for this action
   * @param message
   *          the custom insufficient authorization error message
   * @return the ActionResult referencing the error servlet portion of this
   *         request
   */
  public ActionResult getInsufficientAuthorizationActionResult(
      AdminRequest request, ActionResponse response, Formattable[] message)
  {
    // The same rule as the system error path applies: all three arguments are required, or nothing
    // is queued.
    if ((request != null) && (response != null) && (message != null))
    {
      // The message is queued as a SystemErrorMessage before redirecting to
      // "d_insufficient_authorization_error".
      request.getAdminContext().queueMessage(request,
          new SystemErrorMessage(message));
      return new ActionResult(response.createSystemDisplayAdminURL(
          "d_insufficient_authorization_error", null));
    }
    else
    {
      throw new IllegalArgumentException(
          "request, response, and message parameters cannot be null");
    }
  }
}
