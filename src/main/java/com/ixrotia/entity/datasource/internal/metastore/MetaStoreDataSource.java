package com.ixrotia.entity.datasource.internal.metastore;

import com.ixrotia.common.website.EntityUtils;
import com.ixrotia.entity.ChildEntity;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityProperty;
import com.ixrotia.entity.EntityQueryResults;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.ParentEntity;
import com.ixrotia.entity.QueryResultsFormatter;
import com.ixrotia.entity.UniquePropertyValueConflictException;
import com.ixrotia.entity.datasource.ConfigProperty;
import com.ixrotia.entity.datasource.DataSourceValidateException;
import com.ixrotia.entity.datasource.EntityTypeSchema;
import com.ixrotia.entity.datasource.PrimitiveEntityTypeSchema;
import com.ixrotia.entity.datasource.PropertyMapping;
import com.ixrotia.entity.datasource.external.DataSourceBase;
import com.ixrotia.entity.datasource.external.DataSourceEntityQuery;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This data source implementation stores entities into the metastore.
 * This data source is only meant to be used for entity types that team
 * with legacy metastore data (such as user).
 * 
 * Important Constraints:
 *   - If this data source finds a String parameter, data type of the 
 *     property corresponding to this parameter must be of java.lang.String
 *   - If this data source finds an Int parameter, data type of the 
 *     property corresponding to this parameter must be of java.lang.Integer
 */

public class MetaStoreDataSource extends DataSourceBase
{
	private static final LogWrapper LOG = new LogWrapper(MetaStoreDataSource.class, "com.ixrotia.entity.datasource.internal.metastore");
	         
	/** Schemas of entity types supported by this data source, keyed by entity type ID */
	private Map schemasByType = new HashMap();

	/** MetaStoreFolder for users */
	private MetaStoreFolder usersMetaStoreFolder;
	
	public MetaStoreDataSource() 
	{
		super();
	}
	
	/**
	 * 
	 * Performs a series of validations to ensure that this data source can support the entity type schemas it is configured for. 
	 * @throws DataSourceValidateException if the validation fails
	 */
	public void validate() throws DataSourceValidateException 
	{
		// Every schema is checked before failing, so one exception reports all problems at once;
		// the messages are joined with no separator.
		boolean valid = true;
		StringBuffer errorMessage = new StringBuffer();
		// schemasByType is filled only here, so validate must run before any getPropertyMapping,
		// isPropertySupported or getConfigProperty lookup.
		initSchemasByEntityType();
		Set schemas = dataSourceConfig.getEntityTypeSchemas();
		Iterator iter = schemas.iterator();
		while (iter.hasNext()) 
        {
			EntityTypeSchema schema = (EntityTypeSchema)iter.next();
			String entityTypeID = schema.getEntityTypeID();
			EntityManager mgr = EntityManager.getEntityManager(entityTypeID);
			EntityType entityType = mgr.getEntityType(entityTypeID);
			
			//Check that the entity type has an ID property and that this property is searchable
			EntityProperty entityProperty = entityType.getProperty("id");
			// "id" is the unique property named by getUniquePropertyID, and queries may search on
			// nothing else.
			if (!entityProperty.isSearchable()) 
            {
				errorMessage.append("MetaStoreDataSource.validate: Property ").append(entityTypeID).append(".").append("id").append(" must be searchable in entity_manamgement.xml.");
				valid = false;
			} 
			
			//Check that all properties this data source claims to support for this entity type are of supported data type
			Set supportedProperties = getPropertiesSupported(entityType); 
			Iterator propertiesIter = supportedProperties.iterator();
			while (propertiesIter.hasNext()) 
            {
				String propertyID = (String)propertiesIter.next();
				Class dataType = entityType.getProperty(propertyID).getDataType();
				// Only these three types have folder accessors in getProperty and setProperty; any
				// other type would be logged and skipped there.
				if (!dataType.equals(Integer.class) && 
					!dataType.equals(String.class) &&
					!dataType.equals(Date.class)) 
				{
					errorMessage.append("MetaStoreDataSource.validate: Property ").append(entityTypeID).append(".").append(propertyID).append(" must be of type String, Integer or Date in entity_manamgement.xml.");
                    valid = false;
				}
			}
		}
		if (!valid) 
        {
			// Thrown once, after all entity types are checked, carrying every collected message.
			throw new DataSourceValidateException(getID(), errorMessage.toString());
		}
		LOG.debug("MetaStoreDataSource.validate: successful");
	}
	
	/**
	 * Creates a new entity by creating the corresponding metastore folder.
	 * Populates the folder with all initial property settings.
	 */
	public Entity createEntity(EntityType entityType, Map initialPropertySettings, String uid) 
        throws EntityPersistenceException, UniquePropertyValueConflictException, UnsupportedOperationException 
    {

		//Create and populate the new MetaStoreEntity at this time as it requires
        //all initialPropertySettings to be populated
		MetaStoreEntity entity = new MetaStoreEntity(entityType, this, initialPropertySettings);
		
		//Create metastore folder now that we have initial property settings
		MetaStoreFolder folder = getFolderForEntity(entityType, entity);
		
		//Populate the folder with all specified property settings
		Set properties = getPropertiesSupported(entityType);
		// initialPropertySettings must hold a non-null Integer "id", because getFolderForEntity
		// has already read it from the new entity. Only supported properties are written; other
		// keys are ignored.
		Iterator iter = properties.iterator();
		while (iter.hasNext()) 
        {
			String propertyID = (String)iter.next();
			Object value = initialPropertySettings.get(propertyID);
			// Null values are not written, so an existing folder keeps its stored value for that
			// property.
			if (value != null) 
				setProperty(entityType, folder, propertyID, value);
		}
		
		//Set folder on new entity
		entity.setMetaStoreFolder(folder);	
		
		// The folder is attached last; before this point the entity cannot derive its id from a
		// folder name.
		return entity;
	}
	
	/**
	 * Deletes this entity by deleting the corresponding metastore folder. 
	 */
	public void deleteEntity(Entity entityToDelete) 
        throws EntityPersistenceException, UnsupportedOperationException 
    {

		if (entityToDelete == null)
			throw new EntityPersistenceException("MetaStoreDataSource cannot delete null entity");
		
		// The level check avoids building the message string when debug output is off.
		if (LOG.willLogAtLevel(LogWrapper.DEBUG))
			LOG.debug("MetaStoreDataSource.deleteEntity: deleting entity with ID ["
				+ entityToDelete.getProperty("id") + "]");
		
		//Get corresponding entity type and metastore folder
		EntityType entityType = entityToDelete.getEntityType();
		// The folder is created if it is absent, so deleting an entity with no folder creates one
		// and then deletes it.
		MetaStoreFolder entityFolder = getFolderForEntity(entityType, entityToDelete);

		if (LOG.willLogAtLevel(LogWrapper.DEBUG))
			LOG.debug("MetaStoreDataSource.deleteEntity: deleting folder with path ["
				+ entityFolder.getPath() + "]");
		
		// delete corresponding metastore folder
		entityFolder.delete();
	}

	/**
	 * Updates this entity by updating the corresponding metastore folder
	 */
	public void updateEntity(Entity entityToSave) 
        throws EntityPersistenceException, UnsupportedOperationException 
    {

		EntityType entityType = entityToSave.getEntityType();
		MetaStoreFolder folder = getFolderForEntity(entityType, entityToSave);
		
		// Null values are skipped, so an update cannot clear a stored property.
		Set properties = getPropertiesSupported(entityType);
		Iterator iter = properties.iterator();
		while (iter.hasNext()) 
        {
			String propertyID = (String)iter.next();
			Object value = entityToSave.getProperty(propertyID);
			
			if (value != null) 
            {
				Object oldValue = getProperty(entityType, folder, propertyID);
				//Only set the property if value was changed
				if (value != oldValue) 
				{
					setProperty(entityType, folder, propertyID, value);
				}
			}
		}
	}
	
	/**
	 * Parent and child relations are not stored by this source; every relation method throws.
	 */
	public void addParent(ChildEntity childEntity, ParentEntity entityToAdd) 
        throws EntityPersistenceException, UnsupportedOperationException 
    {
        throw new UnsupportedOperationException("MetaStoreDataSource.addParent");
    }
    
    public void removeParent(ChildEntity childEntity, ParentEntity entityToRemove) 
        throws EntityPersistenceException, UnsupportedOperationException 
    {
        throw new UnsupportedOperationException("MetaStoreDataSource.removeParent");
    }
    
    public void addChild(ParentEntity parentEntity, ChildEntity entityToAdd) 
        throws EntityPersistenceException, UnsupportedOperationException 
    {
        throw new UnsupportedOperationException("MetaStoreDataSource.addChild");
    }
    
    public void removeChild(ParentEntity parentEntity, ChildEntity entityToRemove) 
        throws EntityPersistenceException, UnsupportedOperationException
    {
        throw new UnsupportedOperationException("MetaStoreDataSource.removeChild");
    }
    
    public boolean hasChild(ParentEntity parentEntity, ChildEntity childEntity, boolean recursive)
        throws EntityPersistenceException, UnsupportedOperationException 
    {
        throw new UnsupportedOperationException("MetaStoreDataSource.hasChild");
    }
    
    public boolean hasParent(ChildEntity childEntity, ParentEntity parentEntity, boolean recursive) 
        throws EntityPersistenceException, UnsupportedOperationException 
    {
        throw new UnsupportedOperationException("MetaStoreDataSource.hasParent"); 
    }
    
    public Set getChildren(ParentEntity parentEntity, EntityType childEntityType, boolean recursive) 
        throws EntityPersistenceException, UnsupportedOperationException 
    {
        throw new UnsupportedOperationException("MetaStoreDataSource.getChildren"); 
    }
    
    public Set getParents(ChildEntity childEntity, EntityType parentEntityType, boolean recursive) 
        throws EntityPersistenceException, UnsupportedOperationException 
    {
		throw new UnsupportedOperationException("MetaStoreDataSource.getParent"); 
    }
	
	/**
	 * One child folder per entity, so the count is exact. The users folder is created if absent,
	 * and any other type throws IllegalArgumentException.
	 */
	public int getEntityCountEstimate(EntityType entityType) 
	{
		MetaStoreFolder typesFolder = getFolderForEntityType(entityType);
		return typesFolder.getChildFolders().length;
	}
	
	public boolean isPropertySupported(EntityType entityType, String propertyID) 
	{
		// A property counts as supported only when the primitive schema for its type has a mapping
		// for it.
		PropertyMapping mapping = getPropertyMapping(entityType, propertyID);
		return (mapping != null ? true : false);
	}
	
	public UniquelyIdentifiable getObjectFromUID(EntityType entityType, String uid)
		throws UIDException 
	{
		// Always throws; this source does not resolve UIDs.
		throw new UnsupportedOperationException("MetaStoreDataSource.getObjectFromUID: Not a primary datasource");
	}
	
	public DataSourceEntityQuery createQuery(EntityType entityType, QueryResultsFormatter resultsFormatter)
		throws UnsupportedOperationException
    {
		// The returned query accepts only an equals term on "id".
		return new MetaStoreEntityQuery(entityType, this, resultsFormatter);
	}
    
    /**
     * Returns all entities for an entity type.
     * This may be a very inefficient operation, depending on the number of entities. Please use with care!.
     */
    protected EntityQueryResults getAllEntities(EntityType entityType) 
	{
		// Loads one result per child folder, so the cost grows with the number of users.
		MetaStoreFolder typeFolder = getFolderForEntityType(entityType);
		MetaStoreFolder[] entityFolders = typeFolder.getChildFolders();
		return new MetaStoreEntityQueryResults(entityType, this, entityFolders);
	}
    
    /**
     * Returns the unique property ID for all entities in this entity type
     */
    protected String getUniquePropertyID() 
    {
		// MetaStoreEntity uses this ID to choose which property it derives from the folder name,
		// and MetaStoreEntityQuery uses it to limit query terms.
		return "id"; //Hard-coded
	}
	
    protected EntityQueryResults getEntityByUniqueProperty(EntityType entityType, Object uniquePropertyValue)
	{
		//For now, only getting by id for users is implemented
		if (entityType.getID().equals("epi:user.standard"))
		{
			// The value must be an Integer. Passing false means a lookup never creates a folder.
			int id = ((Integer)uniquePropertyValue).intValue();
			MetaStoreFolder folder = EntityUtils.getUserSystemFolder(id, false);
			return new MetaStoreEntityQueryResults(entityType, this, folder);
		}
		else
		{
			throw new IllegalArgumentException("MetaStoreDataSource.getEtityByUniqueProperty(): only implemented for user entity types");
		}
	}
	
	/**
	 * Gets a new MetaStoreEntity from the given folder. Populates all properties
	 * defined in this data source's primitive schema by retrieveing the corresponding
     * values from the given folder.
	 */
	protected MetaStoreEntity getMetaStoreEntity(EntityType entityType, MetaStoreFolder folder) 
	{
		// Every supported property gets a key, even when its stored value is null.
		Map propertySettings = new HashMap();
		Set properties = getPropertiesSupported(entityType);
		Iterator iter = properties.iterator();
		while (iter.hasNext()) 
        {
			String propertyID = (String)iter.next();
			Object property = getProperty(entityType, folder, propertyID);
			propertySettings.put(propertyID, property);
		}
        
		return new MetaStoreEntity(entityType, this, propertySettings, folder);
	}

	private Object getProperty(EntityType entityType, MetaStoreFolder folder, String propertyID) 
	{
		// Dispatches on the declared data type; any other type is logged and returns null.
		Class dataType = entityType.getProperty(propertyID).getDataType();
		Object value = null;
		String fieldName = getDataFieldName(entityType, propertyID);
		if (dataType.equals(Integer.class))
			value = folder.getIntegerProperty(fieldName);
		else if (dataType.equals(String.class))
			value = folder.getStringProperty(fieldName);
		else if (dataType.equals(Date.class))
			value = folder.getDateProperty(fieldName);
		else
			LOG.info("MetaStoreDataSource.getProperty: Property has a data type that the metastore does not support: " + dataType);
		
		return value;
	}
	
	private void setProperty(EntityType entityType, MetaStoreFolder folder, String propertyID, Object value) 
	{
		EntityProperty propertyType = entityType.getProperty(propertyID);
		Class propertyDataType = propertyType.getDataType();
		
		String fieldName = getDataFieldName(entityType, propertyID);
		// value must be an instance of the property's declared type, or the cast throws
		// ClassCastException.
		if (propertyDataType.equals(Integer.class))
			folder.setIntegerProperty(fieldName, ((Integer)value).intValue());
		else if (propertyDataType.equals(String.class))
			folder.setStringProperty(fieldName, (String)value);
		else if (propertyDataType.equals(Date.class))
			folder.setDateProperty(fieldName, (Date)value);
		else
			LOG.info("MetaStoreDataSource.setProperty: Property has a data type that the metastore does not support: " + value.getClass());
	}

	/**
	 * Gets a metastore folder for this entity. Creates folder and all required parent folders if they do not
	 * exist.
	 */
	private MetaStoreFolder getFolderForEntity(EntityType entityType, Entity entity) 
	{
		if (entityType.getID().equals("epi:user.standard"))
		{
			// The entity's "id" must be a non-null Integer. Passing true creates the folder and
			// its parents when they are absent.
			Integer id = (Integer)entity.getProperty("id");
			return EntityUtils.getUserSystemFolder(id.intValue(), true);
		}
		else
		{
			throw new IllegalArgumentException("MetaStoreDataSource.getFolderForEntity(): only implemented for user entity types");
		}
	}
    
	/**
	 * Gets the folder corresponding to the given entity type to which all entity folders of this type are added.
	 */
	private MetaStoreFolder getFolderForEntityType(EntityType entityType) 
	{
		if (entityType.getID().equals("epi:user.standard"))
		{
			// Fetched on first use and cached for the life of this data source.
			if (usersMetaStoreFolder == null)
			{
				usersMetaStoreFolder = EntityUtils.getUsersFolder(true);
			}
			return usersMetaStoreFolder;
		}
		else
		{
			throw new IllegalArgumentException("MetaStoreDataSource.getFolderForEntityType(): only implemented for user entity types");
		}
	}
	
	/**
     * Gets property mapping for an entity property ID
     */
    public PropertyMapping getPropertyMapping(EntityType entityType, String propertyID) 
    {
		// getSchema returns null for types not loaded by validate. A linear scan returns null when
		// the property is unmapped.
		PrimitiveEntityTypeSchema schema = getSchema(entityType);
		Set mappings = schema.getPrimitiveSchemaMapping().getPropertyMappings();
		Iterator iter = mappings.iterator();
		while (iter.hasNext()) 
        {
			PropertyMapping mapping = (PropertyMapping)iter.next();
			if (mapping.getPropertyID().equals(propertyID))
				return mapping;
		}
		return null;
	}
    
    /**
     * Gets config property value for a given config property key
     */
	public String getConfigProperty(EntityType entityType, String key, String defaultValue) 
	{
		// defaultValue is used only when no value is found for the key.
		String value = getConfigPropertyValue(key, getPrimitiveSchemaMappingConfigProperties(entityType));
		if (value == null) value = defaultValue;
		return value;
	}
	
    /**
     * Gets the config property with the given key
     */
	public ConfigProperty getConfigProperty(Set configProperties, String key) 
	{
		// The first property with a matching key wins; null is returned when none matches.
		Iterator iter = configProperties.iterator();
		while (iter.hasNext()) 
        {
			ConfigProperty property = (ConfigProperty)iter.next();
			if (property.getKey().equals(key))
				return property;
		}
		return null;
	}

	private PrimitiveEntityTypeSchema getSchema(EntityType entityType) 
	{
		// Null for types that are not configured, or before validate has run.
		return (PrimitiveEntityTypeSchema)schemasByType.get(entityType.getID());
	}
	
	private void initSchemasByEntityType() 
	{
		Set schemas = getDataSourceConfig().getEntityTypeSchemas();
		Iterator iter = schemas.iterator();
		while (iter.hasNext()) 
        {
			// Every configured schema must be a PrimitiveEntityTypeSchema, or the cast fails. A
			// later schema with the same entity type ID replaces an earlier one.
			PrimitiveEntityTypeSchema schema = (PrimitiveEntityTypeSchema)iter.next();
			String entityTypeID = schema.getEntityTypeID();
			schemasByType.put(entityTypeID, schema);
		}
	}
	
}
