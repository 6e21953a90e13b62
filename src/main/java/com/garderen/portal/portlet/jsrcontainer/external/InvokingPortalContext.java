/*
 * Read-only view of the calling portal: its info string, its named properties with an enumeration
 * of their names, and enumerations of the portlet modes and window states it supports.
 */
package com.garderen.portal.portlet.jsrcontainer.external;

import java.util.Enumeration;

public interface InvokingPortalContext {
	
	public String getPortalInfo();
	
	public String getProperty(String name);
	
	public Enumeration getPropertyNames();
	
	public Enumeration getSupportedPortletModes();
	
	public Enumeration getSupportedWindowStates();
	
}
