package com.ixrotia.entity.implementations.usermanagement.legacy;

import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.QueryTerm;
import com.ixrotia.users.UserSet;

/**
 * Concrete {@link LegacyUserQueryResults} implementation for user
 * queries containing a single query term. <p>
 * 
 * This implementation serves merely as a wrapper for {@link LegacyUserQueryResults}
 * that adds rerun query functionality as required by the LegacyUserQueryResults class.
 * 
 * The actual data returned by the query is processed by code in LegacyUserQueryResults.
 */
class LegacyUserQueryTermQueryResults extends LegacyUserQueryResults {
  
  /////////////////////////////////////////////////////////////////////
  // member data
  /////////////////////////////////////////////////////////////////////
  private LegacyUserEntityQuery entityQueryRan;
  /**
   * Each later block reruns the query with this same term.
   */
  private QueryTerm entityQueryTermRan;
  
  /////////////////////////////////////////////////////////////////////
  // constructor
  /////////////////////////////////////////////////////////////////////
  private LegacyUserQueryTermQueryResults() {
    // Private, so instances come only from the constructor that takes a query and a term.
    this(null, null, null);
  }
  
  /**
   * Construct a LegacyUserQueryTermQueryResults.
   *
   * @param entityQueryRan  the query whose result we will represent.
   * @param entityQueryTermRan  the single query term that the query ran.
   * @param legacyQueryResults  the actual result collection returned by running the query.
   * 
   * @see LegacyUserQueryResults
   */
  LegacyUserQueryTermQueryResults(LegacyUserEntityQuery entityQueryRan,
                                            QueryTerm entityQueryTermRan,
                                            UserSet legacyQueryResults) {
    
    // Example: a page size of 20 gives blocks of 60, 400 gives 750, and 0 gives 0, which the
    // superclass rejects. The super call runs before the term check, so the first block is read
    // and the set closed even when the term is null.
    super(entityQueryRan.getEntityTypeToQuery(),
          legacyQueryResults,
          // block size is three pages, capped at 750 users
          Math.min(3 * entityQueryRan.getResultsFormatter().getPageSize(), 750)
          );
    
    if (entityQueryTermRan == null) {
      StringBuffer exceptionMessage = new StringBuffer();
      exceptionMessage.append("\nLegacyUserQueryTermQueryResults Constructor: ");
      exceptionMessage.append("entityQueryTermRan cannot be null.");
      throw new NullPointerException(exceptionMessage.toString());
    }
    
    this.entityQueryRan = entityQueryRan;
    this.entityQueryTermRan = entityQueryTermRan;
    
  }
  
  /////////////////////////////////////////////////////////////////////
  // override parent class methods
  /////////////////////////////////////////////////////////////////////
  UserSet rerunUserQuery() throws EntityPersistenceException {
    // Must return users in the same order as the first run, because the superclass finds the next
    // block by scanning for the remembered user.
    return entityQueryRan.runLegacyUserQuery(entityQueryTermRan);
  }
  
}
