/*
 * Describes one portlet type as its provider exposes it. It points back to the manager that
 * produced it and carries flags, locale names, availability, a permission check applied on
 * creation and a default category name.
 */
package com.garderen.portal.portlet.management.internal.managementspi;

import com.garderen.portal.portlet.management.external.PortletAvailability;
import com.garderen.portal.portlet.management.external.PortletPermission;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;

import java.util.SortedSet;

/**
 * Only getPortletAvailability and delete declare PortletPersistenceException.
 * getSupportedLocaleNames returns a SortedSet, so the locale names come back in a defined order.
 */
public interface
PortletTypeSpi
{
    //
    // PortletTypeManagerSpi getManager()
    //
    PortletTypeManagerSpi getManager();

    //
    // String getID()
    //
    String getID();

    //
    // boolean requiresIndividualConfiguration()
    //
    boolean requiresIndividualConfiguration();

    //
    // boolean isSecure()
    //
    boolean isSecure();

    //
    // SortedSet getSupportedLocaleNames()
    //
    SortedSet getSupportedLocaleNames();

    //
    // PortletAvailability getPortletAvailability()
    //
    PortletAvailability getPortletAvailability() throws PortletPersistenceException;

    //
    // boolean isGrantedOnCreation(PortletPermission)
    //
    boolean isGrantedOnCreation(PortletPermission permission);

    //
    // String getDefaultPortletCategoryName()
    //
    String getDefaultPortletCategoryName();

    //
    // void delete()
    //
    void delete() throws PortletPersistenceException;
}
