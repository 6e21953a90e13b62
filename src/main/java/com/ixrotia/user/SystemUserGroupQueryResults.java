/*
 * Adapts entity query results into a stream of SystemUserGroup objects: each call is forwarded to
 * the wrapped results, and next converts each entity through the singleton manager's cast.
 */
package com.ixrotia.user;

import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityQueryResults;

public class SystemUserGroupQueryResults implements EntityQueryResults {

  private final EntityQueryResults queryResultsToConvert;

  private SystemUserGroupQueryResults() {
    this(null);
  }

  public SystemUserGroupQueryResults(EntityQueryResults queryResultsToConvert) {
    this.queryResultsToConvert = queryResultsToConvert;
  }

  // implementation of EntityQueryResults interface

  public Object next() {
    Entity nextResult = (Entity) queryResultsToConvert.next();
    // The cast rejects entities whose type is not a system user group type, so a mixed stream
    // fails on the first such element instead of returning it.
    return SystemUserGroupManager.getInstance().castToSystemUserGroup(nextResult);
  }

  public int size() throws UnsupportedOperationException {
    return queryResultsToConvert.size();
  }

  public void close() {
    queryResultsToConvert.close();
  }

  // end EntityQueryResults implementation

  // implementation of Iterator interface

  public boolean hasNext() {
    return queryResultsToConvert.hasNext();
  }

  public void remove() {
    queryResultsToConvert.remove();
  }

  // end Iterator implementation

  protected void finalize() {
    // Releases the wrapped results when the collector reclaims this wrapper, for callers that
    // never closed it.
    close();
  }
}
