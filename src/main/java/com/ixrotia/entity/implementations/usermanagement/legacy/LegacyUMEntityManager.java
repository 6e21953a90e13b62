package com.ixrotia.entity.implementations.usermanagement.legacy;

import com.ixrotia.common.listgenerator.ListGeneratorException;
import com.ixrotia.common.listgenerator.filter.EntityQueryTermFilter;
import com.ixrotia.common.listgenerator.filter.Filter;
import com.ixrotia.common.listgenerator.filter.UIDTypeFilter;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityManagementException;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityNotFoundException;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityProperty;
import com.ixrotia.entity.EntityQuery;
import com.ixrotia.entity.EntityQueryManager;
import com.ixrotia.entity.EntityQueryResults;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.EntityTypeNotCreatableException;
import com.ixrotia.entity.EntityTypeNotFoundException;
import com.ixrotia.entity.EntityTypeNotSearchableException;
import com.ixrotia.entity.EntityTypeNotSupportedException;
import com.ixrotia.entity.PropertyDataTypeMismatchException;
import com.ixrotia.entity.PropertyNotFoundException;
import com.ixrotia.entity.PropertyNotSearchableException;
import com.ixrotia.entity.PropertyNotUniqueException;
import com.ixrotia.entity.PropertyRequiredException;
import com.ixrotia.entity.QueryOperator;
import com.ixrotia.entity.QueryResultsFormatter;
import com.ixrotia.entity.UniquePropertyValueConflictException;
import com.ixrotia.entity.implementations.generic.FilteredEntityQueryResults;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * Superclass for all legacy entity managers.  When a legacy entity manager
 * returns an Entity instance they will all use the same query manager
 * instance (legacyQueryManager).
 */
abstract public class LegacyUMEntityManager extends EntityManager{

	private static EntityQueryManager legacyQueryManager;

	//the delimeter between EntityType and entity ID in a UID
	static final String UID_TOKEN_DELIMETER = ";";

	protected LegacyUMEntityManager(){
		super();
	}

	public EntityQueryManager getQueryManager(EntityType entityType) throws EntityTypeNotSupportedException,EntityTypeNotSearchableException{
		
		if (!isEntityTypeSupported(entityType.getID())){
			throw new EntityTypeNotSupportedException(entityType.getID());
		}
		if (entityType.isSearchable() == false){
			throw new EntityTypeNotSearchableException(entityType);
		}
		// One query manager is shared by every legacy entity manager. It is created here on first
		// use, after the support and searchable checks have passed.
		if(this.legacyQueryManager==null){
			this.legacyQueryManager=new LegacyUMEntityQueryManager();
		}
		return legacyQueryManager;
	}


	public Entity getEntity(EntityType entityType,String propertyID,Object propertyValue) throws EntityNotFoundException,PropertyNotFoundException,EntityTypeNotSupportedException,PropertyNotUniqueException,EntityPersistenceException,PropertyNotSearchableException,EntityTypeNotSearchableException,PropertyDataTypeMismatchException{

		if (!isEntityTypeSupported(entityType.getID())){
			throw new EntityTypeNotSupportedException(entityType.getID());
		}
		
		EntityQueryResults entityQueryResults = searchForEntityByUniqueProperty(entityType,propertyID,propertyValue);
		// A unique property gives at most one match, and the first one is returned.
		if (entityQueryResults.hasNext() == false){
			entityQueryResults.close();
			throw new EntityNotFoundException(entityType.getID(),propertyID,propertyValue);
		}
		else {
			Entity entityToReturn = (Entity) entityQueryResults.next();
			entityQueryResults.close();
			return entityToReturn;
		}
		
	}

	/**
	 * Returns <code>true</code> if an entity exists in the datastore
	 * with the given entityType and unique, searchable property with the given
	 * value.
	 */
	public boolean entityExists(EntityType entityType,String propertyID,Object propertyValue) throws PropertyNotFoundException,EntityTypeNotSupportedException,PropertyNotUniqueException,PropertyNotSearchableException,EntityTypeNotSearchableException,EntityPersistenceException,PropertyDataTypeMismatchException{

		if (!isEntityTypeSupported(entityType.getID())){
			throw new EntityTypeNotSupportedException(entityType.getID());
		}

		EntityQueryResults entityQueryResults = searchForEntityByUniqueProperty(entityType,propertyID,propertyValue);
		boolean result = entityQueryResults.hasNext();
		entityQueryResults.close();

		return result;
	}

	/**
	 * Searches for an entity with the given entity type having the given propertyValue as
	 * the value for the given property (propertyID).  If the property
	 * isn't unique or if the entity type isn't searchable, then an exception
	 * is thrown.
	 * @return An iterator over entities that matched the given property value and
	 * entity type. If the property value is unique, then there will be at most one result
	 * in this iterator.
	 */
	private EntityQueryResults searchForEntityByUniqueProperty(EntityType entityType,String propertyID,Object propertyValue) throws EntityTypeNotSearchableException,PropertyNotUniqueException,EntityPersistenceException{

		EntityProperty propertyToSearchBy = entityType.getProperty(propertyID);

		if (entityType.isSearchable() == false){
			throw new EntityTypeNotSearchableException(entityType);
		}
		if (propertyToSearchBy.isUnique() == false){
			throw new PropertyNotUniqueException(entityType.getID(),propertyID);
		}

		// The shared query manager is obtained through getQueryManager, which creates it on first use.
		return getQueryManager(entityType).getEntities(entityType,propertyID,propertyValue);
	}

	public Entity createEntity(EntityType entityType, Map initialPropertySettings) throws EntityTypeNotSupportedException,EntityTypeNotCreatableException,PropertyNotFoundException,PropertyRequiredException,UniquePropertyValueConflictException,PropertyDataTypeMismatchException,EntityPersistenceException{

		// Type support, creatability and required keys are checked before createEntityImpl runs.
		// Data types and unique values are left to the subclass.
		verifyEntityCreationData(entityType,initialPropertySettings);
		return createEntityImpl(entityType,initialPropertySettings);
	}

	/**
	 * Verifies that the user would be creatable.
	 */
	protected void verifyEntityCreationData(EntityType entityType, Map initialPropertySettings) throws EntityTypeNotSupportedException,EntityTypeNotCreatableException,PropertyRequiredException{

		if (!isEntityTypeSupported(entityType.getID())){
			throw new EntityTypeNotSupportedException(entityType.getID());
		}

		if (entityType.canCreate() == false){
			throw new EntityTypeNotCreatableException(entityType);
		}
		verifyAllRequiredPropertiesSetInMap(initialPropertySettings,entityType);
	}

	/**
	 * Implementation method of createEntity implemented by subclass.
	 */
	protected abstract Entity createEntityImpl(EntityType entityType, Map initialPropertySettings) throws PropertyDataTypeMismatchException,UniquePropertyValueConflictException,PropertyNotFoundException,EntityPersistenceException,PropertyRequiredException;


	/**
	 * Verifies that all required properties are inputted in the map
	 * either under the property category or an alias of that category
	 */
	private void verifyAllRequiredPropertiesSetInMap(Map initialPropertySettings,EntityType entityType) throws PropertyRequiredException{

		//Iterate through all entity properties
		EntityProperty nextProperty;
		// Only the presence of a key is checked, so a required property mapped to null still
		// passes here.
		for (Iterator iterator = entityType.propertyIterator(); iterator.hasNext();){
			nextProperty = (EntityProperty) iterator.next();
			if (nextProperty.isRequired()){
				//Test if the required property setting is in the map
				//An exception will be thrown if it is not there
				if (!requiredPropertySetInMap(initialPropertySettings,nextProperty)){
					throw new PropertyRequiredException(entityType.getID(),nextProperty.getID());
				}
			}
		}
	}

	/**
	 * Returns <code>true</code> if the given required, entity property is
	 * set in the map (map being that used to set the properties of an entity
	 * about to be created.  A required property is set in the map if either the ID
	 * of the property is used or one of the aliases of the property is used as a key
	 * for the Map.
	 */
	private boolean requiredPropertySetInMap(Map initialPropertySettings,EntityProperty requiredProperty){

		boolean result = false;

		// A null map sets no properties, so any required property makes creation fail.
		if (initialPropertySettings != null){
			if (initialPropertySettings.containsKey(requiredProperty.getID()) == true){
				result = true;

			}
			//If the property ID is not in the map, then check if an
			//alias of the property exists in the map
			else {
				Collection propertyAliases = requiredProperty.getAliases();
				String nextAlias;
				// result only ever changes from false to true. Any one matching alias is enough.
				for (Iterator iterator = propertyAliases.iterator(); iterator.hasNext();){
					nextAlias = (String) iterator.next();
					if (initialPropertySettings.containsKey(nextAlias)){
						result = true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns <code>true</code> if the given UID could be used by this entity manager
	 * or any of its clients entity manager to fetch an entity or PrincipalRole.
	 */
	protected boolean isUIDSupported(String uid){
		boolean result = false;
		if (uid != null){
			// A UID has the form "<entityTypeID>;<rest>", and only the text before the first ';'
			// is used. For example, "typeA;12;x" gives "typeA". A UID with no ';' is never
			// supported.
			int indexOfToken = uid.indexOf(UID_TOKEN_DELIMETER);

			if (indexOfToken == -1){

				result = false;
			}
			else {
				String entityTypeID = uid.substring(0,indexOfToken);
				result = isEntityTypeSupported(entityTypeID);
			}
		}
		return result;
	}

	public UniquelyIdentifiable getObjectFromUID(String uid) throws UIDException{
		EntityManager entityManagerToUse;
		if (isUIDSupported(uid)){
			entityManagerToUse = this;
		}
		else {
			//The UID could not be used by this class' EntityManager
			//or any of its clients.
			//Therefore, obtain the entity manager for the given UID type
		 	//and obtain the PrincipalRole or Entity from it.
			int indexOfToken = uid.indexOf(UID_TOKEN_DELIMETER);
			//if the UID could not be parsed based on the UID token
			//delimeter, then use the whole UID for the entity manager
			String entityTypeID = indexOfToken == -1? uid : uid.substring(0,indexOfToken);

			try {
				entityManagerToUse = EntityManager.getEntityManager(entityTypeID);
			}
			catch (EntityTypeNotFoundException notFoundException){
				throw new UIDException("UID type not supported: " + uid);
			}
		}
		// Only legacy managers can resolve a UID here. Finding any other kind of manager for the
		// type still ends in UIDException.
		if (entityManagerToUse instanceof LegacyUMEntityManager){


			return ((LegacyUMEntityManager) entityManagerToUse).getObjectFromUIDImpl(uid);
		}
		//Since the specified UID type is not supported, then throw an exception
		else {
			throw new UIDException("UID type not supported: " + uid);
		}
	}

	protected abstract UniquelyIdentifiable getObjectFromUIDImpl(String uid) throws UIDException;


	public void deleteObjectFromUID(String uid) throws UIDException{
		try {
			// Lookup and delete failures both surface as UIDException.
			Entity entityToDelete = (Entity) getObjectFromUID(uid);
			entityToDelete.delete();
		} catch (EntityManagementException e) {
			throw new UIDException(e);
		} catch (ClassCastException e) { //thrown if the object found for the UID is not an entity
			throw new UIDException("Attempted to delete an entity that is not persisted");
		}
	}

	public FilteredEntityQueryResults getListRawResults(
			String fieldToSortBy, boolean sortAscending, Collection filters,
			int pageSize) throws ListGeneratorException {
		
		// The filters are copied so the removals below do not change the caller's collection.
		LinkedList listGenerationFilters = new LinkedList(filters);
		// Order matters. The UIDTypeFilter is removed first, then the EntityQueryTermFilters are
		// turned into query terms and removed. Only what remains goes to
		// applyListGenerationFilters and the filtered results.
		EntityType entityTypeToQuery = extractEntityType(listGenerationFilters);
		QueryResultsFormatter listGenerationResultsFormatter = buildListGenFormatter(entityTypeToQuery,fieldToSortBy,sortAscending,pageSize);

		return generateList(entityTypeToQuery,listGenerationFilters,listGenerationResultsFormatter);
	}
	
	/**
	 * Generate a list of results using the entity type to query,
	 * a list of generation filters to apply, and a formatter.
	 */
	private FilteredEntityQueryResults generateList(EntityType entityTypeToQuery,LinkedList listGenerationFilters,QueryResultsFormatter listGenerationResultsFormatter) throws ListGeneratorException{
		
		EntityQueryManager queryManager = getQueryManager(entityTypeToQuery);
		EntityQuery listGenerationQuery = queryManager.createQuery(entityTypeToQuery);
		
		applyEntityPropertyFilters(listGenerationQuery,listGenerationFilters);
		
		EntityQueryResults listGenerationQueryResults = null;
		try {
			applyListGenerationFilters(listGenerationQuery,listGenerationFilters);
		}
		catch (EntityManagementException exception){
			throw new ListGeneratorException(exception);
		}
		try {
			listGenerationQuery.setResultsFormatter(listGenerationResultsFormatter);
			listGenerationQueryResults = listGenerationQuery.runQueryRawResults();
			
		}
		catch (EntityPersistenceException exception){
			throw new ListGeneratorException(exception);
		}
				
		// Filters still in the list were not turned into query terms and are applied to the raw
		// results.
		return new FilteredEntityQueryResults(listGenerationQueryResults, listGenerationFilters);
	}

	/**
	 * Extract the UIDTypeFilter from the list of filters and return the entity
	 * type to query based on the uid type.
	 * Remove the UIDTypeFilter from the list of filters.
	 * This method will throw an IllegalArgumentException if the list of
	 * filters contains no UIDTypeFilter.
	 * @param listGenerationFilters a list of filters to apply for list generation
	 * @return The entity to query.  This value is not-null.
	 */
	private EntityType extractEntityType(LinkedList listGenerationFilters){
		
		EntityType typeToReturn = null;
		
		Iterator listGenFilterIterator = listGenerationFilters.iterator();
		
		// Every UIDTypeFilter is removed. If there are several, the last one decides the entity
		// type.
		while(listGenFilterIterator.hasNext()){
			Filter nextFilter = (Filter) listGenFilterIterator.next();
			if (nextFilter instanceof UIDTypeFilter){
				String entityTypeID = ((UIDTypeFilter) nextFilter).uidTypeToFilterBy();
				typeToReturn = getEntityType(entityTypeID);
				listGenFilterIterator.remove();
			}
		}
		// With no UIDTypeFilter, no entity type is known, so this throws an unchecked
		// IllegalArgumentException.
		if (typeToReturn == null){
			StringBuffer errorMessage = new StringBuffer();
			errorMessage.append("[Entity Management]LegacyUMEntityManager.extractEntityType(): ");
			errorMessage.append("Failed to extract entity type. ");
			errorMessage.append("A UIDTypeFilter must be specified in order for an EntityManager ");
			errorMessage.append(" to generate a list of Entities.");
			throw new IllegalArgumentException(errorMessage.toString());
		}
		return typeToReturn;
	}
	
	/**
	 * If the field to sort on doesn't correspond to an entity type's property,
	 * then it is ignored.
	 */
	private QueryResultsFormatter buildListGenFormatter(EntityType entityTypeToQuery,String fieldToSortBy,boolean sortAscending,int pageSize){
		
		QueryResultsFormatter formatterToReturn = getQueryManager(entityTypeToQuery).getDefaultResultsFormatter(entityTypeToQuery);
		
		// An unknown sort field is ignored, and the default formatter's sort setting stays.
		if (entityTypeToQuery.containsProperty(fieldToSortBy)){
			formatterToReturn.setSortBy(fieldToSortBy);
		}
		
		if (sortAscending){
			formatterToReturn.setSortOrder("ascending");
		}
		else {
			formatterToReturn.setSortOrder("descending");
		}
		
		formatterToReturn.setPageSize(pageSize);
		
		return formatterToReturn;
	}
	
	/**
	 * Build a query for generating a list given a linked list of
	 * filters to apply to this query.  At this point, the only type
	 * of filters that will be applied are ones of the type EntityQueryTermFilter.
	 * EntityQueryTermFilters will be used to generate part of the query's terms.
	 * These filters are removed from the list after they have been applied.
	 */
	private void applyEntityPropertyFilters(EntityQuery listGenerationQuery,LinkedList listGenerationFilters){
		
		EntityType entityTypeToQuery = listGenerationQuery.getEntityTypeToQuery();
		EntityQueryManager queryManager = getQueryManager(entityTypeToQuery);
		
		Iterator listGenFilterIterator = listGenerationFilters.iterator();
		
		while(listGenFilterIterator.hasNext()){
			Filter nextFilter = (Filter) listGenFilterIterator.next();
			if (nextFilter instanceof EntityQueryTermFilter){
				EntityQueryTermFilter propertyFilter = (EntityQueryTermFilter) nextFilter;
				
				String queryPropertyID = propertyFilter.queryTermPropertyID();
				String queryOperatorID = propertyFilter.queryTermOperatorID();
				Object filteringValue = propertyFilter.queryTermPropertyValue();
				
				// Each filter's operator is looked up by its ID for the queried entity type.
				QueryOperator queryOperator = queryManager.getQueryOperator(entityTypeToQuery,queryOperatorID);
			
				listGenerationQuery.addTerm(queryPropertyID,queryOperator,filteringValue);
				
				// Applied filters are removed so they are not applied a second time to the query
				// results.
				listGenFilterIterator.remove();
			}
		}
	}
	
	/**
	 * Apply the list generation filters to the given query.
	 * This method should be overriden to apply specific filters.
	 */
	protected void applyListGenerationFilters(EntityQuery listGenerationQuery,LinkedList listGenerationFilters) throws EntityManagementException{
		
	}
}
