/*
 * Title, short title and keyword array for one portlet.
 */
package com.garderen.portal.portlet.jsrcontainer.external;

public interface PortletInfo {

	public String getTitle();
	
	public String getShortTitle();
	
	public String[] getKeywords();
	
}
