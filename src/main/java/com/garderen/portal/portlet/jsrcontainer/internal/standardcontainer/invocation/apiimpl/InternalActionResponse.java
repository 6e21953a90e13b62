package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.invocation.apiimpl;

import javax.portlet.ActionResponse;

/**
 * Internal representation of an ActionResponse. In addition to the standard
 * ActionResponse   functionality,
 * this interface provides access to the raw underlying
 * HttpServletResponse IF ONE IS AVAILBALE. This interface
 * is required to permit certain functionality to be implemented which is not 
 * available via the standard portlet API
 * 
 */
public interface InternalActionResponse
	extends ActionResponse, InternalPortletResponse {
	    
}
