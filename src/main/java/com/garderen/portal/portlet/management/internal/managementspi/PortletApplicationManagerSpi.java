/*
 * Declares what a provider of portlet applications implements. After initialize, it looks up a
 * single application by name and produces sorted, filtered, size-capped listings.
 */
package com.garderen.portal.portlet.management.internal.managementspi;

import com.ixrotia.common.listgenerator.ListGeneratorException;
import com.ixrotia.common.listgenerator.filter.SearchFilter;
import com.garderen.portal.portlet.management.external.PortletException;
import com.garderen.portal.portlet.management.external.PortletField;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;

import java.util.Collection;
import java.util.Iterator;

//
// interface PortletApplicationManagerSpi
//
public interface
PortletApplicationManagerSpi
{
    //
    // void initialize()
    //
    public void initialize() throws PortletException;

    //
    // PortletApplicationSpi getPortletApplicationSpi(String)
    //
    public PortletApplicationSpi getPortletApplicationSpi(String portletApplicationName) throws PortletResourceNotFoundException;

    /**
     * Takes the sort field and direction, a collection of text search filters and a cap on list
     * size. Listing failures surface as ListGeneratorException.
     */
    public Iterator getList(PortletField sortField, boolean isAscending, Collection txtSrchFilterList, int maxListSize)
            throws ListGeneratorException;

    /**
     * Builds a filter for one column and value.
     */
    public SearchFilter getSearchFilter(String column, String value);
}
