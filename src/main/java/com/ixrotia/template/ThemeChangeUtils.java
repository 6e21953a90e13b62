/*
 * Provides the cache region and the key names used for cached CSS output. getCache() looks up the
 * cache factory through the portal naming context and reuses the region named by CSS_REGION_NAME.
 * If that region is missing, it creates one with a time-to-live strategy. It returns null when no
 * factory is found or creation fails. The getPropertyName overloads build a per-request key by
 * joining a base key with the site, the selected menu item and the page template IDs.
 */
package com.ixrotia.template;

import com.ixrotia.common.website.EndUserUtils;
import com.ixrotia.common.website.SessionUtils;
import com.ixrotia.navigation.MenuItem;
import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.cache.TimeToLiveStrategy;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;

import java.util.Collections;

import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

public class ThemeChangeUtils
{
    private static final LogWrapper LOG = new LogWrapper(ThemeChangeUtils.class, "com.ixrotia.template");

    public static final String CSS_REGION_NAME = "epi-css.variables.jsp";

    public static final String CSS_KEY = "epi-css.contents";

    public static final String LEGACY_KEY = "epi-css.legacy";

    /**
     * Used only when getCache() has to create the region; an existing region keeps whatever
     * strategies it already has.
     */
    private static final long CACHE_DEFAULT_TIME_TO_LIVE = 1440000L;

    public static Cache getCache()
    {
        Cache cache = null;
        CacheFactory factory = null;
        try
        {
            factory = (CacheFactory) new PortalInitialContext().lookup(CacheFactory.CONTEXT_URI);
        }
        catch (NamingException e)
        {
            LOG.error("[ThemeChangeUtils.getCache()]: could not retrieve system cache factory.", e);
        }
        if (factory != null)
        {
            try
            {
                // A CacheException here is ignored and treated like a missing region, so creation
                // is attempted next.
                cache = factory.getCache(CSS_REGION_NAME);
            }
            catch (CacheException ce)
            {
            }
            if (cache == null)
            {
                TimeToLiveStrategy strategy = new TimeToLiveStrategy(CACHE_DEFAULT_TIME_TO_LIVE);

                try
                {
                    // no existing cache region, so create one
                    cache = factory.createCache(CSS_REGION_NAME, Collections.singletonList(strategy));
                }
                catch (CacheException e)
                {
                    LOG.error("[ThemeChangeUtils.getCache()]: could not create cache.", e);
                }
            }
        }
        return (cache);
    }

    public static String getPropertyName(String key, PageContext pageContext)
    {
        // Empty strings are used when no template or menu item is found, so the key still has four
        // colon-separated parts.
        String templateID = "";
        String menuItemID = "";

        HttpSession session = pageContext.getSession();
        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
        String siteID = SessionUtils.getSiteID(session, request);

        Template template = EndUserUtils.getPageContentTemplate(pageContext);
        if (template != null)
        {
            templateID = template.getUID();
        }

        MenuItem menuItem = EndUserUtils.getSelectedMenuItem(pageContext);
        if (menuItem != null)
        {
            menuItemID = menuItem.getUID();
        }

        return getPropertyName(key, siteID, menuItemID, templateID);
    }

    /**
     * Joins the four parts with colons. For example, key epi-css.contents, site s1, menu item m2
     * and an empty template give epi-css.contents:s1:m2:. A null part is appended as the text
     * null.
     */
    public static String getPropertyName(String key, String siteID, String menuItemID, String templateID)
    {
        StringBuffer retVal = new StringBuffer();
        retVal.append(key);
        retVal.append(":");
        retVal.append(siteID);
        retVal.append(":");
        retVal.append(menuItemID);
        retVal.append(":");
        retVal.append(templateID);

        return (new String(retVal));
    }
}
