/*
 * Exposes a rendered portlet's title, content, current mode and window state, and URLs for
 * switching them, built from a Portlet, the display request context and a render result. The
 * constructor reads the portlet's request data once, fixing the current mode and state for the
 * object's lifetime. Mode checks combine the context, user authorization and text/html support and
 * are cached; every URL getter runs the matching check first and throws IllegalStateException when
 * the target is not allowed. The portal bean portlet is treated specially for maximizing, chrome
 * and edit-mode URLs.
 */
package com.garderen.portal.portlet.website.external;

import com.ixrotia.site.Site;
import com.ixrotia.user.User;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.external.PortletWindowState;
import com.garderen.portal.portlet.invocation.external.PortletDisplayRequestContext;
import com.garderen.portal.portlet.invocation.external.PortletRenderResult;
import com.garderen.portal.portlet.invocation.external.PortletRequestData;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletProperties;
import com.garderen.portal.portlet.management.external.extension.portalbean.PortalBeanPortletManager;
import com.garderen.portal.portlet.website.PortletRenderException;
import com.garderen.portal.portlet.website.PortletWindowBean;
import com.garderen.portal.portlet.website.external.uri.PortletURLBuilderFacade;

import java.util.HashMap;
import java.util.Map;

/**
 * An implementation of the PortletWindowBean interface. When the page is
 * rendered, the content along with state and mode information is stored in this
 * object. This bean can be used to generate urls, etc.
 * 
 * 
 */
abstract public class BasePortletWindowBean implements PortletWindowBean {

	private static final LogWrapper LOG = new LogWrapper(BasePortletWindowBean.class, "com.garderen.portal.portlet");
	
	private static final String CHROMELESS_IN_MAXIMIZED_PROP_NAME = "portlet.website.maximized.chromeless";
	
	/**
	 * Read once when the class loads from a JVM system property; only "true", in any case, turns
	 * it on, and later changes to the property have no effect.
	 */
	private static final boolean chromelessInMaximized;
	static {
		String chromelessInMaximizedPropValue = System.getProperty(CHROMELESS_IN_MAXIMIZED_PROP_NAME);
		chromelessInMaximized = (chromelessInMaximizedPropValue != null && chromelessInMaximizedPropValue.equalsIgnoreCase(Boolean.TRUE.toString()));
	}

	private final Portlet portlet;
	private final PortletMode currentMode;
	private final PortletWindowState currentWindowState;
	private final PortletRequestData portletRequestData;
	private final PortletDisplayRequestContext portletDisplayRequestContext;
	private final PortletRenderResult portletRenderResult;
	// Whether each portlet mode is allowed, cached per mode.

	private final Map cachedPortletModeAccess = new HashMap();

	/**
	 * requestContext must be non-null; the request data it returns for this portlet supplies the
	 * namespace and the mode and state that the isIn methods and URL builders use.
	 */
	public BasePortletWindowBean(Portlet portlet,
			PortletDisplayRequestContext requestContext,
			PortletRenderResult portletRenderResult) {
		this.portlet = portlet;
		this.portletDisplayRequestContext = requestContext;
		this.portletRequestData = this.portletDisplayRequestContext
				.getPortletRequestData(portlet);
		this.currentMode = portletRequestData.getPortletMode();
		this.currentWindowState = portletRequestData.getWindowState();
		this.portletRenderResult = portletRenderResult;
	}

	public String getPortletUID() {
		return this.portlet.getUID();
	}

	/**
	 * A title set by the portlet during rendering wins; null falls back to the configured title.
	 */
	public String getPortletSetTitle() {
		String valueToReturn = this.portletRenderResult.getTitle();
		if (valueToReturn == null) {
			valueToReturn = getConfiguredTitle();
		}
		return valueToReturn;
	}

	public String getConfiguredTitle() {
		return this.portlet.getTitle();
	}

	public boolean isViewModeAllowed() {
		return isPortletModeAllowed(PortletMode.VIEW);
	}

	public boolean isEditModeAllowed() {
		return isPortletModeAllowed(PortletMode.EDIT);
	}

	/**
	 * Returns true if the request context allows the window state. Same
	 * applies for the following two methods.
	 */
	public boolean isMinimizedStateAllowed() {
		return isWindowStateAllowed(PortletWindowState.MINIMIZED);
	}

	public boolean isNormalStateAllowed() {
		return isWindowStateAllowed(PortletWindowState.NORMAL);
	}

	/**
	 * The Portal bean portlet cannot be maximized.
	 */
	public boolean isMaximizedStateAllowed() {
		// Checked first, so the context is never consulted for the portal bean portlet.
		return !isPortalBeanPortlet()
				&& isWindowStateAllowed(PortletWindowState.MAXIMIZED);
	}

	public boolean isHelpModeAllowed() {
		return isPortletModeAllowed(PortletMode.HELP);
	}

	/**
	 * Relies on the request data having supplied a non-null window state; the isIn mode methods
	 * rely on a non-null mode likewise.
	 */
	public boolean isInMinimizedState() {
		return this.currentWindowState.equals(PortletWindowState.MINIMIZED);
	}

	public boolean isInNormalState() {
		return this.currentWindowState.equals(PortletWindowState.NORMAL);
	}

	public boolean isInMaximizedState() {
		return this.currentWindowState.equals(PortletWindowState.MAXIMIZED);
	}

	public boolean isInViewMode() {
		return this.currentMode.equals(PortletMode.VIEW);
	}

	public boolean isInHelpMode() {
		return this.currentMode.equals(PortletMode.HELP);
	}

	public boolean isInEditMode() {
		return this.currentMode.equals(PortletMode.EDIT);
	}

	public String getContent() throws PortletRenderException {
		return this.portletRenderResult.getContent();
	}

	/**
	 * Chrome shows only if the portlet itself displays it and either the window is not maximized,
	 * or it is maximized and the portlet is neither the portal bean nor under the chromeless
	 * property. For example, a maximized ordinary portlet with the property set to true shows no
	 * chrome.
	 */
	public boolean isChromeDisplayed() {		
		return ((!this.currentWindowState.equals(PortletWindowState.MAXIMIZED)) 
				|| (!isPortalBeanPortlet() && !chromelessInMaximized)) && this.portlet.isChromeDisplayed();
	}

	/**
	 * Uses the window ID from the request data rather than the portlet UID.
	 */
	public String getNamespace() {
		return this.portletRequestData.getWindowID();
	}

	public boolean isPortletSelectable() {
		return this.portlet.isSelectable();
	}

	/**
	 * Authorization is asked against the user and site of the current request context.
	 */
	private boolean isUserAuthorizedForPortletMode(PortletMode portletMode) {
		Site currentSite = this.portletDisplayRequestContext.getCurrentSite();
		User currentUser = this.portletDisplayRequestContext.getCurrentUser();
		return this.portlet.isAuthorized(currentUser, portletMode, currentSite);
	}

	/**
	 * Used for generating target URLs.
	 */
	protected PortletURLBuilderFacade getPortletURLBuilderFacade() {
		return PortletURLBuilderFacade.getInstance();
	}

	public String getEditModeURL() {
		return getPortletModeURL(PortletMode.EDIT);
	}

	public String getMinimizedStateURL() {
		return getWindowStateURL(PortletWindowState.MINIMIZED);
	}

	public String getNormalStateURL() {
		return getWindowStateURL(PortletWindowState.NORMAL);
	}

	public String getMaximizedStateURL() {
		return getWindowStateURL(PortletWindowState.MAXIMIZED);
	}

	public String getViewModeURL() {
		return getPortletModeURL(PortletMode.VIEW);
	}

	public String getHelpModeURL() {
		return getPortletModeURL(PortletMode.HELP);
	}

	public String getPortletProperty(String propertyName) {
		if (propertyName == null) {
			throw new IllegalArgumentException("propertyName cannot be null.");
		}
		String propertyValue = null;
		// Assumes the portlet returns non-null properties; a null name is rejected before this.
		PortletProperties portletProperties = this.portlet.getProperties();
		propertyValue = portletProperties.getProperty(propertyName);
		return propertyValue;
	}

	/**
	 * This method returns true if the portlet is no other than the Portal Bean.
	 * 
	 * @return
	 */
	private boolean isPortalBeanPortlet() {
		// Compares by reference against the provider constant.
		return this.portlet.getPortletServiceProvider() == PortalBeanPortletManager.PROVIDER;
	}

	/**
	 * Checks the request context, the user's authorization and text/html
	 * support for the mode; the answer is cached per mode.
	 * 
	 * @param portletMode
	 * @return
	 */
	private boolean isPortletModeAllowed(PortletMode portletMode) {
		boolean answerToReturn = false;
		// The map holds a Boolean per PortletMode and entries are never removed, so a cached false
		// answers as directly as a true.
		if (this.cachedPortletModeAccess.containsKey(portletMode)) {
			answerToReturn = ((Boolean) this.cachedPortletModeAccess
					.get(portletMode)).booleanValue();
		} else {
			// The three checks run in order and stop at the first false, so authorization and
			// content-type support are asked only when the earlier ones pass.
			answerToReturn = this.portletDisplayRequestContext
					.isPortletModeAllowedInContext(portletMode);
			if (answerToReturn) {
				answerToReturn = isUserAuthorizedForPortletMode(portletMode);
			}
			if (answerToReturn) {
				try {
					answerToReturn = this.portlet.isSupported("text/html",
							portletMode);
				} catch (PortletPersistenceException exception) {
					// A persistence failure is logged and counted as not allowed; that false is
					// cached like any answer, so this bean never retries the check.
					StringBuffer errorMessage = new StringBuffer(
							"Failed to check if mode is supported for content type for portlet with UID, ");
					errorMessage.append(this.portlet.getUID());
					LOG.error(errorMessage.toString(), exception);
					answerToReturn = false;
				}
			}
			this.cachedPortletModeAccess.put(portletMode, new Boolean(
					answerToReturn));
		}
		return answerToReturn;
	}

	private String getPortletModeURL(PortletMode portletMode) {
		// Callers must check the mode first; e.g. asking for the EDIT URL when edit is not allowed
		// throws a message naming the matching is...ModeAllowed method.
		if (!isPortletModeAllowed(portletMode)) {
			StringBuffer errorMessage = new StringBuffer(portletMode.toString());
			errorMessage.append(" mode is not allowed.  Please invoke is");
			errorMessage.append(portletMode.toString());
			errorMessage
					.append("ModeAllowed() before requesting a URL for this mode.");
			throw new IllegalStateException(errorMessage.toString());
		}
		PortletURLBuilderFacade urlBuilder = getPortletURLBuilderFacade();
		PortletWindowState windowStateToUse = this.currentWindowState;
		// Edit links for the portal bean portlet target the maximized state; every other case
		// keeps the current state.
		if (isPortalBeanPortlet() && portletMode.equals(PortletMode.EDIT)) {
			windowStateToUse = PortletWindowState.MAXIMIZED;
		}
		return urlBuilder.buildURLForTarget(this.portletDisplayRequestContext,
				this.portlet, portletMode, windowStateToUse);
	}

	/**
	 * Window states depend only on the request context and are not cached, so each call asks the
	 * context again.
	 */
	private boolean isWindowStateAllowed(PortletWindowState portletWindowState) {
		return this.portletDisplayRequestContext
				.isWindowStateAllowedInContext(portletWindowState);
	}

	private String getWindowStateURL(PortletWindowState portletWindowState) {
		if (!isWindowStateAllowed(portletWindowState)) {
			StringBuffer errorMessage = new StringBuffer(portletWindowState
					.toString());
			errorMessage.append(" window state is not allowed.  Please invoke is");
			errorMessage.append(portletWindowState.toString());
			errorMessage
					.append("StateAllowed() before requesting a URL for this window state.");
			throw new IllegalStateException(errorMessage.toString());
		}
		PortletURLBuilderFacade urlBuilder = getPortletURLBuilderFacade();
		// Keeps the current mode and changes only the window state.
		return urlBuilder.buildURLForTarget(this.portletDisplayRequestContext,
				this.portlet, this.currentMode, portletWindowState);
	}
}
