/*
 * Exception for PortalBean persistence failures, holding an optional cause through
 * WrapperException.
 */
package com.ixrotia.portalbeans;

import com.ixrotia.common.internal.WrapperException;

/** Exception for PortalBean persistence failures. */
public class PortalBeanPersistificationException extends WrapperException {
    
    public PortalBeanPersistificationException() {
        super();
    }
    
    /**
     * Takes the cause first and the message second, the reverse of the constructor below.
     */
    public PortalBeanPersistificationException(Exception inner_exception, String new_message)
    {
        super(new_message, inner_exception);
    }

    public PortalBeanPersistificationException(String new_message, Throwable cause)
    {
        super(new_message, cause);
    }

    /** Constructor, passing the message through.
     * @param message the message
     */
    public PortalBeanPersistificationException(String message) {
        super(message);
    }
    
    /**
     * Returns the cause only when it is an Exception; with no cause, or an Error cause, the result
     * is null.
     */
    public Exception getInnerException()
    {
        if (getCause() instanceof Exception)
            return (Exception)getCause();
        else
            return null;
    }
}
