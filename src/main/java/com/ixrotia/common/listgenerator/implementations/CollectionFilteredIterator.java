package com.ixrotia.common.listgenerator.implementations;

import com.ixrotia.common.listgenerator.filter.AbstractFilteredIterator;
import com.garderen.portal.log.LogWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * <code>CollectionFilteredIterator</code> is a very simple implementation of
 * <code>AbstractFilteredIterator</code>.  It takes a Collection of objects
 * that should be filtered, and creates an iterator that passes over the Objects
 * in the collection.  Note that the <code>remove()</code> operation of a 
 * <code>ListGenerator</code> is not guaranteed to have any effect on the 
 * underlying Collection AND THIS OBJECT'S METHODS BY DEFAULT WILL NOT HAVE ANY
 * EFFECT.  If you wish to have your underlying list of items modified when using
 * a reference to the list, <b><i>YOU MUST REDEFINE THE REMOVE() METHOD</i></b>
 * to handle the removal from the list of items.
 * @see AbstractFilteredIterator
 */
public class CollectionFilteredIterator extends AbstractFilteredIterator {
    
    /**
     * Source of unfiltered items for next0(). It is either a private snapshot of a collection or
     * the caller's own iterator, depending on the constructor.
     */
    private Iterator objectIterator;

    
    /**
     * Build a Filtered Iterator over the given collection of Objects
     * @param objectsToFilter The objects to filter by the contained
     * filter criteria
     */
    public CollectionFilteredIterator(Collection objectsToFilter) {
        // An empty filter collection, so every item of the collection is passed through.
        this(objectsToFilter, Collections.EMPTY_SET);
    }
    
    
    /**
     * Build a Filtered Iterator over the given collection of Objects, and
     * set the <code>Filter</code>s to be applied.
     * @param objectsToFilter The objects to filter by the contained
     * filter criteria
     * @param filters The filters that will be applied to the given objects
     */
    public CollectionFilteredIterator(Collection objectsToFilter, Collection filters) {
        super(filters);
        
        // Important:  Turn the collection into a list and iterate over the list,
        // .. otherwise we will get potentially get ConcurrentModificationExceptions
        // .. if we allow our Iterator to run over the collection.
        objectIterator = (new ArrayList(objectsToFilter)).iterator();
    }
    
    /**
     * Instantiate with an iterator over some items and one or more filters.
     * 
     * @param iterator the iterator over elements.
     * @param filters the filters to apply.
     */
    public CollectionFilteredIterator(Iterator iterator, Collection filters) {
        super(filters);
        // The caller's iterator is used directly, not copied. Changes to its backing collection
        // during filtering are not isolated the way the Collection constructor isolates them.
        objectIterator = iterator;
    }
   
    
    /**
     * Overrides AbstractFilteredIterator to provide a source of "unfiltered"
     * Objects from a Collection of objects
     * @see AbstractFilteredIterator
     */
    protected Object next0() {
        // Returning null marks the end of the source, so a null element in the source yields the
        // same value as the end.
        if ( this.objectIterator.hasNext() ) {
            return this.objectIterator.next();
        } else {
            return null;
        }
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
private static final LogWrapper LOG = new LogWrapper(cachedClass == null ? (cachedClass = loadClass ("com.ixrotia.common.listgenerator.implementations.CollectionFilteredIterator")) : cachedClass,"com.ixrotia.common.listgenerator.implementations");
    
}
