/*
 * Abstract base for cache loaders that keeps the DBManager given at construction and exposes it to
 * subclasses through getDBManager.
 */
package com.ixrotia.repository;

import com.garderen.portal.cache.CacheDataSource;

abstract class RepositoryElementReferenceCacheDataSource extends CacheDataSource {
    private DBManager dbManager;

    public RepositoryElementReferenceCacheDataSource(DBManager dbManager) {
        this.dbManager = dbManager;
    }

    protected DBManager getDBManager() {
        return this.dbManager;
    }
}
