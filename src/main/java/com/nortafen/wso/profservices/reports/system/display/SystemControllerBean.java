package com.nortafen.wso.profservices.reports.system.display;

import com.ixrotia.portalbeans.PortalBeanView;
import com.ixrotia.portalbeans.PortalPageContext;
import com.ixrotia.portalbeans.beans.jspbean.JSPBean;
import com.ixrotia.portalbeans.beans.jspbean.JSPView;

/**
 * PortalControllder bean for the system reports.  Provides the ability to allow
 * different kind of views and time contextsw
 */

public class SystemControllerBean extends JSPBean {
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	private boolean serialVar;
	
	 /**
	  * Called to determine which View object to display based on the
	  * PortalPageContext's view ID. The portal view, the edit view and the
     * edit process view each get their own View class; any other view ID
     * is served by a plain JSPView.
     *
    * @param pageContext To be used as the View's current context.
    * @return PortalBeanView - to have service() called on it.
	  */
	public PortalBeanView getView(PortalPageContext pageContext) {
		String viewID = pageContext.getViewID();
		// The JSP name is looked up for every view ID, although the edit process view does not
		// take it.
		String jspPage = super.getJspFilename(viewID, pageContext.getDocumentType());

		// The constant is on the left so that a null view ID falls through to the plain JSPView.
		if ("MY_PORTAL_VIEW".equals(viewID)) {
			return new SystemInfoView(this, pageContext, jspPage);
		}
		else if ("USER_BEAN_EDIT_VIEW".equals(viewID)) {
			return new SystemInfoEditView(this, pageContext, jspPage);
		}
		else if ("USER_BEAN_EDIT_PROCESS_VIEW".equals(viewID))	{
			return new SystemInfoProcessEditView(this, pageContext);
		}
		else
		{
			return new JSPView(this, pageContext, jspPage);
		}
	}
}
