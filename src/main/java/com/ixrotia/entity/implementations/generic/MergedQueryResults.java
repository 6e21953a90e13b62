/*
 * Abstract base for combining several EntityQueryResults lists into one stream ordered by a sort
 * property and direction taken from a QueryResultsFormatter. Lists are collected with addResults
 * until a subclass calls lockResultsList, normally on its first iteration, and subclasses read
 * resultsToMerge directly. A running total of list sizes backs size, and compareSortPropertyValues
 * gives subclasses the ordering test.
 */
package com.ixrotia.entity.implementations.generic;

import com.ixrotia.common.website.ComparatorFactory;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityProperty;
import com.ixrotia.entity.EntityQueryResults;
import com.ixrotia.entity.QueryResultsFormatter;
import com.garderen.portal.log.LogWrapper;

import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class MergedQueryResults implements EntityQueryResults {
    // logging
    private static final LogWrapper LOG = new LogWrapper(MergedQueryResults.class,
            "com.ixrotia.entity.implementations.generic");
    
    /**
     * Lists keep the order in which they were added, so an index identifies the same list
     * throughout.
     */
    protected List resultsToMerge = new LinkedList();
    private boolean resultsListLocked = false;
    private EntityProperty propertyToSortBy;
    private String currentSortOrder;
    /**
     * -1 marks that some added list could not report its size.
     */
    private int totalNumberOfResults = 0; // Run total of the results

    @SuppressWarnings("unused")
	private MergedQueryResults() {
    }; // Block this from being called

    /**
     * The formatter must supply both a sort property and a sort order; a null formatter fails at
     * the first call.
     */
    protected MergedQueryResults(QueryResultsFormatter resultsFormatter) {
        propertyToSortBy = resultsFormatter.getSortBy();
        currentSortOrder = resultsFormatter.getSortOrder();
        if (propertyToSortBy == null || currentSortOrder == null) {
            throw (new NullPointerException("propertyToSortBy or sortOrder is null"));
        }
    }

    /**
     * Example: adding lists of sizes 3 and 5 gives a total of 8; adding a list whose size throws
     * sets -1, and the total stays unknown for every later addition.
     */
    public void addResults(EntityQueryResults resultsToAdd) throws ResultsLockedException {

        if (isResultsListLocked()) {
            throw new ResultsLockedException("Results are locked after next() is called.");
        }

        // The list is added before its size is asked for, so it is merged even when its size is
        // unknown.
        resultsToMerge.add(resultsToAdd);
        try {
            if (totalNumberOfResults != -1) { // -1 means that we don't know the size.
                totalNumberOfResults += resultsToAdd.size();
            }
        } catch (UnsupportedOperationException exception) {
            totalNumberOfResults = -1; // Set to -1 so we don't keep trying to add values
        }
    }

    public EntityProperty getSortBy() {
        return propertyToSortBy;
    }

    public String getSortOrder() {
        return currentSortOrder;
    }

    protected void lockResultsList() {
        resultsListLocked = true;
    }

    public boolean isResultsListLocked() {
        return resultsListLocked;
    }

    public void remove() throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    };

    public int size() throws UnsupportedOperationException {
        if (totalNumberOfResults == -1) {
            throw new UnsupportedOperationException();
        } // -1 means that the size is unknown
        return totalNumberOfResults;
    }

    /**
     * Builds a comparator keyed on the sort property ID for each call; it applies no direction, so
     * callers consult getSortOrder themselves.
     */
    protected int compareSortPropertyValues(Entity firstEntity, Entity secondEntity) {

        Comparator entityPropertyComparator = new ComparatorFactory.EntityPropertyComparator(
                propertyToSortBy.getID());
        return entityPropertyComparator.compare(firstEntity, secondEntity);
    }

	/**
	 * Closes every collected list but leaves them in resultsToMerge, so a second call closes them
	 * again.
	 */
	public void close() {
		Iterator resultsListsIterator = resultsToMerge.iterator();
		while(resultsListsIterator.hasNext()) {
			EntityQueryResults nextResultsList = (EntityQueryResults) resultsListsIterator.next();
			nextResultsList.close();
		}
	}

	/**
	 * Closes the collected lists when this object is garbage collected.
	 */
	protected void finalize() throws Throwable {
		close();
	}
}
