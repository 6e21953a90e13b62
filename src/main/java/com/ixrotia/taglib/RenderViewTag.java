package com.ixrotia.taglib;

import com.ixrotia.common.DomainUtils;
import com.ixrotia.metrics.MetricsManager;
import com.ixrotia.portalbeans.EntitlementUsage;
import com.ixrotia.portalbeans.PortalBeanView;
import com.ixrotia.portalbeans.PortalPageContext;
import com.garderen.portal.portlet.website.external.PortletWindowBeanWrappingPortalBeanView;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * JSP rendering tag.
 */
public class RenderViewTag extends TagSupport {

    private PortalBeanView view;
    private PortalPageContext ppc;

    /**
     * Renders the view into the page and records module metrics.
     * @return Result code
     */
    public int doEndTag() throws JspException {
        // serviceHTML writes through the portal page context, so this tag's pageContext is
        // installed for the call and the original one is put back afterwards.
        PageContext origPC = ppc.getTruePageContext();
        ppc.setTruePageContext(pageContext);
        view.serviceHTML();
        ppc.setTruePageContext(origPC);

        // Portlet window wrappers are never recorded here. Every other view goes to the module
        // monitor, and views that implement EntitlementUsage are also recorded by the web service
        // monitor under the domain of the portal page context.
        if (!(view instanceof PortletWindowBeanWrappingPortalBeanView)) {
            MetricsManager mm = MetricsManager.getInstance();
            mm.getModuleMonitor().record(view);
            if (view instanceof EntitlementUsage) {
                mm.getWebServiceMonitor().record(DomainUtils.getDomain(ppc), (EntitlementUsage) view);
            }
        }

        return EVAL_PAGE;
    }

    /**
     * Sets the view used to render the JSP to HTML.
     * @param view The view used to render the JSP to HTML
     */
    public void setView(PortalBeanView view) {
        this.view = view;
    }

    /**
     * Sets the portal page context for the JSP.
     * @param context The portal page context for the JSP
     */
    public void setContext(PortalPageContext context) {
        this.ppc = context;
    }

}
