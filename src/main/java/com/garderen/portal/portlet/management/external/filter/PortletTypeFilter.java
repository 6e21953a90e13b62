/*
 * Predicate over portlet types: accept returns true for each type to keep.
 */
package com.garderen.portal.portlet.management.external.filter;

import com.garderen.portal.portlet.management.external.PortletType;

public interface PortletTypeFilter {
    public abstract boolean accept(PortletType portletType);
}
