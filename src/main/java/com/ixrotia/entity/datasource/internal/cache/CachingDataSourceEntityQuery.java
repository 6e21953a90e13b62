/*
 * Builds a datasource query that keeps two copies of its settings in step: one in the superclass
 * and one in a wrapped datasource query. Every setter passes the same argument to the superclass
 * first and then to the wrapped query, so both receive the same terms, operators and parent
 * filters in the same order. Only the wrapped query is run. Its raw results are wrapped so that
 * each entity is converted and cached as it is read.
 */
package com.ixrotia.entity.datasource.internal.cache;

import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityQueryResults;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.EntityTypeMismatchException;
import com.ixrotia.entity.IllegalEntityRelationshipException;
import com.ixrotia.entity.InvalidQueryOperatorException;
import com.ixrotia.entity.PropertyDataTypeMismatchException;
import com.ixrotia.entity.PropertyNotFoundException;
import com.ixrotia.entity.PropertyNotSearchableException;
import com.ixrotia.entity.QueryOperator;
import com.ixrotia.entity.QueryResultsFormatter;
import com.ixrotia.entity.QueryTermsLockedException;
import com.ixrotia.entity.datasource.external.DataSourceEntityQuery;

public
class CachingDataSourceEntityQuery extends DataSourceEntityQuery
{
    /**
     * The query that actually runs. It must be non-null before any setter or
     * runQueryRawResultsImpl is called, because each of them dereferences it.
     */
    DataSourceEntityQuery      wrappedQuery;
    /**
     * Handed to every results object this query creates, so the entities read from the wrapped
     * query can be converted and written to the caches.
     */
    CachingDataSource          cachingDataSource;

    //------------------------------------------------------------------------
    public CachingDataSourceEntityQuery( EntityType entityTypeToQuery,
            QueryResultsFormatter resultsFormatter,
            DataSourceEntityQuery wrappedQuery,
            CachingDataSource cachingDataSource )
    {
        // The superclass keeps its own copy of the entity type and formatter. The wrapped query
        // was built separately and is expected to match them.
        super( entityTypeToQuery, resultsFormatter );
        this.wrappedQuery = wrappedQuery;
        this.cachingDataSource = cachingDataSource;
    }

    //------------------------------------------------------------------------
    public 
    void setResultsFormatter( QueryResultsFormatter resultsFormatter )
    throws EntityTypeMismatchException
    {
        // If the superclass throws EntityTypeMismatchException, the wrapped query keeps its old
        // formatter, so the two stay consistent.
        super.setResultsFormatter( resultsFormatter );
        wrappedQuery.setResultsFormatter( resultsFormatter );
    }

    //------------------------------------------------------------------------
    public
    void setOperator( String operator )
    throws UnsupportedOperationException
    {
        super.setOperator( operator );
        wrappedQuery.setOperator( operator );
    }

    //------------------------------------------------------------------------
    public
    void addTerm(String propertyID, QueryOperator operator, Object term)
    throws PropertyNotFoundException, InvalidQueryOperatorException,
        PropertyNotSearchableException, QueryTermsLockedException,
        PropertyDataTypeMismatchException
    {
        // Calling super first means that when it throws, for example QueryTermsLockedException,
        // the wrapped query never receives the term. This keeps both term lists identical.
        super.addTerm( propertyID, operator, term );
        wrappedQuery.addTerm( propertyID, operator, term );
    }
    //------------------------------------------------------------------------
    public
    void addParentRelationshipFilter( Entity parentEntityToFilterBy )
    throws EntityPersistenceException, IllegalEntityRelationshipException,
        UnsupportedOperationException
    {
        // Same super-then-wrapped order as the other setters: a failure in the superclass leaves
        // the wrapped query without the filter.
        super.addParentRelationshipFilter( parentEntityToFilterBy );
        wrappedQuery.addParentRelationshipFilter( parentEntityToFilterBy );
    }
    //------------------------------------------------------------------------
    public
    void setParentRelationshipFilterOperator( String operator )
    throws UnsupportedOperationException
    {
        super.setParentRelationshipFilterOperator( operator );
        wrappedQuery.setParentRelationshipFilterOperator( operator );
    }

    //------------------------------------------------------------------------
    public
    EntityQueryResults runQueryRawResultsImpl()
    throws EntityPersistenceException
    {
        // Only the wrapped query is executed here. The terms recorded on the superclass do not
        // drive this run. The returned wrapper does no work up front: conversion and caching
        // happen one entity at a time, as next() is called.
        return new CachingDataSourceEntityQueryResults( wrappedQuery.runQueryRawResultsImpl(),
                    cachingDataSource );
    }

}
