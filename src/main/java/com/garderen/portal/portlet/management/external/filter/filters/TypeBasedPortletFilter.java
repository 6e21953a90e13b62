/*
 * Keeps portlets of one portlet type, which must be non-null at construction. accept compares
 * types in memory with equals. getFilter matches the portlet_type_uid column in SQL.
 */
package com.garderen.portal.portlet.management.external.filter.filters;

import com.ixrotia.common.listgenerator.filter.Filter;
import com.ixrotia.common.listgenerator.implementations.sql.SQLFilter;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletType;
import com.garderen.portal.portlet.management.external.filter.OptimizedFilter;
import com.garderen.portal.portlet.management.external.filter.PortletFilter;

public class TypeBasedPortletFilter implements PortletFilter, OptimizedFilter {
    private PortletType portletType;

    public TypeBasedPortletFilter(PortletType portletType) {
        if (portletType == null) {
            throw new NullPointerException(
                    "TypeBasedPortletFilter.TypeBasedPortletFilter(portletType=NULL){}");
        }

        this.portletType = portletType;
    }

    /**
     * @see PortletFilter#accept(Portlet)
     */
    public boolean accept(Portlet portlet) {
        // This local variable shadows the field, so the comparison below names this.portletType
        // explicitly.
        PortletType portletType = null;
        boolean accept = false;
        try {
            // getPortletType can throw PortletPersistenceException, which the catch turns into a
            // rejection. A null portlet skips the call.
            portletType = portlet == null ? null : portlet.getPortletType();

            accept = portlet == null ? false : this.portletType
                    .equals(portletType);
        } catch (PortletPersistenceException ppex) {
            // accept = false because this was an exception
            accept = false;
        }

        return accept;
    }

    public Filter getFilter() {
        // The SQL condition uses the type's UID, so SQL matching follows UID equality while accept
        // follows PortletType.equals.
        return new SQLFilter("portlet_type_uid", 2,
                this.portletType.getUID(), 1);
    }
}
