/*
 * Vault key for transactional cache sets that carries, besides region and item ids, the set's data
 * source and the key to pass to it. SQLObjectVault.load uses these in place of the table, and
 * delete() here does nothing.
 */
package com.ixrotia.cache.defaultcache;

import com.ixrotia.cache.CacheDataSource;

public class TransactionalVaultKey extends DistributedVaultKey {
  private CacheDataSource customCacheDataSource;
  private Object key;

  protected TransactionalVaultKey(DistributedObjectVault vault,
                                  String regionId,
                                  String itemId,
                                  CacheDataSource customCacheDataSource,
                                  Object key,
                                  CacheItemHandle cacheItemHandle) {
    super(vault, regionId, itemId, cacheItemHandle);
    this.customCacheDataSource = customCacheDataSource;
    this.key = key;
  }

  public CacheDataSource getCacheDataSource() {
    return customCacheDataSource;
  }
  
  /**
   * Either the full CacheItemKey or only its specialist key, as chosen by getNewKey.
   */
  public Object getKey() {
    return key;
  }

  // transactional items are never deleted from the vault
  public void delete() {
  }
}
