/*
 * Render result for a user the portlet refused: the title comes from the portlet so the window can
 * still be labelled, while getContent always throws UserUnauthorizedException for the caller to
 * handle in place of content.
 */
package com.garderen.portal.portlet.invocation.internal;

import com.garderen.portal.portlet.invocation.external.PortletRenderResult;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.website.PortletRenderException;
import com.garderen.portal.portlet.website.UserUnauthorizedException;

public class UserUnauthorizedRenderResult
  implements PortletRenderResult
{
  private final Portlet portlet;

  public UserUnauthorizedRenderResult(Portlet portlet)
  {
    this.portlet = portlet;
  }

  public String getTitle()
  {
    return this.portlet.getTitle();
  }

  public String getContent()
    throws PortletRenderException
  {
    throw new UserUnauthorizedException("Portlet denied access to current user.");
  }
}
