/*
 * Holds the state that PortletRenderResponse turns into action and render URLs: parameters, page
 * parameters, mode, window state and a secure flag.
 */
package com.garderen.portal.portlet.management.external.invocationspi;

import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.external.PortletWindowState;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract interface PortletURLState
{
	public static final String NON_TARGETED_URI_TOKEN = "com.garderen.cachetoken";

	public abstract Map getParameterMap();

	public abstract Map getPageParameterMap();

	public abstract Set getParameterNames();

	/**
	 * Values come back as a List rather than the String array that PortletRequest returns.
	 */
	public abstract List getParameterValues(String name);

	public abstract PortletMode getPortletMode();

	public abstract PortletWindowState getWindowState();

	public abstract boolean isSecure();
}
