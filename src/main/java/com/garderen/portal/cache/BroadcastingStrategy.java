package com.garderen.portal.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Sends each invalidation of its cache to the caches of the same name on the other nodes,
 * through the CacheFactory that made it; with invalidate-on-put, each put invalidates the key
 * there too.
 */
public class BroadcastingStrategy extends CacheStrategyAdapter {

    private final CacheFactory factory;
    private boolean invalidateOnPut = false;

    BroadcastingStrategy(CacheFactory factory) {
        this.factory = factory;
    }

    public void setInvalidateOnPut(boolean invalidateOnPut) {
        this.invalidateOnPut = invalidateOnPut;
    }

    public void onPut(Object key, Object value, Map properties) throws CacheException {
        if (invalidateOnPut) {
            onInvalidate(key);
        }
    }

    public void onInvalidate(Object key) throws CacheException {
        factory.sendInvalidation(getStore().cache.getName(), CacheFactory.KEY, key);
    }

    public void onInvalidateAll(Collection keys) throws CacheException {
        factory.sendInvalidation(getStore().cache.getName(), CacheFactory.KEYS, new ArrayList(keys));
    }

    public void onInvalidateAll() throws CacheException {
        factory.sendInvalidation(getStore().cache.getName(), null, null);
    }
}
