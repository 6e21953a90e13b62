/*
 * Authorization exception subclass that passes each of its three constructor forms unchanged to
 * AuthorizationException and builds one static LogWrapper for itself in the spi package.
 */
package com.ixrotia.authorization.spi;

import com.ixrotia.authorization.AuthorizationException;
import com.garderen.portal.log.LogWrapper;

public class AuthorizationDataException extends AuthorizationException
{
    private static final LogWrapper LOG;
   
    
    public AuthorizationDataException(String s)
    {
        super(s);
    }

    /**
     * logLevel is only forwarded to the superclass.
     */
    public AuthorizationDataException(String s, int logLevel)
    {
        super(s, logLevel);
    }

    public AuthorizationDataException(Exception e)
    {
        super(e);
    }
    
    static 
    { 
      // The Class object is resolved by name through classForName and cached in
      // dataExceptionClass. The qualified name lets this block read the field before its
      // declaration.
      LOG = new LogWrapper ( AuthorizationDataException.dataExceptionClass == null ? 
          AuthorizationDataException.dataExceptionClass = classForName("com.ixrotia.authorization.spi.AuthorizationDataException") : 
            AuthorizationDataException.dataExceptionClass , "com.ixrotia.authorization.spi");
    }

    static Class dataExceptionClass;

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            // ClassNotFoundException is rethrown as NoClassDefFoundError, so a failed lookup
            // during class initialization surfaces as an Error.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
