/*
 * Builds an external PortletApplication around a provider-side PortletApplicationSpi, the only
 * operation this contract defines.
 */
package com.garderen.portal.portlet.management.internal.implementation;

import com.garderen.portal.portlet.management.external.PortletApplication;
import com.garderen.portal.portlet.management.internal.managementspi.PortletApplicationSpi;

public interface PortletApplicationManagerInternal {
    
    PortletApplication createPortletApplication(
    	PortletApplicationSpi applicationSpi);
}
