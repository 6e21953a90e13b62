package com.garderen.portal.portlet.management.internal.managementspi.cache;

import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderRequest;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRenderResponse;
import com.garderen.portal.portlet.management.external.invocationspi.PortletRequest;

/**
 * Provides the CacheControl features.
 * <p>
 *
 */



public interface CacheControl
{

	/**
	 * @param request A dispatch context shared between the phases of a request.
	 * @return the CacheRetrievalControl for the given request context.
	 */
	public CacheRetrievalControl getRetrievalControl(PortletRenderRequest request);


	/**
	 * @param request A dispatch context shared between the phases of a request.
	 * @param response The portlet response abstraction
	 * @return the CacheInsertionControl for the given request and response paren
	 * (i.e. the CacheRetrievalControl).
 	 */
	public CacheInsertionControl getInsertionControl(PortletRenderRequest request,
		PortletRenderResponse response);


	/**
	 * @param request A dispatch context shared between the phases of a request.
	 * @param hasNestedPortlets Whether a portlet has nested portlets
	 * @return the CacheInvalidationControl for the given request and response parent.
	 */
	public CacheInvalidationControl getInvalidationControl(PortletRequest request,
		boolean hasNestedPortlets);


	/**
	 * @return the CacheNotifier for the given request and response parent.
	 */
	public CacheNotifier getCacheNotifier();
}
