package com.garderen.portal.portlet.management.internal.implementation.provider.jsr.cache;

import com.garderen.portal.portlet.management.internal.implementation.util.MultiValuedMap;
import com.garderen.portal.portlet.management.internal.managementspi.cache.CacheNotifier;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Records, for each invalidation key, every cache key that shares it, so one request can
 * invalidate many cached entries.
 */
public final class CacheNotifierImpl implements CacheNotifier {

    private MultiValuedMap multiValuedMap;

    public CacheNotifierImpl() {
        multiValuedMap = new MultiValuedMap();
    }

    /*
     * We receive a key, and extract the invalidation key from it. With the
     * invalidation key, we know what cache keys would be positioned from
     * 'higher' in the hierarchy, thus putting a many-to-one relationship
     * between the invalidation key and a given jsr cache key.
     */
    public void put(Object key) {
        // Null keys and keys of other types are ignored silently.
        if (key != null && key instanceof JsrPortletCacheKey) {
            JsrPortletCacheKey cacheKey = (JsrPortletCacheKey) key;
            JsrPortletCacheKey.InvalidationKey invalidationKey = cacheKey
                    .getInvalidationKey();
            multiValuedMap.put(invalidationKey, cacheKey);
        }
    }

    /*
     * We extract the invalidation key from the given key, and return the set
     * of cache keys that were registered to be 'children' of that hierarchy.
     * An empty set is returned when there are none.
     */

    public Set getInvalidationKeys(JsrPortletCacheKey cacheKey) {

        List invalidationKeys = null;
        if (cacheKey != null) {
            // The cast expects MultiValuedMap.get to return a List.
            invalidationKeys = (List) multiValuedMap.get(cacheKey
                    .getInvalidationKey());
        }
        if (invalidationKeys == null) {
            invalidationKeys = new ArrayList();
        }

        // A copy is returned so callers cannot change the map. Duplicate keys collapse, and a null
        // or unknown key gives an empty set.
        return new HashSet(invalidationKeys);
    }
}
