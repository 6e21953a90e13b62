package com.garderen.portal.portlet.management.internal.managementspi.cache;

/**
 * Obtained from CacheControl.getInsertionControl for one render request and response. The infinite
 * marker is Integer.MAX_VALUE, so adding anything to it overflows to a negative number.
 */
public interface CacheInsertionControl
{
	/**
	 * Constant used as the milliseconds in the key to a cache entry that has
	 * unlimited ttl set in the beacon cache.
	 */
	public static final int EXPIRIRATION_TIME_INFINITE = Integer.MAX_VALUE;
	
	
	/**
	 * @return whether this result may be cached at all.
	 */
	public boolean isCacheable();


	/**
	 * @return the expiration time for this result in seconds. This method is also used to determine
	 * whether to add in the key dynamic values from RequestContext (i.e. referersPageID, etc.)
	 * This method should be only called if the result is cacheable. It returns
	 * CacheInsertionControl.EXPIRIRATION_TIME_INFINITE to denote infinite ttl.
	 */
	public int getExpirationTimeInSeconds();


	/**
	 * @return the cache key for this result.
	 */
	public Object getKey();
}
