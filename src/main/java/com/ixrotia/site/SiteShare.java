/*
 * Represents one repository element shared from a source site to a target site, identified by a
 * repository element reference. Subclasses supply the transactional unshare, import and delete
 * steps. The public unshare and package-level importSiteShare wrappers open a site transaction,
 * run the subclass step, commit on success, and roll back then rethrow on SiteException. Equality
 * and hash code depend only on the reference and ignore both sites.
 */
package com.ixrotia.site;

import com.ixrotia.repository.RepositoryElementReference;
import com.ixrotia.repository.ShareableRepositoryElement;
import com.ixrotia.uid.UIDException;

public abstract class SiteShare
{

    private Site sourceSite;
    private Site targetSite;
    private RepositoryElementReference repositoryElementReference;

    /**
     * Package-private, so only code in this package creates shares.
     */
    SiteShare(Site source, Site target, RepositoryElementReference rer)
    {
        setSource(source);
        setTarget(target);
        setRepositoryElementReference(rer);
    }

    public void unshare(boolean recursive)
        throws SiteException
    {
        // Runs the transactional unshare in a new transaction and commits on success. Any
        // SiteException rolls back and is rethrown.
        SiteTransaction st = SiteManager.getInstance().createSiteTransaction();
        try
        {
            unshare(st, recursive);
            st.commit();
        }
        catch(SiteException ex)
        {
            st.rollback();
            throw ex;
        }
    }

    public Site getSource()
    {
        return sourceSite;
    }

    private void setSource(Site site)
    {
        sourceSite = site;
    }

    public Site getTarget()
    {
        return targetSite;
    }

    private void setTarget(Site site)
    {
        targetSite = site;
    }

    RepositoryElementReference getRepositoryElementReference()
    {
        return repositoryElementReference;
    }

    private void setRepositoryElementReference(RepositoryElementReference rer)
    {
        repositoryElementReference = rer;
    }

    /**
     * A referenced element that is not shareable fails the cast; the ClassCastException becomes a
     * SiteException naming the element UID. A UIDException from the lookup passes through
     * unchanged.
     */
    public ShareableRepositoryElement getRepositoryElement()
        throws SiteException, UIDException
    {
        ShareableRepositoryElement ret = null;
        try
        {
            ret = (ShareableRepositoryElement)getRepositoryElementReference().getRepositoryElement();
        }
        catch(ClassCastException ex)
        {
            throw new SiteException((new StringBuffer()).append("Repository element ").append(getRepositoryElementUID()).append(" cannot be shared").toString(), ex);
        }
        return ret;
    }

    public String getRepositoryElementUID()
        throws UIDException
    {
        return getRepositoryElementReference().getRepositoryElementUID();
    }

    /**
     * Only the element references are compared, so shares of the same element between different
     * site pairs are equal.
     */
    public boolean equals(Object obj)
    {
        boolean result = false;
        if(this == obj)
            result = true;
        else
        if(obj != null && (obj instanceof SiteShare))
        {
            SiteShare other = (SiteShare)obj;
            result = getRepositoryElementReference().equals(other.getRepositoryElementReference());
        } else
        {
            result = false;
        }
        return result;
    }

    public int hashCode()
    {
        // Uses the same reference that equals compares, keeping the two consistent.
        return repositoryElementReference.hashCode();
    }

    /**
     * Works inside the given transaction; the no-transaction wrapper above commits or rolls it
     * back.
     */
    abstract void unshare(SiteTransaction st, boolean recursive)
        throws SiteException;

    abstract SiteShare importSiteShare(SiteTransaction st, boolean recursive)
        throws SiteException;

    abstract void delete()
        throws SiteException, UIDException;

    /**
     * Same commit and rollback pattern as unshare, but returns the share that the subclass import
     * produced.
     */
    SiteShare importSiteShare(boolean recursive)
        throws SiteException
    {
        SiteTransaction st = SiteManager.getInstance().createSiteTransaction();
        SiteShare ret;
        try
        {
            ret = importSiteShare(st, recursive);
            st.commit();
        }
        catch(SiteException ex)
        {
            st.rollback();
            throw ex;
        }
        return ret;
    }
}
