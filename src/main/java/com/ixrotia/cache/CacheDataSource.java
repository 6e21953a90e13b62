package com.ixrotia.cache;

/**
 * The CacheDataSource interface is used by the cache service to load objects 
 * specified by a key.
 *
 */
public interface CacheDataSource {	

	/**
	 * load will retrieve the object specified by the parameter key.
	 *
	 *@param key     Key that uniquely identifies the cacheable object
	 *@return        The cacheable object
	 */
	public Object load(Object key); 
} // CacheDataSource
