package com.garderen.portal.portlet.management.internal.implementation;

import com.ixrotia.page.Page;
import com.ixrotia.site.Site;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletCategory;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;

import java.util.Collection;
import java.util.Date;

/**
 * Each lookup declares both PortletResourceNotFoundException and PortletPersistenceException, so
 * callers must handle each case.
 */
public interface PortletCategoryManagerInternal {
	
    public PortletCategory getPortletCategoryByPortlet(
    	String portletUniqueID, Site site)
		throws PortletResourceNotFoundException, PortletPersistenceException;

    public PortletCategory getPortletCategoryByTitle(
    	String title, Site site) 
		throws PortletResourceNotFoundException, PortletPersistenceException;

    public PortletCategory getPortletCategoryByUID(String uniqueID) 
		throws PortletResourceNotFoundException, PortletPersistenceException;
	
    /**
     * Looks a category up by friendly ID; the parameter is named uniqueID as declared.
     */
    public PortletCategory getPortletCategoryByFriendlyID(String uniqueID) 
		throws PortletResourceNotFoundException, PortletPersistenceException;

	/**
	 * Builds a category from explicit fields, including its UID and last-modify date. Neither
	 * creation form declares a persistence exception.
	 */
	public PortletCategory createPortletCategory(
		String title,
		String description,
		String friendlyID,
		String UID,
		Date lastModifyDate);

	/**
	 * Shorter form that takes only a title and the owning site.
	 */
	public PortletCategory createPortletCategory(
		String title, 
		Site site);
		
	/**
	 * Returns UIDs rather than category objects; resolve each one with getPortletCategoryByUID.
	 */
	public Collection getPortletCategoryUIDsBySite(String siteUID)
		throws PortletPersistenceException;

	// gets the category UIDs for a page and site
    public Collection getPortletCategoryUIDsByPageAndSite(
        String pageUID, String siteUID, String symbolicName)
        throws PortletPersistenceException;

    // Grants or revokes a permission to/from a subject for all categories
    public void grantOrRevokeEnableAllPortletCategories(
        Page page, 
        String subjectID,
        String permissionClass, 
        boolean grant)
        throws PortletPersistenceException;

    // Checks if a subject has a permission for all categories
    public boolean checkEnableAllPortletCategories(
        Page page, 
        String subjectID,
        String permissionClass) 
        throws PortletPersistenceException;
       
    // Removes references to the given page
    public void removePageReferences( 
		Page page)
		throws PortletPersistenceException;

    // Removes references to the given portlet
    public void removePortletReferences( 
		Portlet portlet)
		throws PortletPersistenceException;
    
    // Removes references to the given site
    public void removeSiteReferences( 
		Site site)
		throws PortletPersistenceException;
}
