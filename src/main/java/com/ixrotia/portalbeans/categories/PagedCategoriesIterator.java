/*
 * Flattens a PagedIterator of PortletCategory pages into one iterator of DisplayCategory wrappers,
 * and wraps the category titled "Other" as an OtherCategory. hasNext does the fetching: it takes
 * the next element, moving on to later pages as each one runs out, and holds it in
 * _currentCategory. next wraps that held element and clears it, so each next must follow a hasNext
 * that returned true. Categories titled "Other" can optionally be dropped while fetching.
 */
package com.ixrotia.portalbeans.categories;

import com.ixrotia.common.listgenerator.PagedIterator;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.PortletCategory;

import java.util.Iterator;

class PagedCategoriesIterator
    implements Iterator
{
    /**
     * Logger keyed by this class, which is resolved once through loadClass and cached in
     * pagedCategoriesIteratorClass.
     */
    private static final LogWrapper LOG = new LogWrapper((PagedCategoriesIterator.pagedCategoriesIteratorClass == null) ? (PagedCategoriesIterator.pagedCategoriesIteratorClass = loadClass("com.ixrotia.portalbeans.categories.PagedCategoriesIterator")) : PagedCategoriesIterator.pagedCategoriesIteratorClass, "com.ixrotia.portalbeans.categories");
    private PagedIterator _pagedIterator;
    private Iterator _currentPage;
    private PortletCategory _currentCategory;
    private boolean _skipOtherCategories = false;

    public PagedCategoriesIterator (PagedIterator pagedIterator)
    {
        this(pagedIterator, false);
    }

    public PagedCategoriesIterator (PagedIterator pagedIterator, boolean skipOtherCategories)
    {
        this._pagedIterator = pagedIterator;
        this._skipOtherCategories = skipOtherCategories;
        // The first page is opened eagerly; with no pages _currentPage stays null and hasNext
        // reports false from then on.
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
            this._currentCategory = (PortletCategory) this._currentPage.next();
            // skip Other Category
            if (this._skipOtherCategories && "Other".equals(this._currentCategory.getTitle()))
            {
                this._currentCategory = null;
                return this.hasNext();
            }
            return true;
        }

        // Empty or exhausted pages are stepped over by recursion, e.g. pages of sizes 2, 0 and 1
        // yield three elements.
        if (this._pagedIterator.hasNextPage())
        {
            this._currentPage = this._pagedIterator.nextPage().iterator();
            return this.hasNext();
        }

        return false;
    }

    public Object next ()
    {
        DisplayCategory oldCategory = null;
        if ("Other".equals(this._currentCategory.getTitle()))
        {
            oldCategory = new OtherCategory(this._currentCategory);
        }
        else
        {
            oldCategory = new DisplayCategory(this._currentCategory);
        }
        this._currentCategory = null;
        return oldCategory;
    }

    public void remove ()
    {
        LOG.warning("PagedCategoriesIterator.remove: was called but it doesn't do anything");
    }

	static Class pagedCategoriesIteratorClass;
	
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
