/*
 * Base for integer log elements: it boxes the int into the one named attribute, and subclasses
 * differ only in the type that getAttributeType reports for them.
 */
package com.ixrotia.metrics.data;

import javax.management.Attribute;
import javax.management.AttributeList;

public abstract class IntMetricsLogElement extends MetricsLogElement
{
    private static final long serialVersionUID = -5095981672899775885L;
    private Attribute attrib;

    public IntMetricsLogElement(String nameSpace, AttributeList keys, String attributeName, int attributeValue)
    {
        super(nameSpace, keys);
        attrib = new Attribute(attributeName, new Integer(attributeValue));
    }

    public String getAttributeName()
    {
        return attrib.getName();
    }

    public Object getAttribute()
    {
        return (Integer) attrib.getValue();
    }
}
