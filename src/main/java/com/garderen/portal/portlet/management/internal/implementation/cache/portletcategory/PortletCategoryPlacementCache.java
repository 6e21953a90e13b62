/*
 * Caches, for each page and site, the collection of portlet category UIDs placed on that page, and
 * turns a cached collection into a sorted, filtered iterator of category objects. A lookup builds
 * a two-part key from the page UID and a site key that also records whether site-specific
 * categories and bulk mode apply. The cache is created with this object as its data source, and
 * load answers for a key by asking the internal category manager either for all categories of a
 * context site or for those placed on the page. One shared instance is created lazily.
 */
package com.garderen.portal.portlet.management.internal.implementation.cache.portletcategory;

import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.common.listgenerator.filter.AbstractFilteredIterator;
import com.ixrotia.common.listgenerator.implementations.CollectionPagedIterator;
import com.ixrotia.page.Page;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteException;
import com.ixrotia.site.SiteManager;
import com.ixrotia.uid.UIDException;
import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheDataSource;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.portlet.management.external.PortletCategory;
import com.garderen.portal.portlet.management.external.PortletCategoryManager;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.internal.PortletManagementAPI;
import com.garderen.portal.portlet.management.internal.implementation.PortletCategoryManagerInternal;
import com.garderen.portal.portlet.management.internal.implementation.cache.TwoElementCacheKey;
import com.garderen.portal.portlet.management.internal.implementation.cache.TwoElementWildcardInvalidationCacheStrategy;
import com.garderen.portal.portlet.management.internal.implementation.util.PortletManagementSizeBasedStrategy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.naming.NamingException;

public final class PortletCategoryPlacementCache extends CacheDataSource {
  
	private static final LogWrapper LOG = new LogWrapper(PortletCategoryPlacementCache.class, "com.garderen.portal.portlet.management.internal.implementation.cache.portletcategory");
	/**
	 * Created once in the constructor; every lookup and invalidation goes through it.
	 */
	private Cache cache;
	private static PortletCategoryPlacementCache instance;
	private static final String PORTLET_CATEGORY_PLACEMENT_CACHE = "portlet-category-placement-cache";
	
	/**
	 * Synchronized so concurrent first calls build a single instance; if the constructor throws,
	 * instance stays null and the next call tries again.
	 */
	public synchronized static PortletCategoryPlacementCache getInstance() {
		if (instance == null) {
			instance = new PortletCategoryPlacementCache();
		}
		return instance;
	}
	
	/**
	 * Setup failures are logged and then rethrown unchecked, so no instance is kept with a null
	 * cache.
	 */
	public PortletCategoryPlacementCache() {
		super();
		try {
			initializeCache();
		} catch (NamingException nex) {
			LOG.error("Cannot initialize cache because the generic cache system could not be looked up.", nex);
			throw new RuntimeException("Cannot initialize portlet category placement cache.", nex);
		} catch (CacheException cex) {
			LOG.error(cex);
			throw new RuntimeException("Cannot initialize portlet category placement cache.", cex);
		}
	}
	
	/**
	 * Finds the cache factory through the portal naming context and creates the named cache with
	 * three strategies, in this order: two-part key wildcard invalidation, broadcasting and a size
	 * limit.
	 */
	private void initializeCache() throws CacheException, NamingException {
		PortalInitialContext context = new PortalInitialContext();
		CacheFactory cacheFactory = (CacheFactory) context.lookup(CacheFactory.CONTEXT_URI);
		List strategyList = new ArrayList();
		strategyList.add(new TwoElementWildcardInvalidationCacheStrategy());
//		create broadcasting strategy for cache
		strategyList.add(cacheFactory.createBroadcastingStrategy());
		strategyList.add(new PortletManagementSizeBasedStrategy());
		cache = cacheFactory.createCache(PORTLET_CATEGORY_PLACEMENT_CACHE, strategyList, this);
	}
	
	/**
	 * Null page or site throws at once and null filters become an empty set. The context site is
	 * the given site when usesSiteCategories is true, otherwise the system admin site, and the
	 * bulk flag comes from the category manager's check for this page and context. Page P on site
	 * S with usesSiteCategories false and bulk off is looked up as key (P, (S, false, false)), so
	 * each flag combination is cached apart.
	 */
	public PagedIterator getPortletCategories(Page page, Site site, boolean usesSiteCategories, Comparator portletCategoryComparator, Collection addnlFilters) throws PortletPersistenceException {
		if (page == null) {
			throw new NullPointerException("PortletCategoryPlacementCache.getPortletCategories(pageUID=NULL,site){}");
		}
		if (site == null) {
			throw new NullPointerException("PortletCategoryPlacementCache.getPortletCategories(page,siteUID=NULL){}");
		}
		if (addnlFilters == null) {
			addnlFilters = new HashSet();
		}
		String siteUID = site.getUID();
		// Checked failures are held here and rethrown from finally as PortletPersistenceException,
		// so callers see a single exception type.
		Exception e = null;
		Collection pCUIDs = new ArrayList();
		try {
			Site server = SiteManager.getInstance().getSystemAdminSite();
			Site context = (usesSiteCategories ? site : server);
			boolean usesBulk = PortletCategoryManager.getInstance().checkEnableAllPortletCategories(page, siteUID, context.getUID());
			PortletCategoryPlacementCacheSiteKey contextAwareSiteKey = new PortletCategoryPlacementCacheSiteKey(siteUID, usesSiteCategories, usesBulk); 
			TwoElementCacheKey keyToGet = new TwoElementCacheKey(page.getUID(), contextAwareSiteKey);
			pCUIDs = (Collection) cache.get(keyToGet);
		} catch (CacheException cex) {
			e = cex;
		} catch (SiteException siteex) {
			e = siteex;
		} finally {
			if (e != null) {
				throw new PortletPersistenceException(e);
			}
		}
		
		// The UIDs are resolved, sorted by the caller's comparator and filtered by the iterator
		// rather than kept as objects in the cache.
		PortletCategoryIterator portletCategoryIterator = new PortletCategoryIterator(this, pCUIDs, portletCategoryComparator, addnlFilters);
		return new CollectionPagedIterator(portletCategoryIterator, Integer.MAX_VALUE);
	}

	public void invalidateAll() throws CacheException {
		cache.invalidateAll();
	}
	
	/**
	 * A caller cannot know which flag combination was cached, so all four site keys are removed.
	 * When siteUID is null the site half stays null in all four keys and the same key is
	 * invalidated four times; how a null half matches is decided by the wildcard strategy set up
	 * in initializeCache.
	 */
	public void invalidate(String pageUID, String siteUID) throws CacheException {
//		at least one of the two UIDs must be given
		if ((pageUID == null) && (siteUID == null)) {
			throw new NullPointerException("PortletCategoryPlacementCache.invalidate(pageUID==NULL,siteUID==NULL){}");
		} else {
//			invalidate the following four permutations:
//			1) usesSiteCategories == true, usesBulk == true
			PortletCategoryPlacementCacheSiteKey pContextAwareSiteKey = null;
			if (siteUID != null) {
				pContextAwareSiteKey = new PortletCategoryPlacementCacheSiteKey(siteUID, true, true);
			}
			TwoElementCacheKey keyToInvalidate = new TwoElementCacheKey(pageUID, pContextAwareSiteKey);
			cache.invalidate(keyToInvalidate);
//			2) usesSiteCategories == true, usesBulk == false
			if (siteUID != null) {
				pContextAwareSiteKey = new PortletCategoryPlacementCacheSiteKey(siteUID, true, false);
			}
			keyToInvalidate = new TwoElementCacheKey(pageUID, pContextAwareSiteKey);
			cache.invalidate(keyToInvalidate);
//			3) usesSiteCategories == false, usesBulk == false
			if (siteUID != null) {
				pContextAwareSiteKey = new PortletCategoryPlacementCacheSiteKey(siteUID, false, false);
			}
			keyToInvalidate = new TwoElementCacheKey(pageUID, pContextAwareSiteKey);
			cache.invalidate(keyToInvalidate);
//			4) usesSiteCategories == false, usesBulk == true
			if (siteUID != null) {
				pContextAwareSiteKey = new PortletCategoryPlacementCacheSiteKey(siteUID, false, true);
			}
			keyToInvalidate = new TwoElementCacheKey(pageUID, pContextAwareSiteKey);
			cache.invalidate(keyToInvalidate);
		}
	}

	/**
	 * The key must be a TwoElementCacheKey whose parts are a String page UID and a
	 * PortletCategoryPlacementCacheSiteKey; other part types fail on the casts. The context UID is
	 * chosen the same way as in getPortletCategories, so both sides agree on the key's meaning.
	 * With bulk on, every category of the context site is returned regardless of the page;
	 * otherwise only those placed on the page for the site within that context.
	 */
	public Object load(Object key, Map properties) throws CacheException {
		if (key == null) {
			throw new NullPointerException("PortletCategoryPlacementCache.load(key=NULL){}");
		}
		if (!(key instanceof TwoElementCacheKey)) {
			throw new IllegalArgumentException("PortletCategoryPlacementCache::load(Object) can only accept TwoElementCacheKey as keys.");
		}
		
		TwoElementCacheKey twoElementCacheKey = (TwoElementCacheKey)key;
		String pageID = (String)twoElementCacheKey.getKey1();
		if (pageID == null) {
			throw new NullPointerException("PortletCategoryPlacementCache.load(){(twoElementCacheKey.getKey1()==NULL}");
		}
		PortletCategoryPlacementCacheSiteKey siteKey = (PortletCategoryPlacementCacheSiteKey)twoElementCacheKey.getKey2();
		if (siteKey == null) {
			throw new NullPointerException("PortletCategoryPlacementCache.load(){(twoElementCacheKey.getKey2()==NULL}");
		}
		
		// Persistence and site failures are rethrown from finally wrapped in CacheException, the
		// one type the data source contract allows.
		Exception e = null;
		Collection categoryUIDs = null;
		try {
			String siteUID = siteKey.getSiteUID();
			boolean usesSiteCategories = siteKey.usesSiteCategories();
			boolean usesBulk = siteKey.usesBulk();
			Site server = SiteManager.getInstance().getSystemAdminSite(); 
			String contextUID = (usesSiteCategories ? siteUID : server.getUID());
			PortletManagementAPI portletManagementAPI = PortletManagementAPI.getInstance();
			PortletCategoryManagerInternal portletCategoryManagerInternal = portletManagementAPI.getPortletCategoryImplementation();
			if (usesBulk) {
				categoryUIDs = portletCategoryManagerInternal.getPortletCategoryUIDsBySite(contextUID);
			} else {
				categoryUIDs = portletCategoryManagerInternal.getPortletCategoryUIDsByPageAndSite(pageID, siteUID, contextUID);
			}
		} catch (PortletPersistenceException ppex) {
			e = ppex;
		} catch (SiteException siteex) {
			e = siteex;
		} finally {
			if (e != null) {
				throw new CacheException(e);
			}
		}
    	return categoryUIDs;
	}

	/**
	 * Loads each key in turn through load. Duplicate keys collapse into one map entry, and the
	 * first failing key aborts the whole call with no partial map returned.
	 */
	public Map loadAll(Collection keys, Map properties) throws CacheException {
		if (keys == null) {
			throw new NullPointerException("PortletCategoryPlacementCache.loadAll(keys=NULL){}");
		}
		Map map = new HashMap();
		Iterator iterator = keys.iterator();
		while (iterator.hasNext()) {
			Object o = iterator.next();
			map.put(o, this.load(o, properties));
		}
		return map;
	}
	
	/**
	 * Resolves every UID to a category eagerly in the constructor, so later iteration makes no
	 * further lookups.
	 */
	public static final class PortletCategoryIterator extends AbstractFilteredIterator {

		private Iterator iterator;
		final private PortletCategoryPlacementCache placementCache;
	    
	    public PortletCategoryIterator(PortletCategoryPlacementCache placementCache, Collection portletCategoryUIDs, Comparator comparator, Collection addnlFilters) {
			// A null filter collection is swapped for an empty set before reaching the base class.
			super(addnlFilters == null ? new HashSet() : addnlFilters);
			this.placementCache = placementCache;
			// The TreeSet orders by the given comparator; categories it reports as equal collapse
			// into one entry, and a null comparator means natural ordering.
			TreeSet sortedPortletCategories = new TreeSet(comparator);
			Iterator portletCategoryUIDIterator = portletCategoryUIDs.iterator();
			PortletCategoryManager portletCategoryManager = PortletCategoryManager.getInstance();
			while (portletCategoryUIDIterator.hasNext()) {
				try {
					PortletCategory portletCategory = (PortletCategory) portletCategoryManager.getObjectFromUID((String)portletCategoryUIDIterator.next());
					sortedPortletCategories.add(portletCategory);
				} catch (UIDException uidex) {
					LOG.error(uidex);
				}
			}
			this.iterator = sortedPortletCategories.iterator();
		}

	    /**
	     * Returns the next category in sorted order, or null once all have been returned.
	     */
	    protected Object next0() {
	        PortletCategory nextPortletCategory = null;
	        if (iterator.hasNext()) {
	        	nextPortletCategory = (PortletCategory) iterator.next();
	        }
	        return nextPortletCategory;
	    }
	}
}
