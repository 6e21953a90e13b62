package com.garderen.portal.cache;

import java.util.Collection;
import java.util.Map;

/**
 * A rule of a cache region. The on* methods named after the Cache calls (get, put, invalidate)
 * run before the cache does the call; onAdd and onRemove run when the Store gains or loses an
 * entry, whatever the cause (a put, a load, an expiry, an eviction or an invalidation).
 */
public abstract class CacheStrategy {

    private Store store;

    public void setStore(Store store) {
        this.store = store;
    }

    public Store getStore() {
        return store;
    }

    public abstract void onGet(Object key, Map properties) throws CacheException;

    public abstract void onGetAll(Collection keys, Map properties) throws CacheException;

    public abstract void onPut(Object key, Object value, Map properties) throws CacheException;

    public abstract void onPutAll(Map entries, Map properties) throws CacheException;

    public abstract void onInvalidate(Object key) throws CacheException;

    public abstract void onInvalidateAll(Collection keys) throws CacheException;

    public abstract void onInvalidateAll() throws CacheException;

    public abstract void onAdd(Object key, Object value, Map properties);

    public abstract void onAddAll(Map entries, Map properties);

    public abstract void onRemove(Object key);

    public abstract void onRemoveAll(Collection keys);

    public abstract void onRemoveAll();
}
