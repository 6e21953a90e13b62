/*
 * Authorization exception subclass that passes a message, a message with a log level, or a wrapped
 * exception to AuthorizationException. It also builds one static LogWrapper keyed to its own class
 * under the spi package name.
 */
package com.ixrotia.authorization.spi;

import com.ixrotia.authorization.AuthorizationException;
import com.garderen.portal.log.LogWrapper;

public class AuthorizationTransactionException extends AuthorizationException
{
    private static final LogWrapper LOG;
    
    public AuthorizationTransactionException(String s)
    {
        super(s);
    }

    public AuthorizationTransactionException(String s, int logLevel)
    {
        super(s, logLevel);
    }

    public AuthorizationTransactionException(Exception exception)
    {
        super(exception);
    }
    
    static 
    { 
      // The class is resolved by name once and cached in transactionExceptionClass. Because the
      // field has no initializer, the value set here is not reset when the later declaration is
      // reached.
      LOG = new LogWrapper ( AuthorizationTransactionException.transactionExceptionClass == null ? 
          AuthorizationTransactionException.transactionExceptionClass = classForName("com.ixrotia.authorization.spi.AuthorizationTransactionException") : 
            AuthorizationTransactionException.transactionExceptionClass , "com.ixrotia.authorization.spi");
    }

    static Class transactionExceptionClass;

    
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            // A missing class becomes NoClassDefFoundError, so the static block can fail without
            // declaring a checked exception.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
