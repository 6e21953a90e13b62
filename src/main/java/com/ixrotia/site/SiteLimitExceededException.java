/*
 * Subtype of SiteException that callers can catch separately; its four constructors pass message
 * and cause straight to the parent.
 */
package com.ixrotia.site;

public class SiteLimitExceededException extends SiteException
{

    public SiteLimitExceededException()
    {
    }

    public SiteLimitExceededException(Exception wrapped)
    {
        super(wrapped);
    }

    public SiteLimitExceededException(String message)
    {
        super(message);
    }

    public SiteLimitExceededException(String message, Exception wrapped)
    {
        super(message, wrapped);
    }
}
