/*
 * Flattens a PagedIterator of Portlet pages into an iterator of PortalBean modules. Each portlet
 * is converted with DisplayCategoryManager.getPortalBean, and portlets that yield null are
 * skipped. hasNext does all the work: it advances through the current page and on to later pages,
 * and stores the converted module in _currentModule. next only returns that stored value and does
 * not advance, so callers must call hasNext exactly once before each next.
 */
package com.ixrotia.portalbeans.categories;

import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.portalbeans.PortalBean;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.Portlet;

import java.util.Iterator;

class PagedModulesIterator
    implements Iterator
{
    private static final LogWrapper LOG = new LogWrapper((PagedModulesIterator.pagedModulesIteratorClass == null) ? (PagedModulesIterator.pagedModulesIteratorClass = loadClass("com.ixrotia.portalbeans.categories.PagedModulesIterator")) : PagedModulesIterator.pagedModulesIteratorClass, "com.ixrotia.portalbeans.categories");
    private PagedIterator _pagedIterator;
    private Iterator _currentPage;
    PortalBean _currentModule = null;

    public PagedModulesIterator (PagedIterator pagedIterator)
    {
        this._pagedIterator = pagedIterator;
        if (this._pagedIterator.hasNextPage())
        {
            this._currentPage = this._pagedIterator.nextPage().iterator();
        }
    }

    public boolean hasNext ()
    {
        if (this._currentPage == null)
        {
            return false;
        }

        if (this._currentPage.hasNext())
        {
            Portlet portlet = (Portlet) this._currentPage.next();
            // A portlet without a PortalBean is skipped by recursing, so hasNext returns true only
            // when a non-null module is ready.
            this._currentModule = DisplayCategoryManager.getPortalBean(portlet);
            if (this._currentModule == null)
            {
                return this.hasNext();
            }
            return true;
        }

        if (this._pagedIterator.hasNextPage())
        {
            this._currentPage = this._pagedIterator.nextPage().iterator();
            return this.hasNext();
        }

        return false;
    }

    public Object next ()
    {
        // Returns whatever the last hasNext stored; without a hasNext in between, the same module
        // comes back again.
        return this._currentModule;
    }

    public void remove ()
    {
        LOG.warning("PagedModulesIterator.remove: was called but it doesn't do anything");
    }

	static Class pagedModulesIteratorClass;
	
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
