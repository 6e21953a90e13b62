/*
 * Gives external data sources a shared base: validate(DataSourceContext) reads the data source
 * configuration once and fills in-memory caches keyed by entity type ID (schemas, primitive or
 * primary/secondary mappings, data field names, and the child and parent type links), and most
 * other methods answer from those caches. Entity type schemas are handled before relationship
 * schemas, so the supported-type set is complete when relationships are checked. The subclass
 * validate() hook runs only after every cache is built. Property lookups scan the primitive
 * mapping's property mappings, and the query helpers build an exact-match query through
 * createQuery. Recursive parent/child traversal sits on getDirectParents and getDirectChildren,
 * which throw here, and parent-side operations forward to child-side ones with the entities
 * swapped.
 */
package com.ixrotia.entity.datasource.external;

import com.ixrotia.common.internal.DoubleHashMap;
import com.ixrotia.common.internal.DoubleMap;
import com.ixrotia.entity.ChildEntity;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityProperty;
import com.ixrotia.entity.EntityQueryManager;
import com.ixrotia.entity.EntityQueryResults;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.EntityTypeNotSupportedException;
import com.ixrotia.entity.ParentEntity;
import com.ixrotia.entity.PropertyNotFoundException;
import com.ixrotia.entity.QueryOperator;
import com.ixrotia.entity.QueryResultsFormatter;
import com.ixrotia.entity.UniquePropertyValueConflictException;
import com.ixrotia.entity.datasource.CompositeEntityTypeRelationshipSchema;
import com.ixrotia.entity.datasource.CompositeEntityTypeSchema;
import com.ixrotia.entity.datasource.ConfigProperty;
import com.ixrotia.entity.datasource.DataSource;
import com.ixrotia.entity.datasource.DataSourceConfig;
import com.ixrotia.entity.datasource.DataSourceContext;
import com.ixrotia.entity.datasource.DataSourceInitException;
import com.ixrotia.entity.datasource.DataSourceValidateException;
import com.ixrotia.entity.datasource.EntityTypeRelationshipSchema;
import com.ixrotia.entity.datasource.EntityTypeSchema;
import com.ixrotia.entity.datasource.PrimarySchemaMapping;
import com.ixrotia.entity.datasource.PrimitiveEntityTypeRelationshipSchema;
import com.ixrotia.entity.datasource.PrimitiveEntityTypeSchema;
import com.ixrotia.entity.datasource.PrimitiveSchemaMapping;
import com.ixrotia.entity.datasource.PropertyMapping;
import com.ixrotia.entity.datasource.SchemaMapping;
import com.ixrotia.entity.datasource.SecondarySchemaMapping;
import com.ixrotia.entity.implementations.generic.EmptyQueryResults;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * All caches are filled by validate(DataSourceContext); before it runs, the lookup methods find
 * nothing, and dataSourceID and dataSourceConfig stay null unless a subclass assigns them.
 */
public abstract class DataSourceBase extends DataSource {

    /**
     * Internal logger.
     */
  private static final LogWrapper LOG = 
        new LogWrapper(DataSourceBase.class, 
                       "com.ixrotia.entity.datasource.external");

    /**
     * Copied from the configuration during validation and used in log and exception messages;
     * getID reads the configuration accessor instead of this field.
     */
    protected String dataSourceID;
    /**
     * Assigned in validate(DataSourceContext); init iterates its delegate data sources, so init
     * depends on validation having assigned it first.
     */
    protected DataSourceConfig dataSourceConfig;
    /**
     * Starts as an empty set and is replaced by the configuration's own set during validation.
     */
    protected Set dataSourceConfigProperties = new HashSet();

    /**
     * IDs of configured entity types that the entity manager recognised; a type whose lookup threw
     * EntityTypeNotSupportedException never enters this or any other per-type cache.
     */
    private Set entityTypesCache = new HashSet(); 
    /**
     * Entity type ID to its EntityTypeSchema, which is either primitive or composite.
     */
    private Map schemasCache = new HashMap();
    // Not set for parent entity types
    private Map primitiveSchemaMappingsCache = new HashMap();
    // Not set for parent entity types
    private Map dataFieldNamesCache = new HashMap();
    /**
     * Filled only for composite schemas: entity type ID to its primary mapping.
     */
    private Map primarySchemaMappingsCache = new HashMap(); 
    /**
     * Composite schemas only: entity type ID to the set of its secondary mappings.
     */
    private Map secondarySchemaMappingsCache = new HashMap(); 
    /**
     * Keyed by child type ID first and parent type ID second, the same order used by
     * relationshipSchemaMappingsCache and its getter.
     */
    private DoubleMap relationshipSchemasCache = new DoubleHashMap(); 
    /**
     * Holds a mapping only for primitive relationship schemas, so a composite relationship yields
     * null from getPrimitiveRelationshipSchemaMapping.
     */
    private DoubleMap relationshipSchemaMappingsCache = new DoubleHashMap(); 
    /**
     * Child type ID to the set of its parent type IDs, read by getParentEntityTypes.
     */
    private Map childEntityTypesCache = new HashMap(); 
    /**
     * Parent type ID to the set of its child type IDs, read by getChildEntityTypes.
     */
    private Map parentEntityTypesCache = new HashMap(); 
    /**
     * Filled lazily by getPropertiesSupported, one set per entity type ID.
     */
    private Map propertiesSupportedByEntityCache = new HashMap();

    /**
     * Matched anywhere inside a property ID by isInternalProperty, not only at its start.
     */
    protected static final String PROPERTY_INTERNAL_PREFIX="vgn.";
    public static final String DATASOURCE_PREFIX="vgn:datasource";

    /**
     * Only logs the delegate data sources at debug level and builds no state, so every cache comes
     * from validate(DataSourceContext).
     */
    public void init() throws DataSourceInitException
    {
        if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            StringBuffer msg = new StringBuffer();
            msg.append("DataSourceBase.init(): data source ");
            msg.append(dataSourceID);
            LOG.debug(msg.toString());
        }
        
        Iterator iter = dataSourceConfig.getDataSources().iterator();
        while (iter.hasNext()) {
            DataSource delegateDataSource = (DataSource)iter.next();
            if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                StringBuffer msg = new StringBuffer();
                msg.append("DataSourceBase.init(): date source ");
                msg.append(dataSourceID);
                msg.append(" has delegate data source ");
                msg.append(delegateDataSource.getDataSourceConfig().getID());
                LOG.debug(msg.toString());
            }
        }
        
    }

    // Hook for extra validation by subclasses, called at the end of validate(DataSourceContext)
    protected void validate() throws DataSourceValidateException {}

    /**
     * Final, so subclasses extend validation only through the no-argument hook, which runs after
     * every cache below is filled.
     */
    public final void validate(DataSourceContext context) throws DataSourceValidateException {

        // The superclass check runs before any field or cache here is touched, so if it throws,
        // this object's state stays as it was.
        super.validate(context);

            // Configuration, ID and config properties are taken from the context here; the rest of
            // this method reads them back from these fields.
            dataSourceConfig = context.getDataSourceConfig();

            dataSourceID = dataSourceConfig.getID();
            dataSourceConfigProperties = dataSourceConfig.getConfigProperties();

            StringBuffer defaultMsg = new StringBuffer();
            defaultMsg.append("DataSourceBase.validate(): ");
            defaultMsg.append(dataSourceID);
            
            if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                LOG.debug(defaultMsg);
                logConfigProperties(dataSourceConfigProperties);
            }

            // Entity type schemas are processed before relationship schemas because the
            // relationship loop checks parent and child IDs against entityTypesCache.
            Iterator schemas = dataSourceConfig.getEntityTypeSchemas().iterator();
            while (schemas.hasNext())
            {
                // Create EntityType schema cache
                EntityTypeSchema schema = (EntityTypeSchema)schemas.next();
                String entityTypeID = schema.getEntityTypeID();

                Set configProperties = schema.getConfigProperties();

                if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                    StringBuffer msg = new StringBuffer();
                    msg.append(defaultMsg);
                    msg.append(", entity ");
                    msg.append(entityTypeID);
                    msg.append(", with config properties");
                    LOG.debug(msg);
                    logConfigProperties(configProperties);
                }

                EntityManager entityManager = 
                    EntityManager.getEntityManager(entityTypeID);
                
                // A type the manager does not support is logged and skipped with continue, so it
                // gets no cache entries at all and later per-type lookups for it return null.
                EntityType entityType = null;
                try {
                    entityType =
                        entityManager.getEntityType(entityTypeID);
                } catch (EntityTypeNotSupportedException e) {
                    if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                        StringBuffer errorMessage = new StringBuffer();
                        errorMessage.append(defaultMsg);
                        errorMessage.append(", extra entity type configured ");
                        errorMessage.append(entityTypeID);
                        errorMessage.append(", will skip it");
                        LOG.warning(errorMessage);
                    }
                    // skip entity types that are configured but not supported
                    continue;
                }

                // will only add supported entities to this cache
                entityTypesCache.add(entityTypeID); 

                // add empty parent cache to directional HashMap
                parentEntityTypesCache.put(entityTypeID, new HashSet()); 
                // Every supported type gets empty parent and child sets up front, so
                // getChildEntityTypes and getParentEntityTypes return an empty set, not null, for
                // a type with no relationships.
                childEntityTypesCache.put(entityTypeID, new HashSet()); 
                
                schemasCache.put(entityTypeID, schema);

                // Any schema that is not primitive is cast to CompositeEntityTypeSchema in the
                // else branch, so a schema of another kind would throw ClassCastException there.
                if (schema instanceof PrimitiveEntityTypeSchema) 
                {
                    //Handle the primitive schema case
                    PrimitiveSchemaMapping schemaMapping = 
                        ((PrimitiveEntityTypeSchema) schema).getPrimitiveSchemaMapping();
                    primitiveSchemaMappingsCache.put(entityTypeID, schemaMapping);

                    // configProperties is reused for the mapping's own properties, so the debug
                    // output that follows shows mapping-level settings rather than schema-level
                    // ones.
                    configProperties = schemaMapping.getConfigProperties();

                    if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                        StringBuffer msg = new StringBuffer();
                        msg.append(defaultMsg);
                        msg.append(", entity ");
                        msg.append(entityTypeID);
                        msg.append(" primitive schema mapping, with config properties");
                        LOG.debug(msg);
                        logConfigProperties(configProperties);
                    }
                    
                    // Collects each non-empty data field name of the mapping; a property with an
                    // empty or missing field name is skipped and never appears in
                    // getDataFieldNamesSupported.
                    Set dataFieldNames = new HashSet();

                    Iterator propertyMappings = schemaMapping.getPropertyMappings().iterator();
                    while (propertyMappings.hasNext()) {
                        PropertyMapping property = (PropertyMapping)propertyMappings.next();
                        String propertyID = property.getPropertyID();
                        String dataFieldName = property.getDataFieldName();
                        String defaultValue = property.getDefaultValue();

                        if (StringUtils.isEmpty(dataFieldName)) {
                            if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                                StringBuffer msg = new StringBuffer();
                                msg.append(defaultMsg);
                                msg.append(", property ");
                                msg.append(propertyID);
                                msg.append(" has no mapped data-field-name");
                                LOG.debug(msg);
                            }
                            continue;
                        }

                        dataFieldNames.add(dataFieldName);

                        // The property lookup only picks the log wording: a mapping whose property
                        // ID the entity type does not declare is still kept, and its field name
                        // was already added above.
                        try {
                            EntityProperty entityProperty = 
                                entityType.getProperty(propertyID);
                            if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                                StringBuffer msg = new StringBuffer();
                                msg.append(defaultMsg);
                                msg.append(", property ");
                                msg.append(propertyID);
                                msg.append(", description ");
                                msg.append(entityProperty.getDescription());
                                msg.append(", mapped to ");
                                msg.append(dataFieldName);
                                
                                if (defaultValue != null) {
                                    msg.append(", with default value ");
                                    msg.append(defaultValue);
                                }
                                
                                LOG.debug(msg);
                            }
                        } catch (PropertyNotFoundException e) {
                            if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                                StringBuffer msg = new StringBuffer();
                                msg.append(defaultMsg);
                                msg.append(", internal property ");
                                msg.append(propertyID);
                                msg.append(", mapped to ");
                                msg.append(dataFieldName);

                                if (defaultValue != null) {
                                    msg.append(", with default value ");
                                    msg.append(defaultValue);
                                }
                                
                                LOG.debug(msg);
                            }
                        }
                    }
                    // Stored even when empty, so a primitive type always has a non-null set here,
                    // while composite types have none.
                    dataFieldNamesCache.put(entityTypeID, dataFieldNames);

                } else {

                    //Handle the composite/parent schema case
                    PrimarySchemaMapping primarySchemaMapping = 
                        ((CompositeEntityTypeSchema) schema).getPrimarySchemaMapping();
                    // Composite types get primary and secondary mappings instead of a primitive
                    // one, so getPrimitiveSchemaMapping and getDataFieldNamesSupported return null
                    // for them.
                    primarySchemaMappingsCache.put(entityTypeID, primarySchemaMapping);

                    configProperties = primarySchemaMapping.getConfigProperties();

                    if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                        StringBuffer msg = new StringBuffer();
                        msg.append(defaultMsg);
                        msg.append(", entity ");
                        msg.append(entityTypeID);
                        msg.append(" primary schema mapping, with config properties");
                        LOG.debug(msg);
                        logConfigProperties(configProperties);
                    }

                    // A new set is built from the schema's secondary mappings, so the cache holds
                    // this set and not the schema's own collection.
                    Set secondarySchemaMappings = new HashSet();

                    Iterator iter = 
                        ((CompositeEntityTypeSchema) schema).getSecondarySchemaMappings().iterator();
                    while (iter.hasNext()) {
                        SecondarySchemaMapping secondarySchemaMapping = 
                            (SecondarySchemaMapping)iter.next();
                        secondarySchemaMappings.add(secondarySchemaMapping);

                        configProperties = secondarySchemaMapping.getConfigProperties();

                        if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                            StringBuffer msg = new StringBuffer();
                            msg.append(defaultMsg);
                            msg.append(", entity ");
                            msg.append(entityTypeID);
                            msg.append(" secondary schema mapping, with config properties");
                            LOG.debug(msg);
                            logConfigProperties(configProperties);
                        }


                        // Foreign keys are only logged; nothing is cached from them.
                        Iterator foreignKeys = secondarySchemaMapping.getForeignKeys().iterator();
                        while (foreignKeys.hasNext()) {
                            String key = (String)foreignKeys.next();
                            if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                                StringBuffer msg = new StringBuffer();
                                msg.append(defaultMsg);
                                msg.append(", entity ");
                                msg.append(entityTypeID);
                                msg.append(", foreign key");
                                msg.append(key);

                                LOG.debug(msg);
                            }
                        }
                    }
                    secondarySchemaMappingsCache.put(entityTypeID, secondarySchemaMappings);
                }
            }

            Iterator relationshipSchemas = 
                dataSourceConfig.getEntityTypeRelationshipSchemas().iterator();
            while (relationshipSchemas.hasNext()) {
            
                // Create EntityType relationship schema cache
                EntityTypeRelationshipSchema relationshipSchema = 
                    (EntityTypeRelationshipSchema)relationshipSchemas.next();
                String parentEntityTypeID = relationshipSchema.getParentEntityTypeID();

                // An unknown parent or child type is only logged at debug level; the relationship
                // is still cached below, and sets for that type are created on demand.
                if (!entityTypesCache.contains(parentEntityTypeID)) {
                    StringBuffer errorMessage = new StringBuffer();
                    errorMessage.append(defaultMsg);
                    errorMessage.append(", parent entity ");
                    errorMessage.append(parentEntityTypeID);
                    errorMessage.append(" not found in supported entity types");
                    errorMessage.append(" relationship schema, with config properties");
                    LOG.debug(errorMessage);
                }

                String childEntityTypeID = relationshipSchema.getChildEntityTypeID();
                if (!entityTypesCache.contains(childEntityTypeID)) {
                    StringBuffer errorMessage = new StringBuffer();
                    errorMessage.append(defaultMsg);
                    errorMessage.append(", child entity ");
                    errorMessage.append(childEntityTypeID);
                    errorMessage.append(" not found in supported entity types");
                    errorMessage.append(" relationship schema, with config properties");
                    LOG.debug(errorMessage);
                }

                Set configProperties = relationshipSchema.getConfigProperties();
                
                if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                    StringBuffer msg = new StringBuffer();
                    msg.append(defaultMsg);
                    msg.append(", parent entity ");
                    msg.append(parentEntityTypeID);
                    msg.append(", child entity ");
                    msg.append(childEntityTypeID);
                    msg.append(" relationship schema, with config properties");
                    LOG.debug(msg);
                    logConfigProperties(configProperties);
                }
                

                // Cache child entity type IDs keyed by parent entity type
                Set tmp = (Set) parentEntityTypesCache.get(parentEntityTypeID);
                // Null only for a type that is not in entityTypesCache, because supported types
                // already received empty sets in the first loop.
                if (tmp==null) {
                    tmp = new HashSet();
                }
                // Two directional indexes are kept: for parent P and child C, C joins P's child
                // set and P joins C's parent set; a second relationship from P to D then leaves P
                // mapped to {C, D}.
                tmp.add(childEntityTypeID);
                parentEntityTypesCache.put(parentEntityTypeID, tmp);
                
                // Cache parent entity type IDs keyed by child entity type
                tmp = (Set) childEntityTypesCache.get(childEntityTypeID);
                if (tmp==null) {
                    tmp = new HashSet();
                }
                tmp.add(parentEntityTypeID);
                childEntityTypesCache.put(childEntityTypeID, tmp);
                
                // Keyed child first, then parent; lookups must pass the IDs in that order.
                relationshipSchemasCache.put(childEntityTypeID, parentEntityTypeID, relationshipSchema);

                // Only a primitive relationship's mapping is cached; for a composite relationship
                // the referenced data source is just logged.
                if (relationshipSchema instanceof PrimitiveEntityTypeRelationshipSchema) 
                {
                    //Handle the primitive relationship schema case
                    SchemaMapping schemaMapping = 
                        ((PrimitiveEntityTypeRelationshipSchema) relationshipSchema).getPrimitiveRelationshipSchemaMapping();

                    relationshipSchemaMappingsCache.put(childEntityTypeID, parentEntityTypeID, schemaMapping);

                    configProperties = schemaMapping.getConfigProperties();

                    if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                        StringBuffer msg = new StringBuffer();
                        msg.append(defaultMsg);
                        msg.append(", parent entity ");
                        msg.append(parentEntityTypeID);
                        msg.append(", child entity ");
                        msg.append(childEntityTypeID);
                        msg.append(" primitive relationship schema, with config properties");
                        LOG.debug(msg);
                        logConfigProperties(configProperties);
                    }

                    
                } else {
                    // Handle the composite relationship schema case
                    DataSource dataSource = ((CompositeEntityTypeRelationshipSchema) relationshipSchema).getDataSource();
                    
                    if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                        StringBuffer msg = new StringBuffer();
                        msg.append(defaultMsg);
                        msg.append(", parent entity ");
                        msg.append(parentEntityTypeID);
                        msg.append(", child entity ");
                        msg.append(childEntityTypeID);
                        
                        // The referenced data source may have no configuration, in which case its
                        // class name is logged instead of an ID.
                        DataSourceConfig config = dataSource.getDataSourceConfig();
                        if (config != null) {
                            msg.append(" mapped to datasource ");
                            msg.append(dataSource.getDataSourceConfig().getID());
                        } else {
                            msg.append(" mapped to datasource class ");
                            msg.append(dataSource.getClass().getName());
                        }
                        LOG.debug(msg);
                    }
                }
            }
            
            StringBuffer msg = new StringBuffer();
            msg.append(defaultMsg);
            msg.append(" successful ");
            LOG.debug(msg);
            
            // The subclass hook runs last, so overrides can rely on every cache being filled and
            // can still reject the configuration by throwing DataSourceValidateException.
            validate(); //perform any extra validation from subclass

    }
 
    /**
     * Method to determine if synchronization is supported in this datasource
     */
    public boolean canSync(EntityType entityType) {
        // Always false here, matching sync below, which always throws; a subclass that supports
        // sync overrides both.
        return false;
    }
    
    /**
     * Not supported in this implementation
     * 
     * @param entityType
     * @throws EntityPersistenceException if synchronization fails
     * @throws UnsupportedOperationException if synchronization is not supported
     */ 
    public void sync(EntityType entityType) throws EntityPersistenceException, UnsupportedOperationException {
        throw new UnsupportedOperationException("DataSourceBase.sync: sync not supported in this datasource, " + dataSourceID);
    }
    
    /**
     * Required for support of UIDResolverService interface
     * 
     * @param uid - the UID for which you want to return the Entity or object
     * @return Entity object with the UID specified
     */
    public UniquelyIdentifiable getObjectFromUID(EntityType entityType, String uid) throws UIDException {
        Entity returnEntity = null;
        
        //Query by uid and return the first object in the EntityQueryResults
        EntityManager entityManager = EntityManager.getEntityManager(entityType.getID());
        EntityQueryManager entityQueryManager = entityManager.getQueryManager(entityType);
        
        // The equals operator and the default formatter come from the entity type's own query
        // manager, and the query built through createQuery matches the UID exactly.
        QueryOperator exactMatchOperator = entityQueryManager.getQueryOperator(entityType, "equals");
        QueryResultsFormatter formatter = entityQueryManager.getDefaultResultsFormatter(entityType);
        
        DataSourceEntityQuery query = createQuery(entityType, formatter);
        
        query.addTerm("uid", exactMatchOperator, uid);
        
        // The empty results are replaced by the query's own results; if the query throws, the
        // method leaves through UIDException instead.
        EntityQueryResults results = new EmptyQueryResults();
        
        try {
            results = query.runQueryRawResultsImpl();
        } catch (EntityPersistenceException e) {
            // A persistence failure is turned into UIDException, the only checked exception this
            // method declares.
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append("DataSourceBase.getObjectFromUID(): ");
            errorMessage.append("Entity with uid ");
            errorMessage.append(uid);
            errorMessage.append(" not found, exception when running query");
            throw new UIDException(errorMessage.toString());
        }
        // Null results are also reported as UIDException; an empty result set is not, and whatever
        // next() yields is returned.
        if (results == null) {
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append("DataSourceBase.getObjectFromUID(): ");
            errorMessage.append("Entity with uid ");
            errorMessage.append(uid);
            errorMessage.append(" not found, EntityQueryResults is null");
            throw new UIDException(errorMessage.toString());
        }
        
        returnEntity = (Entity)results.next();
        
        // The results are closed after only the first entry is read, so any further matches for
        // the same UID are ignored.
        results.close();
        
        return returnEntity;
    }
    
    /**
     * The three parent-side operations forward to the child-side ones with the two entities
     * swapped, so relationships are handled only from the parent's side.
     */
    public void addParent(ChildEntity childEntity, ParentEntity entityToAdd) throws EntityPersistenceException {
        addChild(entityToAdd, childEntity);
    }
    
    public void removeParent(ChildEntity childEntity, ParentEntity entityToRemove) throws EntityPersistenceException {
        removeChild(entityToRemove, childEntity);
    }
    
    public boolean hasParent(ChildEntity childEntity, ParentEntity parentEntity, boolean recursive) throws EntityPersistenceException {
        return hasChild(parentEntity, childEntity, recursive);
    }
    
    /**
     * Returns true if the specified property has a property mapping in this datasource
     * @param entityType The entity type
     * @param propertyID The property ID
     */
    public boolean isPropertySupported(EntityType entityType, String propertyID) {
        // Compares property IDs exactly and case-sensitively, unlike getDataFieldName, which
        // ignores case; a mapping counts here even when it has no data field name.
        Set propertyMappings = getPrimitiveSchemaMappingPropertyMappings(entityType);
        Iterator iter = propertyMappings.iterator();
        while (iter.hasNext()) {
            PropertyMapping propertyMapping = (PropertyMapping)iter.next();
            String tmpPropertyID = propertyMapping.getPropertyID();
            if (tmpPropertyID.equals(propertyID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if this datasource can persist the specified property
     * @param entityType The entity type
     * @param propertyID The property ID
     */
    public boolean isPropertyPersisted(EntityType entityType, String propertyID) {
        // Goes through getDataFieldName, so the match ignores case and a mapping whose field name
        // is null reports false.
        return getDataFieldName(entityType, propertyID) != null;
    }

    /**
     * Get the entity properties that this data source supports for
     * the specified entity type.  These may be only a subset of its 
     * declared properties or properties that this data source understands
     * and persists.
     * @param entityType the entity type to get properties for
     * @return the properties supported
     */
    public Set getPropertiesSupported(EntityType entityType) {
        String entityTypeID = entityType.getID();
        
        Set propertySet =
            (Set)propertiesSupportedByEntityCache.get(entityTypeID);
        
        // The first call for a type builds and caches the set; later calls return that same Set
        // instance, so a caller that modifies it changes what every later caller sees.
        if (propertySet==null) {            
            propertySet = new HashSet();
            // Needs a primitive mapping; for a composite or unknown type the mapping lookup is
            // null and dereferencing it throws NullPointerException.
            Set propertyMappings = getPrimitiveSchemaMappingPropertyMappings(entityType);
            Iterator iter = propertyMappings.iterator();
            while (iter.hasNext()) {
                PropertyMapping propertyMapping = (PropertyMapping)iter.next();
                String propertyID = propertyMapping.getPropertyID();
                
                // Internal properties are not represented in the Entity
                // object's list of properties
                if (!isInternalProperty(propertyID)) {
                    propertySet.add(propertyID);
                }
            }
            propertiesSupportedByEntityCache.put(entityTypeID, propertySet);
            return propertySet;
        } else {
            return propertySet;
        }    
    }
    
    public Entity createEntity(EntityType entityType, Map initialPropertySettings) throws EntityPersistenceException, UniquePropertyValueConflictException {
        // Forwards to the three-argument overload with null as the third argument.
        return createEntity(entityType, initialPropertySettings, null);
    }
    
    public Set getParents(ChildEntity childEntity, EntityType parentEntityType, boolean recursive) throws EntityPersistenceException {
        Set parents = new HashSet();
        
        // Recursive mode unions the direct parents with each qualifying parent's own ancestors;
        // the HashSet drops entities reached along more than one path.
        if (recursive) {
            Set directParents = getDirectParents(childEntity, parentEntityType);

            parents.addAll(directParents);
            
            Iterator iter = directParents.iterator();
            
            while (iter.hasNext()) {
                ParentEntity firstLevelParent = (ParentEntity)iter.next();
                
                // A parent can never be of the same Entity
                if (firstLevelParent.getEntityType().isParentValid(parentEntityType) && !firstLevelParent.equals(childEntity)) {
                    // Recursion goes through the parent entity's own getParents after a cast to
                    // ChildEntity, so such a parent must also implement ChildEntity or the cast
                    // throws.
                    Set firstLevelParents = ((ChildEntity)firstLevelParent).getParents(parentEntityType, recursive);
                    parents.addAll(firstLevelParents);
                }                
            }
            return parents;
        } else {
            // Non-recursive mode returns the set from getDirectParents itself rather than a copy.
            parents = getDirectParents(childEntity, parentEntityType);
            return parents;
        }
    }

    public Set getChildren(ParentEntity parentEntity, EntityType childEntityType, boolean recursive) throws EntityPersistenceException {
        Set children = new HashSet();

        if (recursive) {
            Set directChildren = getDirectChildren(parentEntity, childEntityType);
            
            children.addAll(directChildren);
            
            Iterator iter = directChildren.iterator();
            while (iter.hasNext()) {
                ChildEntity firstLevelChild = (ChildEntity)iter.next();
                
                // A direct child is descended into only when the requested type's isParentValid
                // accepts that child's type and the child does not equal the starting parent.
                if (childEntityType.isParentValid(firstLevelChild.getEntityType()) && !firstLevelChild.equals(parentEntity)) {
                    Set firstLevelChildren = ((ParentEntity)firstLevelChild).getChildren(childEntityType, recursive);
                    children.addAll(firstLevelChildren);
                }
            }
            
            // also recurse through children of the parent's own entity type
            if (!childEntityType.getID().equals(parentEntity.getEntityType().getID())) {
                if (parentEntity.getEntityType().isParentValid(parentEntity.getEntityType())) {
                    directChildren = getDirectChildren(parentEntity, parentEntity.getEntityType());

                    iter = directChildren.iterator();
                    while (iter.hasNext()) {
                        ChildEntity firstLevelChild = (ChildEntity)iter.next();

                        if (childEntityType.isParentValid(firstLevelChild.getEntityType()) && !firstLevelChild.equals(parentEntity)) {
                            Set firstLevelChildren = ((ParentEntity)firstLevelChild).getChildren(childEntityType, recursive);
                            children.addAll(firstLevelChildren);
                        }
                    }
                }
            }
            
        } else {
            // Non-recursive mode returns the set from getDirectChildren as is.
            children = getDirectChildren(parentEntity, childEntityType);
        }
        
        return children;        
    }
        
    /**
     * This method and getDirectParents throw here, so getChildren and getParents work only in
     * subclasses that override them.
     */
    public Set getDirectChildren(ParentEntity parentEntity, EntityType childEntityType) 
        throws EntityPersistenceException, UnsupportedOperationException {

        throw new UnsupportedOperationException("DataSourceBase.getDirectChildren: not supported by this datasource, " + dataSourceID);
    }
    
    public Set getDirectParents(ChildEntity childEntity, EntityType parentEntityType) 
        throws EntityPersistenceException, UnsupportedOperationException {

        throw new UnsupportedOperationException("DataSourceBase.getDirectChildren: not supported by this datasource, " + dataSourceID);
    }
    
    /**
     * The UID variants are not built on the entity-based ones and throw unless a subclass
     * overrides them.
     */
    public Set getChildrenUIDs(ParentEntity parentEntity, EntityType childEntityType, boolean recursive) 
        throws EntityPersistenceException, UnsupportedOperationException {

        throw new UnsupportedOperationException("DataSourceBase.getChildrenUIDs: not supported by this datasource, " + dataSourceID);
    }
    
    public Set getParentsUIDs(ChildEntity childEntity, EntityType parentEntityType, boolean recursive) 
        throws EntityPersistenceException, UnsupportedOperationException {

        throw new UnsupportedOperationException("DataSourceBase.getParentsUIDs: not supported by this datasource, " + dataSourceID);
    }
    
    public String getID() {
        // Reads the ID through the configuration accessor rather than from dataSourceID.
        return getDataSourceConfig().getID();
    }
    
    public boolean entityAlreadyExist(EntityType entityType, String propertyID, Object propertyValue) throws EntityPersistenceException {

        // Runs an exact-match query on the given property and reports whether it yields at least
        // one entity.
        boolean ret = false;
        
        EntityQueryManager entityQueryManager = 
            EntityManager.getEntityManager(entityType.getID()).getQueryManager(entityType);
        
        QueryOperator exactMatchOperator =  
            entityQueryManager.getQueryOperator(entityType, "equals");

        QueryResultsFormatter formatter =  
            entityQueryManager.getDefaultResultsFormatter(entityType);
        
        // run query to see if there is an Entity with this property value
        DataSourceEntityQuery query = createQuery(entityType, formatter);
        query.addTerm(propertyID, exactMatchOperator, propertyValue);

        // Query failures propagate as EntityPersistenceException, and a null result set is turned
        // into one as well.
        EntityQueryResults results = query.runQueryRawResultsImpl();

        if (results == null) {
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append("DataSourceBase.entityExists(): ");
            errorMessage.append("Query return a null EntityQueryResults ");
            errorMessage.append("with ");
            errorMessage.append(propertyID);
            errorMessage.append(" = ");
            errorMessage.append(propertyValue);
            
            throw new EntityPersistenceException(errorMessage.toString());
        }
        
        // Only the first result is read before closing, which is enough to answer whether a match
        // exists.
        Entity returnEntity = (Entity)results.next();
        results.close();

        if (returnEntity != null) { 
            ret = true;
	}

        return ret;
    }

    // Not implemented for parent entities
    public Set getDataFieldNamesSupported(EntityType entityType) {
        String entityTypeID = entityType.getID();
        // Returns null, logged at debug level, for composite or unknown types; for a primitive
        // type it returns the cached set itself.
        Set dataFieldNameSet = (Set) dataFieldNamesCache.get(entityTypeID);
        
        if (dataFieldNameSet == null && LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append("DataSourceBase.getDataFieldNamesSupported: ");
            errorMessage.append("dataFieldNameSet ");
            errorMessage.append(entityTypeID);
            errorMessage.append(" not found");
            LOG.debug(errorMessage.toString());
        }
        return dataFieldNameSet;
    }

    public String getMappedPropertyID(EntityType entityType, String dataFieldName) {
        String mappedPropertyID = null;
        Set propertyMappings = getPrimitiveSchemaMappingPropertyMappings(entityType);
        
        // Reverse lookup from field to property: the first mapping whose non-empty field name
        // equals dataFieldName ignoring case wins, so 'FIRST_NAME' matches a mapping for
        // 'first_name'; the result is null when nothing matches.
        Iterator iter = propertyMappings.iterator();
        while (iter.hasNext()) {
            PropertyMapping propMapping = (PropertyMapping)iter.next();
            String tmpDataFieldName = propMapping.getDataFieldName();
            if (!StringUtils.isEmpty(tmpDataFieldName) && tmpDataFieldName.equalsIgnoreCase(dataFieldName)) {
                mappedPropertyID = propMapping.getPropertyID();
                break;
	    }
        }
        return mappedPropertyID;
    }

    public String getDataFieldName(EntityType entityType, String propertyID) {
        String dataFieldName = null;
        Set propertyMappings = getPrimitiveSchemaMappingPropertyMappings(entityType);
        
        // Forward lookup with the same rules applied to the property ID: case is ignored, empty
        // IDs are skipped, the first match wins, and the result is null when none matches.
        Iterator iter = propertyMappings.iterator();
        while (iter.hasNext()) {
            PropertyMapping propMapping = (PropertyMapping)iter.next();
            String tmpPropertyID = propMapping.getPropertyID();
            if (!StringUtils.isEmpty(tmpPropertyID) && tmpPropertyID.equalsIgnoreCase(propertyID)) {
                dataFieldName = propMapping.getDataFieldName();
                break;
	    }
        }
        return dataFieldName;
    }
        
    public Set getPrimitiveSchemaMappingConfigProperties(EntityType entityType) {
        // These three accessors assume that kind of mapping exists for the type, primitive for the
        // first and third and primary for the second; otherwise the cached lookup is null and the
        // call throws NullPointerException.
        SchemaMapping schemaMapping = getPrimitiveSchemaMapping(entityType.getID());
        return schemaMapping.getConfigProperties();
    }

    public Set getPrimarySchemaMappingConfigProperties(EntityType entityType) {
        SchemaMapping schemaMapping = getPrimarySchemaMapping(entityType.getID());
        return schemaMapping.getConfigProperties();
    }
    
    public Set getPrimitiveSchemaMappingPropertyMappings(EntityType entityType) {
        PrimitiveSchemaMapping schemaMapping = getPrimitiveSchemaMapping(entityType.getID());
        return schemaMapping.getPropertyMappings();
    }
    
    public Set getConfigPropertyValues(String key, Set configProperties) {
        // Returns the values of the first property whose key equals key exactly, or a new empty
        // set when none does.
        Iterator iter = configProperties.iterator();
        while (iter.hasNext()) {
            ConfigProperty configProperty = (ConfigProperty)iter.next();
            if (key.equals(configProperty.getKey())) {
                return configProperty.getValues();
            }
        }
        return new HashSet();
    }
    
    public String getConfigPropertyLastValue(String key, Set configProperties) {
        String returnValue = "";
        
        Set values = getConfigPropertyValues(key, configProperties);
        int size = values.size();
        if (size > 0) {
            // Takes the last element of toArray, which follows the values set's iteration order;
            // with three values it returns index 2. When the key is absent the result is the empty
            // string, not null.
            returnValue = (String) values.toArray()[size-1];
        }
        
        return returnValue;
    }
    
    public String getConfigPropertyValue(String key, Set configProperties) {
        String returnValue = null;
        
        Set values = getConfigPropertyValues(key, configProperties);
        if (values.size() > 0) {
            // Counterpart that takes the first element in iteration order; it returns null when
            // the key is absent.
            returnValue = (String) values.toArray()[0];
        }
        
        return returnValue;
    }
    
    public PrimitiveSchemaMapping getPrimitiveSchemaMapping(String entityTypeID) {
        PrimitiveSchemaMapping schema = 
            (PrimitiveSchemaMapping) primitiveSchemaMappingsCache.get(entityTypeID);
        
        // Null for composite and unsupported types; the miss is logged only at debug level.
        if (schema == null && LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append("DataSourceBase.getPrimitiveSchemaMapping: ");
            errorMessage.append("schema for ");
            errorMessage.append(entityTypeID);
            errorMessage.append(" not found");
            LOG.debug(errorMessage.toString());
        }
        
        return schema;
    }

    public PrimarySchemaMapping getPrimarySchemaMapping(String entityTypeID) {
        PrimarySchemaMapping schema = 
            (PrimarySchemaMapping) primarySchemaMappingsCache.get(entityTypeID);
        
        if (schema == null && LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append("DataSourceBase.getPrimarySchemaMapping: ");
            errorMessage.append("schema for ");
            errorMessage.append(entityTypeID);
            errorMessage.append(" not found");
            LOG.debug(errorMessage.toString());
        }
        
        return schema;
    }

    public SchemaMapping getPrimitiveRelationshipSchemaMapping(String childEntityTypeID, String parentEntityTypeID) {
        SchemaMapping schema = 
            (SchemaMapping) relationshipSchemaMappingsCache.get(childEntityTypeID, parentEntityTypeID);
        
        if (schema == null && LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append("DataSourceBase.getPrimitiveRelationshipSchemaMapping: ");
            errorMessage.append("schema for ");
            errorMessage.append(childEntityTypeID);
            errorMessage.append(" and ");
            errorMessage.append(parentEntityTypeID);
            errorMessage.append(" not found");
            LOG.debug(errorMessage.toString());
        }
        
        return schema;
    }

    private void logConfigProperties(Set configProperties) {
        // Writes one debug line per property with its values separated by spaces, so key k with
        // values x and y gives 'k = x y '.
        if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            Iterator iter = configProperties.iterator();
            while (iter.hasNext()) {
                ConfigProperty configProperty = (ConfigProperty)iter.next();
                String key = configProperty.getKey();
                
                StringBuffer msg = 
                    new StringBuffer("DataSourceBase.logConfigProperties(): ");

                msg.append(key);
                msg.append(" = ");
                
                Iterator values = configProperty.getValues().iterator();
                while (values.hasNext()) {
                    String value = (String)values.next();
                    msg.append(value);
                    msg.append(" ");
                }
                
                LOG.debug(msg);
            }
	}
    }

    // Internal properties contain the 'vgn.' prefix
    public boolean isInternalProperty(String propertyID) {
        // indexOf finds the prefix at any position, so both 'vgn.a' and 'x.vgn.a' count as
        // internal.
        return propertyID.indexOf(PROPERTY_INTERNAL_PREFIX) != -1;
    }

    public boolean isDateType(EntityType entityType, String propertyID) {
        boolean ret = false;
        
        try {
            EntityProperty entityProperty = 
                entityType.getProperty(propertyID);
            
            // Compares the declared data type with Date.class exactly, so a subclass of Date does
            // not count, and an undeclared property gives false.
            if (entityProperty.getDataType().equals(Date.class)) {
                ret = true;
            }
        } catch (PropertyNotFoundException e) {
        }
        return ret;
    }
    
    public boolean isStringType(EntityType entityType, String propertyID) {
        boolean ret = false;
        
        try {
            EntityProperty entityProperty = 
                entityType.getProperty(propertyID);
            
            if (entityProperty.getDataType().equals(String.class)) {
                ret = true;
            }
        } catch (PropertyNotFoundException e) {
            // just return true;
        	ret=true;
        }
        return ret;
    }

    public boolean isIntegerType(EntityType entityType, String propertyID) {
        boolean ret = false;
        
        try {
            EntityProperty entityProperty = 
                entityType.getProperty(propertyID);
            
            // Requires an exact Integer.class match, so other numeric types and undeclared
            // properties give false.
            if (entityProperty.getDataType().equals(Integer.class)) {
                ret = true;
            }
        } catch (PropertyNotFoundException e) {
        }
        return ret;
    }

    // Get the entity types that are being handled by this datasource
    public Set getEntityTypes() {
        // Returns the cache itself, which is filled only during validation.
        return entityTypesCache;
    }

    // Get child Entity Types for this parent entity type
    public Set getChildEntityTypes(EntityType parentEntityType) {
        // Null for a type ID that was neither supported nor named in a relationship; every
        // supported type has at least an empty set.
        return (Set) parentEntityTypesCache.get(parentEntityType.getID());
    }

    // Get parent Entity Types for this child entity type
    public Set getParentEntityTypes(EntityType childEntityType) {
        // Reads the reverse index, so the result holds parent type IDs; the same null rule as
        // getChildEntityTypes applies.
        return (Set) childEntityTypesCache.get(childEntityType.getID());
    }
    
}
