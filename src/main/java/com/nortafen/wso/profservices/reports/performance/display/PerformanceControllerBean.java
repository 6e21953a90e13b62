/*
 * Chooses the view object for a portal request by its view ID. The display view, edit form and
 * edit-submit handler each get their own class, and any other ID gets a plain JSPView.
 */
package com.nortafen.wso.profservices.reports.performance.display;

import com.ixrotia.portalbeans.PortalBeanView;
import com.ixrotia.portalbeans.PortalPageContext;
import com.ixrotia.portalbeans.beans.jspbean.JSPBean;
import com.ixrotia.portalbeans.beans.jspbean.JSPView;

public class PerformanceControllerBean extends JSPBean {
    private static final long serialVersionUID = 1L;
    private boolean serialVar;

    public PortalBeanView getView(PortalPageContext pageContext) {
        String viewID = pageContext.getViewID();
        // The JSP name is resolved from the view ID and document type before branching. The
        // process-edit view is not given it because that view redirects instead of rendering a
        // page.
        String jspPage = super.getJspFilename(viewID, pageContext.getDocumentType());
        if ("MY_PORTAL_VIEW".equals(viewID)) {
            return new PerformanceInfoView(this, pageContext, jspPage);
        } else if ("USER_BEAN_EDIT_VIEW".equals(viewID)) {
            return new PerformanceInfoEditView(this, pageContext, jspPage);
        } else if ("USER_BEAN_EDIT_PROCESS_VIEW".equals(viewID)) {
            return new PerformanceInfoProcessEditView(this, pageContext);
        }
        return new JSPView(this, pageContext, jspPage);
    }
}
