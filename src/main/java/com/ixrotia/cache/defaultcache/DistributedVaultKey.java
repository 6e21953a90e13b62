/*
 * A vault key whose timestamp and existence checks ask its distributed vault.
 */
package com.ixrotia.cache.defaultcache;

public class DistributedVaultKey extends VaultKey {
    protected DistributedVaultKey(DistributedObjectVault vault, String shelf, String drawer, CacheItemHandle handle) {
        super(vault, shelf, drawer, handle);
    }

    public long lastModified() {
        return ((DistributedObjectVault)vault).lastModified(this);
    }
    
    /**
     * Any positive timestamp counts as present; zero or negative means absent.
     */
    public boolean exists() {
        return lastModified() > 0;
    }
}
