package com.ixrotia.common.listgenerator.filter;

import com.garderen.portal.log.LogWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Utility abstract <code>Iterator</code> class that seeds itself with Filter information
 * provided during construction.
 * 
 *
 */
public abstract class AbstractFilteredIterator implements FilteredIterator {
	
    private static final LogWrapper LOG = new LogWrapper(((AbstractFilteredIterator.abstractFilteredIteratorClass == null) 
     ? (abstractFilteredIteratorClass = 
            loadClass("com.ixrotia.common.listgenerator.filter.AbstractFilteredIterator"))
            : AbstractFilteredIterator.abstractFilteredIteratorClass), 
    "com.ixrotia.common.listgenerator.filter") ;
	
    private List filters;
    private MultiFilter multiFilter = null;
    private Object currentObject;
    private boolean atEnd = false ;

    protected AbstractFilteredIterator() {
        this(Collections.EMPTY_SET);
    }

    protected AbstractFilteredIterator(Collection filters) {
        // Reads filters.size(), so a null collection fails here. The capacity leaves room for one
        // added filter without growing.
        this.filters = new ArrayList(filters.size() + 1);
        setFilters(filters);
    }
    
    /**
     * If more than one filter has been added to the iterator then the filtering
     * is combined with a AND relationship. i.e. All filters must accept the object before
     * it is returned through the iterator.
     * 
     * The filtered iterator is not designed to allow for new filters dynamically once
     * the iteration has started (i.e. hasNext() or next() has been called). If new filters need
     * to be applied then a clone of the original, unfiltered iterator should reset. 
     * @throws IllegalStateException if invoked after iteration has begun. 
     */
    public void addFilter(Filter filter) throws IllegalStateException {
    	if(multiFilter != null){
    		throw new IllegalStateException("You cannot change the filter state once the itteration has begun.");
    	}
        this.filters.add(filter);
    }
    
    /**
     * @throws IllegalStateException if invoked after iteration has begun. 
     */
    public void removeFilter(Filter filter) {
    	if(multiFilter != null){
    		throw new IllegalStateException("You cannot change the filter state once the itteration has begun.");
    	}
        this.filters.remove(filter);
    }
    
    /**
     * @throws IllegalStateException if invoked after iteration has begun. 
     */
    public void clearFilters() {
    	if(multiFilter != null){
    		throw new IllegalStateException("You cannot change the filter state once the itteration has begun.");
    	}
        this.filters.clear();
    }

    public Collection getFilters() {
        return Collections.unmodifiableCollection(filters);
    }
    
    /**
     * @param filters collection of Filters.
     * @throws IllegalStateException if invoked after iteration has begun. 
     */
    public void setFilters(Collection filters) {
    	if(multiFilter != null){
    		throw new IllegalStateException("You cannot change the filter state once the itteration has begun.");
    	}
        this.filters.clear();
        for (Iterator i = filters.iterator(); i.hasNext();) {
            Object filterObject = i.next();
            // Elements that are not Filter instances, including null, are skipped silently.
            if (filterObject instanceof Filter) {
                addFilter((Filter) filterObject); //checks above that filter's are never null.
            }
        }
    }
    
    /**
     * Freezes the filter list into a MultiFilter on the first hasNext or next call. From then on,
     * a non-null multiFilter is what makes the add, remove, clear and set methods throw.
     */
    private void prepareMultiFilterIfNecessary(){
        if(multiFilter == null){
            Filter[] filterArray = (Filter[]) this.filters.toArray(new Filter[this.filters.size()]);
            multiFilter = new MultiFilter(filterArray, MultiFilter.OPERATOR_AND);
        }
    }

    public boolean hasNext() {
    	prepareMultiFilterIfNecessary();
        // A look-ahead element has already passed the filters, so repeated hasNext calls neither
        // advance nor skip.
        if(currentObject != null) return true;
        // Once next0 has returned null, it is never called again.
        if(atEnd == true) return false;

        // A null from next0 means the source is exhausted. A null element in the source therefore
        // ends iteration early and can never be returned.
        currentObject = next0();
        // Rejected elements are discarded until one passes every filter or the source ends.
        while(currentObject != null && multiFilter.accept(currentObject) == false) {
            currentObject = next0();
        }
        if (currentObject == null) {
            atEnd = true;
            return false;
        }
        return true;
    }

    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        Object o = currentObject;
        // Clearing the look-ahead makes the following hasNext fetch a fresh element.
        currentObject = null;
        return o;
    }
 
    /**
     * Implement the next() characteristic unique to the iterator.
     * Does not have to implement the filtering.
     * @see java.util.Iterator#next() for expected implementation.
     */
    protected abstract Object next0();

    /**
     * Implementation does not support remove() operation.
     *  
     *@throws UnsupportedOperationException always.
     *@see java.util.Iterator#remove() for expected behavior.
     */
    public void remove() {
    	throw new UnsupportedOperationException("FilteredIterator does not support remove()");
    }

	/**
	 * Cached class reference used by the logger.
	 */
	static java.lang.Class abstractFilteredIteratorClass;
    /**
     * Loads a class by name, rethrowing a missing class as <code>NoClassDefFoundError</code>.
     */
    static Class loadClass(String className) 
    {
	        try {
	            return Class.forName(className);
	        } catch (ClassNotFoundException e) {
	            throw new NoClassDefFoundError(e.getMessage());
	        }
    }
}
