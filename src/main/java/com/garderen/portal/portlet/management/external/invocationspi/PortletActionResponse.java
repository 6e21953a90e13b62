/*
 * Declares what an action invocation may write back: on top of the inherited servlet response and
 * property calls, it can redirect, change portlet mode and window state, set render and page
 * render parameters, and encode URLs.
 */
package com.garderen.portal.portlet.management.external.invocationspi;

import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.external.PortletWindowState;

import java.io.IOException;
import java.util.Map;

public abstract interface PortletActionResponse extends PortletResponse
{

	public abstract void sendRedirect(String location)
		throws IOException;


	public abstract void setPortletMode(PortletMode portletMode);


	public abstract void setRenderParameter(String name, String value);

	public abstract void setPageRenderParameter(String pageRenderParamName, String pageRenderParamValue);

	public abstract void setRenderParameters(String targetPortletWindowID, String[] paramValues);

	/**
	 * Takes a raw Map, so the types of its entries are not checked at compile time.
	 */
	public abstract void setRenderParameters(Map paramMapOfStringKeys);


	public abstract void setPortletWindowState(PortletWindowState windowState);


	public abstract String encodeURL(String url);
}
