/*
 * Log element whose single named attribute holds a Date, for which
 * MetricsLogElement.getAttributeType reports DATE.
 */
package com.ixrotia.metrics.data;

import java.util.Date;

import javax.management.Attribute;
import javax.management.AttributeList;

public class DateMetricsLogElement extends MetricsLogElement
{
    private static final long serialVersionUID = 900113150077538783L;
    private Attribute attrib;

    public DateMetricsLogElement(String nameSpace, AttributeList keys, String attributeName, Date attributeValue)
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
        // The stored value is only ever the Date passed to the constructor, or null, so this cast
        // cannot fail.
        return (java.util.Date) attrib.getValue();
    }
}
