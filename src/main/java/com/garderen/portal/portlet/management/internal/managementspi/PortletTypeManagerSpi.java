package com.garderen.portal.portlet.management.internal.managementspi;

import com.garderen.portal.portlet.management.external.PortletException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;

//
// interface PortletTypeManagerSpi
//
public interface
PortletTypeManagerSpi
{
    //
    // void initialize()
    //
    void initialize() throws PortletException;

    //
    // PortletTypeSpi getPortletType(String)
    //
    PortletTypeSpi getPortletType(String spID) throws PortletResourceNotFoundException;
}
