/*
 * Iterator that also holds a collection of Filter objects that callers can add, remove, clear or
 * replace.
 */
package com.ixrotia.common.listgenerator.filter;

import java.util.Collection;
import java.util.Iterator;

public interface FilteredIterator extends Iterator {
    void addFilter(Filter filter);

    void removeFilter(Filter filter);

    void clearFilters();

    Collection getFilters();

    void setFilters(Collection collection);
}
