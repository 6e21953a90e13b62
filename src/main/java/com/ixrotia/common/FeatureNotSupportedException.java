package com.ixrotia.common;

import com.garderen.portal.log.LogWrapper;

/**
 * Defines the exception when we try to use something that is not currently supported but could be
 * later
 */
public class FeatureNotSupportedException extends RuntimeException {

	/**
	 * Looks the class up by name once and caches it for the logger.
	 */
	private static final LogWrapper LOG = new LogWrapper(FeatureNotSupportedException.featureNotSupportedExceptionClass == null ? (FeatureNotSupportedException.featureNotSupportedExceptionClass = classForName("com.ixrotia.common.FeatureNotSupportedException")) : FeatureNotSupportedException.featureNotSupportedExceptionClass, "com.ixrotia.common");
	
    /**
     * Constructor
     */
    public FeatureNotSupportedException() {
        // This is the default message when no reason is given.
        this("Feature not supported.");
    }

    /**
     * Constructor
     * @param reason The reason why it is not supported at this time
     */
    public FeatureNotSupportedException(String reason) {
        super(reason);
    }

	static Class featureNotSupportedExceptionClass; /* synthetic field */
	/**
	 * Turns the checked ClassNotFoundException into an error, so the lookup can run inside the
	 * static logger initializer.
	 */
	static Class classForName(String className) /* synthetic method */
	{
	    try 
	    {
	        return Class.forName(className);
	    }
	    catch(ClassNotFoundException e) 
	    {
	        throw new NoClassDefFoundError(e.getMessage());
	    }
	}
}
