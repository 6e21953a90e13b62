package com.ixrotia.entity.implementations.generic;

import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityQueryResults;
import com.ixrotia.entity.QueryResultsFormatter;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * <p>
 * A query results class that can be used to return the union results from a number of different query results objects that return the same
 * <b>EntityType</b>. The <code>hasNext()</code> method will return <b>true</b> if there are any
 * more <b>Entity</b> objects in any of the wrapped query results objects.
 * </p>
 *  
 */
public class UnionedQueryResults extends MergedQueryResults {

    /**
     * Holds entities already read from the wrapped results, in sort order and with no duplicate
     * UIDs. next() hands out the head of this list.
     */
    private LinkedList sortBin = new LinkedList();

    /**
     * Holds the UIDs of entities already returned by next(), so they are not returned again.
     */
    private Set returnedUIDs = new HashSet();

    //--------------------------------------------------------------------------------//
    //
    // Constructors follow
    //
    //--------------------------------------------------------------------------------//

    /**
     * Constructs an empty UnionedQueryResults object without a query results formatter.
     */
    private UnionedQueryResults () {
        this(null);
    }

    /**
     * Constructs an empty UnionedQueryResults object with the specified query results formatter.
     * 
     * @param queryResultsFormatter the query results formatter these results should use.
     */
    public UnionedQueryResults (QueryResultsFormatter queryResultsFormatter) {
        super(queryResultsFormatter);
    }

    //--------------------------------------------------------------------------------//
    //
    // Iterator-related methods follow
    //
    //--------------------------------------------------------------------------------//

    /**
     * @see com.ixrotia.entity.EntityQueryResults#hasNext()
     */
    public boolean hasNext() {

        boolean result = false;

        // hasNext neither locks the list nor advances any wrapped results. It is true while the
        // bin holds entities or any wrapped results has more.
        if (this.sortBin.isEmpty()) {

            Iterator resultsListIterator = super.resultsToMerge.iterator();
            while (resultsListIterator.hasNext()) {
                EntityQueryResults nextResults = (EntityQueryResults)resultsListIterator.next();

                if (nextResults.hasNext()) {
                    result = true;
                }
            }
            return result;
        } else {
            return true;
        }
    }

    public Object next() throws NoSuchElementException {
        // The list is locked before the hasNext check, so even a call on exhausted results locks
        // it.
        super.lockResultsList();
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Each pass pulls at most one entity from every wrapped results into the bin; passes repeat
        // only while the bin is empty. Example: with three sources that still have entities, three
        // are added, one is returned and two stay in the bin.
        sortNextResults();
        while (sortBin.isEmpty() && hasNext()) {
            sortNextResults();
        }
        Entity nextEntity = (Entity)sortBin.removeFirst();
        returnedUIDs.add(nextEntity.getUID());
        return nextEntity;
    }

    //--------------------------------------------------------------------------------//
    //
    // Private Methods below
    //
    //--------------------------------------------------------------------------------//

    private void sortNextResults() {

        Iterator resultsListIterator = super.resultsToMerge.iterator();
        while (resultsListIterator.hasNext()) {

            EntityQueryResults nextResults = (EntityQueryResults)resultsListIterator.next();
            if (nextResults.hasNext()) {
                Entity nextEntity = (Entity)nextResults.next();
                addEntityToSortBin(nextEntity);
            }
        }
    }

    private void addEntityToSortBin( Entity entityToAdd) {

        // Skip entities that an earlier call to next() has already returned.
        if (returnedUIDs.contains(entityToAdd.getUID())) {
            return;
        }

        // An entity put into an empty bin is met again at once by the loop. Its UID matches there,
        // so the method returns and the entity is not added twice.
        if (sortBin.isEmpty()) sortBin.add(entityToAdd);
        ListIterator sortBinIterator = sortBin.listIterator();
        while (sortBinIterator.hasNext()) {

            Entity nextSortedEntity = (Entity)sortBinIterator.next();

            // Check if we already have this Entity in the sorted cache
            // results (because of query overlaps).
            if (nextSortedEntity.getUID().equals(entityToAdd.getUID())) {
                return;
            }

            int compareResults = super.compareSortPropertyValues(nextSortedEntity, entityToAdd);
            String currentSortOrder = super.getSortOrder();
            // The new entity goes before the first entity it sorts ahead of, so equal values keep
            // their arrival order. A sort order other than "ascending" or "descending" always
            // appends at the end.
            if ((currentSortOrder.equalsIgnoreCase("ascending") && (compareResults > 0))
                    || (currentSortOrder.equalsIgnoreCase("descending") && (compareResults < 0))) {
                int insertIndex = sortBin.indexOf(nextSortedEntity);
                sortBin.add(insertIndex, entityToAdd);
                return;
            }          
        }
        sortBin.add(entityToAdd);
        return;
    }
}
