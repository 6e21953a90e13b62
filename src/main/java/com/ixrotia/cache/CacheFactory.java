package com.ixrotia.cache;

/**
 * CacheManager hands out CacheService instances through this interface. Regions are addressed by
 * name. Both defineCacheRegion overloads declare CacheAlreadyExistsException, and destroyRegion
 * declares UnknownCacheIDException.
 */
public interface CacheFactory {
  /**
   * Methods used to retrieve and manage all CacheRegion associated to a particular CacheService.
   * @param regionName
   * @return CacheRegion
   */
  public CacheRegion defineCacheRegion(String regionName) throws CacheAlreadyExistsException;
  
  /**
   * Methods used to retrieve and manage all CacheRegion associated to a particular CacheService.
   * @param regionName
   * @param scheme
   * @return CacheRegion
   */
  public CacheRegion defineCacheRegion(String regionName, CacheScheme scheme) throws CacheAlreadyExistsException;
  
  /**
   * Methods used to retrieve and manage all CacheRegion associated to a particular CacheService.
   * @param regionName
   * @return CacheRegion
   */
  public CacheRegion getCacheRegion(String regionName);
  
  /**
   * Methods used to retrieve and manage all CacheRegion associated to a particular CacheService.
   * @return CacheRegions
   */
  public CacheRegion[] getAllCacheRegions();
  
  /**
   * Methods used to retrieve and manage all CacheRegion associated to a particular CacheService.
   * @param regionName
   * @return boolean
   */
  public boolean destroyRegion(String regionName) throws UnknownCacheIDException;
}
