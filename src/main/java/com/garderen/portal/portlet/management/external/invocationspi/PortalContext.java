/*
 * Read-only view of portal-wide properties and of the portlet modes and window states the portal
 * supports, each returned as an enumeration.
 */
package com.garderen.portal.portlet.management.external.invocationspi;

import java.util.Enumeration;

public interface PortalContext
{

	public String getProperty(String propertyName);


	public Enumeration getPropertyNames();


	public Enumeration getSupportedPortletModes();


	public Enumeration getSupportedWindowStates();

	public String getPortalInfo();
}
