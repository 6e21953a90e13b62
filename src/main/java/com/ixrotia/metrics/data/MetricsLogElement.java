/*
 * Base for one metrics log record, made of a namespace, a key list that identifies the record, and
 * one named attribute supplied by subclasses. getAttributeType derives the type label from the
 * concrete subclass.
 */
package com.ixrotia.metrics.data;

import java.io.Serializable;

import javax.management.AttributeList;

public abstract class MetricsLogElement implements Serializable
{
    private static final long serialVersionUID = 8981650541706164924L;
    public static final String STRING_ATTRIB = "STRING";
    public static final String DATE_ATTRIB = "DATE";
    public static final String INCREMENTAL_INT_ATTRIB = "INTEGER_INCREMENTAL";
    public static final String OVERWRITTEN_INT_ATTRIB = "INTEGER_OVERWRITTEN";
    private String nameSpace;
    /**
     * Starts empty, so getKeys never returns null when the constructor receives null keys.
     */
    private AttributeList keys = new AttributeList();

    public MetricsLogElement(String nameSpace, AttributeList keys)
    {
        this.nameSpace = nameSpace;
        if (keys != null)
        {
            this.keys = keys;
        }
    }

    public AttributeList getKeys()
    {
        return keys;
    }

    public String getNameSpace()
    {
        return nameSpace;
    }

    public abstract String getAttributeName();

    public abstract Object getAttribute();

    /**
     * Checks the subclasses in order and returns the same text as the matching _ATTRIB constant;
     * StringMetricsLogElement and any other subclass fall through to STRING.
     */
    public String getAttributeType()
    {
        if (this instanceof IncrementalIntMetricsLogElement)
            return "INTEGER_INCREMENTAL";
        if (this instanceof OverwrittenIntMetricsLogElement)
            return "INTEGER_OVERWRITTEN";
        if (this instanceof DateMetricsLogElement)
            return "DATE";
        else
            return "STRING";
    }
}
