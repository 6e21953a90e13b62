/*
 * Log element whose single named attribute holds a String; getAttributeType reports STRING for it.
 */
package com.ixrotia.metrics.data;

import javax.management.Attribute;
import javax.management.AttributeList;

public class StringMetricsLogElement extends MetricsLogElement
{
    private static final long serialVersionUID = 9176676088413381680L;
    private Attribute attrib;

    public StringMetricsLogElement(String nameSpace, AttributeList keys, String attributeName, String attributeValue)
    {
        super(nameSpace, keys);
        attrib = new Attribute(attributeName, attributeValue);
    }

    public String getAttributeName()
    {
        return attrib.getName();
    }

    public Object getAttribute()
    {
        // The stored value is only the constructor's String or null, so this cast cannot fail.
        return (String) attrib.getValue();
    }
}
