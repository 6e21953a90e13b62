package com.ixrotia.entity;

import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.common.listgenerator.implementations.CollectionPagedIterator;
import com.garderen.portal.log.LogWrapper;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
	An EntityQuery contains a collection of query terms to be applied against 
	the entities of one entity type.
*/
public abstract class EntityQuery
{
	// Class object for EntityQuery, loaded on first use
	static Class entityQueryClass;

	// Logger for this class
	private static final LogWrapper LOG = new LogWrapper( entityQueryClass == null ? entityQueryClass = loadClass("com.ixrotia.entity.EntityQuery") : entityQueryClass, "com.ixrotia.entity");

	/**
	 * These are the values setOperator and setParentRelationshipFilterOperator accept after
	 * upper-casing.
	 */
	public static final String AND_OPERATOR = "AND";
	public static final String OR_OPERATOR = "OR";

	private EntityType typeToQuery;
	private Collection queryTerms = new LinkedList();
	/**
	 * By default, terms are combined with AND and parent relationship filters with OR.
	 */
	protected String operator = "AND";
	protected String parentRelationshipFilterOperator = "OR";
	protected QueryResultsFormatter resultsFormatter;
	// While set, no more query terms can be added
	private boolean queryTermsLocked = false;

	/**
	 * This constructor is hidden so subclasses must supply both an entity type and a results
	 * formatter.
	 */
	private EntityQuery() { }

	protected EntityQuery(EntityType entityType, QueryResultsFormatter resultsFormatter)
	{
		if (entityType == null || resultsFormatter == null)
		{
			StringBuffer exceptionMessage = new StringBuffer();
			exceptionMessage.append("EntityQuery Constructor: One of the following parameters is null:");
			exceptionMessage.append(" entityType: " + entityType);
			exceptionMessage.append(" resultsFormatter: " + resultsFormatter);

			throw new NullPointerException(exceptionMessage.toString());
		}

		this.typeToQuery = entityType;
		this.resultsFormatter = resultsFormatter;
	}

	/**
	*	@param operator String representation of the operator, 'AND' or 'OR'
	*/
	public void setOperator(String operator)
		throws UnsupportedOperationException
	{
		// Case is ignored on input and the stored value is upper case, so "or" is kept as "OR". A
		// null operator throws NullPointerException. Any other word throws
		// UnsupportedOperationException and leaves the current operator unchanged.
		operator = operator.toUpperCase();
		if ((operator.toUpperCase().equals("AND") ||
			operator.toUpperCase().equals("OR")))
		{
			this.operator = operator;
		}
		else
		{
			StringBuffer exceptionMessage = new StringBuffer();
			exceptionMessage.append("EntityQuery.setOperator: ");
			exceptionMessage.append("operator ");
			exceptionMessage.append(operator);
			exceptionMessage.append(" not supported");

			throw new UnsupportedOperationException(exceptionMessage.toString());
		}
	}

	public String getOperator()
	{
		return this.operator;
	}

	/**
	*	@param operator String representation of the operator, 'AND' or 'OR'
	*/
	public void setParentRelationshipFilterOperator(String operator)
		throws UnsupportedOperationException
	{
		// The same rules as setOperator apply here.
		operator = operator.toUpperCase();
		if ((operator.equals("AND") ||
			operator.equals("OR")))
		{
			this.parentRelationshipFilterOperator = operator;
		}
		else
		{
			StringBuffer exceptionMessage = new StringBuffer();
			exceptionMessage.append("EntityQuery.setParentRelationshipFilterOperator: ");
			exceptionMessage.append("operator ");
			exceptionMessage.append(operator);
			exceptionMessage.append(" not supported");

			throw new UnsupportedOperationException(exceptionMessage.toString());
		}
	}

	public String getParentRelationshipFilterOperator()
	{
		return this.parentRelationshipFilterOperator;
	}

	/**
	* 	Runs the query and returns its results paged by the page size of the results formatter.
	* 	@throws EntityPersistenceException This exception is thrown if running the query fails.
	*/
	public PagedIterator runQuery()
		throws EntityPersistenceException
	{
		EntityQueryResults rawQueryResults = this.runQueryRawResults();
		// The page size is read from the results formatter at the time of this call.
		return new CollectionPagedIterator(
			rawQueryResults,
			
			resultsFormatter.getPageSize());
	}

	public abstract EntityQueryResults runQueryRawResults()
		throws EntityPersistenceException;

	/**
	* This method restricts the entities queried by the entity query.  Only the children of parentEntity will
	* be queried.
	* @param parentEntity The parent entity whose children will be queried.
	* @see EntityRelationship
	*/
	public abstract void addParentRelationshipFilter(Entity parentEntity)
		throws EntityPersistenceException, IllegalEntityRelationshipException, UnsupportedOperationException;

	/**
	* Adds a query term on a searchable property of the queried entity type.
	* Fails if the query terms are locked or the operator does not fit the property's data type.
	*/
	public void addTerm(String propertyID, QueryOperator queryOperator, Object value)
		throws
			PropertyNotFoundException,
			InvalidQueryOperatorException,
			PropertyNotSearchableException,
			QueryTermsLockedException,
			PropertyDataTypeMismatchException
	{
		// The checks run in this order: lock, property lookup, searchable, then operator against
		// data type. A rejected term leaves the list unchanged. The value itself is not checked
		// against the data type here.
		if (this.queryTermsLocked)
		{
			throw new QueryTermsLockedException();
		}

		EntityProperty queryTermProperty =
			this.typeToQuery.getProperty(propertyID);
		if (!queryTermProperty.isSearchable())
		{
			throw new PropertyNotSearchableException(queryTermProperty);
		}
		Class propertyDataType = queryTermProperty.getDataType();
		if (!queryOperator.isDataTypeValid(propertyDataType))
		{
			throw new InvalidQueryOperatorException(queryTermProperty, queryOperator);
		}

		QueryTerm queryTermToAdd =
			new QueryTerm(queryTermProperty, queryOperator, value);
		this.queryTerms.add(queryTermToAdd);
	}

	public Collection queryTerms()
	{
		// Returns the internal list itself, not a copy or a read-only view.
		return this.queryTerms;
	}

	/**
	*	Returns false if the query has the query terms locked
	*	@see #lockQueryTerms
	*/
	public boolean canAddMoreTerms()
	{
		return !this.queryTermsLocked;
	}

	/**
	*	Locks the query's terms so more query terms cannot be added
	*	@see #canAddMoreTerms
	*/
	public void lockQueryTerms()
	{
		// Locking only affects addTerm. Terms already added stay in place.
		this.queryTermsLocked = true;
	}

	/**
	*	Unlocks the query's terms so more query terms can be added
	*	@see #lockQueryTerms
	*/
	public void unlockQueryTerms()
	{
		this.queryTermsLocked = false;
	}

	public QueryResultsFormatter getResultsFormatter()
	{
		return this.resultsFormatter;
	}

	public void setResultsFormatter(QueryResultsFormatter resultsFormatter)
		throws EntityTypeMismatchException
	{
		// The types are compared by identity, so a formatter for a different EntityType instance
		// is rejected even if it describes the same type. A null formatter throws
		// NullPointerException.
		if (resultsFormatter.getSupportedEntityType() != this.typeToQuery)
		{
			throw new EntityTypeMismatchException(resultsFormatter.getSupportedEntityType(), typeToQuery);
		}
		this.resultsFormatter = resultsFormatter;
	}

	public EntityType getEntityTypeToQuery()
	{
		return this.typeToQuery;
	}

	public String toString()
	{
		StringBuffer displaySentence = new StringBuffer();
		Iterator listIterator = this.queryTerms.iterator();
		// Terms are always joined with " And ", whatever the operator is. With no terms the result
		// is an empty string.
		if (listIterator.hasNext())
		{
			displaySentence.append(listIterator.next().toString());
			while(listIterator.hasNext())
			{
				displaySentence.append(" And ");
				displaySentence.append(listIterator.next().toString());
			}
		}

		return displaySentence.toString();
	}
  
  /**
   * Works like EntityManager.loadClass: a missing class becomes NoClassDefFoundError, so this can
   * run in a static initializer.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch( ClassNotFoundException cnfexc ) { throw new NoClassDefFoundError( cnfexc.getMessage() ); }
  }
}
