package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.invocation.apiimpl;

import javax.portlet.PortletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * Internal representation of an PortletResponse. In addition to the standard
 * PortletResponse functionality,
 * this interface provides access to the raw underlying HttpServletResponse IF
 * ONE IS AVAILBALE. This interface
 * is required to permit certain functionality to be implemented which is not 
 * available via the standard portlet API
 * 
 */
public interface InternalPortletResponse extends PortletResponse {
	
	/**
	 * Exposes the servlet response beneath this portlet response, for behaviour the standard
	 * portlet API does not offer.
	 */
	public HttpServletResponse getHttpServletResponse();
	
}
