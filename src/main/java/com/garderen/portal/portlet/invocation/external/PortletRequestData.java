/*
 * A per-portlet view of one request: its mode, window state, window ID, portlet and whether it is
 * the target, plus two parameter sets, each read by name, as a map, as names or as value arrays.
 */
package com.garderen.portal.portlet.invocation.external;

import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.external.PortletWindowState;
import com.garderen.portal.portlet.management.external.Portlet;

import java.util.Enumeration;
import java.util.Map;

public abstract interface PortletRequestData
{
  public abstract PortletMode getPortletMode();

  public abstract PortletWindowState getWindowState();

  public abstract String getWindowID();

  public abstract Portlet getPortlet();

  public abstract boolean isTarget();

  public abstract String getParameter(String name);

  /**
   * Page parameters form a second set beside the portlet's own parameters, with matching
   * accessors.
   */
  public abstract String getPageParameter(String name);

  public abstract Map getParameterMap();

  public abstract Map getPageParameterMap();

  public abstract Enumeration getParameterNames();

  public abstract Enumeration getPageParameterNames();

  public abstract String[] getParameterValues(String name);

  public abstract String[] getPageParameterValues(String name);
}
