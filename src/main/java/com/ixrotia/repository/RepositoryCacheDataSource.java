/*
 * Cache loader that fetches a single repository through the database manager, using the cache
 * key's string form for the lookup and ignoring the properties map.
 */
package com.ixrotia.repository;

import com.garderen.portal.cache.CacheException;

import java.util.Map;

class RepositoryCacheDataSource extends RepositoryElementReferenceCacheDataSource {
  public RepositoryCacheDataSource(DBManager dbManager) {
    super(dbManager);
  }

  /**
   * @see com.garderen.portal.cache.CacheDataSource#load(java.lang.Object, java.util.Map)
   */
  public Object load(Object key, Map properties) throws CacheException {
    Object result = null;
    try
    {
      result = getDBManager().loadRepository(key.toString());
    }
    catch(CannotLoadRepositoryException ex)
    {
      // A load failure becomes a CacheException that carries the key and the cause.
      throw new CacheException("[Repository] [Cache] Cannot load repository " + key,ex);
    }
    return result;
  }
}
