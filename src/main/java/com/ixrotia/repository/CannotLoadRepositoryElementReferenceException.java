/*
 * Repository error for failing to load repository element references, thrown by
 * NullDBManager.loadRERs on every call. Its constructors forward message and cause to
 * RepositoryException.
 */
package com.ixrotia.repository;

public class CannotLoadRepositoryElementReferenceException extends RepositoryException
{
    public CannotLoadRepositoryElementReferenceException()
    {
    }

    public CannotLoadRepositoryElementReferenceException(Exception nestedException)
    {
        super(nestedException);
    }

    public CannotLoadRepositoryElementReferenceException(String s)
    {
        super(s);
    }

    public CannotLoadRepositoryElementReferenceException(String s, Exception nestedException)
    {
        super(s, nestedException);
    }
}
