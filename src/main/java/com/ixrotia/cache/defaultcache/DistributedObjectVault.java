/*
 * Extends the object vault contract with a last-modified timestamp lookup per distributed key.
 */
package com.ixrotia.cache.defaultcache;

public interface DistributedObjectVault extends ObjectVault {
    public long lastModified(DistributedVaultKey key);
}
