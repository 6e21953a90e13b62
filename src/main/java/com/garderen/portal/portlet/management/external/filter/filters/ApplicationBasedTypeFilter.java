/*
 * Keeps only the portlet types of one application. The constructor reads the application's types
 * into a list once, and accept is then a membership test against that list.
 */
package com.garderen.portal.portlet.management.external.filter.filters;

import com.ixrotia.common.listgenerator.PagedIterator;
import com.garderen.portal.portlet.management.external.PortletApplication;
import com.garderen.portal.portlet.management.external.PortletType;
import com.garderen.portal.portlet.management.external.filter.PortletTypeFilter;

import java.util.ArrayList;
import java.util.List;

public class ApplicationBasedTypeFilter implements PortletTypeFilter {
    private List portletTypeList = null;

    public ApplicationBasedTypeFilter(PortletApplication app) {
        if (app == null) {
            throw new NullPointerException(
                    "ApplicationBasedTypeFilter.ApplicationBasedTypeFilter(app=NULL){}");
        }

        // Only the first page is read. With no page at all the list is left empty, so accept
        // rejects every type instead of failing on a null list.
        PagedIterator itr = app.getPortletTypes(Integer.MAX_VALUE);
        if (itr.hasNextPage()) {
            this.portletTypeList = itr.nextPage();
        } else {
            this.portletTypeList = new ArrayList();
        }
    }

    public boolean accept(PortletType portletType) {
        // contains relies on the equals of the portlet types
        if (this.portletTypeList.contains(portletType)) {
            return true;
        }

        return false;
    }
}
