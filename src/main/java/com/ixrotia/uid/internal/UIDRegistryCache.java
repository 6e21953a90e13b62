/*
 * Fronts a named cache of UniquelyIdentifiableMemento values keyed by UID. It passes itself as the
 * cache's data source, and load reads mementos from the DBManager and counts each successful load.
 * The constructor creates the cache with a broadcasting strategy and a live-until-unused strategy,
 * or reuses a cache already registered under the same name. Until initialized is set, get reads
 * straight from the database and invalidate queues keys in a pending list, which the constructor
 * drains once the cache exists. loadCount is a rough count of cached entries that UIDRegistry uses
 * to choose between single and full invalidation.
 */
package com.ixrotia.uid.internal;

import com.ixrotia.uid.UIDNotFoundException;
import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheAlreadyExistsException;
import com.garderen.portal.cache.CacheDataSource;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.cache.LiveUntilUnusedStrategy;
import com.garderen.portal.log.LogWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Cache representation of the UID to type mappings in the database. This class
 * primarily retrieves UniquelyIdentifiableMementos from the cache. When a
 * cache miss occurs, this class loads the typing informaiton from the DBManager
 * and records the mapping in the cache.
 * 
 * 
 */
class UIDRegistryCache extends CacheDataSource {
    /* PRIVATE */
    private static final LogWrapper LOG = new LogWrapper(
            UIDRegistry.class,"com.ixrotia.uid.internal");
    
    private DBManager dbManager;
    
    private boolean initialized = false;
    private Cache cache;
    /**
     * In seconds; multiplied by 1000 where the expiry strategy is built, giving 3,600,000.
     */
    private final int cacheExpiration = 3600;
    private final String CACHE_NAME = "com.ixrotia.uid.cache";
    /**
     * Keys invalidated before initialization; drained by the constructor and then set to null.
     */
    private List list = Collections.synchronizedList(new ArrayList());
    /**
     * Incremented on each successful load, decremented on every invalidation whether or not the
     * key was loaded, and reset by invalidateAll, so it is only an estimate and can fall below
     * zero.
     */
    private int loadCount = 0;

    /* PACKAGE */
    UIDRegistryCache(DBManager dbManager, CacheFactory factory) 
    throws CacheException {
        this.dbManager = dbManager;

        try {
            // This local strategy list shadows the pending-key field only inside the try block;
            // the drains below use the field.
            List list = new ArrayList();

            list.add(factory.createBroadcastingStrategy());
            list.add(
                new LiveUntilUnusedStrategy(getCacheExpiration() * 1000L));
            cache = factory.createCache(getCacheName(), list, this);
        } catch (CacheAlreadyExistsException e) {
            // If a cache with this name already exists, that cache is reused.
            cache = factory.getCache(getCacheName());
        }
        
        // Set before draining so that new invalidations go straight to the cache instead of the
        // pending list.
        initialized = true;
        while(list.size() > 0) {
            try {
                cache.invalidate(list.remove(0)); 
            } catch(CacheException cex) {
                // ignore here.
            }
        }
        
        // invalidate rechecks initialized inside a block synchronized on this, so a key queued
        // just before the flag became visible is drained here, and no key can be queued after this
        // block.
        synchronized (this) {
            while(list.size() > 0) {
                try {
                    cache.invalidate(list.remove(0));
                } catch(CacheException cex) {
                    // ignore here.
                }
            }
        }
        list = null;    
    }

    String getCacheName() {
        return CACHE_NAME;
    }

    /**
     * Once initialized, misses are served by the cache calling back into load; a CacheException is
     * logged and yields null. Before initialization, the value is loaded directly and nothing is
     * cached.
     */
    UniquelyIdentifiableMemento get(String key) {
        UniquelyIdentifiableMemento memento = null;

        if (initialized) {
            try {
                memento = (UniquelyIdentifiableMemento) cache.get(key);
            } catch (CacheException e) {
                LOG.debug("Could not retrieve value from cache for key " + key);
            }
        } else {
            LOG.info("UIDRegistryCache not initialized, loading value directly from database for key " +
                        key);
            memento = (UniquelyIdentifiableMemento) load(key);
        }

        return memento;
    }

    /**
     * Before initialization, the key is queued under the lock; if the constructor set initialized
     * in the meantime, the recheck fails and the key is invalidated directly.
     */
    void invalidate(Object key) {
        if (initialized) {
            try {
                cache.invalidate(key);
            } catch (CacheException e) {
                LOG.debug("Could not invalidate value from cache with key " +
                           key);
            }
            loadCount--;
        } else {
            boolean added = false;
            
            synchronized(this) {
                if(!initialized) {
                    list.add(key);
                    added = true;
                }
            }
            if(!added) {
                try {
                    cache.invalidate(key);
                } catch (CacheException e) {
                    LOG.debug("Could not invalidate value from cache with key " +
                            key);
                }                 
            }
            
        }
    }

    /**
     * Does nothing before initialization; unlike single invalidations, a full clear is not queued.
     */
    void invalidateAll() {
        if (initialized) {
            try {
                cache.invalidateAll();
            } catch (CacheException e) {
                LOG.debug("Could not invalidate cache: " + CACHE_NAME);
            }
            loadCount = 0;
        }
    }

    int getEstimatedCacheCount() {
        return loadCount;
    }

    private int getCacheExpiration() {
        return cacheExpiration;
    }

    /**
     * The map argument is ignored; loading depends only on the key.
     */
    public Object load(Object key, Map map) {
        return this.load(key);
    }

    /**
     * A UID missing from the database yields null and is not counted; a key that is not a String
     * throws ClassCastException.
     */
    public Object load(Object key) {
        UniquelyIdentifiableMemento memento = null;

        try {
            memento = dbManager.getUniquelyIdentifiable((String) key);
            loadCount++;
        } catch (UIDNotFoundException unfe) {}

        return memento;
    }
}
