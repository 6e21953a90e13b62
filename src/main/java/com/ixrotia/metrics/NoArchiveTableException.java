package com.ixrotia.metrics;

/**
 * The NoArchiveTableException is thrown when MetricsAgent cannot find the table specified by the XML metrics map
 */
public class NoArchiveTableException extends Exception {
    /**
     * Message should name the table the map referred to.
     */
    public NoArchiveTableException(String message) {
        super(message);
    }
}
