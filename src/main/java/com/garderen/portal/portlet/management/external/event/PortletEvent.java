/*
 * Contract for an event about a single portlet, with a type string that decides which listeners
 * receive it.
 */
package com.garderen.portal.portlet.management.external.event;

import com.garderen.portal.portlet.management.external.Portlet;

public abstract interface PortletEvent
{
  public abstract Portlet getPortlet();
  
  public abstract String getEventType();
}
