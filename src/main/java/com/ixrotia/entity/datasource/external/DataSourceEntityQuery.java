package com.ixrotia.entity.datasource.external;

import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityQuery;
import com.ixrotia.entity.EntityQueryResults;
import com.ixrotia.entity.EntityRelation;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.IllegalEntityRelationshipException;
import com.ixrotia.entity.ParentEntity;
import com.ixrotia.entity.QueryResultsFormatter;
import com.ixrotia.entity.implementations.generic.CollectionQueryResults;
import com.ixrotia.entity.implementations.generic.EmptyQueryResults;
import com.ixrotia.entity.implementations.generic.IntersectedQueryResults;
import com.ixrotia.entity.implementations.generic.ResultsLockedException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public abstract class DataSourceEntityQuery extends EntityQuery {

	/** Logger */
	private static final LogWrapper LOG = new LogWrapper(DataSourceEntityQuery.class,
			"com.ixrotia.entity.datasource.external");

	/** A map of lists of parent relationship filters, keyed by parent entity type */
	private HashMap parentFiltersByEntityType = new HashMap();

	/** A set of parent relationship filters regardless of entity type */
	private Set parentFilters = new HashSet();

	/** Private no-arg constructor */
	private DataSourceEntityQuery() {
		this(null, null);
	}

	/**
	 * Creates a new <code>DataSourceEntityQuery</code> instance.
	 *
	 * @param entityTypeToQuery the type of entities being queried for
	 * @param resultsFormatter object implementing QueryResultsFormatter that was passed in
	 */
	public DataSourceEntityQuery(EntityType entityTypeToQuery, QueryResultsFormatter resultsFormatter) {
		super(entityTypeToQuery, resultsFormatter);
	}

	/**
	 * Runs the query in the database and retrieves the raw set of results without
	 * regard to operations like sorting, paging, or filtering.
	 *
	 * @return the raw results
	 * @throws EntityPersistenceException if anything goes wrong persisting the entity
	 */
	public EntityQueryResults runQueryRawResults() throws EntityPersistenceException {

		// Bundle up raw results with iterators that optimize retrieval of data
		return new DataSourceEntityQueryResults(this, runQueryRawResultsImpl());
	}

	/**
	 * Runs the query in the database and retrieves the raw set of results without
	 * regard to operations like sorting, paging, or filtering.
	 *
	 * @param listGenerationFilters the filters to be used in list generation
	 * @return the raw results
	 * @throws EntityPersistenceException if anything goes wrong persisting the entity
	 */
	public EntityQueryResults runQueryRawResults(List listGenerationFilters)
			throws EntityPersistenceException {

		// Bundle up raw results with iterators that optimize retrieval of data
		return new DataSourceEntityQueryResults(this, runQueryRawResultsImpl(), listGenerationFilters);
	}

	/**
	 * Runs the query in the database and retrieves the raw set of results without
	 * regard to operations like sorting, paging, or filtering.  Subclasses must
	 * provide implementation since EntityQuery does not deal with specific type
	 * of results.  Implementation may provide value objects that cache database
	 * results to provide the optimum of performance and memory use.
	 *
	 * @return the raw results
	 * @throws EntityPersistenceException if anything goes wrong persisting the entity
	 */
	public abstract EntityQueryResults runQueryRawResultsImpl()
		throws EntityPersistenceException;

	/**
	 * Returns whether or not paged queries are supported.  Base implementation
	 * returns false.  Subclasses must override and implement paged queries if they
	 * wish to make use of the <code>runQueryRawResultsImpl(Entity, int)</code>
	 * optimized data source paged queries.
	 *
	 * @return true if paged queries are supported (overridden method MUST implement
	 *			<code>runQueryRawResultsImpl(Entity, int)</code>)
	 */
	protected boolean supportPagedQueries() {
		return false;
	}

	/**
	 * Runs the query in the database and retrieves the raw set of results beginning
	 * with the given first entity up to the number of entities returned.
	 *
	 * @param firstEntityToReturn the first entity to return
	 * @param pageSize the number of entities to return
	 * @return raw set of results beginning with the first entity up to the number of entities returned
	 * @throws EntityPersistenceException if some data-access error occurs
	 * @throws UnsupportedOperationException if paging is not supported by the data source
	 */
	protected EntityQueryResults runQueryRawResultsImpl(Entity firstEntityToReturn, int pageSize)
			throws EntityPersistenceException, UnsupportedOperationException {
		throw new UnsupportedOperationException("Data source doesn't support paged queries");
	}

	/**
	 * Filters the returned results by the given parent entity.  NOTE: This method is used by the entity query
	 * framework.  Subclasses may optimize a query by adding the filter to the query clause.  An example is
	 * parentID IN ('id1', 'id2', 'id3').  All queries MUST check the
	 * <code>getParentRelationshipFilters()</code> to verify the data meets the parent filter criteria.
	 * 
	 * @param parentEntityToFilterBy the parent entity used to filter children
	 * @throws UnsupportedOperationException if the parent entity cannot be filtered by.
	 * @throws EntityPersistenceException if some data-access error occurs
	 */
	public void addParentRelationshipFilter(Entity parentEntityToFilterBy)
			throws EntityPersistenceException,
					IllegalEntityRelationshipException,
					UnsupportedOperationException {

		// The relation is looked up from the queried type toward the parent's type. A null
		// parentEntityToFilterBy fails here with NullPointerException.
		EntityRelation parentEntityRelation = getEntityTypeToQuery().getValidParentRelation(
			parentEntityToFilterBy.getEntityType());

		// if filtering by parent not supported, throw exception
		if (!parentEntityRelation.canSearch()) {
			// The throw comes before either filter collection is touched, so a rejected parent
			// leaves the query unchanged.
			StringBuffer exceptionMessage = new StringBuffer();
			exceptionMessage.append("[Entity Management] DataSourceEntityQuery.addParentRelationshipFilter(): ");
			exceptionMessage.append("The datasource system doesn't support filtering by ");
			exceptionMessage.append(parentEntityToFilterBy.getEntityType().getID());
			exceptionMessage.append(" for entity type ");
			exceptionMessage.append(getEntityTypeToQuery().getID());

			throw new UnsupportedOperationException(exceptionMessage.toString());
		}

		Set newEntityFilters = new HashSet();

		// add parent entity to filter set and filter set
		newEntityFilters.add(parentEntityToFilterBy);
		// The flat set is kept in step with the per-type map. getParentRelationshipFilters() and
		// getParentRelationshipFiltersUIDs() see every parent, whatever its type.
		parentFilters.add(parentEntityToFilterBy);

		// searching by children is not supported
		boolean includeChildren = false;

		// search by children as well, if specified and allowed
		if (includeChildren) {
			ParentEntity parent = (ParentEntity)parentEntityToFilterBy;
			Set childEntities = parent.getChildren(parentEntityToFilterBy.getEntityType(), true);

			Iterator childEntitiesIterator = childEntities.iterator();
			while (childEntitiesIterator.hasNext()) {

				// get next entity
				Entity nextEntity = (Entity) childEntitiesIterator.next();

				// filter by next entity
				newEntityFilters.add(nextEntity);
				parentFilters.add(nextEntity);
			}
		}

		// Filters build up across calls until resetFilters(). Adding the same parent twice leaves
		// one entry, because sets drop duplicates by equals/hashCode.
		Set oldEntityFilters = (Set)parentFiltersByEntityType.get(parentEntityToFilterBy.getEntityType());
		if (oldEntityFilters != null) {
			oldEntityFilters.addAll(newEntityFilters);
		} else {
			oldEntityFilters = newEntityFilters;
		}
		// The put is needed only on the first filter of a type. When a set already existed, it
		// stores the same object again.
		parentFiltersByEntityType.put(parentEntityToFilterBy.getEntityType(), oldEntityFilters);
	}

	/**
	 * Resets all filters
	 */
	protected void resetFilters() {
		// New collections replace the old ones instead of clearing them. Sets or key views already
		// handed out by the getters keep their previous contents.
		parentFiltersByEntityType = new HashMap();
		parentFilters = new HashSet();
	}

	/**
	 * Gets a set of the parent relationship filters registered for the specified entity type.
	 * If no filters exist for the specified entity, a new empty set will be registered and returned.
	 * 
	 * @param parentEntityType an entity type
	 * @return a set of the parent filters of the specified type
	 */
	protected Set getParentRelationshipFilters(EntityType parentEntityType) {
		// A lookup miss registers a new empty set under this type. That type then shows up in
		// getParentRelationshipTypes() even though nothing filters by it, and later adds through
		// the returned set go straight into the query's filters.
		Set returnSet = (Set)parentFiltersByEntityType.get(parentEntityType);
		if (returnSet == null) {
			returnSet = new HashSet();
			parentFiltersByEntityType.put(parentEntityType, returnSet);
		}

		return returnSet;
	}

	/**
	 * Gets a set of the parent relationship filters registered
	 * for the specified entity type ID.
	 *
	 * @param parentEntityTypeID an entity type ID
	 * @return a set of the parent filters of the specified type
	 */
	protected Set getParentRelationshipFilters(String parentEntityTypeID) {
		EntityType parentEntityType =
			EntityManager.getEntityManager(parentEntityTypeID).getEntityType(parentEntityTypeID);

		return getParentRelationshipFilters(parentEntityType);
	}

	/**
	 * Gets a set of all parent relationship filters registered
	 * for this query.
	 *
	 * @return a set of all parent filters for this query
	 */
	protected Set getParentRelationshipFilters() {
		// Returns the live internal set, not a copy. Changes made by the caller change this
		// query's filters.
		return parentFilters;
	}

	/**
	 * Gets a set of the parent relationship filter types registered
	 * for this query.  The set contains EntityType objects.
	 *
	 * @return a set of parent filter types for this query
	 */
	protected Set getParentRelationshipTypes() {
		// The key set is a live view of the map, so it tracks later adds and includes types
		// registered empty by a lookup.
		return parentFiltersByEntityType.keySet();
	}

	/**
	 * Returns all parent system group parent relationship filters.
	 *
	 * @return parent system group parent filters
	 */
	protected Set getSystemGroupParentRelationshipFilters() {
		// Looks up by type ID, so calling this also registers an empty set for that type if none
		// exists.
		return getParentRelationshipFilters("epi:usergroup.system.standard");
	}

	/**
	 * Returns all parent standard group parent relationship filters.
	 *
	 * @return parent standard group parent filters
	 */
	protected Set getStandardGroupParentRelationshipFilters() {
		return getParentRelationshipFilters("epi:usergroup.standard");
	}

	/**
	 * Returns all members of the parent system group parent relationship filters.
	 *
	 * @return all members of the parent system group parent filters
	 */
	protected Set getSystemGroupParentRelationshipFiltersMembers()
			throws EntityPersistenceException {

		Set entitiesToReturn = new HashSet();
		Iterator filterSystemGroupsIterator = getSystemGroupParentRelationshipFilters().iterator();
		while (filterSystemGroupsIterator.hasNext()) {
			// Every filter stored under this type must be a ParentEntity, or the cast throws
			// ClassCastException.
			ParentEntity groupToFilterBy = (ParentEntity)filterSystemGroupsIterator.next();
			// Members are collected as a union over all filter groups. An entity in two groups
			// appears once.
			entitiesToReturn.addAll(groupToFilterBy.getChildren(getEntityTypeToQuery(), false));
		}

		return entitiesToReturn;
	}

	/**
	 * Returns the uids of members of the parent system group parent relationship filters.
	 *
	 * @return the uids of members of the parent system group parent filters
	 */
	protected Set getSystemGroupParentRelationshipFiltersMemberUIDs()
			throws EntityPersistenceException {

		Set entitiesUIDsToReturn = new HashSet();
		Iterator filterSystemGroupsIterator = getSystemGroupParentRelationshipFilters().iterator();
		while (filterSystemGroupsIterator.hasNext()) {
			ParentEntity groupToFilterBy = (ParentEntity)filterSystemGroupsIterator.next();
			Set childEntities = groupToFilterBy.getChildren(getEntityTypeToQuery(), false);
			// The union is taken over UIDs, so members shared by several groups give one UID each.
			entitiesUIDsToReturn.addAll(getUIDs(childEntities));
		}

		return entitiesUIDsToReturn;
	}

	/**
	 * Returns all parent relationship filter entity UIDs.
	 *
	 * @return all parent relationship filter entity uids
	 */
	public Collection getParentRelationshipFiltersUIDs() {
		Set uidsToReturn = new HashSet();
		Iterator filtersIterator = getParentRelationshipFilters().iterator();
		while (filtersIterator.hasNext()) {
			Entity entity = (Entity)filtersIterator.next();
			uidsToReturn.add(entity.getUID());
		}

		return uidsToReturn;
	}

	/**
	 * Processes the query results list and performs a set intersection as necessary.
	 * Subclasses may override.
	 *
	 * @param queryResultsList the list of query results to process
	 * @return the query results after any set intersection
	 */
	protected EntityQueryResults processQueryResultsList(List queryResultsList) {

		EntityQueryResults resultsToReturn = null;

		// if list is empty, return new empty query results
		if (queryResultsList.isEmpty()) {
			// An empty list gives empty results rather than null. A null list throws
			// NullPointerException.
			resultsToReturn = new EmptyQueryResults();
		} else {

			// if list only contains one result, return it
			if (queryResultsList.size() == 1) {
				// A single result is returned as is, without wrapping or intersecting it.
				resultsToReturn = (EntityQueryResults) queryResultsList.get(0);
			} else {
				resultsToReturn = createIntersectedResults(queryResultsList);
			}
		}

		return resultsToReturn;
	}

	/**
	 * Wraps a single Entity in an EntityQueryResults object
	 *
	 * @param resultToWrap the Entity to wrap in an EntityQueryResults object
	 * @return an EntityQueryResults object wrapping the given Entity
	 */
	protected EntityQueryResults wrapSingleResultInQueryResults(Entity resultToWrap) {

		Collection singleResultCollection = new LinkedList();
		singleResultCollection.add(resultToWrap);
		return new CollectionQueryResults(singleResultCollection);
	}

	/**
	 * Converts the given List of query results into an IntersectedQueryResults
	 * object which intersected all the Entities from each query result into a
	 * single result.
	 *
	 * @param queryResultsList the query results List to intersect
	 * @return the query results List intersected into a single query results set
	 */
	private EntityQueryResults createIntersectedResults(List queryResultsList) {
		//
		// try and use intersected set
		//

		IntersectedQueryResults intersectedQueryResults = new IntersectedQueryResults(super.getResultsFormatter());
		try {
			Iterator queryResultsIterator = queryResultsList.iterator();
			while (queryResultsIterator.hasNext()) {
				// When addResults throws, the later results are never added, so the returned
				// object intersects only the ones before it.
				intersectedQueryResults.addResults((EntityQueryResults)queryResultsIterator.next());
			}
			return intersectedQueryResults;
		} catch (ResultsLockedException exception) {
			LOG.error("DataSourceEntityQuery.createIntersectedResults(): Internal error, please try again.", exception);
		}

		// return the results added so far in case of exception
		return intersectedQueryResults;
	}

	/**
	 * Returns a set of UIDs from a set of any entities implementing UniquelyIdentifiable
	 *
	 * @param entities the entities to get UIDs for
	 * @return a set of the UIDs of the specified entities
	 */
	private Set getUIDs(Set entities) {
		Set uidSetToReturn = new HashSet();
		Iterator entitySetIterator = entities.iterator();
		while (entitySetIterator.hasNext()) {
			// Every element must implement UniquelyIdentifiable, or the cast throws
			// ClassCastException.
			UniquelyIdentifiable nextEntity = (UniquelyIdentifiable)entitySetIterator.next();
			uidSetToReturn.add(nextEntity.getUID());
		}

		return uidSetToReturn;
	}

	/**
	 * Sets the end date for a date operator query.
	 *
	 * @param queryOperatorID the query operator
	 * @param dateQueryValue the date value
	 * @return the end date for a date operator query using the passed parameters
	 */
	protected Timestamp setEndDateForDateQuery(String queryOperatorID, Date dateQueryValue) {

		// get date
		Timestamp timestampToReturn = null;

		// query for after; set end date to be max possible date
		if (queryOperatorID.equals("after")) {
			// "after" has no upper bound, so the end is the largest time a Timestamp can hold.
			timestampToReturn = new Timestamp(Long.MAX_VALUE);
		} else {
			// use date specified by user
			Calendar calendar = Calendar.getInstance();
			// Any operator other than "after" reads dateQueryValue, so it must not be null here.
			// Operators are compared case-sensitively, and a null operator throws
			// NullPointerException.
			calendar.setTime(dateQueryValue);

			// if query for before, roll date back 1 day
			if (queryOperatorID.equals("before")) {
				// Calendar.add carries into the month and year. The first day of a month moves
				// back to the last day of the previous month.
				calendar.add(Calendar.DAY_OF_MONTH, -1);
			}

			// set calendar to be last possible time in given day
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			// Example with a value at 14:20 on day D: "before" ends at D-1 23:59:59.999, and any
			// other operator ends at D 23:59:59.999. Fields are set in the default time zone.
			calendar.set(Calendar.MILLISECOND, 999);

			// build timestamp
			timestampToReturn = new Timestamp(calendar.getTime().getTime());
		}

		// return date
		return timestampToReturn;
	}

	/**
	 * Sets the start date for a date operator query.
	 *
	 * @param queryOperatorID the query operator
	 * @param dateQueryValue the date value
	 * @return the start date for a date operator query using the passed parameters
	 */
	protected Timestamp setStartDateForDateQuery(String queryOperatorID, Date dateQueryValue) {
		Timestamp timestampToReturn;

		// query for before; set start date to be minimum possible date
		if (queryOperatorID.equals("before")) {
			// "before" has no lower bound, so the start is the epoch.
			timestampToReturn = new Timestamp(0);
		} else {
			// use date specified by user
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dateQueryValue);

			// if query for after, set start date to end of day
			if (queryOperatorID.equals("after")) {
				// "after D" therefore runs from D 23:59:59.999 to the far-future end. "before D"
				// runs from the epoch to D-1 23:59:59.999, and any other operator covers the whole
				// day D.
				calendar.set(Calendar.HOUR_OF_DAY, 23);
				calendar.set(Calendar.MINUTE, 59);
				calendar.set(Calendar.SECOND, 59);
				calendar.set(Calendar.MILLISECOND, 999);
			} else {
				// start date begins at beginning of day
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
			}

			// build timestamp
			timestampToReturn = new Timestamp(calendar.getTime().getTime());
		}

		// return date
		return timestampToReturn;
	}
}
