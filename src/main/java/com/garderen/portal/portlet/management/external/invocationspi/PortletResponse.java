/*
 * Declares the calls shared by action and render responses: access to the underlying
 * HttpServletResponse and adding, setting or resetting response properties.
 */
package com.garderen.portal.portlet.management.external.invocationspi;

import javax.servlet.http.HttpServletResponse;

public abstract interface PortletResponse
{

	public abstract HttpServletResponse getHttpServletResponse();

	public abstract void addProperty(String key, String value);

	public abstract void setProperty(String key, String value);

	public abstract void resetProperties();
}
