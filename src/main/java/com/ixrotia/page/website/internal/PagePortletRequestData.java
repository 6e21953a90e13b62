package com.ixrotia.page.website.internal;

import com.ixrotia.page.Page;
import com.ixrotia.page.PageException;
import com.ixrotia.page.PageModuleSet;
import com.ixrotia.page.UserModuleSet;
import com.ixrotia.user.User;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.external.PortletWindowState;
import com.garderen.portal.portlet.invocation.external.PortletRequestData;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletCommunicationContext;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.website.external.uri.PortletRequestURIContext;
import com.garderen.portal.website.enduser.PortalContext;
import com.garderen.portal.website.enduser.PortalRequest;
import com.garderen.portal.website.enduser.internal.PortalRequestImpl;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides portlet window-specific data to a portlet for a single request.
 */
public class PagePortletRequestData implements PortletRequestData {

    // *************************** Instance Variables ***************************

    protected static final LogWrapper LOG = new LogWrapper(PagePortletRequestData.pagePortletRequestDataClass == null
            ? PagePortletRequestData.pagePortletRequestDataClass = loadClass("com.ixrotia.page.website.internal.PagePortletRequestData")
            : PagePortletRequestData.pagePortletRequestDataClass, "com.ixrotia.page");

    /**
     * The delimeter to separate the portlet window id parts.
     */
    private static final String WINDOW_ID_PART_DELIMITER = "-";

    /**
     * The default portlet mode.
     */
    private static final PortletMode DEFAULT_PORTLET_MODE = PortletMode.VIEW;

    /**
     * The default portlet window state.
     */
    private static final PortletWindowState DEFAULT_PORTLET_WINDOW_STATE = PortletWindowState.NORMAL;

    /**
     * The portlet.
     */
    private final Portlet portlet;

    /**
     * The URI context.
     */
    private final PortletRequestURIContext portletURIContext;

    /**
     * The portlet window ID.
     */
    private final String portletWindowID;

    /**
     * The portlet window state.
     */
    private PortletWindowState portletWindowState;

    /**
     * The portlet mode.
     */
    private PortletMode portletMode;

    /**
     * The portal context for this request.
     */
    private PortalContext portalContext;

    // ****************************** Constructors ******************************

    /**
     * Creates a new PortletRequestData for a {@link Portlet} with the specified
     * URI context. The {@link Portlet} must be registered to a {@link Page} and
     * {@link PortalContext}. If the URI context holds no portlet mode or window
     * state for the portlet, the defaults are used.
     * 
     * 
     * @param portlet
     *            The portlet
     * 
     * @param page
     *            The page the portlet is registered to
     * 
     * @param portletURIContext
     *            The portlet request URI context
     * 
     * @param portalContext
     *            The portal context the portlet is running within
     */
    public PagePortletRequestData(Portlet portlet, Page page, PortletRequestURIContext portletURIContext,
            PortalContext portalContext) {

        // Building this object can write to the user's module set, because resolveWindowState
        // saves a changed minimization preference as a side effect.
        this.portlet = portlet;
        this.portletURIContext = portletURIContext;
        this.portalContext = portalContext;
        // The resolvers take every input as an argument and read no fields, so the order of these
        // three calls does not change the result.
        this.portletWindowID = buildPortletWindowID(portlet, page, portalContext);
        this.portletMode = resolvePortletMode(portlet, portletURIContext);
        this.portletWindowState = resolveWindowState(portalContext, portletURIContext, page, portlet);
    }

    /**
     * Resolves the portlet mode for the user's request. This method determines
     * the next portlet mode based on the URI context and whether the portlet is
     * in preview mode and the portlet supports it. This method will never
     * return a null reference, but may return the default mode, VIEW, if the
     * URI context has a null reference for the target portlet
     * mode and/or the portlet is in preview mode and isn't supported. There is
     * a possibility that the portlet mode may not be supported by the portlet
     * explicitly.
     * 
     * @param portlet
     *            The portlet that is targeted for the mode.
     * @param portletURIContext
     *            The portlet URI context in this request.
     * @return A mode that the targeted portlet should be put into, or the
     *         default portlet mode.
     */
    private PortletMode resolvePortletMode(Portlet portlet, PortletRequestURIContext portletURIContext) {

        // A null from the URI context means no mode was requested for this portlet, so VIEW is
        // used.
        PortletMode portletModeToReturn = portletURIContext.getPortletMode(portlet);

        if (portletModeToReturn == null) {

            // The target portlet has no portlet mode preference
            portletModeToReturn = DEFAULT_PORTLET_MODE;
        }

        // Determine if the portlet supports preview mode
        try {

            // Only PREVIEW is checked against the portlet's supported modes, and only for
            // "text/html". Any other requested mode is passed through even if the portlet does not
            // declare it.
            if (portletModeToReturn.equals(PortletMode.PREVIEW)
                    && !portlet.isSupported("text/html", PortletMode.PREVIEW)) {

                portletModeToReturn = PortletMode.VIEW;
            }
        } catch (PortletPersistenceException exception) {

            StringBuffer errorMessage = new StringBuffer("Failed to determine if portlet with UID, ");
            errorMessage.append(portlet.getUID());
            errorMessage.append(", supports preview mode.");
            LOG.error(errorMessage.toString(), exception);
            // If support cannot be read, the request falls back to VIEW instead of failing.
            portletModeToReturn = PortletMode.VIEW;
        }

        return portletModeToReturn;
    }

    /**
     * Resolves the portlet window state for the request. If the URI context
     * contains a window state for the specified portlet, it is returned and
     * the user's minimization preference is updated to match. Otherwise, the
     * user's minimization preference determines the portlet state.
     * 
     * @param portalContext
     *            The portal context
     * @param portletURIContext
     *            The portlet URI context in this request.
     * @param page
     *            The page the portlet is registered to.
     * @param portlet
     *            The targeted portlet.
     * 
     * @return The portlet window state
     */
    private PortletWindowState resolveWindowState(PortalContext portalContext,
            PortletRequestURIContext portletURIContext, Page page, Portlet portlet) {

        // Start from the default window state
        PortletWindowState windowStateToReturn = DEFAULT_PORTLET_WINDOW_STATE;
        // A state from the URI becomes the starting result. The stored preference below may
        // replace it only through the final branch.
        PortletWindowState uriWindowState = portletURIContext.getWindowState(portlet);

        if (uriWindowState != null) {

            windowStateToReturn = uriWindowState;
        }

        // Get the portlet minimization preference from the user
        String portletUID = portlet.getUID();
        User currentUser = portalContext.getCurrentUser();
        try {

            PageModuleSet pageModuleSet = page.getPageModuleSet();
            UserModuleSet userModuleSet = pageModuleSet.getUserModuleSet(currentUser);
            // The result is a two-index position, or null when the portlet is not in the user's
            // module set. With null, the preference counts as not minimized and is never written.
            int[] portletWindowPosition = userModuleSet.containsWhere(portletUID);
            boolean isPortletMinimized = false;

            if (portletWindowPosition != null) {

                isPortletMinimized = userModuleSet.isPortletMinimized(portletWindowPosition[0],
                        portletWindowPosition[1], portletUID);
            }

            // The URI asks to minimize a portlet the user has not minimized, so minimized=true is
            // persisted. A found position is needed to write to.
            if (uriWindowState != null && uriWindowState.equals(PortletWindowState.MINIMIZED) && !isPortletMinimized
                    && portletWindowPosition != null) {

                // User preference is set to not minimized
                // if URI context indicates otherwise
                userModuleSet.setPortletMinimized(portletWindowPosition[0], portletWindowPosition[1], portletUID, true);
                userModuleSet.save();

            } else if ((uriWindowState != null && !uriWindowState.equals(PortletWindowState.MINIMIZED)
                    || (portletURIContext.isPortletTargeted() && portletURIContext.getTargetPortletUID().equals(
                            portletUID))) && isPortletMinimized) {

                // User preference is minimized, but the URI context sets a
                // non-minimized state or this portlet is targeted
                userModuleSet.setPortletMinimized(portletWindowPosition[0], portletWindowPosition[1], portletUID, false);
                // Indexing the position is valid here because isPortletMinimized is only true when
                // the position was found. Targeting a minimized portlet with no URI state clears
                // the stored flag and returns NORMAL.
                userModuleSet.save();

            } else if (isPortletMinimized) {

                // The stored preference decides only when the URI neither changed the state nor
                // targeted this portlet. It then overrides the default NORMAL.
                windowStateToReturn = PortletWindowState.MINIMIZED;
            }

        } catch (PageException exception) {

            // On a page lookup failure the preference is neither read nor written. The URI state,
            // or NORMAL, is returned.
            StringBuffer warningMessage = new StringBuffer("Failed to retreive user's minimization ");
            warningMessage.append("preference for page with UID, ");
            warningMessage.append(page.getUID());
            LOG.warning(warningMessage.toString(), exception);
        }

        return windowStateToReturn;
    }

    /**
     * Generates the (applicative) window ID for the portlet from the site,
     * page and portlet UIDs. This window ID stays the same as long as the
     * portlet is registered to the page and site.
     * 
     * @param portlet
     *            The portlet being registered to a site and page. It must be
     *            the registered portlet and not a new instance.
     * @param page
     *            The page being registered to a site.
     * @param portalContext
     *            The portal context
     * @return The window id for this portlet in this site/page, combination.
     */
    private String buildPortletWindowID(Portlet portlet, Page page, PortalContext portalContext) {

        // The parts are joined as site-page-portlet: site "s1", page "p2" and portlet "x9" give
        // "s1-p2-x9". The ID stays stable while those UIDs stay the same.
        StringBuffer portletWindowIDBuffer = new StringBuffer();
        portletWindowIDBuffer.append(portalContext.getCurrentSite().getUID());
        portletWindowIDBuffer.append(PagePortletRequestData.WINDOW_ID_PART_DELIMITER);
        portletWindowIDBuffer.append(page.getUID());
        portletWindowIDBuffer.append(PagePortletRequestData.WINDOW_ID_PART_DELIMITER);
        portletWindowIDBuffer.append(portlet.getUID());

        return portletWindowIDBuffer.toString();
    }

    /**
     * @see com.garderen.portal.portlet.invocation.external.PortletRequestData#getPortletMode()
     */
    public PortletMode getPortletMode() {

        return this.portletMode;
    }

    /**
     * @see com.garderen.portal.portlet.invocation.external.PortletRequestData#getWindowState()
     */
    public PortletWindowState getWindowState() {

        return this.portletWindowState;
    }

    /**
     * @see com.garderen.portal.portlet.invocation.external.PortletRequestData#getWindowID()
     */
    public String getWindowID() {

        return this.portletWindowID;
    }

    /**
     * @see com.garderen.portal.portlet.invocation.external.PortletRequestData#getPortlet()
     */
    public Portlet getPortlet() {

        return this.portlet;
    }

    /**
     * @see com.garderen.portal.portlet.invocation.external.PortletRequestData#isTarget()
     */
    public boolean isTarget() {

        return this.portlet.getUID().equals(this.portletURIContext.getTargetPortletUID());
    }

    /**
     * @see com.garderen.portal.portlet.invocation.external.PortletRequestData#getParameter(java.lang.String)
     */
    public String getParameter(String parameterName) {
        // A null name is rejected here rather than passed to the URI context.
        if (parameterName == null) {
            throw new NullPointerException("Parameter Name cannot be null");
        }
        return this.portletURIContext.getParameter(this.portlet, parameterName);
    }

    /**
     * @see com.garderen.portal.portlet.invocation.external.PortletRequestData#getPageParameter(java.lang.String)
     */
    public String getPageParameter(String name) {
        // Each call rebuilds the merged page parameter map from the request cache.
        return (String) getPageParameterMap().get(name);
    }

    /**
     * @see com.garderen.portal.portlet.invocation.external.PortletRequestData#getParameterMap()
     */
    public Map getParameterMap() {
        return this.portletURIContext.getParameterMap(this.portlet);
    }

    /**
     * @see com.garderen.portal.portlet.invocation.external.PortletRequestData#getPageParameterMap()
     */
    public Map getPageParameterMap() {

        // Page parameters are visible only to portlets whose service provider supports contextual
        // interaction. Otherwise the map is empty.
        final PortalRequest portalRequest = this.portalContext.getPortalRequest();
        PortletCommunicationContext portletCommunicationContext = null;
        try {
            if (this.portlet.getPortletServiceProvider().supportsContextualInteraction()) {
                portletCommunicationContext = this.portlet.getPortletCommunicationContext();
            }
        } catch (PortletPersistenceException ppex) {
            // A persistence failure is logged and treated as having no communication context,
            // which gives an empty map.
            PagePortletRequestData.LOG.error(ppex);
        }
        final Map pageParameterMap = new HashMap();
        if (portletCommunicationContext != null) {
            final List listeningContextNames = portletCommunicationContext.getListeningContextNames();
            // Walk the contexts from last to first so earlier contexts win on duplicate names
            for (int i = listeningContextNames.size() - 1; i >= 0; i--) {
                final String pageParameterContext = (String) listeningContextNames.get(i);
                // This requires the request to be a PortalRequestImpl, for its cached per-context
                // parameters.
                final Map partialPageParameterMap = ((PortalRequestImpl) portalRequest)
                        .getCachedPageContextParameters(pageParameterContext);
                // A context with no cached parameters contributes nothing.
                if (partialPageParameterMap != null) {
                    // With contexts ["a","b"] both defining "q", "b" is applied first and "a" then
                    // overwrites it, so "a"'s value is kept.
                    pageParameterMap.putAll(partialPageParameterMap);
                }
            }
            return pageParameterMap;
        }
        return pageParameterMap;
    }

    /**
     * @see com.garderen.portal.portlet.invocation.external.PortletRequestData#getParameterNames()
     */
    public Enumeration getParameterNames() {
        return this.portletURIContext.getParameterNames(this.portlet);
    }

    /**
     * @see com.garderen.portal.portlet.invocation.external.PortletRequestData#getPageParameterNames()
     */
    public Enumeration getPageParameterNames() {
        // The names are a snapshot of the keys merged during this call.
        return Collections.enumeration(getPageParameterMap().keySet());
    }

    /**
     * @see com.garderen.portal.portlet.invocation.external.PortletRequestData#getParameterValues(java.lang.String)
     */
    public String[] getParameterValues(String parameterName) {
        if (parameterName == null) {
            throw new NullPointerException("Parameter Name cannot be null");
        }
        return this.portletURIContext.getParameterValues(this.portlet, parameterName);
    }

    /**
     * @see com.garderen.portal.portlet.invocation.external.PortletRequestData#getPageParameterValues(java.lang.String)
     */
    public String[] getPageParameterValues(String name) {
        // This always returns a one-element array. For an unknown name that element is null, not
        // an empty array.
        String pageParameterValue = getPageParameter(name);
        return new String[] { pageParameterValue };
    }

    /**
     * This holds the Class used to name the logger and is filled on first use through loadClass.
     */
    static Class pagePortletRequestDataClass;

    /**
     * A missing class becomes NoClassDefFoundError, so static initialization fails with an Error
     * instead of a checked exception.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
