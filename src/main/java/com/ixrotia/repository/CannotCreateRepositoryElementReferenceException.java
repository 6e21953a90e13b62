/*
 * Repository error for failing to create repository element references. NullDBManager throws it
 * from every createRepositoryElementReferences call, and the constructors forward message and
 * cause to RepositoryException.
 */
package com.ixrotia.repository;

public class CannotCreateRepositoryElementReferenceException extends RepositoryException
{
    public CannotCreateRepositoryElementReferenceException()
    {
    }

    public CannotCreateRepositoryElementReferenceException(Exception nestedException)
    {
        super(nestedException);
    }

    public CannotCreateRepositoryElementReferenceException(String s)
    {
        super(s);
    }

    public CannotCreateRepositoryElementReferenceException(String s, Exception nestedException)
    {
        super(s, nestedException);
    }
}
