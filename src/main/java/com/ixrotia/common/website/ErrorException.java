package com.ixrotia.common.website;

import com.garderen.portal.log.LogWrapper;

/**
 * This class defines an execution like error.
 * This exception should be thrown when a standard
 * execution error has occured, and may be thrown
 * back to avoid a catch-and-pass.
 *
 */
public class ErrorException extends Exception
{
    private final static LogWrapper LOG = new LogWrapper(ErrorException.class, "com.ixrotia.common.website");

    /**
     * Default constructor.
     */
    protected ErrorException()
    {
        // Both constructors are protected, so only subclasses and classes in this package can
        // create this exception directly.
        super();
    }
    /**
     * Creates the exception with a message.
     *
     * @param msg the <code>String</code> containing the exception data.
     */
    protected ErrorException(String msg)
    {
        super(msg);
    }
}
