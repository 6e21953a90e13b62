package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.invocation.apiimpl;

import javax.portlet.RenderRequest;

/**
 * Internal representation of an RenderRequest. In addition to the standard
 * RenderRequest functionality,
 * this interface provides access to the raw underlying HttpServletRequest IF
 * ONE IS AVAILBALE. This interface
 * is required to permit certain functionality to be implemented which is not 
 * available via the standard portlet API
 * 
 */
public interface InternalRenderRequest
	extends InternalPortletRequest, RenderRequest {
	    
}
