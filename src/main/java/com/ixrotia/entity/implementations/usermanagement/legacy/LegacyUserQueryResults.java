package com.ixrotia.entity.implementations.usermanagement.legacy;

import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityQueryResults;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.UniquePropertyValueConflictException;
import com.ixrotia.users.User;
import com.ixrotia.users.UserSet;
import com.garderen.portal.log.LogWrapper;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Abstract implementation of {@link EntityQueryResults} for holding results
 * derived from the execution of a user query against the underlying legacy
 * user management data store.<p>
 *
 * Since it is possible for the number of results from a query to be extremely
 * large, this implementation attempts to avoid the pitfalls of fetching and
 * presenting all results at once by fetching and presenting them one "block" at a time.
 * The block size can be set via the {@link #LegacyUserQueryResults(EntityType,UserSet,int)}
 * constructor.<p>
 *
 * Internally, when the next block of query results is required, the implementation
 * reruns the original user query and attempts to locate the next block of query results
 * based on the last block it processed. This is one way to avoid having to store all
 * query results in memory at once.<p>
 *
 * Note that there is currently no way to implement "query results caching" in this case,
 * so repeatedly passing a query results instance through a loop will result in many calls to
 * the data store. In other words, if you pass through a result collection instance more than
 * once, each pass will result in another round of calls to the data store. If this
 * is not the desired behavior then you should implement some form of application level
 * caching - either caching the final results in their entirety, or caching some meta-data
 * associated with the query results such as the total number results.<p>
 *
 * @see EntityQueryResults
 * @see LegacyUserQueryTermQueryResults
 */
abstract class LegacyUserQueryResults implements EntityQueryResults {
  
  /////////////////////////////////////////////////////////////////////
  // static
  /////////////////////////////////////////////////////////////////////
  private static final LogWrapper LOG = new LogWrapper(LegacyUserQueryResults.class,
                                                       "com.ixrotia.entity.implementations.usermanagement.legacy");
  
  /////////////////////////////////////////////////////////////////////
  // member data
  /////////////////////////////////////////////////////////////////////
  protected EntityType entityTypeQueried;
  /**
   * This is also the most users one rerun delivers before another rerun is needed.
   */
  private int userResultsBlockSize;
  /**
   * Cleared once a block reaches the end of its user set. After that, no rerun happens.
   */
  private boolean hasMoreBlocks = true;
  private Iterator legacyUserResultsBlock;
  /**
   * The user just past the current block, which a rerun scans forward to find. It stays null until
   * a block stops short of the end of its set.
   */
  private User firstUserOfNextBlock;
  
  /////////////////////////////////////////////////////////////////////
  // constructor
  /////////////////////////////////////////////////////////////////////
  private LegacyUserQueryResults() {
  }
  
  /**
   * Construct a LegacyUserQueryResults core.
   * 
   * @param entityTypeQueried  type of user entity queried
   * @param legacyQueryResults  result collection returned by the legacy user query
   * @param userResultsBlockSize  number of query results that will be fetched and
   * presented as a block on each data store lookup
   */
  LegacyUserQueryResults(EntityType entityTypeQueried,
                                     UserSet legacyQueryResults,
                                     int userResultsBlockSize) {
    
    // ensure we have non-null parameters
    if ((legacyQueryResults == null) || (entityTypeQueried == null)) {
      StringBuffer exceptionMessage = new StringBuffer();
      exceptionMessage.append("\nLegacyUserQueryResults Constructor: ");
      exceptionMessage.append("One of the following parameters is null: ");
      exceptionMessage.append("\n\t entityTypeQueried: ").append(entityTypeQueried);
      exceptionMessage.append("\n\t legacyQueryResults: ").append(legacyQueryResults);
      throw new NullPointerException(exceptionMessage.toString());
    }
    
    // ensure we have sane block size
    if (userResultsBlockSize <= 0) {
      // With a size of 0, no user would ever be added while the next block stayed pending, so
      // iteration would yield nothing.
      throw new IllegalArgumentException("The result block size must be greater than 0");
    }
    
    this.entityTypeQueried = entityTypeQueried;
    this.userResultsBlockSize = userResultsBlockSize;
    
    // The first block comes from the set passed in. Later blocks come from rerunUserQuery.
    List userResultsBlock = extractNextBlockOfUsers(legacyQueryResults);
    legacyUserResultsBlock = userResultsBlock.iterator();
    
    // Closed right after the first block, so no legacy set is held open between blocks.
    legacyQueryResults.close();
    
  }
  
  /**
   * Extract one "block" of user result from the supplied user collection.
   *
   * @param userSource  the user collection from which to extract one block
   * @return a collection of {@link User} objects pulled from the
   * supplied user collection.  The return collection is guaranteed to have
   * a size no greater than the block size specified at construction
   */
  private List extractNextBlockOfUsers(UserSet userSource) {

    fastForwardToNextBlock(userSource);
    
    List userResultsBlock = new LinkedList();
    User userToAdd = userSource.getUser();
    int i = 0;
    
    // The loop reads one user past the block without adding it. Example: a block size of 3 and 7
    // users give blocks 1-3, 4-6 and 7, remembering users 4 and 7 in between.
    while ((i < userResultsBlockSize) && (userToAdd != null)) {
      
      userResultsBlock.add(userToAdd);
      userSource.next();
      userToAdd = userSource.getUser();
      i++;
      
    }
    
    // Thanks to that extra read, a set that ends exactly on a block boundary clears hasMoreBlocks
    // here, and no empty rerun follows.
    if (userToAdd != null) {
      
      // Remember the user we left off with so
      // that we can find the first user in the
      // next block the next time around.
      //
      firstUserOfNextBlock = userToAdd;
    }
    else {
      
      hasMoreBlocks = false;
      
    }
    
    return userResultsBlock;
    
  }
  
  /**
   * Fast-forward through the input user collection to reach the first
   * result of the next collection block.  Each block begins with the first
   * user that was not included in the previous block.
   *
   * @param userSource  the user collection from which to extract one block
   */
  private void fastForwardToNextBlock(UserSet userSource) {

    // Each rerun scans from the start, so later blocks cost more. With a block size of 750, the
    // third block first skips 1500 users.
    if (firstUserOfNextBlock != null) {

      User nextUser;

      // Matching relies on User.equals and on the rerun returning users in the same order. If the
      // remembered user is absent, the scan reaches the end and iteration stops with an empty
      // block.
      do {

        userSource.next();
        nextUser = userSource.getUser();

      } while ((nextUser != null) && (!nextUser.equals(firstUserOfNextBlock)));

    }
    else {

      // we have not enumerated over the user collection yet,
      // so start processing from the beginning
      //
      userSource.next();

    }

  }
  
  /////////////////////////////////////////////////////////////////////
  // implement Iterator interface
  /////////////////////////////////////////////////////////////////////
  public boolean hasNext() {
    
    if ((!legacyUserResultsBlock.hasNext()) && (hasMoreBlocks)) {
      
      // results block used up; try to grab the next batch
      try {
        
        // A failed rerun is logged and thrown as an unchecked exception. hasMoreBlocks stays true,
        // so a later call tries the rerun again.
        UserSet userResultsFromRerun = rerunUserQuery();
        
        List userResultsBlock = extractNextBlockOfUsers(userResultsFromRerun);
        
        legacyUserResultsBlock = userResultsBlock.iterator();
        
        // Each rerun set is closed as soon as its block has been read.
        userResultsFromRerun.close();
        
      } catch (EntityPersistenceException epe) {
        StringBuffer errorMessage = new StringBuffer();
        errorMessage.append("[Legacy UM Entity Management]LegacyUserQueryResults.hasNext():");
        errorMessage.append("  Failed to get next user results block from data source.");
        LOG.error(errorMessage.toString(), epe);
        throw new IllegalStateException(errorMessage.toString(), epe);
      }
      
    }
    
    return legacyUserResultsBlock.hasNext();
    
  }
  
  /**
   * Rerun the user query that was initially executed to produce these results.
   *
   * This will be called when internal iterator for this result collection has
   * reached the end of a batch of results and needs to do another fetch from
   * the underlying data source.
   *
   * @return a {@link UserSet} containing results of the rerun query.
   * @throws EntityPersistenceException if an error occurs while retrieving the results.
   */
  abstract UserSet rerunUserQuery() throws EntityPersistenceException;
  
  public Object next() throws NoSuchElementException {
    
    // hasNext may rerun the query, so a call to next can hit the data store.
    if (hasNext()) {
      
      // Stays null if the entity cannot be created
      //
      Entity entityToReturn = null;
      
      // create an entity for the user we retrieved
      User nextUser = (User)legacyUserResultsBlock.next();
      // A persistence error is logged and a unique-property conflict is dropped silently. Both
      // leave a null element in the results, so callers must expect nulls.
      try {
        
        entityToReturn = new LegacyUserEntity(entityTypeQueried, nextUser, null);
            
      } catch (EntityPersistenceException epe) {
        StringBuffer errorMessage = new StringBuffer();
        errorMessage.append("[Legacy UM Entity Management]LegacyUserQueryResults.next():");
        errorMessage.append("  Persistence error while creating user entity.");
        LOG.error(errorMessage.toString(), epe);
      } catch (UniquePropertyValueConflictException upvce) {
        // Ignore
      }
      
      return entityToReturn;
      
    }
    else {
      throw new NoSuchElementException();
    }
    
  }
  
  /**
   * Not implemented.
   *
   */
  public void remove() throws UnsupportedOperationException {
    throw new UnsupportedOperationException();
  }
  
  /////////////////////////////////////////////////////////////////////
  // implement EntityCollection interface
  /////////////////////////////////////////////////////////////////////
  
  /**
   * Not implemented.
   *
   */
  public int size() throws UnsupportedOperationException {
    // Counting would mean reading every block through reruns, so size is unsupported.
    throw new UnsupportedOperationException();
  }
  
  /**
   * Close the current result list.
   * 
   * Nothing to release here; each user set is closed as soon as its block has been read.
   */
  public void close() {
  }
}
