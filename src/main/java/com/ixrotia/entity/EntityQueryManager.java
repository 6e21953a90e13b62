package com.ixrotia.entity;

import com.ixrotia.common.internal.DoubleHashMap;
import com.ixrotia.common.internal.DoubleMap;
import com.garderen.portal.log.LogWrapper;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * This class is the main entry point for all querying of entities within the
 * portal.  The user may use this class to perform a query, find all entities
 * of a type, and get query operators available for a particular entity
 * property data type.
 */
public abstract class EntityQueryManager
{
  /**
   * The class is resolved through classForName and cached in entityQueryManagerClass. That field
   * is declared without an initializer, so it is still null here and keeps the value stored.
   * Giving it an initializer would reset it after LOG is built.
   */
  private static final LogWrapper LOG = new LogWrapper(
    (EntityQueryManager.entityQueryManagerClass == null)
      ? EntityQueryManager.entityQueryManagerClass = classForName("com.ixrotia.entity.EntityQueryManager")
      : EntityQueryManager.entityQueryManagerClass, "com.ixrotia.entity");

  // HashMap of EntityType objects keyed by entity type IDs.
  private final Map supportedEntityTypes = new HashMap();
  // A DoubleMap collection of QueryOperator objects.  The
  // first key is an entityTypeID, and the second key is a
  // queryOperatorID.
  private final DoubleMap queryOperators = new DoubleHashMap();
  // The default results formatters by entity type ID.
  private final Map defaultResultsFormatters = new HashMap();

  /**
   * Subclasses must register a type with addEntityType before adding operators or a default
   * formatter for it, because both of those check support first.
   */
  protected EntityQueryManager() {
  }

  /**
   * Replaces any formatter already set for the type. An unregistered type throws
   * EntityTypeNotSupportedException and nothing is stored.
   */
  void setDefaultResultsFormatter(EntityType entityType,
                                  QueryResultsFormatter resultsFormatter)
      throws EntityTypeNotSupportedException
  {
    String entityTypeID = entityType.getID();
    if (!isEntityTypeSupported(entityTypeID))
      throw new EntityTypeNotSupportedException(entityType.getID());

    defaultResultsFormatters.put(entityTypeID, resultsFormatter);
  }

  /**
   * Gets a copy of the results formatter that other public EntityQueryManager
   * methods use by default.
   *
   * @param entityType the entity type with which the results formatter is
   *   associated.
   *
   * @return a copy of this EntityQueryManager's default QueryResultsFormatter
   *   for the entity type.
   *
   * @exception EntityTypeNotSupportedException is thrown if you pass this
   *    method an invalid entity type.
   */
  public QueryResultsFormatter getDefaultResultsFormatter(EntityType entityType)
      throws EntityTypeNotSupportedException
  {
    String entityTypeID = entityType.getID();

    // Verify that this EntityQueryManager supports the entity type.
    if (!isEntityTypeSupported(entityType.getID()))
      throw new EntityTypeNotSupportedException(entityType.getID());

    // Clone the formatter.
    QueryResultsFormatter defaultFormatter = (QueryResultsFormatter)
      defaultResultsFormatters.get(entityTypeID);

    // If no formatter was ever set for a supported type, defaultFormatter is null and the clone
    // call throws NullPointerException.
    QueryResultsFormatter formatterToReturn = null;
    try {
      // Callers receive a separate object from clone rather than the stored default.
      formatterToReturn = (QueryResultsFormatter)defaultFormatter.clone();
    } catch (CloneNotSupportedException exception) {
      // A formatter that is not Cloneable is only logged and null is returned. The one-argument
      // getEntities and getAllEntitiesOfType then pass that null on.
      LOG.error("The query results formatter must be Cloneable.", exception);
    }

    return formatterToReturn;
  }

  /**
   * Gets an <code>EntityQuery</code> that supports query conditions on all
   * <code>EntityProperty</code>s of a particular <code>EntityType</code>.
   *
   * @param entityType the entity type whose instances will be searched.
   *
   * @return an <code>EntityQuery</code> that searches instances of the
   *    passed entity type
   *
   * @exception EntityTypeNotSupportedException is thrown if you attempt to
   *    perform a query on an unsupported entity type.
   */
  public abstract EntityQuery createQuery(EntityType entityType)
      throws EntityTypeNotSupportedException;

  /**
   * Consults only the operator map, not the supported types, so an unsupported type yields false
   * rather than an exception.
   */
  public boolean containsQueryOperator(EntityType entityType, String operatorID) {
    return queryOperators.containsKey(entityType.getID(), operatorID);
  }

  /**
   * This method retrieves the <code>QueryOperator</code> by the operator's ID,
   * rather than by <code>EntityProperty</code> via the
   * <code>getQueryOperators</code> method.
   *
   * @param entityType the entity type for which the user wants a query
   *    operator.  This entity type must be supported by this
   *    <code>EntityQueryManager</code>.
   * @param operatorID a unique <code>String</code> indentifying the query
   *    operator that the user wants to retrieve
   *
   * @return a <code>QueryOperator</code> corresponding to the passed
   *    <code>String</code> ID
   *
   * @exception EntityTypeNotSupportedException is thrown if you attempt to
   *    look for a query operator for an unsupported entity type.
   * @exception QueryOperatorNotSupportedException if you attempt to
   *    retrieve a query operator based off an invalid ID.
   */
  public QueryOperator getQueryOperator(EntityType entityType, String operatorID)
      throws EntityTypeNotSupportedException, QueryOperatorNotSupportedException
  {
    if (!isEntityTypeSupported(entityType.getID()))
      throw new EntityTypeNotSupportedException(entityType.getID());

    // Checked separately so that an unknown operator ID raises QueryOperatorNotSupportedException
    // instead of returning null.
    if (!containsQueryOperator(entityType, operatorID))
      throw new QueryOperatorNotSupportedException(operatorID, entityType.getID());

    return (QueryOperator)queryOperators.get(entityType.getID(), operatorID);
  }

  /**
   * This method retrieves <code>QueryOperator</code>s specific to the passed
   * <code>EntityProperty</code>'s data type.
   *
   * @param entityType the entity type whose query operators the user
   *    wants to retrieve.
   * @param entityProperty the property whose data type is used to
   *    select query operators from all query operators of the entity type
   *
   * @return an <code>Iterator</code> of <code>QueryOperators</code> who support
   *    the passed <code>EntityProperty</code>'s data type
   *
   * @exception EntityTypeNotSupportedException is thrown if you attempt to
   *    look for a query operator for an unsupported entity type.
   */
  public Iterator getQueryOperators(EntityType entityType,
                                    EntityProperty entityProperty)
      throws EntityTypeNotSupportedException
  {
    if (!isEntityTypeSupported(entityType.getID()))
      throw new EntityTypeNotSupportedException(entityType.getID());

    Class propertyDataType = entityProperty.getDataType();
    QueryOperator nextOperator;
    // A new list is built on every call, so the returned iterator is a snapshot. Operators added
    // later are not seen, and an empty iterator means no operator accepts the property's data
    // type.
    Collection queryOperatorToReturn = new LinkedList();

    Iterator operatorIterator =
      queryOperators.values(entityType.getID()).iterator();
    while (operatorIterator.hasNext()) {
      nextOperator = (QueryOperator)operatorIterator.next();
      if (nextOperator.isDataTypeValid(propertyDataType))
        queryOperatorToReturn.add(nextOperator);
    }

    return queryOperatorToReturn.iterator();
  }

  /**
   * The operator is stored under its own getID(), so that ID is what getQueryOperator and
   * containsQueryOperator must be given.
   */
  void addQueryOperator(EntityType entityType, QueryOperator operatorToAdd)
      throws EntityTypeNotSupportedException
  {
    if (!isEntityTypeSupported(entityType.getID()))
      throw new EntityTypeNotSupportedException(entityType.getID());

    queryOperators.put(entityType.getID(), operatorToAdd.getID(),
                       operatorToAdd);
  }

  /**
   * Determins if this <code>EntityQueryManager</code> supports the passed
   * <code>EntityType</code>.
   *
   * @param entityTypeID the entity type about which the user is querying.
   *
   * @return <code>true</code> if the passed entity type is supported by this
   *    <code>EntityQueryManager</code>.  <code>false</code> otherwise.
   */
  public boolean isEntityTypeSupported(String entityTypeID) {
    // Types are keyed by getID(), which the EntityType constructor requires to be non-null.
    return supportedEntityTypes.containsKey(entityTypeID);
  }

  void addEntityType(EntityType typeToAdd) {
    // A type whose ID is already present replaces the earlier instance.
    supportedEntityTypes.put(typeToAdd.getID(), typeToAdd);
  }

  /**
   * Gets the entity types supported by this
   * <code>EntityQueryManger</code> in an unmodifiable collection.
   *
   * @return an unmodifiable <code>Collection</code> of the supported
   *    <code>EntityType</code>s
   *
   * @see Collections#unmodifiableCollection
   */
  public Collection getSupportedEntityTypes() {
    // This is a read-only view, not a copy, so types added later appear in it. Iterating it while
    // addEntityType runs may throw ConcurrentModificationException.
    return Collections.unmodifiableCollection(supportedEntityTypes.values());
  }

  /**
   * Gets the entities from the repository with a particular value for one
   * of their property values, using the default results formatter.  The
   * property must be searchable.
   *
   * @param entityType the entity type that the user uses to retrieve entities.
   * @param propertyID the ID for the property whose value corresponds with
   *    the user-passed value.
   * @param propertyValue the data value that the entity property's data
   *    value must match to be found by this query.
   *
   * @return a <code>EntityQueryResults</code> of all entities whose
   *    properties have the passed value.
   *
   * @exception EntityTypeNotSupportedException is thrown if you attempt to
   *    perform a query on an unsupported entity type.
   * @exception PropertyNotFoundException is thrown if the property
   *    with the passed property ID is not found within the entity type.
   * @exception PropertyNotSearchableException if you request entities by a
   *    property that is not searchable.
   * @exception PropertyDataTypeMismatchException if you attempt to query
   *    an entity by a value whose data type is not the same as the correcpsonding
   *    property'd data type.
   * @exception EntityPersistenceException if the manager was unable to get the
   *    entity records.
   */
  public EntityQueryResults getEntities(EntityType entityType,
                                        String propertyID,
                                        Object propertyValue)
      throws PropertyNotFoundException,
             EntityTypeNotSupportedException,
             EntityPersistenceException,
             PropertyNotSearchableException,
             PropertyDataTypeMismatchException
  {
    // The default formatter is fetched first, so an unsupported type fails here before the
    // abstract overload runs.
    return getEntities(entityType, propertyID, propertyValue,
                       getDefaultResultsFormatter(entityType));
  }

  /*
   * Same as above, but allows for passing in a results formatter.
   */
  public abstract EntityQueryResults getEntities(EntityType entityType,
                                                 String propertyID,
                                                 Object propertyValue,
                                                 QueryResultsFormatter resultsFormatter)
      throws PropertyNotFoundException,
             EntityTypeNotSupportedException,
             EntityPersistenceException,
             PropertyNotSearchableException,
             PropertyDataTypeMismatchException,
             EntityTypeMismatchException;

  /**
   * Gets the number of entities of this type that are available via this
   * manager.
   *
   * @param entityType the entity type whose entities are counted.
   *
   * @return the number of entities of this type that are available to the
   *    manager
   *
   * @exception EntityTypeNotSupportedException is thrown if you attempt to
   *    get a count of an unsupported entity type.
   * @exception EntityPersistenceException is thrown if the entity records
   *    could not be retrieved.
   */
  public abstract int getNumEntitiesOfType(EntityType entityType)
      throws EntityTypeNotSupportedException,
             EntityPersistenceException;

  /**
   * Gets all entities of the passed entity type, using the default results
   * formatter.
   *
   * @param entityType the entity type for which entities should be retrieved
   *
   * @return an <code>EntityQueryResults</code> of all entities of the
   *    passed entity type.
   *
   * @exception EntityTypeNotSupportedException is thrown if you attempt to
   *    get all entities of an unsupported entity type.
   * @exception EntityPersistenceException is thrown if the entity records
   *    could not be retrieved.
   */
  public EntityQueryResults getAllEntitiesOfType(EntityType entityType)
      throws EntityTypeNotSupportedException,
             EntityPersistenceException
  {
    // The default formatter is fetched first, so an unsupported type fails here before the
    // abstract overload runs.
    return getAllEntitiesOfType(entityType, getDefaultResultsFormatter(entityType));
  }

  /*
   * Same as above, but allows for passing in a results formatter.
   */
  public abstract EntityQueryResults getAllEntitiesOfType(EntityType entityType,
                                                          QueryResultsFormatter resultsFormatter)
      throws EntityTypeNotSupportedException,
             EntityPersistenceException,
             EntityTypeMismatchException;

  /**
   * Helper method used to implement Class.forName without the checked
   * exceptions.
   */
  static Class classForName(String className) {
    // Wraps the checked ClassNotFoundException in NoClassDefFoundError, an Error, so this can be
    // called from a static field initializer without a try block.
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  static Class entityQueryManagerClass;
}
