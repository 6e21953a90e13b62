/*
 * Request data shared by the action and render phases: the user's identity, roles and attributes,
 * request and page parameters, locales, the window id, the portal context, the current mode and
 * window state, and a preferences provider. Map, List and Enumeration are raw types with no
 * element type, so callers must cast the elements themselves.
 */
package com.garderen.portal.portlet.jsrcontainer.external;

import java.security.Principal;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

public interface ContainerRequest {
			
	public String getAuthType();
	
	public String getRemoteUser();
	
	public Principal getUserPrincipal();
	
	public boolean isUserInRole(String role);
	
	public boolean userAttributeExists(String name);
	
	public String getUserAttribute(String name);	
	
	public Map getParameterMap();
	
	public Map getPageParameterMap();
	
	public List getLocales();
	
	public String getPortletWindowID();
	
	public InvokingPortalContext getPortalContext();
	
	public String getPortletMode();

	public PortletPreferencesProvider getPreferencesProvider();
	
	public Enumeration getPropertyNames();
	
	public Enumeration getProperties(String name);
	
	public Enumeration getResponseContentTypes();
	
	public String getWindowState();
	
	public boolean isPortletModeAllowed(String portletMode);
	
	public boolean isWindowStateAllowed(String windowState);
	
}
