package com.nortafen.wso.profservices.reports.summary.display;

import com.ixrotia.portalbeans.PortalBeanView;
import com.ixrotia.portalbeans.PortalPageContext;
import com.ixrotia.portalbeans.beans.jspbean.JSPBean;
import com.ixrotia.portalbeans.beans.jspbean.JSPView;

/**
 * Summary Controller Bean - overrides the JSP getView method
 */
public class SummaryControllerBean extends  JSPBean 
{
	/**
	 * Serial Version ID
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Not read anywhere in this class.
	 */
	private boolean  serialVar;

	/**
	 * Override that defines the class to use for all views.
	 */
	public PortalBeanView getView(PortalPageContext pageContext)
	{
		final String viewID = pageContext.getViewID();
		final String jspPage = super.getJspFilename(viewID, pageContext.getDocumentType());

		// View IDs are matched exactly. The edit-process view gets no JSP page, and any other ID
		// falls back to a plain JSPView.
		if ("MY_PORTAL_VIEW".equals(viewID))
		{
			// Normal View
			return new SummaryInfoView(this, pageContext, jspPage);
		}
		else if ("USER_BEAN_EDIT_VIEW".equals(viewID)) 
		{
			// User Edit View
			return new SummaryInfoEditView(this, pageContext, jspPage);
		}
		else if ("USER_BEAN_EDIT_PROCESS_VIEW".equals(viewID)) 
		{
			// User Edit Process View
			return new SummaryInfoProcessEditView(this, pageContext);
		}
		else
		{
			// Default to the standard JSPView
	        return new JSPView(this, pageContext, jspPage);
		}
	}
	
}
