/*
 * Callback that receives each portlet event published under a type it was registered for.
 */
package com.garderen.portal.portlet.management.external.event;

public abstract interface PortletEventListener
{
  public abstract void onEvent(PortletEvent portletEvent);
}
