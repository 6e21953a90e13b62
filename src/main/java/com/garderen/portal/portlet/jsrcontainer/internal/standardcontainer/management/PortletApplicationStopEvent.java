package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management;

import com.garderen.portal.portlet.jsrcontainer.external.PortletApplicationEvent;
import com.garderen.portal.portlet.jsrcontainer.external.PortletApplicationInfo;

/**
 * This is implemenatation of the event thrown when a portlet application is stopped.
 */

public class PortletApplicationStopEvent implements PortletApplicationEvent {

    private final PortletApplicationInfo portletApplicationInfo;
    
    public PortletApplicationStopEvent(PortletApplicationInfo applicationInfo) {
        this.portletApplicationInfo = applicationInfo;
    }
    
    /**
     * The event type that has been thrown.
     */     
    public String getEventType() {
        return "application_stopped";
    }
    
    /*
     * (non-Javadoc)
     * @see com.garderen.portal.portlet.jsrcontainer.external.PortletApplicationEvent#getApplication()
     */    
    public PortletApplicationInfo getApplication() {
        return portletApplicationInfo;
    }
}
