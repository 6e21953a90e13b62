/*
 * Records cache keys grouped by their invalidation key, which holds user and portlet, in a
 * multi-valued map. Invalidation can then fetch every render key stored for one user and portlet.
 */
package com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.cache;

import com.garderen.portal.portlet.management.internal.implementation.util.MultiValuedMap;
import com.garderen.portal.portlet.management.internal.managementspi.cache.CacheNotifier;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CacheNotifierImpl
  implements CacheNotifier
{
  private MultiValuedMap multiValuedMap = new MultiValuedMap();

  public void put(Object key)
  {
    // Null keys and keys of other types are ignored without error.
    if ((key == null) || (!(key instanceof WsrpPortletCacheKey))) return;

    WsrpPortletCacheKey cacheKey = (WsrpPortletCacheKey)key;
    WsrpPortletCacheKey.InvalidationKey invalidationKey = cacheKey.getInvalidationKey();
    this.multiValuedMap.put(invalidationKey, cacheKey);
  }

  public Set getInvalidationKeys(WsrpPortletCacheKey cacheKey)
  {
    List invalidationKeys = null;

    if (cacheKey != null) {
      Object cachedValue = this.multiValuedMap.get(cacheKey.getInvalidationKey());

      // The values stored under one invalidation key are read as a List.
      if (cachedValue != null) invalidationKeys = (List)cachedValue;
    }

    if (invalidationKeys == null) invalidationKeys = new ArrayList();

    // Returns a new set on each call; it is empty for a null key or when nothing is recorded, and
    // repeated entries collapse.
    return new HashSet(invalidationKeys);
  }
}
