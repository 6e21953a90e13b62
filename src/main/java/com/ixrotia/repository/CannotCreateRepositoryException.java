/*
 * Repository error for a failed repository creation, thrown by NullDBManager.createRepositories.
 * Its constructors forward message and cause unchanged.
 */
package com.ixrotia.repository;

public class CannotCreateRepositoryException extends RepositoryException
{

    public CannotCreateRepositoryException()
    {
    }

    public CannotCreateRepositoryException(Exception nestedException)
    {
        super(nestedException);
    }

    public CannotCreateRepositoryException(String s)
    {
        super(s);
    }

    public CannotCreateRepositoryException(String s, Exception nestedException)
    {
        super(s, nestedException);
    }
}
