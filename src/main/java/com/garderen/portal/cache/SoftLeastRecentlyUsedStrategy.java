package com.garderen.portal.cache;

import com.garderen.portal.util.internal.SoftCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps the most recently used keys in the store, at most numKeys of them. An entry pushed out
 * goes to a SoftCache, where the garbage collector may drop it; until then a get of its key puts
 * it back in the store. Its invalidation, or its removal for any other cause, drops the soft
 * copy too.
 */
public class SoftLeastRecentlyUsedStrategy extends SizeBasedStrategy {

    /** keys in the store, least recently used first */
    private final LinkedHashSet used = new LinkedHashSet();
    private final SoftCache pushedOut = new SoftCache(false);

    public SoftLeastRecentlyUsedStrategy(int numKeys) {
        super(numKeys);
    }

    public void onGet(Object key, Map properties) throws CacheException {
        Object value = pushedOut.remove(key);
        synchronized (this) {
            if (used.remove(key)) {
                used.add(key);
                return;
            }
        }
        if (value != null) {
            getStore().add(key, value, properties);
        }
    }

    public void onAdd(Object key, Object value, Map properties) {
        List eldest = new ArrayList();
        synchronized (this) {
            used.remove(key);
            used.add(key);
            for (Iterator it = used.iterator(); used.size() - eldest.size() > getNumKeys();) {
                eldest.add(it.next());
            }
        }
        for (Iterator it = eldest.iterator(); it.hasNext();) {
            Object old = it.next();
            Object oldValue = getStore().get(old);
            getStore().remove(old);
            if (oldValue != null) {
                pushedOut.put(old, oldValue);
            }
        }
    }

    public void onInvalidate(Object key) throws CacheException {
        pushedOut.remove(key);
    }

    public void onInvalidateAll() throws CacheException {
        pushedOut.clear();
    }

    public void onRemove(Object key) {
        synchronized (this) {
            used.remove(key);
        }
        pushedOut.remove(key);
    }

    public void onRemoveAll() {
        synchronized (this) {
            used.clear();
        }
        pushedOut.clear();
    }
}
