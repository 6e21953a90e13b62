package com.ixrotia.portalbeans.adminbean;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Represents a pagination state within a module or module list.
 */
public class AdminPagination {
    /**
     * The content parameters that are used by this module to navigate and reload data. Note that "index", "total", and
     * "epi_page_size" have already been removed from this set.
     */
    private Map contentParams = new HashMap();

    /**
     * Whether or not the module will immediately process this object to perform the data request.
     */
    private boolean processPage;

    /**
     * The page size options offered by the standard pagination controls.
     */
    private Set pageSizes;

    /**
     * Constructs a new AdminPagination. A number of standard parameters are automatically removed from the supplied Map
     * of contentParams, namely "index", "total", and "epi_page_size".
     * 
     * @param contentParams
     * @param processPage
     *                Pass <code>true</code> if the module will immediately be asked to load data.
     */
    public AdminPagination(Map contentParams, boolean processPage) {
        // The caller's map is copied first, so the removals below never change it. A null map
        // throws NullPointerException here.
        this.contentParams.putAll(contentParams);
        this.contentParams.remove(FormFields.STD_PAGE_INDEX);
        this.contentParams.remove(FormFields.STD_PAGE_COUNT);
        this.contentParams.remove(FormFields.STD_PAGE_TOTAL);
        this.processPage = processPage;

        // A TreeSet keeps the sizes in ascending numeric order whatever the insertion order: 10,
        // 25, 50, 100, 250, 500.
        pageSizes = new java.util.TreeSet();
        pageSizes.add(new Integer(10));
        pageSizes.add(new Integer(25));
        pageSizes.add(new Integer(50));
        pageSizes.add(new Integer(100));
        pageSizes.add(new Integer(250));
        pageSizes.add(new Integer(500));
    }

    /**
     * Returns the content parameters that are used by this module to refresh the module content. Note that "index",
     * "total", and "epi_page_size" have already been removed from this set.
     * 
     * @return the content parameters that are used by this module to refresh the module content
     */
    public Map getContentParams() {
        // The internal map is returned itself, not a copy, so changes made by the caller alter
        // this object's parameters.
        return contentParams;
    }

    /**
     * Returns whether or not the module will immediately process this AdminPagination object to perform the data
     * request.
     * 
     * @return whether or not the module will immediately process this AdminPagination object to perform the data
     *         request
     */
    public boolean isProcessPage() {
        return processPage;
    }

    /**
     * Returns the page size options offered by the standard pagination controls.
     * 
     * @return the page size options
     */
    public Set getPageSizes() {
        return pageSizes;
    }
}
