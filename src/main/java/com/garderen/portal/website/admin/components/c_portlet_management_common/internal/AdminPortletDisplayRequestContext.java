/*
 * Answers the portlet framework's questions for one console request that shows a single portlet.
 * The same object serves as the display context and as that portlet's only request data, so both
 * the render list and the request data list hold exactly one element.
 * AdminInvocationContextURIFactory builds every URI from the request's context path and secure
 * flag, whatever window state is asked for. The portlet mode and parameters come from the
 * PortletRequestURIContext given at construction, while the user, locale and site come from the
 * admin context. Page parameters are always empty, and only the normal window state and four fixed
 * modes are allowed.
 */
package com.garderen.portal.website.admin.components.c_portlet_management_common.internal;

import com.ixrotia.site.Site;
import com.ixrotia.user.User;
import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.external.PortletWindowState;
import com.garderen.portal.portlet.invocation.external.PortletDisplayRequestContext;
import com.garderen.portal.portlet.invocation.external.PortletRequestData;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.invocationspi.PreferenceScope;
import com.garderen.portal.portlet.website.external.uri.InvocationContextURI;
import com.garderen.portal.portlet.website.external.uri.PortletRequestURIContext;
import com.garderen.portal.website.admin.external.control.AdminContext;
import com.garderen.portal.website.admin.external.control.AdminRequest;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The console shows one portlet, outside any page, in the normal window state: this is both the
 * display context of that request and the portlet's request data. The console's user, locale and
 * site stand for the portal's; every URI leads back to PortletInvocationServlet. The admin context
 * is taken when the context is made: during the include into the portlet application, the request
 * answers with that application's session.
 */
public class AdminPortletDisplayRequestContext implements PortletDisplayRequestContext, PortletRequestData
{
    /**
     * These are the modes the console lets the portlet enter; any other mode fails
     * isPortletModeAllowedInContext. Lookup in the HashSet goes through PortletMode's equals and
     * hashCode.
     */
    private static final Set ALLOWED_PORTLET_MODES = new HashSet(Arrays.asList(new PortletMode[] {
        PortletMode.VIEW, PortletMode.EDIT, PortletMode.HELP, PortletMode.PREVIEW}));

    private final AdminContext adminContext;
    private final Portlet portlet;
    private final PortletRequestURIContext portletURIContext;
    private final HttpServletRequest request;
    private final HttpServletResponse response;

    public AdminPortletDisplayRequestContext(AdminRequest adminRequest, Portlet portlet,
        PortletRequestURIContext portletURIContext, HttpServletRequest request, HttpServletResponse response)
    {
        // Read once and kept, so getCurrentUser, getLocales and getCurrentSite all use this object
        // rather than asking the request again.
        this.adminContext = adminRequest.getAdminContext();
        this.portlet = portlet;
        this.portletURIContext = portletURIContext;
        this.request = request;
        this.response = response;
    }

    public InvocationContextURI getBaseDisplayURI(PortletWindowState windowState)
    {
        // windowState is not used, so every state gets the same servlet URI. The secure flag
        // passed is the request's own, so the URI accepts setSecure(true) only when this request
        // came over a secure connection.
        return AdminInvocationContextURIFactory.getInstance().getAdminInvocationContextURI(request.getContextPath(), supportsSecureURLs());
    }

    public InvocationContextURI getBaseActionURI()
    {
        // Actions and displays share one URI, built for NORMAL, which is the only state this
        // context allows.
        return getBaseDisplayURI(PortletWindowState.NORMAL);
    }

    public boolean supportsSecureURLs()
    {
        return request.isSecure();
    }

    public boolean isPortletTargeted()
    {
        return true;
    }

    public String getAllURIStateWithoutPortlet(Portlet excludedPortlet)
    {
        // No other portlet is on this request, so there is no URI state to keep for others;
        // callers get null, not an empty string.
        return null;
    }

    public Iterator getPortletsToRender()
    {
        return Collections.singleton(portlet).iterator();
    }

    public int getNumberOfPortletsToRender()
    {
        // Stays in step with getPortletsToRender, which yields exactly one portlet.
        return 1;
    }

    public User getCurrentUser()
    {
        return adminContext.getUser();
    }

    public List getLocales()
    {
        return Collections.singletonList(adminContext.getLocale());
    }

    /** The site of a site console; none in the server console. */
    public Site getCurrentSite()
    {
        return adminContext.getConsole().getSiteForConsole();
    }

    public Iterator getPortletRequestData()
    {
        // The context is its own request data, so the single element is this object.
        return Collections.singleton(this).iterator();
    }

    public HttpServletResponse getHttpServletResponse()
    {
        return response;
    }

    public HttpServletRequest getHttpServletRequest()
    {
        return request;
    }

    public boolean isPortletModeAllowedInContext(PortletMode portletMode)
    {
        return ALLOWED_PORTLET_MODES.contains(portletMode);
    }

    public boolean isUserAuthorizedForPortletMode(Portlet portlet, PortletMode portletMode)
    {
        // Checks the portlet passed in, not necessarily the one shown, using the console user and
        // the site from getCurrentSite.
        return portlet.isAuthorized(getCurrentUser(), portletMode, getCurrentSite());
    }

    public boolean isWindowStateAllowedInContext(PortletWindowState windowState)
    {
        // Any state other than NORMAL is refused, which matches the fixed value from
        // getWindowState.
        return PortletWindowState.NORMAL.equals(windowState);
    }

    public PortletRequestData getPortletRequestDataOfTarget()
    {
        return this;
    }

    public PortletRequestData getPortletRequestData(Portlet portlet)
    {
        // Returns this only for the shown portlet, compared with equals; any other portlet gets
        // null because this context holds data for one portlet only.
        return this.portlet.equals(portlet) ? this : null;
    }

    public PreferenceScope getPreferenceScope(Portlet portlet)
    {
        // Preferences are always scoped to the user, whatever portlet is passed.
        return PreferenceScope.USER;
    }

    /** The mode that the URI gives the portlet, else VIEW. */
    public PortletMode getPortletMode()
    {
        PortletMode portletMode = portletURIContext.getPortletMode(portlet);
        // The mode from the URI is returned without being checked against ALLOWED_PORTLET_MODES.
        return portletMode == null ? PortletMode.VIEW : portletMode;
    }

    public PortletWindowState getWindowState()
    {
        return PortletWindowState.NORMAL;
    }

    public String getWindowID()
    {
        // Example: a portlet with UID p1 gets the window ID console-p1, the same on every console
        // request that shows it.
        return "console-" + portlet.getUID();
    }

    public Portlet getPortlet()
    {
        return portlet;
    }

    public boolean isTarget()
    {
        return true;
    }

    public String getParameter(String name)
    {
        // Parameters are looked up in the interpreter under this portlet, the one given at
        // construction.
        return portletURIContext.getParameter(portlet, name);
    }

    public Map getParameterMap()
    {
        return portletURIContext.getParameterMap(portlet);
    }

    public Enumeration getParameterNames()
    {
        return portletURIContext.getParameterNames(portlet);
    }

    public String[] getParameterValues(String name)
    {
        return portletURIContext.getParameterValues(portlet, name);
    }

    /** No page holds the portlet, so it has no page parameters. */
    public String getPageParameter(String name)
    {
        return null;
    }

    public Map getPageParameterMap()
    {
        // Empty rather than null, like the names and values below, so callers can iterate without
        // a null check; only getPageParameter returns null.
        return Collections.EMPTY_MAP;
    }

    public Enumeration getPageParameterNames()
    {
        return Collections.enumeration(Collections.EMPTY_SET);
    }

    public String[] getPageParameterValues(String name)
    {
        return new String[0];
    }
}
