/*
 * Presents an ordinary Collection as EntityQueryResults, iterating through the collection's own
 * iterator and reporting a size captured once at construction.
 */
package com.ixrotia.entity.implementations.generic;

import com.ixrotia.entity.EntityQueryResults;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;

public class CollectionQueryResults implements EntityQueryResults {

    private Iterator queryResultsIterator;
    private int numberOfResults;

    /**
     * A null collection is treated as empty, so hasNext is false and size is 0.
     */
    public CollectionQueryResults(Collection queryResults) {
        if (queryResults == null) {
            queryResults = new LinkedList();
        }

        queryResultsIterator = queryResults.iterator();
        // Recorded up front, so size keeps reporting the original count as elements are consumed.
        numberOfResults = queryResults.size();
    }

    public boolean hasNext() {
        return queryResultsIterator.hasNext();
    }

    public Object next() throws NoSuchElementException {
        return queryResultsIterator.next();
    }

    public void remove() throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    public int size() throws UnsupportedOperationException {
        return numberOfResults;
    }

    /**
     * After close the iterator is dropped, so hasNext or next would throw NullPointerException,
     * while size still answers.
     */
    public void close() {
        queryResultsIterator = null;
    }
}
