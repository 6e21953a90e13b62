package com.ixrotia.entity.implementations.datasource;

import com.ixrotia.common.listgenerator.ListGeneratorException;
import com.ixrotia.common.listgenerator.filter.EntityQueryTermFilter;
import com.ixrotia.common.listgenerator.filter.Filter;
import com.ixrotia.common.listgenerator.filter.UIDTypeFilter;
import com.ixrotia.common.listgenerator.filter.UserGroupMembershipFilter;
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
import com.ixrotia.entity.datasource.DataSource;
import com.ixrotia.entity.datasource.external.DataSourceEntityQuery;
import com.ixrotia.entity.implementations.generic.FilteredEntityQueryResults;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.task.TaskException;
import com.ixrotia.task.TaskManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDNotFoundException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * This entity manager stores and retrieves its entities through the
 * {@link DataSource} objects configured in its data source config file.
 *
 */
public class DataSourceEntityManager extends EntityManager {
    private static final LogWrapper LOG = new LogWrapper(DataSourceEntityManager.class,
      "com.ixrotia.entity.implementations.datasource");
    private DataSourceManager dataSourceManager;
    private EntityQueryManager dataSourceQueryManager;
    private String dataSourceConfigFile;
    /**
     * These keys name fields in the per-type MetaStore document. They are package-private and the
     * static setters below take no instance, so other classes in this package can update the same
     * fields.
     */
    static final String LAST_SYNC_START_TIME = "lastSyncStarted";
    static final String LAST_SYNC_COMPLETE_TIME = "lastSyncCompleted";
    static final String IS_SYNCING = "isSyncing";

    /**
     * The constructor. This uses default value for the entity manager's
     * config file.
     *
     */
    public DataSourceEntityManager() {
        // This overload uses the fixed file name "entity_datasource.xml".
        this("entity_datasource.xml");
    }

    /**
     * The constructor. This uses the passed the entityQueryManagerConfigFile
     * name. Passing a <code>null</code> value is logged as an error.
     *
     * @param entityQueryManagerConfigFile The config file to use for this
     *                                     entity manager instance.
     */
    public DataSourceEntityManager(String entityQueryManagerConfigFile) {
        // A null name is only logged. The instance is still built and keeps the null, which is
        // passed on when the DataSourceManager is first created.
        this.dataSourceConfigFile = entityQueryManagerConfigFile;
        if (entityQueryManagerConfigFile == null) {
            LOG.error("DataSourceEntityManager: config file can't be null ");
        }

        StringBuffer msg = new StringBuffer();
        msg.append("DataSourceEntityManager: created with config file ");
        msg.append(entityQueryManagerConfigFile);
        LOG.info(msg.toString());
    }

    /**
     *
     * @return The {@link DataSourceManager} for this entity manager instance.
     */
    public synchronized DataSourceManager getDataSourceManager() {
        // The manager is created on first use, and the method is synchronized so concurrent
        // callers share one instance.
        if (this.dataSourceManager == null) {
            this.dataSourceManager = new DataSourceManager(this.dataSourceConfigFile);
        }

        return this.dataSourceManager;
    }

    /**
     * Checks whether or not the entityType is configured inside the DataSource config file
     * @param entityType
     */
    public void validateConfiguration(EntityType entityType) {
        getDataSourceManager().validateConfiguration(entityType);
    }

    /**
     * Retrieves the {@link DataSource} for the given entity type.
     *
     * @param entityType The entity type whose DataSource object will be
     *        returned.
     * @return The DataSource that stores entities of the given type.
     */
    public DataSource getDataSource(EntityType entityType) {
        return getDataSourceManager().getDataSource(entityType);
    }

    /**
     * Retrieves the {@link DataSource} with the given ID.
     *
     * @param dataSourceID The ID of the DataSource object to fetch.
     * @return The DataSource with the given ID.
     */
    public DataSource getDataSource(String dataSourceID) {
        return getDataSourceManager().getDataSource(dataSourceID);
    }

    /**
     * Retrieves the {@link DataSource} for the given parent and child
     * relationship.
     *
     * @param parentEntityType The entity type for the parent of the given
     *        relationship.
     * @param childEntityType The entity type for the child of the given
     *        relationship.
     * @return The DataSource that stores the given parent relationship.
     * @throws EntityPersistenceException If an error occurred while fetching
     *         the DataSource.
     */
    public DataSource getDataSource(EntityType parentEntityType, EntityType childEntityType)
      throws EntityPersistenceException {
        DataSource dataSource = getDataSourceManager().getDataSource(parentEntityType, childEntityType);

        // A missing relationship source becomes a checked exception naming both type IDs, so
        // callers never receive null from this overload.
        if (dataSource == null) {
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append("DataSourceEntityManager.getDataSource(): ");
            errorMessage.append("can't find a data source for the parent relationship ");
            errorMessage.append(parentEntityType.getID());
            errorMessage.append(" and ");
            errorMessage.append(childEntityType.getID());
            throw new EntityPersistenceException(errorMessage.toString());
        } else {
            return dataSource;
        }
    }

    /**
     *@param entityType The entity type whose query manager will be returned.
     *@return The {@link EntityQueryManager} for the given entity type.
     */
    public EntityQueryManager getQueryManager(EntityType entityType)
      throws EntityTypeNotSupportedException, EntityTypeNotSearchableException {
        // Support is checked before searchability, so an unsupported type always reports
        // EntityTypeNotSupportedException even if it is also not searchable.
        if (isEntityTypeSupported(entityType.getID())) {
            if (entityType.isSearchable()) {
                // One query manager is created on first use and shared by all supported,
                // searchable types.
                if (this.dataSourceQueryManager == null) {
                    this.dataSourceQueryManager = new DataSourceEntityQueryManager(this);
                }

                return this.dataSourceQueryManager;
            } else {
                throw new EntityTypeNotSearchableException(entityType);
            }
        } else {
            throw new EntityTypeNotSupportedException(entityType.getID());
        }
    }

    /**
     * Retrieves a single {@link Entity} specified by a property. The property
     * specified must be unique.
     *
     * @param entityType The entity type whose QueryOperators, QueryTerm and
     *        internal Entity classes will be used in the query.
     * @param property In the format entityPropertyID. Indicates the property
     *        to check.
     * @param value The value to look for. This must be of the same type as
     *        specified by the property to be searched.
     * @return The first entity found with the specified property value.
     * @throws PropertyNotFoundException If the property corresponding with
     *         the given property ID cannot be found on the given entity type.
     * @throws PropertyNotSearchableException If the property corresponding
     *         with the given property ID is not searchable.
     * @throws PropertyNotUniqueException If the property corresponding with
     *         the given property ID is not unique.
     * @throws EntityNotFoundException If no Entity could be found using the
     *         parameters passed to the method.
     * @throws EntityTypeNotSupportedException If the given entity type is
     *         not supported by the data source.
     * @throws EntityTypeNotSearchableException If the given entity type
     *         is not searchable.
     * @throws EntityPersistenceException If an error occurred while getting
     *         the Entity.
     */
    public Entity getEntity(EntityType entityType, String property, Object value)
      throws EntityNotFoundException,
             PropertyNotFoundException,
             EntityTypeNotSupportedException,
             PropertyNotUniqueException,
             EntityPersistenceException,
             PropertyNotSearchableException,
             EntityTypeNotSearchableException,
             PropertyDataTypeMismatchException {
        if (isEntityTypeSupported(entityType.getID())) {
            EntityQueryResults entityQueryResults = searchForEntityByUniqueProperty(entityType, property, value);

            // The property is unique, so at most one match is expected and only the first result
            // is returned. A missing match raises EntityNotFoundException instead of returning
            // null.
            if (entityQueryResults.hasNext()) {
                Entity entityToReturn = (Entity) entityQueryResults.next();
                entityQueryResults.close();
                return entityToReturn;
            } else {
                entityQueryResults.close();
                throw new EntityNotFoundException(entityType.getID(), property, value);
            }
        } else {
            throw new EntityTypeNotSupportedException(entityType.getID());
        }
    }

    /**
     * Checks if an {@link Entity} exists and is persisted given a single property
     * value. In essence, this is a specialized query. The property specified must
     * be unique.
     *
     * @param entityType The entity type whose QueryOperators, QueryTerm and
     *        internal Entity classes will be used in the query.
     * @param property In the format entityPropertyID. Indicates the property
     *        to check.
     * @param value The value to look for. This must be of the same type as
     *        specified by the property to be searched.
     * @return Whether or not the entity exists and is persisted.
     * @throws PropertyNotFoundException If the property corresponding with
     *         the given property ID cannot be found on the given entity type.
     * @throws PropertyNotSearchableException If the property corresponding
     *         with the given property ID is not searchable.
     * @throws PropertyNotUniqueException If the property corresponding with
     *         the given property ID is not unique.
     * @throws EntityTypeNotSupportedException If the given entity type is
     *         not supported by the data source.
     * @throws EntityTypeNotSearchableException If the given entity type
     *         is not searchable.
     * @throws EntityPersistenceException If an error occurred while getting
     *         the Entity.
     */
    public boolean entityExists(EntityType entityType, String property, Object value)
      throws PropertyNotFoundException, EntityTypeNotSupportedException, PropertyNotUniqueException,
             PropertyNotSearchableException, EntityTypeNotSearchableException, EntityPersistenceException, PropertyDataTypeMismatchException {
        if (isEntityTypeSupported(entityType.getID())) {
            EntityQueryResults entityQueryResults = searchForEntityByUniqueProperty(entityType, property, value);

            // The results are read and closed before the boolean is returned, so no cursor is left
            // open.
            boolean result = entityQueryResults.hasNext();
            entityQueryResults.close();
            return result;
        } else {
            throw new EntityTypeNotSupportedException(entityType.getID());
        }
    }

    /**
     * This method searches on the unique property.
     *
     * @param entityType The entity type whose QueryOperators, QueryTerm and
     *        internal Entity classes will be used in the query.
     * @param property In the format entityPropertyID. Indicates the property
     *        to check.
     * @param value The value to look for. This must be of the same type as
     *        specified by the property to be searched.
     * @return The search results for the query.
     * @throws PropertyNotFoundException If the property corresponding with
     *         the given property ID cannot be found on the given entity type.
     * @throws PropertyNotUniqueException If the property corresponding with
     *         the given property ID is not unique.
     * @throws EntityTypeNotSearchableException If the given entity type
     *         is not searchable.
     * @throws EntityPersistenceException If an error occurred while performing
     *         the search.
     */
    private EntityQueryResults searchForEntityByUniqueProperty(EntityType entityType, String property, Object value)
      throws PropertyNotFoundException, PropertyNotUniqueException,
             EntityTypeNotSearchableException, EntityPersistenceException {
        // The property is looked up first, so an unknown property fails with
        // PropertyNotFoundException before the searchable and unique checks.
        EntityProperty propertyToSearchBy = entityType.getProperty(property);

        if (entityType.isSearchable()) {
            if (propertyToSearchBy.isUnique()) {
                // The data type of value is not checked here. The query manager receives it as
                // given.
                return getQueryManager(entityType).getEntities(entityType, property, value);
            } else {
                throw new PropertyNotUniqueException(entityType.getID(), property);
            }
        } else {
            throw new EntityTypeNotSearchableException(entityType);
        }
    }

    /**
     * Creates a new {@link Entity} with the given <code>uid</code>.
     *
     * @param entityType The entity type of the {@link Entity} to create.
     * @param initialPropertySettings The initial property settings of the
     *        {@link Entity}. Must not be <code>null</code>.
     * @param uid Specifies the uid to assign to the {@link Entity} to create.
     * @throws EntityTypeNotSupportedException If the creation failed because
     *         the given entity type is not supported by the data source.
     * @throws EntityTypeNotCreatableException If the creation failed because
     *         the given entity type is not creatable.
     * @throws PropertyNotFoundException If a property corresponding with an
     *         entity ID in <code>initialPropertySettings</code> cannot be
     *         found on the entity type.
     * @throws PropertyDataTypeMismatchException If the value of a property in
     *         <code>initialPropertySettings</code> does not match the entity
     *         type's property's data type.
     * @throws PropertyRequiredException If creating the entity failed because
     *         no value was given for a required property in
     *         <code>initialPropertySettings</code>.
     * @throws UniquePropertyValueConflictException If creation failed because
     *         the value of a unique property in
     *         <code>initialPropertySettings</code> matched an existing entity's
     *         value for the same property.
     * @return A new {@link Entity}.
     * @throws EntityPersistenceException If an error occurred while creating
     *         the entity.
     */
    public Entity createEntity(EntityType entityType, Map initialPropertySettings, String uid)
      throws EntityTypeNotSupportedException, EntityTypeNotCreatableException,
             PropertyNotFoundException, PropertyRequiredException,
             UniquePropertyValueConflictException, PropertyDataTypeMismatchException, 
             EntityPersistenceException {

        // The caller's map is changed in place, and any existing "uid" entry is overwritten. A
        // null map skips this put and then fails in the overload below.
        if (initialPropertySettings != null) {
            initialPropertySettings.put("uid", uid);
        }

        return createEntity(entityType, initialPropertySettings);
    }

    /**
     * Creates a new {@link Entity}.
     *
     * @param entityType The entity type of the {@link Entity} to create.
     * @param initialPropertySettings The initial property settings of the
     *        {@link Entity}. Must not be <code>null</code>. Can use name or alias
     *        of de/attribute depending on the underlying data source entity
     *        implementation.
     * @throws EntityTypeNotSupportedException If the creation failed because
     *         the given entity type is not supported by the data source.
     * @throws EntityTypeNotCreatableException If the creation failed because
     *         the given entity type is not creatable.
     * @throws PropertyNotFoundException If a property corresponding with an
     *         entity ID in <code>initialPropertySettings</code> cannot be
     *         found on the entity type.
     * @throws PropertyDataTypeMismatchException If the value of a property in
     *         <code>initialPropertySettings</code> does not match the entity
     *         type's property's data type.
     * @throws PropertyRequiredException If creating the entity failed because
     *         no value was given for a required property in
     *         <code>initialPropertySettings</code>.
     * @throws UniquePropertyValueConflictException If creation failed because
     *         the value of a unique property in
     *         <code>initialPropertySettings</code> matched an existing entity's
     *         value for the same property.
     * @return A new {@link Entity}.
     * @throws EntityPersistenceException If an error occurred while creating
     *         the entity.
     */
    public Entity createEntity(EntityType entityType, Map initialPropertySettings)
      throws EntityTypeNotSupportedException, EntityTypeNotCreatableException,
             PropertyNotFoundException, PropertyRequiredException,
             UniquePropertyValueConflictException, PropertyDataTypeMismatchException,
             EntityPersistenceException {

        //Check for code error -- Throw Runtime Exception
        if (initialPropertySettings == null) {
            throw new IllegalArgumentException("initialPropertySettings is null");
        }

        if (isEntityTypeSupported(entityType.getID())) {
            if (!entityType.canCreate()) {
                throw new EntityTypeNotCreatableException(entityType);
            } else {
                // Verification runs on the keys exactly as the caller gave them, names or aliases,
                // before they are rewritten. Defaults are not yet applied, which is why required
                // properties that have a default are skipped there.
                verifyInputProperties(entityType, initialPropertySettings);
                // Convert and Process aliases as fully qualified property identifiers
                initialPropertySettings = processAliases(entityType, initialPropertySettings);
                processDefaultValues(entityType, initialPropertySettings);

                DataSource dataSource = getDataSource(entityType);
                return dataSource.createEntity(entityType, initialPropertySettings);
            }
        } else {
            throw new EntityTypeNotSupportedException(entityType.getID());
        }
    }

    // Converts any of the property identifiers supplied to fully qualified names for internal use
    private Map processAliases(EntityType entityType, Map initialPropertySettings) {
        // A new map is built, so the caller's map is not changed here. If a name and an alias of
        // the same property are both given, both resolve to one ID and the survivor depends on
        // HashMap iteration order.
        Map returnPropertySettings = new HashMap();

        Iterator propertyIterator = initialPropertySettings.keySet().iterator();
        String aPropID;
        String propID;
        Object value;
        while (propertyIterator.hasNext()) {
            aPropID = (String) propertyIterator.next();
            // getProperty accepts either a name or an alias and returns the property whose ID is
            // the fully qualified name.
            propID  = entityType.getProperty(aPropID).getID(); // could be alias or name
            value   = initialPropertySettings.get(aPropID);
            if (!aPropID.equals(propID)) { // property id was an alias
                returnPropertySettings.put(propID, value);
            } else { // property id was a unique name
                returnPropertySettings.put(aPropID, value);
            }
        }

        return returnPropertySettings;
    }

    /**
     * Adds and/or updates values in the {@link Map} given by
     * <code>initialPropertySettings</code> for properties that have default
     * values and whose value in <code>initialProperySettings</code> is
     * <code>null</code>.
     *
     * @param entityType The properties from this type will be processed.
     * @param initialPropertySettings Initial values for properties to be used
     *        during entity creation. The values in this {@link Map} will be
     *        updated with default values.
     */
    private void processDefaultValues(EntityType entityType, Map initialPropertySettings) {
        Set propertyIDs = entityType.getPropertyIDs();
        Iterator iter = propertyIDs.iterator();
        while (iter.hasNext()) {
            String propertyID = (String) iter.next();
            EntityProperty property = entityType.getProperty(propertyID);
            // The default is cast to String, so defaults are expected to be held as strings. A
            // default of another type raises ClassCastException.
            String defaultValue = (String) property.getDefaultValue();
            if (defaultValue != null) {
                // A key that is missing and a key mapped to null are both treated as absent and
                // receive the default.
                Object value = initialPropertySettings.get(propertyID);
                if (value == null) {
                    value = typeCastToPropertyType(defaultValue, entityType.getProperty(propertyID).getDataType());
                    initialPropertySettings.put(propertyID, value);
                }
            }
        }
    }

    /**
     *
     * @param valueToTypeCast The string object that is typeCasted
     * @param dataType The dataType of the Entity Property
     * @return Returns the typeCasted value
     */
    private Object typeCastToPropertyType(String valueToTypeCast, Class dataType) {
        // Types not listed here, including String, get the default string unchanged. Numeric types
        // are parsed and throw NumberFormatException on text such as "abc" for an Integer
        // property.
        Object valueToReturn = valueToTypeCast;
        if (dataType.equals(Integer.class)) {
            valueToReturn = new Integer(valueToTypeCast);
        } else if (dataType.equals(Long.class)) {
            valueToReturn = new Long(valueToTypeCast);
        } else if (dataType.equals(Double.class)) {
            valueToReturn = new Double(valueToTypeCast);
        } else if (dataType.equals(Float.class)) {
            valueToReturn = new Float(valueToTypeCast);
        } else if (dataType.equals(Boolean.class)) {
            // "1" is accepted as true. Any other text goes through Boolean(String), which gives
            // true only for "true" in any case, so "yes" and "0" both become false.
            if (valueToTypeCast.equals("1")) {
                valueToReturn = new Boolean(true);
            } else {
                valueToReturn = new Boolean(valueToTypeCast);
            }
        }

        return valueToReturn;
    }

    /**
     *
     * @param entityType The entity type of the Entity that is to be stored.
     * @param initialPropertySettings The Map containing the Entity's property ID Strings (as keys) and their corresponding locale dependent values
     * @throws PropertyNotFoundException Thrown when a given property ID does not have a corresponding EntityProperty declared in the EntityType.
     * @throws UniquePropertyValueConflictException Thrown when the value of a unique property in initialPropertySettings matches an existant Entity's value for the same property
     * @throws PropertyDataTypeMismatchException Thrown when the value of a property in initialPropertySettings does not match the entity type's property's data type
     * @throws PropertyRequiredException Thrown when a required property is missing from the newly created Entity
     */
    private void verifyInputProperties(EntityType entityType, Map initialPropertySettings)
      throws PropertyNotFoundException, UniquePropertyValueConflictException,
             PropertyDataTypeMismatchException, PropertyRequiredException, 
             EntityPersistenceException {
        // IDs of the unique properties that were given a non-null value
        Set uniqueProperties = new HashSet();

        // For each EntityProperty declared in the EntityType, we check to see
        // that an appropriate mapping exists in the input map
        Iterator propertyIterator = entityType.propertyIterator();
        while (propertyIterator.hasNext()) {
            EntityProperty entityProperty = (EntityProperty) propertyIterator.next();

            // This pass only checks that a key for each required property without a default is
            // present, under its ID or an alias. A present key with a null value is caught in the
            // next loop.
            if (entityProperty.isRequired() == true) {
                if (entityProperty.getDefaultValue() == null) {
                    // Retrieve from initialPropertySettings Map
                    if (requiredPropertySetInMap(initialPropertySettings, entityProperty) == false) {
                        throw new PropertyRequiredException(entityType.getID(), entityProperty.getID());
                    }
                }
            }
        }

        Iterator initialPropertySettingsIterator = initialPropertySettings.keySet().iterator();
        while (initialPropertySettingsIterator.hasNext()) {
            String propertyID = (String) initialPropertySettingsIterator.next();
            Object propertyValue = initialPropertySettings.get(propertyID);

            // Every supplied key must resolve to a property of the type. An unknown key raises
            // PropertyNotFoundException before any type or uniqueness check.
            EntityProperty settingProperty = entityType.getProperty(propertyID);

            // An explicit null for a required property is rejected even when that property has a
            // default. Only an absent key lets the default apply.
            if (propertyValue == null) {
                if (settingProperty.isRequired()) {
                    throw new PropertyRequiredException(entityType.getID(), settingProperty.getID());
                }
            } else {
                // Values must already be of the property's declared class. No conversion is done
                // here, unlike defaults, so the string "5" for an Integer property throws
                // PropertyDataTypeMismatchException.
                if (settingProperty.getDataType().isInstance(propertyValue)) {
                    if (settingProperty.isUnique()) {
                        // The set holds the keys as supplied, which may be aliases, and only for
                        // non-null, correctly typed unique values.
                        uniqueProperties.add(propertyID);
                    }
                } else {
                    throw new PropertyDataTypeMismatchException(settingProperty.getID(),
                      settingProperty.getDataType(), propertyValue.getClass());
                }
            }
        }

        // The duplicate lookup runs only when at least one unique property carries a value. With
        // none, no query is issued here.
        if (uniqueProperties.size() > 0) {
            EntityQueryManager queryManager = getQueryManager(entityType);
            DataSourceEntityQuery entityQuery = (DataSourceEntityQuery) queryManager.createQuery(entityType);
            QueryOperator exactMatchOperator = queryManager.getQueryOperator(entityType, "equals");

            // OR makes the query return an entity that matches any one of the unique values, not
            // all of them.
            entityQuery.setOperator("OR");

            // We populate this entity query with all the unique properties and respective values that we've
            // been given so that we can check to see if an entity that meets these qualifications exists
            Iterator uniqueProperiesIterator = uniqueProperties.iterator();

            String propertyID;
            Object propertyValue;
            while (uniqueProperiesIterator.hasNext()) {
                propertyID = (String) uniqueProperiesIterator.next();
                propertyValue = initialPropertySettings.get(propertyID);

                // A unique property that cannot be searched is left out of the query with a
                // warning, and creation continues without checking that value.
                try {
                    entityQuery.addTerm(propertyID, exactMatchOperator, propertyValue);
                } catch (PropertyNotSearchableException e) {
                    // Cannot check if an entity with the same unique property value exists
                    StringBuffer errorMessage = new StringBuffer();
                    EntityProperty unsearchableProperty;

                    unsearchableProperty = entityType.getProperty(propertyID);

                    errorMessage.append("DataSourceEntityManager.verifyInputProperties(): ");
                    errorMessage.append("Unable to check for existing entity with unique property value.");
                    errorMessage.append("  The property, ");
                    errorMessage.append(unsearchableProperty.getID());
                    errorMessage.append(", is not searchable.");
                    errorMessage.append("Two entities with the same unique property value may exist.");

                    LOG.warning(errorMessage.toString());
                }
            }

            // If any EntityProperty has a unique value that matches an existant Entity, an Entity of entityType that has any of the unique property values in initialPropertySettings will be retrieved by the query
            try {
                // Only the first returned entity is examined. The conflict reported is the first
                // of its values that equals a supplied one, in set iteration order, so which
                // property is named can vary when several collide.
                EntityQueryResults queryResults = entityQuery.runQueryRawResultsImpl();
                if (queryResults.hasNext() == true) {
                    Entity entity = (Entity) queryResults.next();

                    // At least one of the new Entity's property values already exists in the data source, so determine which
                    // and throw appropriate exception.
                    uniqueProperiesIterator = uniqueProperties.iterator();
                    while (uniqueProperiesIterator.hasNext()) {
                        propertyID = (String) uniqueProperiesIterator.next();
                        propertyValue = initialPropertySettings.get(propertyID);

                        Object entityFoundPropertyValue = entity.getProperty(propertyID);
                        // Values are compared with equals on the supplied value. If the returned
                        // entity matches none of them, no exception is raised and creation
                        // proceeds.
                        if (propertyValue.equals(entityFoundPropertyValue)) {
                            EntityProperty conflictProperty = entityType.getProperty(propertyID);
                            queryResults.close();
                            throw new UniquePropertyValueConflictException(entityType.getID(), conflictProperty.getID(),
                              propertyValue);
                        }
                    }
                }

                queryResults.close();
            } catch (EntityTypeNotSearchableException e) {
                StringBuffer errorMessage = new StringBuffer();

                errorMessage.append("DataSourceEntityManager.verifyInputProperties(): ");
                errorMessage.append("Unable to check for existing entity with unique property value.");
                errorMessage.append("  The entity type, ");
                errorMessage.append(entityType.getID());
                errorMessage.append(", is not searchable.");
                errorMessage.append("Two entities with the same unique property value may exist.");

                LOG.warning(errorMessage.toString());
            }
        }
    }

    /**
     * Used by verifyInputProperties() to check whether or not the Map initialPropertySettings
     * contains an entry for the EntityProperty, requiredProperty, under its ID or one of its aliases
     *
     * @param initialPropertySettings The Map containing the Entity's property IDs (as keys) and their corresponding locale dependent values
     * @param requiredProperty An EntityProperty that has been marked as being required
     * @return Whether the EntityProperty, requiredProperty has an entry in the Map, initialPropertySettings
     */
    private boolean requiredPropertySetInMap(Map initialPropertySettings, EntityProperty requiredProperty) {
        // This tests key presence only, so a key mapped to null counts as set here. A null map
        // yields false.
        boolean result = false;
        if (initialPropertySettings != null) {
            if (initialPropertySettings.containsKey(requiredProperty.getID())) {
                result = true;
            } else {
                String alias;

                Iterator propertyAliasesIterator = requiredProperty.getAliases().iterator();
                while (propertyAliasesIterator.hasNext()) {
                    alias = (String) propertyAliasesIterator.next();
                    if (initialPropertySettings.containsKey(alias) == true) {
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Retrieves an object associated with <code>uid</code>.
     *
     * @param uid The <code>uid</code> of the {@link UniquelyIdentifiable}
     *        to load.
     * @return The {@link UniquelyIdentifiable} with the given <code>uid</code>.
     * @throws UIDException If the proper {@link UniquelyIdentifiable} could
     *         not be found.
     */
    public UniquelyIdentifiable getObjectFromUID(String uid)
      throws UIDException {
        Entity returnEntity;
        DataSource dataSource;

        // The entity type ID is taken from the uid itself, so an unsupported type is rejected
        // before any data source is touched.
        String entityTypeID = EntityManager.getEntityTypeID(uid);

        // Check to see if uidType is supported
        if (isEntityTypeSupported(entityTypeID) == false) {
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append("UID type ");
            errorMessage.append(uid);
            errorMessage.append(" not supported");
            throw new UIDException(errorMessage.toString());
        }

        EntityManager entityManager = this;
        EntityType entityType = entityManager.getEntityType(entityTypeID);

        dataSource = getDataSource(entityType);
        if (dataSource == null) {
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append("DataSource for entity type ");
            errorMessage.append(entityType.getID());
            errorMessage.append(" not found");
            throw new UIDException(errorMessage.toString());
        }

        returnEntity = (Entity) dataSource.getObjectFromUID(entityType, uid);

        // A data source returning null is turned into UIDNotFoundException, so callers never
        // receive null.
        if (returnEntity == null) {
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append("Entity with uid ");
            errorMessage.append(uid);
            errorMessage.append(" not found");
            throw new UIDNotFoundException(errorMessage.toString());
        } else {
            return returnEntity;
        }
    }

    /**
     * Deletes the entity with the given <code>uid</code>.
     *
     * @param uid The <code>uid</code> of the {@link UniquelyIdentifiable}
     *        to delete.
     * @throws UIDException If the proper {@link UniquelyIdentifiable} could
     *         not be found. If the object is not an instance that can be deleted
     */
    public void deleteObjectFromUID(String uid)
      throws UIDException {
        // Any ClassCastException raised during lookup or delete is reported as a UIDException.
        // Management failures are wrapped rather than passed through.
        try {
            Entity entityToDelete = (Entity) getObjectFromUID(uid);
            entityToDelete.delete();
        } catch (EntityManagementException e) {
            throw new UIDException(e);
        } catch (ClassCastException e) {
            throw new UIDException("Attempted to delete an entity that is not persisted");
        }
    }

    /**
     * Retrieve a list of objects based on a collection of filters that
     * were supplied. The list should be pre-sorted in the order desired
     * to be shown or as called for by the caller using the parameters
     * <code>fieldToSortBy</code> and <code>sortAscending</code>.
     *
     * @param fieldToSortBy The object parameter to sort by.
     * @param sortAscending If the sorting should be ascending.
     * @param filters The {@link Collection} of {@link Filter} objects to use
     *        to make the list contain the desired subset of objects from a
     *        larger set of data.
     * @param pageSize The page size of the results.
     * @return The {@link EntityQueryResults} according to the filtering logic
     *         specified.
     * @throws ListGeneratorException If an error occurred while generating the
     *         list of objects.
     */
    public FilteredEntityQueryResults getListRawResults(String fieldToSortBy, boolean sortAscending, Collection filters,
      int pageSize)
      throws ListGeneratorException {
        EntityQueryResults listGenerationQueryResults = null;
        Collection listGenerationEntityGroups = null;

        // The filters are copied because the helpers below remove the filters they consume. The
        // caller's collection is left intact.
        LinkedList listGenerationFilters = new LinkedList(filters);

        // The steps run in this order so each one consumes its own filter kind. UIDTypeFilters,
        // then term filters, then group filters are removed, and whatever remains is passed to
        // runQueryRawResults.
        EntityType entityTypeToQuery = extractEntityType(listGenerationFilters);
        QueryResultsFormatter listGenerationFormatter = buildListGenerationFormatter(entityTypeToQuery, fieldToSortBy,
          sortAscending,
          pageSize);

        DataSourceEntityQuery listGenerationQuery = (DataSourceEntityQuery) getQueryManager(entityTypeToQuery).createQuery(
          entityTypeToQuery);
        listGenerationQuery.setResultsFormatter(listGenerationFormatter);

        applyEntityQueryTermFilters(listGenerationQuery, listGenerationFilters);

        try {
            applyUserGroupMembershipFilters(listGenerationQuery, listGenerationFilters);
        } catch (EntityManagementException e) {
            throw new ListGeneratorException(e);
        }

        try {
            listGenerationQueryResults = listGenerationQuery.runQueryRawResults(listGenerationFilters);
        } catch (EntityPersistenceException e) {
            throw new ListGeneratorException(e);
        }

        // The group collection passed to the results is always empty here.
        listGenerationEntityGroups = new LinkedList();

        return new FilteredEntityQueryResults(listGenerationQueryResults, listGenerationEntityGroups);
    }

    private EntityType extractEntityType(LinkedList listGenerationFilters) {
        EntityType typeToReturn = null;
        Filter nextFilter;
        String entityTypeID;

        Iterator listGenFilterIterator = listGenerationFilters.iterator();
        while (listGenFilterIterator.hasNext()) {
            nextFilter = (Filter) listGenFilterIterator.next();
            // Every UIDTypeFilter is removed, and if there are several the last one sets the type.
            if (nextFilter instanceof UIDTypeFilter) {
                entityTypeID = ((UIDTypeFilter) nextFilter).uidTypeToFilterBy();
                typeToReturn = getEntityType(entityTypeID);

                listGenFilterIterator.remove();
            }
        }

        // A filter list with no UIDTypeFilter has no type to query and raises an unchecked
        // IllegalArgumentException rather than ListGeneratorException.
        if (typeToReturn == null) {
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append("[Entity Management] DataSourceEntityManager.extractEntityType(): ");
            errorMessage.append("Failed to extract entity type. ");
            errorMessage.append("A UIDTypeFilter must be specified in order for an EntityManager ");
            errorMessage.append(" to generate a list of Entities.");

            throw new IllegalArgumentException(errorMessage.toString());
        } else {
            return typeToReturn;
        }
    }

    private QueryResultsFormatter buildListGenerationFormatter(EntityType entityTypeToQuery, String fieldToSortBy, boolean sortAscending, int pageSize) {
        QueryResultsFormatter formatterToReturn = getQueryManager(entityTypeToQuery).getDefaultResultsFormatter(
          entityTypeToQuery);

        // An unknown or null-matching sort field is ignored, leaving whatever sort the default
        // formatter already has. Order and page size are always set.
        if (entityTypeToQuery.containsProperty(fieldToSortBy)) {
            formatterToReturn.setSortBy(fieldToSortBy);
        }

        if (sortAscending == true) {
            formatterToReturn.setSortOrder("ascending");
        } else {
            formatterToReturn.setSortOrder("descending");
        }

        formatterToReturn.setPageSize(pageSize);

        return formatterToReturn;
    }

    /**
     * Applies all EntityQueryTermFilter objects in the LinkedList passed in to the EntityQuery, listGenerationQuery
     * and removes them from the list.
     *
     * @param listGenerationQuery The query to append the filter terms to.
     * @param listGenerationFilters A LinkedList of Filter objects specified by the caller to the configurable list generator.
     */
    private void applyEntityQueryTermFilters(EntityQuery listGenerationQuery, LinkedList listGenerationFilters) {
        Filter nextFilter;
        EntityQueryTermFilter propertyFilter;
        String queryPropertyID;
        String queryOperatorID;
        Object filteringValue;

        EntityType entityTypeToQuery = listGenerationQuery.getEntityTypeToQuery();
        EntityQueryManager queryManager = getQueryManager(entityTypeToQuery);

        Iterator listGenFilterIterator = listGenerationFilters.iterator();
        while (listGenFilterIterator.hasNext()) {
            nextFilter = (Filter) listGenFilterIterator.next();
            // Each term filter becomes one query term using the operator ID it names. The filter
            // is removed so it is not applied again when the leftovers are run.
            if (nextFilter instanceof EntityQueryTermFilter) {
                propertyFilter = (EntityQueryTermFilter) nextFilter;

                queryPropertyID = propertyFilter.queryTermPropertyID();
                queryOperatorID = propertyFilter.queryTermOperatorID();
                filteringValue = propertyFilter.queryTermPropertyValue();

                QueryOperator queryOperator = queryManager.getQueryOperator(entityTypeToQuery, queryOperatorID);
                listGenerationQuery.addTerm(queryPropertyID, queryOperator, filteringValue);

                listGenFilterIterator.remove();
            }
        }
    }

    /**
     * Applies all UserGroupMembershipFilter objects in the LinkedList passed in to the EntityQuery, listGenerationQuery
     * and removes them from the list.
     *
     * @param listGenerationQuery The query to append the filter terms to.
     * @param listGenerationFilters A LinkedList of Filter objects specified by the caller to the configurable list generator.
     * @throws EntityPersistenceException If an error occurs while applying the filters.
     */
    protected void applyUserGroupMembershipFilters(EntityQuery listGenerationQuery, LinkedList listGenerationFilters)
      throws EntityPersistenceException {
        Filter nextFilter;
        Collection userGroups;
        Iterator userGroupIterator;

        Iterator listGenFilterIterator = listGenerationFilters.iterator();
        while (listGenFilterIterator.hasNext()) {
            nextFilter = (Filter) listGenFilterIterator.next();
            if (nextFilter instanceof UserGroupMembershipFilter) {
                userGroups = ((UserGroupMembershipFilter) nextFilter).groupsToFilterBy();

                userGroupIterator = userGroups.iterator();
                // Each group in the filter becomes a parent relationship filter on the query.
                // Elements are cast to Entity, so a non-Entity element raises ClassCastException.
                while (userGroupIterator.hasNext()) {
                    listGenerationQuery.addParentRelationshipFilter((Entity) userGroupIterator.next());
                }

                listGenFilterIterator.remove();
            }
        }
    }

    /**
     * @see com.ixrotia.entity.EntityManager#canSync(EntityType)
     */
    public boolean canSync(EntityType entityType) 
        throws EntityTypeNotSupportedException {
        // The data source is looked up per type, and the decision is left entirely to it.
        DataSource dataSource = getDataSource(entityType);
        return dataSource.canSync(entityType);
    }

    /**
     * @see com.ixrotia.entity.EntityManager#sync(EntityType)
     */
    public void sync(EntityType entityType)
        throws EntityPersistenceException, EntityTypeNotSupportedException {
        
        // A sync already flagged for this type makes the call a no-op. The start time and flag are
        // left untouched.
        Date lastSyncStartTime;
        synchronized (DataSourceEntityManager.class) {
        if (isSyncing(entityType)) {
            return; // we're already syncing this one
        }
            
        // The previous start time is read before it is overwritten so it can be handed to the task
        // and restored if the task cannot be queued.
        lastSyncStartTime = getLastSyncStartTime(entityType);
        
        // lock it while we are performing the sync operation
        setIsSyncing(entityType, true);
        setLastSyncStartTime(entityType, new Date());
        }
        
        // now do the actual sync...
        SyncTask syncTask = new SyncTask(entityType, lastSyncStartTime);
        
        // On TaskException the flag and start time are reset to what they were before this call,
        // and the error is only logged at debug level, so the caller returns normally and cannot
        // tell that no sync was queued.
        try {
            TaskManager.getInstance().addTask(syncTask);
        } catch (TaskException e) {
            // unlock it, and set last sync time back to original
            setIsSyncing(entityType, false);
            setLastSyncStartTime(entityType, lastSyncStartTime);
            
            LOG.debug("Error syncing " + entityType.getID(), e);
        }
    }

    /**
     * @see com.ixrotia.entity.EntityManager#isSyncing(EntityType)
     */
    public boolean isSyncing(EntityType entityType) 
        throws EntityTypeNotSupportedException {
        
        MetaStoreDocument properties = getEntityProperties(entityType);
        String syncing = properties.getProperty(IS_SYNCING);
        // Only the exact string "true" counts as syncing, which matches what setIsSyncing writes.
        return syncing.equals("true");
    }

    /**
     * @see com.ixrotia.entity.EntityManager#getLastSyncStartTime(EntityType)
     */
    public Date getLastSyncStartTime(EntityType entityType)
        throws EntityTypeNotSupportedException, UnsupportedOperationException {
        
        MetaStoreDocument properties = getEntityProperties(entityType);
        return properties.getDateProperty(LAST_SYNC_START_TIME);
    }

    /**
     * @see com.ixrotia.entity.EntityManager#getLastSyncCompleteTime(EntityType)
     */
    public Date getLastSyncCompleteTime(EntityType entityType) 
        throws EntityTypeNotSupportedException {
        
        MetaStoreDocument properties = getEntityProperties(entityType);
        return properties.getDateProperty(LAST_SYNC_COMPLETE_TIME);
    }

    // ################## Sync Utility Methods #########################
    
    static MetaStoreDocument getEntityProperties(EntityType entityType) {

        MetaStore metaStore = MetaStore.getDefaultMetaStore();
        
        // Each entity type gets its own document under one fixed path, keyed by the type ID, so
        // two types never share sync state.
        return metaStore.getDocument("/system/DataSourceEntityManager",
                entityType.getID(), true);   
    }
    
    
    static void setLastSyncStartTime(EntityType entityType, Date date) {
    
        MetaStoreDocument properties = getEntityProperties(entityType);
    
        properties.setDateProperty(DataSourceEntityManager.LAST_SYNC_START_TIME, date);
    
    }

    static void setLastSyncCompleteTime(EntityType entityType, Date date) {
    
        MetaStoreDocument properties = getEntityProperties(entityType);
    
        properties.setDateProperty(DataSourceEntityManager.LAST_SYNC_COMPLETE_TIME, date);
    
    }

    static void setIsSyncing(EntityType entityType, boolean syncing) {
    
        MetaStoreDocument properties = getEntityProperties(entityType);
    
        String valueStr = syncing ? "true" : "false"; 
        properties.setProperty(DataSourceEntityManager.IS_SYNCING, valueStr);
    }
}
