package com.garderen.portal.website.admin.external.action;

import com.garderen.portal.website.admin.external.control.AdminURL;

/**
 * Result returned by the Action.perform() method. The result specifies to which
 * URL path the control should be redirected. The result may specify whether the
 * action successfully ran.
 * <p>
 * 
 * @see Action#perform(AdminRequest, ActionResponse)
 */
public class ActionResult
{
  /**
   * true if the action operation succeeded.
   * 
   * @see #actionSucceeded()
   */
  private boolean actionSucceeded;

  /**
   * the adminURL instance encapsulating the URL path to redirect to after this
   * action runs.
   * 
   * @see #getAdminURL()
   */
  private AdminURL adminURL;
  
  
  /**
   * result if any producting running this action
   * 
   */
  private String processResult;

  /**
   * @param adminURL
   *          the AdminURL instance to get the URL path from
   */
  public ActionResult(AdminURL adminURL)
  {
    // The single-argument form always reports success and carries no process result.
    this(adminURL, true, null);
  }
  
  /**
   * @param adminURL
   *          the AdminURL instance to get the URL path from
   * @param actionSucceeded
   *          true if this action succeeded.
   * @param processResult string representation of a result of a process associated with this action,
   *        if applicable
   */
  public ActionResult(AdminURL adminURL, boolean actionSucceeded, String processResult)
  {
    // The URL is the redirect target, so it may not be null. The process result may be null.
    if (adminURL == null)
    {
      throw new IllegalArgumentException("adminURL parameter cannot be null");
    }
    this.adminURL = adminURL;
    this.actionSucceeded = actionSucceeded;
    this.processResult = processResult;
  }

  /**
   * @return the AdminURL instance to get the URL path from
   */
  public AdminURL getAdminURL()
  {
    return adminURL;
  }

  /**
   * @return true if this action succeeded
   */
  public boolean actionSucceeded()
  {
    return actionSucceeded;
  }
  
  /**
   * @return a string-representation of a process action associated, if applicable
   */
  public String getProcessResult()
  {
    return processResult;
  }
}
