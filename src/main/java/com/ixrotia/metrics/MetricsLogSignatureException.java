package com.ixrotia.metrics;

/**
 * MetricsLogSignatureException is thrown when MetricsLogElement has more keys than three
 */
public class MetricsLogSignatureException extends Exception {
    /**
     * setKeys raises this with a message when the three-key limit is exceeded.
     */
    public MetricsLogSignatureException(String message) {
        super(message);
    }
}
