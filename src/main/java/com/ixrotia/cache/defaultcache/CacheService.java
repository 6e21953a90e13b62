package com.ixrotia.cache.defaultcache;

import com.ixrotia.cache.CacheAlreadyExistsException;
import com.ixrotia.cache.CacheFactory;
import com.ixrotia.cache.CacheItemKey;
import com.ixrotia.cache.CacheSchemeIncompatibleException;
import com.ixrotia.cache.UnknownCacheIDException;
import com.ixrotia.services.Service;

import java.io.Serializable;

/**
 * Performs assorted actions with regard to cached items.
 *
 */
public interface CacheService extends Service, CacheFactory
{
    /**
     * Methods on this service report an unknown cacheID in different ways, so each call site needs
     * its own handling. expire(...) and itemSetExists() return false. get() declares no checked
     * exception and documents null when no item matches. cache(...), getExtraParams,
     * setExtraParams and getItemSet(String) declare UnknownCacheIDException. As on CacheItemSet,
     * the cache overloads are chosen by the item's compile-time type, so an item in an Object
     * variable uses the Object overload even when its runtime class is String. An expirationPeriod
     * of 0 means no expiration on every overload. For getItemSet with flags, cachingScheme is one
     * of the CacheItemSet.SCHEME_* values. Likewise, passivationPeriod takes
     * CacheItemSet.PASSIFY_NEVER to disable passivation rather than 0.
     */
    public long getCurrentPulse();
    
    /**
     * No unit is stated for this period. The passivation period in CacheItemSet is documented in
     * milliseconds, so confirm the unit before combining the two values.
     */
    public long getHeartbeatPeriod();
    
    /**
     * Expire an entire region associated with the given key
     *
     * @param cacheID the key to the cache region that is to be expired
     * @return <code>true</code> if a region associated with the given key was found and successfully expired
     */
    public boolean expire(String cacheID);
    
    /**
     * Expire a spefcific item associated with the region associated with the given key
     *
     * @param cacheID the key to the cache region that is to be expired
     * @param cacheItemKey the key to the cache item that is to be expired
     * @return <code>true</code> if a region associated with the given key was found and successfully expired
     */
    public boolean expire(String cacheID, CacheItemKey cacheItemKey);
    
    /**
     * Add an item to the <code>CacheItemSet</code> identified by the given cache key
     *
     * @param cacheID the cache key
     * @param item the item to be added
     * @param key the key associated for the item
     * @param expirationPeriod the expiration period for this item, 0 for no expiration
     * @throws UnknownCacheIDException if the given cache key could not be matched to a known region
     * @throws CacheSchemeIncompatibleException if the item to be cached is not serializable and {@link CacheItemSet#getCachingScheme} requires serializability
     */
    public void cache(String cacheID, String item, CacheItemKey key, long expirationPeriod) throws UnknownCacheIDException, CacheSchemeIncompatibleException;
    
    /**
     * Add an item to the <code>CacheItemSet</code> identified by the given cache key
     *
     * @param cacheID the cache key
     * @param item the item to be added
     * @param key the key associated for the item
     * @param extraParams extra parameters
     * @param expirationPeriod the expiration period for this item, 0 for no expiration
     * @throws UnknownCacheIDException if the given cache key could not be matched to a known region
     * @throws CacheSchemeIncompatibleException if the item to be cached is not serializable and {@link CacheItemSet#getCachingScheme} requires serializability
     */
    public void cache(String cacheID, String item, CacheItemKey key, Object extraParams, long expirationPeriod) throws UnknownCacheIDException, CacheSchemeIncompatibleException;    

    /**
     * Add an item to the <code>CacheItemSet</code> identified by the given cache key
     *
     * @param cacheID the cache key
     * @param item the item to be added
     * @param key the key associated for the item
     * @param expirationPeriod the expiration period for this item, 0 for no expiration
     * @throws UnknownCacheIDException if the given cache key could not be matched to a known region
     * @throws CacheSchemeIncompatibleException if the item to be cached is not serializable and {@link CacheItemSet#getCachingScheme} requires serializability
     */
    public void cache(String cacheID, ResourceMeasureable item, CacheItemKey key, long expirationPeriod) throws UnknownCacheIDException, CacheSchemeIncompatibleException;
    
    /**
     * Add an item to the <code>CacheItemSet</code> identified by the given cache key
     *
     * @param cacheID the cache key
     * @param item the item to be added
     * @param key the key associated for the item
     * @param extraParams extra parameters
     * @param expirationPeriod the expiration period for this item, 0 for no expiration
     * @throws UnknownCacheIDException if the given cache key could not be matched to a known region
     * @throws CacheSchemeIncompatibleException if the item to be cached is not serializable and {@link CacheItemSet#getCachingScheme} requires serializability
     */
    public void cache(String cacheID, ResourceMeasureable item, CacheItemKey key, Object extraParams, long expirationPeriod) throws UnknownCacheIDException, CacheSchemeIncompatibleException;  
    
    /**
     * Add an item to the <code>CacheItemSet</code> identified by the given cache key
     *
     * @param cacheID the cache key
     * @param item the item to be added
     * @param key the key associated for the item
     * @param expirationPeriod the expiration period for this item, 0 for no expiration
     * @throws UnknownCacheIDException if the given cache key could not be matched to a known region
     * @throws CacheSchemeIncompatibleException if the item to be cached is not serializable and {@link CacheItemSet#getCachingScheme} requires serializability
     */
    public void cache(String cacheID, Serializable item, CacheItemKey key, long expirationPeriod) throws UnknownCacheIDException, CacheSchemeIncompatibleException;
    
    /**
     * Add an item to the <code>CacheItemSet</code> identified by the given cache key
     *
     * @param cacheID the cache key
     * @param item the item to be added
     * @param key the key associated for the item
     * @param extraParams extra parameters
     * @param expirationPeriod the expiration period for this item, 0 for no expiration
     * @throws UnknownCacheIDException if the given cache key could not be matched to a known region
     * @throws CacheSchemeIncompatibleException if the item to be cached is not serializable and {@link CacheItemSet#getCachingScheme} requires serializability
     */
    public void cache(String cacheID, Serializable item, CacheItemKey key, Object extraParams, long expirationPeriod) throws UnknownCacheIDException, CacheSchemeIncompatibleException;

    /**
     * Add an item to the <code>CacheItemSet</code> identified by the given cache key
     *
     * @param cacheID the cache key
     * @param item the item to be added
     * @param key the key associated for the item
     * @param expirationPeriod the expiration period for this item, 0 for no expiration
     * @throws UnknownCacheIDException if the given cache key could not be matched to a known region
     * @throws CacheSchemeIncompatibleException if the item to be cached is not serializable and {@link CacheItemSet#getCachingScheme} requires serializability
     */
    public void cache(String cacheID, Object item, CacheItemKey key, long expirationPeriod) throws UnknownCacheIDException, CacheSchemeIncompatibleException;
    
    /**
     * Add an item to the <code>CacheItemSet</code> identified by the given cache key
     *
     * @param cacheID the cache key
     * @param item the item to be added
     * @param key the key associated for the item
     * @param extraParams extra parameters
     * @param expirationPeriod the expiration period for this item, 0 for no expiration
     * @throws UnknownCacheIDException if the given cache key could not be matched to a known region
     * @throws CacheSchemeIncompatibleException if the item to be cached is not serializable and {@link CacheItemSet#getCachingScheme} requires serializability
     */
    public void cache(String cacheID, Object item, CacheItemKey key, Object extraParams, long expirationPeriod) throws UnknownCacheIDException, CacheSchemeIncompatibleException;    
    
    /**
     * Get an item out of the <code>CacheItemSet</code> identified by the given cache key
     *
     * @param cacheID the cache key
     * @param key the key associated for the item
     * @return the contents of the <code>CacheItemSet</code> indexed by the given cache key or <code>null</code> if no item 
     * could be matched to the given key
     */
    public Object get(String cacheID, CacheItemKey key);
    
    /**
     * Get the extra parameters associated with the item set identified by the given cache key and the item within that set
     * associated with the given <code>CacheItemKey</code>
     *
     * @param cacheID the cache key
     * @param cacheItemKey the key for the item in question
     * @return the extra parameters associated with the item set identified by the given cache key and the item within that set
     * associated with the given <code>CacheItemKey</code>
     * @throws UnknownCacheIDException if the given cache key could not be matched to a known region
     */
    public Object getExtraParams(String cacheID, CacheItemKey cacheItemKey) throws UnknownCacheIDException;

    /**
     * Set the extra parameters associated with the item set identified by the given cache key and the item within that set
     * associated with the given <code>CacheItemKey</code>. This will have no effect
     * if either the item set or the item is not in the cache.
     *
     * @param cacheID the cache key
     * @param cacheItemKey the key for the item in question
     * @param extraParams the extra parameters
     * @throws UnknownCacheIDException if the given cache key could not be matched to a known region
     */
    public void setExtraParams(String cacheID, CacheItemKey cacheItemKey, Object extraParams) throws UnknownCacheIDException;
    
    /**
     * Get (or create) the <code>CacheItemSet</code> identified by the given cache key
     *
     * @return the <code>CacheItemSet</code> identified by the given cache key
     * @param specialistSensitive <code>true</code> if the region is sensitive to the current specialist, otherwise <code>false</code>
     * @param cacheID the key that identifies the region to which this item set will belong
     * @param userSensitive <code>true</code> if the region is sensitive to the current user, otherwise <code>false</code>
     * @param beanSensitive <code>true</code> if the region is sensitive to the current bean, otherwise <code>false</code>
     * @param viewSensitive <code>true</code> if the region is sensitive to the current view, otherwise <code>false</code>
     * @param localeSensitive <code>true</code> if the region is sensitive to the current locale, otherwise <code>false</code>
     * @param documentTypeSensitive <code>true</code> if the region is sensitive to the current document type, otherwise <code>false</code>
     * @param domainSensitive <code>true</code> if the region is sensitive to the current domain, otherwise <code>false</code>
     * @param passivationPeriod the period in milliseconds between calls to <code>getLastAccessTimestamp</code> and an item being passivated out to disk.
     * To set the cache to not passivate any out to disk, set this to PASSIFY_NEVER.
     * @param cachingScheme one of SCHEME_MEMORY, SCHEME_LOCAL, or SCHEME_CLUSTER. 
     */
    public CacheItemSet getItemSet(String cacheID, boolean specialistSensitive, boolean userSensitive,
            boolean beanSensitive, boolean viewSensitive, boolean localeSensitive, boolean documentTypeSensitive, boolean domainSensitive, long passivationPeriod, int cachingScheme)
    throws CacheAlreadyExistsException;
    
    /**
     * Get the <code>CacheItemSet</code> identified by the given cache key
     *
     * @return the <code>CacheItemSet</code> identified by the given cache key
     * @param cacheID the key that identifies the region to which this item set belongs
     * @throws UnknownCacheIDException if the given cache key could not be matched to a known region
     */
    public CacheItemSet getItemSet(String cacheID) throws UnknownCacheIDException;
    
    /**
     * Determine whether or not an item set identified by a given cache key exists
     *
     * @return <code>true</code> if an item set identified by the given cache key already exists, otherwise <code>false</code>
     * @param cacheID the key that identifies the region to which this item set will belong
     */
    public boolean itemSetExists(String cacheID);
    
}
