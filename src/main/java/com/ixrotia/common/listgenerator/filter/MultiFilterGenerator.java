package com.ixrotia.common.listgenerator.filter;

import com.garderen.portal.website.admin.external.control.AdminRequest;
import com.garderen.portal.website.admin.external.control.AdminResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A filter generator that invokes other contained generators whose results are merged into one
 * Collection.
 */
public class MultiFilterGenerator implements FilterGenerator {
    private FilterGenerator[] filterGenerators;

    /**
     * Constructor.
     * 
     * @param filterGenerator
     *            array of generators to aggregate; null entries are skipped.
     */
    public MultiFilterGenerator(FilterGenerator[] filterGenerator) {
        // The array is kept as given, not copied, so later changes to its entries change what
        // getFilters returns.
        filterGenerators = filterGenerator;
    }

    /**
     * @see com.ixrotia.common.listgenerator.filter.FilterGenerator#getFilters(com.garderen.portal.website.admin.external.control.AdminRequest,
     *      com.garderen.portal.website.admin.external.control.AdminResponse)
     */
    public Collection getFilters(AdminRequest request, AdminResponse response)
            throws FilterGeneratorException {
        List filters = new ArrayList();
        // A null array yields an empty list instead of failing.
        if (filterGenerators != null) {
            FilterGenerator currentGenerator = null;
            for (int i = 0, totalFilters = filterGenerators.length; i < totalFilters; i++) {
                currentGenerator = filterGenerators[i];
                if (currentGenerator != null) {
                    // Results are appended in generator order and duplicates are kept. An
                    // exception from any generator propagates, and the filters collected so far
                    // are lost.
                    filters.addAll(currentGenerator.getFilters(request, response));
                }
            }
        }

        return filters;
    }
}
