/*
 * Package-private contract for the storage behind SiteManager: creating, loading, counting and
 * deleting sites, and finding them by DNS name, repository or required menu. It extends
 * VetoableChangeListener, so each implementation also receives vetoable property changes and can
 * reject one by throwing PropertyVetoException.
 */
package com.ixrotia.site;

import com.ixrotia.common.listgenerator.ListGeneratorException;
import com.ixrotia.common.listgenerator.PagedIterator;

import java.beans.VetoableChangeListener;
import java.util.Collection;

interface DBManager extends VetoableChangeListener {
    public SiteManager getSiteManager();
    public void setSiteManager(SiteManager siteManager);

    public void createSites(Collection newSites)
            throws CannotCreateSiteException, ConstraintViolationException;
    public boolean siteExists(String siteUID) throws SiteException;
    public Site loadSite(String siteUID) throws CannotLoadSiteException;
    public Site getSiteFromDNSName(String dnsName) throws CannotLoadSiteException;
    public String getSiteUIDForRepository(String repositoryUID) throws CannotLoadSiteException;
    public Collection getSiteUIDsForRequiredMenu(String menuUID) throws CannotLoadSiteException;
    public Collection getRepositoryUIDsBySiteType(String siteType) throws SiteException;
    public int numberOfSites(String siteType) throws SiteException;
    public void deleteSites(Collection sites) throws CannotDeleteSiteException;

    /**
     * One form filters on collections of search columns and keys, the other sorts on a column,
     * direction and keys; both return a PagedIterator over pages of pageSize items.
     */
    public PagedIterator getList(Collection searchColumns, Collection searchKeys, int pageSize) throws ListGeneratorException;
    public PagedIterator getList(String columnName, boolean direction, Collection sortKeys, int pageSize) throws ListGeneratorException;
}
