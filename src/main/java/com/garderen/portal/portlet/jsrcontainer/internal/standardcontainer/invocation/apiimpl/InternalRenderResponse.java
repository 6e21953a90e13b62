package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.invocation.apiimpl;

import javax.portlet.RenderResponse;

/**
 * Internal representation of an RenderResponse. In addition to the standard
 * RenderResponse functionality,
 * this interface provides access to the raw underlying HttpServletResponse IF
 * ONE IS AVAILBALE. This interface
 * is required to permit certain functionality to be implemented which is not 
 * available via the standard portlet API
 * 
 */
public interface InternalRenderResponse
	extends InternalPortletResponse, RenderResponse {
	    
}
