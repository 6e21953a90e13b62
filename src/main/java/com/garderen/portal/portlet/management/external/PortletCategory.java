package com.garderen.portal.portlet.management.external;

import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.site.Site;
import com.ixrotia.uid.UniquelyIdentifiable;

import java.util.Date;
import java.util.Set;

/**
 * This interface provides access to portlet category data.
 */
public interface PortletCategory extends UniquelyIdentifiable {
  
    /**
     * Returns the portlet category's title.
     * 
     * @return
     *         A portlet category's title.
     */
    public String getTitle();
  
    /**
     * The portlet category's title can be specified by the portlet category
     * manager.
     * 
     * @param title
     *                Sets the portlet category title.
     */
    public void setTitle(String title);
  
    /**
     * Returns the portlet category's description.
     * 
     * @return
     *         The portlet’s description.
     */
    public String getDescription();
  
    /**
     * The portlet category's description can be specified by the portlet
     * category manager.
     * 
     * @param description
     *                The portlet category's description.
     */
    public void setDescription(String description);
    
    /**
     * Retrieves the friendlyID of a portlet category.
     * 
     * @return
     *         The friendly ID of a portlet category.
     */
    public String getFriendlyID();
    
    /**
     * Returns the portlet category's creation date.
     * 
     * @return
     *         The portlet category’s creation date.
     */
    public Date getCreatedDate();
  
    /**
     * Portlet category instances are associated with sites using the site's unique identifier.
     * 
     * @return
     *       The ID of the portlet’s site.
     */
    public String getSiteUID();

    /**
     * The portlet category can be deleted by the portlet category manager. It
     * can be deleted if a portlet category is not the default portlet category.
     * 
     * @return
     *         The state of the portlet category is returned.
     */
    public boolean isDeletable();
      
    /**
     * The portlet category can be deleted by the portlet category manager. It
     * can be deleted if a portlet category is not the default portlet category.
     * 
     * @param isDeletable
     *                The state of the portlet category.
     */
    public void setDeletable(boolean isDeletable);
    
    /**
     * Ensures the porlet category is added to the set of portlet categories identified by its Site.
     */
    public void save() throws PortletPersistenceException;
    
    /**
     * Removes a portlet category from the repository
     */
    public void delete() throws PortletPersistenceException;
    
    /**
     * Adds a {@link Portlet} object as a child of this portlet category.  
     * 
     * @param portlet
     *        {@link Portlet} to be added
     * @return true if the collection of children {@link Portlet} objects change as
     *      a result of this operation.
     */
    public boolean addPortlet(Portlet portlet);
    
    /**
     * Removes a {@link Portlet} object as a child of this category.  
     * 
     * @param portlet
     *        Portlet to be removed
     * @return
     *        true if this category contained the {@link Portlet}, otherwise false
     */
    public boolean removePortlet(Portlet portlet);
    
    /**
     * Determines if the portlet is contained within this category
     * @param portlet
     *        Portlet to be compared
     * @return
     *        true if the portlet is contained within this category, otherwise false
     */
    public boolean containsPortlet(Portlet portlet);    
    
    /**
     * Attaches a page to this category for a specified site.
     * @param pageUid  The unique ID of the page to attach to this category
     * @param siteUid  The unique ID of the site that the page lives on.
     * @return True if the page is successfully added to this category.  Returns false if 
     * the page was already present in this category before this method was called. 
     */
    public boolean addPage(String pageUid, String siteUid);

    /**
     * Removes the link between a page and this category for a specified site.
     * @param pageUid  The unique ID of the page to remove from this category
     * @param siteUid  The unique ID of the site that the page lives on.
     * @return True if the page is successfully removed from this category.  Returns false if 
     * the page was already not present in this category before this method was called. 
     */
    public boolean removePage(String pageUid, String siteUid);

    /**
     * Determines if a page is attached to this portlet category for a specific site.
     * @param pageUid  The unique ID of the page in question.
     * @param siteUid  The unique ID of the site that the page lives on.
     * @return True if the page is part of this category.
     */
    public boolean containsPage(String pageUid, String siteUid);
    
    /**
     * Provides a list of the page UIDs that live on a certain site and are contained
     * within this portlet category.
     * @param site  The site that we want the page UIDs for.
     * @return  A set of Strings that represent the page UIDs that live on the given site and
     * are contained within this portlet category.
     */
    public Set getPageUIDs(Site site);
    
    /**
     * Provides an Iterator of the Portlet objects within this category.  The order of the Iterator
     * is guaranteed to be consistent for this POJO.
     *
     */
    public PagedIterator getPortlets(int rowsPerPage);
    
    /**
     * returns a collection of port UIDs contained within this portlet category. 
     * @return A Set containing the String UIDs of the portlets contained in this category
     */
    public Set getPortletUIDs();
    
}
