package com.garderen.portal.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The entries of one cache region. Every entry that it gains or loses is reported to the
 * strategies of the region: onAdd for each entry, onRemoveAll with the keys that were really
 * there for a removal by key, and onRemoveAll() when it is emptied.
 */
public class Store {

    private final Map entries = new HashMap();
    private final List strategies;
    final Cache cache;

    Store(Cache cache, List strategies) {
        this.cache = cache;
        this.strategies = strategies;
    }

    synchronized Object get(Object key) {
        return entries.get(key);
    }

    synchronized void add(Object key, Object value, Map properties) {
        entries.put(key, value);
        for (Iterator it = strategies.iterator(); it.hasNext();) {
            ((CacheStrategy) it.next()).onAdd(key, value, properties);
        }
    }

    public void remove(Object key) {
        removeAll(Collections.singleton(key));
    }

    public synchronized void removeAll(Collection keys) {
        List removed = new ArrayList();
        for (Iterator it = keys.iterator(); it.hasNext();) {
            Object key = it.next();
            if (entries.containsKey(key)) {
                entries.remove(key);
                removed.add(key);
            }
        }
        if (removed.isEmpty()) {
            return;
        }
        for (Iterator it = strategies.iterator(); it.hasNext();) {
            ((CacheStrategy) it.next()).onRemoveAll(removed);
        }
    }

    public synchronized void removeAll() {
        entries.clear();
        for (Iterator it = strategies.iterator(); it.hasNext();) {
            ((CacheStrategy) it.next()).onRemoveAll();
        }
    }
}
