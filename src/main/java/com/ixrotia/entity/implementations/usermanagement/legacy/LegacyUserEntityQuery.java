package com.ixrotia.entity.implementations.usermanagement.legacy;

import com.ixrotia.common.ReflectionUtils;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityManagementException;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityProperty;
import com.ixrotia.entity.EntityQueryResults;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.IllegalEntityRelationshipException;
import com.ixrotia.entity.ParentEntity;
import com.ixrotia.entity.QueryResultsFormatter;
import com.ixrotia.entity.QueryTerm;
import com.ixrotia.entity.implementations.generic.CollectionQueryResults;
import com.ixrotia.entity.implementations.generic.EmptyQueryResults;
import com.ixrotia.entity.implementations.generic.UIDFilteredQueryResults;
import com.ixrotia.entity.implementations.usermanagement.UserEntityQuery;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.users.User;
import com.ixrotia.users.UserManager;
import com.ixrotia.users.UserQuery;
import com.ixrotia.users.UserSet;
import com.ixrotia.users.VectorUserSet;
import com.garderen.portal.log.LogWrapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * <p>Runs user entity queries through the legacy
 * com.ixrotia.users.UserQuery API.  Each entity property is mapped to a
 * legacy UserQuery method, with a separate variant used when filtering by
 * standard group membership.</p>
 */
public class LegacyUserEntityQuery extends LegacyUMEntityQuery
			 											  implements UserEntityQuery
{
	private static final LogWrapper LOG = new LogWrapper(LegacyUserEntityQuery.class,
		"com.ixrotia.entity.implementations.usermanagement.legacy");
	/**
	 * One UserQuery per instance, shared by every term. Sorting, the operator and the hit limit
	 * are set on it as state, so each setting stays in force for later invocations until it is
	 * overwritten.
	 */
	private UserQuery legacyUserQuery;

	// Passed as a java.util.Collection argument to the legacy UserQuery
	// group membership methods.
	private LinkedList filterStandardGroupIDs = new LinkedList();
	/**
	 * This list is kept alongside filterStandardGroupIDs. filterByUngrouped adds only to the ID
	 * list, so the two lists can differ in length.
	 */
	private LinkedList filterStandardGroupUIDs = new LinkedList();

	// System groups are kept as Entities.
	private LinkedList filterSystemGroups = new LinkedList();

	// Property ID to legacy UserQuery method.
	private static final Map propertiesToLegacyMethods = new HashMap();
	/**
	 * Keyed by the same property IDs as propertiesToLegacyMethods. Each method here takes the same
	 * first parameter plus a trailing java.util.Collection of group IDs.
	 */
	private static final Map propertiesToLegacyMethodsWithGroupMembership =
		new HashMap();

	private static final String RETREIVE_USERS_BY_ID =
		"retrieveUsersByID";
	private static final String RETREIVE_USERS_BY_ID_AND_GROUP_MEMBERSHIP =
		RETREIVE_USERS_BY_ID + "AndGroupMembership";

	private static final String RETREIVE_USERS_BY_ADDRESS1 =
		"retrieveUsersByAddress1";
	private static final String RETREIVE_USERS_BY_ADDRESS1_AND_GROUP_MEMBERSHIP =
		RETREIVE_USERS_BY_ADDRESS1 + "AndGroupMembership";

	private static final String RETREIVE_USERS_BY_ADDRESS2 =
		"retrieveUsersByAddress2";
	private static final String RETREIVE_USERS_BY_ADDRESS2_AND_GROUP_MEMBERSHIP =
		RETREIVE_USERS_BY_ADDRESS2 + "AndGroupMembership";

	private static final String RETREIVE_USERS_BY_ALTERNATE_DOMAIN =
		"retrieveUsersByAlternateDomain";
	private static final String RETREIVE_USERS_BY_ALTERNATE_DOMAIN_AND_GROUP_MEMBERSHIP =
		RETREIVE_USERS_BY_ALTERNATE_DOMAIN + "AndGroupMembership";

	private static final String RETREIVE_USERS_BY_GENDER =
		"retrieveUsersByGender";
	private static final String RETREIVE_USERS_BY_GENDER_AND_GROUP_MEMBERSHIP =
		RETREIVE_USERS_BY_GENDER + "AndGroupMembership";

	private static final String RETREIVE_USERS_BY_DATE_OF_BIRTH =
		"retrieveUsersByDateOfBirth";
	private static final String RETREIVE_USERS_BY_DATE_OF_BIRTH_AND_GROUP_MEMBERSHIP =
		RETREIVE_USERS_BY_DATE_OF_BIRTH + "AndGroupMembership";

	private static final String RETREIVE_USERS_BY_MOBILE_PHONE =
		"retrieveUsersByMobilePhone";
	private static final String RETREIVE_USERS_BY_MOBILE_PHONE_AND_GROUP_MEMBERSHIP =
		RETREIVE_USERS_BY_MOBILE_PHONE + "AndGroupMembership";

	private static final String RETREIVE_USERS_BY_TIMEZONE =
		"retrieveUsersByTimeZone";
	private static final String RETREIVE_USERS_BY_TIMEZONE_AND_GROUP_MEMBERSHIP =
		RETREIVE_USERS_BY_TIMEZONE + "AndGroupMembership";

	private static final String RETREIVE_USERS_BY_LANGUAGE =
		"retrieveUsersByLanguage";
	private static final String RETREIVE_USERS_BY_LANGUAGE_AND_GROUP_MEMBERSHIP =
		RETREIVE_USERS_BY_LANGUAGE + "AndGroupMembership";


	private static final String RETREIVE_USERS_BY_CITY =
		"retrieveUsersByCity";
	private static final String RETREIVE_USERS_BY_CITY_AND_GROUP_MEMBERSHIP =
		RETREIVE_USERS_BY_CITY + "AndGroupMembership";

	private static final String RETREIVE_USERS_BY_COUNTRY =
		"retrieveUsersByCountry";
	private static final String RETREIVE_USERS_BY_COUNTRY_AND_GROUP_MEMBERSHIP =
		RETREIVE_USERS_BY_COUNTRY + "AndGroupMembership";

	private static final String RETREIVE_USERS_BY_DOMAIN =
		"retrieveUsersByDomain";
	private static final String RETREIVE_USERS_BY_DOMAIN_AND_GROUP_MEMBERSHIP =
		RETREIVE_USERS_BY_DOMAIN + "AndGroupMembership";

	private static final String RETREIVE_USERS_BY_STATE =
		"retrieveUsersByState";
	private static final String RETREIVE_USERS_BY_STATE_AND_GROUP_MEMBERSHIP =
		RETREIVE_USERS_BY_STATE + "AndGroupMembership";

	private static final String RETREIVE_USERS_BY_ZIP_CODE =
		"retrieveUsersByZipCode";
	private static final String RETREIVE_USERS_BY_ZIP_CODE_AND_GROUP_MEMBERSHIP =
		RETREIVE_USERS_BY_ZIP_CODE + "AndGroupMembership";

	private static final String RETREIVE_USERS_BY_EMPLOYER =
		"retrieveUsersByEmployer";
	private static final String RETREIVE_USERS_BY_EMPLOYER_AND_GROUP_MEMBERSHIP =
		RETREIVE_USERS_BY_EMPLOYER + "AndGroupMembership";

	private static final String RETREIVE_USERS_BY_DAY_PHONE =
		"retrieveUsersByDayPhone";
	private static final String RETREIVE_USERS_BY_DAY_PHONE_AND_GROUP_MEMBERSHIP =
		RETREIVE_USERS_BY_DAY_PHONE + "AndGroupMembership";

	private static final String RETREIVE_USERS_BY_NIGHT_PHONE =
		"retrieveUsersByNightPhone";
	private static final String RETREIVE_USERS_BY_NIGHT_PHONE_AND_GROUP_MEMBERSHIP =
		RETREIVE_USERS_BY_NIGHT_PHONE + "AndGroupMembership";

	private static final String RETREIVE_USERS_BY_FAX =
		"retrieveUsersByFax";
	private static final String RETREIVE_USERS_BY_FAX_AND_GROUP_MEMBERSHIP =
		RETREIVE_USERS_BY_FAX + "AndGroupMembership";

	private static final String RETREIVE_USERS_BY_FIRST_NAME =
		"retrieveUsersByFirstName";
	private static final String RETREIVE_USERS_BY_FIRST_NAME_AND_GROUP_MEMBERSHIP =
		RETREIVE_USERS_BY_FIRST_NAME + "AndGroupMembership";

	/**
	 * The string, not the constant name, is what reflection resolves. It must match the UserQuery
	 * method name exactly, including "MidName" and the "EMail" casing below.
	 */
	private static final String RETREIVE_USERS_BY_MIDDLE_NAME =
		"retrieveUsersByMidName";
	private static final String RETREIVE_USERS_BY_MIDDLE_NAME_AND_GROUP_MEMBERSHIP =
		RETREIVE_USERS_BY_MIDDLE_NAME + "AndGroupMembership";

	private static final String RETREIVE_USERS_BY_LAST_NAME =
		"retrieveUsersByLastName";
	private static final String RETREIVE_USERS_BY_LAST_NAME_AND_GROUP_MEMBERSHIP =
		RETREIVE_USERS_BY_LAST_NAME + "AndGroupMembership";

	private static final String RETREIVE_USERS_BY_EMAIL =
		"retrieveUsersByEMail";
	private static final String RETREIVE_USERS_BY_EMAIL_AND_GROUP_MEMBERSHIP =
		RETREIVE_USERS_BY_EMAIL + "AndGroupMembership";

	private static final String RETREIVE_USERS_BY_CREATED_DATE =
		"retrieveUsersByCreatedDate";
	private static final String RETREIVE_USERS_BY_CREATED_DATE_AND_GROUP_MEMBERSHIP =
		RETREIVE_USERS_BY_CREATED_DATE + "AndGroupMembership";


	private static final String RETREIVE_USERS_BY_USERNAME =
		"retrieveUsersByUserName";
	private static final String RETREIVE_USERS_BY_USERNAME_AND_GROUP_MEMBERSHIP =
		RETREIVE_USERS_BY_USERNAME + "AndGroupMembership";

	// Cached Class instances used to build the reflection parameter lists.
	static Class userQueryType, collectionType, stringType, dateType, userManagerType;

	/**
	 * The lookups run in order inside one try. If one name fails with NoSuchMethodException, every
	 * mapping after it is skipped, so later properties such as "zip" end up with no entry in
	 * either map.
	 */
	static
	{
		// Initialize the mapping from UM properties to legacy UserQuery
		// methods.
		try
		{
			// Each cached Class field is null at first and filled on first use, so the same Class
			// is reused when building the later parameter arrays.
			Class userQueryClass = userQueryType == null ? (userQueryType = classForName("com.ixrotia.users.UserQuery")) : userQueryType;
			Class userManagerClass = userManagerType == null ? (userManagerType = classForName("com.ixrotia.users.UserManager")) : userManagerType;
			Class[] singleStringType = new Class[]{stringType == null ? (stringType = classForName("java.lang.String")) : stringType};
			Class[] stringCollectionType = new Class[]{stringType == null ? (stringType = classForName("java.lang.String")) : stringType,
			collectionType == null ? (collectionType = classForName("java.util.Collection")) : collectionType};
			// "id" and "timezone" map to int parameters, so their term values must be Integers for
			// reflection to unbox.
			Class[] singleIntType = new Class[]{int.class};
			Class[] intCollectionType = new Class[]{int.class, collectionType == null ? (collectionType = classForName("java.util.Collection")) : collectionType};
			Class[] singleDateType = new Class[]{dateType == null ? (dateType = classForName("java.util.Date")) : dateType};
			Class[] dateCollectionType = new Class[]{dateType == null ? (dateType = classForName("java.util.Date")) : dateType, collectionType == null ? (collectionType = classForName("java.util.Collection")) : collectionType};

			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethods,
				"id",
				userQueryClass,
				RETREIVE_USERS_BY_ID,
				singleIntType);
			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethodsWithGroupMembership,
				"id",
				userQueryClass,
				RETREIVE_USERS_BY_ID_AND_GROUP_MEMBERSHIP,
				intCollectionType);

			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethods,
				"address1",
				userQueryClass,
				RETREIVE_USERS_BY_ADDRESS1,
				singleStringType);
			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethodsWithGroupMembership,
				"address1",
				userQueryClass,
				RETREIVE_USERS_BY_ADDRESS1_AND_GROUP_MEMBERSHIP,
				stringCollectionType);

			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethods,
				"address2",
				userQueryClass,
				RETREIVE_USERS_BY_ADDRESS2,
				singleStringType);
			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethodsWithGroupMembership,
				"address2",
				userQueryClass,
				RETREIVE_USERS_BY_ADDRESS2_AND_GROUP_MEMBERSHIP,
				stringCollectionType);

			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethods,
				"alt_domain",
				userQueryClass,
				RETREIVE_USERS_BY_ALTERNATE_DOMAIN,
				singleStringType);
			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethodsWithGroupMembership,
				"alt_domain",
				userQueryClass,
				RETREIVE_USERS_BY_ALTERNATE_DOMAIN_AND_GROUP_MEMBERSHIP,
				stringCollectionType);

			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethods,
				"gender",
				userQueryClass,
				RETREIVE_USERS_BY_GENDER,
				singleStringType);
			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethodsWithGroupMembership,
				"gender",
				userQueryClass,
				RETREIVE_USERS_BY_GENDER_AND_GROUP_MEMBERSHIP,
				stringCollectionType);

			// "dob" is mapped with a String parameter, unlike "created_date", which takes a Date.
			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethods,
				"dob",
				userQueryClass,
				RETREIVE_USERS_BY_DATE_OF_BIRTH,
				singleStringType);
			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethodsWithGroupMembership,
				"dob",
				userQueryClass,
				RETREIVE_USERS_BY_DATE_OF_BIRTH_AND_GROUP_MEMBERSHIP,
				stringCollectionType);

			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethods,
				"mobile_phone",
				userQueryClass,
				RETREIVE_USERS_BY_MOBILE_PHONE,
				singleStringType);
			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethodsWithGroupMembership,
				"mobile_phone",
				userQueryClass,
				RETREIVE_USERS_BY_MOBILE_PHONE_AND_GROUP_MEMBERSHIP,
				stringCollectionType);

			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethods,
				"timezone",
				userQueryClass,
				RETREIVE_USERS_BY_TIMEZONE,
				singleIntType);
			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethodsWithGroupMembership,
				"timezone",
				userQueryClass,
				RETREIVE_USERS_BY_TIMEZONE_AND_GROUP_MEMBERSHIP,
				intCollectionType);

			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethods,
				"language",
				userQueryClass,
				RETREIVE_USERS_BY_LANGUAGE,
				singleStringType);
			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethodsWithGroupMembership,
				"language",
				userQueryClass,
				RETREIVE_USERS_BY_LANGUAGE_AND_GROUP_MEMBERSHIP,
				stringCollectionType);

			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethods,
				"city",
				userQueryClass,
				RETREIVE_USERS_BY_CITY,
				singleStringType);
			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethodsWithGroupMembership,
				"city",
				userQueryClass,
				RETREIVE_USERS_BY_CITY_AND_GROUP_MEMBERSHIP,
				stringCollectionType);

			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethods,
				"country",
				userQueryClass,
				RETREIVE_USERS_BY_COUNTRY,
				singleStringType);
			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethodsWithGroupMembership,
				"country",
				userQueryClass,
				RETREIVE_USERS_BY_COUNTRY_AND_GROUP_MEMBERSHIP,
				stringCollectionType);

			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethods,
				"domain",
				userQueryClass,
				RETREIVE_USERS_BY_DOMAIN,
				singleStringType);
			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethodsWithGroupMembership,
				"domain",
				userQueryClass,
				RETREIVE_USERS_BY_DOMAIN_AND_GROUP_MEMBERSHIP,
				stringCollectionType);

			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethods,
				"state",
				userQueryClass,
				RETREIVE_USERS_BY_STATE,
				singleStringType);
			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethodsWithGroupMembership,
				"state",
				userQueryClass,
				RETREIVE_USERS_BY_STATE_AND_GROUP_MEMBERSHIP,
				stringCollectionType);

			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethods,
				"employer",
				userQueryClass,
				RETREIVE_USERS_BY_EMPLOYER,
				singleStringType);
			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethodsWithGroupMembership,
				"employer",
				userQueryClass,
				RETREIVE_USERS_BY_EMPLOYER_AND_GROUP_MEMBERSHIP,
				stringCollectionType);

			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethods,
				"day_phone",
				userQueryClass,
				RETREIVE_USERS_BY_DAY_PHONE,
				singleStringType);
			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethodsWithGroupMembership,
				"day_phone",
				userQueryClass,
				RETREIVE_USERS_BY_DAY_PHONE_AND_GROUP_MEMBERSHIP,
				stringCollectionType);

			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethods,
				"night_phone",
				userQueryClass,
				RETREIVE_USERS_BY_NIGHT_PHONE,
				singleStringType);
			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethodsWithGroupMembership,
				"night_phone",
				userQueryClass,
				RETREIVE_USERS_BY_NIGHT_PHONE_AND_GROUP_MEMBERSHIP,
				stringCollectionType);

			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethods,
				"fax_phone",
				userQueryClass,
				RETREIVE_USERS_BY_FAX,
				singleStringType);
			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethodsWithGroupMembership,
				"fax_phone",
				userQueryClass,
				RETREIVE_USERS_BY_FAX_AND_GROUP_MEMBERSHIP,
				stringCollectionType);

			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethods,
				"firstname",
				userQueryClass,
				RETREIVE_USERS_BY_FIRST_NAME,
				singleStringType);
			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethodsWithGroupMembership,
				"firstname",
				userQueryClass,
				RETREIVE_USERS_BY_FIRST_NAME_AND_GROUP_MEMBERSHIP,
				stringCollectionType);

			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethods,
				"middlename",
				userQueryClass,
				RETREIVE_USERS_BY_MIDDLE_NAME,
				singleStringType);
			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethodsWithGroupMembership,
				"middlename",
				userQueryClass,
				RETREIVE_USERS_BY_MIDDLE_NAME_AND_GROUP_MEMBERSHIP,
				stringCollectionType);

			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethods,
				"lastname",
				userQueryClass,
				RETREIVE_USERS_BY_LAST_NAME,
				singleStringType);
			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethodsWithGroupMembership,
				"lastname",
				userQueryClass,
				RETREIVE_USERS_BY_LAST_NAME_AND_GROUP_MEMBERSHIP,
				stringCollectionType);

			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethods,
				"email",
				userQueryClass,
				RETREIVE_USERS_BY_EMAIL,
				singleStringType);
			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethodsWithGroupMembership,
				"email",
				userQueryClass,
				RETREIVE_USERS_BY_EMAIL_AND_GROUP_MEMBERSHIP,
				stringCollectionType);

			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethods,
				"created_date",
				userQueryClass,
				RETREIVE_USERS_BY_CREATED_DATE,
				singleDateType);
			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethodsWithGroupMembership,
				"created_date",
				userQueryClass,
				RETREIVE_USERS_BY_CREATED_DATE_AND_GROUP_MEMBERSHIP,
				dateCollectionType);

			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethods,
				"username",
				userQueryClass,
				RETREIVE_USERS_BY_USERNAME,
				singleStringType);
			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethodsWithGroupMembership,
				"username",
				userQueryClass,
				RETREIVE_USERS_BY_USERNAME_AND_GROUP_MEMBERSHIP,
				stringCollectionType);

			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethods,
				"zip",
				userQueryClass,
				RETREIVE_USERS_BY_ZIP_CODE,
				singleStringType);
			addPropertyToLegacyMethodMapping(
				propertiesToLegacyMethodsWithGroupMembership,
				"zip",
				userQueryClass,
				RETREIVE_USERS_BY_ZIP_CODE_AND_GROUP_MEMBERSHIP,
				stringCollectionType);
		}
		catch (NoSuchMethodException exception)
		{
			// The class still loads after this, with whatever mappings were added before the
			// failure.
			LOG.error("Internal Error.  Please try again or contact support.", exception);
		}
	}


	/**
	 * No-argument constructor; delegates with a null entity type and
	 * results formatter.
	 */
	private LegacyUserEntityQuery()
	{
		this(null, null);
	}

	public LegacyUserEntityQuery(EntityType entityTypeToQuery,
										QueryResultsFormatter resultsFormatter)
	{
		super(entityTypeToQuery, resultsFormatter);

		// Each instance creates its own UserQuery from the default manager, so instances do not
		// share query state.
		UserManager legacyUserManager = UserManager.getDefaultUserManager();
		this.legacyUserQuery = legacyUserManager.createQuery();
	}

	/**
	 * Runs each query term as its own legacy query and hands the list of
	 * results to processQueryResultsList.  Username and domain "equals" terms
	 * are held back and run last, together if both are present.  Without any
	 * query terms, all users (subject to the group filters) are queried.
	 */
	public EntityQueryResults runQueryRawResults()
		throws EntityPersistenceException
	{
		// Runs before any term, because every legacy call below reads the sort settings from the
		// shared query.
		configureUserQuerySorting();

		List queryResultsList = new LinkedList();

		// Run the query with just the query terms, if there are any.
		Collection queryTerms = super.queryTerms();
		if (! queryTerms.isEmpty())
		{
			QueryTerm usernameQueryTerm = null;
			QueryTerm realmQueryTerm = null;

			Iterator queryTermsIterator = queryTerms.iterator();
			while (queryTermsIterator.hasNext())
			{
				QueryTerm nextQueryTerm = (QueryTerm)queryTermsIterator.next();

				// Save off any special handling query terms rather than running them now.
				if (nextQueryTerm.getProperty().getID().equals("username") &&
					nextQueryTerm.getOperator().getID().equals("equals"))
				{
					// A later username "equals" term replaces an earlier one, so only the last one
					// is run. The same holds for domain below.
					usernameQueryTerm = nextQueryTerm;
				}
				else if (nextQueryTerm.getProperty().getID().equals("domain") &&
						 nextQueryTerm.getOperator().getID().equals("equals"))
				{
					realmQueryTerm = nextQueryTerm;
				}
				else
				{
					queryResultsList.add(runSingleQueryTerm(nextQueryTerm));
				}
			}

			// Run the saved username and realm query terms, together if possible.
			if (usernameQueryTerm != null || realmQueryTerm != null)
			{
				// Added after every other term's results, so it is always the last entry in the
				// list.
				queryResultsList.add(runUsernameAndRealmQueryTerms(
					usernameQueryTerm,
					realmQueryTerm));
			}
		}
		// Query with all users returned.
		else
		{
			queryResultsList.add(runGetAllUsersQuery());
		}

		return super.processQueryResultsList(queryResultsList);
	}

	/**
	 * When only system groups filter the query, returns the members of those
	 * groups; otherwise returns all users, restricted to the standard filter
	 * groups if any are set.
	 */
	private EntityQueryResults runGetAllUsersQuery()
		throws EntityPersistenceException
	{
		EntityQueryResults entitiesToReturn = null;

		// Filtered by system groups only.
		if (! filterSystemGroups.isEmpty() && filterStandardGroupIDs.isEmpty())
		{
			Collection usersInFilteringGroups = getFilteringSystemGroupsMembers();
			entitiesToReturn = new CollectionQueryResults(usersInFilteringGroups);
		}
		// Not filtered by groups, or filtered by standard groups, which
		// is handled in the call to getAllUsers.
		else
		{
			UserSet allUsers = getAllUsers();
			entitiesToReturn = new LegacyGetAllUsersQueryResults(
				this,
				allUsers);
		}

		return  entitiesToReturn;
	}

	UserSet getAllUsers()
	{
		UserSet resultsToReturn = null;

		// Return all of the users.
		if (filterStandardGroupIDs.isEmpty())
		{
			resultsToReturn = legacyUserQuery.getAllUsers();
		}
		// Get all users subject to the certain standard groups.
		else
		{
			// The ungrouped marker, if present, is passed here along with any real group IDs.
			resultsToReturn = legacyUserQuery.retrieveUsersByMultipleGroupMembership(filterStandardGroupIDs);
		}

		return resultsToReturn;
	}

	/**
	 * Username and realm query terms are run together when both are present,
	 * otherwise the one present is run by itself.
	 */
	private EntityQueryResults runUsernameAndRealmQueryTerms(QueryTerm usernameQueryTerm,
																   QueryTerm realmQueryTerm)
		throws EntityPersistenceException
	{
		EntityQueryResults resultsToReturn = null;

		// If both are there, run them together.
		if (usernameQueryTerm != null && realmQueryTerm != null)
		{
			resultsToReturn = runUsernameAndRealmQueryTermsTogether(usernameQueryTerm, realmQueryTerm);

			// Filter by the member user UIDs of any system filter groups.
			if (! filterSystemGroups.isEmpty())
			{
				resultsToReturn = new UIDFilteredQueryResults(
					resultsToReturn,
					getFilteringSystemUserUIDs());
			}
		}
		// Only one is there, run it by itself.
		else if (usernameQueryTerm != null)
		{
			resultsToReturn = runSingleQueryTerm(usernameQueryTerm);
		}
		else if (realmQueryTerm != null)
		{
			resultsToReturn = runSingleQueryTerm(realmQueryTerm);
		}

		return resultsToReturn;
	}

	/**
	 * Username and realm query terms can be run together by getting a user
	 * directly from the UserManager instance.
	 */
	private EntityQueryResults runUsernameAndRealmQueryTermsTogether(QueryTerm usernameQueryTerm,
																			QueryTerm realmQueryTerm)
	{
		EntityQueryResults resultsToReturn = null;

		String username = (String)usernameQueryTerm.getValue();
		String realm = (String)realmQueryTerm.getValue();
		UserManager legacyUserManager = UserManager.getDefaultUserManager();
		User userFound =
			legacyUserManager.getUserFromUserNameAndDomain(username, realm);

		if (userFound != null)
		{
			// Query is filtered by standard groups (or ungrouped) and the user matches none of them.
			if (! filterStandardGroupIDs.isEmpty() && ! isInFilteringStandardGroup(userFound))
			{
				resultsToReturn = new EmptyQueryResults();
			}
			else
			{
				// System group filtering is applied by the caller.
				resultsToReturn = wrapSingleUserInQueryResults(userFound);
			}
		}
		else
		{
			resultsToReturn = new EmptyQueryResults();
		}

		return resultsToReturn;
	}

	/**
	 * Runs a single query term through the legacy UserQuery.
	 *
	 * Returns a LegacyUserQueryTermQueryResults, wrapped in a
	 * UIDFilteredQueryResults when filtering by system user groups.
	 */
	EntityQueryResults runSingleQueryTerm(QueryTerm queryTermToRun)
		throws EntityPersistenceException
	{
		UserSet returnedUserSet = runLegacyUserQuery(queryTermToRun);

		EntityQueryResults queryResultsToReturn = new LegacyUserQueryTermQueryResults(
			this,
			queryTermToRun,
			returnedUserSet);

		// Check if filtering by system user groups.  They need to be filtered
		// out.
		if (! filterSystemGroups.isEmpty())
		{
			// Unlike the combined username-and-realm path, this passes member user UIDs collected
			// from the system groups, not group UIDs.
			Set systemUserGroupsUserIDs = getFilteringSystemUserUIDs();
			queryResultsToReturn = new UIDFilteredQueryResults(
				queryResultsToReturn,
				systemUserGroupsUserIDs);
		}

		return queryResultsToReturn;
	}

	UserSet runLegacyUserQuery(QueryTerm queryTermToRun)
		throws EntityPersistenceException
	{
		UserSet returnSet = null;

		// Build the argument list; with standard group filters the group IDs
		// are passed as a second argument.
		String queryPropertyID = queryTermToRun.getProperty().getID();
		Method legacyMethodToInvoke = null;
		Object[] methodArguments = null;
		// The ungrouped marker counts as a standard group ID, so filterByUngrouped alone switches
		// to the group-membership variant and passes the marker in the collection.
		if (filterStandardGroupIDs.isEmpty())
		{
			legacyMethodToInvoke = (Method)propertiesToLegacyMethods.get(queryPropertyID);
			methodArguments = new Object[1];
		}
		else
		{
			legacyMethodToInvoke = (Method)propertiesToLegacyMethodsWithGroupMembership.get(queryPropertyID);
			methodArguments = new Object[2];
			// The live list is passed, not a copy.
			methodArguments[1] = filterStandardGroupIDs;
		}
		// The value's runtime type must match the mapped parameter: an Integer for "id" and
		// "timezone" (unboxed to int), a Date for "created_date", and a String for every other
		// property, "dob" included. A mismatch makes Method.invoke throw IllegalArgumentException,
		// which invokeLegacyMethod does not catch.
		methodArguments[0] = queryTermToRun.getValue();


		// Set the operator.
		String queryOperatorID = queryTermToRun.getOperator().getID();
		// This must be set before the invoke below, because the legacy method reads it from the
		// shared query. It stays set for the next term.
		legacyUserQuery.setQueryOperator(queryOperatorID);

		// The UID property has no legacy query method; look the user up
		// directly and check it against the standard filter groups.
		if (legacyMethodToInvoke == null && queryPropertyID.equals("uid"))
		{
			returnSet = getUserSetByUID((String)queryTermToRun.getValue());
		}
		else
		{
			returnSet = (UserSet)invokeLegacyMethod(
				legacyMethodToInvoke,
				methodArguments);
		}

		return returnSet;
	}

	private UserSet getUserSetByUID(String uid)
	{
		Vector emptyVector = new Vector();
		// Starts as an empty set, so an unknown UID or a failed group check yields an empty result
		// rather than null.
		UserSet returnSet = new VectorUserSet(emptyVector);

		User legacyUser = UserManager.getDefaultUserManager().getUserFromUniqueID(uid);

		// Check if the user was found.
		if (legacyUser != null)
		{
			// The user must be in at least one standard filter group.
			boolean add = filterStandardGroupIDs.isEmpty();
			// With no standard group filters, the loop body never runs, and a found user is always
			// returned.
			Iterator iter = filterStandardGroupIDs.iterator();
			while (iter.hasNext())
			{
				// Every element must be an Integer: both the group "id" property added in
				// addStandardUserGroupFilter and the ungrouped marker. Any other type throws
				// ClassCastException here.
				Integer groupID = (Integer)iter.next();
				if (legacyUser.isInGroupID(groupID.intValue()))
				{
					add = true;
					break;
				}
			}

			// Add the vector with only the one user.
			if (add)
			{
				Vector singleUserVector = new Vector();
				singleUserVector.add(legacyUser);
				returnSet = new VectorUserSet(singleUserVector);
			}
		}

		return returnSet;
	}

	/**
	 * True if the user is in any standard filter group, or has no groups
	 * while the query is filtered by ungrouped.
	 */
	private boolean isInFilteringStandardGroup(User user)
	{
		if (isFilteredByUngrouped() && user.getGroupIDs().length == 0)
		{
			return true;
		}
		Iterator iter = filterStandardGroupIDs.iterator();
		while (iter.hasNext())
		{
			if (user.isInGroupID(((Integer)iter.next()).intValue()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Wraps a legacy user in a LegacyUserEntity and a single-result query
	 * results instance.
	 */
	private EntityQueryResults wrapSingleUserInQueryResults(User userFound)
	{
		EntityQueryResults resultsToReturn = null;

		// A null user gives EmptyQueryResults. A failure to build the entity gives null instead.
		if (userFound != null)
		{
			try
			{
				com.ixrotia.entity.Entity legacyUserEntity = new LegacyUserEntity(
					super.getEntityTypeToQuery(),
					userFound,
					null);

				resultsToReturn = wrapSingleResultInQueryResults(legacyUserEntity);
			}
			catch (EntityManagementException exception)
			{
				// Ignored; null is returned.
			}
		}
		else
		{
			resultsToReturn = new EmptyQueryResults();
		}

		return resultsToReturn;
	}

	/**
	 * Configures sort property, sort order and maximum number of hits on the
	 * legacy UserQuery from the results formatter.
	 */
	private void configureUserQuerySorting()
	{
		// The formatter must be non-null. getSortBy and getSortOrder must also return non-null,
		// because all three are dereferenced here.
		QueryResultsFormatter resultsFormatter = super.getResultsFormatter();

		// Set the property to sort by.
		EntityProperty propertyToSortBy = resultsFormatter.getSortBy();
		legacyUserQuery.setPropertyToSortBy(propertyToSortBy.getID());

		// Set the sort order.
		if (resultsFormatter.getSortOrder().equals("ascending"))
		{
			legacyUserQuery.setSortOrder("SORT_ASCENDING");
		}
		else
		{
			legacyUserQuery.setSortOrder("SORT_DESCENDING");
		}

		// Configure using the maximum results size specified.
		int maximumResults = resultsFormatter.getMaxResultsSize();
		legacyUserQuery.setMaxNumHits(maximumResults);
	}

	protected Object invokeLegacyMethod(Method methodToInvoke, Object[] arguments)
		throws EntityPersistenceException
	{
		Object returnValue = null;

		// On IllegalAccessException the error is only logged, and null is returned to the caller
		// instead of a UserSet.
		try
		{
			// Invoked on the UserQuery instance already configured for sorting.
			returnValue = methodToInvoke.invoke(legacyUserQuery, arguments);
		}
		catch (IllegalAccessException exception)
		{
			StringBuffer exceptionMessage = new StringBuffer();

			exceptionMessage.append("Error accessing legacy user query instance.  ");
			exceptionMessage.append("The method, ");
			exceptionMessage.append(methodToInvoke.getName());
			exceptionMessage.append("could not be invoked because ");
			exceptionMessage.append("the method is not accessible from package, ");
			exceptionMessage.append(this.getClass().getPackage().getName());
			exceptionMessage.append(".");

			LOG.error(exceptionMessage.toString(), exception);
		}
		catch (InvocationTargetException exception)
		{
			StringBuffer exceptionMessage = new StringBuffer();

			exceptionMessage.append("Error invoking method in legacy user query instance.  ");
			exceptionMessage.append(".  The method, ");
			exceptionMessage.append(methodToInvoke.getName());
			exceptionMessage.append(", threw an exception. ");

			// The cause thrown by the legacy method becomes the cause of the persistence
			// exception.
			throw new EntityPersistenceException(
				exception.getTargetException(), exceptionMessage.toString());
		}

		return returnValue;
	}

	/**
	 * Adding a parent entity as a relationship filter is only supported in
	 * the two cases where:  1)  The parent is a standard user group.
	 * 						 2)  The parent is a system standard user group.
	 * Child groups are not included.
	 */
	public void addParentRelationshipFilter(Entity parentEntity)
		throws EntityPersistenceException, IllegalEntityRelationshipException,
			   UnsupportedOperationException
	{
		boolean includeChildGroups = false;

		// Legacy standard user group.
		if (parentEntity.getEntityType().getID().equals(
			"epi:usergroup.standard"))
		{
			addStandardUserGroupFilter((ParentEntity)parentEntity, includeChildGroups);
		}
		// Legacy system standard user group.
		else if (parentEntity.getEntityType().getID().equals(
			"epi:usergroup.system.standard"))
		{
			addSystemUserGroupFilter((ParentEntity)parentEntity, includeChildGroups);
		}
		else
		{
			StringBuffer exceptionMessage = new StringBuffer();

			exceptionMessage.append("[Entity Management] ");
			exceptionMessage.append("LegacyUserEntityQuery.addParentRelationshipFilter(): ");
			exceptionMessage.append("The legacy system supports filtering by ");
			exceptionMessage.append("standard and system standard groups only, ");
			exceptionMessage.append("not for ");
			exceptionMessage.append(parentEntity.getEntityType().getID());
			exceptionMessage.append(" for entity type ");
			exceptionMessage.append(this.getEntityTypeToQuery().getID());

			throw new IllegalEntityRelationshipException(
				parentEntity.getEntityType(),
				super.getEntityTypeToQuery(),
				exceptionMessage.toString());
		}
	}

	/**
	 * Only the OR operator is supported.
	 */
	public void setParentRelationshipFilterOperator(String operator)
		throws UnsupportedOperationException
	{
		// Upper-cased first, so "or" is accepted and stored as "OR". A null operator throws
		// NullPointerException.
		operator = operator.toUpperCase();
		if (operator.equals("OR"))
		{
			super.parentRelationshipFilterOperator = operator;
		}
		else
		{
			StringBuffer exceptionMessage = new StringBuffer();

			exceptionMessage.append("[Entity Management] ");
			exceptionMessage.append("LegacyUserEntityQuery.setParentRelationshipFilterOperator: ");
			exceptionMessage.append("operator ");
			exceptionMessage.append(operator);
			exceptionMessage.append(" not supported");

			throw new UnsupportedOperationException(exceptionMessage.toString());
		}
	}

	/**
	 * If includeChildGroups is true, the filter will be set such that all user
	 * in this group and all user in all child groups will be returned when
	 * the query is run.
	 */
	private void addStandardUserGroupFilter(ParentEntity groupToFilterBy,
												   boolean includeChildGroups)
		throws EntityPersistenceException
	{
		try
		{
			// The value added here must be an Integer, because getUserSetByUID casts each element.
			// Adding the same group twice adds it twice.
			filterStandardGroupIDs.add(groupToFilterBy.getProperty("id"));
			filterStandardGroupUIDs.add(groupToFilterBy.getUID());

			// Optionally, get and filter by child groups.
			if (includeChildGroups)
			{
				// true is passed for the child lookup, unlike the member lookups, which pass false
				// for direct children only.
				Set childGroup = groupToFilterBy.getChildren(groupToFilterBy.getEntityType(), true);

				Iterator childGroupIterator = childGroup.iterator();
				while (childGroupIterator.hasNext())
				{
					Entity nextEntity = (Entity)childGroupIterator.next();
					filterStandardGroupIDs.add(nextEntity.getProperty("id"));
					filterStandardGroupUIDs.add(nextEntity.getUID());
				}
			}
		}
		catch (EntityPersistenceException exception)
		{
			throw exception;
		}
		catch (EntityManagementException exception)
		{
			throw new EntityPersistenceException(exception,
				"Error in entity management configuration file.");
		}
	}

	/**
	 * If includeChildGroups is true, the filter will be set such that all user
	 * in this group and all user in all child groups will be returned when
	 * the query is run.
	 */
	private void addSystemUserGroupFilter(ParentEntity groupToFilterBy,
												 boolean includeChildGroups)
		throws EntityPersistenceException
	{
		try
		{
			// The entity is stored as-is; later lookups read its UID and its direct user children.
			filterSystemGroups.add(groupToFilterBy);

			// Include all of the children.
			if (includeChildGroups)
			{
				Set childGroup = groupToFilterBy.getChildren(groupToFilterBy.getEntityType(), true);

				Iterator childGroupIterator = childGroup.iterator();
				while (childGroupIterator.hasNext())
				{
					Entity nextEntity = (Entity)childGroupIterator.next();
					filterSystemGroups.add(nextEntity);
				}
			}
		}
		catch (EntityPersistenceException exception)
		{
			throw exception;
		}
		catch (EntityManagementException exception)
		{
			LOG.error("Error in entity management configuration file.", exception);
		}
	}

	private Set getFilteringSystemGroupsMembers()
		throws EntityPersistenceException
	{
		// A HashSet, so a user who belongs to several filter groups appears once, according to the
		// entities' equals.
		Set usersToReturn = new HashSet();

		try
		{
			EntityManager userEntityManager = EntityManager.getEntityManager(
				"epi:user.standard");
			EntityType userEntityType = userEntityManager.getEntityType(
				"epi:user.standard");

			Iterator filterSystemGroupsIterator = filterSystemGroups.iterator();
			while (filterSystemGroupsIterator.hasNext())
			{
				// Every element of filterSystemGroups is cast to ParentEntity here.
				ParentEntity groupToFilterBy = (ParentEntity)filterSystemGroupsIterator.next();

				// Get the filtering group's direct child users.
				usersToReturn.addAll(groupToFilterBy.getChildren(userEntityType, false));
			}
		}
		catch (EntityPersistenceException exception)
		{
			throw exception;
		}
		catch (EntityManagementException exception)
		{
			// The result collected up to the failure is returned, possibly empty, and is treated
			// as the full member set.
			LOG.error("Error in entity management configuration file.", exception);
		}

		return usersToReturn;
	}

	private Set getFilteringSystemUserUIDs()
		throws EntityPersistenceException
	{
		Set userIDsToReturn = new HashSet();

		try
		{
			EntityManager userEntityManager = EntityManager.getEntityManager(
				"epi:user.standard");
			EntityType userEntityType = userEntityManager.getEntityType(
				"epi:user.standard");

			Iterator filterSystemGroupsIterator = filterSystemGroups.iterator();
			while (filterSystemGroupsIterator.hasNext())
			{
				ParentEntity groupToFilterBy = (ParentEntity)filterSystemGroupsIterator.next();

				// Get the filtering group's direct child users.
				Set childUserEntitySet = groupToFilterBy.getChildren(userEntityType, false);

				// Collect only the members' unique IDs.
				userIDsToReturn.addAll(getUIDSetFromEntitySet(childUserEntitySet));
			}
		}
		catch (EntityPersistenceException exception)
		{
			throw exception;
		}
		catch (EntityManagementException exception)
		{
			// Same partial-result behaviour as getFilteringSystemGroupsMembers.
			LOG.error("Error in entity management configuration file.", exception);
		}

		return userIDsToReturn;
	}

	private Set getUIDSetFromEntitySet(Set entitySet)
	{
		Set uidSetToReturn = new HashSet();

		Iterator entitySetIterator = entitySet.iterator();
		while (entitySetIterator.hasNext())
		{
			UniquelyIdentifiable nextEntity = (UniquelyIdentifiable)entitySetIterator.next();
			uidSetToReturn.add(nextEntity.getUID());
		}

		return uidSetToReturn;
	}

	// -2147483647 is the legacy group ID marking a query for ungrouped users.
	public void filterByUngrouped()
	{
		// Each call adds another marker, and removeAllFilters is the only shown way to clear it.
		filterStandardGroupIDs.add(new Integer(-2147483647));
	}

	public boolean isFilteredByUngrouped()
	{
		// contains compares by equals, so a new Integer with the same value matches the stored
		// marker.
		return filterStandardGroupIDs.contains(new Integer(-2147483647));
	}

	public void removeAllFilters()
	{
		// All three filter lists are cleared together. parentRelationshipFilterOperator is left as
		// it was.
		filterStandardGroupIDs.clear();
		filterStandardGroupUIDs.clear();
		filterSystemGroups.clear();
	}

	/**
	 * Return the Collection of group unique IDs to filter by.
	 */
	public Collection filterGroupUIDs()
	{
		// A HashSet, so a group added more than once is returned once.
		Set groupIDsToReturn = new HashSet();

		// Add the standard groups.
		groupIDsToReturn.addAll(filterStandardGroupUIDs);

		// Add the unique IDs of system groups.
		Iterator filterSystemGroupsIterator = filterSystemGroups.iterator();
		while (filterSystemGroupsIterator.hasNext())
		{
			UniquelyIdentifiable nextSystemGroup = (UniquelyIdentifiable)filterSystemGroupsIterator.next();
			groupIDsToReturn.add(nextSystemGroup.getUID());
		}

		return groupIDsToReturn;
	}

	/**
	 * Adds a mapping between a LegacyUserEntity property and a legacy method
	 * with the corresponding arguments.
	 */
	private static void addPropertyToLegacyMethodMapping(Map mappingStore,
																String propertyID,
																Class legacyClass,
																String legacyMethodName,
																Class[] methodParameters)
		throws NoSuchMethodException
	{
		// Throws NoSuchMethodException when UserQuery has no public method with this name and
		// exact parameter types.
		Method mappedMethod = ReflectionUtils.getMethod(
			legacyClass,
			legacyMethodName,
			methodParameters);
		// A second put for the same property replaces the earlier method.
		mappingStore.put(propertyID, mappedMethod);
	}

	/**
	 * Class.forName, rethrowing ClassNotFoundException as NoClassDefFoundError.
	 */
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			// This Error is not caught by the NoSuchMethodException handler in the static block.
			// It propagates, and the class fails to initialise.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
