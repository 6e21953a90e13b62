package com.ixrotia.mws.model.version1_0;

import com.ixrotia.mws.model.IndexedIdBeanSet;

import java.io.Serializable;

/**
 * Represents a set of one or more <CODE>CacheInvalidationFilter</CODE> objects.
 */
public class CacheInvalidationSet implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The contained cache invalidation filters. */
	private IndexedIdBeanSet cacheFilters;

	/**
	 * Creates a new instance.
	 */
	public CacheInvalidationSet() {

		super();
		// The element class is loaded by name once and kept in the static field for later
		// instances.
		cacheFilters = new IndexedIdBeanSet(((cacheInvalidationFilterClass == null)
			? (cacheInvalidationFilterClass = loadClass("com.ixrotia.mws.model.version1_0.CacheInvalidationFilter"))
			: cacheInvalidationFilterClass));
	}

	/**
	 * Gets the cache filters.
	 * @return an array containing all of the cache filters
	 */
	public CacheInvalidationFilter[] getCacheFilters() {
		// The cast needs the set to return an array of the element class passed to its
		// constructor. Otherwise it throws ClassCastException.
		return (CacheInvalidationFilter[])cacheFilters.get();
	}
	
	/**
	 * Sets the cache filters.
	 * @param cacheFilters an array that contains cache filters to add
	 */
	public void setCacheFilters(CacheInvalidationFilter[] cacheFilters) {
		this.cacheFilters.set(cacheFilters);
	}

	/**
	 * Adds an cache filter.
	 * @param cacheFilter the cache filter to add
	 */
	public void addCacheFilter(CacheInvalidationFilter cacheFilter) {
		cacheFilters.add(cacheFilter);
	}
	
	/**
	 * Removes an cache filter.
	 * @param cacheFilter the cache filter to remove
	 */
	public void removeCacheFilter(CacheInvalidationFilter cacheFilter) {
		cacheFilters.remove(cacheFilter);
	}

	static Class cacheInvalidationFilterClass; 

    /**
     * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so the constructor
     * needs no throws clause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
