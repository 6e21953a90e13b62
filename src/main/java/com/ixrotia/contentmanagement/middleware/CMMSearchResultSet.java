package com.ixrotia.contentmanagement.middleware;

import com.ixrotia.indexing.generic.GenericSearchResultSet;

import java.util.List;

/**
 * A set of results for a CMM search.
 */
public class CMMSearchResultSet extends GenericSearchResultSet {

	CMMSearchEngine engine = null;


	/**
	 * Default constructor
	 *
	 * @param resultList
	 *            the list of results to hold
	 * @param resultCount
	 *            the total number of results that can be iterated through in
	 *            this result set
	 */
	public CMMSearchResultSet(List resultList, int resultCount) {
		// resultCount may exceed the list size when the list holds only one page.
		super(resultList, resultCount);
	}
}
