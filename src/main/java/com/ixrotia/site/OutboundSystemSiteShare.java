package com.ixrotia.site;

import com.ixrotia.repository.ChildCollector;
import com.ixrotia.repository.Repository;
import com.ixrotia.repository.RepositoryElementReference;
import com.ixrotia.repository.RepositoryException;
import com.ixrotia.repository.RepositoryManager;
import com.ixrotia.repository.ShareableRepositoryElement;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.uid.UIDException;

import java.util.Collection;
import java.util.Iterator;

/**
 * Denotes the status of an element that has been shared out of a site using a
 * predefined share.
 */
public class OutboundSystemSiteShare extends SiteShare {

	// constructors -------------------------------------------------------------


	/**
	 * Creates a new instance.
	 *
	 * @param sourceSite The site where the element is shared from.
	 * @param rer A reference to the shared element.
	 */
	OutboundSystemSiteShare(Site sourceSite, RepositoryElementReference rer) {
		// No target site: the element goes out to the system shared repository rather than to a
		// site.
		super(sourceSite, null, rer);
	}


	// SiteShare methods --------------------------------------------------------


	SiteShare importSiteShare(SiteTransaction st, boolean recursiveImport)
	throws SiteException {
		// An outbound system share can only be unshared.
		throw new SiteException("Invalid operation");
	}


	void unshare(SiteTransaction st, boolean recursiveUnshare)
	throws SiteException {

		try {
			// Recursion
			// ---------
			if (recursiveUnshare) {
				String sourceUID = getRepositoryElementReference().getSourceUID();
				String targetUID = getRepositoryElementReference().getTargetUID();
				// Children are unshared first, each one non-recursively, and only if a persisted
				// reference exists for it.
				Iterator i = new ChildCollector(getRepositoryElement()).getChildren().iterator();
				while (i.hasNext()) {
					ShareableRepositoryElement child = (ShareableRepositoryElement) i.next();
					RepositoryElementReference rer = new RepositoryElementReference(child.getUID(), sourceUID, targetUID);
					if (rer.isPersisted()) {
						new OutboundSystemSiteShare(getSource(), rer).unshare(st, false);
					}
				}
			}


			// Delete SiteShare
			// ----------------
			st.delete(this);


			// Undo the shares chained through the system shared repository
			// when this was the last share into it
			// ------------------------------------------------------------
			if (SiteManager.getInstance().undoChainedShares()) {
				Repository systemSharedRepository = RepositoryManager.getInstance().getSystemSharedRepository();
				Collection RERsToSSR = systemSharedRepository.getInboundSharedElements(getRepositoryElementUID());
				// Chained shares are undone only when this share is the system shared repository's
				// single inbound reference for the element. With two inbound references, both left
				// in place.
				if (RERsToSSR.size() == 1 && RERsToSSR.contains(getRepositoryElementReference())) {
					Collection RERsFromSSR = systemSharedRepository.getOutboundSharedElements(getRepositoryElementUID());
					Iterator i = RERsFromSSR.iterator();
					while (i.hasNext()) {
						RepositoryElementReference rer = (RepositoryElementReference) i.next();
						// Each onward share is rebuilt as an ImportedSystemSiteShare for the site
						// that owns its target repository, and is unshared with the caller's
						// recursive flag.
						SiteShare ss = new ImportedSystemSiteShare(
								SiteManager.getInstance().getSiteForRepository(rer.getTarget()),
								rer
						);
						ss.unshare(st, recursiveUnshare);
					}
				}
			}
		} catch (UIDException ex) {
			throw new SiteException(ex);
		} catch (SettingsException ex) {
			throw new SiteException(ex);
		} catch (RepositoryException ex) {
			throw new SiteException(ex);
		}
	}


	/**
	 * Nothing is stored apart from the share itself, so there is nothing to remove.
	 */
	void delete()
	throws SiteException, UIDException {
		// Do nothing.
	}
}
