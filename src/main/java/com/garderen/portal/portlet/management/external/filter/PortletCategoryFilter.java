/*
 * Predicate over portlet categories: accept returns true for each category to keep in a list.
 */
package com.garderen.portal.portlet.management.external.filter;

import com.garderen.portal.portlet.management.external.PortletCategory;

public interface PortletCategoryFilter {
    public abstract boolean accept(PortletCategory portletCategory);
}
