/*
 * Steps through a list of VerityCMDocument hits one at a time, reporting both the page size and
 * the total before paging. The cursor starts before the first entry, so the first next() returns
 * index 0, and next() throws once the list is used up.
 */
package com.ixrotia.indexing.verity;

import com.ixrotia.indexing.IndexingException;
import com.ixrotia.indexing.SearchEngine;
import com.ixrotia.indexing.SearchException;
import com.ixrotia.indexing.SearchResult;
import com.ixrotia.indexing.SearchResultSet;

import java.util.List;

/**
 * Handles iterating over a list of search results
 */
public class VerityCMResultSet implements SearchResultSet {
 
	/**
	 * Minus one means nothing has been returned yet.
	 */
	private int offset = -1;
    private int total;
    private List results;
    private SearchEngine engine;

    VerityCMResultSet(List docs, int totalResultSize, SearchEngine engine) {
        results = docs;
        total = totalResultSize;
        this.engine = engine;
    }

    public int getResultCount() {
        return results.size();
    }

    /**
     * Total hits before paging, which can exceed getResultCount().
     */
    public int getTotalResults() {
        return total;
    }

    public boolean hasMoreResults() {
        int size = results.size();
        if(size > 0 && ((offset + 1) < size)) {
            return true;
        }
        return false;
    }

    public SearchResult next() throws SearchException {
        if(!hasMoreResults()) {
            throw new IndexingException("no next document in the result set");
        }
        offset++;
        return (SearchResult)results.get(offset);
    }

    /**
     * Skips qty entries first; from the start, next(2) returns index 2, and the cursor stays moved
     * even if next() then throws.
     */
    public SearchResult next(int qty) throws SearchException {
        offset+=qty;
        return next();
    }
    
	
}
