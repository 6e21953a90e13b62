/*
 * Carries a started application's PortletApplicationInfo to listeners under the fixed type string
 * application_started. PortletApplicationManager builds one right after storing a newly added
 * application.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management;

import com.garderen.portal.portlet.jsrcontainer.external.PortletApplicationEvent;
import com.garderen.portal.portlet.jsrcontainer.external.PortletApplicationInfo;

/**
 * Signals that a PortletApplication has been started.
 *
 */
public class PortletApplicationStartEvent implements PortletApplicationEvent
{

    public String getEventType()
    {
        return "application_started";
    }

    public PortletApplicationInfo getApplication()
    {
        return portletApplicationInfo;
    }

    /**
     * Stores the info as given, without a null check.
     */
    public PortletApplicationStartEvent(PortletApplicationInfo applicationInfo)
    {
        portletApplicationInfo = applicationInfo;
    }

    private final PortletApplicationInfo portletApplicationInfo;
}
