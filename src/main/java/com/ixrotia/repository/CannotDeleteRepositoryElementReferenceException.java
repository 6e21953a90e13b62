/*
 * Repository error for failing to delete repository element references. NullDBManager throws it
 * from every deleteRepositoryElementReferences call, and the constructors forward message and
 * cause.
 */
package com.ixrotia.repository;

public class CannotDeleteRepositoryElementReferenceException extends RepositoryException
{
    public CannotDeleteRepositoryElementReferenceException()
    {
    }

    public CannotDeleteRepositoryElementReferenceException(Exception nestedException)
    {
        super(nestedException);
    }

    public CannotDeleteRepositoryElementReferenceException(String s)
    {
        super(s);
    }

    public CannotDeleteRepositoryElementReferenceException(String s, Exception nestedException)
    {
        super(s, nestedException);
    }
}
