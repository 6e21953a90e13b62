/*
 * Predicate over portlet applications: accept returns true for each application that should be
 * kept.
 */
package com.garderen.portal.portlet.management.external.filter;

import com.garderen.portal.portlet.management.external.PortletApplication;

public interface PortletApplicationFilter {
    public abstract boolean accept(PortletApplication portletApplication);
}
