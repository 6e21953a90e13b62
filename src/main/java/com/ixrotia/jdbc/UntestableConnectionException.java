package com.ixrotia.jdbc;

/**
 * Thrown when no registered ConnectionTestProvider
 * supports a connection.
 */
public class UntestableConnectionException extends Exception {

    /**
     * Package-private: only classes in this package, such as ConnectionPoolManager, create it.
     */
    UntestableConnectionException() {
        super("Could not match ConnectionTestProvider to connection.");
    }

}
