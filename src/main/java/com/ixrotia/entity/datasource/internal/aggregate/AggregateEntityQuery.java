package com.ixrotia.entity.datasource.internal.aggregate;

import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityNotFoundException;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityProperty;
import com.ixrotia.entity.EntityQueryManager;
import com.ixrotia.entity.EntityQueryResults;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.ParentEntity;
import com.ixrotia.entity.QueryResultsFormatter;
import com.ixrotia.entity.QueryTerm;
import com.ixrotia.entity.datasource.DataSource;
import com.ixrotia.entity.datasource.external.DataSourceEntity;
import com.ixrotia.entity.datasource.external.DataSourceEntityQuery;
import com.ixrotia.entity.implementations.generic.EmptyQueryResults;
import com.ixrotia.entity.implementations.generic.EntityMembershipFilter;
import com.ixrotia.entity.implementations.generic.FilteredEntityQueryResults;
import com.garderen.portal.log.LogWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs a query against an aggregate data source. Each term goes to the delegate data source that
 * supports its property, and delegate entities come back wrapped as AggregateEntity objects.
 */
public class AggregateEntityQuery extends DataSourceEntityQuery {

	private static final LogWrapper LOG = new LogWrapper(AggregateEntityQuery.class, "com.ixrotia.entity.datasource.internal.aggregate");
	//The aggregate data source this query runs against
	AggregateDataSource aggregateDataSource;

	public AggregateEntityQuery(EntityType entityTypeToQuery, QueryResultsFormatter resultsFormatter, AggregateDataSource aggregateDataSource) {

		super(entityTypeToQuery, resultsFormatter);
		this.aggregateDataSource = aggregateDataSource;
	}

	/**
	 * Groups the query terms by the data source that supports each property. With one source, the
	 * query passes straight through and its results can stream. With several, each source runs its
	 * share and the lists are merged in memory.
	 */
	public EntityQueryResults runQueryRawResultsImpl() throws EntityPersistenceException {

		EntityType entityType = getEntityTypeToQuery();
		EntityQueryResults results = new EmptyQueryResults();

		//Map of data sources to the set of property IDs each one supports
		HashMap dataSources = new HashMap();
		// With no terms the map gets exactly one entry, so the single-source branch below is
		// always taken.
		if (this.queryTerms().size() != 0) {

			//For each query term in the aggregate query, find out which data source
			//supports the specified field.
			Iterator queryTermIterator = this.queryTerms().iterator();
			while (queryTermIterator.hasNext()) {

				QueryTerm queryTerm = (QueryTerm) queryTermIterator.next();
				EntityProperty property = queryTerm.getProperty();
				String property_id = property.getID();

				// Properties backed by the same data source collect into one set, so each source
				// gets only one sub-query.
				DataSource dataSource = aggregateDataSource.getSupportingDataSource(entityType, property_id);
				if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
					StringBuffer b = new StringBuffer();
					b.append("AggregateEntityQuery.runQueryRawResultsImpl(): adding datasource ");
					b.append(dataSource.getDataSourceConfig().getID());
					b.append(" to query for property ");
					b.append(property_id);
					LOG.debug(b.toString());
				}

				//Add this property name to the list for the specified data source
				Set dataSourceFieldsSet = (Set) dataSources.get(dataSource);
				//If we haven't yet encountered fields mapping to this data source, create the set to hold them
				if (dataSourceFieldsSet == null) {
					dataSourceFieldsSet = new HashSet();
				}

				dataSourceFieldsSet.add(property_id);
				dataSources.put(dataSource, dataSourceFieldsSet);

			}//WHILE

		} else {

			//If we weren't passed any fields to query on, we simply want to get
			//all data matching the type.  Use the first data source to get 
			//everything.
			DataSource dataSource = (DataSource) aggregateDataSource.getDataSources(entityType).get(0);
			// The empty set means the delegate query carries no terms and returns every entity of
			// the type.
			dataSources.put(dataSource, new HashSet());
		} //IF/ELSE

		try {

			//This query is against a single datasource
			if (dataSources.keySet().size() == 1) {

				DataSource dataSource = (DataSource) dataSources.keySet().iterator().next();
				results = handleSingleDataSourceQuery(dataSource, false);

			} else //This query is against multiple datasources
			{
				results = handleMultiDataSourceQuery(dataSources);
			}

		} catch (AggregateForeignKeyException afke) {
			// Rethrown wrapped because this method declares only EntityPersistenceException.
			throw new EntityPersistenceException(afke);
		}

		return results;
	}

	/**
	 * Runs against the primary data source with cleanup on. Delegate entities that fail to become
	 * aggregate entities are passed to cleanupEntity instead of only being skipped.
	 */
	public EntityQueryResults runQueryCleanup() throws EntityPersistenceException, AggregateForeignKeyException {

		EntityType entityType = getEntityTypeToQuery();
		DataSource dataSource = aggregateDataSource.getPrimaryDataSource(entityType);

		return handleSingleDataSourceQuery(dataSource, true);
	}

	/**
	 * Parent filters whose relationship is owned by this data source are pushed into the delegate
	 * query. For LDAP this happens only when the filter operator is AND. Any filter not pushed
	 * down is applied afterwards with a membership filter over the results.
	 */
	private EntityQueryResults handleSingleDataSourceQuery(DataSource dataSource, boolean cleanup) throws EntityPersistenceException, AggregateForeignKeyException {

		//Make a local copy of the parent entity filters so we can remove the processed ones
		//If we can't process them all, return a FilteredEntityQueryResults of the results
		List unprocessedParentRelationshipFilter = new ArrayList(getParentRelationshipFilters());

		EntityType entityType = getEntityTypeToQuery();
		EntityQueryResults results = new EmptyQueryResults();
		DataSourceEntityQuery subQuery;
		String dataSourceID = dataSource.getDataSourceConfig().getID();

		//Determine if the delegate data source can't sort by the requested property, so we must sort in memory
		EntityProperty sortBy = getResultsFormatter().getSortBy();
		// For example, sorting by a property that only another source supports means this delegate
		// can't order its rows, so sorting happens after conversion.
		boolean inMemorySortingNeeded = (sortBy != null && !dataSource.getPropertiesSupported(entityType).contains(sortBy.getID()));

		//Set up the QueryResultsFormatter for the delegate query; when sorting in memory, the delegate doesn't sort
		QueryResultsFormatter subQueryResultsFormatter = inMemorySortingNeeded ? getUnsortedQueryResultsFormatter(entityType) : getResultsFormatter();
		subQuery = dataSource.createQuery(entityType, subQueryResultsFormatter);
		subQuery.setOperator(this.getOperator());
		subQuery.setParentRelationshipFilterOperator(this.getParentRelationshipFilterOperator());

		boolean queryTermsExist = false;
		Iterator termIterator = this.queryTerms().iterator();
		while (termIterator.hasNext()) {

			QueryTerm term = (QueryTerm) termIterator.next();
			subQuery.addTerm(term.getProperty().getID(), term.getOperator(), term.getValue());
			queryTermsExist = true;

		}

		//Try to add any parent entity filters to the delegate entity query
		Set parentFilters = this.getParentRelationshipFilters();

		//See if we are using an optimized getChildren flow
		if (aggregateDataSource.useGetChildrenForQueryInOneGroup && !queryTermsExist && parentFilters.size() == 1) {

			// This shortcut skips the delegate query entirely: with no terms and exactly one
			// parent filter, the parent's children are the answer.
			LinkedList aggregateEntities = new LinkedList();
			ParentEntity parent = (ParentEntity) parentFilters.toArray()[0];
			Set children = parent.getChildren(entityType, false);

			aggregateEntities.addAll(children);

			//Sort the aggregate entities based on the sortBy property defined by the QueryResultsFormatter
			sortAggregateEntities(aggregateEntities);

			// Returned before the parent-filter loop, so no membership filter is wrapped around
			// these results.
			return new InMemoryAggregateEntityQueryResults(aggregateEntities);
		}

		//For each parent entity relationship filter, see if we can pass it through to the delegate datasource
		Iterator parentFilterIterator = parentFilters.iterator();
		while (parentFilterIterator.hasNext()) {

			ParentEntity parent = (ParentEntity) parentFilterIterator.next();

			//See if we can process this filter in the delegate data source
			DataSource relationshipDataSource = aggregateDataSource.getDataSource(parent.getEntityType().getID(), entityType.getID());

			//If a parent entity filter can be applied to the delegate query, do so
			if (dataSourceID.equals(relationshipDataSource.getDataSourceConfig().getID()) &&
			//For LDAP only when the parent filter operator is AND
				!(dataSourceID.equals("vgn:datasource.ldap") && !subQuery.getParentRelationshipFilterOperator().equals("AND"))) {

				// Removal takes out the first equal element of the copy; only filters never pushed
				// down stay in it.
				subQuery.addParentRelationshipFilter(parent);

				//Remove it from our list of unprocessedParentRelationshipFilter to keep track of what's left
				unprocessedParentRelationshipFilter.remove(parent);
			}
		}

		//Send the query through to the delegate data source
		EntityQueryResults subQueryResults = subQuery.runQueryRawResultsImpl();

		//If the delegate data source can't sort the results, load them all and sort them in memory
		if (inMemorySortingNeeded) {

			// All delegate results are read into memory before sorting, so memory use grows with
			// the result count.
			LinkedList aggregateEntities = new LinkedList();

			//Convert each delegate entity into an aggregate entity
			while (subQueryResults.hasNext()) {

				DataSourceEntity currentEntity = (DataSourceEntity) subQueryResults.next();
				try {
					aggregateEntities.add(new AggregateEntity(entityType, aggregateDataSource, currentEntity));
				} catch (EntityNotFoundException enfe) {

					// This entity could not be assembled into an aggregate entity. In cleanup mode
					// it is handed to cleanupEntity; otherwise it is just left out of the results.
					if (cleanup) {
						aggregateDataSource.cleanupEntity(currentEntity);
					} else if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
						StringBuffer b = new StringBuffer();
						b.append("AggregateEntityQuery.handleSingleDataSourceQuery(): ");
						b.append("skip delegate entity ");
						b.append(currentEntity.getUID());
						b.append(", from datasource ");
						b.append(dataSourceID);
						b.append(", because it's probaly stale");
						LOG.debug(b.toString());
					}
				}
			}
			// The delegate results are fully consumed at this point, so they can be closed. The
			// in-memory results' close() does nothing.
			subQueryResults.close();

			//Sort the aggregate entities based on the sortBy property defined by the QueryResultsFormatter
			sortAggregateEntities(aggregateEntities);
			results = new InMemoryAggregateEntityQueryResults(aggregateEntities);

		} else //If the delegate sorted the results, pass them back wrapped in an AggregateEntityQueryResults
		{
			// Streaming path: conversion, skipping and cleanup happen lazily during iteration, and
			// size() reports the delegate's own count.
			results = new AggregateEntityQueryResults(aggregateDataSource, entityType, subQueryResults, cleanup);
		}

		//Add a filter to remove any child objects that relationships weren't found for
		if (unprocessedParentRelationshipFilter.size() > 0) {
			Set parentEntityFilters = new HashSet();
			parentEntityFilters.add(new EntityMembershipFilter(unprocessedParentRelationshipFilter));
			// Parent filters not handled by the delegate are enforced here by filtering the
			// results.
			results = new FilteredEntityQueryResults(results, parentEntityFilters);
		}

		return results;
	}

	/**
	 * Takes the type's default formatter and sets its sortBy to "do_not_sort" so the delegate
	 * returns unordered rows.
	 */
	protected static QueryResultsFormatter getUnsortedQueryResultsFormatter(EntityType entityType) {
		QueryResultsFormatter qrf = null;

		EntityManager manager = EntityManager.getEntityManager(entityType.getID());
		EntityQueryManager qm = manager.getQueryManager(entityType);
		qrf = qm.getDefaultResultsFormatter(entityType);

		//Set the delegate query to do no sorting; the aggregate entities are sorted in memory
		qrf.setSortBy("do_not_sort");

		return qrf;
	}

	/**
	 * Each source gets only its own terms. Its entities are converted, then the lists are
	 * combined: intersection for AND, union otherwise, followed by an in-memory sort. For example,
	 * if source A yields {x,y} and source B yields {y,z}, AND gives [y] and OR gives x, y and z.
	 */
	private EntityQueryResults handleMultiDataSourceQuery(Map dataSources) throws EntityPersistenceException, AggregateForeignKeyException {

		//Make a local copy of the parent entity filters so we can remove the processed ones
		//If we can't process them all, return a FilteredEntityQueryResults of the results
		List unprocessedParentRelationshipFilter = new ArrayList(getParentRelationshipFilters());

		//Initialize some variables used in the loop below
		EntityType entityType = getEntityTypeToQuery();
		EntityQueryResults subQueryResults;
		DataSourceEntityQuery subQuery;

		//container for the list ofresults retuend from each datasource
		List subQueryResultLists = new LinkedList();

		// Delegates never sort, since merging would lose their order anyway; the final order comes
		// from sortAggregateEntities. This one formatter instance is shared by every delegate
		// query.
		QueryResultsFormatter delegateFormatter = AggregateEntityQuery.getUnsortedQueryResultsFormatter(entityType);

		//For each datasource, create a DataSourceQuery with it's portion of the query and get
		//a list of the matching DataSourceEntities back
		Iterator dataSourceIterator = dataSources.keySet().iterator();
		while (dataSourceIterator.hasNext()) {

			DataSource dataSource = (DataSource) dataSourceIterator.next();
			String dataSourceID = dataSource.getDataSourceConfig().getID();
			Set fieldsToQuery = (Set) dataSources.get(dataSource);

			subQuery = dataSource.createQuery(entityType, delegateFormatter);
			subQuery.setOperator(this.getOperator());
			subQuery.setParentRelationshipFilterOperator(this.getParentRelationshipFilterOperator());

			//Loop through all the aggregate query terms. If the current field maps to this
			//datasource, add it to the DataSourceQuery.
			Iterator queryTermIterator = this.queryTerms().iterator();
			while (queryTermIterator.hasNext()) {

				QueryTerm aggregateTerm = (QueryTerm) queryTermIterator.next();
				String fieldName = aggregateTerm.getProperty().getID();

				// Terms on properties mapped to other sources are left out, so each delegate
				// filters only on its own properties.
				if (fieldsToQuery.contains(fieldName)) {
					subQuery.addTerm(aggregateTerm.getProperty().getID(), aggregateTerm.getOperator(), aggregateTerm.getValue());
				}
			}

			//For each parent entity relationship filter, see if we can pass it through to the delegate datasource
			Set parentFilters = this.getParentRelationshipFilters();
			Iterator parentFilterIterator = parentFilters.iterator();
			while (parentFilterIterator.hasNext()) {

				Entity parent = (Entity) parentFilterIterator.next();

				//If the current datasource supports the parent relationship, see if we can process the filter in the datasource
				DataSource relationshipDataSource = aggregateDataSource.getDataSource(parent.getEntityType().getID(), entityType.getID());

				//Add the parent entity filter to the delegate query
				if (dataSourceID.equals(relationshipDataSource.getDataSourceConfig().getID()) &&
				//For LDAP only when the parent filter operator is AND
					!(dataSourceID.equals("vgn:datasource.ldap") && !subQuery.getParentRelationshipFilterOperator().equals("AND"))) {

					// A filter is pushed to whichever source owns its relationship; the copy loses
					// it at most once.
					subQuery.addParentRelationshipFilter(parent);

					//Remove it from our list of unprocessedParentRelationshipFilter to keep track of what's left.
					//Only with AND does the intersection carry this source's filtering into the final results.
					if (getOperator().equals("AND")) {
						unprocessedParentRelationshipFilter.remove(parent);
					}
				}
			}

			//Send the query through to the delegate data source
			subQueryResults = subQuery.runQueryRawResultsImpl();
			List subQueryAggregateEntities = new LinkedList();

			//Convert each delegate entity into an aggregate entity
			while (subQueryResults.hasNext()) {

				DataSourceEntity currentEntity = (DataSourceEntity) subQueryResults.next();
				try {
					subQueryAggregateEntities.add(new AggregateEntity(entityType, aggregateDataSource, currentEntity));
				} catch (EntityNotFoundException enfe) {

					if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
						StringBuffer b = new StringBuffer();
						b.append("AggregateEntityQuery.handleMultiDataSourceQuery(): ");
						b.append("skip delegate entity ");
						b.append(currentEntity.getUID());
						b.append(", from datasource ");
						b.append(dataSourceID);
						b.append(", because it's probably stale");
						LOG.debug(b.toString());
					}
				}
			}

			subQueryResults.close();

			// An empty list is still added, so one source with no matches empties the AND
			// intersection.
			subQueryResultLists.add(subQueryAggregateEntities);

		} //WHILE - for each data source

		//Once we've finished getting aggregate entities from each data source, merge
		//them together based on which query operator is specified
		List aggregateEntities = new LinkedList();

		//If the specifed operator is AND, get the intersection of all the lists
		if (getOperator().equals("AND")) {

			//Start with the first set
			aggregateEntities.addAll((List) subQueryResultLists.get(0));

			//Get the intersection of the rest of the lists
			for (int i = 1; i < subQueryResultLists.size(); i++) {
				// Matching across sources relies on equals() between the converted entities.
				aggregateEntities.retainAll((List) subQueryResultLists.get(i));
			}

		} else {

			//Get the total list using a set to automatically remove duplicates
			Set totalSet = new HashSet();

			// The HashSet drops duplicates by equals/hashCode and loses list order; the sort below
			// sets the order again.
			Iterator listIterator = subQueryResultLists.iterator();
			while (listIterator.hasNext()) {
				totalSet.addAll((List) listIterator.next());
			}

			aggregateEntities.addAll(totalSet);

		}

		//Sort the aggregate entities based on the sortBy property defined by the QueryResultsFormatter
		sortAggregateEntities(aggregateEntities);

		EntityQueryResults results = new InMemoryAggregateEntityQueryResults(aggregateEntities);

		//Add a filter to remove any child objects that relationships weren't found for
		if (unprocessedParentRelationshipFilter.size() > 0) {
			Set parentEntityFilters = new HashSet();
			parentEntityFilters.add(new EntityMembershipFilter(unprocessedParentRelationshipFilter));
			results = new FilteredEntityQueryResults(results, parentEntityFilters);
		}

		return results;
	}

	/**
	 * Sorts in place by the formatter's sortBy. Null values count as smallest, and false sorts
	 * before true. Descending order reverses the ascending result, so nulls end up last. With no
	 * sortBy the order is left unchanged.
	 */
	private void sortAggregateEntities(List aggregateEntities) {
		//Sort the aggregate entities based on the sortBy property defined by the QueryResultsFormatter
		final EntityProperty sortProperty = getResultsFormatter().getSortBy();
		if (sortProperty != null) {

			Collections.sort(aggregateEntities, new Comparator() {
				public int compare(Object o1, Object o2) {

					//Order the entities based on the property specified as the sort property
					if (sortProperty.getDataType().equals(Boolean.class)) {
						Boolean a = (Boolean) ((Entity) o1).getProperty(sortProperty.getID());
						Boolean b = (Boolean) ((Entity) o2).getProperty(sortProperty.getID());

						//Handle null values
						if (a == null && b != null) {
							return -1;
						} else if (a != null && b == null) {
							return 1;
						} else if (a == null && b == null) {
							return 0;
						}

						if (!a.booleanValue() && b.booleanValue()) {
							return -1;
						} else if (a.booleanValue() && !b.booleanValue()) {
							return 1;
						} else {
							return 0;
						}

					} else {

						// Non-boolean sort values are cast to Comparable and must be mutually
						// comparable.
						Comparable p1 = (Comparable) ((Entity) o1).getProperty(sortProperty.getID());
						Comparable p2 = (Comparable) ((Entity) o2).getProperty(sortProperty.getID());

						//Handle null values
						if (p1 == null && p2 == null) {
							return 0;
						} else if (p1 == null && p2 != null) {
							return -1;
						} else if (p1 != null && p2 == null) {
							return 1;
						}

						return p1.compareTo(p2);
					}
				}
			});

			// Collections.sort is stable, so reversing it also reverses the order of equal
			// elements.
			if (getResultsFormatter().getSortOrder().equals("descending")) {
				Collections.reverse(aggregateEntities);
			}
		}
	}
}
