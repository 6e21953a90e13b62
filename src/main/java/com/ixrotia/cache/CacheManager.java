/*
 * Both public lookups hand out CacheService objects typed as CacheFactory. getCacheService falls
 * back to the default for a null ID and also for an ID with no registered service, so a misspelled
 * name silently yields the default cache rather than an error.
 */
package com.ixrotia.cache;

import com.ixrotia.cache.defaultcache.CacheService;
import com.ixrotia.services.ServiceManager;

/**
 * CacheManager looks up CacheService instances through the cache_service
 * ServiceManager, falling back to the default service.
 */
public class CacheManager {
	public static final String CACHE_SERVICE_CODE = "cache_service";
	
	private static CacheService getCacheService(String cacheServiceID) {
	  if (cacheServiceID == null) {
	    return getDefaultCacheService();
	  }
	  
	  ServiceManager cm = ServiceManager.getServiceManager(CACHE_SERVICE_CODE);
	  // The cast assumes every service in this manager is a CacheService; any other type throws
	  // ClassCastException.
	  CacheService cache = (CacheService)cm.getService(cacheServiceID);
	  if (cache == null) {
	  	return getDefaultCacheService();
	  }
	  
	  return cache;
	}
	
	private static CacheService getDefaultCacheService() {
	  ServiceManager cm = ServiceManager.getServiceManager(CACHE_SERVICE_CODE);
	  return (CacheService)cm.getDefaultService();
	}
	
	public static CacheFactory getDefaultCacheFactory() {
	  return getDefaultCacheService();
	}
	
	public static CacheFactory getCacheFactory(String cacheServiceID) {
	  return getCacheService(cacheServiceID);
	}
	
	/**
	 * Returns an empty array when the manager lists no IDs. An entry is null if a listed ID yields
	 * no service.
	 */
	private static CacheService[] getAllCacheService() {
	  ServiceManager cm = ServiceManager.getServiceManager(CACHE_SERVICE_CODE);
	  String[] serviceIDs = cm.getServices();
	  if (serviceIDs == null) {
	  	return new CacheService[0];
	  }
	  
	  CacheService[] caches = new CacheService[serviceIDs.length];
	  
	  for (int i = 0; i < caches.length; i++) {
	  	caches[i] = (CacheService)cm.getService(serviceIDs[i]);
	  }
	  
	  return caches;
	}
}
