/*
 * Keeps portlet categories that belong to one effective site. When the given site uses the system
 * portlet categories, the constructor substitutes the system admin site, and both accept and the
 * SQL filter from getFilter then compare against that site. accept resolves each category's site
 * from its site UID and compares it with equals.
 */
package com.garderen.portal.portlet.management.external.filter.filters;

import com.ixrotia.common.listgenerator.filter.Filter;
import com.ixrotia.common.listgenerator.implementations.sql.SQLFilter;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteException;
import com.ixrotia.site.SiteManager;
import com.ixrotia.uid.UIDException;
import com.garderen.portal.portlet.management.external.PortletCategory;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.filter.OptimizedFilter;
import com.garderen.portal.portlet.management.external.filter.PortletCategoryFilter;

public class SiteBasedPortletCategoryFilter implements PortletCategoryFilter,
        OptimizedFilter {
    /**
     * The effective site: either the site passed in, or the system admin site after the
     * substitution.
     */
    private Site site;

    private Site systemAdminSite;

    public SiteBasedPortletCategoryFilter(Site site)
            throws PortletPersistenceException {
        if (site == null) {
            throw new NullPointerException(
                    "SiteBasedPortletCategoryFilter.SiteBasedPortletCategoryFilter(site=NULL){}");
        }

        this.site = site;
        Exception e = null;

        // Example: a site configured to use system categories yields a filter that keeps only the
        // categories owned by the system admin site.
        try {
            this.systemAdminSite = SiteManager.getInstance()
                    .getSystemAdminSite();
            boolean usesSystemPortletCategories = site
                    .usesSystemPortletCategories();
            if (usesSystemPortletCategories) {
                this.site = this.systemAdminSite;
            }
        } catch (SettingsException setex) {
            e = setex;
        } catch (UIDException uidex) {
            e = uidex;
        } catch (SiteException siteex) {
            e = siteex;
        } finally {
            // Settings, UID and site failures are all rethrown from finally as
            // PortletPersistenceException.
            if (e != null) {
                throw new PortletPersistenceException(e);
            }
        }
    }

    public boolean accept(PortletCategory portletCategory) {
        boolean accept = false;

        if (portletCategory != null) {
            String portletCategorySiteUID = portletCategory.getSiteUID();
            Site portletCategorySite = SiteManager.getInstance().getSite(
                    portletCategorySiteUID);

            accept = this.site.equals(portletCategorySite);
        }

        return accept;
    }

    public Filter getFilter() {
        // Uses the effective site's UID, so the SQL condition matches the same site that accept
        // compares against.
        Filter siteFilter = new SQLFilter("site_uid", 2, site.getUID(), 1);

        return siteFilter;
    }
}
