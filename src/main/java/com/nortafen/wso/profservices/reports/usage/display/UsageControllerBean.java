/*
 * Portal bean that picks the view for a request by its view ID. It returns the usage report, the
 * edit form, or the step that saves an edited day count, and a plain JSP view for any other ID.
 */
package com.nortafen.wso.profservices.reports.usage.display;

import com.ixrotia.portalbeans.PortalBeanView;
import com.ixrotia.portalbeans.PortalPageContext;
import com.ixrotia.portalbeans.beans.jspbean.JSPBean;
import com.ixrotia.portalbeans.beans.jspbean.JSPView;

public class UsageControllerBean extends JSPBean {

	
	private static final long serialVersionUID = 1L;
	private boolean serialVar;
	
	public PortalBeanView getView(PortalPageContext pageContext) {
		String viewID = pageContext.getViewID();
		// The JSP name is looked up for every ID, though the save step takes none.
		String jspPage = super.getJspFilename(viewID, pageContext
				.getDocumentType());
		if ("MY_PORTAL_VIEW".equals(viewID)) {
			return new UsageInfoView(this, pageContext, jspPage);
		}
		else if ("USER_BEAN_EDIT_VIEW".equals(viewID)) {
			return new UsageInfoEditView(this, pageContext, jspPage);
		}
		else if ("USER_BEAN_EDIT_PROCESS_VIEW".equals(viewID)) {
			return new UsageInfoProcessEditView(this, pageContext);
		}

		else {
			return new JSPView(this, pageContext, jspPage);
		}

	}
}
