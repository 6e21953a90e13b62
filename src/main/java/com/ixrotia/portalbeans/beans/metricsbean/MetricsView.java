/*
 * View over a MetricsBean's JSP page that also exposes the bean's ID.
 */
package com.ixrotia.portalbeans.beans.metricsbean;

import com.ixrotia.portalbeans.PortalPageContext;
import com.ixrotia.portalbeans.beans.jspbean.JSPView;

public class MetricsView extends JSPView
{

    public MetricsView(MetricsBean bean, PortalPageContext pageContext, String jsp_page)
    {
        super(bean, pageContext, jsp_page);
    }
    /**
     * Returns the ID of the bean held by the base view.
     */
    public int getBeanId()
    {
        return getBean().getID();
    }
}
