/*
 * Internal operations on a portlet: localize from a given Portlet, save, delete, set the published
 * flag, report its kind, and expose its provider-side PortletSpi.
 */
package com.garderen.portal.portlet.management.internal.implementation;

import com.ixrotia.settings.SettingsException;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.internal.managementspi.PortletSpi;

public interface PortletInternal {
    void localize(Portlet p)
        throws SettingsException;

    /**
     * The boolean is chosen by the caller; besides persistence errors, a save may report a
     * resource as not found.
     */
    void saveImpl(boolean removeFromAllPages)
        throws PortletResourceNotFoundException, PortletPersistenceException;

    void deleteImpl() throws PortletPersistenceException;

    PortletSpi getPortletSpi();

    void setPublished(boolean value);
    String getPortletKind();
}
