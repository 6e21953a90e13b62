package com.garderen.portal.portlet.management.external;

/**
* An <code>InputValidationFailedException</code> is a specific type of 
* {@link PortletInvocationException} thrown when editor preferences or
* user data fails input validation.
*/
public class InputValidationFailedException extends PortletInvocationException
{
    /**
     * Adds no state of its own. Each constructor passes straight to PortletInvocationException, so
     * callers can catch either type.
     */
    public InputValidationFailedException(Exception prevException) {
        super(prevException);
    }
    
    public InputValidationFailedException(String message) {
        super(message);
    }
    
    public InputValidationFailedException(String message, Exception prevException) {
        super(message, prevException);
    }
}
