package com.ixrotia.site;

import com.ixrotia.repository.RepositoryManager;
import com.ixrotia.repository.RepositoryTransaction;
import com.ixrotia.repository.RepositoryTransactionException;
import com.ixrotia.uid.UIDException;
import com.garderen.portal.log.LogWrapper;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

/**
 * A SiteTransaction is used to oversee the creation and deletion of
 * {@link Site}s and {@link SiteShare}s.
 *
 */
public class SiteTransaction {
  /**
   * siteTransactionClass is still null when this runs, so loadClass resolves the class by name. A
   * missing class fails class initialization with NoClassDefFoundError.
   */
  private static final LogWrapper LOG =
          new LogWrapper((SiteTransaction.siteTransactionClass == null) ?
                  (SiteTransaction.siteTransactionClass = loadClass("com.ixrotia.site.SiteTransaction")) :
                  SiteTransaction.siteTransactionClass, "com.ixrotia.site");

  private SiteEventManager eventManager;

  private RepositoryTransaction repositoryTransaction;
  private Collection createdSiteShares,
                     deletedSiteShares,
                     createdSites,
                     deletedSites;
  /**
   * True until commit or rollback is called, so a transaction can commit at most once.
   */
  private boolean goodTrans;

  /**
   * Creates a transaction that reports its events to the given manager.
   */
  SiteTransaction (SiteEventManager eventManager) {
    repositoryTransaction = RepositoryManager.getInstance().createRepositoryTransaction();
    createdSiteShares = new HashSet();
    deletedSiteShares = new HashSet();
    createdSites = new HashSet();
    deletedSites = new HashSet();
    goodTrans = true;

    this.eventManager = eventManager;
  }

  /**
   * Create a SiteShare.
   */
  public void create (SiteShare ss) {
    // Unlike delete, there is no null check and no duplicate error. An equal SiteShare is simply
    // kept once in the set.
    createdSiteShares.add(ss);
  }

  /**
   * Delete a SiteShare.  The SiteShare is marked for deletion and its
   * Repository Element reference is deleted in the repository transaction.
   *
   * @param ss The SiteShare to delete
   * @throws SiteShareAlreadyPresentException if the SiteShare is already marked for deletion
   */
  public void delete (SiteShare ss) throws SiteShareAlreadyPresentException {
    if (ss != null) {
      // Deleting the same SiteShare twice is an error. A null argument is ignored.
      if (deletedSiteShares.contains(ss)) {
        throw new SiteShareAlreadyPresentException();
      }
      deletedSiteShares.add(ss);

      // Queued in the repository transaction and applied only when commit runs it.
      getRepositoryTransaction().delete(ss.getRepositoryElementReference());
    }
  }

  /**
   * Create a Site.
   */
  public void create (Site site) {
    createdSites.add(site);
  }

  /**
   * Delete a Site.
   */
  public void delete (Site site) {
    if (site != null) {
      deletedSites.add(site);
    }
  }

  /**
   * Commits this to the Repository, or throws a ConstraintViolationException.
   */
  public void commit() throws SiteTransactionException, ConstraintViolationException {
    // Check to see if we can run this transaction.
    if (goodTrans) {
      // Cleared before any work, so a commit that throws cannot be retried on this transaction.
      goodTrans = false;

      try {
        // The repository commit runs first, so if it fails no Site is created or deleted and no
        // event is fired. Events fire only after every step succeeds. ConstraintViolationException
        // passes through unwrapped.
        getRepositoryTransaction().commit();
        createSites();
        deleteSiteShares();
        deleteSites();
        fireEvents();
      } catch (CannotCreateSiteException ex) {
        throw new SiteTransactionException(ex);
      } catch (CannotDeleteSiteException ex) {
        throw new SiteTransactionException(ex);
      } catch (RepositoryTransactionException ex) {
        throw new SiteTransactionException(ex);
      }
    } else {
      throw new SiteTransactionException("Transaction cannot be committed.");
    }
  }

  /**
   * Cancels this.
   */
  public void rollback() throws SiteTransactionException {
    // Only blocks a later commit. Nothing queued in the repository transaction is touched here.
    goodTrans = false;
  }

  /**
   * Retrieves the transaction which correspond to this
   */
  RepositoryTransaction getRepositoryTransaction () {
    return repositoryTransaction;
  }

  /**
   * Returns a Collection of SiteShares that will be created
   * if this transaction is committed.
   * @return An unmodifiable java.util.Collection of SiteShares
   */
  public Collection getCreatedSiteShares () {
    // These views are read-only, but later create or delete calls still show through them.
    return Collections.unmodifiableCollection(createdSiteShares);
  }

  /**
   * Returns a Collection of SiteShares that will be deleted
   * if this transaction is committed.
   * @return An unmodifiable java.util.Collection of SiteShares
   */
  public Collection getDeletedSiteShares () {
    return Collections.unmodifiableCollection(deletedSiteShares);
  }

  /**
   * Returns a Collection of Sites that will be created
   * if this transaction is committed.
   * @return An unmodifiable java.util.Collection of Sites
   */
  public Collection getCreatedSites () {
    return Collections.unmodifiableCollection(createdSites);
  }

  /**
   * Returns a Collection of Sites that will be deleted
   * if this transaction is committed.
   * @return An unmodifiable java.util.Collection of Sites
   */
  public Collection getDeletedSites () {
    return Collections.unmodifiableCollection(deletedSites);
  }

  // Processes the Site creation
  private void createSites () throws CannotCreateSiteException, ConstraintViolationException {
    // ConstraintViolationException from here reaches the caller of commit as is.
    SiteManager.getInstance().createSites(getCreatedSites());
  }

  // Processes the SiteShare deletion
  private void deleteSiteShares () {
    // Each failure is logged and skipped, so one bad SiteShare neither stops the others nor fails
    // the commit. A remove event is still fired for it.
    Iterator i = getDeletedSiteShares().iterator();
    while (i.hasNext()) {
      SiteShare ss = (SiteShare)i.next();
      try {
        ss.delete();
      } catch (SiteException ex) {
        LOG.debug("[Site] [Deletion] Cannot delete site share", ex);
      } catch (UIDException ex) {
        LOG.debug("[Site] [Deletion] Cannot delete site share", ex);
      }
    }
  }

  // Processes the Site deletion
  private void deleteSites ()
          throws
          CannotDeleteSiteException
  {
    // The whole set is handed over in one call, and then each Site is deleted on its own.
    SiteManager.getInstance().deleteSites(getDeletedSites());

    // Each deleted Site is also deleted individually.
    Iterator i = getDeletedSites().iterator();
    while (i.hasNext()) {
      Site site = (Site)i.next();
      site.delete();
    }
  }

  // Fires off the events
  private void fireEvents () {
    // Order of events: additions, then removals, then site deletions.
    fireAddElementEvents();
    fireRemoveElementEvents();
    fireDeleteSiteEvents();
  }

  // Fires off the AddElementEvents
  private void fireAddElementEvents () {
    Iterator i = getCreatedSiteShares().iterator();
    while (i.hasNext()) {
      SiteShare ss = (SiteShare)i.next();
      // Other SiteShare types get no event.
      if ((ss instanceof DirectSiteShare) ||
          (ss instanceof ImportedSiteShare) ||
          (ss instanceof ImportedSystemSiteShare)) {
        try {
          eventManager.sendAddElementEvent(ss.getRepositoryElement(), ss.getTarget());
        } catch (SiteException ex) {
          // A failed event is logged and the loop goes on. Commit still succeeds.
          LOG.error("Unable to fire event for element addition", ex);
        } catch (UIDException ex) {
          LOG.error("Unable to fire event for element addition", ex);
        }
      }
    }
  }

  // Fires off the RemoveElementEvents
  private void fireRemoveElementEvents () {
    Iterator i = getDeletedSiteShares().iterator();
    while (i.hasNext()) {
      SiteShare ss = (SiteShare)i.next();
      if ((ss instanceof DirectSiteShare) ||
          (ss instanceof ImportedSiteShare) ||
          (ss instanceof ImportedSystemSiteShare)) {
        try {
          eventManager.sendRemoveElementEvent(ss.getRepositoryElement(), ss.getTarget());
        } catch (SiteException ex) {
          LOG.error("Unable to fire event for element addition", ex);
        } catch (UIDException ex) {
          LOG.error("Unable to fire event for element addition", ex);
        }
      }
    }
  }

  // Fires off the DeleteSiteEvents
  private void fireDeleteSiteEvents () {
    Iterator i = getDeletedSites().iterator();
    while (i.hasNext()) {
      Site site = (Site)i.next();
      // Zombie sites are deleted without a delete event.
      if (!site.isZombie()) {
        eventManager.sendDeleteSiteEvent(site);
      }
    }
  }

  /**
   * Loads a class by name for the LogWrapper initialization.
   *
   * @param  className The name of the class to load.
   */
  static Class loadClass (String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  /**
   * Cached class used to initialize the LogWrapper
   */
  static Class siteTransactionClass;

}
