package com.ixrotia.indexing.generic;

import com.ixrotia.indexing.SearchException;
import com.ixrotia.indexing.SearchResult;
import com.ixrotia.indexing.SearchResultSet;

import java.util.List;

/**
 * This bean implements the A documents to be searched/returned in result sets (current implementation is simple one page text), once indexing is done, in
 * such a way that meta-searching is allowed. This interface provides with accessor that can be used to retrieve the result sets (total amount and document
 * details) for the resource.
 */
public class GenericSearchResultSet implements SearchResultSet {

  /**
   * Holds value of property resultset for the document .
   */
  protected List resultSet;


  /**
   * Holds value of property total results for the document .
   */
  protected int totalResults;

  /**
   * Cursor into resultSet. It starts at 0, only next advances it, and it is never reset.
   */
  private int current;

  /**
   * Constructor for the Generic Search Result Set receives a list of documents to set the resultSet and the total amount of documents.
   * 
   * @param resultSet
   * @param totalResults
   */
  public GenericSearchResultSet(List resultSet, int totalResults) {
    this.resultSet = resultSet;
    this.totalResults = totalResults;
  }

  /**
   * Total count of results as given when the result set was created. This can differ from the number of results held in this result set.
   * 
   * @return int
   */
  public int getTotalResults() {
    // Not derived from resultSet. For example, a page of 10 out of 250 matches returns 250 here
    // and 10 from getResultCount.
    return this.totalResults;
  }


  /**
   * Returns the number of search results for the result set. If no result set is defined, the method returns zero.
   * 
   * @return int
   */
  public int getResultCount() {
    if (this.resultSet != null) {
      return this.resultSet.size();
    }
    return 0;
  }


  /**
   * This method returns a boolean indicating whether a results are still available for the search. If no result set is defined, the method returns false.
   * 
   * @return boolean
   */
  public boolean hasMoreResults() {
    if (this.resultSet != null) {
      // True while the cursor is below the list size. The list is held by reference, so changes
      // made to it after construction are seen here.
      return (this.resultSet.size() > this.current);
    }
    return false;
  }


  /**
   * This method returns the next search result in the result set using the standard <code>Iterator</code> pattern.
   * 
   * @return com.ixrotia.indexing.SearchResult
   */
  public SearchResult next() throws SearchException {
    if (!hasMoreResults()) {
      throw new SearchException("Failure: attempt to retrieve index out of bounds");
    }
    // Returns the element at the cursor and then advances it. Reading past the end throws
    // SearchException rather than IndexOutOfBoundsException.
    return (SearchResult) this.resultSet.get(this.current++);
  }


}
