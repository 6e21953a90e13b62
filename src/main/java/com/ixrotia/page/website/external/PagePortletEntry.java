package com.ixrotia.page.website.external;

import com.garderen.portal.portlet.management.external.Portlet;

/**
 * Basic portlet window holder for a page. Contains information pertaining to 
 * a portlet placed on a page such as it's UID, divider location,
 * and panel location.
 * 
 * Note that using the getUID() for this object will be an easy way to check 
 * equality because it will be the same portlet reference UID as in 
 * PageDefinitionPortletEntry.
 * 
 */
public interface PagePortletEntry {

	/**
	 * Unique portlet reference UID
	 * 
	 * @return String the portlet reference UID stored by this object
	 */
	public String getUID();
	
	/**
	 * The portlet reference associated with this definition portlet entry.  This will be
     * the same portlet reference UID by calling Portlet.getUID().
	 * @return Portlet the portlet reference stored by this object
	 */
	public Portlet getPortlet();

	/**
	 * The zero based divider index position of this portlet. The divider index 
	 * will only be changed if the user moves the current portlet reference to another
     * portlet window placeholder. For row-oriented layout, the divider index will 
     * always be 0. 
	 * @return int the zero based divider index position of this portlet
	 */
	public int getDividerLocation();

	/**
	 * The zero based panel index position of this portlet.
     * The panel index will only be changed if the user moves the current 
     * portlet reference to another portlet placeholder within the same divider.
     * For column-oriented layout, the panel index will always be 0.
	 * @return int the zero based panel index position of this portlet
	 */
	public int getPanelLocation();

}
