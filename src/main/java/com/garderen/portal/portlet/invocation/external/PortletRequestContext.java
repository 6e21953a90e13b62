/*
 * Base contract that the action and display request contexts extend: it gives the current user,
 * site, locales and servlet request and response, checks whether a portlet mode or window state is
 * allowed and whether the user may use a mode on a portlet, and hands out request data and
 * preference scope per portlet.
 */
package com.garderen.portal.portlet.invocation.external;

import com.ixrotia.site.Site;
import com.ixrotia.user.User;
import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.external.PortletWindowState;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.invocationspi.PreferenceScope;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract interface PortletRequestContext
{
  public abstract User getCurrentUser();

  public abstract List getLocales();

  public abstract Site getCurrentSite();

  public abstract Iterator getPortletRequestData();

  public abstract HttpServletResponse getHttpServletResponse();

  public abstract HttpServletRequest getHttpServletRequest();

  public abstract boolean isPortletModeAllowedInContext(PortletMode portletMode);

  public abstract boolean isUserAuthorizedForPortletMode(Portlet portlet, PortletMode portletMode);

  public abstract boolean isWindowStateAllowedInContext(PortletWindowState windowState);

  /**
   * Gives the request data of the targeted portlet, while the overload below takes the portlet to
   * look up.
   */
  public abstract PortletRequestData getPortletRequestDataOfTarget();

  public abstract PortletRequestData getPortletRequestData(Portlet portlet);

  public abstract PreferenceScope getPreferenceScope(Portlet portlet);
}
