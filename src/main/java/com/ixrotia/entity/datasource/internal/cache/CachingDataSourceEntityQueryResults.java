/*
 * Wraps a query result iterator. Size, hasNext, remove and close go straight to the wrapped
 * results. next turns each raw entity into its caching form and writes it into the datasource
 * caches before returning it. Callers therefore only ever see caching entities, and each entity
 * enters the cache at the moment it is read.
 */
package com.ixrotia.entity.datasource.internal.cache;

import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityQueryResults;
import com.garderen.portal.cache.CacheException;

public
class CachingDataSourceEntityQueryResults implements EntityQueryResults
{
    EntityQueryResults wrappedQueryResults;
    CachingDataSource   cachingDataSource;

    //------------------------------------------------------------------------
    public CachingDataSourceEntityQueryResults(
                                                EntityQueryResults wrappedQueryResults,
                                                CachingDataSource cachingDataSource
                                                )
    {
        this.wrappedQueryResults = wrappedQueryResults;
        this.cachingDataSource = cachingDataSource;
    }

    //------------------------------------------------------------------------
    public
    int size() throws UnsupportedOperationException
    {
        return wrappedQueryResults.size();
    }

    //------------------------------------------------------------------------
    public
    void close()
    {
        wrappedQueryResults.close();
    }

    //------------------------------------------------------------------------
    public
    boolean hasNext()
    {
        return wrappedQueryResults.hasNext();
    }

    //------------------------------------------------------------------------
    public
    Object next()
    {
        // The wrapped results must yield Entity objects; anything else fails the cast. The caller
        // receives the converted caching entity, not the raw one.
        Entity entity = cachingDataSource.convertToCachingEntity( 
                                    (Entity)wrappedQueryResults.next() );
        // A cache failure is swallowed so that iteration can continue. The entity is still
        // returned, but it may be missing from the caches.
        try
        {
            // update the caches with the entity
            cachingDataSource.updateCaches( entity, false, false );
        }
        catch ( CacheException ignore )
        {
        }

        return entity;
    }

    //------------------------------------------------------------------------
    public
    void remove()
    {
        wrappedQueryResults.remove();
    }

}
