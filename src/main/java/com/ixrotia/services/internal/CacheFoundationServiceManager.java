package com.ixrotia.services.internal;

public class CacheFoundationServiceManager extends AbstractFoundationServiceManager {
	/**
	 * CONTEXT_URI is this class's fully qualified name.
	 */
	public static final String CONTEXT_URI = CacheFoundationServiceManager.class.getName();

	public CacheFoundationServiceManager() {
		// init reads only properties starting with "cache_service.".
		super("cache_service");
	}
	
    /** Loads a class by name, reporting a missing class as NoClassDefFoundError. */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // Convert to NoClassDefFoundError
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
