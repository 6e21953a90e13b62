package com.ixrotia.cache.defaultcache;

import com.ixrotia.cache.CacheItemKey;
import com.ixrotia.cache.CacheRegion;
import com.ixrotia.cache.CacheSchemeIncompatibleException;

import java.io.Serializable;

/**
 * A collection of items within a <code>CacheRegion</code>. Unlike a <code>CacheRegion</code> all of the items
 * in the set share the same properties; they're all larger or smaller than a given size, and they're expired
 * after a certain set amount of time, at their own designated time offset from creation/access. Items may be added
 * to the set by calling addItem(); this will only cache the item if the item is within the bounds of the set. The
 * item is added to the underlying data cacher, and added to the iterator. Every so often our ExpirationTimer
 * will traverse the cache set and expire items that are over their expiration date. This method is notified
 * as to what items should be expired by the use of an ExpirationQueue.
 */
public interface CacheItemSet extends CacheRegion
{	
    /**
     * Get a reference to the <code>CacheService</code> to which this region belongs
     *
     * @return a reference to the <code>CacheService</code> to which this region belongs
     */
    public CacheService getCacheService();
    
    /**
     * Get the key that identifies this region
     *
     * @return the key that identifies this region
     */
    public String getCacheID();    
    
    /**
     * Indicates whether or not this region is specialist sensitive
     *
     * @return <code>true</code> if the region is sensitive to the current specialist, otherwise <code>false</code>
     */
    public boolean isSpecialistSensitive();
    
    /**
     * Indicates whether or not this region is user sensitive
     *
     * @return <code>true</code> if the region is user sensitive to the current user, otherwise <code>false</code>
     */
    public boolean isUserSensitive();
    
    /**
     * Indicates whether or not this region is bean sensitive
     *
     * @return <code>true</code> if the region is bean sensitive to the current bean, otherwise <code>false</code>
     */    
    public boolean isBeanSensitive();
    
    /**
     * Indicates whether or not this region is view sensitive
     *
     * @return <code>true</code> if the region is view sensitive to the current view, otherwise <code>false</code>
     */
    public boolean isViewSensitive();
    
    /**
     * Indicates whether or not this region is locale sensitive
     *
     * @return <code>true</code> if the region is locale sensitive to the current locale, otherwise <code>false</code>
     */
    public boolean isLocaleSensitive();
    
    /**
     * Indicates whether or not this region is document type sensitive
     *
     * @return <code>true</code> if the region is document type sensitive to the current document type, otherwise <code>false</code>
     */
    public boolean isDocumentTypeSensitive();
    
    /**
     * Indicates whether or not this region is domain sensitive
     *
     * @return <code>true</code> if the region is domain sensitive, otherwise <code>false</code>
     */
    public boolean isDomainSensitive();
    
    /**
     * Get the "literalization" of the <code>CacheItemKey</code> provided, this takes arguments and the CacheID into account
     * 
     * @param itemKey the key for the item in question
     * @return the "literalization" of the <code>CacheItemKey</code> provided, this takes arguments and teh CacheID into account
     */
    public String getUniqueKeyString(CacheItemKey itemKey);
    
    /**
     * The limit on the maximum amount of memory this <code>CacheItemSet</code >can use, in bytes.
     *
     * @return the limit on the maximum amount of memory this <code>CacheItemSet</code> can use, in bytes.
     */
    public int getMaximumTotalMemoryFootprint();
    
    /**
     * Sentinel for "no memory limit", returned by getMaximumTotalMemoryFootprint(). Because it
     * equals the largest int, a real limit of 2,147,483,647 bytes cannot be told apart from
     * "unlimited". Adding anything to it in int arithmetic wraps negative (Integer.MAX_VALUE + 1
     * == Integer.MIN_VALUE), so a check like used + size <= limit has to test for this sentinel
     * first or compute in long.
     */
    public static final int FOOTPRINT_UNLIMITED = Integer.MAX_VALUE;
    
    /**
     * Add an item to this specific <code>CacheItemSet</code>
     *
     * @param item the item to be cached
     * @param cacheItemKey the key for the item in question
     * @param expirationPeriod the expiration period for this item, 0 for no expiration
     */
    public void addItem(String item, CacheItemKey cacheItemKey, long expirationPeriod);
    
    /**
     * Add an item to this specific <code>CacheItemSet</code>
     *
     * @param item the item to be cached
     * @param cacheItemKey the key for the item in question
     * @param extraParams extra parameters
     * @param expirationPeriod the expiration period for this item, 0 for no expiration
     */
    public void addItem(String item, CacheItemKey cacheItemKey, Object extraParams, long expirationPeriod);
    
    /**
     * Add an item to this specific <code>CacheItemSet</code>
     *
     * @param item the item to be cached
     * @param cacheItemKey the key for the item in question
     * @param expirationPeriod the expiration period for this item, 0 for no expiration
     * @throws CacheSchemeIncompatibleException if the item to be cached is not serializable and {@link #getCachingScheme()} requires serializability
     */
    public void addItem(ResourceMeasureable item, CacheItemKey cacheItemKey, long expirationPeriod) throws CacheSchemeIncompatibleException;

    
    /**
     * Add an item to this specific <code>CacheItemSet</code>
     *
     * @param item the item to be cached
     * @param cacheItemKey the key for the item in question
     * @param extraParams extra parameters
     * @param expirationPeriod the expiration period for this item, 0 for no expiration
     * @throws CacheSchemeIncompatibleException if the item to be cached is not serializable and {@link #getCachingScheme()} requires serializability
     */
    public void addItem(ResourceMeasureable item, CacheItemKey cacheItemKey, Object extraParams, long expirationPeriod) throws CacheSchemeIncompatibleException;
    
    /**
     * Add an item to this specific <code>CacheItemSet</code>
     *
     * @param item the item to be cached
     * @param cacheItemKey the key for the item in question
     * @param expirationPeriod the expiration period for this item, 0 for no expiration
     */
    public void addItem(Serializable item, CacheItemKey cacheItemKey, long expirationPeriod);

    
    /**
     * Add an item to this specific <code>CacheItemSet</code>
     *
     * @param item the item to be cached
     * @param cacheItemKey the key for the item in question
     * @param extraParams extra parameters
     * @param expirationPeriod the expiration period for this item, 0 for no expiration
     */
    public void addItem(Serializable item, CacheItemKey cacheItemKey, Object extraParams, long expirationPeriod);
    
    /**
     * Add an item to this specific <code>CacheItemSet</code>
     *
     * @param item the item to be cached
     * @param cacheItemKey the key for the item in question
     * @param expirationPeriod the expiration period for this item, 0 for no expiration
     * @throws CacheSchemeIncompatibleException if the item to be cached is not serializable and {@link #getCachingScheme()} requires serializability
     */
    public void addItem(Object item, CacheItemKey cacheItemKey, long expirationPeriod) throws CacheSchemeIncompatibleException;

    
    /**
     * Add an item to this specific <code>CacheItemSet</code>
     *
     * @param item the item to be cached
     * @param cacheItemKey the key for the item in question
     * @param extraParams extra parameters
     * @param expirationPeriod the expiration period for this item, 0 for no expiration
     * @throws CacheSchemeIncompatibleException if the item to be cached is not serializable and {@link #getCachingScheme()} requires serializability
     */
    public void addItem(Object item, CacheItemKey cacheItemKey, Object extraParams, long expirationPeriod) throws CacheSchemeIncompatibleException;    
    
    /**
     * Get the extra parameters associated with the item keyed by the given <code>CacheItemKey</code>
     *
     * @param cacheItemKey the key for the item in question
     * @return the extra parameters associated with the item keyed by the given <code>CacheItemKey</code>
     */
    public Object getExtraParams(CacheItemKey cacheItemKey);
    
    /**
     * Set the extra parameters associated with the item keyed by the given <code>CacheItemKey</code>. This will have no effect
     * if the item is not in the cache.
     *
     * @param cacheItemKey the key for the item in question
     * @param extraParams the extra parameters set by the user
     */
    public void setExtraParams(CacheItemKey cacheItemKey, Object extraParams);
    
    /**
     * Get an item out of this specific <code>CacheItemSet</code>
     *
     * @param cacheItemKey the key for the item in question
     */
    public Object getItem(CacheItemKey cacheItemKey);
    
    /**
     * Specifies the caching scheme to use for this cache, will be one of SCHEME_MEMORY, SCHEME_LOCAL, or
     * SCHEME_CLUSTER. 
     * If SCHEME_MEMORY is selected:
     * - the cache items have no requirement for serializability.
     * - objects cached must implement ResourceMeasureable.
     * - a memory limit must be set.
     * - passivation will not occur.
     * If SCHEME_LOCAL is selected:
     * - cache items must implement Serializable.
     * - a memory limit must be set.
     * - passivation protocol must be specified.
     * If SCHEME_CLUSTER is selected:
     * - cache items must implement Serializable.
     * - a memory limit must not be set. (ie, "cache to disk" policy)
     * - passivation could optionally be triggered.
     */
    public static final int SCHEME_MEMORY = 1;
    /**
     * The scheme values 1, 2 and 4 are separate bits, so (2 & 4) == 0 and no two schemes share a
     * bit. getCachingScheme() is documented to return exactly one of them, so compare with ==. If
     * a scheme is ever added and values are tested with &, give it an unused power of two, with 8
     * being the next.
     */
    public static final int SCHEME_LOCAL = 2;
    /**
     * SCHEME_CLUSTER is the only scheme documented with no memory limit. Its items must still be
     * Serializable, as for SCHEME_LOCAL.
     */
    public static final int SCHEME_CLUSTER = 4;
    /**
     * The addItem overloads are picked from the item's compile-time type. An item held in an
     * Object variable goes to the Object overload, which may throw
     * CacheSchemeIncompatibleException under a scheme that needs Serializable, even if the runtime
     * value is a String. A variable whose type implements both Serializable and
     * ResourceMeasureable makes the call ambiguous and fails to compile; cast it to choose an
     * overload.
     */
    public int getCachingScheme();

    /**
     * The number of milliseconds after which an unaccessed item should be paassivated out to disk.
     * To set the cache to not passivate any out to disk, set this to PASSIFY_NEVER.
     */
    public static final long PASSIFY_NEVER = Long.MAX_VALUE;
    /**
     * Long.MAX_VALUE milliseconds is roughly 292 million years, so PASSIFY_NEVER works as "never"
     * when elapsed idle time is compared against the period. Adding it to a timestamp overflows:
     * lastAccess + PASSIFY_NEVER goes negative for any lastAccess > 0, turning the deadline into a
     * time already past. Under SCHEME_MEMORY passivation is documented not to occur, so the value
     * has no effect there.
     */
    public long getPassivationPeriod();
    /**
     * Pass PASSIFY_NEVER to turn passivation off. In addItem an expirationPeriod of 0 means no
     * expiration, but 0 here is not documented as "never" and reads as a period of zero
     * milliseconds.
     */
    public void setPassivationPeriod(long passivationPeriod);

    /**
     * Expire an individual key
     */
    public void expire(CacheItemKey cacheItemKey);
    
    /**
     * Caling expireAll() expires all the contents of this cacahe.
     */
    public void expireAll();

    /**
     * Caling expireAll(CacheItemKey) expires an item (or item hierarchy) in the cache.
     * NOTE: A call to ExpireAll( removes object hierarchies, so 
     * expireAll in a cache containing objects "/", "/dir1/obj1", and "/dir2/obj2", would cause 
     * all of those objects to be removed from the cache.
     */
    public void expireAll(CacheItemKey cacheItemKey);
    
    /**
     * Get the current number of items in this <code>CacheItemSet</code>
     *
     * @return the current number of items in this <code>CacheItemSet</code>
     */
    public int getSize();
    
    /**
     * Get the maximum size in number of items.
     */
    public int getMaximumSize();
    
    /**
     * Set the expiration period that will be used with subsequent calls to {@link #addItem}
     *
     * @param expirationPeriod the expiration period that will be used with subsequent calls to {@link #addItem}
     */
    public void setExpirationPeriod(long expirationPeriod);
    
    /**
     * Get the expiration period that will be used with subsequent calls to {@link #addItem}
     *
     * @return the expiration period that will be used with subsequent calls to {@link #addItem}
     */
    public long getExpirationPeriod();
    
    /**
     * Get the queue used to track the expiration of the various keys in this item set.
     * 
     * @return the queue used to track the expiration of the various keys in this item set
     */
    public ExpirationQueue getExpirationQueue();

}
