package com.ixrotia.common;

import java.util.Comparator;

import java.util.Vector;

/**
 * The GenericSorter interface allows components to sort a list of items.
 */
public interface GenericSorter
{

    /**
     * Returns a Vector of items sorted according to the given comparator.
     *
     * @param unsorted   The Vector of unsorted items to be sorted.
     * @param comparator The Comparator to use when sorting.
     * @return A Vector of items sorted according to the given comparator.
     */
    Vector getSortedItems(Vector unsorted, Comparator comparator);

    /**
     * Returns a Vector of items sorted according to the given comparator or absolute
     * size limit.
     *
     * @param unsorted   The Vector of unsorted items to be sorted.
     * @param comparator The Comparator to use when sorting.
     * @param size       The maximum number of items to return.
     * @return A Vector of items sorted according to the given comparator or absolute
     *         size limit.
     */
    Vector getSortedItems(Vector unsorted, Comparator comparator, int size);
}
