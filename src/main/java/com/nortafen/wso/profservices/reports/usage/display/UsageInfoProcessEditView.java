package com.nortafen.wso.profservices.reports.usage.display;

import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.portalbeans.GenericBeanView;
import com.ixrotia.portalbeans.PortalPageContext;

import java.io.IOException;

public class UsageInfoProcessEditView extends GenericBeanView {

	private int daysBack = 30;
	
	public UsageInfoProcessEditView(UsageControllerBean bean,
			PortalPageContext pageContext) {
		super(bean, pageContext);
	}

	/**
	 * A non-numeric value is ignored. A valid value is written to both the folder and the
	 * session, so the display view picks it up at once.
	 */
	public void pageStart() {
		String dayStr = request("days_back");
		if (dayStr != null && !dayStr.equals("")) { //not assigned or blank
			Integer db;
			try {
				db = new Integer(dayStr);
			} catch (NumberFormatException e) {
				return;
			}
			
			MetaStoreFolder folder = getFolder();
			folder.setIntegerProperty("daysBack", db);
			putSessionValue("daysBack", db);
		}
	}

	/**
	 * Always sends the user back to the main view; a failed redirect is only logged.
	 */
	public void serviceHTML() {
		try {
			getPortalPageContext().sendRedirect(
					getBean().getFullViewURL("MY_PORTAL_VIEW"));
		} catch (IOException e) {
			println((new StringBuffer()).append(
					"Problem Redirecting to PORTAL_VIEW ").append(
					e.getMessage()).toString());
		}
	} 

}
