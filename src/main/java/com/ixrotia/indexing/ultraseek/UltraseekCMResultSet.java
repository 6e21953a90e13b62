/*
 * Presents a list of search results as a forward-only result set. Each call to next advances a
 * shared list iterator, bumps a zero-based offset and wraps the fetched hit in an
 * UltraseekCMDocument. The first, last and total numbers are fixed at construction, while the
 * current number is start plus offset, so it only changes as next is called.
 */
package com.ixrotia.indexing.ultraseek;

import com.ixrotia.indexing.IndexingException;
import com.ixrotia.indexing.SearchResultSet;
import com.ultraseek.xpa.search.SearchResult;
import com.ultraseek.xpa.search.SearchResultList;
import com.ultraseek.xpa.search.XPARuntimeException;
import com.garderen.portal.log.LogWrapper;

import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public class UltraseekCMResultSet implements SearchResultSet {
    private static final LogWrapper LOG =
        new LogWrapper(UltraseekCMResultSet.class, "com.ixrotia.indexing.ultraseek");
    
    private SearchResult result;
	private ListIterator iter;
    /**
     * Starts at -1 so the current number equals start after the first next(); with start 10, one
     * call gives 10 and a second gives 11.
     */
    private int offset = -1;
	private int start;
	private int last;
	private int total;
	
	UltraseekCMResultSet(List resultList, int start, int last, int total) {
        this.start = start;
        this.last = last;
        this.total = total;
        this.iter = resultList.listIterator();
    }
    
    /**
     * Creates the search results from the XPA SearchHitList.  The user of 
     * this object will be able to walk through the hits.
     */
	UltraseekCMResultSet(List hits) {
        try {
            // Only a SearchResultList reports the engine-wide match count; any other list fails
            // the cast, and the catch falls back to the list size.
            total = ((SearchResultList)hits).getResultCount();
        } catch (Exception e) {
            total = hits.size();
        }        
        start = 0;
        // The whole list is the window, so getResultCount returns its size.
        last = hits.size();
        this.iter = hits.listIterator();
    }
    
    /* (non-Javadoc)
     * @see com.ixrotia.indexing.SearchResultSet#getLastResultNumber()
     */
    public int getLastResultNumber() {
        return last;
    }

    /* (non-Javadoc)
     * @see com.ixrotia.indexing.SearchResultSet#getFirstResultNumber()
     */
    public int getFirstResultNumber() {
        return start;
    }

    /* (non-Javadoc)
     * @see com.ixrotia.indexing.SearchResultSet#getCurrentResultNumber()
     */
    public int getCurrentResultNumber() {
        return start + offset;
    }

    /* (non-Javadoc)
     * @see com.ixrotia.indexing.SearchResultSet#getResultCount()
     */
    public int getResultCount() {
        // Counts results in this window, not the engine total; e.g. start 20 and last 30 give 10.
        return last - start;
    }

    public int getTotalResults() {
        return total;
    }

    public boolean hasMoreResults() {
        try {
            return iter.hasNext();
        } catch (XPARuntimeException x) {
            LOG.warning("UltraseekCMResultSet.hasMoreResults(): unable to check results; " +
                        "query may have timed out");
            LOG.debug("UltraseekCMResultSet.hasMoreResults(): stack trace: ", x);
            return false;
        }
    }

    /**
     * Retrieves the next document.
     */    
    public com.ixrotia.indexing.SearchResult next()
        throws IndexingException {

        try {
            result = (SearchResult)iter.next();
            // The offset moves only after a successful fetch, so a failed call leaves the current
            // number unchanged.
            offset++;
        } catch (NoSuchElementException nsee) {
            throw new IndexingException("Error, no next document in the result set", nsee);
        } catch (Exception e) {
            throw new IndexingException("Error(" + e + "), no next document in the result set", e);
        }

        return new UltraseekCMDocument(result);
    }

    /**
     * Retrieves the nth next document.
     */
    public com.ixrotia.indexing.SearchResult next(int qty) throws IndexingException {
        try {
            // Skips qty elements and returns the last one, so next(1) behaves like next(). If the
            // iterator runs out midway, the offset still counts the elements already consumed.
            for (int i = 0; i < qty; i++) {
                result = (SearchResult)iter.next();
                offset++;
            }
        } catch (NoSuchElementException nsee) {
            throw new IndexingException("Error retrieving document: check the offset", nsee);
        } catch (Exception e) {
            throw new IndexingException("Error(" + e + ") retrieving document: check the offset", e);
        }

        return new UltraseekCMDocument(result);
    }
}
