package com.ixrotia.deployment;

import com.ixrotia.common.internal.WrapperException;

/**
 * Deployment import failure that carries a message, a nested exception, both or neither. Each
 * constructor passes its arguments unchanged to WrapperException.
 */
public class ImportException extends WrapperException {

    /**
     * Creates a new ImportException without detail message.
     */
    public ImportException() {
    }

    /**
     * Constructs an ImportException with the specified nested Exception.
     * @param nestedException another Exception wrapped inside this exception.
     */
    public ImportException(Exception nestedException) {
        super(nestedException);
    }

    /**
     * Constructs an ImportException with the specified detail message.
     * @param msg the detail message.
     */
    public ImportException(String msg) {
        super(msg);
    }
    
    /**
     * Constructs an ImportException with a detail message and a nested Exception.
     * @param msg the detail message.
     * @param nestedException another Exception wrapped inside this exception.
     */
    public ImportException(String msg, Exception nestedException) {
        super(msg, nestedException);
    }
    
}
