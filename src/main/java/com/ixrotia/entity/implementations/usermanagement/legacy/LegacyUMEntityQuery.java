package com.ixrotia.entity.implementations.usermanagement.legacy;

import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityQuery;
import com.ixrotia.entity.EntityQueryResults;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.QueryResultsFormatter;
import com.ixrotia.entity.implementations.generic.CollectionQueryResults;
import com.ixrotia.entity.implementations.generic.EmptyQueryResults;
import com.ixrotia.entity.implementations.generic.IntersectedQueryResults;
import com.ixrotia.entity.implementations.generic.ResultsLockedException;
import com.garderen.portal.log.LogWrapper;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This is a legacy wrapper query for the User Management entity types.  It allows
 * us to perform entity queries against existing legacy abstractions of Users, UserGroups,
 * and SystemUserGroups </br>
 *
 * It is an abstract class which is extended by <code>LegacyUserEntityQuery</code>,
 * <code>LegacyStandardUserGroupEntityQuery</code> and <code>LegacySystemUserGroupEntityQuery</code>.
 * Sub-classes are usually created by the <code>EntityQueryManager</code>.
 *
 * @see com.ixrotia.entity.EntityQuery
 * @see com.ixrotia.entity.implementations.usermanagement.legacy.LegacyUserEntityQuery
 * @see com.ixrotia.entity.implementations.usermanagement.legacy.LegacyStandardUserGroupEntityQuery
 * @see com.ixrotia.entity.implementations.usermanagement.legacy.LegacySystemUserGroupEntityQuery
 * @see com.ixrotia.entity.implementations.usermanagement.legacy.LegacyUMEntityQueryManager
 */
public abstract class LegacyUMEntityQuery extends EntityQuery
{

    //-------------------------
    // private static variables
    //-------------------------

    //this class, resolved by name and cached on first use
    static Class cachedClass;

    /** the <code>LogWrapper</code> for this class. */
    private static final LogWrapper LOG = new LogWrapper((cachedClass == null ? (cachedClass = classForName("com.ixrotia.entity.implementations.usermanagement.legacy.LegacyUMEntityQuery")) : cachedClass), "com.ixrotia.entity.implementations.usermanagement.legacy");

    /**
     * The default constructor is hidden; sub-classes must supply an
     * entity type and a results formatter.
     */
    private LegacyUMEntityQuery()
    {
        this(null, null);
    }

    /**
     * A constructor for sub-classes.
     */
    protected LegacyUMEntityQuery(EntityType entityTypeToQuery,
                                  QueryResultsFormatter resultsFormatter)
    {
        super(entityTypeToQuery, resultsFormatter);
    }

    /**
     * Can be called by the client to set the operator which
     * QueryTerm's added, to "AND" (only operator supported).
     *
     * @param operator "AND".
     *
     * @throws UnsupportedOperationException if the specified
     * operator is anything other than "AND".
     */
    public void setOperator(String operator)
        throws UnsupportedOperationException
    {
        // A null operator fails here with a NullPointerException rather than the documented
        // UnsupportedOperationException. The comparison is case-sensitive, so "and" is rejected.
        if(!operator.equals("AND"))
        {
            StringBuffer exceptionMessage = new StringBuffer();
            exceptionMessage.append("LegacyUMEntityQuery setOperator: operator ");
            exceptionMessage.append(operator);
            exceptionMessage.append(" not supported");

            throw new UnsupportedOperationException(exceptionMessage.toString());
        }
        // This is assigned only after the check passes, so a rejected operator leaves the
        // previously set operator in place.
        super.operator = operator;
    }

    /**
     * Processes the query results' list.  If there are none, return
     * an empty results list.  If there is only one result, return
     * that results list.  Otherwise, take all the results, and intersect
     * them, producing the result list, which will be returned to the client.
     *
     * @param queryResultsList a list of EntityQueryResults.
     *
     * @return An EntityQueryResults.
     * @see com.ixrotia.entity.implementations.generic.IntersectedQueryResults
     * @see com.ixrotia.entity.implementations.generic.EmptyQueryResults
     */
    protected EntityQueryResults processQueryResultsList(List queryResultsList)
    {
        EntityQueryResults resultsToReturn = null;
        
        // An empty list yields a new EmptyQueryResults rather than null. A single entry is
        // returned as is and keeps its own formatter. Only the multi-entry path applies this
        // query's formatter.
        if(queryResultsList.isEmpty())
        {
            //no results
            resultsToReturn = new EmptyQueryResults();
        }
        else if(queryResultsList.size() == 1)
        {
            //resultsToReturn should have a resultsFormatter
            resultsToReturn = (EntityQueryResults) queryResultsList.get(0);
        }
        else
        {
            //need to intersect across multiple queries & results
            resultsToReturn = createIntersectedResults(queryResultsList);
        }

        return resultsToReturn;
    }

    /**
     * A helper method which when given a list of <code>QueryResults</code>, this method
     * will return an <code>EntityQueryResults</code> object where all of the specified
     * <code>QueryResults</code> have been intersected.  This method should only be called
     * if there is more than one <code>QueryResults</code> in the <code>queryResultsList</code>
     * parameter.
     *
     * @param queryResultsList A <code>List</code> of <code>QueryResults</code> to intersect
     *
     * @return An <code>EntityQueryResults</code> which has the results of all of the
     * specified <code>QueryResults</code> intersected together.  This can be empty and that
     * isn't a problem.  A <code>ResultsLockedException</code> caught while intersecting
     * the specified <code>QueryResults</code> is logged, not re-thrown.
     *
     * @see com.ixrotia.entity.implementations.generic.IntersectedQueryResults
     * @see com.ixrotia.entity.implementations.generic.ResultsLockedException
     */
    private EntityQueryResults createIntersectedResults(List queryResultsList)
    {
        // The intersection is built with this query's formatter, not with the formatters of the
        // results being combined.
        IntersectedQueryResults intersectedQueryResults = new IntersectedQueryResults(super.getResultsFormatter());

        try
        {
            //the intersection was just created, so it is not expected to be locked here
            Iterator queryResultsIterator = queryResultsList.iterator();
            while(queryResultsIterator.hasNext())
            {
                // Every element must be an EntityQueryResults. Any other element fails the cast
                // with a ClassCastException.
                intersectedQueryResults.addResults((EntityQueryResults) queryResultsIterator.next());
            }
        }
        catch(ResultsLockedException e)
        {
            // The exception is only logged. The intersection is still returned, holding whatever
            // results were added before the failure.
            LOG.error("Internal error.  Please try again.", e);
        }

        return intersectedQueryResults;
    }
    
    /**
     * A helper method to wrap a single <code>Entity</code> object into
     * an <code>EntityQueryResults</code>.  This will be used by queries which will
     * only return a single object or no result.
     *
     * @param resultToWrap The <code>Entity</code> to wrap into an
     * <code>EntityQueryResults</code>.
     *
     * @return An <code>EntityQueryResults</code> which has only
     * one <code>Entity</code> as the results.
     *
     * @see com.ixrotia.entity.implementations.generic.CollectionQueryResults
     */
    protected EntityQueryResults wrapSingleResultInQueryResults(Entity resultToWrap)
    {
        Collection singleResultCollection = new LinkedList();
        singleResultCollection.add(resultToWrap);
        return new CollectionQueryResults(singleResultCollection);
    }

    //loads a class by name, turning a missing class into a NoClassDefFoundError
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            // The checked ClassNotFoundException becomes an Error so this method can be called
            // from the LOG field initializer, which cannot throw checked exceptions.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
