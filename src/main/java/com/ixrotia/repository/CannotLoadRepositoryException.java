/*
 * Repository error for a failed repository load, thrown by NullDBManager's loadRepository and
 * loadAllRepositories. Its constructors forward message and cause.
 */
package com.ixrotia.repository;

public class CannotLoadRepositoryException extends RepositoryException
{

    public CannotLoadRepositoryException()
    {
    }

    public CannotLoadRepositoryException(Exception nestedException)
    {
        super(nestedException);
    }

    public CannotLoadRepositoryException(String s)
    {
        super(s);
    }

    public CannotLoadRepositoryException(String s, Exception nestedException)
    {
        super(s, nestedException);
    }
}
