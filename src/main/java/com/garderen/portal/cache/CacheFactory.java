package com.garderen.portal.cache;

import com.garderen.portal.cache.internal.CacheBroadcastListener;
import com.garderen.portal.cache.internal.CacheBroadcaster;
import com.garderen.portal.log.LogWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Makes and holds the cache regions of this node, under their names. The start binds one
 * instance under CONTEXT_URI. Its CacheBroadcaster carries the invalidations that a
 * BroadcastingStrategy sends to the regions of the same name on the other nodes, and a daemon
 * timer calls onPeriod on every Periodical strategy once each period.
 */
public class CacheFactory {

    public static final String CONTEXT_URI = "com.garderen.portal.cache.CacheFactory";

    static final String INVALIDATE_EVENT = "com.garderen.portal.cache.invalidate";
    static final String CACHE = "cache";
    static final String KEY = "key";
    static final String KEYS = "keys";

    /** One minute between two calls of onPeriod. */
    static final long PERIOD = 60 * 1000;

    private static final LogWrapper LOG = new LogWrapper(CacheFactory.class, "com.garderen.portal.cache");

    private final Map caches = new HashMap();
    private final CacheBroadcaster broadcaster;

    /**
     * @param broadcaster an initialised broadcaster, such as a BroadcasterImpl after init()
     */
    public CacheFactory(CacheBroadcaster broadcaster) throws CacheException {
        this.broadcaster = broadcaster;
        broadcaster.addListener(INVALIDATE_EVENT, new CacheBroadcastListener() {
            public void broadcastReceived(Map params) {
                invalidateReceived(params);
            }
        });
        new Timer("Cache strategy timer", true).schedule(new TimerTask() {
            public void run() {
                onPeriod();
            }
        }, PERIOD, PERIOD);
    }

    public Cache createCache(String name, List strategies) throws CacheException {
        return createCache(name, strategies, null);
    }

    /**
     * @throws CacheAlreadyExistsException when a cache of that name is defined; its strategies
     *         and data source stay as they were
     */
    public synchronized Cache createCache(String name, List strategies, CacheDataSource dataSource) throws CacheException {
        if (caches.containsKey(name)) {
            throw new CacheAlreadyExistsException("Cache " + name + " already exists.");
        }
        Cache cache = new Cache(name, new ArrayList(strategies), dataSource);
        caches.put(name, cache);
        return cache;
    }

    public synchronized Cache getCache(String name) throws NoSuchCacheException {
        Cache cache = (Cache) caches.get(name);
        if (cache == null) {
            throw new NoSuchCacheException("No cache named " + name + ".");
        }
        return cache;
    }

    public BroadcastingStrategy createBroadcastingStrategy() {
        return new BroadcastingStrategy(this);
    }

    /**
     * Sends the invalidation of one key (KEY), of given keys (KEYS, a list) or, with a null
     * argName, of every entry. A Hashtable holds no null, so a null key goes as a list of that key.
     */
    void sendInvalidation(String cacheName, String argName, Object arg) throws CacheException {
        Hashtable params = new Hashtable();
        params.put(CACHE, cacheName);
        if (KEY.equals(argName) && arg == null) {
            argName = KEYS;
            arg = Collections.singletonList(null);
        }
        if (argName != null) {
            params.put(argName, arg);
        }
        broadcaster.sendEvent(INVALIDATE_EVENT, params);
    }

    /** Applies an invalidation sent by another node, if this node has that cache. */
    void invalidateReceived(Map params) {
        Cache cache;
        synchronized (this) {
            cache = (Cache) caches.get(params.get(CACHE));
        }
        if (cache == null) {
            return;
        }
        try {
            if (params.containsKey(KEY)) {
                cache.invalidate(params.get(KEY), false);
            } else {
                cache.invalidateAll((Collection) params.get(KEYS), false);
            }
        } catch (CacheException e) {
            LOG.error("Could not apply the invalidation received for cache " + params.get(CACHE), e);
        }
    }

    void onPeriod() {
        List all;
        synchronized (this) {
            all = new ArrayList(caches.values());
        }
        for (Iterator it = all.iterator(); it.hasNext();) {
            for (Iterator st = ((Cache) it.next()).getStrategies().iterator(); st.hasNext();) {
                Object strategy = st.next();
                if (strategy instanceof Periodical) {
                    ((Periodical) strategy).onPeriod(PERIOD);
                }
            }
        }
    }
}
