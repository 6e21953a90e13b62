/*
 * Repository error for a repository element reference judged invalid. Its four constructors
 * forward an optional message and an optional nested exception to RepositoryException.
 */
package com.ixrotia.repository;

public class InvalidRepositoryElementReferenceException extends RepositoryException
{
    public InvalidRepositoryElementReferenceException()
    {
    }

    public InvalidRepositoryElementReferenceException(Exception nestedException)
    {
        super(nestedException);
    }

    public InvalidRepositoryElementReferenceException(String s)
    {
        super(s);
    }

    public InvalidRepositoryElementReferenceException(String s, Exception nestedException)
    {
        super(s, nestedException);
    }
}
