/*
 * Event for a portlet invocation, adding the portlet mode and window state of that call to the
 * base event.
 */
package com.garderen.portal.portlet.management.external.event;

import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.external.PortletWindowState;

public abstract interface PortletInvokedEvent
  extends PortletEvent
{
  public abstract PortletMode getPortletMode();
  
  public abstract PortletWindowState getPortletWindowState();
}
