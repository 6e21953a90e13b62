package com.ixrotia.uid.internal;

import com.ixrotia.common.internal.WrapperException;

/**
 * Failure of the UID persistence layer. SQLDBManager builds it from the SQLException it caught, so
 * the driver error travels as the constructor argument.
 */
public class UIDPersistenceException extends WrapperException {

    /**
     * Constructs a UIDPersistenceException without a detail message.
     */
    public UIDPersistenceException() {
        super();
    }

    /**
     * Constructs a UIDPersistenceException with the specified
     * detail message. A detail message is a String that describes
     * this particular exception.
     *
     * @param msg the String that contains a detailed message
     */
    public UIDPersistenceException(String msg) {
        super(msg);
    }

    /**
     * Constructs a UIDPersistenceException from another an Exception.
     *
     * @param ex the cause
     */
    public UIDPersistenceException(Exception ex) {
        super(ex);
    }

    /**
     * Constructs a UIDPersistenceException with a detail message and another Exception.
     *
     * @param msg the String that contains a detailed message
     * @param ex  the cause
     */
    public UIDPersistenceException(String msg, Exception ex) {
        super(msg, ex);
    }
}
