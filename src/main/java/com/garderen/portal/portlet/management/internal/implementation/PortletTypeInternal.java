/*
 * Editable internal view of a portlet type: setters for title, description and keywords, deletion,
 * the provider-side SPI, and a save that returns a PortletType.
 */
package com.garderen.portal.portlet.management.internal.implementation;

import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletType;
import com.garderen.portal.portlet.management.internal.managementspi.PortletTypeSpi;

import java.util.List;

public interface PortletTypeInternal {

    void setTitle(String title);
    void setDescription(String description);
    void setKeywords(List keywords);
    /**
     * Set fields through the setters before calling save; use the PortletType it returns.
     */
    PortletType save(boolean forceOverwrite) throws PortletPersistenceException;
	void deleteImpl() throws PortletPersistenceException;
    PortletTypeSpi getPortletTypeSpi();
}
