package com.ixrotia.common.listgenerator.implementations;

import com.ixrotia.common.listgenerator.PagedIterator;
import com.garderen.portal.log.LogWrapper;

import java.util.List;

/**
 * An empty paged list as a degenerate case that never has any pages.
 * A NoSuchElementException is thrown when "next" or "previous" is called.
 */
public final class EmptyPagedIterator implements PagedIterator {
    
    /**
     * Always returns false because there is never a next page in an empty 
     * paged iterator.
     */
    public boolean hasNextPage() {
        // The class holds no instance state, so every call gives the same answer and one instance
        // can be shared.
        return false;
    }

    /**
     * Since "next" is never valid, the "next" page will not exist.
     */
    public List nextPage() throws java.util.NoSuchElementException {
        throw new java.util.NoSuchElementException(
            "EmptyPagedIterators never have a next page.");
    }

    /**
     * Always returns false because one never reaches the first page of
     * an EmptyPagedIterator.
     */
    public boolean hasPreviousPage() {
        return false;
    }
    
    /**
     * There is never a previous page.
     */
    public List previousPage() throws java.util.NoSuchElementException {
        throw new java.util.NoSuchElementException(
            "EmptyPagedIterators never have a previous page.");
    }
    
    public List currentPage() throws IllegalStateException {
        // Always fails, in the same way CollectionPagedIterator fails before its first page.
        throw new IllegalStateException(
            "EmptyPagedIterators never have a current page.");
    }

    /**
     * @return -1 because we can't ever get to a "next" instance.
     */
    public int currentPageStartIndex() {
        return -1;
    }

    /**
     * @return -1 because we can't ever get to a "next" instance.
     */
    public int currentPageEndIndex() {
        return -1;
    }
    
    /**
     * Always returns 0, since there are no pages.
     */
    public int pageSize() {
        // 0 here, while CollectionPagedIterator never holds a page size below 1.
        return 0;
    }
    
    /**
     * There are no pages.
     */
    public void repaginate(int newPageSize) {
    }

      /**
       * Turns the checked ClassNotFoundException into an error so the lookup can run inside a
       * static field initializer.
       */
      static Class loadClass (String className)
    {
        try
        {
           return Class.forName (className);
        }
        catch (ClassNotFoundException e)
        {
           throw new NoClassDefFoundError (e.getMessage());
        }
    }
    static Class cachedClass;
/**
 * The class is looked up by name on first use and kept in cachedClass for later lookups.
 */
private static final LogWrapper LOG = new LogWrapper(cachedClass == null ? (cachedClass = loadClass ("com.ixrotia.common.listgenerator.implementations.EmptyPagedIterator")) : cachedClass,"com.ixrotia.common.listgenerator.implementations");
}
