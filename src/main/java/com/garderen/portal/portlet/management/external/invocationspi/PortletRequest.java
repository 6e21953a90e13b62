/*
 * Declares the view an invocation gets of its request, with getters and checks but no setters. It
 * covers portlet and page parameters, properties, mode and window state with checks of which are
 * allowed, locales and accepted content types, the underlying HttpServletRequest and
 * PortalContext, user identity and roles, and the preference scope. getParameter,
 * getParameterValues and getParameterMap each have a page counterpart that returns the same shape.
 */
package com.garderen.portal.portlet.management.external.invocationspi;

import com.ixrotia.user.User;
import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.external.PortletWindowState;

import java.security.Principal;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public abstract interface PortletRequest
{
	public abstract Enumeration getParameterNames();

	public abstract String[] getParameterValues(String name);

	public abstract String[] getPageParameterValues(String name);

	public abstract String getParameter(String name);

	public abstract String getPageParameter(String name);

	/**
	 * Returns a raw Map, so callers must cast keys and values themselves.
	 */
	public abstract Map getParameterMap();

	public abstract Map getPageParameterMap();

	public abstract Enumeration getPropertyNames();

	public abstract Enumeration getProperties(String name);

	public abstract PortletMode getPortletMode();

	public abstract PortletWindowState getPortletWindowState();

	public abstract String getAuthType();

	/**
	 * Returns a raw List, so the signature does not fix the element type.
	 */
	public abstract List getLocales();

	public abstract boolean isPortletModeAllowed(PortletMode portletMode);

	public abstract boolean isWindowStateAllowed(PortletWindowState windowState);

	public abstract Enumeration getResponseContentTypes();

	public abstract String getPortletWindowID();

	public abstract HttpServletRequest getHttpServletRequest();

	public abstract PortalContext getPortalContext();

	public abstract String getRemoteUser();

	public abstract Principal getUserPrincipal();

	public abstract String getUserID();

	public abstract User getUser();

	public abstract boolean isUserInRole(String role);

	public abstract boolean userPropertyExists(String propertyName);

	public abstract String getUserProperty(String propertyName);

	public abstract boolean isSecure();

	public abstract boolean isTargeted();

	public abstract PreferenceScope getPreferenceScope();
}
