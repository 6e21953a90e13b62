/*
 * Tracks an element that reached a target site through another site, and handles its unsharing,
 * its import and the cleanup of its share right. unshare and importSiteShare can first visit the
 * element's direct children, each with a reference that keeps this share's source and target UIDs,
 * and act only on child references already persisted. unshare deletes this record in the site
 * transaction before the target site unshares it. importSiteShare shares the element from the
 * target's shared repository into its main repository and records an ImportedSiteShare. delete
 * revokes the target admin group's share right once neither repository still lists inbound shares
 * of the element.
 */
package com.ixrotia.site;

import com.ixrotia.authorization.AuthorizationContext;
import com.ixrotia.authorization.AuthorizationException;
import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.Permissionable;
import com.ixrotia.authorization.Policy;
import com.ixrotia.authorization.Principal;
import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.repository.ChildCollector;
import com.ixrotia.repository.Repository;
import com.ixrotia.repository.RepositoryElementReference;
import com.ixrotia.repository.RepositoryException;
import com.ixrotia.repository.ShareableRepositoryElement;
import com.ixrotia.uid.UIDException;
import com.garderen.portal.log.LogWrapper;

import java.util.Iterator;

/**
 * Denotes the status of an element that has been propagated from a source
 * site to a target site.
 */
public class IndirectSiteShare extends SiteShare {

	/**
	 * Filled lazily by the LOG initializer through classForName and reused after that.
	 */
	static Class ownClass;

	private final static LogWrapper LOG = new LogWrapper(
		(ownClass == null ? (ownClass =
			classForName("com.ixrotia.site.IndirectSiteShare")) : ownClass),
		"com.ixrotia.site"
	);

	// constructors -------------------------------------------------------------


	/**
	 * Creates a new instance.
	 *
	 * @param sourceSite The site where the element is shared from.
	 * @param targetSite The site where the element is shared to.
	 * @param rer A reference to the shared element.
	 */
	IndirectSiteShare(Site sourceSite, Site targetSite, RepositoryElementReference rer) {
		super(sourceSite, targetSite, rer);
	}


	// SiteShare methods --------------------------------------------------------


	void unshare(SiteTransaction st, boolean recursiveUnshare)
	throws SiteException {

		try {
			// Recursive unshare
			// -----------------
			if (recursiveUnshare) {
				String sourceUID = getRepositoryElementReference().getSourceUID();
				String targetUID = getRepositoryElementReference().getTargetUID();
				// Each child gets a reference with this share's source and target UIDs, so the
				// lookup stays within the same pair of sites.
				Iterator i = new ChildCollector(getRepositoryElement()).getChildren().iterator();
				while (i.hasNext()) {
					ShareableRepositoryElement child = (ShareableRepositoryElement) i.next();
					RepositoryElementReference rer = new RepositoryElementReference(child.getUID(), sourceUID, targetUID);
					// Children with no stored reference were never shared this way and are
					// skipped.
					if (rer.isPersisted()) {
						// Passing false limits the walk to direct children, because the child's
						// own children are not collected.
						new IndirectSiteShare(getSource(), getTarget(), rer).unshare(st, false);
					}
				}
			}


			// Delete SiteShare
			// ----------------
			st.delete(this);


			// Unshare
			// -------
			getTarget().unshare(this, st, recursiveUnshare);
		} catch (UIDException ex) {
			// UID failures from building child references surface as SiteException.
			throw new SiteException(ex);
		} catch (SiteShareAlreadyPresentException ex) {
		}
	}


	/**
	 * The children are imported first and their results are dropped; only this element's new share
	 * is returned.
	 */
	SiteShare importSiteShare(SiteTransaction st, boolean recursiveImport)
	throws SiteException {
		SiteShare result = null;

		try {
			// Recursion
			// ---------
			if (recursiveImport) {
				String sourceUID = getRepositoryElementReference().getSourceUID();
				String targetUID = getRepositoryElementReference().getTargetUID();
				Iterator i = new ChildCollector(getRepositoryElement()).getChildren().iterator();
				while (i.hasNext()) {
					ShareableRepositoryElement child = (ShareableRepositoryElement) i.next();
					RepositoryElementReference rer = new RepositoryElementReference(child.getUID(), sourceUID, targetUID);
					if (rer.isPersisted()) {
						new IndirectSiteShare(getSource(), getTarget(), rer).importSiteShare(st, false);
					}
				}
			}


			// Obtain the source and target repositories and the element to import
			// -------------------------------------------------------------------
			Repository sourceRepository = getTarget().getSharedRepository();
			// Both repositories belong to the target site, so the import copies the element within
			// that site, and the new share names the target site at both ends.
			Repository targetRepository = getTarget().getMainRepository();
			ShareableRepositoryElement item = getRepositoryElement();


			// Create a new site share
			// -----------------------
			result = new ImportedSiteShare(
					getTarget(),
					getTarget(),
					sourceRepository.share(st.getRepositoryTransaction(), item, targetRepository)
			);
			// The new share is registered in the same site transaction that the repository share
			// used.
			st.create(result);


			// Return the new site share
			// -------------------------
			return result;
		} catch (UIDException ex) {
			throw new SiteException(ex);
		} catch (RepositoryException ex) {
			throw new SiteException(ex);
		}
	}


	void delete()
	throws SiteException, UIDException {
		try {
			// The right is revoked only when the element UID has no inbound shares in either the
			// main or the shared repository; otherwise the method does nothing.
			if (getTarget().getMainRepository().getInboundSharedElements(getRepositoryElementUID()).isEmpty() &&
					getTarget().getSharedRepository().getInboundSharedElements(getRepositoryElementUID()).isEmpty()) {


				// Revoke target's admin group right to share this element
				// -------------------------------------------------------
				Permissionable item = getRepositoryElement();
				Principal grantee = getTarget().getAdminGroup();
				// The share right is the "share" policy in the element's "std" authorization
				// space.
				Policy policy = item.getAuthorizationSpace("std").getPolicyByID("share");
				AuthorizationContext context = AuthorizationDictionary.SYSTEM_CONTEXT;
				AuthorizationManager.getAuthorizationManager().revoke(
						item,
						grantee,
						policy,
						context
				);
			}
		} catch (AuthorizationException ex) {
			throw new SiteException(ex);
		} catch (RepositoryException ex) {
			throw new SiteException(ex);
		}
	}

	// Helper methods -----------------------------------------------------------


	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// The checked exception becomes an error so that this method can be called from a
			// static field initializer.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
