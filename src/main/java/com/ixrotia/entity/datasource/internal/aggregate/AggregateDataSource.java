package com.ixrotia.entity.datasource.internal.aggregate;

import com.ixrotia.entity.ChildEntity;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityManagementException;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityNotFoundException;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityQueryManager;
import com.ixrotia.entity.EntityQueryResults;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.ParentEntity;
import com.ixrotia.entity.PropertyNotFoundException;
import com.ixrotia.entity.QueryOperator;
import com.ixrotia.entity.QueryResultsFormatter;
import com.ixrotia.entity.UniquePropertyValueConflictException;
import com.ixrotia.entity.datasource.CompositeEntityTypeRelationshipSchema;
import com.ixrotia.entity.datasource.CompositeEntityTypeSchema;
import com.ixrotia.entity.datasource.CompositeSchemaMapping;
import com.ixrotia.entity.datasource.DataSource;
import com.ixrotia.entity.datasource.DataSourceConfig;
import com.ixrotia.entity.datasource.DataSourceInitException;
import com.ixrotia.entity.datasource.DataSourceValidateException;
import com.ixrotia.entity.datasource.PrimarySchemaMapping;
import com.ixrotia.entity.datasource.SecondarySchemaMapping;
import com.ixrotia.entity.datasource.external.DataSourceBase;
import com.ixrotia.entity.datasource.external.DataSourceEntity;
import com.ixrotia.entity.datasource.external.DataSourceEntityQuery;
import com.ixrotia.entity.implementations.generic.EmptyQueryResults;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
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
 * Implementation that delegates EntityDataSource calls to a list of EntityDataSources 
 * based on a CompositeEntityTypeSchema. Uses the aggregate datasource search algorithm to 
 * locate and assemble parts of <code>AggregateEntity</code> from different delegate 
 * data sources.
 */
public class AggregateDataSource
  extends DataSourceBase
{
  /**
   * Cached class object used for the logger.
   */
  static Class aggregateDataSourceClass;

  /**
   * Logger for this class.
   */
  private static final LogWrapper LOG = new LogWrapper(aggregateDataSourceClass == null ? (aggregateDataSourceClass = classForName("com.ixrotia.entity.datasource.internal.aggregate.AggregateDataSource")) : aggregateDataSourceClass, "com.ixrotia.entity.datasource.internal.aggregate");
  
  private static final String CONFIG_PROPERTY_USE_GETCHILDREN_FOR_QUERY_IN_ONE_GROUP = "use_getchildren_for_query_in_one_group";
  /**
   * Flag to indicate whether the aggregate data source should optimize queries where all the query terms belong to the
   * same logical group by querying on the primary data source and calling getChildren() on the results, or 
   * just delegate the query to all data sources. Defaults to true. 
   */
  protected boolean useGetChildrenForQueryInOneGroup = true;
  
  /** 
   * Mappings of entity types supported by this data source to all the data sources that implement 
   * that entity type. Accessed in non-static methods.
   */
  private Map entitySchemaMappingCollections = new HashMap();  
  
  /**
   * Mapping of different EntityType relationships to datasources. Accesed in non-static methods.
   */
  private Map entityRelationshipDataSources = new HashMap();
  
  /**
   * Helper class definition.
   */
  private static class DelegateEntityData{
    Entity entity;
    DataSource dataSource;
    Map properties;
    
    /**
     * This holds a delegate, its data source and the property settings captured before its update,
     * so cleanUpAfterFailedUpdate can restore them.
     */
    public DelegateEntityData(Entity entity, DataSource dataSource, Map properties){
      this.entity = entity;
      this.dataSource = dataSource;
      this.properties = properties;      
    }
    
    public Entity getEntity(){
      return entity;
    }
    
    public DataSource getDataSource(){
      return dataSource;
    }
    
    public Map getProperties(){
      return properties;
    }
  }
  
  /***
   * Helper class definition.
   */
  private static class SchemaMappingCollection
  {
    PrimarySchemaMapping primarySchema;
    List schemaMappings;
    List dataSources;

    public SchemaMappingCollection(CompositeEntityTypeSchema schema)
    {
      this.schemaMappings = new LinkedList();
      this.dataSources = new LinkedList();
      this.primarySchema = schema.getPrimarySchemaMapping();
      Set secondarySchemas = schema.getSecondarySchemaMappings();

      // The primary is always added, so schemaMappings and dataSources each hold at least one
      // element.
      schemaMappings.add(primarySchema);
      schemaMappings.addAll(secondarySchemas);

      // The comparator sorts by ascending search order. Collections.sort is stable, so on equal
      // orders the primary, added first, stays ahead. Secondaries tied with each other keep their
      // Set iteration order.
      Collections.sort(schemaMappings, new Comparator()
          {
            public int compare(Object o1, Object o2)
            {
              int order1 = ((CompositeSchemaMapping) o1).getSearchOrder();
              int order2 = ((CompositeSchemaMapping) o2).getSearchOrder();

              if (order1 > order2)
                return 1;

              if (order2 > order1)
                return -1;

              return 0;
            }
          });

      Iterator mappingIterator = schemaMappings.iterator();
      while (mappingIterator.hasNext())
      {
        CompositeSchemaMapping csm = (CompositeSchemaMapping) mappingIterator.next();

        dataSources.add(csm.getDataSource());
      }
    }

    public Iterator iterator()
    {
      // The view is read-only, so callers cannot reorder or drop mappings.
      return Collections.unmodifiableCollection(schemaMappings).iterator();
    }

    public DataSource getPrimaryDataSource()
    {
      return primarySchema.getDataSource();
    }

    public List getAllDataSources()
    {
      // The list is read-only; getDataSources copies it for callers that remove entries.
      return Collections.unmodifiableList(dataSources);
    }

    public Collection getForeignKeys(String dataSourceID)
    {
      Collection keys = new HashSet();
      Iterator mappingIterator = iterator();

      // Loop through schema mappings and gather up all the foreign keys, if any
      while (mappingIterator.hasNext())
      {
        CompositeSchemaMapping  csm = (CompositeSchemaMapping) mappingIterator.next();
        DataSource              dataSource = csm.getDataSource();

        // Only secondary mappings carry foreign keys, so the primary data source always gets an
        // empty collection. The HashSet merges duplicate keys when one data source appears in
        // several secondary mappings.
        if ((csm instanceof SecondarySchemaMapping) && dataSource.getDataSourceConfig().getID().equals(dataSourceID))
          keys.addAll(((SecondarySchemaMapping) csm).getForeignKeys());
      }

      return keys;
    }    
  }
  
  /**
   * Builds the schema mappings and the relationship data source mappings from the
   * configuration of this data source.
   * @see com.ixrotia.entity.datasource.external.DataSourceBase#init()
   */  
  public void init() throws DataSourceInitException{
    // The base class initialises first, so getDataSourceConfig is available below.
    super.init();

    DataSourceConfig config = getDataSourceConfig();

    // process all of the CompositeEntityTypeSchemas for this data source
    Iterator entityTypeSchemaIterator = config.getEntityTypeSchemas().iterator();
    while (entityTypeSchemaIterator.hasNext())
    {
      CompositeEntityTypeSchema schema = (CompositeEntityTypeSchema) entityTypeSchemaIterator.next();

      String entityTypeID = schema.getEntityTypeID();

      SchemaMappingCollection schemaMappingCollection = new SchemaMappingCollection(schema);

      // If the config lists two schemas for the same entity type ID, the later one replaces the
      // earlier.
      this.entitySchemaMappingCollections.put(entityTypeID, schemaMappingCollection);
      
      if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
        StringBuffer msg = new StringBuffer();
        msg.append("AggregateDataSource.init(): found entity schema for entity type  ");
        msg.append(entityTypeID);
        
        String primaryDataSourceID = schemaMappingCollection.getPrimaryDataSource().getDataSourceConfig().getID();                      
        Iterator iter = schemaMappingCollection.getAllDataSources().iterator();
        while(iter.hasNext()){
          DataSource dataSource = (DataSource)iter.next();                                      
          if(dataSource.getDataSourceConfig().getID().equals(primaryDataSourceID)){          
            msg.append(", mapped to primary datasource ");
          }  
          else {
            msg.append(", mapped to datasource ");
          }  
          msg.append(dataSource.getDataSourceConfig().getID());
        }
                
        LOG.debug(msg.toString());
      }
    }

    // proces all of the CompositeEntityTypeRelationshipSchemas
    Iterator relationshipSchemaIterator = config.getEntityTypeRelationshipSchemas().iterator();
    while (relationshipSchemaIterator.hasNext())
    {
      CompositeEntityTypeRelationshipSchema compositeSchema = (CompositeEntityTypeRelationshipSchema) relationshipSchemaIterator.next();
      String                                childEntityTypeID = compositeSchema.getChildEntityTypeID();
      String                                parentEntityTypeID = compositeSchema.getParentEntityTypeID();
      DataSource                            dataSource = compositeSchema.getDataSource();

      // The key is the parent type ID immediately followed by the child type ID, with no
      // separator. getDataSource must build the key exactly the same way to find the entry.
      this.entityRelationshipDataSources.put(new StringBuffer().append(parentEntityTypeID).append(childEntityTypeID).toString(), dataSource);
      if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
        StringBuffer msg = new StringBuffer();
        msg.append("AggregateDataSource.init(): found entity relationship schema for parent entity type");
        msg.append(parentEntityTypeID);
        msg.append(" and child entity type ");
        msg.append(childEntityTypeID);
        msg.append(" mapped to datasource ");
        msg.append(dataSource.getDataSourceConfig().getID());
        
        LOG.debug(msg.toString());
      }
      
    }    
    LOG.debug("AggregateDataSource.init(): ");
  }
  
  /** 
   * Reads the configuration property that controls whether queries within one group
   * are run through getChildren().
   * 
   * @see com.ixrotia.entity.datasource.DataSource#validate()
   */
  public void validate() throws DataSourceValidateException
  {
      // The current field value, which is true unless it has already been changed, is passed as
      // the fallback for an absent property.
      useGetChildrenForQueryInOneGroup = StringUtils.parseBoolean(getConfigPropertyValue(CONFIG_PROPERTY_USE_GETCHILDREN_FOR_QUERY_IN_ONE_GROUP, dataSourceConfigProperties), useGetChildrenForQueryInOneGroup);

    
    LOG.debug("AggregateDataSource.validate(): successful");
    
  }

  /**
   * Returns the data sources mapped to the entity type.
   * 
   * @param entityType
   *        the <b>EntityType</b> to find.
   * @return the list of the mapped <b>DataSource</b> objects as a list.
   */
  protected List getDataSources(EntityType entityType)
  {
    // An unmapped entity type has no entry, so the cast result is null and getAllDataSources
    // throws NullPointerException.
    List dataSources = ((SchemaMappingCollection) entitySchemaMappingCollections.get(entityType.getID())).getAllDataSources();

    // Return a modifiable copy of the list.
    return new ArrayList(dataSources);
  }
  
  /**
   * Return the mapped data source for the entity relationship type specified.
   * @param parentEntityTypeID
   *        the ID of the parent <b>EntityType</b>.
   * @param childEntityTypeID
   *        the ID of the child <b>EntityType</b>.   
   * @returns the <b>DataSource</b> mapped with the entity type relationship spedified by
   *        the parent and child EntityTypes.   
   */
  protected DataSource getDataSource(String parentEntityTypeID, String childEntityTypeID){
    DataSource dataSource = (DataSource) this.entityRelationshipDataSources.get(new StringBuffer().append(parentEntityTypeID).append(childEntityTypeID).toString());

    // Unmapped parent/child pairs fail fast with IllegalArgumentException instead of returning
    // null.
    if (dataSource == null) {
      throw new IllegalArgumentException(new StringBuffer().append("Entity Type relationship between parent [").append(parentEntityTypeID).append("] and child [").append(childEntityTypeID).append("] is not supported by the AggregateDataSource.").toString());
    }
    else {
      return dataSource;
    }
  }  

  /**
   * Returns the primary data source for an entity type.
   * 
   * @param entityType
   *        the <b>EntityType</b> to find.
   * @return the mapped primary <b>DataSource</b> for the specified
   *         <b>EntityType</b>
   */
  protected DataSource getPrimaryDataSource(EntityType entityType)
  {
    SchemaMappingCollection mappings = (SchemaMappingCollection) entitySchemaMappingCollections.get(entityType.getID());
    return mappings == null ? null : mappings.getPrimaryDataSource();
  }

  /**
   * Returns the forign keys used by the data source and entity type combo.
   * 
   * @param entityType
   *        the <b>EntityType</b> to get foreign keys for.
   * @param dataSource
   *        the <b>DataSource</b> associated with <b>EntityType</b>.
   * @return the foreign keys as a collection of <b>String</b>.
   */
  protected Collection getForeignKeys(EntityType entityType, DataSource dataSource)
  {
    String dataSourceID = dataSource.getDataSourceConfig().getID();
    Collection foreignKeys = ((SchemaMappingCollection) this.entitySchemaMappingCollections.get(entityType.getID())).getForeignKeys(dataSourceID);

    if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
      StringBuffer log = new StringBuffer(250);
      log.append("AggregateDataSource.getForeignKeys: foreign keys for delegate data source [");
      log.append(dataSourceID).append("] and entity type [").append(entityType.getID()).append("] are { ");
      Iterator foreignKeyIterator = foreignKeys.iterator();
      while(foreignKeyIterator.hasNext())
      {
        log.append((String)foreignKeyIterator.next()).append(" ");
      }
      log.append("}.");
      LOG.debug(log.toString());

    }
    
    
    // A fresh list is returned, so callers may modify it without touching the cached schema
    // mappings.
    return new ArrayList(foreignKeys);  
  }

  /**
   * Can this data source be synchronized?
   * 
   * @param entityType
   *        the <b>EntityType</b> involved in sync. Normally the EntityType to
   *        sync.
   * @return true if at least one delegate data source can sync, false otherwise.
   */
  public boolean canSync(EntityType entityType)
  {
    boolean canSync = false;
    StringBuffer log = null;
    
    if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
      log = new StringBuffer(250);
      log.append("AggregateDataSource.canSync: the following underlying data sources allow syncing { ");      
    }
    
    Iterator dataSourceIterator = getDataSources(entityType).iterator();
    while (dataSourceIterator.hasNext())
    {
      DataSource dataSource = (DataSource) dataSourceIterator.next();
      boolean dsCanSync = dataSource.canSync(entityType);
      
      if(LOG.willLogAtLevel(LogWrapper.DEBUG) && dsCanSync){
        log.append(dataSource.getDataSourceConfig().getID()).append(" ");        
      }
      
      // Every delegate is asked, without short-circuiting, so the debug log lists all of them. The
      // result is true if any delegate can sync.
      canSync |= dsCanSync;
    }
    
    if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
      log.append("}.");
      LOG.debug(log.toString());
    }
    
    return canSync;
  }

  /**
   * Syncs every delegate data source that supports syncing for the entity type.
   * 
   * @param entityType
   *        the <b>EntityType</b> to sync.
   */
  public void sync(EntityType entityType) throws EntityPersistenceException, UnsupportedOperationException
  {
    
    if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
      StringBuffer log = new StringBuffer(250);
      log.append("AggregateDataSource.sync: starting sync process for entity type [");
      log.append(entityType.getID()).append("].");
      LOG.debug(log.toString());
    }
            
    Iterator dataSourceIterator = getDataSources(entityType).iterator();
    while (dataSourceIterator.hasNext()){
      DataSource dataSource = (DataSource)dataSourceIterator.next();
      
      // Delegates are synced in ascending search order. An exception from one stops the remaining
      // delegates.
      if(dataSource.canSync(entityType)){
        if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
          StringBuffer log = new StringBuffer();
          log.append("AggregateDataSource.sync: calling sync on data source [");
          log.append(dataSource.getDataSourceConfig().getID());
          log.append("]");
                  
          LOG.debug(log.toString());
        }
            
        dataSource.sync(entityType);        
      }      
    }
    
    if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
      StringBuffer log = new StringBuffer();
      log.append("AggregateDataSource.sync: sync process for entity type [");
      log.append(entityType.getID());
      log.append("] completed.");
      LOG.debug(log.toString());
    }
  }

  /**
   * Instantiates a entity by uid and entity type.
   * 
   * @param entityType
   *        the type of entity to instantiate.
   * @param uid
   *        the unique id
   * @return instantiated entity
   */
  public UniquelyIdentifiable getObjectFromUID(EntityType entityType, String uid) throws UIDException
  {
    if (uid == null)
    {
      throw new IllegalArgumentException("uid parameter cannot be null");
    }
    if (entityType == null)
    {
      throw new IllegalArgumentException("entityType parameter cannot be null");
    }
    if (getPrimaryDataSource(entityType) == null)
    {
      throw new IllegalArgumentException(new StringBuffer().append("entityType [").append(entityType.getID()).append("] is not supported by this aggregate data source").toString());
    }
    if(LOG.willLogAtLevel(LogWrapper.DEBUG)){  
      StringBuffer log = new StringBuffer();
      log.append("AggregateDataSource.getObjectFromUID: looking up entity with entity type [");
      log.append(entityType.getID()).append("] and uid [").append(uid).append("]");
      LOG.debug(log.toString());
    }    
    
    EntityManager entityManager = EntityManager.getEntityManager(entityType.getID());
    EntityQueryManager queryManager = entityManager.getQueryManager(entityType);
    QueryResultsFormatter queryFormatter = queryManager.getDefaultResultsFormatter(entityType);
    QueryOperator equalsOperator = queryManager.getQueryOperator(entityType, "equals");

    // The lookup goes only to the primary delegate, matching its "uid" property with the equals
    // operator. Secondary delegates are not queried here.
    DataSourceEntityQuery query = getPrimaryDataSource(entityType).createQuery(entityType, queryFormatter);

    // add the uid term to the entity query
    query.addTerm("uid", equalsOperator, uid);
    
    if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
      StringBuffer log = new StringBuffer();
      log.append("AggregateDataSource.getObjectFromUID: using entity query [");
      log.append(query.toString());   
      log.append("] to look up primary delegate entity.");
      LOG.debug(log.toString());     
    }

    try
    {    
      EntityQueryResults queryResults = query.runQueryRawResultsImpl();
      DataSourceEntity entity = null;

      // No match is reported as EntityPersistenceException. Because the catch below handles
      // EntityManagementException, that path can surface as a UIDException.
      if (queryResults.hasNext() == false)
      {
        queryResults.close();
        throw new EntityPersistenceException(uid, "failed to load primary delegate entity.");
      }

      // Only the first match is used; any further results are discarded when the results are
      // closed.
      entity = (DataSourceEntity)queryResults.next();
      queryResults.close();
      
      if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
        StringBuffer log = new StringBuffer();
        log.append("AggregateDataSource.getObjectFromUID: found primary delegate entity with UID ");
        log.append(uid).append(", creating aggregate entity.");
        LOG.debug(log.toString());        
      }
      
      return new AggregateEntity(entityType, this, entity);
    }
    catch (EntityManagementException ex)
    {
      throw new UIDException(ex);
    }
  }

  /**
   * Inserts an entity into this aggregate data source. The actual insertion is
   * delegated to the underlying delegate data sources.
   * 
   * @param entityType
   *        the type of entity to be inserted.
   * @param initialPropertySettings
   *        the initial properties with corresponding values that will be
   *        assigned to the new entity.
   * @param uid
   *        the unique ID for the new entity. It may be null or invalid as
   *        dictated by the entity type. In this case, a value will be generated
   *        by the entity.
   */
  public Entity createEntity(EntityType entityType, Map initialPropertySettings, String uid) throws EntityPersistenceException, UniquePropertyValueConflictException, UnsupportedOperationException
  {
    if (entityType == null)
    {
      throw new IllegalArgumentException("entityType parameter cannot be null");
    }
    if (getPrimaryDataSource(entityType) == null)
    {
      throw new IllegalArgumentException(new StringBuffer().append("entityType [").append(entityType.getID()).append("] is not supported by this aggregate data source").toString());
    }
    
    if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
      StringBuffer log = new StringBuffer();
      log.append("AggregateDataSource.createEntity: creating aggregate entity with entity type [");
      log.append(entityType.getID()).append("] and uid [").append(uid).append("].");
      LOG.debug(log.toString());
    }

    List createdEntities = new LinkedList();
    List processedDataSources = new LinkedList();
    Collection delegateDataSources = new ArrayList(getDataSources(entityType));
    DataSource generateUIDDataSource;
    String generateUIDDataSourceID;
    DataSourceEntity generateUIDEntity;
    DataSource primaryDataSource;
    String primaryDataSourceID;
    DataSourceEntity primaryEntity;

    // The UID comes from the argument first, then from the "uid" entry of the property map. If
    // both are null, it is taken from the first delegate created (line 570).
    if (uid == null)
      uid = (String) initialPropertySettings.get("uid");

    // Create the entity in the first data source, which generates the UID.
    generateUIDDataSource = (DataSource) delegateDataSources.toArray()[0];
    generateUIDDataSourceID = generateUIDDataSource.getDataSourceConfig().getID();
    // This first create sits outside any try block. If it fails, the exception propagates
    // unchanged, and there is nothing to roll back yet.
    generateUIDEntity = (DataSourceEntity) generateUIDDataSource.createEntity(entityType, getDataSourceSpecificEntityPropertiesFromMap(generateUIDDataSource, entityType, initialPropertySettings), uid);

    // createdEntities and processedDataSources are parallel lists, and cleanUpAfterFailedCreate
    // pairs them by position. Every add to one must be matched by an add to the other at the same
    // step.
    createdEntities.add(generateUIDEntity);
    processedDataSources.add(generateUIDDataSource);
    delegateDataSources.remove(generateUIDDataSource);

    if (uid == null)
      uid = generateUIDEntity.getUID();

    if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
      StringBuffer log = new StringBuffer();
      log.append("AggregateDataSource.createEntity: generateUID delegate entity created (data source ID [");
      log.append(generateUIDDataSourceID).append("]); UID is [").append(uid).append("].");
      LOG.debug(log.toString());
    }
    
    // Create the primary delegate entity.
    primaryDataSource = getPrimaryDataSource(entityType);
    primaryDataSourceID = primaryDataSource.getDataSourceConfig().getID();

    // The generateUID data source, if chosen, will be the primary data source.
    if (primaryDataSourceID.equals(generateUIDDataSourceID))
      primaryEntity = generateUIDEntity;
    else
    {
      try
      {
        primaryEntity = (DataSourceEntity) primaryDataSource.createEntity(entityType, getDataSourceSpecificEntityPropertiesFromMap(primaryDataSource, entityType, initialPropertySettings), uid);
      }
      catch (Exception ex)
      {
        // Rollback deletes only what was created in this call. Whatever exception the delegate
        // threw is wrapped in an EntityPersistenceException.
        cleanUpAfterFailedCreate(createdEntities, processedDataSources);
        throw new EntityPersistenceException(ex, "failed to create entity in one of the aggregate's secondary data sources");
      }

      createdEntities.add(primaryEntity);
      processedDataSources.add(primaryDataSource);
      delegateDataSources.remove(primaryDataSource);
      if (uid == null)
        uid = primaryEntity.getUID();
        
      if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
        StringBuffer log = new StringBuffer();
        log.append("AggregateDataSource.createEntity: primary delegate entity created (data source ID [");
        log.append(primaryDataSourceID).append("]); UID is [").append(uid).append("].");
        LOG.debug(log.toString());
      }      
    }

    // Copy the foreign keys from the primary entity to the property map used to create the secondary entities.
    if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
      StringBuffer log = new StringBuffer();
      log.append("AggregateDataSource.createEntity: copying foreign keys values from primary delegate entity ");
      log.append("into initial property map for secondary delegates.");
      LOG.debug(log.toString());
    }
    
    // Foreign keys are copied only after the primary exists, so values the primary assigned on
    // creation reach the secondaries. A secondary that ranked ahead of the primary and was created
    // at line 564 is no longer in delegateDataSources, so it never receives these values.
    Iterator dataSourceIterator = delegateDataSources.iterator();
    while (dataSourceIterator.hasNext())
    {
      DataSource dataSource = (DataSource) dataSourceIterator.next();
      Collection foreignKeyIDs = getForeignKeys(entityType, dataSource);
      Iterator foreignKeyIterator = foreignKeyIDs.iterator();

      while (foreignKeyIterator.hasNext())
      {
        String propertyID = (String) foreignKeyIterator.next();
        Object propertyValue = primaryEntity.getPropertySettings().get(propertyID);
        
        if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
          StringBuffer log = new StringBuffer();
          log.append("AggregateDataSource.createEntity: added foreign key [");
          log.append(propertyID).append("] with value [").append(propertyValue);
          log.append("] (required by data source [").append(dataSource.getDataSourceConfig().getID());
          log.append("]) to initial property map.");
          LOG.debug(log.toString());          
        }
        
        // This writes into the caller's initialPropertySettings map, so the caller sees the
        // foreign key entries after the call. A null initialPropertySettings fails earlier, at
        // line 559, when uid is null.
        initialPropertySettings.put(propertyID, propertyValue);
      }
    }
    if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
      StringBuffer log = new StringBuffer();
      log.append("AggregateDataSource.createEntity: done copying foreign keys values from primary delegate entity ");
      log.append("into initial property map for secondary delegates.");
      LOG.debug(log.toString());
    }

    // Create the secondary delegate entities.
    if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
      LOG.debug("AggregateDataSource.createEntity: creating secondary delegate entities for aggregate.");
    }
    
    Iterator secondaryIterator = delegateDataSources.iterator();
    while (secondaryIterator.hasNext())
    {
      DataSource secondaryDataSource = (DataSource) secondaryIterator.next();

      try
      {
        Entity entity = secondaryDataSource.createEntity(entityType, getDataSourceSpecificEntityPropertiesFromMap(secondaryDataSource, entityType, initialPropertySettings), uid);

        createdEntities.add(entity);
        processedDataSources.add(secondaryDataSource);
        
        if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
          StringBuffer log = new StringBuffer();
          log.append("AggregateDataSource.createEntity: secondary delegate entity for data source with ID [");
          log.append(secondaryDataSource.getDataSourceConfig().getID()).append("] created.");
          LOG.debug(log.toString());
        }        
      }
      catch (Exception ex)
      {
        cleanUpAfterFailedCreate(createdEntities, processedDataSources);
        throw new EntityPersistenceException(ex, "failed to create entity in one of the aggregate's secondary data sources");
      }
    }
    if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
      LOG.debug("AggregateDataSource.createEntity: secondary delegate entities for aggregate created.");
    }

    AggregateEntity entity = new AggregateEntity(entityType, this, createdEntities);
    
    if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
      StringBuffer log = new StringBuffer();
      log.append("AggregateDataSource.createEntity: aggregate entity with UID [");
      log.append(entity.getUID()).append("] created successfully.");
      LOG.debug(log.toString());
    }    
    
    return entity;
  }

  /**
   * Inserts an entity into this data source and either uses the EntityType and
   * existing DataSourceEntity to flush out the AggregateEntity (if the passed
   * in entity is not the primary entity for the entity type), or uses the
   * existing DataSourceEntity as is, to flush out the AggregateEntity (if the
   * passed in entity is the primary entity for the entity type).
   * 
   * @param entityType
   *        the type of entity to be inserted.
   * @param delegateEntity Used to instantiate constructor AggregateEntity. the delegateEntity so we do not reload existing delegateEntity to avoid stale data.
   */  
  protected AggregateEntity createAggregateEntity(EntityType entityType, DataSourceEntity delegateEntity) throws EntityPersistenceException, UniquePropertyValueConflictException, UnsupportedOperationException{
    List delegateEntities = new LinkedList();
    List processedDelegateDataSources = new LinkedList();
    DataSource secondaryDataSource;
    String secondaryDataSourceID;        
    DataSourceEntity secondaryEntity;
    boolean autoCreate;    
    
    DataSource delegateDataSource = delegateEntity.getDataSource();
    String delegateDataSourceID = delegateDataSource.getDataSourceConfig().getID();    
    
    if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
      StringBuffer log = new StringBuffer();
      log.append("AggregateDataSource.createAggregateEntity: creating aggregate entity with entity type [");
      log.append(entityType.getID()).append("] and initial delegate entity from data source with ID [");
      log.append(delegateDataSourceID).append("].");
      LOG.debug(log.toString());
    }    

    DataSource primaryDelegateDataSource = getPrimaryDataSource(entityType);
    String primaryDelegateDataSourceID = primaryDelegateDataSource.getDataSourceConfig().getID();

    Collection delegateDataSources = getDataSources(entityType);    
    
    // The data source of the passed-in delegate is removed so it is not created a second time.
    // Only the primary and the auto-create secondaries are created here.
    delegateDataSources.remove(delegateDataSource);
    
    // Check to see if the entity being passed in is the primary data source
    // entity.
    DataSourceEntity primaryEntity = null;
    if (!primaryDelegateDataSourceID.equals(delegateDataSourceID)){
      
      if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
        StringBuffer log = new StringBuffer();
        log.append("AggregateDataSource.createAggregateEntity: initial delegate entity is not the primary entity for this");
        log.append(" aggregate; creating primary delegate entity.");
        LOG.debug(log.toString());
      }      
        
      // Create the primary delegate entity from the passed in entity.
      primaryEntity = createDelegateEntity(entityType, primaryDelegateDataSource, delegateEntity);
      
      delegateEntities.add(primaryEntity);
      processedDelegateDataSources.add(primaryDelegateDataSource);
      delegateDataSources.remove(primaryDelegateDataSource);
      
      if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
        LOG.debug("AggregateDataSource.createAggregateEntity: primary delegate entity created.");
      }      
    }
    else{
      // Else, this is the primary data source entity, and AggregateEntity is
      // used as is to flush out rest of aggregate.
      primaryEntity = delegateEntity;      
      
      if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
        LOG.debug("AggregateDataSource.createAggregateEntity: initial delegate entity is the primary entity for this aggregate.");
      }      
    }

    if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
      LOG.debug("AggregateDataSource.createAggregateEntity: creating secondary delegate entities for aggregate.");
    }     
    
    // Data sources are sorted by search order, ascending.
    Iterator dataSourceIterator = delegateDataSources.iterator();    
    
    while (dataSourceIterator.hasNext()){
      secondaryDataSource = (DataSource)dataSourceIterator.next();
      secondaryDataSourceID = secondaryDataSource.getDataSourceConfig().getID();
      
      if (!delegateDataSourceID.equals(secondaryDataSourceID))
      {                
        // Secondaries whose mapping has auto-create false are skipped, so the aggregate may hold
        // fewer delegates than there are data sources.
        autoCreate = getAutoCreate(secondaryDataSource);
        if (autoCreate)
        {
          try{
            secondaryEntity = createDelegateEntity(entityType, secondaryDataSource, primaryEntity);
            delegateEntities.add(secondaryEntity);
            processedDelegateDataSources.add(secondaryDataSource);
            if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
              StringBuffer log = new StringBuffer();
              log.append("AggregateDataSource.createAggregateEntity: secondary delegate entity for data source with ID [");
              log.append(secondaryDataSourceID).append("] created.");
              LOG.debug(log.toString());
            }              
          }
          catch (Exception e)
          {
            // Rollback deletes the primary only if this method created it. The passed-in
            // delegateEntity is never deleted.
            cleanUpAfterFailedCreate(delegateEntities, processedDelegateDataSources);
            throw new EntityPersistenceException(e, "failed to create entity in one of the aggregate's secondary data sources");
          }
        }
        else{
          if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
            StringBuffer log = new StringBuffer();
            log.append("AggregateDataSource.createAggregateEntity: skipped creation of secondary delegate entity for data source with ID [");
            log.append(secondaryDataSourceID).append("] auto-create is false.");
            LOG.debug(log.toString());            
          }          
        }
      } 
      else{
        if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
          StringBuffer log = new StringBuffer();
          log.append("AggregateDataSource.createAggregateEntity: secondary delegate entity for data source with ID [");
          log.append(secondaryDataSourceID).append("] is already created.");
          LOG.debug(log.toString());            
        }        
      }
    }
    if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
      LOG.debug("AggregateDataSource.createAggregateEntity: secondary delegate entities for aggregate created.");
    } 
    
    // The passed-in delegate is added last, after the primary and secondaries created here.
    delegateEntities.add(delegateEntity);    

    AggregateEntity entity = new AggregateEntity(entityType, this, delegateEntities);

    if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
      StringBuffer log = new StringBuffer();
      log.append("AggregateDataSource.createAggregateEntity: aggregate entity with UID [");
      log.append(entity.getUID()).append("] created successfully.");
      LOG.debug(log.toString());              
    }    
    return entity;
  }
  
  /** Creates an entity in the specified data source.
   *  Workhorse method which calls delegate data source createEntity() and 
   *  manages logging it creation activity.
   */
  private DataSourceEntity createDelegateEntity(EntityType entityType, DataSource delegateDataSource, DataSourceEntity existingDelegateEntity)
    throws EntityPersistenceException, UniquePropertyValueConflictException, UnsupportedOperationException{
    if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
      StringBuffer log = new StringBuffer();
      log.append("AggregateDataSource.createDelegateEntity: creating delegate entity of entity type [");
      log.append(entityType.getID()).append("] in data source with ID [");
      log.append(delegateDataSource.getDataSourceConfig().getID()).append("].");
      LOG.debug(log.toString());      
    }    
    
    Map initialProperties = existingDelegateEntity.getPropertySettings();
    
    // Create the delegate entity.
    DataSourceEntity entity = (DataSourceEntity)delegateDataSource.createEntity(entityType, initialProperties);
    
    if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
      LOG.debug("AggregateDataSource.createDelegateEntity: delegate entity created successfully.");
    }    
    return entity;
  }

  /**
   * deletes the delegate entities in case of a failed entity create
   * operation.
   * 
   * @param createdEntities
   *        delegate entities to remove
   * @param processedDataSources
   *        data sources which require clean up
   */
  private void cleanUpAfterFailedCreate(List createdEntities, List processedDataSources)
  {
    Iterator entities = createdEntities.iterator();
    Iterator dataSources = processedDataSources.iterator();
    boolean cleanUpFailed = false;
    
    if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
      LOG.debug("AggregateDataSource.cleanUpAfterFailedCreate: cleaning up delegate entity artifacts.");      
    }    

    // Pairs are taken by position and the loop stops at the shorter list. A failed delete is
    // logged and does not stop the remaining deletes, and nothing is thrown to the caller.
    while (entities.hasNext() && dataSources.hasNext())
    {
      DataSource dataSource = (DataSource) dataSources.next();
      Entity entity = (Entity) entities.next();

      try
      {
        dataSource.deleteEntity(entity);
        
        if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
          StringBuffer log = new StringBuffer();
          log.append("AggregateDataSource.cleanUpAfterFailedCreate: delegate entity for data source with ID [");
          log.append(dataSource.getDataSourceConfig().getID()).append("] deleted.");
          LOG.debug(log.toString());                    
        }        
      }
      catch (EntityPersistenceException e1)
      {
        LOG.error(new StringBuffer().append("AggregateDataSource.cleanUpAfterFailedCreate: failed to remove entity with UID [").append(entity.getUID()).append("] from data source [").append(dataSource.getDataSourceConfig().getID()).append("].").toString(), e1);
        cleanUpFailed = true;
      }
    }
    if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
      StringBuffer log = new StringBuffer();
      log.append("AggregateDataSource.cleanUpAfterFailedCreate: clean up of delegate entity artifacts completed");
      log.append(cleanUpFailed ? " (not all artifacts were successfully removed)" : "").append(".");
      LOG.debug(log.toString());                    
    }    
  }

  /**
   * This keeps only properties the delegate supports and whose value is non-null. For example,
   * supported {a, b} and map {a=1, b=null, c=2} gives {a=1}.
   */
  private Map getDataSourceSpecificEntityPropertiesFromMap(DataSource dataSource, EntityType entityType, Map allProperties)
  {
    Map properties = new HashMap();
      
    StringBuffer log = null;
    if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
      log = new StringBuffer(1000);
      log.append("AggregateDataSource.getDataSourceSpecificEntityPropertiesFromMap: complete property map ");
      log.append("contains the following property IDs { ");
      
      Iterator propertyIDIterator = allProperties.keySet().iterator();
      while(propertyIDIterator.hasNext()){
        String propertyID = (String)propertyIDIterator.next();
        log.append(propertyID).append(" ");
      }
      
      log.append(" }. The following subset are supported by the data source with ID [");
      log.append(dataSource.getDataSourceConfig().getID());
      log.append("] for entity type [").append(entityType.getID()).append("] { ");
    }
      
    Iterator propertyIDs = dataSource.getPropertiesSupported(entityType).iterator();
    while (propertyIDs.hasNext())
    {
      String propertyID = (String) propertyIDs.next();
      Object propertyValue = allProperties.get(propertyID);
      if (propertyValue != null) {
        properties.put(propertyID, propertyValue);
        
        if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
          log.append(propertyID).append(" (").append(propertyValue).append(") ");
        }
      }
    }
    
    if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
      log.append("}.");
      LOG.debug(log.toString());
    }    
      
    return properties;
  }

  /**
   * Deletes an entity from the delegate data sources.
   * 
   * @param entityToDelete
   *        the entity to delete.
   */
  public void deleteEntity(Entity entityToDelete) throws EntityPersistenceException, UnsupportedOperationException
  {
    CompositeEntityPersistenceException compositeException = null;        
    // The entity is cast without a check, so a non-aggregate entity fails here with
    // ClassCastException.
    AggregateEntity     entity = (AggregateEntity) entityToDelete;
    String              entityUID = entity.getUID();
    Iterator            dataSourceIterator;
    
    if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
      StringBuffer log = new StringBuffer();
      log.append("AggregateDataSource.deleteEntity: deleting aggregate entity with UID [");
      log.append(entityUID).append("].");
      LOG.debug(log.toString());      
    }    

    dataSourceIterator = getDataSources(entity.getEntityType()).iterator();
    while (dataSourceIterator.hasNext())
    {
      DataSource            dataSource = (DataSource) dataSourceIterator.next();
      Entity                delegateEntity = entity.getDelegateEntityForDataSource(dataSource);

      // Delegates absent from the aggregate are skipped rather than treated as errors.
      if (delegateEntity != null)
      {
        // Delete from every data source even if one fails; the exceptions are collected
        // and thrown together as a composite exception at the end.
        try
        {
          dataSource.deleteEntity(delegateEntity);

          if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
            StringBuffer log = new StringBuffer();
            log.append("AggregateDataSource.deleteEntity: deleted delegate entity from data source with ID [");
            log.append(dataSource.getDataSourceConfig().getID()).append("].");
            LOG.debug(log.toString());      
          }           
        }
        catch (Exception ex)
        {
          if (compositeException == null) {
            compositeException = new CompositeEntityPersistenceException(new StringBuffer().append("One or more errors occured while deleting entity with UID [").append(entityUID).append("].").toString());
          }
          compositeException.addException(ex);
        }
        
      }
      else
      {
        if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
          StringBuffer log = new StringBuffer();
          log.append("AggregateDataSource.deleteEntity: missing delegate entity from data source with ID [");
          log.append(dataSource.getDataSourceConfig().getID()).append("], skip delete.");
          LOG.debug(log.toString());      
        }        
      }
    }
    // The composite exception is thrown only after every delegate has been attempted.
    if (compositeException != null) {
      throw compositeException;
    }
    else {
      if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
        StringBuffer log = new StringBuffer();
        log.append("AggregateDataSource.deleteEntity: entity with UID [");
        log.append(entityUID).append("] deleted successfully.");
        LOG.debug(log.toString());      
      }    
    }
  }

  /**
   * Updates the specified entity in the delegate data sources.
   * 
   * @param entityToSave
   *        the entity to be saved.
   */
  public void updateEntity(Entity entityToSave) throws EntityPersistenceException, UnsupportedOperationException
  {
    DataSourceEntity primaryEntity;
    List processedDelegateEntityData = new LinkedList();

    // Verify that the correct entities were supplied for this data source
    if (entityToSave == null) {
      throw new IllegalArgumentException("the entityToSave parameter cannot be null");
    }
    else if (!(entityToSave instanceof AggregateEntity)) {
      throw new IllegalArgumentException("entityToSave is must be an AggregateEntity");
    }
    else if (!((AggregateEntity) entityToSave).getAggregateDataSource().getDataSourceConfig().getID().equals(dataSourceID)) {
      throw new IllegalArgumentException(new StringBuffer().append("AggregateEntity with UID [").append(entityToSave.getUID()).append("] is not supported by the aggregate data source with ID [").append(dataSourceID).append("]").toString());
    }
    AggregateEntity entity = (AggregateEntity) entityToSave;
    
    if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
      StringBuffer log = new StringBuffer();
      log.append("AggregateDataSource.updateEntity: updating aggregate entity with UID [");
      log.append(entity.getUID()).append("].");
      LOG.debug(log.toString());      
    }    
    

    // Update the primary. If that fails, don't bother with the rest.
    try
    {
      primaryEntity = entity.getPrimaryEntity();

      DataSource primaryDataSource = primaryEntity.getDataSource();
      // The settings are captured before the update so cleanUpAfterFailedUpdate can write them
      // back if a later secondary fails.
      Map oldProps = primaryEntity.getPropertySettings();

      primaryDataSource.updateEntity(primaryEntity);
      // log current primary delegate data, for easy recovery if reqired
      processedDelegateEntityData.add(new DelegateEntityData(primaryEntity, primaryDataSource, oldProps));
      
      if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
        LOG.debug("AggregateDataSource.updateEntity: primary delegate entity updated successfully.");
      }      
    }
    catch (EntityPersistenceException ex)
    {
      // If the primary fails, nothing has been written to any secondary, so no rollback is
      // attempted.
      throw new EntityPersistenceException(entityToSave.getUID(), ex, "failed to update primary delegate entity");
    }

    // Update any secondary entities.
    Set secondaryEntities = entity.getSecondaryEntities();
    Iterator secondaryIterator = secondaryEntities.iterator();
    while (secondaryIterator.hasNext()){
      DataSourceEntity secondaryEntity = (DataSourceEntity) secondaryIterator.next();
      DataSource secondaryDataSource = secondaryEntity.getDataSource();
      String secondaryDataSourceID = secondaryDataSource.getDataSourceConfig().getID();
      
      try
      {
        Map oldProps = secondaryEntity.getPropertySettings();
        
        // we need to make sure we are giving secondaries the right UID.
        if ( secondaryEntity instanceof DelegatableEntity){
          ((DelegatableEntity) secondaryEntity).setUID(primaryEntity.getUID());
        }
        secondaryDataSource.updateEntity(secondaryEntity);
        processedDelegateEntityData.add(new DelegateEntityData(secondaryEntity, secondaryDataSource, oldProps));
        
        if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
          StringBuffer log = new StringBuffer();
          log.append("AggregateDataSource.updateEntity: secondary delegate entity for data source with ID [");
          log.append(secondaryDataSourceID).append("] updated successfully.");
          LOG.debug(log.toString());
        }        
      }
      catch (EntityPersistenceException ex)
      {
        // Rollback restores every delegate updated so far, the primary included. A rollback
        // failure is logged as an error, and the original secondary failure is what gets
        // thrown.
        try{
          cleanUpAfterFailedUpdate(processedDelegateEntityData);
        }
        catch(Exception ex2){
          StringBuffer log = new StringBuffer();
          log.append("AggregateDataSource.updateEntity: cleanUpAfterFailedUpdate failed, after trying to update delegate entity for data source with ID [");
          log.append(secondaryDataSourceID).append("], error: ");
          log.append(ex.getMessage());
          LOG.error(log.toString(), ex2);
        }
        throw new EntityPersistenceException(entityToSave.getUID(), ex, new StringBuffer().append("failed to update a secondary delegate entity for data source with ID [").append(secondaryDataSourceID).append("]").toString());
      }
    }
    
    if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
      StringBuffer log = new StringBuffer();
      log.append("AggregateDataSource.updateEntity: aggregate entity with UID [");
      log.append(entity.getUID()).append("] updated successfully.");
      LOG.debug(log.toString());
    }    
  }

  private void cleanUpAfterFailedUpdate(List processedDelegateEntityData){
    boolean cleanUpFailed = false;
    
    if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
      LOG.debug("AggregateDataSource.cleanUpAfterFailedUpdate: restoring delegate entities to original state.");      
    }    
    
    Iterator dataIterator = processedDelegateEntityData.iterator();
    
    while (dataIterator.hasNext()){
      DelegateEntityData data = (DelegateEntityData) dataIterator.next();

      DataSourceEntity dataSourceEntity = (DataSourceEntity) data.getEntity();
      DataSource dataSource = data.getDataSource();
      String dataSourceID = dataSource.getDataSourceConfig().getID();
      
      if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
        StringBuffer log = new StringBuffer();
        log.append("AggregateDataSource.cleanUpAfterFailedUpdate: will restore properties for delegate entity");
        log.append(" from data source with ID [").append(dataSourceID).append("].");
        LOG.debug(log.toString());      
      }
      
      Map originalProperties = data.getProperties();
      try{
        boolean shouldDoUpdate = false;
        Iterator propIDs = originalProperties.keySet().iterator();        
        while(propIDs.hasNext()){
          String propertyID = (String)propIDs.next();
          Object propertyValue = originalProperties.get(propertyID);
          
          // don't reset anything if the new value is the same as the old value.
          if(dataSourceEntity.getPropertySettings().get(propertyID) != propertyValue){
            
            try{
              dataSourceEntity.setProperty(propertyID, propertyValue);
              shouldDoUpdate = true;                        
            }
            catch(PropertyNotFoundException pnfe){
              if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
                StringBuffer log = new StringBuffer();
                log.append("AggregateDataSource.cleanUpAfterFailedUpdate: PropertyNotFoundException when trying to set property ");   
                log.append(propertyID).append(", with value ").append(propertyValue);
                log.append(", in delegate entity");
                log.append(" from data source with ID [").append(dataSourceID).append("].");
                LOG.debug(log.toString());      
              }              
            }
          }
        }
        
        // updateEntity runs only when at least one property was reset, so an unchanged delegate
        // causes no write.
        if(shouldDoUpdate){
          dataSource.updateEntity(dataSourceEntity);

          if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
            StringBuffer log = new StringBuffer();
            log.append("AggregateDataSource.cleanUpAfterFailedUpdate: restored properties for delegate entity");
            log.append(" from data source with ID [").append(dataSourceID).append("].");
            LOG.debug(log.toString());      
          }
        }  
        else{
          if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
            StringBuffer log = new StringBuffer();
            log.append("AggregateDataSource.cleanUpAfterFailedUpdate: no properties to restore for delegate entity");
            log.append(" from data source with ID [").append(dataSourceID).append("].");
            LOG.debug(log.toString());      
          }
        }        
      }
      catch (EntityManagementException e1)
      {
        LOG.error(new StringBuffer().append("AggregateDataSource.cleanUpAfterFailedUpdate: failed to reset properties for delegate entity in data source [").append(dataSourceID).append("].").toString(), e1);
        cleanUpFailed = true;
      }
        
    }   
    
    if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
      StringBuffer log = new StringBuffer();
      log.append("AggregateDataSource.cleanUpAfterFailedUpdate: done restoring delegate entities");
      log.append(cleanUpFailed ? " (not all properties were successfully restored)" : "");
      log.append(".");
      LOG.debug(log.toString());      
    }    
  }
  
  /**
   * Checks to see if the Entity is of the class AggregateEntity, and if so converts the 
   * AggregateEntity to the delegate entity for a data source with the specified ID. If the
   * given entity is not an AggregateEntity, the entity is simply returned.
   * @param entity
   * @param dataSourceID
   * @return the delegate entity for the specified data source ID if the passed in entity is an AggregateEntity; 
   * otherwise, the original entity object is returned.
   */
  private Entity convertToEntity(Entity entity, String dataSourceID){
    // A non-aggregate entity is passed through unchanged, so delegate entities can be handed
    // straight to the relationship data source.
    if (entity instanceof AggregateEntity)
      return ( (AggregateEntity) entity).getEntity(dataSourceID);

    return entity;
    
    
  }

  /**
   * Retrieves all the children for the specified type of the parent entity by
   * delegating the task to the assigned data source.
   * 
   * @param parentEntity
   *        the parent entity to search.
   * @param childEntityType
   *        the type of the child entities to be returned.
   * @param recursive
   *        indicates whether the entire tree rooted at the parentEntity will be
   *        searched.
   */
  public Set getChildren(ParentEntity parentEntity, EntityType childEntityType, boolean recursive) throws EntityPersistenceException, UnsupportedOperationException
  {

    // The parent is made into an aggregate first so that convertToEntity can pick its delegate for
    // the relationship data source.
    parentEntity = (ParentEntity) convertToAggregateEntity(parentEntity, true);
    // The relationship is looked up as parent type then child type; an unmapped pair throws
    // IllegalArgumentException.
    DataSource relationshipDataSource = getDataSource(parentEntity.getEntityType().getID(), childEntityType.getID());
    Set  childDelegateEntities = relationshipDataSource.getChildren((ParentEntity)convertToEntity(parentEntity, relationshipDataSource.getDataSourceConfig().getID()), childEntityType, recursive);
    
    // Children whose type this aggregate maps come back as aggregates; others are returned as the
    // delegate returned them.
    return convertToAggregateEntity(childDelegateEntities);
  }

  /**
   * Retrieves all the parents for the specified type of the child entity by
   * delegating the task to the assigned data source.
   * 
   * @param childEntity
   *        the child entity to search.
   * @param parentEntityType
   *        the type of the parent entities to be returned.
   * @param recursive
   *        indicates whether the entire tree rooted at the childEntity will be
   *        searched.
   */
  public Set getParents(ChildEntity childEntity, EntityType parentEntityType, boolean recursive) throws EntityPersistenceException, UnsupportedOperationException
  {
    childEntity = (ChildEntity) convertToAggregateEntity(childEntity, true);
    // Argument order is parent type first, the reverse of the call's own parameters, to match the
    // key built in init.
    DataSource relationshipDataSource = getDataSource(parentEntityType.getID(), childEntity.getEntityType().getID());
    Set  parentDelegateEntities = relationshipDataSource.getParents((ChildEntity)convertToEntity(childEntity, relationshipDataSource.getDataSourceConfig().getID()), parentEntityType, recursive);

    return convertToAggregateEntity(parentDelegateEntities);    
  }
  
  /**
   * converts a set of entities. Entities that cannot be converted to AggregateEntity
   * are kept as they are.
   * @param entitiesToConvert
   * @return a set of the converted entities.
   * @throws EntityPersistenceException
   */
  private Set convertToAggregateEntity(Set entitiesToConvert) throws EntityPersistenceException{
    // The result is a HashSet, so entities that are equal after conversion appear only once.
    Set       aggregateEntities = new HashSet();
    Iterator  delegateEntities;
    Entity    tmpEntity;
    
    delegateEntities = entitiesToConvert.iterator();
    while (delegateEntities.hasNext()){
      tmpEntity = convertToAggregateEntity((Entity)delegateEntities.next());            
      aggregateEntities.add(tmpEntity);
    }
    return aggregateEntities;
  }
  
  /**
   * tries to convert an entity to AggregateEntity.
   * @param entity
   * @return the original entity if an AggregateEntity cannot be built.
   * @see convertToAggregateEntity(Entity entity, boolean checkInstanceOf)
   */
  protected Entity convertToAggregateEntity(Entity entity) throws EntityPersistenceException
  {
    return convertToAggregateEntity(entity, false);
  }
  
  /**
   * tries to convert an entity to AggregateEntity.
   * @param entity
   * @param checkInstanceOf
   * @return the original entity if a conversion to AggregateEntity is not possible.
   */
  private Entity convertToAggregateEntity(Entity entity, boolean checkInstanceOf) throws EntityPersistenceException{

    boolean tryToConvert = true;
    
    // With checkInstanceOf, only non-aggregate DataSourceEntity instances are converted. Without
    // it, any entity of a mapped type is cast to DataSourceEntity.
    if (checkInstanceOf)
    {      
      if (entity instanceof AggregateEntity){
        tryToConvert = false;      
      }
      else if (entity instanceof DataSourceEntity){
        tryToConvert = true;
      }
      else {
        tryToConvert = false;
      }
    }
    
    if (tryToConvert){
      EntityType entityType = entity.getEntityType();
      // Entities of types this aggregate does not map are returned as they are.
      if (entitySchemaMappingCollections.get(entityType.getID()) != null) {
        try{
          return new AggregateEntity(entityType, this, (DataSourceEntity) entity);      
        }
        catch(AggregateForeignKeyException convertException){
            throw new EntityPersistenceException(convertException);
        }
        catch(EntityNotFoundException enfe){
          if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
            StringBuffer msg = new StringBuffer();
            msg.append("AggregateDataSource.convertToAggregateEntity(): do not convert delegate entity ");
            msg.append(entity.getUID());
            msg.append(", because it's probaly stale");          
            LOG.debug(msg.toString());
          }
          // a stale delegate entity is returned unconverted
          return entity;
        }
      }
    }
        
    // return passed in entity if we cannot convert it to AggregateEntity
    return entity;
  }
  
  public void addChild(ParentEntity parentEntity, ChildEntity entityToAdd) throws EntityPersistenceException, UnsupportedOperationException
  {
      DataSource dataSource = getDataSource(parentEntity.getEntityType().getID(), entityToAdd.getEntityType().getID());

      // Unlike getChildren, the entities are not converted to aggregates first. Aggregates are
      // reduced to their delegate for the relationship data source, and others are passed as
      // given.
      dataSource.addChild((ParentEntity)convertToEntity(parentEntity, dataSource.getDataSourceConfig().getID()), (ChildEntity)convertToEntity(entityToAdd, dataSource.getDataSourceConfig().getID()));
  }
  
  public void removeChild(ParentEntity parentEntity, ChildEntity entityToRemove) throws EntityPersistenceException, UnsupportedOperationException
  {
      DataSource dataSource = getDataSource(parentEntity.getEntityType().getID(), entityToRemove.getEntityType().getID());

      dataSource.removeChild((ParentEntity)convertToEntity(parentEntity, dataSource.getDataSourceConfig().getID()), (ChildEntity)convertToEntity(entityToRemove, dataSource.getDataSourceConfig().getID()));      
  }
  
  public boolean hasChild(ParentEntity parentEntity, ChildEntity childEntity, boolean recursive) throws EntityPersistenceException, UnsupportedOperationException
  {
      DataSource dataSource = getDataSource(parentEntity.getEntityType().getID(), childEntity.getEntityType().getID());

      return dataSource.hasChild((ParentEntity)convertToEntity(parentEntity, dataSource.getDataSourceConfig().getID()), (ChildEntity)convertToEntity(childEntity, dataSource.getDataSourceConfig().getID()), recursive);
  }
  
  /**
   * Returns the property IDs of the propertyIDs that the delegate data sources
   * support 
   * 
   * @param entityType
   *        the type of entity for which to get supported properties.
   * @return the properties that are supported by the delegate data sources
   */
  public Set getPropertiesSupported(EntityType entityType)
  {
    Set propertySet = new HashSet();  
    StringBuffer log = null;
    if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
      log = new StringBuffer();
      log.append("AggregateDataSource.getPropertiesSupported: getting supported property IDs for entity type [");
      log.append(entityType.getID()).append("]");
      LOG.debug(log.toString());      
      log = new StringBuffer(500);
      log.append("AggregateDataSource.getPropertiesSupported:\n");
    }

    Iterator dataSourceIterator = getDataSources(entityType).iterator();
    while (dataSourceIterator.hasNext())
    {
      DataSource dataSource = (DataSource) dataSourceIterator.next();
      Set supportedProps = dataSource.getPropertiesSupported(entityType);
      
      if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
        log.append("data source ").append(dataSource.getDataSourceConfig().getID());
        log.append(" supports the following property IDs { ");
        
        Iterator supportedIterator = supportedProps.iterator();
        while(supportedIterator.hasNext()){
          log.append((String)supportedIterator.next()).append(" ");
        }
        log.append(" }\n");
      }
      
      // The result is the union of what all delegates support.
      propertySet.addAll(supportedProps);
    }   
    
    if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
      log.append("final supported property set for this aggregate and entity type is { ");
      Iterator propertyIterator = propertySet.iterator();
      while(propertyIterator.hasNext()){
        log.append((String)propertyIterator.next()).append(" ");
      }
      log.append("}.");
      LOG.debug(log.toString());      
      return propertySet;
    }
    else{
      return propertySet;
    }
  }
  
  /* (non-Javadoc)
   * @see com.ixrotia.entity.datasource.DataSource#isPropertySupported(com.ixrotia.entity.EntityType, java.lang.String)
   */
  public boolean isPropertySupported(EntityType entityType, String propertyID) {
    Iterator its = getDataSources(entityType).iterator();
    while (its.hasNext()) {
      DataSource ds = (DataSource)its.next();
      // This stops at the first delegate that supports the property.
      if (ds.isPropertySupported(entityType, propertyID)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Returns an estimated count of entities in the data source based on entity type
   * provided. The estimate is taken from the first delegate data source.
   * @param entityType the {@link EntityType entity type}
   * @return entity count
   * @throws EntityPersistenceException
   * @throws UnsupportedOperationException
   */
  public int getEntityCountEstimate(EntityType entityType) throws EntityPersistenceException, UnsupportedOperationException
  {
    List dataSources = getDataSources(entityType);
    // The estimate comes from the lowest search order data source alone. The list is never empty,
    // because the primary is always mapped.
    DataSource dataSource = (DataSource) dataSources.get(0);
    
    return dataSource.getEntityCountEstimate(entityType);
  }
  
  public DataSourceEntityQuery createQuery(EntityType entityType, QueryResultsFormatter resultsFormatter) throws UnsupportedOperationException
  {
    return new AggregateEntityQuery(entityType, resultsFormatter, this);    
  }
  
  public EntityQueryResults cleanup(EntityType entityType){
    EntityQueryResults results = new EmptyQueryResults();
    
    EntityManager m = EntityManager.getEntityManager(entityType.getID());
    EntityQueryManager queryManager = m.getQueryManager(entityType);
    QueryResultsFormatter queryFormatter = queryManager.getDefaultResultsFormatter(entityType);

    AggregateEntityQuery query = new AggregateEntityQuery(entityType, queryFormatter, this);
    
    try{
      // Any failure is swallowed, and the caller receives the empty results created above.
      results = query.runQueryCleanup();
    }
    catch(Exception e){      
    }
    
    return results;
  }
  
  /**
   * Deletes a stale delegate entity and prints a line about it.
   * @param entityToDelete
   */
  protected void cleanupEntity(DataSourceEntity entityToDelete){
    String UID = entityToDelete.getUID();
    String dataSourceID = entityToDelete.getDataSource().getDataSourceConfig().getID();
    String entityTypeID = entityToDelete.getEntityType().getID();
    
    if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
      StringBuffer log = new StringBuffer();
      log.append("AggregateDataSource.cleanupEntity: delete delegate entity ");
      log.append(UID);
      log.append(", from datasource ");
      log.append(dataSourceID);
      log.append(", because it's probably stale");
      LOG.debug(log.toString());      
    }   
    
    StringBuffer msg = new StringBuffer();
    msg.append("- entity with UID ");
    msg.append(UID);
    // For these two entity type IDs, the printed line also names the username or title.
    if (entityTypeID.equals("epi:user.standard"))
    {
      msg.append(", and username ");
      msg.append(entityToDelete.getProperty("username"));
    }
    else if (entityTypeID.equals("epi:usergroup.standard"))
    {
      msg.append(", and title ");
      msg.append(entityToDelete.getProperty("title"));
    }
    msg.append(", deleted from datasource ");
    msg.append(dataSourceID);    
    
    try{
      // The message goes to standard output only after the delete succeeds; a failed delete is
      // logged at debug level only.
      entityToDelete.delete(false);
      System.out.println(msg.toString());
    }
    catch(Exception e){
      if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
        StringBuffer log = new StringBuffer();
        log.append("AggregateDataSource.cleanupEntity: delete of delegate entity ");
        log.append(UID);
        log.append(", from datasource ");
        log.append(dataSourceID);
        log.append(", failed with ");
        log.append(e.getMessage());
        LOG.debug(log.toString());      
      }        
    }    
  }
    
  /**
   * Returns the search order for the DataSource specified within all the 
   * composite schemas associated with this AggregateDataSource object.
   * @param dataSource
   *        the delegate data source to get search order for.
   * @return the search order for the specified data source
   */
  public int getSearchOrder(DataSource dataSource)
  {
    String dataSourceID = dataSource.getDataSourceConfig().getID();
    DataSourceConfig config = getDataSourceConfig();
    
    if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
      StringBuffer log = new StringBuffer();
      log.append("AggregateDataSource.getSearchOrder: getting search order for delegate data source with ID [");
      log.append(dataSource.getDataSourceConfig().getID()).append("].");
      LOG.debug(log.toString());      
    }

    Iterator schemaIterator = config.getEntityTypeSchemas().iterator();
    
    // All schemas are scanned and the first mapping with a matching data source ID wins. A data
    // source mapped in several schemas reports whichever mapping is met first.
    while (schemaIterator.hasNext()){
      CompositeEntityTypeSchema schema = (CompositeEntityTypeSchema) schemaIterator.next();
      Set schemaMappings = new HashSet();

      // Bring in the primary DS and any secondary DS's to create a complete list of the mappings.
      schemaMappings.add(schema.getPrimarySchemaMapping());
      schemaMappings.addAll(schema.getSecondarySchemaMappings());

      Iterator mappingIterator = schemaMappings.iterator();
      while (mappingIterator.hasNext()){
        CompositeSchemaMapping mapping = (CompositeSchemaMapping) mappingIterator.next();
        
        if (mapping.getDataSource().getDataSourceConfig().getID().equals(dataSourceID)){
          int searchOrder = mapping.getSearchOrder();
          
          if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
            StringBuffer log = new StringBuffer();
            log.append("AggregateDataSource.getSearchOrder: search order is ");
            log.append(searchOrder).append(".");
            LOG.debug(log.toString());            
          }          
          return searchOrder;
        }
      }
    }
        
    if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
      StringBuffer log = new StringBuffer();
      log.append("AggregateDataSource.getSearchOrder: no search order for delegate data source with ID [");
      log.append(dataSource.getDataSourceConfig().getID()).append("] found; returning -1.");
      LOG.debug(log.toString());      
    } 
    // -1 means the data source is not mapped in any schema of this aggregate.
    return -1;
  }
  
  /**
   * checks datasource schemas to see if the data source supports auto-create.
   * @param dataSource
   * @return true if auto-create is enabled or no mapping is found, false otherwise.
   */
  public boolean getAutoCreate(DataSource dataSource){
    String dataSourceID = dataSource.getDataSourceConfig().getID();
    DataSourceConfig config = getDataSourceConfig();

    if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
      StringBuffer log = new StringBuffer();
      log.append("AggregateDataSource.getAutoCreate: getting auto-create for delegate data source with ID [");
      log.append(dataSourceID).append("].");
      LOG.debug(log.toString());      
    }    
    
    Iterator schemaIterator = config.getEntityTypeSchemas().iterator();    
    while (schemaIterator.hasNext()){
      CompositeEntityTypeSchema                      schema = (CompositeEntityTypeSchema)schemaIterator.next();
      Set                                            schemaMappings = new HashSet();
      
      // Bring in the primary DS and any secondary DS's to create a complete list of the mappings.
      schemaMappings.add(schema.getPrimarySchemaMapping());
      schemaMappings.addAll(schema.getSecondarySchemaMappings());
      
      Iterator mappingIterator = schemaMappings.iterator();
      while (mappingIterator.hasNext()){
        CompositeSchemaMapping mapping = (CompositeSchemaMapping)mappingIterator.next();
        
        if (mapping.getDataSource().getDataSourceConfig().getID().equals(dataSourceID)){
          boolean autoCreate = mapping.isAutoCreate();
          
          if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
            StringBuffer log = new StringBuffer();
            log.append("AggregateDataSource.getAutoCreate: auto-create is ");
            log.append(autoCreate).append(".");
            LOG.debug(log.toString());            
          }          
          return autoCreate;
        }
      }      
    }
    
    if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
      StringBuffer log = new StringBuffer();
      log.append("AggregateDataSource.getAutoCreate: no auto-create for delegate data source with ID [");
      log.append(dataSource.getDataSourceConfig().getID()).append("] found; returning true.");
      LOG.debug(log.toString());      
    }     
    
    // An unmapped data source defaults to auto-create true.
    return true;
  }

  /**
   * Returns the first delegate data source that supports the specified
   * property. Locates all of the available data sources that support the specified
   * property ID and returns the first one.
   * 
   * @param entityType
   *        the entity type to check for the property.
   * @param propertyID
   *        the property to check for.
   * @return the data source if one is found, null if none is found.
   */
  protected DataSource getSupportingDataSource(EntityType entityType, String propertyID)
  {
    List supportingDataSources = getSupportingDataSources(entityType, propertyID);
    // The list is in ascending search order, so the lowest-order supporting data source is
    // returned, or null if none.
    DataSource supportingDataSource = !supportingDataSources.isEmpty() ? (DataSource) supportingDataSources.get(0) : null;
    
    if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
      StringBuffer log = new StringBuffer();
      
      if (supportingDataSource == null) {
        log.append("AggregateDataSource.getSupportingDataSource: no supporting delegate data source for entity type [");
        log.append(entityType.getID()).append("] was found that supports propertyID [").append(propertyID);
        log.append("]; returning null.");
      }
      else {
        log.append("AggregateDataSource.getSupportingDataSource: delegate data source for entity type [");
        log.append(entityType.getID()).append("] that supports propertyID [").append(propertyID);
        log.append("] found; returning data source with ID [").append(supportingDataSource.getDataSourceConfig().getID());
        log.append("].");        
      }
      LOG.debug(log.toString());
    }
    
    return supportingDataSource;    
  }

  protected List getSupportingDataSources(EntityType entityType, String propertyID)
  {
    List supportingDataSources = new LinkedList();

    StringBuffer log = null;
    if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
      log = new StringBuffer(300);
      log.append("AggregateDataSource.getSupportingDataSources: delegate data source IDs for entity type [");
      log.append(entityType.getID()).append("] that support propertyID [").append(propertyID);
      log.append("] are { ");    
    }

    Iterator dataSourceIterator = getDataSources(entityType).iterator();
    while (dataSourceIterator.hasNext())
    {
      DataSource dataSource = (DataSource) dataSourceIterator.next();
      Set propertiesSupported = dataSource.getPropertiesSupported(entityType);

      if (propertiesSupported.contains(propertyID))
      {
        supportingDataSources.add(dataSource);
          
        if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
          log.append(dataSource.getDataSourceConfig().getID()).append(" ");
        }
        
      }
    }
    
    if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
      log.append("}.");
      LOG.debug(log.toString());
    }    
    
    return supportingDataSources;
  }

  protected List getSupportingEntitiesForProperty(String propertyID, EntityType entityType, DataSourceEntity primaryDelegateEntity) throws PropertyNotFoundException, EntityPersistenceException, AggregateForeignKeyException, EntityNotFoundException
  {
    List      supportingEntities = new LinkedList();
    Iterator  dataSourceIterator;
    String    primaryDelegateEntityID = primaryDelegateEntity.getDataSource().getDataSourceConfig().getID();
    
    if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
      StringBuffer log = new StringBuffer();
      log.append("AggregateDataSource.getSupportingEntitiesForProperty: looking up delegate entities");
      log.append(" that support property [").append(propertyID).append("] for aggregate entity with UID [");
      log.append(primaryDelegateEntity.getUID()).append("].");
      LOG.debug(log.toString());              
    }    

    dataSourceIterator = getDataSources(entityType).iterator();
    while (dataSourceIterator.hasNext()){
      DataSource            dataSource = (DataSource) dataSourceIterator.next();
      DataSourceEntity      supportingEntity = null;
      String                dataSourceID = dataSource.getDataSourceConfig().getID();
      boolean               autoCreate;

      // We don't need to do anything for the primary data source entity.
      if (primaryDelegateEntityID.equals(dataSourceID)){
        continue;
      }
        
      Set propertiesSupported = dataSource.getPropertiesSupported(entityType);      
      
      if (propertiesSupported.contains(propertyID)){
        Collection foreignKeyIDs = getForeignKeys(entityType, dataSource);
        Map foreignKeys = new HashMap();
        Iterator foreignKeyIterator = foreignKeyIDs.iterator();
        
        while (foreignKeyIterator.hasNext()){
          String foreignKeyID = (String)foreignKeyIterator.next();
          Object foreignKeyValue = primaryDelegateEntity.getPropertySettings().get(foreignKeyID);
          
          foreignKeys.put(foreignKeyID, foreignKeyValue);
        }
        if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
          StringBuffer log = new StringBuffer();
          log.append("AggregateDataSource.getSupportingEntitiesForProperty: delegate data source [");
          log.append(dataSourceID).append("] found, retrieving delegate entity using foreign keys ");
          log.append(foreignKeys);
          LOG.debug(log.toString());              
        }                
                   
        supportingEntity = getDelegateEntityByForeignKeys(entityType, dataSource, foreignKeys);        

        if (supportingEntity == null)
        {
          // Check the data source mapping to see is auto-create is enabled.
          autoCreate = getAutoCreate(dataSource);
          if (autoCreate)
          {
            if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
              StringBuffer log = new StringBuffer();
              log.append("AggregateDataSource.getSupportingEntitiesForProperty: delegate entity not");
              log.append(" found in delegate data source [").append(dataSourceID);
              log.append("]; creating.");
              LOG.debug(log.toString());              
            }          
            
            try{
              // The new delegate is built from the primary's full property settings and gets no
              // explicit UID.
              supportingEntity = createDelegateEntity(entityType, dataSource, primaryDelegateEntity);
              if(LOG.willLogAtLevel(LogWrapper.DEBUG)){            
                StringBuffer log = new StringBuffer();
                log.append("AggregateDataSource.getSupportingEntitiesForProperty: delegate entity created in delegate");
                log.append(" data source [").append(dataSourceID).append("]");
                LOG.debug(log.toString());                                
              }
            }
            catch (EntityManagementException e){
              throw new EntityPersistenceException(e, new StringBuffer().append("failed to create delegate entity in delegate data source [").append(dataSourceID).append("] for aggregate entity").toString());
            }
          }
          else{
            if(LOG.willLogAtLevel(LogWrapper.DEBUG)){            
              StringBuffer log = new StringBuffer();
              log.append("AggregateDataSource.getSupportingEntitiesForProperty: delegate entity not");
              log.append(" found in delegate data source [").append(dataSourceID);
              log.append("]; auto-create was false, will skip entity.");
              LOG.debug(log.toString());                                
            }

            // With auto-create off, a missing delegate is reported as EntityNotFoundException.
            // convertToAggregateEntity treats that exception as a stale delegate and returns the
            // entity unconverted.
            throw new EntityNotFoundException(entityType.getID(), propertyID, "n/a", new StringBuffer()
              .append("delegate entity not found in delegate data source [")
              .append(dataSourceID)
              .append("]; auto-create was false, skip entity.")
              .toString());
          }
        }

        if (supportingEntity != null){
          supportingEntities.add(supportingEntity);          
        }
      }
    }

    // Throwing here, rather than returning an empty list, means callers always get at least one
    // entity back.
    if (supportingEntities.isEmpty()){
      throw new PropertyNotFoundException(entityType.getID(), propertyID, "None of the delegate data sources for this AggregateDataSource support this property.");
    }
    
    if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
      StringBuffer log = new StringBuffer(250);
      log.append("AggregateDataSource.getSupportingEntitiesForProperty: supporting delegate entities");
      log.append(" from the following delegate data sources were found { ");
      Iterator supportingIterator = supportingEntities.iterator();
      while(supportingIterator.hasNext()){
        DataSourceEntity dataSourceEntity = (DataSourceEntity)supportingIterator.next();
        log.append(dataSourceEntity.getDataSource().getDataSourceConfig().getID()).append(" ");
      }
      log.append(" }.");
      LOG.debug(log.toString());                                
      return supportingEntities;      
    }
    else{
      return supportingEntities;
    }
  }  
  
  /**
   * Locates a data source entry via the provided foreign key mappings.
   * Returns null if no entry is found.
   */
  private DataSourceEntity getDelegateEntityByForeignKeys(EntityType entityType, DataSource delegateDataSource, Map foreignKeys) 
  throws PropertyNotFoundException, AggregateForeignKeyException, EntityPersistenceException{    
    if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
      StringBuffer log = new StringBuffer();
      log.append("AggregateDataSource.getDelegateEntityByForeignKeys: retrieving delegate entity with entityType [");
      log.append(entityType.getID()).append("] from delegate data source [");
      log.append(delegateDataSource.getDataSourceConfig().getID()).append("] by foreign keys ");
      log.append(foreignKeys);
      LOG.debug(log.toString());              
    }    

    DataSourceEntity supportingEntity = null;
    
    EntityManager entityManager = EntityManager.getEntityManager(entityType.getID());
    EntityQueryManager queryManager = entityManager.getQueryManager(entityType);
    QueryResultsFormatter queryFormatter = queryManager.getDefaultResultsFormatter(entityType);
    QueryOperator equalsOperator = queryManager.getQueryOperator(entityType, "equals");
    DataSourceEntityQuery query = delegateDataSource.createQuery(entityType, queryFormatter);
      
    Iterator foreignKeyIterator = foreignKeys.keySet().iterator();     
    while(foreignKeyIterator.hasNext()){
      String foreignKeyID = (String)foreignKeyIterator.next();
      Object foreignKeyValue = foreignKeys.get(foreignKeyID);
      
      // A null foreign key value makes the lookup throw instead of running the query.
      // convertToAggregateEntity turns this into an EntityPersistenceException.
      if (foreignKeyValue == null){
        StringBuffer error = new StringBuffer();
        error.append("Unable to locate delegate entity using foreign key ");
        error.append(foreignKeyID).append(", because it's null.");
        throw new AggregateForeignKeyException(error.toString());
      }
      
      // Each foreign key becomes an equals term, so the terms are ANDed by the query. If the data
      // source maps no foreign keys, the query runs with no terms added.
      query.addTerm(foreignKeyID, equalsOperator, foreignKeyValue);
    }
    
    if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
      StringBuffer log = new StringBuffer();
      log.append("AggregateDataSource.getDelegateEntityByForeignKeys: foreign key entity query is [");
      log.append(query.toString()).append("].");
      LOG.debug(log.toString());              
    }
    
    EntityQueryResults queryResults = query.runQueryRawResultsImpl();
    
    // take the first result
    if (queryResults.hasNext()) {
      supportingEntity = (DataSourceEntity)queryResults.next();      
    }
    // if there are more results, look for one whose foreign key values match exactly
    boolean moreResults = queryResults.hasNext();
    try{
      // The first result is kept as the candidate. When there is more than one result, each
      // candidate is compared with every foreign key value using equals; on a mismatch it is
      // replaced by the next result. The loop ends on the first full match; if results run out
      // without one, no entity is returned.
      while(moreResults){
        boolean match = true;
        Iterator matchKeyIterator = foreignKeys.keySet().iterator();
        
        while (matchKeyIterator.hasNext()){
          String foreignKeyID = (String)matchKeyIterator.next();
          Object foreignKeyValue = foreignKeys.get(foreignKeyID);
          Object propertyVal = supportingEntity.getProperty(foreignKeyID);
          
          if (foreignKeyValue.equals(propertyVal) == false){
            if (LOG.willLogAtLevel(LogWrapper.DEBUG)){
              StringBuffer msg = new StringBuffer();
              msg.append("Skip entity [").append(supportingEntity.getUID());
              msg.append("], getProperty(").append(foreignKeyID);
              msg.append(") = '").append(propertyVal);
              msg.append("', expected '").append(foreignKeyValue).append("'.");
              LOG.debug(msg);
            }
            match = false;
            break;
          }
        }
        if (match) {
          break;
        }
        if (!queryResults.hasNext()) {
          supportingEntity = null;
          break;
        }
        supportingEntity = (DataSourceEntity)queryResults.next();
      }
    }
    catch(PropertyNotFoundException ex){      
      if (LOG.willLogAtLevel(LogWrapper.DEBUG))
      {
        StringBuffer msg = new StringBuffer();
        msg.append("Property '").append(ex.getPropertyNotFoundID());
        msg.append("' not found in entity [").append(supportingEntity.getUID());
        msg.append("].");
        LOG.debug(msg);
      }
    }
    // Results are closed on every normal path. They stay open only if an exception other than
    // PropertyNotFoundException escapes the loop.
    queryResults.close();
      
    if(LOG.willLogAtLevel(LogWrapper.DEBUG)){
      if (supportingEntity == null){
        LOG.debug("AggregateDataSource.getDelegateEntityByForeignKeys: no delegate entity found; returning null.");
      }
      else{
        LOG.debug("AggregateDataSource.getDelegateEntityByForeignKeys: delegate entity found.");
      }
    }
      
    return supportingEntity;    
  }
  
  /**
   * Loads a class by name.
   * @param className dot-delimited name of the class to load
   * @return Class which realizes the requested type
   */
  static Class classForName( String className ) {
    try {
      // A missing class is rethrown as NoClassDefFoundError, so the static LOG initialiser fails
      // with an error rather than a checked exception.
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError( e.getMessage() );
    }
  }
}
