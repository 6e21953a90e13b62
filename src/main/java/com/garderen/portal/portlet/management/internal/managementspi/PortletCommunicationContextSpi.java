package com.garderen.portal.portlet.management.internal.managementspi;

import java.util.List;

//
// interface PortletCommunicationContextSpi
//
public interface
PortletCommunicationContextSpi
{
    //
    // String getBroadcastingContextName()
    //
    public String getBroadcastingContextName();

    //
    // List getListeningContextNames()
    //
    public List getListeningContextNames();
}
