package com.ixrotia.metrics;

/**
 * The InvalidMetricsMapException is thrown when MetricsAgent cannot parse the metrics map XML file
 * or query the database
 */
public class InvalidMetricsMapException extends Exception {
    /**
     * Takes no message. The other constructor carries a description of the failure.
     */
    public InvalidMetricsMapException() {
        super();
    }

    public InvalidMetricsMapException(String message) {
        super(message);
    }
}
