/*
 * Carries a page, a site and a flag for whether that site uses the system portlet categories, for
 * code that works from those values instead of testing categories one by one. The constructor
 * validates both arguments, reads the site's category setting, then loads the page by ID. accept
 * always throws, so only getPage, getSite and usesSiteCategories are meant to be read.
 */
package com.garderen.portal.portlet.management.external.filter.filters;

import com.ixrotia.page.Page;
import com.ixrotia.page.PageManager;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.site.Site;
import com.ixrotia.uid.UIDException;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.PortletCategory;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.filter.PortletCategoryFilter;

public class SiteAndPageBasedPortletCategoryFilter implements
        PortletCategoryFilter {
    private Page page;

    private Site site;

    private boolean usesSiteCategories;

    /**
     * LOG is built from the class loaded by name through loadClass and kept in cachedClass once
     * set.
     */
    private static final LogWrapper LOG = new LogWrapper(
            (SiteAndPageBasedPortletCategoryFilter.cachedClass == null) ? (SiteAndPageBasedPortletCategoryFilter.cachedClass = SiteAndPageBasedPortletCategoryFilter.loadClass("com.garderen.portal.portlet.management.external.filter.filters.SiteAndPageBasedPortletCategoryFilter"))
                    : SiteAndPageBasedPortletCategoryFilter.cachedClass,
            "com.garderen.portal.portlet.management.external.filter.filters");

    public SiteAndPageBasedPortletCategoryFilter(String pageID, Site site)
            throws PortletPersistenceException {
        // The site is checked before pageID, so when both are null the site message is the one
        // reported.
        if (site == null) {
            throw new NullPointerException(
                    "SiteAndPageBasedPortletCategoryFilter.SiteAndPageBasedPortletCategoryFilter(pageID,site=NULL){}");
        }

        if (pageID == null) {
            throw new NullPointerException(
                    "SiteAndPageBasedPortletCategoryFilter.SiteAndPageBasedPortletCategoryFilter(pageID=NULL,site){}");
        }

        Exception e = null;

        // A settings or UID failure is captured and rethrown from finally as
        // PortletPersistenceException, so callers handle a single checked type.
        try {
            // The flag is inverted: true means the site does not use the system portlet
            // categories.
            this.usesSiteCategories = !site.usesSystemPortletCategories();
        } catch (SettingsException setex) {
            e = setex;
        } catch (UIDException uidex) {
            e = uidex;
        } finally {
            if (e != null) {
                throw new PortletPersistenceException(e);
            }
        }

        // The page is looked up only after the setting read succeeds; a failure above leaves the
        // constructor before this line.
        this.page = PageManager.getInstance().getPage(pageID);
        this.site = site;
    }

    // must not be called this is a faux filter
    public boolean accept(PortletCategory portletCategory) {
        throw new UnsupportedOperationException(
                "This accept method must not be ever called. Since this filter is a CacheOptimized filter it "
                        + "does not go through the standard list generation algorithm but instead is preempted through its own "
                        + "cache.");
    }

    public Page getPage() {
        return this.page;
    }

    public Site getSite() {
        return this.site;
    }

    public boolean usesSiteCategories() {
        return this.usesSiteCategories;
    }

    /**
     * Loads the named class, turning a missing class into a
     * NoClassDefFoundError.
     * 
     * @param className
     * @return the loaded class
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {

            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class cachedClass;
}
