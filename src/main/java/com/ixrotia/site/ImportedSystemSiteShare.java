/*
 * A share into a target site that is built with no source site. It unshares like the other share
 * types: persisted child shares are removed first, then this share is deleted in the transaction,
 * with a chained unshare on the target when SiteManager asks for it. A UIDException here is
 * rethrown as SiteException. delete revokes the target admin group's "share" permission only when
 * neither target repository reports inbound shared elements for the element. importSiteShare
 * always throws.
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

public class ImportedSystemSiteShare extends SiteShare {

    ImportedSystemSiteShare(Site site, RepositoryElementReference ref) {
        // null is passed as the source, so only the target site is supplied.
        super(null, site, ref);
    }

    SiteShare importSiteShare(SiteTransaction transaction, boolean withChildren) throws SiteException {
        throw new SiteException("Invalid operation");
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
                        // Child shares are rebuilt from the target site alone, and false stops
                        // them from collecting children again.
                        ImportedSystemSiteShare share = new ImportedSystemSiteShare(getTarget(), ref);
                        share.unshare(transaction, false);
                    }
                }
            }
            transaction.delete(this);
            if (SiteManager.getInstance().undoChainedShares()) {
                getTarget().unshare(this, transaction, unshareChildren);
            }
        } catch (UIDException e) {
            // The UIDException is wrapped so callers receive it as a SiteException.
            throw new SiteException(e);
        }

    }

    void delete() throws SiteException, UIDException {
        try {
            // Both target repositories must report no inbound shared elements for this element
            // before the permission is removed.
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
                // Revokes the "share" policy from the "std" authorization space for the target's
                // admin group, using the system authorization context.
                AuthorizationManager.getAuthorizationManager().revoke(permissionable, principal, policy, context);
            }
        } catch (AuthorizationException e) {
            throw new SiteException(e);
        } catch (RepositoryException e) {
            throw new SiteException(e);
        }
    }
}
