package com.ixrotia.site;

import com.garderen.portal.cache.CacheException;

import java.util.Map;

/**
 * TypeIndexedRepositoryUIDCacheDataSource loads the repository UIDs for a site type.
 *
 */
class TypeIndexedRepositoryUIDCacheDataSource extends SiteCacheDataSource {

  /**
   * Constructs a TypeIndexedRepositoryUIDCacheDataSource
   *
   * @param dbm The <code>DBManager</code>
   */
  public TypeIndexedRepositoryUIDCacheDataSource ( DBManager dbm ) {
    super(dbm);
  }

  /**
   * Loads the repository UIDs for the site type given as key.
   *
   * @param key The site type
   * @param parameters Unused
   *
   * @return The repository UIDs of the site type
   *
   * @exception CacheException if the lookup fails
   */
  public Object load ( Object key, Map parameters ) throws CacheException {
    Object result = null;

    try {
      // The key is read through toString, so a null key throws NullPointerException rather than
      // CacheException.
      result = getDBManager().getRepositoryUIDsBySiteType(key.toString());
    } catch (SiteException e) {
      // Callers of the cache see a lookup failure only as CacheException.
      throw new CacheException(e);
    }
    return result;
  }

}
