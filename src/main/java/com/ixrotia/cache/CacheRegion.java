package com.ixrotia.cache;

/**
 * Named cache store keyed by arbitrary objects. CacheItemKey is the composite key this package
 * provides. getAttributes hands back the region's CacheScheme, which may be an AdvancedCacheScheme
 * carrying per-key-part flags.
 */
public interface CacheRegion {

	/**
	 * put will add the new object into the cache using the specified key.
	 *
	 *@param key     key that uniquely identifies the object
	 *@param object  object to be cached
	 */
	public void put(Object key, Object object) throws CacheException;
	
	/**
	 * put will add the new object into the cache using the specified key.
	 *
	 *@param key     key that uniquely identifies the object
	 *@param object  object to be cached
	 */
	public void put(Object key, Object object, long timeToLive) throws CacheException;
	
	/**
	 * get will retrieve the object specified by the key.  If the object isn't loaded into
	 * the cache the cache's assigned CacheDataSource will attempt to load the object.  
	 *
	 *@param key     key that uniquely identifies the object
	 */
	public Object get(Object key);

	/**
	 * invalidate will flush the cache for the given key
	 * 
	 * @param   key     key that uniquely identifies the object
	 */
	public void invalidate(Object key);
	
	/**
	 * invalidate will flush the entire cache
	 */
	public void invalidate();
	
	/**
	 * getAttributes returns the CacheScheme that the was used to create the 
	 * configuration attributes for the cache.
	 *
	 */
	public CacheScheme getAttributes();

	
	/**
	 * getName returns the name of the cache.
	 *
	 *@return name of the cache
	 */
	public String getName();	
} // CacheRegion
