package com.ixrotia.metrics;

import java.util.Date;

import javax.management.AttributeNotFoundException;

/**
 * CustomMonitor defines the programmatic interface for interacting with the Custom MBeans
 * @see CustomMBeanFactory
 * @see com.ixrotia.metrics.proxy.CustomProxy
 */
public interface CustomMonitor {
    /**
     * Record value for an attribute, incrementally
     * @param attributeName the attribute name
     * @throws AttributeNotFoundException if the attribute does not exist in the custom MBean
     */
    public void recordIncrementalNumberValue(final String attributeName) throws AttributeNotFoundException;

    /**
     * Record value for an attribute with a key, incrementally
     * @param attributeName the attribute name
     * @param key the attribute key
     * @throws AttributeNotFoundException if the attribute does not exist in the custom MBean
     */
    public void recordIncrementalNumberValue(final String attributeName, final String key) throws AttributeNotFoundException;

    /**
     * Record value for an attribute with a key and increment
     * @param attributeName the attribute name
     * @param key the attribute key
     * @param increment the increment to the value
     * @throws AttributeNotFoundException if the attribute does not exist in the custom MBean
     */
    public void recordIncrementalNumberValue(final String attributeName, final String key, final int increment) throws AttributeNotFoundException;

    /**
     * Record value for an attribute, overwritten
     * @param attributeName the attribute name
     * @param value the value to overwrite the previous one
     * @throws AttributeNotFoundException if the attribute does not exist in the custom MBean
     */
    public void recordOverwrittenNumberValue(final String attributeName, final int value) throws AttributeNotFoundException;

    /**
     * Record value for an attribute with key, overwritten
     * @param attributeName the attribute name
     * @param key the attribute key
     * @param value the value to overwrite the previous one
     * @throws AttributeNotFoundException if the attribute does not exist in the custom MBean
     */
    public void recordOverwrittenNumberValue(final String attributeName, final String key, final int value) throws AttributeNotFoundException;

    /**
     * Record value for a String attribute
     * @param attributeName the attribute name
     * @param value the value to overwrite the previous one
     * @throws AttributeNotFoundException if the attribute does not exist in the custom MBean
     */
    public void recordStringValue(final String attributeName, final String value) throws AttributeNotFoundException;

    /**
     * Record value for a String attribute with key
     * @param attributeName the attribute name
     * @param key the attribute key
     * @param value the value to overwrite the previous one
     * @throws AttributeNotFoundException if the attribute does not exist in the custom MBean
     */
    public void recordStringValue(final String attributeName, final String key, final String value) throws AttributeNotFoundException;

    /**
     * Record value for a Date attribute
     * @param attributeName the attribute name
     * @param date the date to overwrite the previous one
     * @throws AttributeNotFoundException if the attribute does not exist in the custom MBean
     */
    public void recordDateValue(final String attributeName, final Date date) throws AttributeNotFoundException;

    /**
     * Record value for a Date attribute with key
     * @param attributeName the attribute name
     * @param key the attribute key
     * @param date the date to overwrite the previous one
     * @throws AttributeNotFoundException if the attribute does not exist in the custom MBean
     */
    public void recordDateValue(final String attributeName, final String key, final Date date) throws AttributeNotFoundException;
}
