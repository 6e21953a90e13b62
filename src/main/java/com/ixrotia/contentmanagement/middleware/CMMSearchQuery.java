package com.ixrotia.contentmanagement.middleware;

import com.ixrotia.contentmanagement.ContentUtils;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.indexing.SearchCollection;
import com.ixrotia.indexing.SearchContext;
import com.ixrotia.indexing.SearchEngine;
import com.ixrotia.indexing.SearchException;
import com.ixrotia.indexing.SearchQuery;
import com.ixrotia.indexing.SearchResult;
import com.ixrotia.indexing.SearchResultSet;
import com.ixrotia.user.UserManager;
import com.garderen.portal.log.Log;
import com.garderen.portal.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * A query that can search any Repository Adapter.
 */
public class CMMSearchQuery implements SearchQuery {

	/**
	 * Stays null until setSearchContext is called; execute then falls back to a guest-user context
	 * that is used only when building CMMSearchResult objects, not passed to the connector
	 * queries.
	 */
	private SearchContext context = null;
	private CMMSearchEngine engine = null;
	private Map engines = null;
	/**
	 * Maps each connector ID to that connector's query. Only connectors whose engine created a
	 * query appear here, and every setter below fans out over this map.
	 */
	private Map queries = new HashMap();
	/**
	 * Connector IDs chosen by the last non-null setPath; execute consults it only while path is
	 * non-null.
	 */
	private Set matchingConnectors = new HashSet();
	private int pageSize = 0;
	private int page = 0;
	private int sortBy = 0;
	/**
	 * Only the value 1 changes the merge order, by negating compareResults.
	 */
	private int sortOrder = 2;
	private String path = null;
	/**
	 * Set by setFilter, addField or addNativeQuery. Until one of them is called, execute runs no
	 * connector and returns an empty result set.
	 */
	private boolean queryFieldOrFilterSet = false;

	/**
	 * Page size used when a page is requested but setResultsPerPage gave zero or less.
	 */
	public static final int PAGE_RESULT_SIZE = 25;

	/**
	 * Builds one query per connector engine. An engine whose createQuery throws is logged and left
	 * out, so that connector is never configured or searched by this query.
	 */
	CMMSearchQuery(CMMSearchEngine cmmEngine) {
		engine = cmmEngine;
		if (null == cmmEngine) {
			throw new IllegalArgumentException(
					"CMMSearchEngine null for CMMSearchQuery constructor.");
		}
		// The engine's own map is used, so later changes to it show through get() calls here.
		engines = cmmEngine.engines;
		queryFieldOrFilterSet = false;

		// populate the queries for all the connectors mapped
		SearchEngine searchEngine;
		SearchQuery query = null;
		String conID = null;
		for (Iterator iter = engines.keySet().iterator(); iter.hasNext();) {
			conID = (String) iter.next();

			searchEngine = (SearchEngine) engines.get(conID);
			query = null;
			try {
				query = searchEngine.createQuery();
			} catch (SearchException se) {
				Log
						.info(cmmSearchQueryClass == null? (cmmSearchQueryClass =  loadClass("com.ixrotia.contentmanagement.middleware.CMMSearchQuery")) :cmmSearchQueryClass, "com.ixrotia.contentmanagement.middleware", "Can't create Query for engine "
								+ searchEngine.getName());
			}
			if (query != null) {
				queries.put(conID, query);
			}
		}
	}

	/**
	 * Executes this query.
	 *
	 * @return the result set for the query
	 * @exception SearchException
	 *                if unable to perform the search
	 * @see com.ixrotia.indexing.SearchResultSet
	 */
	public SearchResultSet execute() throws SearchException {

		// if the context is not set
		if (null == context) {
			// With no explicit context, results are checked against the guest user; if the guest
			// lookup fails, context stays null and the search still runs.
			try {
				context = new SearchContext(UserManager.getInstance()
						.getGuestUser());
			} catch (EntityPersistenceException e) {
				Log.error(getClass(), "com.ixrotia.contentmanagement.middleware", "Unable to get guest user", e);
			}
		}

		Map resultSets = new HashMap(queries.size());
		SearchQuery query = null;
		SearchResultSet rset = null;

		String conID = null;
		for (Iterator iter = queries.keySet().iterator(); iter.hasNext();) {
			conID = (String) iter.next();
			// filter out the connectors that don't match
			if ((null != path) && (!matchingConnectors.contains(conID))) {
				continue;
			}

			query = (SearchQuery) queries.get(conID);
			// A connector that fails is logged and dropped; the others still contribute to the
			// merge.
			if ((query != null) && (queryFieldOrFilterSet)) {
				try {
					rset = query.execute();
					if (rset != null) {
						resultSets.put(conID, rset);
					}
				} catch (SearchException se) {
					Log.error(getClass(), "com.ixrotia.contentmanagement.middleware", "Error executing query for "
							+ conID, se);
				}
			}
		}

		// Only non-null result sets are in the map, which mergeResultSets relies on.
		return mergeResultSets(resultSets);
	}

	/**
	 * Performs a k-way merge: one head result per connector, and the best head is taken each
	 * round. The merged list is globally ordered only if each connector returns results in the
	 * same order that compareResults uses.
	 */
	private SearchResultSet mergeResultSets(final Map resultSets) {

		int maxNrResults = 0;

		SearchResultSet resultSet = null;
		for (Iterator iter = resultSets.values().iterator(); iter.hasNext();) {
			resultSet = (SearchResultSet) iter.next();
			if (null != resultSet) {
				// Sum of all connector counts, used only to size the list.
				maxNrResults += resultSet.getResultCount();
			}
		}

		List cmmResults = new ArrayList(maxNrResults);
		Map topResults = new HashMap(resultSets.size());
		SearchResult result = null;
		String conID = null;
		int index = 0;
		// Primes topResults with the first result of each connector. A connector whose first
		// next() fails has no entry and never takes part in the merge.
		for (Iterator iter = resultSets.keySet().iterator(); iter.hasNext();) {

			conID = (String) iter.next();
			resultSet = (SearchResultSet) resultSets.get(conID);

			if (resultSet.hasMoreResults()) {
				try {
					result = resultSet.next();
					topResults.put(conID, result);
				} catch (SearchException se) {
					Log
							.warning(getClass(), "findBestResult(): Unable to get search result from result set", se);
				} catch (Throwable t) {
					Log
							.error(getClass(), "Exception occured at the iteration : "
									+ index, t, t);
				}
			}

			// Counts connectors visited; used only in the log message.
			index++;
		}

		// fill in the list already sorted
		int maxResults = engine.getMaxSearchResultCount();
		CMMSearchResult cmmResult = null;
		int count = 0;
		// As a do-while, at least one pick is attempted even if the maximum count is zero or less.
		// Otherwise picking stops at the maximum count or when findBestResult returns null.
		do {

			cmmResult = findBestResult(topResults, resultSets);
			if (cmmResult != null) {
				cmmResults.add(cmmResult);
				count++;
			}

		} while (cmmResult != null && count < maxResults);

		// A page of zero or less returns every merged result.
		if (page <= 0) {
			return new CMMSearchResultSet(cmmResults, cmmResults.size());
		} else {
			if (pageSize <= 0) {
				// Assigns the field, so the default stays in effect for later executes.
				pageSize = PAGE_RESULT_SIZE;
			}
			// Pages are 1-based. Example: page 3, size 25, 60 results gives 50..75, clamped to
			// subList(50, 60); page 4 gives an empty subList(60, 60).
			int startPoint = (page - 1) * pageSize;
			int endPoint = page * pageSize;
			startPoint = (startPoint > cmmResults.size()) ? cmmResults.size()
					: startPoint;
			endPoint = (endPoint > cmmResults.size()) ? cmmResults.size()
					: endPoint;
			// The count passed is the full merged total, not the size of this page.
			return new CMMSearchResultSet(cmmResults.subList(startPoint,
					endPoint), cmmResults.size());
		}
	}

	/**
	 * Find the top result at any give time. If that top result requires further
	 * filtering, check for it.
	 */
	private CMMSearchResult findBestResult(final Map topResults,
			final Map resultSets) {

		CMMSearchResult cmmResult = null;
		SearchResult result = null;

		// Loops until a readable result is found or every connector is exhausted, so one call may
		// consume several candidates.
		while (cmmResult == null) {

			// iterate thru all the top results from different providers.
			SearchResult bestResult = null;

			String bestConID = null;
			String conID = null;
			// Ties keep the first head met in HashMap iteration order, so equal results from
			// different connectors have no fixed order.
			for (Iterator iter = topResults.keySet().iterator(); iter.hasNext();) {

				conID = (String) iter.next();
				result = (SearchResult) topResults.get(conID);

				if (result != null) {
					// A positive value means the candidate beats the current best; with no best
					// yet, compareResults returns 1.
					if (compareResults(bestResult, result) > 0) {
						bestResult = result;
						bestConID = conID;
					}
				}
			}

			// figure out the best result
			if (bestResult != null) {

				// refill the topResult buffer with the next top result from the
				// same connectorID
				SearchResultSet resultSet = (SearchResultSet) resultSets
						.get(bestConID);
				SearchResult newResult = null;
				if (resultSet != null && resultSet.hasMoreResults()) {
					try {
						newResult = resultSet.next();
					} catch (SearchException se) {
						Log
								.warning(getClass(), "findBestResult(): Unable to get search result from result set", se);
					}
				}

				// The winner is replaced before the read check, so a rejected result is still
				// consumed. A null entry marks an exhausted connector and is skipped above.
				topResults.put(bestConID, newResult);

				// found best one, now check if we need to do additional check
				// of that document.
				// create the CMMSearchResult
				cmmResult = new CMMSearchResult(engine, context, bestResult);

				// see if the provider engine supports filtering based on the
				// user context
				// if there is no engine, there is nothing we can use.
				boolean needToFilter = true;
				SearchEngine providerEngine = (SearchEngine) engines
						.get(bestConID);
				// Results from engines that report supportsFiltering are kept as is; all others
				// must resolve to a Document that canRead, which may cost a lookup per candidate.
				if (null != providerEngine && providerEngine.supportsFiltering()) {
					needToFilter = false;
				}

				// if engine doesn't allow filtering
				if (needToFilter
						&& (cmmResult.getDocument() == null || !cmmResult
						.getDocument().canRead())) {
					// Discards the candidate; the loop then picks the next best head.
					cmmResult = null;
				}
			} else {
				// no results left
				return cmmResult;
			}
		}

		return cmmResult;
	}

	/**
	 * Returns a positive value when result2 should come before result1. These are the raw
	 * connector results, so dates come from the index and not from the resolved document.
	 */
	private int compareResults(SearchResult result1,
			SearchResult result2) {
		if (result1 == null) {
			if (result2 == null) {
				return 0;
			} else {
				return 1;
			}
		}

		if (result2 == null) {
			return -1;
		}

		int compare = 0;
		// Ranks by last-modified date, later first; a missing date loses to any date.
		if (sortBy == 1) {
			Date date1 = result1.getDateLastModified();
			Date date2 = result2.getDateLastModified();

			if (date2 == null) {
				if (date1 == null) {
					compare = 0;
				} else {
					compare = -1;
				}
			} else {
				if (date1 == null) {
					compare = 1;
				} else {
					compare = date2.compareTo(date1);
				}
			}
		} else if (sortBy == 3) {
			// Ranks by title in descending String.compareTo order; a missing title loses.
			String title1 = result1.getTitle();
			String title2 = result2.getTitle();

			if (title2 == null) {
				if (title1 == null) {
					compare = 0;
				} else {
					compare = -1;
				}
			} else {
				if (title1 == null) {
					compare = 1;
				} else {
					compare = title2.compareTo(title1);
				}
			}
		} else // sort by relevance
		{
			// Any other sortBy ranks by relevance, highest first.
			compare = new Double(result2.getRelevance())
					.compareTo(new Double(result1.getRelevance()));
		}

		// Negating also flips the null handling, so missing dates or titles then rank first.
		if (sortOrder == 1) {
			compare = -compare;
		}

		return compare;
	}

	/**
	 * Sets the field to order the results by. Note that not all search engines
	 * support all of the values for <code>fieldID</code>, regardless of
	 * whether or not they support sorting the search results at all.
	 *
	 * @param field
	 *            one of the <code>SearchQuery.SORT_BY_XXX </code> constants
	 * @see #supportsSortBy
	 */
	public void setSortBy(int field) {
		// Stored even when no connector supports it, because the merge always sorts by this field;
		// connectors that don't support it return results in their own order.
		sortBy = field;

		// call the sortBy for all the queries that support sorting.
		// NOTE: queries that don't support sorting should return the normal relevance
		// for the search results.
		SearchQuery query = null;
		for (Iterator iter = queries.values().iterator(); iter.hasNext();) {
			query = (SearchQuery) iter.next();
			if (query != null && query.supportsSortBy(field)) {
				query.setSortBy(field);
			}
		}
	}

	/**
	 * Returns whether or not the search engine supports unformatted native
	 * queries.
	 *
	 * @return <code>true</code> if the search engine supports unformatted
	 *         native queries, <code>false</code> if not
	 * @see #addNativeQuery
	 */
	public boolean supportsNativeQuery() {
		// True only if every connector query supports it; also true when there are no queries. The
		// other supports methods below follow the same rule.
		SearchQuery query = null;
		for (Iterator iter = queries.values().iterator(); iter.hasNext();) {
			query = (SearchQuery) iter.next();
			if (query != null && query.supportsNativeQuery() == false) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns whether or not a search engine supports a particular sort field.
	 *
	 * @param field
	 *            one of the <code>SearchQuery.SORT_BY_XXX</code> constants
	 * @return <code>true</code> if the search engine supports this sort field,
	 *         <code>false</code> if not
	 * @see #addNativeQuery
	 * @see #setSortBy
	 */
	public boolean supportsSortBy(int field) {
		SearchQuery query = null;
		for (Iterator iter = queries.values().iterator(); iter.hasNext();) {
			query = (SearchQuery) iter.next();
			if (query != null && query.supportsSortBy(field) == false) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Sets the order of the search results. For example, <code>DESCENDING</code>
	 * order for the <code>SORT_BY_RELEVANCE</code> field would return results
	 * with highest relevance first.
	 *
	 * @param order
	 *            one of <code>SearchQuery.SORT_ORDER_XXX</code> constants
	 * @see #setSortBy
	 * @see com.ixrotia.indexing.SearchQuery#supportsSortOrderControl()
	 */
	public void setSortOrder(int order) {
		// As with setSortBy, the merge honours the order even for connectors that ignore it.
		sortOrder = order;

		// call the setSortOrder for all queries that handle ordering of the
		// result sets.
		SearchQuery query = null;
		for (Iterator iter = queries.values().iterator(); iter.hasNext();) {
			query = (SearchQuery) iter.next();
			if (query != null && query.supportsSortOrderControl()) {
				query.setSortOrder(order);
			}
		}
	}

	/**
	 * Returns whether or not the search engine allows setting sort order.
	 *
	 * @return <code>true</code> if the search engine allows setting of sort
	 *         order, <code>false</code> if not
	 * @see #setSortOrder(int)
	 */
	public boolean supportsSortOrderControl() {
		SearchQuery query = null;
		for (Iterator iter = queries.values().iterator(); iter.hasNext();) {
			query = (SearchQuery) iter.next();
			if (query != null && query.supportsSortOrderControl() == false) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Sets a date range field for searching (i.e., searches for all matching
	 * records where that date field was between the dates specified).
	 *
	 * @param startDate
	 *            the start date of the range
	 * @param endDate
	 *            the end date of the range
	 */
	public void setLastModifiedDateRange(Date startDate, Date endDate) {
		SearchQuery query = null;
		for (Iterator iter = queries.values().iterator(); iter.hasNext();) {
			query = (SearchQuery) iter.next();
			if (query != null) {
				query.setLastModifiedDateRange(startDate, endDate);
			}
		}
	}

	/**
	 * Sets a date since field for searching (i.e., searches for all matching
	 * records where that date field was after the date specified).
	 *
	 * @param startDate
	 *            the start date of the range
	 */
	public void setLastModifiedDateSince(Date startDate) {
		SearchQuery query = null;
		for (Iterator iter = queries.values().iterator(); iter.hasNext();) {
			query = (SearchQuery) iter.next();
			if (query != null) {
				query.setLastModifiedDateSince(startDate);
			}
		}
	}

	/**
	 * Collections are not supported; this method does nothing.
	 *
	 * @param collection
	 *            the collection to search
	 * @see #setSearchContext
	 * @see com.ixrotia.indexing.SearchCollectionIterator
	 */
	public void addCollection(SearchCollection collection)
			throws SearchException {
		// NOT SUPPORTED
	}

	/**
	 * Sets the search context for users performing searches.
	 *
	 * @param context
	 *            the search context
	 * @see com.ixrotia.indexing.SearchContext
	 * @see #addCollection
	 */
	public void setSearchContext(SearchContext context) {
		this.context = context;

		SearchQuery query = null;
		for (Iterator iter = queries.values().iterator(); iter.hasNext();) {
			query = (SearchQuery) iter.next();
			if (query != null) {
				query.setSearchContext(context);
			}
		}
	}

	/**
	 * Returns whether or not indexed date ranges are supported on this search
	 * engine.
	 *
	 * @return <code>true</code> if indexed date range support is enabled,
	 *         <code>false</code> if not
	 * @see #setIndexedDateRange
	 */
	public boolean supportsIndexedDateRange() {
		SearchQuery query = null;
		for (Iterator iter = queries.values().iterator(); iter.hasNext();) {
			query = (SearchQuery) iter.next();
			if (query != null && query.supportsIndexedDateRange() == false) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Sets an indexed date range for searching on all connector queries.
	 *
	 * @param startDate
	 *            the start date of the range
	 * @param endDate
	 *            the end date of the range
	 * @see #supportsIndexedDateRange
	 * @see #setLastModifiedDateRange
	 */
	public void setIndexedDateRange(Date startDate, Date endDate) {
		SearchQuery query = null;
		for (Iterator iter = queries.values().iterator(); iter.hasNext();) {
			query = (SearchQuery) iter.next();
			if (query != null) {
				query.setIndexedDateRange(startDate, endDate);
			}
		}
	}

	/**
	 * Sets the desired search protocols and the protocol operator to use.
	 *
	 * @param protocol
	 *            the search protocol
	 * @param modifier
	 *            the protocol operator
	 * @exception SearchException
	 *                if the search protocol is not valid
	 * @see com.ixrotia.indexing.SearchProtocol
	 * @see com.ixrotia.indexing.SearchProtocolOperator
	 * @see #setSearchContext
	 */
	public void setProtocols(int protocol, int modifier)
			throws SearchException {
		SearchQuery query = null;
		for (Iterator iter = queries.values().iterator(); iter.hasNext();) {
			query = (SearchQuery) iter.next();
			if (query != null) {
				query.setProtocols(protocol, modifier);
			}
		}
	}

	/**
	 * Returns whether or not the search engine accepts protocol values.
	 *
	 * @return <code>true</code> if the search engine accepts protocol values,
	 *         <code>false</code> if not
	 * @see #setProtocols(int,
	 *      int)
	 */
	public boolean canSearchProtocol() {
		SearchQuery query = null;
		for (Iterator iter = queries.values().iterator(); iter.hasNext();) {
			query = (SearchQuery) iter.next();
			if (query != null && query.canSearchProtocol() == false) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Sets the <code>path</code> to be searched.
	 *
	 * @param path
	 *            the path to restrict the search to
	 * @param recursive
	 *            <code>true</code> to search for results recursively under
	 *            that <code>path</code>, <code>false</code> if not
	 */
	public void setPath(String path, boolean recursive) {
		// A null path leaves the previous path and connector set in place.
		if (null != path) {
			matchingConnectors = new HashSet();

			// The normalized path is compared against the normalized mount paths below.
			this.path = ContentUtils.normalizePath(path, false);

			// Iterate through all the connectors to find all connectors that
			// support
			// this path.
			// 1. Find a connector mounted directly under this path.
			SearchQuery query = null;
			// A copy of the mount paths, sorted, is what findBestMapping searches.
			TreeSet conMountPaths = new TreeSet(engine.getMiddleware().mountPathToIDMap.keySet());

			String bestMountPath = ContentUtils.findBestMapping(conMountPaths,
					this.path);
			String bestConID = null;
			if (!StringUtils.isEmpty(bestMountPath)) {
				// bestMountPath is the related mount path to the search path
				bestConID = (String) engine.getMiddleware().mountPathToIDMap.get(bestMountPath);
				// The path made relative to the chosen mount, which this substring assumes is a
				// prefix of the search path. Example: mount /docs, path /docs/a gives /a; path
				// /docs itself gives /.
				String conPath = this.path.substring(bestMountPath.length());
				if ("".equals(conPath)) {
					conPath = "/";
				}

				query = (SearchQuery) queries.get(bestConID);
				if (query != null) {
					query.setPath(conPath, recursive);
				}

				matchingConnectors.add(bestConID);
			}

			// 2. See if there are any connectors mounted under this path
			if (recursive) {
				// For a recursive search, connectors mounted at or below the path are searched
				// from their own root. Example: path /docs with a connector mounted at /docs/sub
				// searches that connector at /.
				String conMountPath = null;
				String conID = null;
				for (Iterator iter = queries.keySet().iterator(); iter.hasNext();) {
					conID = (String) iter.next();
					if (!conID.equals(bestConID)) {
						conMountPath = ContentUtils.normalizePath((String) engine.getMiddleware().idToMountPathMap.get(conID), false);
						if (conMountPath.startsWith(this.path)) {
							query = (SearchQuery) queries.get(conID);
							if (query != null) {
								query.setPath("/", recursive);
							}
							matchingConnectors.add(conID);
						}
					}
				}
			}
		}
	}

	/**
	 * Adds a filter clause for searching and passes it on to every connector
	 * query.
	 *
	 * @param filterID_noprefix
	 *            the filter identifier
	 * @param value
	 *            the filter value
	 * @param operator
	 *            the operator to use with the filter value
	 */
	public void setFilter(String filterID_noprefix, Object value, int operator) {
		SearchQuery query = null;
		// Marks the query as runnable for execute; the same holds in addField and addNativeQuery.
		queryFieldOrFilterSet = true;
		for (Iterator iter = queries.values().iterator(); iter.hasNext();) {
			query = (SearchQuery) iter.next();
			if (query != null) {
				query.setFilter(filterID_noprefix, value, operator);
			}
		}
	}

	/**
	 * Returns whether or not the search expression is valid for every
	 * connector query.
	 *
	 * @param searchTerm
	 *            the expression to be checked
	 */
	public boolean isSearchTermValid(String searchTerm) {
		SearchQuery query = null;
		for (Iterator iter = queries.values().iterator(); iter.hasNext();) {
			query = (SearchQuery) iter.next();
			if (query != null && query.isSearchTermValid(searchTerm) == false) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Adds a field to the values to be searched. Note that not all search
	 * engines support all of the values for <code>fieldID</code>. Field
	 * values should be passed without any kind of formatting (as a normal user
	 * would enter the value).
	 *
	 * @param fieldID
	 *            one of the <code>SearchQuery.XXX</code> constants
	 * @param value
	 *            the value for this field
	 * @param operator
	 *            value for the type of search to run against this field
	 */
	public void addField(String fieldID, Object value, int operator) {
		SearchQuery query = null;
		queryFieldOrFilterSet = true;
		for (Iterator iter = queries.values().iterator(); iter.hasNext();) {
			query = (SearchQuery) iter.next();
			if (query != null) {
				query.addField(fieldID, value, operator);
			}
		}
	}

	/**
	 * Adds a native query string to the query. Some search engines may not
	 * support this function.
	 *
	 * @param queryString
	 *            the native query to add
	 */
	public void addNativeQuery(String queryString) {
		SearchQuery query = null;
		queryFieldOrFilterSet = true;
		for (Iterator iter = queries.values().iterator(); iter.hasNext();) {
			query = (SearchQuery) iter.next();
			if (query != null) {
				query.addNativeQuery(queryString);
			}
		}
	}

	/**
	 * Sets the number of results per page.
	 *
	 * @param resultsPerPage
	 *            the number of results per page
	 */
	public void setResultsPerPage(int resultsPerPage) {
		// Values of zero or less are replaced by PAGE_RESULT_SIZE when a page is requested.
		this.pageSize = resultsPerPage;
	}

	/**
	 * Sets the page to return.
	 *
	 * @param page
	 *            the page to return (e.g., 1, 2, 3)
	 */
	public void setPage(int page) {
		// Pages start at 1; zero or less returns all results.
		this.page = page;
	}

	/**
	 * Determines whether or not the generation of extraction fields should be
	 * run for a particular query. Because this search engine can return results
	 * for multiple engines, we must chain this call through to all the search
	 * engines.
	 *
	 * @param useExtractionFields
	 *            whether to use extraction fields
	 */
	public void useExtractionFields(boolean useExtractionFields) {
		SearchQuery query = null;
		for (Iterator iter = queries.values().iterator(); iter.hasNext();) {
			query = (SearchQuery) iter.next();
			if (query != null) {
				query.useExtractionFields(useExtractionFields);
			}
		}
	}


	static Class cmmSearchQueryClass;

	/**
	 * Turns a missing class into NoClassDefFoundError; used to resolve the logging class on first
	 * use.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
