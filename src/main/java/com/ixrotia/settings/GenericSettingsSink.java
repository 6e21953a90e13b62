/*
 * Base sink that refuses to create, save or delete settings, with each of those calls logging a
 * message and throwing SettingsException, and that reports no length limits. Subclasses such as
 * PropertyFileSettingsSink override the storage calls and inherit these limits unless they
 * override them too.
 */
package com.ixrotia.settings;

import com.garderen.portal.log.LogWrapper;

import java.io.Serializable;

public class GenericSettingsSink implements SettingsSink, Serializable {

    /**
     * Looks up this class once by name and keeps it in genericSettingsSinkClass for the logger.
     */
    private static final LogWrapper LOG = new LogWrapper(GenericSettingsSink.genericSettingsSinkClass == null ? ( GenericSettingsSink.genericSettingsSinkClass = classForName( "com.ixrotia.settings.GenericSettingsSink" ) ) : GenericSettingsSink.genericSettingsSinkClass, "com.ixrotia.settings" );

    public GenericSettingsSink() {
    }

    /**
     * Child objects should implement this method.
     */
    public Settings createSettings() throws SettingsException {
        String message = "GenericSettingsSink.createSettings: can't create a Settings from a GenericSettingsSink. GenericSettingsSink should be extended with a concrete implementation of createSettings()";
        LOG.info( message );
        throw new SettingsException( message );
    }

    /**
     * Child objects should implement this method.
     */
    public void saveSettings( Settings settings ) throws SettingsException {
        String message = "GenericSettingsSink.saveSettings: can't create a Settings from a GenericSettingsSink. GenericSettingsSink should be extended with a concrete implementation of saveSettings()";
        LOG.info( message );
        throw new SettingsException( message );
    }

    /**
     * Child objects should implement this method.
     */
    public void deleteSettings( Settings settings ) throws SettingsException {
        String message = "GenericSettingsSink.deleteSettings: can't delete a Settings from a GenericSettingsSink. GenericSettingsSink should be extended with a concrete implementation of deleteSettings()";
        LOG.info( message );
        throw new SettingsException( message );
    }

    /**
     * Integer.MAX_VALUE is the longest a String can be, so the greater-than length checks in
     * GenericSettings never fire against this sink.
     */
    public int getMaxKeyLength()
    {
    	return Integer.MAX_VALUE;
    }
    
    public int getMaxSettingLength()
    {
    	return Integer.MAX_VALUE;
    }
    
    public int getMaxSecondarySettingLength()
    {
    	return Integer.MAX_VALUE;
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
    
	static Class genericSettingsSinkClass;
	private static final long serialVersionUID = 3069438421736516718L;
	
}
