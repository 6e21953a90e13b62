/*
 * Chooses the view object for a request: the three worklist view ids get a PersonalWorklistModule,
 * the two edit ids get a PersonalWorklistEdit, and any other id gets a plain JSPView. Every branch
 * receives the same JSP file name, resolved by the parent class from the view id and document
 * type. init hands the servlet configuration to the parent's JSP setup.
 */
package com.nortafen.hef.portal.personalworklist;

import com.ixrotia.portalbeans.PortalBeanView;
import com.ixrotia.portalbeans.PortalPageContext;
import com.ixrotia.portalbeans.beans.jspbean.JSPView;
import com.nortafen.hef.portal.PortalModuleBean;

import javax.servlet.ServletConfig;

/**
 * Portal bean that selects the view to render based on the view id.
 */
public class PersonalWorklistBean extends PortalModuleBean {

	private static final long serialVersionUID = 1L;
	private boolean serialVar;

	  /**
	   * 
	   * @param portalPageContext
	   * @return the view for the requested view id
	   */
	  public PortalBeanView getView(PortalPageContext portalPageContext) {
		String viewID = portalPageContext.getViewID();
		// Resolved before any id test, so the fallback view gets a file name the same way the
		// named views do.
		String jspFilename = super.getJspFilename(viewID, portalPageContext.getDocumentType());
		
		// The literal comes first so a null view id reaches the JSPView branch instead of
		// throwing.
		if ("MY_PORTAL_VIEW".equals(viewID)) {
			return new PersonalWorklistModule(this, portalPageContext, jspFilename);
		} else if ("note".equals(viewID)) {
			return new PersonalWorklistModule(this, portalPageContext, jspFilename);
		} else if ("process_view".equals(viewID)) {
			return new PersonalWorklistModule(this, portalPageContext, jspFilename);
		} else if ("USER_BEAN_EDIT_VIEW".equals(viewID) || "USER_BEAN_EDIT_PROCESS_VIEW".equals(viewID)) {
			return new PersonalWorklistEdit(this, portalPageContext, jspFilename);
		} else {
			return new JSPView(this, portalPageContext, jspFilename);
		}
	}
	
	  /**
	   * Does no setup of its own beyond forwarding the config to the parent.
	   */
	  public void init(ServletConfig config) {
	    super.initJSPBean(config);
	  }	
	
}
