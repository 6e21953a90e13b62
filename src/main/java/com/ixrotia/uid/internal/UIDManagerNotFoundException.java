package com.ixrotia.uid.internal;

import com.ixrotia.uid.UIDException;

/**
 * A UIDException subtype with the same four constructor forms as the other UID exceptions in this
 * package.
 */
public class UIDManagerNotFoundException extends UIDException {

    /**
     * Creates the exception with neither a detail message nor a cause.
     */
    public UIDManagerNotFoundException() {

    }

    /**
     * Constructs a UIDManagerNotFoundException with the specified detail message.
     * A detail message is a String that describes this particular exception.
     *
     * @param msg the String that contains a detailed message
     */
    public UIDManagerNotFoundException(String msg) {
        super(msg);
    }


    /**
     * Constructs a UIDManagerNotFoundException from another an Exception.
     *
     * @param ex the cause
     */
    public UIDManagerNotFoundException(Exception ex) {
        super(ex);
    }


    /**
     * Constructs a UIDManagerNotFoundException with a detail message and another Exception.
     *
     * @param msg the String that contains a detailed message
     * @param ex  the cause
     */
    public UIDManagerNotFoundException(String msg, Exception ex) {
        super(msg, ex);
    }
}
