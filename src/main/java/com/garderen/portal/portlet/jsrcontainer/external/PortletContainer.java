/*
 * Entry point through which a portal runs portlets. init takes a listener for application events.
 * Callers look up applications by context root, query a portlet's availability, and run its render
 * or action phase. Each run passes both the servlet request and response and the container-side
 * request and response. Every portlet is addressed by a context root plus a portlet name. Both
 * execute methods can throw unavailable, security and invocation exceptions, and the action phase
 * can also throw a preferences validation failure.
 */
package com.garderen.portal.portlet.jsrcontainer.external;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface PortletContainer {

	/**
	 * Its value is -1, the same number PortletUnavailableException uses to mark a permanent
	 * outage.
	 */
	public static final int INFINITE_TIME_TO_AVAILABILITY = -1;

	public void init(PortletApplicationEventListener listener);
	
	public boolean applicationExists(String contextRoot);

	public PortletApplicationInfo getApplicationInfo(String contextRoot);

	public boolean isPortletUnavailable(String contextRoot, String portletName);

	public int getTimeToPortletAvailability(String contextRoot,
			String portletName);

	public void executeRenderRequest(String contextRoot, String portletName,
			HttpServletRequest httpRequest, HttpServletResponse httpResponse,
			ContainerRenderRequest request, ContainerRenderResponse response)
			throws PortletUnavailableException, PortletSecurityException,
			InvocationException;

	public void executeProcessActionRequest(String contextRoot,
			String portletName, HttpServletRequest httpRequest,
			HttpServletResponse httpResponse, ContainerActionRequest request,
			ContainerActionResponse response)
			throws PortletUnavailableException, PortletSecurityException,
			PreferencesValidationException, InvocationException;

}
