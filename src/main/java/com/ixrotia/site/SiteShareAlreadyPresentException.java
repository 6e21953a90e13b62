/*
 * Subtype of SiteTransactionException, so code catching transaction failures also catches it; the
 * constructors forward message and cause to the parent unchanged.
 */
package com.ixrotia.site;

public class SiteShareAlreadyPresentException extends SiteTransactionException
{

    public SiteShareAlreadyPresentException()
    {
    }

    public SiteShareAlreadyPresentException(Exception wrapped)
    {
        super(wrapped);
    }

    public SiteShareAlreadyPresentException(String message)
    {
        super(message);
    }

    public SiteShareAlreadyPresentException(String message, Exception wrapped)
    {
        super(message, wrapped);
    }
}
