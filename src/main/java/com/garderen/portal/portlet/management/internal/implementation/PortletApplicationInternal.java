/*
 * Internal side of a portlet application: it saves through save() and exposes its provider-side
 * SPI object.
 */
package com.garderen.portal.portlet.management.internal.implementation;

import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.internal.managementspi.PortletApplicationSpi;

public interface PortletApplicationInternal {

    void save() throws PortletPersistenceException;

    PortletApplicationSpi getPortletApplicationSpi();
}
