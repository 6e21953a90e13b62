package com.ixrotia.repository;

import com.ixrotia.common.internal.WrapperException;

/**
 * Exception class for the repository
 *
 */
public class RepositoryException extends WrapperException
{
    /**
     * Default constructor
     */
    public RepositoryException()
    {
        super();
    }

    /**
     * Constructor
     * @param nestedException Reference to the nested exception
     */
    public RepositoryException(Exception nestedException)
    {
        super(nestedException);
    }

    /**
     * Constructor
     * @param message Message
     */
    public RepositoryException(String message)
    {
        super(message);
    }

    /**
     * Constructor
     * @param message Message
     * @param nestedException Reference to the nested exception
     */
    public RepositoryException(String message, Exception nestedException)
    {
        // Repository.setTitle uses this form to wrap a PropertyVetoException, with a message
        // prefixed by "Change was denied: ".
        super(message, nestedException);
    }
}
