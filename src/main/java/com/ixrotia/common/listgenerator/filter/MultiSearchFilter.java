package com.ixrotia.common.listgenerator.filter;

/**
 * Filter that wraps N filters using AND or OR logic. Comes with searchable properties.
 */
public class MultiSearchFilter extends MultiFilter implements SearchFilter {
    String searchTerm;

    String searchProperty;

    /**
     * Constructor.
     * 
     * @param filters
     *            filters to aggregate. Should not be null.
     * @param operator
     *            AND or OR logic.
     * @throws IllegalArgumentException
     *             if an invalid operator is passed.
     */
    public MultiSearchFilter(Filter[] filters, int operator, String searchTerm, String searchProperty) {
        // The operator is checked in super before the search fields are set. The term and property
        // are stored as given and do not affect the inherited accept.
        super(filters, operator);
        this.searchTerm = searchTerm;
        this.searchProperty = searchProperty;
    }

    /**
     * @see com.ixrotia.common.listgenerator.filter.SearchFilter#getSearchTerm()
     */
    public String getSearchTerm() {
        return searchTerm;
    }

    /**
     * @see com.ixrotia.common.listgenerator.filter.SearchFilter#getSearchProperty()
     */
    public String getSearchProperty() {
        return searchProperty;
    }
}
