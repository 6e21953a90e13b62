/*
 * Abstracts where cache values are persisted: store returns a VaultKey, which later load, store
 * and delete calls use to find the value.
 */
package com.ixrotia.cache.defaultcache;

import com.ixrotia.cache.CacheItemKey;

public interface ObjectVault {
    VaultKey store(CacheItemSet cacheSet, CacheItemKey key, Object value, CacheItemHandle handle);
	void store(VaultKey key, Object value, long lastModifiedTime);
	Object load(VaultKey key);
	void delete(VaultKey key);
	VaultKey getNewKey(CacheItemSet cacheSet, CacheItemKey key, CacheItemHandle handle);
}
