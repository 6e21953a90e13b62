/*
 * Immutable event announcing that a portlet was created, routed by the fixed TYPE string.
 */
package com.garderen.portal.portlet.management.external.event.events;

import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.event.PortletEvent;

public class PortletCreatedEvent
  implements PortletEvent
{
  public static final String TYPE = "vgn.portlet.portlet-created-event";
  private Portlet portlet;
  
  public PortletCreatedEvent(Portlet portlet)
  {
    // Rejecting null here guarantees that getPortlet never returns null.
    if (portlet == null) {
      throw new NullPointerException("PortletCreatedEvent.CONSTRUCTOR(portlet=NULL)");
    }
    this.portlet = portlet;
  }
  
  public String getEventType()
  {
    // Same literal as TYPE, which listeners pass when subscribing.
    return "vgn.portlet.portlet-created-event";
  }
  
  public Portlet getPortlet()
  {
    return this.portlet;
  }
}
