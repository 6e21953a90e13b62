/*
 * Keeps every portlet category except those titled exactly "Other". A null category is rejected as
 * well, before its title is read.
 */
package com.garderen.portal.portlet.management.external.filter.filters;

import com.garderen.portal.portlet.management.external.PortletCategory;
import com.garderen.portal.portlet.management.external.filter.PortletCategoryFilter;

public class OtherPortletCategoryFilter implements PortletCategoryFilter {
    private static final String OTHER_TITLE = "Other";

    public boolean accept(PortletCategory portletCategory) {
        if (portletCategory == null) {
            return false;
        }
        String name = portletCategory.getTitle();

        // categories titled 'Other' are left out of the list
        if (name.equals(OTHER_TITLE)) {
            return false;
        }
        return true;
    }
}
