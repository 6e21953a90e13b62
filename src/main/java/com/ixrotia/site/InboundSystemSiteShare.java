package com.ixrotia.site;

import com.ixrotia.authorization.AuthorizationException;
import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.Policy;
import com.ixrotia.authorization.Principal;
import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.repository.ChildCollector;
import com.ixrotia.repository.Repository;
import com.ixrotia.repository.RepositoryElementReference;
import com.ixrotia.repository.RepositoryException;
import com.ixrotia.repository.RepositoryManager;
import com.ixrotia.repository.ShareableRepositoryElement;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.uid.UIDException;
import com.garderen.portal.log.LogWrapper;

import java.util.Iterator;

/**
 * Denotes the status of an element that has been shared into a site using a
 * predefined share.
 */
public class InboundSystemSiteShare extends SiteShare {

	/**
	 * Caches the Class used to name the logger below; it is set by the static initializer on first
	 * use.
	 */
	static Class ownClass;

	private final static LogWrapper LOG = new LogWrapper(
		(ownClass == null ? (ownClass =
			classForName("com.ixrotia.site.InboundSystemSiteShare")) : ownClass),
		"com.ixrotia.site"
	);

	// constructors -------------------------------------------------------------


	/**
	 * Creates a new instance.
	 *
	 * @param targetSite The site where the element is shared to.
	 * @param rer A reference to the shared element.
	 */
	InboundSystemSiteShare(Site targetSite, RepositoryElementReference rer) {
		// No source site: the element comes from the system shared repository rather than from
		// another site.
		super(null, targetSite, rer);
	}


	// SiteShare methods --------------------------------------------------------


	SiteShare importSiteShare(SiteTransaction st, boolean recursiveImport)
	throws SiteException {
		SiteShare result = null;


		try {

			// Recursion
			// ---------
			if (recursiveImport) {
				String sourceUID = getRepositoryElementReference().getSourceUID();
				String targetUID = getRepositoryElementReference().getTargetUID();
				// Children are imported before the element itself, each one non-recursively, and
				// only if a reference from the same source to the same target is already
				// persisted.
				Iterator i = new ChildCollector(getRepositoryElement()).getChildren().iterator();
				while (i.hasNext()) {
					ShareableRepositoryElement child = (ShareableRepositoryElement) i.next();
					RepositoryElementReference rer = new RepositoryElementReference(child.getUID(), sourceUID, targetUID);
					if (rer.isPersisted()) {
						new InboundSystemSiteShare(getTarget(), rer).importSiteShare(st, false);
					}
				}
			}


			// Obtain the source and target repositories and the element to import
			// -------------------------------------------------------------------
			Repository sourceRepository = RepositoryManager
					.getInstance().getSystemSharedRepository();
			Repository targetRepository = getTarget().getMainRepository();
			ShareableRepositoryElement item = getRepositoryElement();


			// Grant the target's admin group the share right on the item
			// ----------------------------------------------------------
			Principal grantee = getTarget().getAdminGroup();
			// The target's admin group gets the "share" right before the share is created in the
			// system context, so the grant does not depend on the calling user.
			Policy policy = item.getAuthorizationSpace("std").getPolicyByID("share");
			AuthorizationManager.getAuthorizationManager().grant(
					item,
					grantee,
					policy,
					AuthorizationDictionary.SYSTEM_CONTEXT
			);


			// Create a new site share
			// -----------------------
			result = new ImportedSystemSiteShare(
					getTarget(),
					sourceRepository.share(st.getRepositoryTransaction(), item, targetRepository)
			);
			// The new share is recorded in the site transaction, not written directly.
			st.create(result);


			// Return the new site share
			// -------------------------
			return result;
		} catch (AuthorizationException ex) {
			// Every checked failure reaches callers as a SiteException wrapping the cause.
			throw new SiteException(ex);
		} catch (UIDException ex) {
			throw new SiteException(ex);
		} catch (SettingsException ex) {
			throw new SiteException(ex);
		} catch (RepositoryException ex) {
			throw new SiteException(ex);
		}
	}


	void unshare(SiteTransaction st, boolean recursiveUnshare)
	throws SiteException {
		// An inbound system share can only be imported. Unsharing or deleting it always throws.
		throw new SiteException("Invalid operation");
	}
	

	void delete()
	throws SiteException, UIDException {
		throw new SiteException("Invalid operation");
	}


	// Helper methods -----------------------------------------------------------


	static Class classForName(String className) {
		try {
			// A missing class is raised as an Error, so the static logger setup cannot fail with a
			// checked exception.
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
