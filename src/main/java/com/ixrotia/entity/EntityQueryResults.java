package com.ixrotia.entity;

import java.util.Iterator;

/**
 * The <code>EntityQueryResults</code> interface extends the <code>Iterator</code>
 * interface in order to get the size of a query's results and to close
 * the results when they are no longer needed.
 */
public interface EntityQueryResults extends Iterator {
  /**
   * Gets the number of results.  Not every implementation supports this.
   * @throws UnsupportedOperationException if the size is not supported
   */
  int size() throws UnsupportedOperationException;
  
  /**
   * Closes the query results. In some implementations, this closes a JDBC
   * ResultSet, closing the connection back to the database. In simpler
   * implementations this call may have no effect. Consumers should call this
   * method to indicate they are finished using this result set.
   */
  void close();
}
