package com.ixrotia.site;

import com.ixrotia.common.listgenerator.ListGeneratorException;
import com.ixrotia.common.listgenerator.PagedIterator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.util.Collection;

/**
 * A DBManager with no persistence behind it. Every query, create, delete and listing throws, and
 * only the site manager accessors work. Callers must treat each call as a failure.
 */
class NullDBManager implements DBManager {

    /**
     * This is the only state. It is held only so it can be handed back from getSiteManager.
     */
    private SiteManager manager;

    /**
     * Gets the SiteManager that is in charge of this DBManager.
     * @return the associated SiteManager
     */
    public SiteManager getSiteManager() {
        return manager;
    }

    /**
     * Sets the SiteManager that is in charge of this DBManager.
     * @param manager The associated SiteManager.
     */
    public void setSiteManager(SiteManager manager) {
        this.manager = manager;
    }

    /**
     * Creates one or more sites in persistence.
     *
     * @param sites A collection of  com.ixrotia.site.Site objects
     */
    public void createSites(java.util.Collection sites)
      throws CannotCreateSiteException, ConstraintViolationException {
        // Throws for any collection, including an empty one.
        throw new CannotCreateSiteException("This class does not allow the creation of sites.");
    }

    /**
     * Checks if a given site exists in persistence.
     *
     * @param uid The UID of the site to be checked for.
     * @return <code>true</code> if the site exists in persistence,
     * <code>false</code> otherwise.
     * @exception SiteException if an error occurs
     */
    public boolean siteExists(java.lang.String uid)
    throws SiteException {
        // Never answers true or false; the existence check always fails.
        throw new SiteException("This class does not allow checking for sites.");
    }

    /**
     * Loads a site from persistence.
     * @param uid The UID of the site to be loaded.
     * @return A com.ixrotia.site.Site object.
     * @exception CannotLoadSiteException if the site cannot be loaded.
     */
    public Site loadSite(java.lang.String uid)
    throws CannotLoadSiteException {
        // Throws for every UID, null included.
        throw new CannotLoadSiteException("This class does not allow the loading of sites.");
    }

    /**
     * Gets a site from a DNS name from persistence.
     *
     * @param dnsName The DNS name to look up.
     * @return A com.ixrotia.site.Site object.
     * @exception CannotLoadSiteException if the site cannot be loaded.
     */
    public Site getSiteFromDNSName(java.lang.String dnsName)
    throws CannotLoadSiteException {
        // No DNS name ever resolves.
        throw new CannotLoadSiteException("This class does not allow the lookup of sites.");
    }

    /**
     * Gets the UID of the site that is associated with a repository
     * in persistence.
     *
     * @param repositoryUID The repository to look up.
     * @return The UID of the associated site.
     * @exception CannotLoadSiteException if the UID of the site cannot
     * be loaded.
     */
    public String getSiteUIDForRepository(String repositoryUID)
    throws CannotLoadSiteException {
        // No repository UID ever maps to a site.
        throw new CannotLoadSiteException("This class does not allow the lookup of sites.");
    }

    /**
     * Gets the UIDs of sites marked as requiring that a menu be
     * loaded before site properties are applied when navigating.
     *
     * @param menuUID The UID of the menu to test for
     * @return A Collection of site UIDs, if any exist
     * @exception CannotLoadSiteException - if lookup fails
     */
    public Collection getSiteUIDsForRequiredMenu(String menuUID)
    throws CannotLoadSiteException {
        // Throws instead of returning an empty collection, even when no site requires the menu.
        throw new CannotLoadSiteException("This class does not allow the lookup of sites.");
    }

    /**
     * Gets a list of all portal context shared and main repository UIDs.
     *
     * @param type The type of site to limit the returned UIDs by.
     * @return A Collection of repository UIDs.
     * @exception SiteException - if query fails
     */
    public Collection getRepositoryUIDsBySiteType(java.lang.String type)
    throws SiteException {
        // Throws for every type, null included.
        throw new SiteException("This class does not allow the lookup of repository UIDs.");
    }

    /**
     * Gets the number of sites in persistence.
     *
     * @param type The type of sites to count.
     * @return The number of sites.
     * @exception SiteException when an error occurs
     */
    public int numberOfSites(java.lang.String type)
    throws SiteException {
        // Throws instead of returning zero.
        throw new SiteException("This class does not allow checking for the number of sites.");
    }

    /**
     * Deletes the specified collection of sites from persistence.
     *
     * @param sites A collection of com.ixrotia.site.Site objects.
     */
    public void deleteSites(java.util.Collection sites)
      throws CannotDeleteSiteException {
        // Throws for any collection, including an empty one.
        throw new CannotDeleteSiteException("This class does not allow the deletion of sites.");
    }

    /**
     * Handles a PropertyChangeEvent that indicates a change to a Site.
     *
     * @param evt A PropertyChangeEvent.
     * @exception PropertyVetoException if the change is prevented.
     */
    public void vetoableChange(PropertyChangeEvent evt)
      throws PropertyVetoException {
        // Every property change is vetoed, and the event is carried in the exception so the caller
        // can inspect it.
        throw new PropertyVetoException("This class does not allow changes to sites.", evt);
    }

    /**
     * Gets a listing of all sites in persistence of a particular type.
     *
     * @param sortSpecifications Specifies how the listing should be sorted.
     * @param filters Specifies filtering criteria for which sites
     *        to return.
     * @param rowsPerPage The number of rows the iterators will return.
     * @return A PagedIterator that contains the query results.
     * @exception ListGeneratorException - if an error occurs
     */
    public PagedIterator getList(java.util.Collection sortSpecifications,
                                       java.util.Collection filters, 
                                       int rowsPerPage)
    throws ListGeneratorException {
        // The sort, filter and page-size arguments are never read.
        throw new ListGeneratorException("This class does not allow the listing of sites.");
    }

    /**
     * Gets a listing of all sites in persistence of a particular type.
     *
     * @param fieldToSortOn The sort field.
     * @param sortAscending Indicates whether the sort is ascending
     * @param filters A Collection of rules.Condition objects that filter
     * the list returned by this method.
     * @param rowsPerPage The number of rows the iterators will return.
     * @return A PagedIterator that contains the query results.
     * @exception ListGeneratorException - if an error occurs
     */
    public PagedIterator getList(java.lang.String fieldToSortOn,
                                       boolean sortAscending,
                                       java.util.Collection filters, 
                                       int rowsPerPage)
    throws ListGeneratorException {
        // The sort, filter and page-size arguments are never read.
        throw new ListGeneratorException("This class does not allow the listing of sites.");
    }

}
