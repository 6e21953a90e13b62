/*
 * Backs the icon manager's manage screen. pageStart picks a mime type from the request and loads
 * its small and large icon names and the icon root folder into fields, and the getters then hand
 * these to the JSP. Its form posts to the process view.
 */
package com.ixrotia.portalbeans.beans.iconmanager;

import com.ixrotia.common.Icons;
import com.ixrotia.common.StringUtils;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.PortalPageContext;
import com.ixrotia.portalbeans.beans.jspbean.JSPView;

import java.util.Enumeration;
import java.util.Vector;

public class GenericView extends JSPView {
	
	//Data
	private String mimeType;
	private String smallIcon;
	private String largeIcon;
	private String root;

	/**
	 * Create an instance of this view
	 */
	public GenericView(PortalBean bean, PortalPageContext page_context, String jsp_page) {
		super(bean, page_context, jsp_page);
	}

	public String getActionURL() {
		return getBean().getBaseViewURL(IconManagerBean.SCREEN_MANAGE_PROCESS);
	}
	
	public int getBeanId() {
		return getBean().getID();
	}

	/**
	 * Copies the registry's mime types into a Vector so they can be sorted before they are
	 * returned as an enumeration.
	 */
	public Enumeration getKnownMimeTypes() {
		Enumeration mimeList = Icons.admin.getKnownMimeTypes();
		Vector sortList = new Vector(10, 5);
		while (mimeList.hasMoreElements()) {sortList.addElement((String) mimeList.nextElement());}
		StringUtils.sortOnKey(sortList);
		return sortList.elements();
	}
	
	/**
	 * Compares without regard to case; before pageStart runs, mimeType is null and this returns
	 * false.
	 */
	public boolean isCurrentMimeType(String aMimeType) {
		return aMimeType.equalsIgnoreCase(mimeType);
	}
	
	public String getCurrentMimeType() {
		return mimeType;
	}
	
	public String getSmallIconFilename() {
		return smallIcon;
	}
	
	public String getLargeIconFilename() {
		return largeIcon;
	}
	
	public String getRootIconDirectory() {
		return root;
	}
	
	public void pageStart() {

		//Get the information to display
		mimeType = request(IconManagerBean.FIELD_MIMETYPE);
		// A missing or unregistered type falls back to "default" before the icon lookups below.
		if (mimeType == null || !Icons.admin.isKnownMimeType(mimeType)) {
			mimeType = "default";
		}
		smallIcon = Icons.admin.getIcon(mimeType).getSmallIcon();
		// Null icon names become empty strings, so the page gets an empty value instead of null.
		smallIcon = (smallIcon == null)? "" : smallIcon;
		largeIcon = Icons.admin.getIcon(mimeType).getLargeIcon();
		largeIcon = (largeIcon == null)? "" : largeIcon;
		root = Icons.admin.getRootIconDirectory();
		
	}
	
}
