package com.ixrotia.page.website.internal;

import com.ixrotia.mypage.MyPageConstants;
import com.ixrotia.page.Page;
import com.ixrotia.page.website.external.PortletWindowStateToEndUserTemplateMapping;
import com.ixrotia.site.Site;
import com.ixrotia.user.User;
import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.external.PortletWindowState;
import com.garderen.portal.portlet.invocation.external.BasePortletRequestContext;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.invocationspi.PreferenceScope;
import com.garderen.portal.portlet.website.external.uri.PortletURIParser;
import com.garderen.portal.portlet.website.external.uri.PortletURIParserFactory;
import com.garderen.portal.website.enduser.PortalContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base implementation of <code>PortletRequestContext</code> that is
 * used on the enduser pages in the portal.
 */
public abstract class PagePortletRequestContext extends BasePortletRequestContext {


    /**
     * The set of all allowed portlet modes used in determining whether
     * or not a PortletMode should be allowed or not.  Only those portlet
     * modes that are in this collection will be allowed.
     */
    private static final Set ALLOWED_PORTLET_MODES;
    
    static {
        // Any mode outside these four, including custom portlet modes, is rejected by
        // isPortletModeAllowedInContext.
        ALLOWED_PORTLET_MODES = new HashSet();

        ALLOWED_PORTLET_MODES.add(PortletMode.VIEW);
        ALLOWED_PORTLET_MODES.add(PortletMode.EDIT);
        ALLOWED_PORTLET_MODES.add(PortletMode.HELP);
        ALLOWED_PORTLET_MODES.add(PortletMode.PREVIEW);
    }


    /**
     * Maps each portlet window state to the My Pages template used for
     * rendering a portlet that is in that window state.
     */
    private static final Map WINDOW_STATE_TO_MY_PAGE_TEMPLATE_MAP;

    static {
        // MINIMIZED and NORMAL share one display template. A window state missing here makes
        // getTemplateFriendlyIDForWindowState throw on My Pages.
        WINDOW_STATE_TO_MY_PAGE_TEMPLATE_MAP = new HashMap();

        WINDOW_STATE_TO_MY_PAGE_TEMPLATE_MAP.put(PortletWindowState.MAXIMIZED,
                                                 "MY_PAGES_MAXIMIZE");

        WINDOW_STATE_TO_MY_PAGE_TEMPLATE_MAP.put(PortletWindowState.MINIMIZED,
                                                 "MY_PAGES_DISPLAY");

        WINDOW_STATE_TO_MY_PAGE_TEMPLATE_MAP.put(PortletWindowState.NORMAL,
                                                 "MY_PAGES_DISPLAY");

        WINDOW_STATE_TO_MY_PAGE_TEMPLATE_MAP.put(PortletWindowState.RAW,
                                                 "MY_PAGES_RAW");

        WINDOW_STATE_TO_MY_PAGE_TEMPLATE_MAP.put(PortletWindowState.SOLO,
                                                 "MY_PAGES_SOLO");
    }

    private final Page page;
    
    public PagePortletRequestContext(PortalContext portalContext, Page page) {
        super(portalContext);

        this.page = page;
    }
    
    public HttpServletRequest getHttpServletRequest() {
        return this.portalContext.getPortalRequest().getRequest();
    }

    public HttpServletResponse getHttpServletResponse() {
        return this.portalContext.getPortalResponse().getResponse();
    }

    public User getCurrentUser() {
        return this.portalContext.getCurrentUser();
    }

    /**
     * @param windowState The window state that is to be checked to determine
     * if it is allowed for the current context.
     * @return Whether or not the portlet window state given should be allowed in this
     * context.
     */
    public boolean isWindowStateAllowedInContext(PortletWindowState windowState) {
        //If the PortletWindowState maps to an enduser template,
        //then its allowed else, it is not allowed.
        return PortletWindowStateToEndUserTemplateMapping.getInstance()
                .containsWindowState(windowState);
    }
    
    /**
     * Membership in ALLOWED_PORTLET_MODES is the only rule here. The portlet and the user play no
     * part.
     */
    public boolean isPortletModeAllowedInContext(PortletMode portletMode) {
        return ALLOWED_PORTLET_MODES.contains(portletMode);
    }

    /**
     * Authorization is checked against the current user and the current site of the portal
     * context.
     */
    public boolean isUserAuthorizedForPortletMode(Portlet portlet, PortletMode portletMode) {
        return portlet.isAuthorized(getCurrentUser(), portletMode, getCurrentSite());
    }


    /**
     * Only the single locale of the request is reported, with no fallback locales.
     */
    public List getLocales() {
        return Collections.singletonList(this.portalContext.getPortalRequest().getLocale());
    }


    /**
     * Both subclasses call this once in their constructors to parse the request URI.
     */
    protected PortletURIParser getPortletURIParser() {
        return PortletURIParserFactory.getInstance().getPortletURIParser();
    }

    public Site getCurrentSite() {
        return portalContext.getCurrentSite();
    }

    protected PortalContext getPortalContext() {
        return this.portalContext;
    }

    /**
     * @param portletWindowState The portlet window state whose value should be checked for mapping
     * to an end user template ID or My Pages template ID.
     * @return String identifying the friendly ID of the template that should be used
     * in order to render the portlet with the given <code>PortletWindowState</code>.
     */
    protected String getTemplateFriendlyIDForWindowState(PortletWindowState portletWindowState) {
        // Every path below either assigns this or throws IllegalArgumentException.
        String templateIDToReturn = null;
        
        String currentTemplateID =
                this.portalContext.getPortalRequest().getTemplateFriendlyId();

        //If on my pages...
        if (MyPageConstants.MYPAGES_ALL_SECONDARY_PAGES
                .contains(currentTemplateID)) {
            // The table is chosen by the template of the current request, not by the portlet. Any
            // My Pages secondary template selects the My Pages table.
            if (WINDOW_STATE_TO_MY_PAGE_TEMPLATE_MAP
                        .containsKey(portletWindowState)) {
                templateIDToReturn = (String)WINDOW_STATE_TO_MY_PAGE_TEMPLATE_MAP
                                        .get(portletWindowState);
    
            } else {
                // A null window state is not a key in the map, so it reaches this branch and
                // getName throws NullPointerException instead.
                StringBuffer errorMessage =
                    new StringBuffer(
                        "Unknown portlet window state for My Pages: ");
                        
                errorMessage.append(portletWindowState.getName());
                
                throw new IllegalArgumentException(errorMessage.toString());
            }
        } else {

            //For End user template mapping.
            PortletWindowStateToEndUserTemplateMapping windowStateToTemplateMapping =
                PortletWindowStateToEndUserTemplateMapping.getInstance();

            if (windowStateToTemplateMapping.containsWindowState(portletWindowState)) {
                templateIDToReturn = windowStateToTemplateMapping
                        .getTemplateID(portletWindowState);
            } else {
                StringBuffer errorMessage =
                    new StringBuffer("Unknown portlet window state for Page: ");
                    
                errorMessage.append(portletWindowState.getName());

                throw new IllegalArgumentException(errorMessage.toString());
            }
        }

        return templateIDToReturn;
    }

    /**
     * Preferences are always scoped per user in this context, whatever the portlet.
     */
    public PreferenceScope getPreferenceScope(Portlet portlet) {
        return PreferenceScope.USER;
    }
}
