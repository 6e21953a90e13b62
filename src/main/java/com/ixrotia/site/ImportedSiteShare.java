/*
 * Share variant whose unshare follows the same steps as DirectSiteShare. It first unshares the
 * persisted child shares, then deletes this share in the transaction, then may unshare at the
 * target. Its delete does nothing, and importing from it is rejected with SiteException.
 */
package com.ixrotia.site;

import com.ixrotia.repository.ChildCollector;
import com.ixrotia.repository.RepositoryElementReference;
import com.ixrotia.repository.ShareableRepositoryElement;
import com.ixrotia.uid.UIDException;

import java.util.Collection;
import java.util.Iterator;

public class ImportedSiteShare extends SiteShare {

    ImportedSiteShare(Site source, Site target, RepositoryElementReference ref) {
        super(source, target, ref);
    }

    void unshare(SiteTransaction transaction, boolean unshareChildren) throws SiteException {
        try {
            if (unshareChildren) {
                String sourceUID = getRepositoryElementReference().getSourceUID();
                String targetUID = getRepositoryElementReference().getTargetUID();

                ChildCollector collector = new ChildCollector(getRepositoryElement());
                Collection childShares = collector.getChildren();
                for (Iterator itr = childShares.iterator(); itr.hasNext();) {
                    ShareableRepositoryElement child = (ShareableRepositoryElement) itr.next();
                    RepositoryElementReference ref = new RepositoryElementReference(child.getUID(), sourceUID, targetUID);
                    if (ref.isPersisted()) {
                        // Children are unshared as ImportedSiteShare, so each child gets this
                        // class's no-op delete rather than a permission revocation.
                        ImportedSiteShare share = new ImportedSiteShare(getSource(), getTarget(), ref);
                        share.unshare(transaction, false);
                    }
                }
            }
            // This share is deleted only after its children, so the child removals are recorded in
            // the transaction ahead of the parent.
            transaction.delete(this);
            if (SiteManager.getInstance().undoChainedShares()) {
                getTarget().unshare(this, transaction, unshareChildren);
            }
        } catch (UIDException e) {
            // Only the exception's text is carried over; the UIDException itself is not attached
            // as the cause.
            throw new SiteException(e.toString());
        } catch (SiteShareAlreadyPresentException e) {
        }
    }

    SiteShare importSiteShare(SiteTransaction transaction, boolean withChildren) throws SiteException {
        throw new SiteException("Invalid operation");
    }

    /**
     * No permission cleanup is done here, unlike DirectSiteShare.delete, which revokes the target
     * admin group's share policy.
     */
    void delete() throws SiteException, UIDException {
        // NoOp
    }
}
