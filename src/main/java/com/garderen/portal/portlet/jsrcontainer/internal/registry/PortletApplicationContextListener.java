package com.garderen.portal.portlet.jsrcontainer.internal.registry;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Listener of a portlet application's web.xml: announces the application to the registry under
 * the context root named by the "contextPath" context parameter, when it starts and when it stops.
 */
public class PortletApplicationContextListener implements ServletContextListener
{
    public static final String CONTEXT_PATH_PARAMETER = "contextPath";

    public void contextInitialized(ServletContextEvent event)
    {
        PortletApplicationRegistry.getInstance().portletApplicationStarted(getContextRoot(event));
    }

    public void contextDestroyed(ServletContextEvent event)
    {
        PortletApplicationRegistry.getInstance().portletApplicationStopped(getContextRoot(event));
    }

    /** The parameter with any leading slash removed, as the portal prepends its own. */
    private static String getContextRoot(ServletContextEvent event)
    {
        String contextPath = event.getServletContext().getInitParameter(CONTEXT_PATH_PARAMETER);
        if (contextPath == null)
        {
            throw new IllegalStateException("The portlet application's web.xml has no \""
                + CONTEXT_PATH_PARAMETER + "\" context parameter.");
        }
        return contextPath.startsWith("/") ? contextPath.substring(1) : contextPath;
    }
}
