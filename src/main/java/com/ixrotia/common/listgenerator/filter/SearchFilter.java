package com.ixrotia.common.listgenerator.filter;

/**
 * Interface that is a most-common filter. This filter includes information about a SQL search query
 * on a known property.
 */
public interface SearchFilter extends Filter {

    /**
     * Access the searchTerm associated with this filter.
     * 
     * @return the search term to be passed to the SQL query.
     */
    String getSearchTerm();

    /**
     * Access the searched property associated with this filter.
     * 
     * @return the field on which to search.
     */
    String getSearchProperty();

}
