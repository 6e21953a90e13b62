package com.ixrotia.entity.datasource;

import com.ixrotia.entity.ChildEntity;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.ParentEntity;
import com.ixrotia.entity.QueryResultsFormatter;
import com.ixrotia.entity.UniquePropertyValueConflictException;
import com.ixrotia.entity.datasource.external.DataSourceEntityQuery;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;

import java.util.Map;
import java.util.Set;

/**
 * A DataSource implementation is responsible for creating, updating, deleting, and querying a
 * system of record.  A DataSource may support a subset (possibly empty) of Entities and
 * the properties represented by those Entities, and maintains the ability to manipulate relationships
 * between those Entities.
 */
public abstract class DataSource 
{
	/**
	 * Set by validate or init(DataSourceContext). It stays null until one of them has run.
	 */
	protected DataSourceContext context;
	
	/**
	 * Constructor
	 */
	public DataSource() 
	{
	}
	
	/**
	 * Part of the initialization lifecycle, used to validate the existence of DataSource
	 * and internal consistency of components.
     * @throws DataSourceValidateException
	 */
	public void validate(DataSourceContext context) throws DataSourceValidateException
	{
		// Subclasses that override validate should call super, or getDataSourceContext and
		// getDataSourceConfig keep returning null.
		this.context = context;
	}
	
	/**
	 * Part of the initialization lifecycle, used to do any initialization desired
	 * when the  DataSource is accessed or used.
     * @throws DataSourceInitException
	 */
	public abstract void init() throws DataSourceInitException;	
	
    /**
     * @param context the DataSourceContext
	 * @throws DataSourceInitException
	 */
	public void init(DataSourceContext context) throws DataSourceInitException
    {
		// The context is assigned before init() runs, so init implementations can read it.
		this.context = context;
        init();
    }

	/**
	 * @return the DataSourceContext if available
	 */
	public DataSourceContext getDataSourceContext() {
		return context;
	}
    
    /**
     * @return the DataSourceConfig of the DataSourceContext if available
     */
    public DataSourceConfig getDataSourceConfig() {
        // Returns null instead of throwing when no context has been set yet.
        return context == null ? null : context.getDataSourceConfig();
    }
	
    /**
     * Determines whether or not a DataSourceComponent implementation is able to synchronize itself to an EntityType (create any non-existent properties)
     * @param entityType entity type
     * @return true  if a DataSourceComponent is able to synchronize itself to an EntityType
     */
    public abstract boolean canSync(EntityType entityType);
    
	/**
	 * Optional operation to allow a DataSource to synchronize itself to an EntityType (create any non-existent properties)
	 * @param entityType entity type
	 * @throws UnsupportedOperationException
	 * @throws EntityPersistenceException
	 */
	public abstract void sync(EntityType entityType) throws EntityPersistenceException, UnsupportedOperationException;

	/**
	 * Optional operation to create an Entity
	 * @param entityType entity type
	 * @param properties properties Map to associate with the new Entity
	 * @throws UnsupportedOperationException
	 * @throws UniquePropertyValueConflictException
	 * @throws EntityPersistenceException
	 */
	public abstract Entity createEntity(EntityType entityType, Map properties) throws EntityPersistenceException, 
			UniquePropertyValueConflictException, UnsupportedOperationException;
	
	/**
	 * Optional operation to create an Entity with request to assign a specific UID value
	 * @param entityType entity type
	 * @param properties properties Map to associate with the new Entity
	 * @param requestedUID
	 * @return the created Entity
	 * @throws UnsupportedOperationException
	 * @throws UniquePropertyValueConflictException
	 * @throws EntityPersistenceException
	 */
	public abstract Entity createEntity(EntityType entityType, Map properties, String requestedUID) throws EntityPersistenceException, 
			UniquePropertyValueConflictException, UnsupportedOperationException;

	/**
	 * Optional method to delete an Entity
	 * @throws UnsupportedOperationException
	 * @throws EntityPersistenceException
	 */
	public abstract void deleteEntity(Entity e) throws EntityPersistenceException, UnsupportedOperationException;
	
	/**
	 * Optional method to update or save an Entity
     * @param e the Entity
	 * @throws EntityPersistenceException
	 * @throws UnsupportedOperationException
	 */
	public abstract void updateEntity(Entity e) throws EntityPersistenceException, UnsupportedOperationException;

	/**
	 * Optional method to add a parent relationship for a child
     * @param childEntity the child
     * @param parentEntity the parent
	 * @throws EntityPersistenceException
	 * @throws UnsupportedOperationException
	 */
	public abstract void addParent(ChildEntity childEntity, ParentEntity parentEntity) throws EntityPersistenceException, UnsupportedOperationException;
	
	/**
	 * Optional method to remove a parent relationship for a child
     * @param childEntity the child
     * @param parentEntity the parent
	 * @throws EntityPersistenceException
	 * @throws UnsupportedOperationException
	 */
	public abstract void removeParent(ChildEntity childEntity, ParentEntity parentEntity) throws EntityPersistenceException, UnsupportedOperationException;
	
	/**
	 * Optional method to add a child relationship for a parent
     * @param parentEntity the parent
     * @param childEntity the child
	 * @throws EntityPersistenceException
	 * @throws UnsupportedOperationException
	 */
	public abstract void addChild(ParentEntity parentEntity, ChildEntity childEntity) throws EntityPersistenceException, UnsupportedOperationException;
	
	/**
	 * Optional method to remove a child relationship for a parent
     * @param parentEntity the parent
     * @param childEntity the child
	 * @throws EntityPersistenceException
	 * @throws UnsupportedOperationException
	 */
	public abstract void removeChild(ParentEntity parentEntity, ChildEntity childEntity) throws EntityPersistenceException, UnsupportedOperationException;
	
	/**
	 * @param parentEntity the parent
	 * @param childEntity the child 
	 * @param transitive return true if parent has this child as a direct or transitive child
	 * @return true if parent has passed child as a child 
	 * @throws UnsupportedOperationException
	 * @throws EntityPersistenceException
	 */
	public abstract boolean hasChild(ParentEntity parentEntity, ChildEntity childEntity, boolean transitive) throws EntityPersistenceException, UnsupportedOperationException;
	
	/**
	 * @param childEntity the child 
	 * @param parentEntity the parent
	 * @param transitive return true if child has this parent as a direct or transitive parent
	 * @return true if child has passed parent as a parent through this DataSource
	 * @throws UnsupportedOperationException
	 * @throws EntityPersistenceException
	 */
	public abstract boolean hasParent(ChildEntity childEntity, ParentEntity parentEntity, boolean transitive) throws EntityPersistenceException, UnsupportedOperationException;
	
	/**
	 * Optional method that given a child entity and an entity type, queries the DataSource to return a Set of parent Entities that
	 * are both attached to this child and are of the passed entityType.
	 * @param childEntity the child
	 * @param parentEntityType the parent entity type
     * @param transitive if true return all parent entities fitting entity type requirement for all hierarchically 
     *        consumed datasources, if false then return only the parent entities for this datasource 
	 * @throws UnsupportedOperationException
	 * @throws EntityPersistenceException
	 */
	public abstract Set getParents(ChildEntity childEntity, EntityType parentEntityType, boolean transitive) throws EntityPersistenceException, UnsupportedOperationException;
	
    /**
     * Optional method that given a child entity and an entity type, queries the DataSource to return a Set of parent Entity UIDs
     * that are both attached to this child and are of the passed entityType.
     * @param childEntity the child
     * @param parentEntityType the parent entity type
     * @param transitive if true return all parent entity UIDs fitting entity type requirement for all hierarchically 
     *        consumed datasources, if false then return only the parent entity UIDs for this datasource 
     * @throws UnsupportedOperationException
     * @throws EntityPersistenceException
     */
    public abstract Set getParentsUIDs(ChildEntity childEntity, EntityType parentEntityType, boolean transitive) throws EntityPersistenceException, UnsupportedOperationException;
	
	/**
	 * Optional method that given a parent entity and an entity type, queries the DataSource to return a Set of child Entities that
	 * are both attached to this parent and are of the passed entityType.
     * @param parentEntity the parent
     * @param childEntityType the child entity type
     * @param transitive if true return all child entities fitting entity type requirement for all hierarchically 
     *        consumed datasources, if false then return only the child entities for this datasource 
	 * @throws UnsupportedOperationException
	 * @throws EntityPersistenceException
	 */
	public abstract Set getChildren(ParentEntity parentEntity, EntityType childEntityType, boolean transitive) throws EntityPersistenceException, UnsupportedOperationException;
	
    /**
     * Optional method that given a parent entity and an entity type, queries the DataSource to return a Set of child Entity UIDs 
     * that are both attached to this parent and are of the passed entityType.
     * @param parentEntity the parent
     * @param childEntityType the child entity type
     * @param transitive if true return all child entity UIDs fitting entity type requirement for all hierarchically 
     *        consumed datasources, if false then return only the child entity UIDs for this datasource 
     * @throws UnsupportedOperationException
     * @throws EntityPersistenceException
     */
    public abstract Set getChildrenUIDs(ParentEntity parentEntity, EntityType childEntityType, boolean transitive) throws EntityPersistenceException, UnsupportedOperationException;
	
	/**
	 * @param entityType of which to return the count
     * @return a count of the number of entities for the specified entity type
	 * @throws EntityPersistenceException
	 * @throws UnsupportedOperationException
	 */
	public abstract int getEntityCountEstimate(EntityType entityType) throws EntityPersistenceException, UnsupportedOperationException;
	
	/**
	 * Returns a Set of prop ids supported for given EntityType
	 * @param entityType
	 * @return a Set of supported property ids
	 */
	public abstract Set getPropertiesSupported(EntityType entityType);
	
    /**
	 * Returns a boolean flag that indicated whether a given property is supported for the given EntityType
	 * @param entityType
     * @param propertyName
	 * @return true if the property is supported
	 */
    public abstract boolean isPropertySupported(EntityType entityType, String propertyName); 
    
	/**
	 * Returns the actual object instance for the supplied UID.
     * @param entityType the entity type which corresponds to the supplied UID
     * @param uid the UID to query for
     * @return the uniquely identifiable object
	 * @throws UIDException
	 */
	public abstract UniquelyIdentifiable getObjectFromUID(EntityType entityType, String uid) throws UIDException;
	
	/**
	 * Return a query capable of executing based on this DataSource
     *
     * @param entityType the entity type which corresponds to the query will operate on
     * @param formatter formatter in which to return the EntityQueryResults
	 * @throws UnsupportedOperationException to indicate that this DataSource cannot fully satisfy queries
	 */
	public abstract DataSourceEntityQuery createQuery(EntityType entityType, QueryResultsFormatter formatter) throws UnsupportedOperationException;

}
