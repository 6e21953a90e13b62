package com.ixrotia.page.website.external;

import com.ixrotia.page.Page;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.website.enduser.PortalContext;

import java.util.Iterator;

/**
 * This interface holds the resources shared across methods in the 
 * page and portlet render and action broker calls.
 * 
 * 
 */
public interface PageRequestContext {

	public PortalContext getPortalContext();
	
	public Page getPage();
	
	public Iterator getPagePortletEntries();
	
	/**
	 * Gives the placement entry for one portlet, whose divider and panel locations position it on
	 * this page.
	 */
	public PagePortletEntry getPagePortletEntry(Portlet portlet);
}
