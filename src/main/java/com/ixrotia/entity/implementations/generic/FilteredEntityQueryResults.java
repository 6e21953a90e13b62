/*
 * Wraps raw query results so that AbstractFilteredIterator can apply a collection of filters to
 * them, pulling each candidate through next0 and returning null once the raw results run out. Its
 * size is unknown and close is passed on to the raw results.
 */
package com.ixrotia.entity.implementations.generic;

import com.ixrotia.common.listgenerator.filter.AbstractFilteredIterator;
import com.ixrotia.entity.EntityQueryResults;

import java.util.Collection;

public class FilteredEntityQueryResults extends AbstractFilteredIterator implements EntityQueryResults {

    private EntityQueryResults rawQueryResults;

    @SuppressWarnings("unused")
	private FilteredEntityQueryResults() {
    }

    /**
     * super(filters) must run first, so the filters are handed to the superclass before the raw
     * results are checked for null.
     */
    public FilteredEntityQueryResults(EntityQueryResults rawQueryResults, Collection filters) {
        super(filters);
        if (rawQueryResults == null) {
            StringBuffer exceptionMessage = new StringBuffer();
            exceptionMessage.append("\nFilteredEntityQueryResults Constructor: ");
            exceptionMessage.append("rawQueryResults cannot be null");

            throw new NullPointerException(exceptionMessage.toString());
        }

        this.rawQueryResults = rawQueryResults;
    }

    /**
     * Returns null at the end of the raw results instead of throwing NoSuchElementException.
     */
    protected Object next0() {
        if (rawQueryResults.hasNext()) {
            return rawQueryResults.next();
        } else {
            return null;
        }
    }

    /**
     * The size of the filtered results is not known, so this method
     * throws UnsupportedOperationException.
     */
    public int size() {

        throw new UnsupportedOperationException();
    }

    /**
     * Closes the underlying raw results; this wrapper holds no resources of its own.
     */
    public void close() {

        rawQueryResults.close();
    }

}
