package com.garderen.portal.portlet.management.internal.managementspi.cache;

/**
 * Provides the Cache Retrieval Control features.
 * <p>
 *
 */



public interface CacheRetrievalControl
{
	/**
	 * @return whether this result may be retrieved from
	 * the portal's cache.
	 */
	public boolean isRetrievable();
	
	/**
	 * @return the cache key for this result.
	 */
	public Object getKey();
	
}
