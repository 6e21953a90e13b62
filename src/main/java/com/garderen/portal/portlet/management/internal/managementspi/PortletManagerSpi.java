/*
 * Contract for a provider that manages portlet instances. After initialize, it creates a portlet
 * from a portlet type, looks one up by ID, and converts portlets to and from InputStreams for
 * export and import.
 */
package com.garderen.portal.portlet.management.internal.managementspi;

import com.garderen.portal.portlet.management.external.PortletException;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;

import java.io.InputStream;

/**
 * Missing resources are reported through PortletResourceNotFoundException and storage failures
 * through PortletPersistenceException. Both are checked exceptions, so callers must handle them.
 */
public interface
PortletManagerSpi
{
    //
    // void initialize()
    //
    void initialize() throws PortletException;

    //
    // PortletSpi createPortlet(PortletTypeSpi)
    //
    PortletSpi createPortlet(PortletTypeSpi portletTypeSpi) throws PortletPersistenceException;

    //
    // PortletSpi getPortlet(String)
    //
    PortletSpi getPortlet(String portletSpiID) throws PortletResourceNotFoundException, PortletPersistenceException;

    //
    // InputStream exportPortlet(PortletSpi)
    //
    InputStream exportPortlet(PortletSpi portletSpi) throws PortletPersistenceException;

    //
    // PortletSpi importPortlet(InputStream)
    //
    PortletSpi importPortlet(InputStream inputStream) throws PortletPersistenceException, PortletResourceNotFoundException;

}
