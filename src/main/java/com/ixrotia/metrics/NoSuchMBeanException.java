package com.ixrotia.metrics;

/**
 * The NoSuchMBeanException is thrown when MetricsAgent cannot locate the Custom MBean specified by the custom XML mapping
 * @see CustomMonitor
 * @see CustomMBeanFactory
 */
public class NoSuchMBeanException extends Exception {
    /**
     * CustomMBeanFactory throws this for undefined names and for JMX failures.
     */
    public NoSuchMBeanException(String message) {
        super(message);
    }
}
