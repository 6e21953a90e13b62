package com.garderen.portal.website.admin.components.c_portlet_management_common.internal;

/**
 * Builds the URIs under which the console shows a portlet through PortletInvocationServlet.
 */
public final class AdminInvocationContextURIFactory
{
    /** Where web.xml maps PortletInvocationServlet, below the console's filters. */
    public static final String PORTLET_INVOCATION_SERVLET_PATH = "/console/portletinvocation";

    private static final AdminInvocationContextURIFactory singletonInstance = new AdminInvocationContextURIFactory();

    private AdminInvocationContextURIFactory()
    {
    }

    public static AdminInvocationContextURIFactory getInstance()
    {
        return singletonInstance;
    }

    /**
     * @param contextRoot the portal's context path, as the request gives it ("" or "/portal")
     */
    public AdminInvocationContextURI getAdminInvocationContextURI(String contextRoot, boolean isRequestSecure)
    {
        return new AdminInvocationContextURI(contextRoot + PORTLET_INVOCATION_SERVLET_PATH, isRequestSecure);
    }
}
