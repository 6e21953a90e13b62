package com.ixrotia.page.website.external;

import com.ixrotia.page.Page;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.website.PortletWindowBean;
import com.garderen.portal.website.enduser.PortalContext;
import com.garderen.portal.website.enduser.PortalURI;

import java.util.Map;

/**
 * <p>
 * The PagePortletRequestBroker is used to service page level requests
 * and render requests. This broker is used by the web tier 
 * to render the portlet windows, to get the titlebar actions, to 
 * get the portlet window decoration (area above the portlet for use in
 * Athena templates), and to get the form wrapper and form unwrapper. All
 * these activities are used by the side menu and page configuration
 * inline preferences editing tool.
 * </p> 
 * <p>
 * This broker is responsible to set up the portlet request and 
 * response, invoke the appropriate calls on the portlet, and 
 * then collect up the information
 * </p>
 */
public interface PagePortletRequestBroker {

	/**
	 * Render portlets by looking up the portlet from the cache. This broker will create a map
	 * valuating the portlets as a WARNING condition, if the user does not have permission
	 * to view the portlet
	 * Note that this method is not synchronized so threading protection against updates of 
	 * portlet cache while objects are being looked up in the cache will need to prevent updates 
	 * to cache state while collecting portlet output. I.e prevent portlet deletion during the
	 * broker rendering of the portlets WHICH collect from cache.
	 * 
	 * @arg context PageRequestContext object containing all of the necessary information to 
     * render the portlets of the page
     * - HttpServletRequest, ResourceBundleProvider
	 * 
     * @return Map a Map containing key values PortletUID to a PortletWindowBean bean which
     * each contains the rendered output of of the individual portlet window.
     */
    public Map renderPortlets(PageRequestContext context);

	/**
	 * Render a single portlet specified by the portletReference.
	 * 
	 * 
	 * @arg page the page the portlet is placed on
	 * @arg portletReference object contain the information for renderin the portlet.
	 * @arg tenUserRequest the end user request
     * - HttpServletRequest, ResourceBundleProvider
	 * @return PortletWindowBean containing the rendered output of the portlet window.
     * 
     */
    public PortletWindowBean renderPortlet(
			Page page, Portlet portletReference, PortalContext tenUserRequest);

	/**
     * Processes the action corresponding to the specified portletUID. The portlet action
     * URI is decoded from the parameter map from the end user request. This method is declared
     * in the portlet request broker because the processAction() does not know which portlet 
     * UID to use. 
     * Note: this method should be called only once per HTTP request lifecycle.
	 */
	public PortalURI processAction(Page page, Portlet portletReference, PortalContext tenUserRequest);
		
}
