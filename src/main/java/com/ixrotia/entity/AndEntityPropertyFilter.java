package com.ixrotia.entity;

import java.util.Collection;
import java.util.Iterator;

/**
 * <p>Helper implementation of <code>EntityPropertyFilter</code> that joins a {@link Collection} of 
 * <code>EntityPropertyFilter</code> instances with a logical AND operator.</p>
 */
public class AndEntityPropertyFilter implements EntityPropertyFilter {
    
    // save a reference to the collection of EntityPropertyFilters to be ANDed
    private Collection filtersToAnd;

    /**
     * <p>Create a new EntityPropertyFilter that will iterate over a {@link Collection} of
     * <code>EntityPropertyFilter</code> instances and return <code>true</code> if all of the filters 
     * return <code>true</code>.</p>
     * 
     * @param filtersToAnd a Collection of <code>EntityPropertyFilter</code> instances that resolve 
     * invocations of their {@link EntityPropertyFilter#accept(EntityProperty) accept} method to 
     * <code>true</code> or <code>false</code>.
     */
    public AndEntityPropertyFilter(Collection filtersToAnd) {
        // The collection is kept as given. It must not be null, because accept iterates it.
        this.filtersToAnd = filtersToAnd;
    }

    /**
     * <p>Return <code>true</code> if all of the {@link EntityPropertyFilter} instances contained in this 
     * <code>AndEntityPropertyFilter</code> instance return <code>true</code> from their {@link #accept}
     * method.  short circuits (and returns false) as soon as a filter returns false.</p>
     * 
     * @param propertyToTest the {@link EntityProperty} instance to test against the set of filters
     */
    public boolean accept(EntityProperty propertyToTest) {
        // Starts true, so an empty collection accepts every property.
        boolean result = true;
        // the && in the loop condition disallows evaluation of the remaining filters if one filter returns false
        for (Iterator i = this.filtersToAnd.iterator(); i.hasNext() && result; result &= ((EntityPropertyFilter)i.next()).accept(propertyToTest));
        // Filters run in the collection's iteration order. Any filters after the first false one
        // are never called.
        return result;
    }
}
