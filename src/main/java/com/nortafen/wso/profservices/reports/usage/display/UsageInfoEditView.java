/*
 * Edit-form view that shows how many days the report covers, loading the number from the portal
 * folder's daysBack property.
 */
package com.nortafen.wso.profservices.reports.usage.display;

import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.portalbeans.PortalPageContext;
import com.ixrotia.portalbeans.beans.jspbean.JSPView;

public class UsageInfoEditView extends JSPView {

	private int daysBack = 30;
	
	public UsageInfoEditView(UsageControllerBean bean,
			PortalPageContext pageContext, String jspPage) {
		super(bean, pageContext, jspPage);
	}

	public void pageStart() {
		Integer db = null;
		 MetaStoreFolder folder = getFolder();
		 db = folder.getIntegerProperty("daysBack");
		
		
		// When no property is stored, the default of 30 stays.
		if (db != null) {
			setDaysBack(db.intValue());
		}
	}

	public int getDaysBack() {
		return daysBack;
	}

	public void setDaysBack(int daysB) {
		daysBack = daysB;
	}

}
