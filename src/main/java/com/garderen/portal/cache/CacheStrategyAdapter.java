package com.garderen.portal.cache;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * A CacheStrategy that does nothing, for strategies that need only a few of the calls. The calls
 * on several keys (onGetAll, onInvalidateAll, onRemoveAll) hand each key to the call on one key.
 */
public class CacheStrategyAdapter extends CacheStrategy {

    public void onGet(Object key, Map properties) throws CacheException {
    }

    /** Hands each key to onGet. */
    public void onGetAll(Collection keys, Map properties) throws CacheException {
        for (Iterator it = keys.iterator(); it.hasNext();) {
            onGet(it.next(), properties);
        }
    }

    public void onPut(Object key, Object value, Map properties) throws CacheException {
    }

    public void onPutAll(Map entries, Map properties) throws CacheException {
    }

    public void onInvalidate(Object key) throws CacheException {
    }

    /** Hands each key to onInvalidate. */
    public void onInvalidateAll(Collection keys) throws CacheException {
        for (Iterator it = keys.iterator(); it.hasNext();) {
            onInvalidate(it.next());
        }
    }

    public void onInvalidateAll() throws CacheException {
    }

    public void onAdd(Object key, Object value, Map properties) {
    }

    public void onAddAll(Map entries, Map properties) {
    }

    public void onRemove(Object key) {
    }

    /** The Store reports the removal of given keys here; each key goes on to onRemove. */
    public void onRemoveAll(Collection keys) {
        for (Iterator it = keys.iterator(); it.hasNext();) {
            onRemove(it.next());
        }
    }

    public void onRemoveAll() {
    }
}
