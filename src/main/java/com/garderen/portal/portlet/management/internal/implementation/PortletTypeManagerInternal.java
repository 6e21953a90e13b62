/*
 * Internal contract for portlet types. It looks types up by UID, spID or SPI object, deletes them
 * by spID, lists registered type IDs under a folder path, creates types from a name, description,
 * keyword list and SPI, and exposes its Cache.
 */
package com.garderen.portal.portlet.management.internal.implementation;

import com.garderen.portal.cache.Cache;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.PortletType;
import com.garderen.portal.portlet.management.internal.managementspi.PortletTypeSpi;

import java.util.List;
import java.util.Set;

public interface PortletTypeManagerInternal {

    PortletType getPortletTypeByUID(String UID)
        throws PortletResourceNotFoundException, PortletPersistenceException;

    /**
     * Returns only the UID; getPortletTypeBySpID returns the whole type.
     */
    String getPortletTypeUIDBySpID(String id)
        throws PortletResourceNotFoundException, PortletPersistenceException;

    PortletType getPortletTypeBySpID(String id)
        throws PortletResourceNotFoundException, PortletPersistenceException;

    PortletType getPortletTypeBySpi(PortletTypeSpi spi)
        throws PortletResourceNotFoundException, PortletPersistenceException;

    void deletePortletTypeBySpID(String id)
        throws PortletPersistenceException;

    /**
     * Returns an untyped Set of IDs for the given folder path; declares no not-found case, only
     * persistence failure.
     */
    Set getRegisteredPortletTypeIDs(String folderPath)
        throws PortletPersistenceException;

    /**
     * Declares only PortletResourceNotFoundException, no persistence failure.
     */
    PortletType createPortletType(
        String name, String description, List keywords, PortletTypeSpi spi)
        throws PortletResourceNotFoundException;

    /**
     * Exposes the implementation's Cache to callers.
     */
    Cache getCache();
}
