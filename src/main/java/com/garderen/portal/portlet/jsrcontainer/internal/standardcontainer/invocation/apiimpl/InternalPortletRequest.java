package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.invocation.apiimpl;

import javax.portlet.PortletConfig;
import javax.portlet.PortletRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * Internal representation of an PortletRequest. In addition to the standard
 * PortletRequest functionality,
 * this interface provides access to the raw underlying HttpServletRequest AND
 * PortletConfig IF ONE IS AVAILBALE. This interface
 * is required to permit certain functionality to be implemented which is not 
 * available via the standard portlet API
 * 
 */
public interface InternalPortletRequest extends PortletRequest {
	
	/**
	 * Exposes the servlet request beneath this portlet request, for behaviour the standard portlet
	 * API does not offer.
	 */
	public HttpServletRequest getHttpServletRequest();
	/**
	 * Exposes the portlet configuration this request was created under.
	 */
	public PortletConfig getPortletConfig();
	
	/**
	 * Set the chosen content type
	 * 
	 * @param chosenContentType
	 *            The chosen content type
	 */
	public void setChosenContentType(String chosenContentType);
	
}
