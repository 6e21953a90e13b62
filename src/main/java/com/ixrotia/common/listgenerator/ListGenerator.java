package com.ixrotia.common.listgenerator;

import java.util.Collection;

/**
 * Source of filtered, optionally sorted result lists returned as a PagedIterator. Both overloads
 * must apply every filter passed in. The sorted overload also orders by sortField, in the
 * direction set by isAscending, and takes no returnFields. Implementations may fetch results page
 * by page rather than all at once. A generator that cannot honour every argument throws
 * ListGeneratorException rather than returning a partial or unsorted list. Passing
 * PagedIterator.INFINITE_PAGE_SIZE as pageSize asks for no pagination.
 */
public interface ListGenerator {

	
    /**
     * Returns the entire list of results, but in a <code>PagedIterator</code> format.
     * 
     * <p>The list returned must follow <i>BOTH</i> search criteria <i>AND</i> sort criteria
     * established within the object (if any).
     * 
     * @param filters An enumeration of <code>Filter</code> objects that will extract only results
     * that apply to the search.
     * @param returnFields A set of fields that typically make up items returned through the
     * <code>PagedIterator</code>'s retrieval operations.  For example, an ORM returning object
     * References would have a single element in <code>returnFields</code>: the primary key of
     * the object itself.  This element should be returned on each call to return the items in the
     * user list until the user list is exhausted.
     * ListGenerator implementations are <i>never</i> required to return all results at once.
     * @param pageSize asks the <code>ListGenerator</code> to size the pagination for the given
     * <code>pageSize</code> (which will correspond to the number of items returned during each call
     * on the returned <code>PagedIterator</code> but must return the list in a pagination-friendly
     * fashion.
     * @throws ListGeneratorException is thrown when the <code>ListGenerator</code> cannot return
     * an entire list of results thatTOTALLY AND COMPLETELY satisfies ALL conditions set forth
     * in the method arguments.
     */
    public PagedIterator getList(Collection filters, Collection returnFields, 
									int pageSize)
        throws ListGeneratorException;

    /**
     * Returns an ordered (and paginated) list of results in a <code>PagedIterator</code> format.
     * 
     * <p>Essentially the same call as <code>getList(Collection, Collection, int)</code> but
     * adds a sort command to the call. 
     * 
     * @param sortField The name of the field on which to sort the list results.
     * Although <code>ListGenerator</code> implementors are free to choose whether to treat
     * this field name in a case-sensitive manner or otherwise, it is suggested that field
     * names are case-sensitive.
     * @param isAscending sets sort direction to DESCENDING if <code>false</code> and ASCENDING
     * if <code>true</code>.
     * @param filters An enumeration of <code>Filter</code> objects that will extract only results
     * that apply to the search.
     * @param pageSize asks the <code>ListGenerator</code> to size the pagination for the given
     * <code>pageSize</code> (which will correspond to the number of items returned during each call
     * on the returned <code>PagedIterator</code> but must return the list in a pagination-friendly
     * fashion.
     * @throws ListGeneratorException is thrown when the <code>ListGenerator</code> cannot return
     * an entire list of results that TOTALLY AND COMPLETELY satisfies ALL conditions set forth
     * in the method arguments.
     */
    public PagedIterator getList(String sortField, boolean isAscending, 
    								Collection filters, 
									int pageSize)
    	throws ListGeneratorException;
}
