package com.garderen.portal.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A named cache region made by CacheFactory.createCache. Each call first goes through the
 * strategies in their order, then to the Store; a miss is loaded from the CacheDataSource, if
 * the region has one.
 */
public class Cache {

    private final String name;
    private final List strategies;
    private final CacheDataSource dataSource;
    private final Store store;

    Cache(String name, List strategies, CacheDataSource dataSource) {
        this.name = name;
        this.strategies = strategies;
        this.dataSource = dataSource;
        this.store = new Store(this, strategies);
        for (Iterator it = strategies.iterator(); it.hasNext();) {
            ((CacheStrategy) it.next()).setStore(store);
        }
    }

    public String getName() {
        return name;
    }

    List getStrategies() {
        return strategies;
    }

    public Object get(Object key) throws CacheException {
        return get(key, Collections.EMPTY_MAP);
    }

    /**
     * Returns the cached value, else the one the data source loads, which is then kept; null
     * when neither has one.
     */
    public Object get(Object key, Map properties) throws CacheException {
        for (Iterator it = strategies.iterator(); it.hasNext();) {
            ((CacheStrategy) it.next()).onGet(key, properties);
        }
        Object value = store.get(key);
        if (value == null && dataSource != null) {
            value = dataSource.load(key, properties);
            if (value != null) {
                store.add(key, value, properties);
            }
        }
        return value;
    }

    public Map getAll(Collection keys) throws CacheException {
        return getAll(keys, Collections.EMPTY_MAP);
    }

    /**
     * Returns the cached entries of the keys; those missing are loaded together through the data
     * source's loadAll, whose entries are kept and returned under the keys it gives them.
     */
    public Map getAll(Collection keys, Map properties) throws CacheException {
        for (Iterator it = strategies.iterator(); it.hasNext();) {
            ((CacheStrategy) it.next()).onGetAll(keys, properties);
        }
        Map result = new HashMap();
        List missing = new ArrayList();
        for (Iterator it = keys.iterator(); it.hasNext();) {
            Object key = it.next();
            Object value = store.get(key);
            if (value != null) {
                result.put(key, value);
            } else {
                missing.add(key);
            }
        }
        if (!missing.isEmpty() && dataSource != null) {
            Map loaded = dataSource.loadAll(missing, properties);
            for (Iterator it = loaded.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                if (entry.getValue() != null) {
                    store.add(entry.getKey(), entry.getValue(), properties);
                    result.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return result;
    }

    public void put(Object key, Object value) throws CacheException {
        put(key, value, Collections.EMPTY_MAP);
    }

    /**
     * The properties reach every strategy; a TimeBasedStrategy reads its override timeout and
     * never-expire properties from them.
     */
    public void put(Object key, Object value, Map properties) throws CacheException {
        for (Iterator it = strategies.iterator(); it.hasNext();) {
            ((CacheStrategy) it.next()).onPut(key, value, properties);
        }
        store.add(key, value, properties);
    }

    public void invalidate(Object key) throws CacheException {
        invalidate(key, true);
    }

    public void invalidateAll(Collection keys) throws CacheException {
        invalidateAll(keys, true);
    }

    public void invalidateAll() throws CacheException {
        invalidateAll(null, true);
    }

    /**
     * With broadcast false, as for an invalidation that came from another node, the
     * BroadcastingStrategy is left out so that the event is not sent back.
     */
    void invalidate(Object key, boolean broadcast) throws CacheException {
        for (Iterator it = strategies.iterator(); it.hasNext();) {
            CacheStrategy strategy = (CacheStrategy) it.next();
            if (broadcast || !(strategy instanceof BroadcastingStrategy)) {
                strategy.onInvalidate(key);
            }
        }
        store.remove(key);
    }

    /** A null collection invalidates every entry. */
    void invalidateAll(Collection keys, boolean broadcast) throws CacheException {
        for (Iterator it = strategies.iterator(); it.hasNext();) {
            CacheStrategy strategy = (CacheStrategy) it.next();
            if (broadcast || !(strategy instanceof BroadcastingStrategy)) {
                if (keys == null) {
                    strategy.onInvalidateAll();
                } else {
                    strategy.onInvalidateAll(keys);
                }
            }
        }
        if (keys == null) {
            store.removeAll();
        } else {
            store.removeAll(keys);
        }
    }
}
