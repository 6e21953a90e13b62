/*
 * Repository error for a failed repository deletion, thrown by NullDBManager.deleteRepositories.
 * Its constructors forward message and cause unchanged.
 */
package com.ixrotia.repository;

public class CannotDeleteRepositoryException extends RepositoryException
{

    public CannotDeleteRepositoryException()
    {
    }

    public CannotDeleteRepositoryException(Exception nestedException)
    {
        super(nestedException);
    }

    public CannotDeleteRepositoryException(String s)
    {
        super(s);
    }

    public CannotDeleteRepositoryException(String s, Exception nestedException)
    {
        super(s, nestedException);
    }
}
