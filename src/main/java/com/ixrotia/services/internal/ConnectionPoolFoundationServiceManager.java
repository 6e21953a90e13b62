package com.ixrotia.services.internal;

public class ConnectionPoolFoundationServiceManager extends AbstractFoundationServiceManager {
	/**
	 * CONTEXT_URI is this class's fully qualified name.
	 */
	public static final String CONTEXT_URI = ConnectionPoolFoundationServiceManager.class.getName();
	
	public ConnectionPoolFoundationServiceManager() {
		// init reads only properties starting with "connectionpool.", such as
		// "connectionpool.<id>.type".
		super("connectionpool");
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
