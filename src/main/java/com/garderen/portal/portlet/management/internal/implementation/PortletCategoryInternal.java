/*
 * Internal operations of a portlet category: its site, the site and page UID sets tied to it,
 * deletion, and saving. saveImpl takes a forceOverwrite flag and returns a PortletCategory.
 */
package com.garderen.portal.portlet.management.internal.implementation;

import com.ixrotia.site.Site;
import com.garderen.portal.portlet.management.external.PortletCategory;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;

import java.util.Set;

public interface PortletCategoryInternal {

	public Site getSite();
	public void deleteImpl() throws PortletPersistenceException;
	public Set getSiteUIDs();
	public Set getPageUIDs();
	
    public abstract PortletCategory saveImpl(boolean forceOverwrite) 
        throws PortletPersistenceException;
}
