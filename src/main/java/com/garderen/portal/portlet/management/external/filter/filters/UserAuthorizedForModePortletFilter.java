package com.garderen.portal.portlet.management.external.filter.filters;

import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.ViewInfo;
import com.ixrotia.site.Site;
import com.ixrotia.user.User;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.backwardscompatibility.PortalBeanRegistry;
import com.garderen.portal.portlet.management.external.extension.portalbean.PortalBeanPortletManager;
import com.garderen.portal.portlet.management.external.filter.PortletFilter;
import com.garderen.portal.portlet.website.external.uri.PortletRequestURIContext;
import com.garderen.portal.portlet.website.external.uri.PortletURIParser;
import com.garderen.portal.portlet.website.external.uri.PortletURIParserFactory;
import com.garderen.portal.website.enduser.PortalContext;

import javax.servlet.http.HttpServletRequest;

/**
 * Accepts a portlet only if the current user is authorized for the mode the request URI gives it.
 * Guests on portal bean portlets must also pass a per-view guest check.
 */
public class UserAuthorizedForModePortletFilter implements PortletFilter
{
	private static final LogWrapper LOG = new LogWrapper(
			UserAuthorizedForModePortletFilter.class,
			"com.garderen.portal.website.enduser.components.page");
	
	private static final PortletMode DEFAULT_PORTLET_MODE = PortletMode.VIEW;
	private static final String VIEW_ID_PARAM = "viewID";
	private static final String DEFAULT_VIEW_ID = "MY_PORTAL_VIEW";
	
	private final PortletRequestURIContext requestURIContext;
	private final User currentUser;
	private final Site currentSite;
	
	/**
	 * The URI, user and site are read once here, so an instance serves only the request it was
	 * built from.
	 */
	public UserAuthorizedForModePortletFilter(com.garderen.portal.website.enduser.PortalContext portalContext) {
		PortletURIParser portletURIParser = PortletURIParserFactory.getInstance().getPortletURIParser();		
		HttpServletRequest servletRequest = portalContext.getPortalRequest().getRequest();
		
		this.requestURIContext = portletURIParser.parseURI(servletRequest);
		this.currentUser = portalContext.getCurrentUser();
		this.currentSite = portalContext.getCurrentSite();
	}

	public boolean accept(Portlet portletToTest) {
		
		boolean valueToReturn = false;
		
		// If no portlet mode is available, then use the
		// website framework's default
		PortletMode portletMode = requestURIContext.getPortletMode(portletToTest);
		if (portletMode == null) {
			portletMode = DEFAULT_PORTLET_MODE;
		}

		// First check if the user has access to this portlet
		valueToReturn = portletToTest.isAuthorized(currentUser, portletMode, currentSite);

		// Second:  If we are a guest user and this is a portal bean
		// portlet, then we may have some find tuning to do
		// (guest is allowed the page)
		if (currentUser.isGuestUser() && portletToTest.getPortletServiceProvider() == PortalBeanPortletManager.PROVIDER) {
			// A request without a viewID is checked against DEFAULT_VIEW_ID.
			String viewID = requestURIContext.getParameter(portletToTest, VIEW_ID_PARAM);
			if (viewID == null) {
				viewID = DEFAULT_VIEW_ID;
			}
			try {
				PortalBean portalBean = PortalBeanRegistry.getInstance().getPortalBeanFromPortlet(portletToTest);
				// The &= below keeps an earlier denial: a guest-open view cannot grant access that
				// isAuthorized refused.
				ViewInfo portalBeanViewInfo = portalBean.getViewInfo(viewID);
				
				// The "view" must be explicitly set open to guest for
				// anonymous visitors.
				valueToReturn &= portalBeanViewInfo.isGuest();
			} catch (PortletResourceNotFoundException exception) {
				StringBuffer errorMessage = new StringBuffer("Failed to retrieve PortalBean for Portlet with UID, ");
				errorMessage.append(portletToTest.getUID());
				
				// Failures go to error log and set user to no access
				LOG.error(errorMessage.toString(), exception);
				// A missing portal bean denies access even when isAuthorized allowed it.
				valueToReturn = false;
			}
		}
		
		return valueToReturn;
	}
}
