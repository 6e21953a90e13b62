package com.garderen.portal.portlet.management.internal.managementspi.cache;

/**
 * CacheControl.getCacheNotifier takes no request, so put receives only the generated value.
 */
public interface CacheNotifier
{
	
	/**
	 * Put the generated content into the cache
	 * 
	 * @param value the generated content
	 */
	public void put(Object value);
}
