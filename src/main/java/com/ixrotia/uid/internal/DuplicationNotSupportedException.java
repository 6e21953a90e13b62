package com.ixrotia.uid.internal;

import com.ixrotia.uid.UIDException;

/**
 * Thrown by DuplicationManager.duplicate when an object cannot be copied.
 */
public class DuplicationNotSupportedException extends UIDException {

    /**
     * Creates the exception with neither a detail message nor a cause.
     */
    public DuplicationNotSupportedException() {
    }

    /**
     * Constructs a DuplicationNotSupportedException with the specified detail message.
     * A detail message is a String that describes this particular exception.
     *
     * @param msg the String that contains a detailed message
     */
    public DuplicationNotSupportedException(String msg) {
        super(msg);
    }

    /**
     * Constructs a DuplicationNotSupportedException from another an Exception.
     *
     * @param ex the cause
     */
    public DuplicationNotSupportedException(Exception ex) {
        super(ex);
    }

    /**
     * Constructs a DuplicationNotSupportedException with a detail message and another Exception.
     *
     * @param msg the String that contains a detailed message
     * @param ex  the cause
     */
    public DuplicationNotSupportedException(String msg, Exception ex) {
        super(msg, ex);
    }

}
