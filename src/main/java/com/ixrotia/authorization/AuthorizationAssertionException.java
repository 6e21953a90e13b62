package com.ixrotia.authorization;

import com.garderen.portal.log.LogWrapper;

/**
 * An extension of AuthorizationException in the case of an assertion failing
 * during the operation of the Authorization service.
 */
class AuthorizationAssertionException extends AuthorizationException 
{
    static Class authorizationAssertionExceptionClass;

    /**
     * The class is resolved by name and kept in the static field. loadClass turns a missing class
     * into NoClassDefFoundError during class initialisation.
     */
    private static final LogWrapper LOG = new LogWrapper((authorizationAssertionExceptionClass == null
            ? authorizationAssertionExceptionClass = loadClass("com.ixrotia.authorization.AuthorizationAssertionException")
            : authorizationAssertionExceptionClass), "com.ixrotia.authorization");
    
    /**
     * Creates an instance of AuthorizationAssertionException.
     * 
     * @param message a descriptive message of the exception.
     */
    public AuthorizationAssertionException(String message) 
    {
        // Always verbose. With no cause given, log() passes this exception itself, so its own
        // stack is printed.
        super(message, SEVERITY_VERBOSE);
    }

    static Class loadClass(String className)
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
