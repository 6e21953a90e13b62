/*
 * Predicate over portlets: accept returns true for each portlet to keep.
 */
package com.garderen.portal.portlet.management.external.filter;

import com.garderen.portal.portlet.management.external.Portlet;

public interface PortletFilter {
    public abstract boolean accept(Portlet portlet);
}
