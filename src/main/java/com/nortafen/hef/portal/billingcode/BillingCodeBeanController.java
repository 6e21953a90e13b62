/*
 * Chooses the view object for a portal request from its view ID. The regular and process views go
 * to the module view controller, and the user and admin edit IDs go to their preference edit or
 * process-edit views. Any other ID falls back to a plain JSPView.
 */
package com.nortafen.hef.portal.billingcode;

import com.ixrotia.portalbeans.PortalBeanView;
import com.ixrotia.portalbeans.PortalPageContext;
import com.ixrotia.portalbeans.beans.jspbean.JSPView;
import com.nortafen.hef.portal.PortalModuleBean;

import javax.servlet.ServletConfig;

public class BillingCodeBeanController extends PortalModuleBean {
    private static final long serialVersionUID = 1L;
    private boolean serialVar;

    /**
     * Every view, including the fallback, receives this bean, the page context, and the JSP file
     * resolved from the view ID and document type.
     */
    @Override
    public PortalBeanView getView(PortalPageContext pageContext) {
        String viewID = pageContext.getViewID();

        String jspPage = super.getJspFilename(viewID, pageContext.getDocumentType());

        if ("MY_PORTAL_VIEW".equals(viewID) || "process_view".equals(viewID)) {
            return new BillingCodeModuleViewController(this, pageContext, jspPage);
        } else if ("USER_BEAN_EDIT_VIEW".equals(viewID)) {
            return new BillingCodePreferenceEditView(this, pageContext, jspPage);
        } else if ("USER_BEAN_EDIT_PROCESS_VIEW".equals(viewID)) {
            return new BillingCodePreferenceProcessEdit(this, pageContext, jspPage);
        } else if ("ADMIN_BEAN_EDIT_VIEW".equals(viewID)) {
            return new BillingCodeAdminPreferenceView(this, pageContext, jspPage);
        } else if ("ADMIN_BEAN_EDIT_PROCESS_VIEW".equals(viewID)) {
            return new BillingCodeAdminPreferenceProcessEdit(this, pageContext, jspPage);
        } else {
            return new JSPView(this, pageContext, jspPage);
        }

    }

    /**
     * Initialization only delegates to the parent's JSP bean setup with the servlet config.
     */
    @Override
    public void init(ServletConfig config) {
        super.initJSPBean(config);
    }

}
