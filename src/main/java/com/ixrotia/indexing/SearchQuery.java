package com.ixrotia.indexing;

import java.util.Date;

/**
 * Represents a query against a particular SearchEngine.
 * Actual implementation of this class depends on the search engine, but the search engine
 * framework is architected to be independent from the underlying search module.
 * Creation of a <code>SearchQuery</code> is done through {@link SearchEngine#createQuery()}.
 *
 * Please note that implementations of this interface must provide equals()
 * and hashCode() methods for proper caching.
 */
public interface SearchQuery
{
    /** Sort results by date. Specific meaning is
    * implementation-specific. */
    public static final int SORT_BY_DATE = 1;

    /** Sort results by relevance. */
    public static final int SORT_BY_RELEVANCE = 2;

    /** Sort results by title. */
    public static final int SORT_BY_TITLE  = 3;

    /** Sort results in ascending order. Meaning may be modified if this
    * query implementation takes into account natural or relative sorting of
    * the result set. */
    public static final int SORT_ORDER_ASCENDING = 1;

    /** Sort results in descending order. Meaning may be modified if this
    * query implementation takes into account natural or relative sorting of
    * the result set. */
    public static final int SORT_ORDER_DESCENDING = 2;

    /** Search protocol that has to do with the filesystem. */
    public static final int PROTOCOL_FILE      = 1;

    /** Search protocol for HTTP */
    public static final int PROTOCOL_HTTP       = 2;

    /** Search protocol for HTTP over a secure socket. */
    public static final int PROTOCOL_HTTPS      = 4;

    /** Search all protocols */
    public static final int PROTOCOL_ALL      = (SearchQuery.PROTOCOL_FILE |
                                  SearchQuery.PROTOCOL_HTTP |
                                  SearchQuery.PROTOCOL_HTTPS);

    /** Required field type. Query results must conform to this value. */
    public static final int MODIFIER_REQUIRED = 0;

    /** Excluded field type. Query results must not conform to this value. */
    public static final int MODIFIER_EXCLUDED = 1;

    /** Optional field type. Query results may optionally conform to this value. */
    public static final int MODIFIER_OPTIONAL = 2;

    /** Field constant to search the title of a document */
    public static final String FIELD_TITLE = "title";

    /** Field constant to search the author(s) of a document */
    public static final String FIELD_AUTHOR = "author";

    /** Field constant to search the summary of a document */
    public static final String FIELD_SUMMARY = "summary";

    /** Field constant to search on the document keywords */
    public static final String FIELD_KEYWORDS = "keywords";

    /** Field constant to search on the date that documents are last modified */
    public static final String FIELD_DATE_MODIFIED = "date_modified";

    /** Field constant to search the body of the documents */
    public static final String FIELD_BODY = "body";

    /**
     * Perform the query. Will return all results pulled into memory from
     * the underlying search module. Note that this will be a lazily loaded list
     * for collections that are registered with Vignette (i.e. the underlying implementation
     * methods do not return an instance of SearchResultSet until search results are
     * actually requested (through {@link SearchResultSet#hasMoreResults()}, {@link SearchResultSet#next()},
     * etc.).
     *
     * @return SearchResultSet on which you can iterate through your search results.
     * @exception SearchException if some exception arises during query execution
     * @see #setSortBy(int)
     */
    public SearchResultSet execute() throws SearchException;

    /**
    * Sets the sorting criteria of the result set. The benefit of sorting the
    * result set does not depend the pagination of the result set.
    * That is, when paginating and obtaining the "Next" page of a query, the sort ordering is preserved.
    * @param sortBy sort criteria to use. The value passed into this method should be one of the
    * defined constants in this class.
    * @throws IllegalArgumentException if the param is invalid
    */
    public void setSortBy(int sortBy);

    /**
    * Verify whether this SearchEngine will accept and execute a query
    * formatted in the native search engine query language.  If supported, check the
    * implemenation class of this interface for a method named {@code addNativeQuery} and
    * add the query to the object.
    * @return true if this implementation supports {@link #addNativeQuery(String)}, false otherwise
    */
    public boolean supportsNativeQuery();

    /**
    * Verify whether this SearchQuery supports a sort. The SearchQuery
    * is said to support the sort criteria if the {@link #execute()} method
    * will return a result set which is sorted by the given criteria.
    * @param sortBy sort by field to check for support of
    * @return true if this query supports returning a result ordered by
    * the argument, false otherwise
    */
    public boolean supportsSortBy(int sortBy);

    /**
    * Sets the sorting order. Any "natural" sorting performed by the engine
    * may be taken into account. This setting does not effect any sort by criteria
    * by itself. The sort order can be set to ascending or descending.
    * @param sortOrder sort order to use in the result set.
    * @throws IllegalArgumentException if the param is invalid
    */
    public void setSortOrder(int sortOrder);

    /**
    * Verify whether this SearchQuery supports an sort ordering modification.
    * The SearchQuery applies a sortOrder value to the result set if it supports
    * this method. method.
    * @return true if this SearchQuery is capable of returning an ordered set of results
    * @see #supportsSortBy(int)
    */
    public boolean supportsSortOrderControl();

    /**
    * Sets a date range for the last modified dates in the search results.
    * If the implementation does not support date-based searches, then this call is ignored.
    * Setting this value to null for both params will effectively remove the date range restriction.
    * @param from date to search modification dates from. Only null values will not be attempted to execute the query with.
    * @param to date to search modification dates to. Only null values will not be attempted to execute the query with.
    * @throws IllegalArgumentException if a non-null to date comes before the from date or if the functionality is not supported
    */
    public void setLastModifiedDateRange(Date from, Date to);

    /**
    * Sets a particular date for the last modified dates in the search results
    * to search <em>after</em>.
    * If the implementation does not support date-based searches,
    * then this call is ignored. Setting this value to null will effectively remove
    * the date range restriction.
    * @param date date to search modification dates after. Only a null value will not be attempted to execute the query with.
    * @throws IllegalArgumentException if the functionality is not supported
    */
    public void setLastModifiedDateSince(Date date);

    /**
    * Adds a collection ID to this query.
    * @param collection implementation of SearchCollection to add
    * @throws SearchException if issue occured when attempting to add the collection
    * @throws IllegalArgumentException if incorrect implementation of collection given
    */
    public void addCollection(SearchCollection collection) throws SearchException;


    /**Sets the SearchContext to perform the search. The SearchContext is required in order to perform a search
    * if the implementing classes support a user-based search.  In other words, if implementing classes do not support
    * user-based search, calling this method will have no effect on the search results returned.
    *
    * @param context the SearchContext that has the User who the search should be performed on and other information that may be relavent to the search
    * @throws IllegalArgumentException if <code>null</code> is passed in
    */
    public void setSearchContext(SearchContext context);

    /**
    * Verify whether this query supports an index date range.
    * The SearchQuery applies a index date range to the result set only if it supports
    * this method. 
    * @return true if this SearchQuery can limit the search to a range of index dates
    */
    public boolean supportsIndexedDateRange();

    /**
    * Sets a date range for the indexed dates in the search results.
    * If {@code supportsIndexedDateRange} returns false, then this call is ignored.
    * Setting this value to null for both params will effectively remove the date range restriction.
    * @param from date to search indexed dates from. Only null values will not be attempted to execute the query with.
    * @param to date to search indexed dates to. Only null values will not be attempted to execute the query with.
    * @throws IllegalArgumentException if a non-null to date comes before the from date or if the functionality is not supported
    */
    public void setIndexedDateRange(Date from, Date to);
    
    /**
    * Sets the protocol type to include/exclude in the search results.
    * If {@code canSearchProtocol} returns false, then this call is ignored.
    * @param include protocols to include in the search
    * @param exclude protocols to exclude in the search
    * @throws SearchException if this is called when it is unsupported.
    * @throws IllegalArgumentException if the params are invalid
    * @see #PROTOCOL_ALL
    */
    public void setProtocols(int include, int exclude) throws SearchException;

    /**
    * Verify whether this SearchQuery supports searching by a specific protocol.
    * @return true if this SearchQuery can limit the search to a specific protocol
    * such as HTTP
    */
    public boolean canSearchProtocol();

    /**
    * Sets a extra field to limit where the search results
    * come from to exclude or include. For example, a path of 'intranet' may
    * include only those page in any server with 'intranet' in the URL. This
    * may or may not apply to individual documents. This filter effects title,
    * body and direct URL matches indiscriminately.
    * @param path string to exclude/include from the result set
    * @param isExcluded true if the string should exclude the page, false to include that page only
    * @throws IllegalArgumentException if the field is not supported or the value is not legal
    */
    public void setPath(String path, boolean isExcluded);

    /**
    * Filters the results on a particular filter. The definition of
    * a filter is implementation-specific, but most engines' implementations support
    * filtering on object IDs, user names, and the like.
    * If this engine does not support filters ({@link SearchEngine#supportsFiltering supportsFiltering}
    * returns false), calling this method will have no effect.
    * @param filterID ID of filter to query against
    * @param value value of filter to query against
    * @param modifier  one of {@link #MODIFIER_REQUIRED}, {@link #MODIFIER_OPTIONAL}, or {@link #MODIFIER_EXCLUDED}.
    * @throws IllegalArgumentException if ID or modifier value is invalid
    * @see SearchResult#getFilter(String)
    * @see PermissionAwareEngine#getIndexFilterIDs()
    */
    public void setFilter(String filterID, Object value, int modifier);

    /**
    * Verify whether the given search term is acceptable. The user should ensure
    * that their search is valid before considering the search to be complete. This is
    * to avoid language issues, wherein the engine may have support for language searching
    * under the hood, but the search module may not understand how to handle the search.
    * @param term search term to evaluate
    * @return true if this term is accepted by the engine, false if not
    */
    public boolean isSearchTermValid(String term);

    /**
    * Adds a single field and its associated field value to the search. The field value is
    * obtained by calling {@link Object#toString()} on the <code>value</code> object. If the field value is <code>null</code>,
    * the field will be ignored.
    * @param fieldName Field name to search for
    * @param value Value of the field to search for
    * @param modifier One of {@link #MODIFIER_REQUIRED}, {@link #MODIFIER_OPTIONAL}, or {@link #MODIFIER_EXCLUDED}
    * @throws IllegalArgumentException If the <var>fieldName</var> is <code>null</code> or the <var>modifier</var> isn't valid
    * @see #FIELD_TITLE
    * @see #FIELD_AUTHOR
    * @see #FIELD_SUMMARY
    * @see #FIELD_KEYWORDS
    * @see #FIELD_DATE_MODIFIED
    * @see #FIELD_BODY
    * @see SearchResult#getExtraFieldIDs()
    */
    public void addField(String fieldName, Object value, int modifier);

    /**
    * Adds a query to be run directly against the underlying search module. The syntax
    * being used in conjunction with this method is specific to the implementation. You can verify
    * if Ixrotia implementation exists by checking the return value of {@link #supportsNativeQuery()}.
    * @param query String query to add to the search query.
    */
    public void addNativeQuery(String query);

    /**
    * Sets the maximum number of results to get from the underlying search and show per page.
    * A value of 0 will use an engine implementation-specific default.
    * If this is set to a value greater than the maximum supported by the underlying search
    * module, this will use that maximum value. Not all SearcheQuery implementations
    * need to support this method.
    * @param numResults Number of results to set for this query
    */
    public void setResultsPerPage(int numResults);

    /**
    * Sets the current page of the result set to fetch. The search results
    * will start at the first page, as this affects how much back-end
    * search is done.
    * @param page page to start fetching from. Must either be positive, or -1 for the last
    * page. Calling this with invalid page value is harmless.
    */
    public void setPage(int page);

    /**
     * This method enables those engines which support pre-extracting data from normal files
     * from returning those fields to the results of the search.  For example, some engines
     * may support text extraction from Microsoft Word documents to a new field (Autonomy does).<br>
     * <br>
     * By default, these fields shall not be returned in results, so this must be called if the
     * implementation supports an extraction method.
     *
     * @param returnExtractedFields <code>false</code> to not return fields, <code>true</code> to return
     * fields.
     * @see SearchResult#getExtraFieldIDs()
     */
    public void useExtractionFields(boolean returnExtractedFields);
}
