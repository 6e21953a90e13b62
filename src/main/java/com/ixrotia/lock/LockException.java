package com.ixrotia.lock;

import com.ixrotia.common.internal.WrapperException;

/**
 * The superclass for all LockManager exceptions.
 */
public class LockException extends WrapperException
{
    /**
     * Every constructor passes straight to WrapperException; this class adds no state, so the
     * subclass only marks the error as coming from locking.
     */
    public LockException() {
        super();
    }


    public LockException(String message) {
        super(message);
    }


    /**
     * General LockException constructor.
     * @param nestedThrowable: wrap this exception
     */
    public LockException(Throwable nestedThrowable) {
        super(nestedThrowable);
    }


    /**
     * General LockManager exception constructor
     * @param message: the exception message
     * @param nestedThrowable: wrap this exception
     */
    public LockException(String message, Throwable nestedThrowable) {
        // The lock code passes the SQLException, or the LockException from a reload, here as the
        // nested cause.
        super(message, nestedThrowable);
    }


    /**
     * General LockException constructor.
     * @param messageKey the key to the message information for the exception.
     * @param messageArgs the arguments to the message for the exception.
     * @param nestedThrowable the optional nested <code>Throwable</code>, 
     *  if any.
     */
    public LockException(String messageKey, Object[] messageArgs, 
            Throwable nestedThrowable) {
                // The first argument is a message key, not message text.
                super(messageKey, messageArgs, nestedThrowable);
            }

}
