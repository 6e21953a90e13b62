package com.garderen.portal.portlet.management.external;

/**
* A <code>PortletInvocationException</code> is thrown when a portlet
* encounters an error that doesn't fit one of the wired protocol 
* fault messages.
*/
public class PortletInvocationException extends PortletException
{
    /**
     * The constructors pass straight to PortletException. InputValidationFailedException narrows
     * this type for validation failures.
     */
    public PortletInvocationException(Exception prevException) {
        super(prevException);
    }

    public PortletInvocationException(String message) {
        super(message);
    }
    
    public PortletInvocationException(String message, Exception prevException) {
        super(message, prevException);
    }
}
