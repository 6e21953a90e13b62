package com.ixrotia.entity.datasource.internal.aggregate;

import com.ixrotia.entity.EntityManagementException;
import com.ixrotia.entity.EntityNotFoundException;
import com.ixrotia.entity.EntityQueryResults;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.datasource.external.DataSourceEntity;
import com.garderen.portal.log.LogWrapper;

/**
 * Streams a delegate's results, converting each DataSourceEntity into an AggregateEntity as it is
 * iterated.
 */
public class AggregateEntityQueryResults implements EntityQueryResults
{
  private static final LogWrapper LOG = new LogWrapper(com.ixrotia.entity.datasource.internal.aggregate.AggregateEntityQueryResults.class, "com.ixrotia.entity.datasource.internal.aggregate");
    
  private AggregateDataSource aggregateDataSource; 
  private String aggregateDataSourceID;
  private EntityType entityType;
  private EntityQueryResults wrappedQueryResults;
  private boolean cleanup = false;

  //To implemenent the hasNext()/next() behavior, we must cache the "next" value
  private Object next;

  //Track whether hasNext() has been called
  private boolean hasNextCalled = false;

  public AggregateEntityQueryResults(AggregateDataSource aggregateDataSource, EntityType entityType, EntityQueryResults wrappedQueryResults, boolean cleanup)
  {
    this.aggregateDataSource = aggregateDataSource;
    aggregateDataSourceID = aggregateDataSource.getDataSourceConfig().getID();
    this.entityType = entityType;
    this.wrappedQueryResults = wrappedQueryResults;
    this.cleanup = cleanup;
  }

	/**
	 * Reports the delegate's count, which includes entities later skipped during iteration.
	 */
	public int size() throws UnsupportedOperationException
  {
    return wrappedQueryResults.size();
  }
  
  public void close()
  {
    wrappedQueryResults.close();
  }
  
  /**
   * Advancing happens only here: a call consumes delegate entities and caches the next
   * aggregate entity, unless one is cached already. Entities that can't be found are skipped, and
   * cleaned up when cleanup is on. An EntityManagementException is logged and ends iteration.
   */
  public boolean hasNext()
  {
    if (hasNextCalled && next != null)
      return true;
    hasNextCalled = true;
    next = null;
    
    if (wrappedQueryResults.hasNext()) 
    {
      //Wrap the returned DataSourceEntity in an AggregateEntity
      DataSourceEntity currentEntity = (DataSourceEntity) wrappedQueryResults.next();
      try 
      {
        next = new AggregateEntity(entityType, aggregateDataSource, currentEntity);
        return true;
      } 
      catch (EntityNotFoundException enfe) {
        if (cleanup)
        {
          aggregateDataSource.cleanupEntity(currentEntity);
        } else
          if (LOG.willLogAtLevel(LogWrapper.DEBUG)) 
          {
             StringBuffer b = new StringBuffer();
             b.append("AggregateEntityQueryResults.next: ");
             b.append("skip delegate entity ");
             b.append(currentEntity.getUID());
             b.append(", from datasource ");
             b.append(aggregateDataSourceID);
             b.append(", because it's probably stale");
             LOG.debug(b.toString());
          }

          // Moves on to the next delegate entity, so skipped entities never reach the caller.
          return hasNext();
      } 
      catch (EntityManagementException eme)
      {
          LOG.error("AggregateEntityQueryResults.next: error occured while retrieving next entity", eme);
          next = null;
          return false;
      }
    } else
      return false;
  }
  
	/**
	 * Once hasNext() has been called, this returns the cached entity without advancing. Otherwise
	 * it calls hasNext() first, and it returns null when nothing is left.
	 */
	public Object next()
  {
    if (hasNextCalled) {
      hasNextCalled = false;
      return next;
    }

    if (hasNext())
      return next();
    else
      return null;
  }
  
	public void remove()
  {
    // Removal is delegated to the wrapped results.
    wrappedQueryResults.remove();
  }
}
