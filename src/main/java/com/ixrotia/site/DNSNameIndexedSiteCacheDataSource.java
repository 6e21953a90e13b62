package com.ixrotia.site;

import com.garderen.portal.cache.CacheException;

import java.util.Map;

/**
 * Internally used by the Site Manager to retrieve sites from the Site Manager
 * cache, keyed on DNS name. 
 */
class DNSNameIndexedSiteCacheDataSource extends SiteCacheDataSource {

    /**
     * Constructor for the site cache data source.
     * @param dbManager The DBManager to use when loading a site into the cache. 
     */
    public DNSNameIndexedSiteCacheDataSource(DBManager dbManager) {
        super(dbManager);
    }

    public Object load(Object key, Map props) throws CacheException {
        Object result = null;
        try {
            // The cache key is read as a DNS name through toString(), so a null key throws
            // NullPointerException, not CacheException.
            result = getDBManager().getSiteFromDNSName(key.toString());
        }
        catch (SiteException se) {
            // Site failures are wrapped, so cache callers only see CacheException.
            throw new CacheException("[Site] [Cache] Cannot load site with DNS name " + 
                key, se);
        }
        return result;
    }
}
