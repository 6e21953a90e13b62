/*
 * Holds one process-wide cache of portlet categories, built on the first request from the cache
 * factory found through the portal naming context. getInstance creates the instance with the data
 * source passed on that first call; later calls return the same instance, and their argument is
 * not used. Entries are read through get by category UID string. invalidate takes a typed key,
 * which the invalidation strategy registered in initializeCache resolves to a category, portlet,
 * page or site so that it can remove the matching categories.
 */
package com.garderen.portal.portlet.management.internal.implementation.cache.portletcategory;

import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheDataSource;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.portlet.management.external.PortletException;
import com.garderen.portal.portlet.management.internal.implementation.util.PortletManagementSizeBasedStrategy;

import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;

public final class PortletCategoryCache
{
	private static final LogWrapper LOG = new LogWrapper(PortletCategoryCache.portletCategoryCacheClass == null ? (PortletCategoryCache.portletCategoryCacheClass = loadClass("com.garderen.portal.portlet.management.internal.implementation.cache.portletcategory.PortletCategoryCache")) : PortletCategoryCache.portletCategoryCacheClass, "com.garderen.portal.portlet.management.internal.implementation.cache.portletcategory");

	private Cache portletCategoryCache = null;

	/**
	 * Singleton instance
	 */
	private static PortletCategoryCache instance = null;
    /**
     * Set by LOG's initializer during class initialization; because this declaration has no
     * initializer, it keeps that value.
     */
    static Class portletCategoryCacheClass;

	/**
	 * Singleton creational pattern access method
	 */
	public static synchronized PortletCategoryCache getInstance(CacheDataSource cacheDataSource)
	{
		// Because the method is synchronized on the class, two threads cannot both pass this check
		// and create two caches under the same name.
		if(instance == null)
		{
			instance = new PortletCategoryCache(cacheDataSource);
		}
		return instance;
	}

	/**
	 * Private constructor, use getInstance
	 */
	private PortletCategoryCache(CacheDataSource cacheDataSource)
	{
		super();

		// A null data source is rejected before any lookup, so a first getInstance(null) throws
		// and leaves the singleton unset.
		if(cacheDataSource == null)
		{
			throw new NullPointerException("PortletCategoryCache.PortletCategoryCache(cacheDataSource==NULL){}");
		}
		
		try
		{
			// On failure the error is logged and rethrown, so no singleton is stored and a later
			// call can try again.
			initializeCache(cacheDataSource); //can throw exceptions
		}
		catch (NamingException nex)
		{
			LOG.error("Cannot initialize manager because the cache could not be looked up.", nex);
			throw new RuntimeException("Cannot initialize manager because the cache could not be looked up.", nex);
		}
		catch (CacheException cex)
		{
			LOG.error(new PortletException("cannot initialize manager because the cache specified already exists."));
			throw new RuntimeException("cannot initialize manager because the cache specified already exists.", cex);
		}
	}

	/**
	 * Initialize cache can throw exception such as NamingException or CacheException
	 */
	private void initializeCache(CacheDataSource cacheDataSource) throws CacheException, NamingException
	{
		PortalInitialContext context = new PortalInitialContext();
		CacheFactory cacheFactory = (CacheFactory)context.lookup(CacheFactory.CONTEXT_URI);

		// The invalidation strategy indexes each added category under its portlet, page and site
		// UIDs, so that invalidate can later remove categories by those keys.
		List strategyList = new ArrayList();
		strategyList.add(new PortletCategoryCacheInvalidationStrategy());
		strategyList.add(cacheFactory.createBroadcastingStrategy());
		strategyList.add(new PortletManagementSizeBasedStrategy());

		portletCategoryCache = cacheFactory.createCache("PortletCategory", strategyList, cacheDataSource);
	}

	/**
	 * Invalidate will invalidate cache with defined parameter
	 */
	public void invalidate(PortletCategoryCacheKeyBase portletCategoryCachekey) throws CacheException
	{
		if(portletCategoryCachekey == null)
		{
			throw new NullPointerException("PortletCategoryCache.invalidate(key=NULL){}");
		}
		// A category key removes that single entry, while a portlet, page or site key removes
		// every category indexed under that UID.
		portletCategoryCache.invalidate(portletCategoryCachekey);
	}

	/**
	 * Get will return cache content with defined parameter
	 */
	public Object get(String UID) throws CacheException
	{
		if(UID == null)
		{
			throw new NullPointerException("PortletCategoryCache.get(UID=NULL){}");
		}
		// Keys are category UID strings; the invalidation strategy rejects a non-String key on
		// put.
		return portletCategoryCache.get(UID);
	}

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
