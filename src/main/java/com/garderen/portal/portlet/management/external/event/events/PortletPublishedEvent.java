/*
 * Immutable event announcing that a portlet was published, routed by the fixed TYPE string.
 */
package com.garderen.portal.portlet.management.external.event.events;

import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.event.PortletEvent;

public class PortletPublishedEvent
  implements PortletEvent
{
  public static final String TYPE = "vgn.portlet.portlet-published-event";
  private Portlet portlet;
  
  public PortletPublishedEvent(Portlet portlet)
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
    return "vgn.portlet.portlet-published-event";
  }
  
  public Portlet getPortlet()
  {
    return this.portlet;
  }
}
