/*
 * Portal JSP bean for metrics: it picks a JSP file from the page's view id and document type and
 * renders it through a MetricsView bound to this bean.
 */
package com.ixrotia.portalbeans.beans.metricsbean;

import com.ixrotia.portalbeans.PortalBeanView;
import com.ixrotia.portalbeans.PortalPageContext;
import com.ixrotia.portalbeans.beans.jspbean.JSPBean;

public class MetricsBean extends JSPBean
{

    public MetricsBean()
    {
    }

    public PortalBeanView getView(PortalPageContext portalpagecontext)
    {
        String jspFilename = getJspFilename(portalpagecontext.getViewID(), portalpagecontext.getDocumentType());
        return new MetricsView(this, portalpagecontext, jspFilename);
    }

    static final long serialVersionUID = 1L;
    private boolean unused_value_for_serialization_stuff;
}
