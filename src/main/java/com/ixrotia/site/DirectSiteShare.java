/*
 * Represents a share of a repository element between a source site and a target site. unshare
 * records the removal in a SiteTransaction, optionally after first unsharing the persisted shares
 * of the element's children. When SiteManager asks to undo chained shares, unshare then passes the
 * work on to the target site. delete revokes the target admin group's "share" policy on the
 * element once no other inbound share of it remains in the target; importing from this share is
 * rejected.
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
import com.ixrotia.repository.RepositoryElementReference;
import com.ixrotia.repository.RepositoryException;
import com.ixrotia.repository.ShareableRepositoryElement;
import com.ixrotia.uid.UIDException;

import java.util.Collection;
import java.util.Iterator;

public class DirectSiteShare extends SiteShare {

    DirectSiteShare(Site source, Site target, RepositoryElementReference ref) {
        super(source, target, ref);
    }

    void unshare(SiteTransaction transaction, boolean unshareChildren) throws SiteException {
        try {
            // Each child share is unshared with unshareChildren false, so a child does not collect
            // its own children again.
            if (unshareChildren) {
                String sourceUID = getRepositoryElementReference().getSourceUID();
                String targetUID = getRepositoryElementReference().getTargetUID();

                ChildCollector collector = new ChildCollector(getRepositoryElement());
                Collection childShares = collector.getChildren();
                for (Iterator itr = childShares.iterator(); itr.hasNext();) {
                    ShareableRepositoryElement child = (ShareableRepositoryElement) itr.next();
                    RepositoryElementReference ref = new RepositoryElementReference(child.getUID(), sourceUID, targetUID);
                    // Only children whose reference is persisted for this source and target pair
                    // have a share to remove; the others are skipped.
                    if (ref.isPersisted()) {
                        DirectSiteShare share = new DirectSiteShare(getSource(), getTarget(), ref);
                        share.unshare(transaction, false);
                    }
                }
            }
            transaction.delete(this);
            // The target site receives the same transaction and flag, so its changes are recorded
            // alongside this deletion.
            if (SiteManager.getInstance().undoChainedShares()) {
                getTarget().unshare(this, transaction, unshareChildren);
            }
        } catch (UIDException e) {
            // The UIDException is kept as the cause of the SiteException.
            throw new SiteException(e);
        } catch (SiteShareAlreadyPresentException e) {
        }
    }

    SiteShare importSiteShare(SiteTransaction transaction, boolean withChildren) throws SiteException {
        throw new SiteException("Invalid operation");
    }

    void delete() throws SiteException, UIDException {
        try {
            // Both checks must find no inbound shared elements for this UID; if either the main or
            // the shared repository of the target still has one, the permission is kept.
            boolean bExclusivelyShared =
                getTarget().getMainRepository()
                    .getInboundSharedElements(getRepositoryElementUID())
                    .isEmpty()
                    && getTarget()
                        .getSharedRepository()
                        .getInboundSharedElements(getRepositoryElementUID())
                        .isEmpty();
            
            if (bExclusivelyShared) {
                Permissionable permissionable = getRepositoryElement();
                Principal principal = getTarget().getAdminGroup();
                Policy policy = permissionable.getAuthorizationSpace("std").getPolicyByID("share");
                AuthorizationContext context = AuthorizationDictionary.SYSTEM_CONTEXT;
                // Revocation runs under the system authorization context, not the caller's.
                AuthorizationManager.getAuthorizationManager().revoke(permissionable, principal, policy, context);
            }
        } catch (AuthorizationException e) {
            throw new SiteException(e);
        } catch (RepositoryException e) {
            throw new SiteException(e);
        }
    }
}
