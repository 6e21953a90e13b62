package com.ixrotia.common.listgenerator.filter;

/**
 * Generates search filters from a search type and a query string.
 */
public interface SearchFilterGenerator{
	/**
	 * @param searchType 	The kind of filter to generate
	 * @param queryString  The string containing the query terms
	 * @return The SearchFilter representing the query.
	 */
    public SearchFilter getSearchFilter( String searchType, String queryString );
}
