package com.garderen.portal.portlet.management.internal.managementspi.cache;

import java.util.Set;

/**
 * Gets the cache key which should be invalidated
 */
public interface CacheInvalidationControl
{
	/**
	 * Keys to drop from the cache; the Set is raw, so callers cast each element.
	 */
	public Set getInvalidationKeys();
}
