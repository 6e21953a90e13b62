/*
 * Lets a filter also supply an equivalent list-generator Filter, such as an SQLFilter.
 */
package com.garderen.portal.portlet.management.external.filter;

import com.ixrotia.common.listgenerator.filter.Filter;

public interface OptimizedFilter {
    public abstract Filter getFilter();
}
