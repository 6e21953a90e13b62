/*
 * Cache loader that fetches a site by key from the database manager inherited from
 * SiteCacheDataSource.
 */
package com.ixrotia.site;

import com.garderen.portal.cache.CacheException;

import java.util.Map;

class SiteIndexedSiteCacheDataSource extends SiteCacheDataSource
{

    public SiteIndexedSiteCacheDataSource(DBManager dbManager)
    {
        super(dbManager);
    }

    public Object load(Object key, Map properties)
        throws CacheException
    {
        Object object = null;
        try
        {
            // The key's string form is taken as the site UID and the properties map is not
            // consulted; a null key throws NullPointerException here.
            object = getDBManager().loadSite(key.toString());
        }
        catch(CannotLoadSiteException e)
        {
            // Load failures become CacheException naming the key, with the original cause kept.
            throw new CacheException((new StringBuffer()).append("[Site] [Cache] Cannot load site ").append(key).toString(), e);
        }
        return object;
    }
}
