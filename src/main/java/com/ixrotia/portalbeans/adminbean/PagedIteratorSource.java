package com.ixrotia.portalbeans.adminbean;

import com.ixrotia.common.listgenerator.ListGeneratorException;
import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.portalbeans.PortalPageContext;

/**
 * An {@link AdminBean} that can supply a {@link PagedIterator} for a given {@link PageState}.
 */
public interface PagedIteratorSource extends AdminBean {
    /**
     * Generated serial version id.
     */
    long serialVersionUID = 5819409726288598374L;

    /**
     * Returns a {@link PagedIterator} object for the given page state.
     * 
     * @param pageContext
     *                The page we are using to generate the iterator.
     * @param pageState
     *                The page state the module will start with.
     * @return an iterator based upon the given page state, or <code>null</code> if an iterator cannot be supplied
     * @throws ListGeneratorException
     */
    PagedIterator getPagedIterator(PortalPageContext pageContext, PageState pageState) throws ListGeneratorException;
}
