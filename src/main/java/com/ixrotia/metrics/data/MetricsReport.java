/*
 * List of report elements that renders as XML by joining each element's XML, one per line.
 * add(Object) returns false and stores nothing for objects that are not MetricsReportElement, and
 * toXML relies on this when it casts each entry.
 */
package com.ixrotia.metrics.data;

import java.util.ArrayList;
import java.util.Iterator;

public class MetricsReport extends ArrayList implements XMLRenderable
{

    public MetricsReport()
    {
    }

    public boolean add(Object obj)
    {
        if (!(obj instanceof MetricsReportElement))
        {
            return false;
        }
        else
        {
            return super.add(obj);
        }
    }

    public String toXML(String whiteSpace)
    {
        StringBuffer sb = new StringBuffer();

        for (Iterator it = iterator(); it.hasNext();)
        {
            MetricsReportElement mre = (MetricsReportElement) it.next();
            sb.append(mre.toXML(whiteSpace) + "\n");
        }
        return sb.toString();
    }
}
