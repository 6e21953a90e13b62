package com.garderen.portal.portlet.jsrcontainer.internal.registry;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Meets the portal and the portlet applications of one servlet container. Each application
 * announces itself when it starts and stops; the portal registers its agent and is told of every
 * application already started and of each later start and stop. The registry must be loaded once
 * for the whole container (by a class loader that the portal and the applications share).
 */
public final class PortletApplicationRegistry
{
    private static final PortletApplicationRegistry singletonInstance = new PortletApplicationRegistry();

    /** Context roots of the started applications, in start order. */
    private final Set startedApplications = new LinkedHashSet();

    private PortalAgent portal;

    private PortletApplicationRegistry()
    {
    }

    public static PortletApplicationRegistry getInstance()
    {
        return singletonInstance;
    }

    public synchronized void registerPortal(PortalAgent portalAgent)
    {
        portal = portalAgent;
        for (Iterator i = startedApplications.iterator(); i.hasNext();)
        {
            portalAgent.portletApplicationStarted(new PortletApplicationEvent((String) i.next()));
        }
    }

    public synchronized void deregisterPortal()
    {
        portal = null;
    }

    public synchronized void portletApplicationStarted(String contextRoot)
    {
        startedApplications.add(contextRoot);
        if (portal != null)
        {
            portal.portletApplicationStarted(new PortletApplicationEvent(contextRoot));
        }
    }

    public synchronized void portletApplicationStopped(String contextRoot)
    {
        if (startedApplications.remove(contextRoot) && portal != null)
        {
            portal.portletApplicationStopped(new PortletApplicationEvent(contextRoot));
        }
    }
}
