package com.ixrotia.portalbeans.beans.iconmanager;

import com.ixrotia.portalbeans.PortalBeanView;
import com.ixrotia.portalbeans.PortalPageContext;
import com.ixrotia.portalbeans.beans.jspbean.JSPBean;

public class IconManagerBean extends JSPBean {

	private boolean _not_ever_used_ = false;

	/*
	 * VIEWS:
	 *	There is one main administration view, manage, labelled SCREEN_MANAGE.
	 *	The other views are the Front Page and the process view, labelled
	 *	SCREEN_MANAGE_PROCESS.
	 *
	 */

	/*
	 * FIELDS
	 * 	There are various fields that can be updated. To facilitate that
	 *	some static string constants are used.
	 */
	public final static String FIELD_MIMETYPE = "mimeType";
	public final static String FIELD_SMALL_ICON = "small";
	public final static String FIELD_LARGE_ICON = "large";
	public final static String FIELD_NEW_NAME = "newName";
	public final static String FIELD_ACTION = "thisaction";
	public final static String FIELD_ACTION_UPDATE = "update";
	public final static String FIELD_ACTION_CREATE = "create";
	public final static String FIELD_ACTION_MOVE = "move";
	
	/*
	 * SCREENS
	 */
	public final static String SCREEN_MANAGE = "manage";
	public final static String SCREEN_MANAGE_PROCESS = "manageProc";

	static final long serialVersionUID = 1;

	/**
	 * View IDs are matched case-insensitively, and any other ID yields null. The process view has
	 * no JSP because it only redirects.
	 */
	public PortalBeanView getView(PortalPageContext pageContext) {
		String viewID = pageContext.getViewID();
		// Computed for every view ID, so an ID outside the bean's jsp folder throws here.
		String jspFilename = getJspFilename(viewID);
		if ( viewID.equalsIgnoreCase("MY_PORTAL_VIEW") )	{
			return new FrontPageView(this, pageContext, getJspFilename("MY_PORTAL_VIEW"));
		}
		if (viewID.equalsIgnoreCase(SCREEN_MANAGE)) {
			return new GenericView(this, pageContext, getJspFilename(SCREEN_MANAGE));
		}
		if (viewID.equalsIgnoreCase(SCREEN_MANAGE_PROCESS)) {
			return new GenericProcessView(this, pageContext);
		}
		return null;
	}

}
