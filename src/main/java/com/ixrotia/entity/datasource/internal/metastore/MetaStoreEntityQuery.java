package com.ixrotia.entity.datasource.internal.metastore;

import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityQueryResults;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.InvalidQueryOperatorException;
import com.ixrotia.entity.PropertyDataTypeMismatchException;
import com.ixrotia.entity.PropertyNotFoundException;
import com.ixrotia.entity.PropertyNotSearchableException;
import com.ixrotia.entity.QueryOperator;
import com.ixrotia.entity.QueryResultsFormatter;
import com.ixrotia.entity.QueryTerm;
import com.ixrotia.entity.QueryTermsLockedException;
import com.ixrotia.entity.datasource.DataSource;
import com.ixrotia.entity.datasource.external.DataSourceEntityQuery;
import com.garderen.portal.log.LogWrapper;

import java.util.Collection;
import java.util.Iterator;

/**
 * Query for a MetaStoreDataSource. Delegates most work to MetaStoreDataSource.
 * Expects application to only add a single query term using the equals operator. 
 */
public class MetaStoreEntityQuery extends DataSourceEntityQuery
{
	
	private static final LogWrapper LOG = new LogWrapper(MetaStoreEntityQuery.class, "com.ixrotia.entity.datasource.internal.metastore");

	private MetaStoreDataSource dataSource;
    
	public MetaStoreEntityQuery(EntityType entityTypeToQuery, DataSource dataSource, QueryResultsFormatter resultsFormatter)
	{
		super(entityTypeToQuery, resultsFormatter);
		// The data source must be a MetaStoreDataSource, or the cast throws ClassCastException.
		this.dataSource = (MetaStoreDataSource)dataSource;
	}
		    
	/**
	 * Customizes this query to only support searching for entities given the
	 * value of the uniquely identifying property of the entity.
     * Only allows QueryOperator equals.
	 */
	public void addTerm(String propertyID, QueryOperator queryOperator, Object value) 
            throws PropertyNotFoundException, InvalidQueryOperatorException, PropertyNotSearchableException, 
            QueryTermsLockedException, PropertyDataTypeMismatchException
    {
		// Lookups go straight to one entity's folder, so only the unique property can be a term.
		String uniqueProperty = dataSource.getUniquePropertyID();
		if (!propertyID.equals(uniqueProperty))
		{
			throw new IllegalArgumentException("MetaStoreEntityQuery.addTerm: can only add " + uniqueProperty + "  as a query term");
		}
		// The operator is matched by its ID string, so only the "equals" operator passes.
		if (!queryOperator.getID().equals("equals"))
		{
			throw new IllegalArgumentException("MetaStoreEntityQuery.addTerm: can only search using equals operator");
		}
		
		// The base query stores the term, and runQueryRawResultsImpl reads it back through
		// queryTerms().
		super.addTerm(propertyID, queryOperator, value);
	}
	
	/**
	 * Runs this query using MetaStoreDataSource implementation.  
	 * Returns all entities of the queried type if there are no query terms,
	 * otherwise the entity matching the value of the first query term.  
	 */
	public EntityQueryResults runQueryRawResultsImpl() throws EntityPersistenceException 
    {
        EntityQueryResults results = null;
	
		EntityType entityType = getEntityTypeToQuery();
	
		//If there are no query terms, return all entities
		if (queryTerms().isEmpty())
		{		
			// With no terms, the query is a full scan of every entity folder of the type.
			results = dataSource.getAllEntities(entityType);
		}
		//If there are query terms, only get unique property term and get results by corresponding unique property value
		else 
		{
			 Collection queryTerms = queryTerms();
			 Iterator iter = queryTerms.iterator();
			 // Only the first term is used; any further terms are ignored.
			 if (iter.hasNext()) 
             {
				 QueryTerm queryTerm = (QueryTerm)iter.next();
				 Object value = queryTerm.getValue();
				 // For entity types other than "epi:user.standard", this throws
				 // IllegalArgumentException.
				 results = dataSource.getEntityByUniqueProperty(entityType, value);
			 }
		}		
		
		return results;
	}
    	
}
