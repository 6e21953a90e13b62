package com.garderen.portal.portlet.management.external;

/**
 * This exception is thrown when the user is not authorized to perform
 * a particular action in a site. This is an immutable object.
 * 
 */
public final class UserNotAuthorizedException extends PortletInvocationException
{
    /**
    * @param prevException the exception that caused this <code>PortletInvocationException</code>.
    */
    public UserNotAuthorizedException(Exception prevException)
    {
        // Keeps only the cause; the message comes from the superclass.
        super(prevException);
    }

    /**
    * @param message the error message for this exception.
    */
    public UserNotAuthorizedException(String message)
    {
        super(message);
    }

    /**
    * @param message the error message for this exception.
    * @param prevException the exception that caused this <code>PortletInvocationException</code>.
    */
    public UserNotAuthorizedException(String message, Exception prevException)
    {
        // Keeps both the message and the cause; the other constructors keep only one.
        super(message, prevException);
    }
}
