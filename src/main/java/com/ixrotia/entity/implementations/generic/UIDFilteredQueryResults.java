package com.ixrotia.entity.implementations.generic;

import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityQueryResults;

import java.util.Collection;
import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * <p>
 * A query results class implementation that provides the ability to filter another query results object to
 * determine which Entitys to return. The filtering is performed based on a {@link java.util.Collection} containing the UIDs of
 * Entitys that should be returned from the wrapped query results.
 * </p>
 *  
 */

public class UIDFilteredQueryResults implements EntityQueryResults {

    
    /**
     * setFilterType accepts these names in any letter case and stores the value exactly as given.
     * Comparisons elsewhere ignore case.
     */
    public static final String AND_FILTER = "AND_FILTER";
    public static final String SUBTRACT_FILTER = "SUBTRACT_FILTER";

    /**
     * Holds its own copy of the constructor's UIDs, so later changes to the caller's collection do
     * not change the filtering.
     */
    private Set filteringIDs = new HashSet();
    private EntityQueryResults rawQueryResults;
    private String currentFilterType = AND_FILTER;
    private boolean resultsListLocked = false;

    /**
     * This is the entity found ahead of time by findNextValidResult. null means no entity is
     * buffered.
     */
    private Object nextValidResult = null;

    
    /**
     * Constructs an UIDFilterQueryResults object. This private constructor prevents use of the default constructor. 
     */
    private UIDFilteredQueryResults () {}

    /**
     * Constructs an IDFilterQueryResults object. 
     * 
     * @param rQueryResults the raw (unfiltered) results for the query.
     * @param filterIDs a Collection containing the UIDs of the <b>Entitys</b> to filter the unfiltered query results by.
     * @throws NullPointerException if one (or both) of the constructor parameters is <b>null</b>.
     */
    public UIDFilteredQueryResults (EntityQueryResults rQueryResults, Collection filterIDs) {

        // Both arguments are required, so a null fails here rather than at the first iteration.
        if (rQueryResults == null || filterIDs == null) {

            StringBuffer exceptionMessage = new StringBuffer();
            exceptionMessage.append("\nIDFilteredQueryResults Constructor: ");
            exceptionMessage.append("One of the following parameters is null: ");
            exceptionMessage.append("\n\t rawQueryResults: " + rQueryResults);
            exceptionMessage.append("\n\t filteringIDs: " + filterIDs);

            throw new NullPointerException(exceptionMessage.toString());
        }

        this.rawQueryResults = rQueryResults;
        this.filteringIDs.addAll(filterIDs);
    }

    /**
     * Sets the filter type, either AND_FILTER or SUBTRACT_FILTER.
     *
     * @throws ResultsLockedException if iteration has already started.
     */
    public void setFilterType(String filterType) throws ResultsLockedException {
        
        // The filter type is frozen once hasNext or next has run, because entities already
        // consumed were judged under the old type.
        if (this.resultsListLocked) {
            throw new ResultsLockedException("Attempted to set filter type after iterator started.");
        }
        
        if (filterType == null || 
           (!filterType.equalsIgnoreCase(AND_FILTER)
            && !filterType.equalsIgnoreCase(SUBTRACT_FILTER))) {
            throw new IllegalArgumentException("The filter type specified is not supported");
        }
        
        this.currentFilterType = filterType;
    }
    
    /**
     * Returns the current filter type.
     */
    public String getFilterType() {
        return this.currentFilterType;
    }

    //
    //  Iterator implementation follows
    //

    /**
     * @see com.ixrotia.entity.EntityQueryResults#next()
     */
    public Object next() throws NoSuchElementException {

        this.resultsListLocked = true;
        if (!hasNext()) {
            throw new NoSuchElementException();
        }

        // The buffer is cleared so that the following hasNext reads a new entity from the raw
        // results.
        Object resultToReturn = this.nextValidResult;
        this.nextValidResult = null;
        return resultToReturn;
    }

    /**
     * @see com.ixrotia.entity.EntityQueryResults#hasNext()
     */
    public boolean hasNext() { 

        // Repeated hasNext calls consume nothing extra. A buffered entity is kept until next
        // returns it.
        this.resultsListLocked = true;
        findNextValidResult();
        return (this.nextValidResult != null);

    }

    private void findNextValidResult() {
        
        if (this.nextValidResult != null) {
            return;
        } else {
            if (this.rawQueryResults.hasNext()) {
                Entity nextEntity = (Entity)this.rawQueryResults.next();

                if (UIDFilteredQueryResults.SUBTRACT_FILTER.equalsIgnoreCase(this.currentFilterType)) {

                    // SUBTRACT skips entities whose UID is in the filter set. The loop also stops
                    // at the last raw entity, which is tested again below. Example: with raw A,B,C
                    // and filter {B,C}, the first call buffers A. The next call reads B, moves on
                    // to C and rejects it, so hasNext is false.
                    while (this.filteringIDs.contains(nextEntity.getUID()) && this.rawQueryResults.hasNext()) {
                        nextEntity = (Entity)this.rawQueryResults.next();
                    }
                    
                    if (!this.filteringIDs.contains(nextEntity.getUID())) {
                        this.nextValidResult = nextEntity;
                    }                  
                      
                } else if (UIDFilteredQueryResults.AND_FILTER.equalsIgnoreCase(this.currentFilterType)) {
                    
                    // AND keeps only entities whose UID is in the filter set. An empty filter set
                    // yields nothing, but the raw results are still read to the end.
                    while (!this.filteringIDs.contains(nextEntity.getUID()) && this.rawQueryResults.hasNext()) {
                        nextEntity = (Entity)this.rawQueryResults.next();
                    }
                    
                    if (this.filteringIDs.contains(nextEntity.getUID())) {
                        this.nextValidResult = nextEntity;
                    }                   
                }
            }
        }
        return;
    }

    /**
     * @see com.ixrotia.entity.EntityQueryResults#remove()
     * @throws UnsupportedOperationException
     */
    public void remove() throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    /**
     * @see com.ixrotia.entity.EntityQueryResults#size()
     * @throws UnsupportedOperationException
     */
    public int size() throws UnsupportedOperationException {
        // The filtered count is not known without reading through the raw results, so size is not
        // offered.
        throw new UnsupportedOperationException();
    }

    /**
     * @see com.ixrotia.entity.EntityQueryResults#close()
     */
    public void close() {
        this.rawQueryResults.close();
    }

    //--------------------------------------------------------------------------------//
    //
    // Cleanup code follows
    //
    //--------------------------------------------------------------------------------//

    /**
     * Closes the wrapped query results when this object is garbage collected.
     */
    protected void finalize() throws Throwable {
        // Releases the wrapped results even when close() was never called.
        close();
    }
}
