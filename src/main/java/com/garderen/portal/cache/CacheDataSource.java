package com.garderen.portal.cache;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Loads the value of a key that is not in the cache. Cache.get calls it on a miss and keeps
 * what it returns; a null value is not kept. Cache.getAll calls loadAll.
 */
public abstract class CacheDataSource {

    public abstract Object load(Object key, Map properties) throws CacheException;

    /**
     * Loads the values of keys missing from the cache, for Cache.getAll; this one loads each key
     * by itself.
     */
    public Map loadAll(Collection keys, Map properties) throws CacheException {
        Map loaded = new HashMap();
        for (Iterator it = keys.iterator(); it.hasNext();) {
            Object key = it.next();
            loaded.put(key, load(key, properties));
        }
        return loaded;
    }
}
