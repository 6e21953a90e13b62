package com.ixrotia.metrics;

/**
 * The NoArchiveColumnException is thrown when MetricsAgent cannot obtain the metrics
 * data from the columns in MetricsArchive, which is defined in XML metrics map
 */
public class NoArchiveColumnException extends Exception {
    /**
     * Message should name the column that yielded no data.
     */
    public NoArchiveColumnException(String message) {
        super(message);
    }
}
