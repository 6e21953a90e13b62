/*
 * Declares how settings are fetched by id, and how an optional cache behind them is switched on,
 * given an expiration in seconds, and refreshed or invalidated per id.
 */
package com.ixrotia.settings;

import com.garderen.portal.cache.CacheDataSource;

public interface SettingsSource {
    
    public Settings getSettings(String settingsId) throws SettingsException;
    
    public boolean getCacheEnabled();
    
    public CacheDataSource getCacheDataSource();
    
    public void setCacheEnabled(boolean bool);
    
    public int getCacheExpiration();
    
    public void setCacheExpiration(int seconds);
    
	public Settings refreshSettings(String settingsId) throws SettingsException;
	
	public void invalidateSettings(String settingsId);

}
