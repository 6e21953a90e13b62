package com.ixrotia.entity.implementations.usermanagement.legacy;

import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityProperty;
import com.ixrotia.entity.EntityQuery;
import com.ixrotia.entity.EntityQueryManager;
import com.ixrotia.entity.EntityQueryResults;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.EntityTypeMismatchException;
import com.ixrotia.entity.EntityTypeNotSupportedException;
import com.ixrotia.entity.PropertyDataTypeMismatchException;
import com.ixrotia.entity.PropertyNotFoundException;
import com.ixrotia.entity.PropertyNotSearchableException;
import com.ixrotia.entity.QueryOperator;
import com.ixrotia.entity.QueryResultsFormatter;
import com.ixrotia.users.UserGroupManager;
import com.ixrotia.users.UserManager;
import com.ixrotia.users.system.SystemUserGroupManager;
import com.garderen.portal.log.LogWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * This is a legacy wrapper query manager for the User Management entity types.
 * It allows us to perform entity queries against existing legacy abstractions
 * of Users, UserGroups, and SystemUserGroups.
 * 
 * It is an extension of
 * <code>EntityQueryManager</code>.
 * 
 * @see com.ixrotia.entity.EntityQueryManager
 */
public class LegacyUMEntityQueryManager extends EntityQueryManager {

	// -------------------------
	// private static variables
	// -------------------------

	// this class, resolved by name and cached on first use
	static Class cachedClass;

	/**
	 * the <code>LogWrapper</code> for this class.
	 */
	private static final LogWrapper LOG = new LogWrapper(
			(cachedClass == null ? (cachedClass = classForName("com.ixrotia.entity.implementations.usermanagement.legacy.LegacyUMEntityQueryManager"))
					: cachedClass),
			"com.ixrotia.entity.implementations.usermanagement.legacy");

	/**
	 * query operatorIDs to be used
	 */
	private static final String EQUALS_QUERY_OPERATOR_ID = "equals";
	private static final String DOES_NOT_EQUAL_QUERY_OPERATOR_ID = "does-not-equal";
	private static final String LIKE_QUERY_OPERATOR_ID = "like";
	private static final String BEFORE_QUERY_OPERATOR_ID = "before";
	private static final String AFTER_QUERY_OPERATOR_ID = "after";
	private static final String GREATER_THAN_QUERY_OPERATOR_ID = "greater-than";
	private static final String LESS_THAN_QUERY_OPERATOR_ID = "less-than";

	/**
	 * a Map of property data type Class objects as the keys, which map to
	 * the operatorID to use for that data type by default.
	 *
	 * @see java.util.Map
	 */
	private static final Map dataTypesToDefaultOperatorIDs = new HashMap();
	static {
		// Only these five data types get a default operator, and all of them use "equals". Any
		// other property data type has no entry and maps to null.
		try {
			dataTypesToDefaultOperatorIDs.put(Class.forName("java.lang.String"), EQUALS_QUERY_OPERATOR_ID);
			dataTypesToDefaultOperatorIDs.put(Class.forName("java.util.Date"), EQUALS_QUERY_OPERATOR_ID);
			dataTypesToDefaultOperatorIDs.put(Class.forName("java.lang.Integer"), EQUALS_QUERY_OPERATOR_ID);
			dataTypesToDefaultOperatorIDs.put(Class.forName("java.lang.Float"), EQUALS_QUERY_OPERATOR_ID);
			dataTypesToDefaultOperatorIDs.put(Class.forName("java.lang.Boolean"), EQUALS_QUERY_OPERATOR_ID);
		} catch (ClassNotFoundException e) {
			// The error is logged instead of thrown, so the class still loads with whatever
			// entries were put before the failure.
			LOG.error("java.lang or java.util package not in classpath", e);
		}
	}

	// -------------------------
	// constructor
	// -------------------------

	/**
	 * The only constructor. This constructor is protected to ensure that this
	 * class is not instantiated by other classes and that this class is
	 * extended.
	 */
	protected LegacyUMEntityQueryManager() {
	}

	// -------------------------
	// overriding of EntityQueryManager methods
	// -------------------------

    public EntityQuery createQuery(EntityType entityType)
        throws EntityTypeNotSupportedException
    {
    	// The query starts with the entity type's default formatter. Callers that need a different
    	// one replace it afterwards.
    	return LegacyUMEntityQueryFactory.createQuery(entityType, super.getDefaultResultsFormatter(entityType));
    }

	public EntityQueryResults getEntities(EntityType entityType, String propertyID, Object propertyValue, QueryResultsFormatter resultsFormatter) throws PropertyNotFoundException,
			EntityTypeNotSupportedException, EntityPersistenceException, PropertyNotSearchableException, PropertyDataTypeMismatchException {
		EntityQuery newQuery = createQuery(entityType);
		// The caller's formatter replaces the default one set by createQuery.
		newQuery.setResultsFormatter(resultsFormatter);

		// need to know data type of property to determine the operator to use
		// know that if property not found, exception is thrown
		EntityProperty propertyToQuery = entityType.getProperty(propertyID);
		Class propertyDataType = propertyToQuery.getDataType();

		// choose operator to use
		String defaultOperatorIDForDataType = (String) dataTypesToDefaultOperatorIDs.get(propertyDataType);
		EntityQueryResults queryResults = null;
		try {
			// For a property data type without a default entry, the operator ID passed here is
			// null.
			QueryOperator operatorToUse = getQueryOperator(entityType, defaultOperatorIDForDataType);
			newQuery.addTerm(propertyID, operatorToUse, propertyValue);
			// Exactly one term is added, so the raw results come from that single property
			// comparison.
			queryResults = newQuery.runQueryRawResults();
		} catch (PropertyNotSearchableException e) {
			// just re-throw for clients to see
			throw e;
		}

		return queryResults;
	}

	public int getNumEntitiesOfType(EntityType entityType) throws EntityTypeNotSupportedException, EntityPersistenceException {

		// Types the superclass does not support are rejected before the ID is inspected. Supported
		// IDs outside the three below still fail further down, with a more descriptive message.
		if (!super.isEntityTypeSupported(entityType.getID())) {
			throw new EntityTypeNotSupportedException(entityType.getID());
		}

		String entityTypeID = entityType.getID();
		int numEntities;

		// These three type ID literals are the same ones used by LegacyUMEntityQueryFactory and
		// LegacyUMUniqueIDFactory. Changing one here without the others breaks the match.
		if (entityTypeID.equals("epi:user.standard")) {
			// for Users
			UserManager userManager = UserManager.getDefaultUserManager();
			numEntities = userManager.getNumUsers();
		} else if (entityTypeID.equals("epi:usergroup.standard")) {
			// for UserGroups
			UserGroupManager userGroupManager = UserGroupManager.getDefaultUserGroupManager();
			numEntities = userGroupManager.getNumGroups();
		} else if (entityTypeID.equals("epi:usergroup.system.standard")) {
			// for SystemUserGroups
			UserGroupManager userGroupManager = SystemUserGroupManager.getDefaultSystemUserGroupManager();
			// System groups are counted through their own manager, which is held as a
			// UserGroupManager.
			numEntities = userGroupManager.getNumGroups();
		} else {
			// we don't know how to query this type
			StringBuffer errorMessage = new StringBuffer("Don't know how to query the entity type, ");
			errorMessage.append(entityTypeID);

			throw new EntityTypeNotSupportedException(entityType.getID(), errorMessage.toString());
		}

		return numEntities;
	}

	public EntityQueryResults getAllEntitiesOfType(EntityType entityType, QueryResultsFormatter resultsFormatter)
			throws EntityTypeNotSupportedException, EntityPersistenceException {

		if (!super.isEntityTypeSupported(entityType.getID())) {
			throw new EntityTypeNotSupportedException(entityType.getID());
		}

		// The types are compared by reference, so the formatter must hold the very same EntityType
		// instance, not merely one with an equal ID.
		if (resultsFormatter.getSupportedEntityType() != entityType) {
			// EntityTypeMismatchException is not in the throws clause, so it is unchecked and
			// reaches the caller undeclared.
			throw new EntityTypeMismatchException(resultsFormatter.getSupportedEntityType(), entityType);
		}

		EntityQueryResults entitiesToReturn = null;

		EntityQuery entityQuery = createQuery(entityType);

		// we want to return all of the Entity's; this overrides the user's page size choice
		resultsFormatter.setPageSize(750);
		// The caller's formatter object is changed in place, and its page size is still 750 after
		// this method returns.
		entityQuery.setResultsFormatter(resultsFormatter);

		// no terms are added, so every entity of the type is returned
		entitiesToReturn = entityQuery.runQueryRawResults();

		return entitiesToReturn;
	}

	// loads a class by name, turning a missing class into a NoClassDefFoundError
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	/**
	 * The class is private and nested, so createQuery is reachable only through the outer class.
	 */
	private static class LegacyUMEntityQueryFactory {

		/**
		 * A static factory method for <code>EntityQuery</code> classes.
		 * Given the appropriate portal <code>EntityType</code>, this will
		 * return the appropriate entity query with the entity type supplied.
		 * 
		 * @param entityType
		 *        The type of Entity to query.
		 * @param queryResultsFormatter
		 *        a formatter for the results from this query
		 * 
		 * @return an instance of an appropriate <code>EntityQuery</code>.
		 * @throws EntityTypeNotSupportedException
		 *         If the <code>entityType</code> value passed in does not
		 *         correspond to an entity type supported by the Legacy
		 *         User-Management implementation.
		 *
		 * @see com.ixrotia.entity.EntityQuery
		 * @see com.ixrotia.entity.EntityType
		 */
		private static EntityQuery createQuery(EntityType entityType, QueryResultsFormatter queryResultsFormatter)
			throws EntityTypeNotSupportedException
		{
			String entityTypeID = entityType.getID();
	
			// Matching is exact and case-sensitive. Any other ID, including "epi:user.guest",
			// throws EntityTypeNotSupportedException.
			if(entityTypeID.equals("epi:user.standard"))
			{
				return new LegacyUserEntityQuery(entityType, queryResultsFormatter);
			}
			else if(entityTypeID.equals("epi:usergroup.standard"))
			{
				return new LegacyStandardUserGroupEntityQuery(entityType, queryResultsFormatter);
			}
			else if(entityTypeID.equals("epi:usergroup.system.standard"))
			{
				return new LegacySystemUserGroupEntityQuery(entityType, queryResultsFormatter);
			}
			else
			{
				throw new EntityTypeNotSupportedException(entityType.getID());
			}
		}
	}
}
