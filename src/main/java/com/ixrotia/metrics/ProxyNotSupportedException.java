package com.ixrotia.metrics;

/**
 * This Exception is thrown when ProxyFactory cannot instantiate a proper instance of LogProxy
 * for the bean (log object passed in)
 */
public class ProxyNotSupportedException extends Exception {
    /**
     * Message should identify the log object that had no proxy.
     */
    public ProxyNotSupportedException(String message) {
        super(message);
    }
}
