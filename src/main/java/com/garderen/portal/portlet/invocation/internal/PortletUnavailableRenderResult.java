package com.garderen.portal.portlet.invocation.internal;

import com.garderen.portal.portlet.invocation.external.PortletRenderResult;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.website.PortletPermanentlyUnavailableException;
import com.garderen.portal.portlet.website.PortletRenderException;
import com.garderen.portal.portlet.website.PortletTemporarilyUnavailableException;

/**
 * render result used when a portlet is unavailable
 */
class PortletUnavailableRenderResult implements PortletRenderResult
{
    // the time to availability that marks a portlet as permanently unavailable
    final static int INFINITE_UNAVAILABILITY_TIME = -1;

    private final Portlet unavailablePortlet;
    /**
     * -1 means permanent; any other value, including 0 or other negatives, is passed to the
     * temporary exception unchanged
     */
    private final int timeToAvailability;


    /**
     * create the PortletUnavailableRenderResult
     *
     * @param portlet             the portlet that is not available
     * @param timeToAvailability  the time to availability or -1 if never
     */
    PortletUnavailableRenderResult(Portlet portlet, int timeToAvailability)
    {
        unavailablePortlet = portlet;
        this.timeToAvailability = timeToAvailability;
    }


    /**
     * the portlet title
     *
     * @return the title
     */
    public String getTitle()
    {
        return unavailablePortlet.getTitle();
    }


    /**
     * always fails, since the portlet is unavailable
     *
     * @return never returns normally
     * @throws PortletRenderException        always, as a permanent or temporary unavailability exception
     */
    public String getContent() throws PortletRenderException
    {
        // only an exact -1 counts as permanent, e.g. -2 gives a temporary exception carrying -2
        if (timeToAvailability == INFINITE_UNAVAILABILITY_TIME)
        {
            throw new PortletPermanentlyUnavailableException();
        }
        else
        {
            throw new PortletTemporarilyUnavailableException(timeToAvailability);
        }
    }
}
