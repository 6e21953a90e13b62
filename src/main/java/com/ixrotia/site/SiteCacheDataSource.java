package com.ixrotia.site;

import com.garderen.portal.cache.CacheDataSource;

/**
 * Base for cache data sources that load site data through the persistence manager given at
 * construction.
 */
abstract class SiteCacheDataSource extends CacheDataSource {

    private DBManager dbManager;


    /**
     * A constructor.
     * @param dbManager The persistence manager.
     */
    public SiteCacheDataSource(DBManager dbManager) {
        this.dbManager = dbManager;
    }


    /**
     * Gets the persistence manager.
     * @return the persistence manager
     */
    protected DBManager getDBManager() {
        return dbManager;
    }
}
