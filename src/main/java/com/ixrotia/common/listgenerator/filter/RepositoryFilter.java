package com.ixrotia.common.listgenerator.filter;

import com.ixrotia.repository.Repository;
import com.ixrotia.site.Site;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;

/**
 * Filter to pick objects from a Repository.
 */
public class RepositoryFilter extends AbstractUIDFilter {

    private static final LogWrapper LOG = new LogWrapper(RepositoryFilter.class,
            "com.ixrotia.common.listgenerator.filter");

    /**
     * This stays null if the constructor could not resolve the site, and then every UID is
     * ignored.
     */
    protected Repository repository;

    /**
     * Constructor.
     * 
     * @param siteUID
     *            the site UID to grab a repository from. Creates a RepositoryFilter on the Main
     *            Repository of the specified site, by default.
     */
    public RepositoryFilter(String siteUID) {
        this(siteUID, true);
    }

    /**
     * Constructor.
     * 
     * @param siteUID
     *            the site UID to grab a repository from.
     * @param useMainRepository
     *            Main or Shared; TRUE for Main repository, else Shared.
     */
    public RepositoryFilter(final String siteUID, final boolean useMainRepository) {
        try {
            // Only UIDException is caught. A UID of a non-Site object throws ClassCastException
            // out of the constructor.
            Site site = (Site) UIDRegistry.getInstance().getObjectFromUID(siteUID);
            this.repository = (useMainRepository ? site.getMainRepository() : site
                    .getSharedRepository());
        } catch (UIDException uide) {
            // Construction still succeeds with a null repository, so this filter then returns 2
            // for every UID.
            LOG.error("RepositoryFilter: unable to create new RepositoryFilter instance.", uide);
        }

    }

    /**
     * @see com.ixrotia.common.listgenerator.filter.AbstractUIDFilter#acceptByUID0(java.lang.String)
     */
    protected byte acceptByUID0(String uid) {
        boolean accept = false;
        // A null UID or null repository gives 2. This filter never defers with 3.
        if (this.repository != null && uid != null) {
            // query repository for result
            accept = this.repository.contains(uid);
        }
        // 1 = show, 2 = ignore
        return accept ? (byte) 1 : (byte) 2;
    }

    /**
     * Access the repository used by the filter.
     * 
     * @return the repository used as an object criterion.
     */
    public Repository getRepository() {
        return this.repository;
    }
}
