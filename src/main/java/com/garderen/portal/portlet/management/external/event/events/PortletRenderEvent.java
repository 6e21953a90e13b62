/*
 * Immutable event for a portlet render call, carrying the portlet, the mode and the window state
 * given at construction. Its type string is fixed, so it reaches only listeners registered with
 * TYPE.
 */
package com.garderen.portal.portlet.management.external.event.events;

import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.external.PortletWindowState;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.event.PortletInvokedEvent;

public class PortletRenderEvent
  implements PortletInvokedEvent
{
  /**
   * getEventType returns this same literal; listeners must subscribe with TYPE to receive the
   * event.
   */
  public static final String TYPE = "vgn.portlet.portlet-render-event";
  private Portlet portlet;
  private PortletMode portletMode;
  private PortletWindowState portletWindowState;
  
  /**
   * No argument is checked for null, unlike the lifecycle events, so any getter may return null.
   */
  public PortletRenderEvent(Portlet portlet, PortletMode portletMode, PortletWindowState portletWindowState)
  {
    this.portlet = portlet;
    this.portletMode = portletMode;
    this.portletWindowState = portletWindowState;
  }
  
  public String getEventType()
  {
    return "vgn.portlet.portlet-render-event";
  }
  
  public Portlet getPortlet()
  {
    return this.portlet;
  }
  
  public PortletMode getPortletMode()
  {
    return this.portletMode;
  }
  
  public PortletWindowState getPortletWindowState()
  {
    return this.portletWindowState;
  }
}
