package com.ixrotia.entity.implementations.generic;

import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityQueryResults;
import com.ixrotia.entity.PropertyNotFoundException;
import com.ixrotia.entity.QueryResultsFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Yields only entities found in every added list. Each list must already be sorted by the
 * formatter's property and order. Example, ascending: A=[x(1),y(2)] and B=[y(2),z(3)]. The buffer
 * [x,y] differs, so x is replaced by y. The buffer [y,y] matches, the bin gets y twice, and y is
 * returned.
 */
public class IntersectedQueryResults extends MergedQueryResults {

    List valueCompareBuffer = new ArrayList();
    List commonValueBin = new LinkedList();
    Entity nextCommonResult = null;

    @SuppressWarnings("unused")
	private IntersectedQueryResults() {
        this(null);
    }

    public IntersectedQueryResults(QueryResultsFormatter resultsFormatter) {
        super(resultsFormatter);
    }

    /**
     * Locks the list, so addResults fails once hasNext or next has been called.
     */
    public boolean hasNext() {
        super.lockResultsList();
        loadNextCommonResult();
        return (nextCommonResult != null);
    }

    public Object next() throws NoSuchElementException {
        super.lockResultsList();
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        loadNextCommonResult();
        Object resultToReturn = nextCommonResult;
        // Clearing the held result makes the following hasNext search again. Without it the same
        // entity would repeat.
        nextCommonResult = null;
        return resultToReturn;
    }

    private void loadNextCommonResult() {
        if (nextCommonResult == null) {
            nextCommonResult = findNextCommonResult();
        }
    }

    /**
     * Returns null once any list runs out before another common value.
     */
    private Entity findNextCommonResult() {
        Entity commonResult = null;

        // Check the common value bin first, it may still hold common results.
        if (!commonValueBin.isEmpty()) {
            commonResult = getCommonResultsFromCommonValueBin();
        }

        // Iterate until we find a common result, or one of the results lists is empty.
        while (commonResult == null && !resultsToMerge.isEmpty()) {

            // Fill the compare buffer
            while (!compareBufferContainsCommonValues() && !resultsToMerge.isEmpty()) {
                addNextResultsToCompareBuffer();
            }

            // An empty resultsToMerge means a list ran out, so the intersection is over.
            if (!resultsToMerge.isEmpty()) {
                addResultsToCommonValueBin();
                commonResult = getCommonResultsFromCommonValueBin();
            }

        }

        return commonResult;
    }

    /**
     * The first fill takes one value per list at the matching index. Any empty list ends the whole
     * intersection and closes all lists.
     */
    private void addNextResultsToCompareBuffer() {

        if (valueCompareBuffer.isEmpty()) {
            for (int i = 0; i < resultsToMerge.size(); i++) {
                EntityQueryResults queryResultsList = (EntityQueryResults) resultsToMerge.get(i);
                if (!queryResultsList.hasNext()) {
                    // The group is empty, any common values must be empty.
                    super.close();
                    resultsToMerge.clear();
                    return;
                }
                valueCompareBuffer.add(i, queryResultsList.next());
            }
        } else {
            replaceResultsInCompareBuffer();
        }
    }

    /**
     * Keeps the value furthest along: the largest when ascending, the smallest when descending.
     * Smaller values cannot be common, so their lists advance one step. Ascending sort values
     * [1,3,2] keep index 1 and advance lists 0 and 2.
     */
    private void replaceResultsInCompareBuffer() {
        int valueToLeaveIndex = 0;

        String currentSortOrder = super.getSortOrder();

        // Pick the value furthest along in the sort order as the one to leave,
        // then replace the values that don't match it.

        for (int i = 1; i < valueCompareBuffer.size(); i++) {
            int compareResults = compareSortPropertyValues((Entity) valueCompareBuffer.get(valueToLeaveIndex),
                    (Entity) valueCompareBuffer.get(i));

            if ((currentSortOrder.equalsIgnoreCase("ascending") && compareResults < 0)
                    || (currentSortOrder.equalsIgnoreCase("descending") && compareResults > 0)) {

                valueToLeaveIndex = i;
            }
        }

        for (int i = 0; i < resultsToMerge.size(); i++) {
            // Check if the value needs to be updated.
            int compareResults = compareSortPropertyValues((Entity) valueCompareBuffer.get(valueToLeaveIndex),
                    (Entity) valueCompareBuffer.get(i));
            if (compareResults != 0) {
                EntityQueryResults queryResultsList = (EntityQueryResults) resultsToMerge.get(i);
                if (!queryResultsList.hasNext()) {
                    // The group is empty, any common values must be empty.
                    super.close();
                    resultsToMerge.clear();
                    return;
                }
                // Replace it in place so the buffer position still matches the list it came from.
                valueCompareBuffer.set(i, queryResultsList.next());
            }
        }
    }

    /**
     * Compares only neighbours, so this relies on the comparator's equality being transitive.
     */
    private boolean compareBufferContainsCommonValues() {
        if (valueCompareBuffer.isEmpty()) {
            return false;
        }

        // If any neighbouring values differ, the buffer does not hold common values.
        for (int i = 0; i < valueCompareBuffer.size() - 1; i++) {
            int compareResults = compareSortPropertyValues((Entity) valueCompareBuffer.get(i),
                    (Entity) valueCompareBuffer.get(i + 1));
            if (compareResults != 0) {
                return false;
            }
        }

        return true; // All values were the same.
    }

    /**
     * Moves the matching values into the bin. It then drains each list of further entries with the
     * same sort value, so every entity sharing that value is binned.
     */
    private void addResultsToCommonValueBin() {
        if (valueCompareBuffer.isEmpty()) {
            return;
        }

        Entity commonValuedEntity = (Entity) valueCompareBuffer.get(0);

        for (int i = 0; i < valueCompareBuffer.size(); i++) {
            sortByUIDIntoCommonvalueBin((Entity) valueCompareBuffer.get(i));
        }

        valueCompareBuffer.clear();

        for (int i = 0; i < resultsToMerge.size(); i++) {

            Iterator nextResultsList = (Iterator) resultsToMerge.get(i);

            int compareResults = 0;
            while (nextResultsList.hasNext() && compareResults == 0) {
                Entity nextResult = (Entity) nextResultsList.next();
                compareResults = compareSortPropertyValues(commonValuedEntity, nextResult);
                if (compareResults == 0) {
                    sortByUIDIntoCommonvalueBin(nextResult);
                } else {
                    // Entry i is added only while every earlier list has one, which keeps buffer
                    // positions aligned with list positions.
                    if (valueCompareBuffer.size() == i) {
                        // Only load a nonCommon result into the compareBuffer.
                        valueCompareBuffer.add(i, nextResult);
                    }
                }
            }
        }

        if (valueCompareBuffer.size() != resultsToMerge.size()) {
            // Some list ran out before giving a non-common value.
            valueCompareBuffer.clear();
        }

    }

    /**
     * Inserts before the first entity with a greater UID, keeping the bin UID-sorted with copies
     * adjacent. Adding b to [a,c] gives [a,b,c].
     */
    private void sortByUIDIntoCommonvalueBin(Entity entityToAdd) {

        String entityToAddUID = entityToAdd.getUID();
        int commonValueBinSize = commonValueBin.size();

        int insertIndex = commonValueBinSize; // Sets it to be the end by default

        for (int i = 0; i < commonValueBinSize && insertIndex == commonValueBinSize; i++) {
            int compareResults = ((Entity) commonValueBin.get(i)).getUID().compareTo(entityToAddUID);
            if (compareResults > 0) {
                // The entityToAdd is less than the entity in the bin, so insert at this point.
                insertIndex = i;
            }
        }

        commonValueBin.add(insertIndex, entityToAdd);
    }

    /**
     * With n lists, the entity at position 0 is common when position n-1 holds an equal one; those
     * n copies are removed. Otherwise every copy of the first entity is dropped, since it came
     * from fewer lists. Fewer than n entries stay for the next fill. For n=3, bin [a,a,b,b,b]
     * drops both a, then returns b. This assumes an entity appears at most once per list.
     */
    private Entity getCommonResultsFromCommonValueBin() {

        if (commonValueBin.size() == 0) {
            return null;
        }

        Entity commonEntityToReturn = null;

        // Keep trying to clear out the common value bin.
        while (commonEntityToReturn == null && !resultsToMerge.isEmpty()
                && commonValueBin.size() >= resultsToMerge.size()) {

            Entity possibleCommonEntity = (Entity) commonValueBin.get(0);
            Entity compareToEntity = (Entity) commonValueBin.get(resultsToMerge.size() - 1);

            if (possibleCommonEntity.equals(compareToEntity)) {
                // We found the result we are looking for.

                commonEntityToReturn = possibleCommonEntity;
                // Clear the merged results from the commonValueBin
                for (int i = 0; i < resultsToMerge.size(); i++) {
                    commonValueBin.remove(0); // Yup all at 0
                }
            } else {
                // The entity is not in every list, remove all copies of the first element

                Entity currentNonDuplicate = (Entity) commonValueBin.get(0);

                while (possibleCommonEntity.equals(currentNonDuplicate)) {
                    commonValueBin.remove(0); // Yup all at 0
                    currentNonDuplicate = (Entity) commonValueBin.get(0);
                }
            }

        }

        return commonEntityToReturn;
    }

    /**
     * The number of common entities is only known after iterating.
     */
    public int size() throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    private void printBinContents() {

        System.out.print("The current common result is: ");
        if (nextCommonResult != null) {
            printSingleResult(nextCommonResult);
        }
        System.out.println();
        System.out.println("The common value bin contains: ");
        Iterator commonValueBinIterator = commonValueBin.iterator();
        System.out.print("[");
        while (commonValueBinIterator.hasNext()) {
            printSingleResult((Entity) commonValueBinIterator.next());
        }
        System.out.println("]");
        System.out.println("The value compare buffer contains: ");
        Iterator valueCompareBufferIterator = valueCompareBuffer.iterator();
        System.out.print("[");
        while (valueCompareBufferIterator.hasNext()) {
            printSingleResult((Entity) valueCompareBufferIterator.next());
        }
        System.out.println("]");

    }

    private void printSingleResult(Entity singleResult) {
        System.out.print("(");
        System.out.print(singleResult.getUID());
        System.out.print(",");
        try {
            System.out.print(singleResult.getProperty(super.getSortBy().getID()));
        } catch (PropertyNotFoundException exception) {
            System.out.print("SortPropertyNotFound");
        }
        System.out.print(")");
    }

    /**
     * Drains every results list while printing, so later iteration finds them empty.
     */
    @SuppressWarnings("unused")
	private void printResultsToMerge() {
        for (int i = 0; i < resultsToMerge.size(); i++) {
            EntityQueryResults nextResults = (EntityQueryResults) resultsToMerge.get(i);
            System.out.println("Results list, " + i + ", has values:");
            while (nextResults.hasNext()) {
                System.out.println(nextResults.next());
            }
        }
    }

}
