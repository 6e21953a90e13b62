/*
 * Checked exception that the transmitter classes throw when a directory check, URL parse, POST,
 * delete or rename fails.
 */
package com.ixrotia.common.transmitter;

import com.garderen.portal.log.LogWrapper;

public class FileTransmitException extends Exception {

    private static final LogWrapper LOG = new LogWrapper(FileTransmitException.class, "com.ixrotia.common.transmitter");


    /**
     * Both constructors are package-private, so only classes in this package can create the
     * exception.
     */
    FileTransmitException() {
        super();
    }


    FileTransmitException(String message) {
        super(message);
    }
}
