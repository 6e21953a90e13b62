/*
 * Integer log element for which getAttributeType reports INTEGER_INCREMENTAL; it adds no behaviour
 * to IntMetricsLogElement.
 */
package com.ixrotia.metrics.data;

import javax.management.AttributeList;

public class IncrementalIntMetricsLogElement extends IntMetricsLogElement
{
    private static final long serialVersionUID = -5399448779715696534L;

    public IncrementalIntMetricsLogElement(String nameSpace, AttributeList keys, String attributeName, int attributeValue)
    {
        super(nameSpace, keys, attributeName, attributeValue);
    }
}
