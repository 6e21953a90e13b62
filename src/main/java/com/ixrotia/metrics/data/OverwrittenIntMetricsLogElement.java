/*
 * Integer log element for which getAttributeType reports INTEGER_OVERWRITTEN; it adds no behaviour
 * to IntMetricsLogElement.
 */
package com.ixrotia.metrics.data;

import javax.management.AttributeList;

public class OverwrittenIntMetricsLogElement extends IntMetricsLogElement
{
    private static final long serialVersionUID = 5580497748007021458L;

    public OverwrittenIntMetricsLogElement(String nameSpace, AttributeList keys, String attributeName, int attributeValue)
    {
        super(nameSpace, keys, attributeName, attributeValue);
    }
}
