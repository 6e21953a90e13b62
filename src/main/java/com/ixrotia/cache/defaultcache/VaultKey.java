/*
 * Names one stored cache item by shelf and drawer, which SQLObjectVault uses as region_id and
 * item_id, and binds it to the vault that made it. load, store and delete pass this key back to
 * that vault, and getExpirationPeriod reads the item handle.
 */
package com.ixrotia.cache.defaultcache;

public class VaultKey {
    protected ObjectVault vault;
    private String shelf;
    private String drawer;
    private CacheItemHandle handle;

    protected VaultKey(ObjectVault vault_,
                       String shelf_,
                       String drawer_,
                       CacheItemHandle handle_) {
        this.vault = vault_;
        this.shelf = shelf_;
        this.drawer = drawer_;
        this.handle = handle_;
    }

    public String getShelf(){
        return this.shelf;
    }
    public String getDrawer(){
        return this.drawer;
    }
    /**
     * Needs a non-null handle, and store adds this period to the last-modified time to get the
     * expiration.
     */
    public long getExpirationPeriod(){
        return this.handle.getExpirationPeriod();
    }
    public Object load(){
        return this.vault.load(this);
    }

    public void delete(){
        this.vault.delete(this);
    }

	public void store(Object obj, long last_updated_time) {
		this.vault.store(this,obj, last_updated_time);		
	}
}
