/*
 * Base source that cannot load settings: getSettings and invalidateSettings log and throw, and
 * refreshSettings goes through them. It also holds a cache switch and an expiration value for
 * subclasses, and answers the CacheDataSource calls it overrides with null.
 */
package com.ixrotia.settings;

import com.garderen.portal.cache.CacheDataSource;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.log.LogWrapper;

import java.io.Serializable;
import java.util.Map;

public class GenericSettingsSource extends CacheDataSource implements SettingsSource, Serializable {

    /**
     * Off by default, so refreshSettings skips invalidateSettings.
     */
    private boolean _cacheEnabled = false;
    private int _cacheExpiration = 300;
    /**
     * Looks up this class once by name and keeps it in genericSettingsSourceClass for the logger.
     */
    private static final LogWrapper LOG = new LogWrapper( GenericSettingsSource.genericSettingsSourceClass == null ? ( GenericSettingsSource.genericSettingsSourceClass = classForName( "com.ixrotia.settings.GenericSettingsSource" ) ) : GenericSettingsSource.genericSettingsSourceClass, "com.ixrotia.settings" );

    public GenericSettingsSource() {
    }

    /**
     * Child objects should implement this method.
     */
    public Settings getSettings(String settingsID) throws SettingsException {
        String message = "GenericSettingsSource.getSettings: can't get a Settings from a GenericSettingsSource. GenericSettingsSource should be extended with a concrete implementation of getSettings()";
        LOG.info( message );
        throw new SettingsException( message );
    }

    /**
     * Child objects can use this method, or implement their own refresh code
     * and override this method.
     */
    public Settings refreshSettings(String settingsID) throws SettingsException {
        // drop the cached entry before loading the settings again
    	if(getCacheEnabled()){
    		// With caching on, the inherited invalidateSettings throws SettingsRuntimeException
    		// before getSettings is reached; with caching off, the inherited getSettings throws
    		// SettingsException.
    		invalidateSettings(settingsID);
    	}
        return getSettings(settingsID);
    }
    
    
    /**
     * Throws SettingsRuntimeException rather than SettingsException, since the signature declares
     * no checked exceptions.
     */
    public void invalidateSettings(String settingsID) {
        String message = "GenericSettingsSource.invalidateSettings: can't invalidate a Settings from a GenericSettingsSource. GenericSettingsSource should be extended with a concrete implementation of invalidateSettings()";
        LOG.info( message );
        throw new SettingsRuntimeException( message );
    }

    public boolean getCacheEnabled() {
        return _cacheEnabled;
    }

    public CacheDataSource getCacheDataSource() {
        return null;
    }

    public void setCacheEnabled( boolean cacheEnabled ) {
        _cacheEnabled = cacheEnabled;
    }

    public int getCacheExpiration() {
        return _cacheExpiration;
    }

    public void setCacheExpiration( int cacheExpiration ) {
        _cacheExpiration = cacheExpiration;
    }

    /**
     * No cache loading is provided here; every key loads as null.
     */
    public Object load( Object key, Map arguments ) throws CacheException {
        return null;
    }
    
    // resolves the class used for the logger
    static Class classForName(String name) {
    	// Rethrows as an Error since the caller is a static initializer, where checked exceptions
    	// are not allowed.
    	try {
    	    return Class.forName(name);
    	} catch (ClassNotFoundException t) {
    	    throw new NoClassDefFoundError(t.getMessage());
    	}
    }
    
	static Class genericSettingsSourceClass;
	private static final long serialVersionUID = -4239272015063764350L;
}
