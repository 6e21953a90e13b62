/*
 * Keeps portlets that the given site contains, as reported by Site.contains.
 */
package com.garderen.portal.portlet.management.external.filter.filters;

import com.ixrotia.site.Site;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.filter.PortletFilter;

public class SiteContainmentPortletFilter implements PortletFilter {
    private Site site = null;

    /**
     * @param site
     */
    public SiteContainmentPortletFilter(Site site) {
        // A null site is allowed here, and it makes accept reject every portlet.
        this.site = site;
    }

    /**
     * @see PortletFilter#accept(Portlet)
     */
    public boolean accept(Portlet portlet) {
        boolean accept = false;
        // Null portlets are rejected without consulting the site.
        if (site != null && portlet != null) {
            accept = site.contains(portlet);
        }

        return accept;
    }
}
