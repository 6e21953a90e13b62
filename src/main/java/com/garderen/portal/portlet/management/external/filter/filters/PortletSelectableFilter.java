/*
 * Keeps portlets whose isSelectable returns true.
 */
package com.garderen.portal.portlet.management.external.filter.filters;

import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.filter.PortletFilter;

public class PortletSelectableFilter implements PortletFilter {
    /**
     * @see PortletFilter#accept(Portlet)
     */
    public boolean accept(Portlet portletToTest) {
        // A null portlet throws IllegalArgumentException instead of being rejected, so callers
        // must remove nulls first.
        if (portletToTest == null) {
            throw new IllegalArgumentException("Portlet cannot be null.");
        }

        return portletToTest.isSelectable();
    }
}
