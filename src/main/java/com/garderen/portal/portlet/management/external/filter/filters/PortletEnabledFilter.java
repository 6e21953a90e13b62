/*
 * Keeps portlets that the given user is authorized to use with the ENABLED permission on the given
 * site. The user and site are fixed at construction and must both be non-null.
 */
package com.garderen.portal.portlet.management.external.filter.filters;

import com.ixrotia.site.Site;
import com.ixrotia.user.User;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletPermission;
import com.garderen.portal.portlet.management.external.filter.PortletFilter;

public class PortletEnabledFilter implements PortletFilter {
    private User user;

    private Site site;

    public PortletEnabledFilter(User user, Site site) {
        if (user == null) {
            throw new NullPointerException(
                    "PortletEnabledFilter.PortletEnabledFilter(user=NULL,Site){}");
        }

        if (site == null) {
            throw new NullPointerException(
                    "PortletEnabledFilter.PortletEnabledFilter(User,site=NULL){}");
        }

        this.user = user;
        this.site = site;

    }

    public boolean accept(Portlet portlet) {
        // Unlike most filters here, a null portlet is treated as an error rather than a rejection.
        if (portlet == null) {
            throw new NullPointerException(
                    "PortletEnabledFilter.accept(portlet=NULL){}");
        }

        boolean accept = false;
        // The decision rests entirely on the portlet's isAuthorized, called with the stored user
        // and site.
        accept = portlet.isAuthorized(user, PortletPermission.ENABLED, site);

        return accept;
    }
}
