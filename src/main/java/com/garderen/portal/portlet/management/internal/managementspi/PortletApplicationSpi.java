package com.garderen.portal.portlet.management.internal.managementspi;

import com.garderen.portal.portlet.management.external.PortletAvailability;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.PortletServiceProvider;

import java.util.Date;
import java.util.Iterator;

//
// interface PortletApplicationSpi
//
public interface
PortletApplicationSpi
{
    //
    // String getID()
    //
    String getID();

    //
    // String getName()
    //
    String getName();

    //
    // String getTitle()
    //
    String getTitle();

    //
    // String getDescription()
    //
    String getDescription();

   /**
     * get the creation date of this portlet application.
     *
     * @return
     *   A Date object indicating the creation date of this portlet application.
     */
    Date getCreatedDate();

    //
    // Iterator getPortletTypes(int)
    //
    Iterator getPortletTypes(int portletTypeListSize);

    //
    // void delete()
    //
    void delete() throws PortletPersistenceException, PortletResourceNotFoundException;

    //
    // PortletAvailability getPortletAvailability()
    //
    PortletAvailability getPortletAvailability();

    //
    // PortletServiceProvider getPortletServiceProvider()
    //
    PortletServiceProvider getPortletServiceProvider();
}
