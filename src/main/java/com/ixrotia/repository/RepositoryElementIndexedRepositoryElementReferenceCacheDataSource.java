/*
 * Cache loader that returns the references for one repository element, keyed by that element's
 * identifier, by calling loadRERs on the inherited DBManager with the two remaining arguments
 * null.
 */
package com.ixrotia.repository;

import com.garderen.portal.cache.CacheException;

import java.util.Collections;
import java.util.Map;

class RepositoryElementIndexedRepositoryElementReferenceCacheDataSource extends RepositoryElementReferenceCacheDataSource
{
  public RepositoryElementIndexedRepositoryElementReferenceCacheDataSource(DBManager dbManager)
  {
    super(dbManager);
  }

  /**
   * @see com.garderen.portal.cache.CacheDataSource#load(java.lang.Object, java.util.Map)
   */
  public Object load(Object key, Map properties) throws CacheException
  {
    Object result = Collections.EMPTY_SET;
    try
    {
      // The key's string form is the only value passed, and the properties map is not consulted.
      result = getDBManager().loadRERs(key.toString(), null, null);
    }
    catch (CannotLoadRepositoryElementReferenceException ex)
    {
      // A load failure is rethrown as a CacheException naming the key.
      throw new CacheException("[Repository] [Cache] Cannot load RERs for repository element " + key, ex);
    }
    return result;
  }
}
