package com.ixrotia.common.listgenerator;

import java.util.List;
import java.util.NoSuchElementException;

/**
 * If you do not wish to paginate behavior,
 * use INFINITE_PAGE_SIZE variable defined in this interface to the
 * construction of a PagedIterator.
 * 
 *
 */
public interface PagedIterator {
	
	/**
	 * Integer.MAX_VALUE as a page size means no pagination, so every remaining result fits in one
	 * page. Arithmetic such as start index plus pageSize overflows int with this value and must be
	 * guarded. Indexes are 1-based, and the last page may be short. For example, with pageSize 10
	 * and 25 results, the third page holds 5 items, from start index 21 to end index 25. Check
	 * hasNextPage or hasPreviousPage first, because nextPage and previousPage throw
	 * NoSuchElementException when no page exists. currentPage throws IllegalStateException until
	 * one of them has been called.
	 */
	public static final int INFINITE_PAGE_SIZE = Integer.MAX_VALUE;
	
    /**
     * Similar to the <code>hasNext()</code> paradigm but ensures that
     * a complete "page" of results exists.
     */
    public boolean hasNextPage() ;
    
    /**
     * Returns the NEXT page of results in the user list.
     * @return a list of result objects, the size of which will equal, or fall short of
     * <code>pageSize()</code>.
     * @throws NoSuchElementException if no such page exists.  That is, the page cannot be
     * filled with a full number of results.
     */
    public List nextPage () 
        throws NoSuchElementException ;

    /**
     * Similar to the <code>hasPrevious()</code> paradigm but ensures that
     * a complete "page" of results exists.
     */
    public boolean hasPreviousPage() ;
    
    /**
     * Returns the PREVIOUS page of results in the user list.
     * @return a list of result objects, the size of which will equal, or fall short of
     * <code>pageSize()</code>.
     * @throws NoSuchElementException if no such page exists.  That is, the page cannot be
     * filled with a full number of results.
     */
    public List previousPage () 
        throws NoSuchElementException ;
    
    /**
     * Returns the current page of results in the user list.
     * @return a <code>List</code> of result objects, the size of which will be less than
     * or equal to the current page size.  If this page contains the last items in the 
     * user list, this list will be the number of items remaining.
     * @throws IllegalStateException is thrown if the user list has not been iterated through
     * using the <code>nextPage()</code> or <code>previousPage()</code> commands before making
     * this call.
     */
    public List currentPage () 
        throws IllegalStateException ;
    
    /**
     * Returns the current position within the results (in terms of pagination blocksize) at
     * the start of the current page.
     * @return a value between <code>1</code> and <code>getTotalCount()</code> that represents
     * the current position within the results (in terms of pagination blocksize) at
     * the start of the current page.
     */
    public int currentPageStartIndex () ;

    /**
     * Returns the current position within the results (in terms of pagination blocksize) at
     * the end of the current page.
     * @return a value between <code>1</code> and <code>getTotalCount()</code> that represents
     * the current position within the results (in terms of pagination blocksize) at
     * the end of the current page.
     */
    public int currentPageEndIndex () ;

    /**
     * Returns the pagination blocksize.  This ensures proper page turning semantics are
     * respected when turning pages in the <code>PagedIterator</code>.
     */
    public int pageSize () ;
    
    /**
     * Defines a new pagination blocksize.  Ensures that a "page" of results will be 
     * <code>pageSize</code> long for ALL subsequent <code>nextPage()</code>/<code>previousPage()</code>
     * calls.
     * @param pageSize Page size.
     */
    public void repaginate (int pageSize) ;
}
