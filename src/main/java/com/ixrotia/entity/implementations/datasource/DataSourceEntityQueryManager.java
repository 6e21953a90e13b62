/*
 * Answers entity queries by delegating to the DataSource that DataSourceEntityManager assigns to
 * each entity type. getEntities builds a one-term query, choosing its operator from a static map
 * of property data types to default operator IDs. getAllEntitiesOfType checks that the type is
 * supported and that the formatter matches it, then runs a query with no terms.
 * getNumEntitiesOfType returns the data source's estimated count. Queries are created with the
 * superclass's default formatter, and callers then replace it with their own.
 */
package com.ixrotia.entity.implementations.datasource;

import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityProperty;
import com.ixrotia.entity.EntityQuery;
import com.ixrotia.entity.EntityQueryManager;
import com.ixrotia.entity.EntityQueryResults;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.EntityTypeMismatchException;
import com.ixrotia.entity.EntityTypeNotSupportedException;
import com.ixrotia.entity.PropertyDataTypeMismatchException;
import com.ixrotia.entity.PropertyNotFoundException;
import com.ixrotia.entity.PropertyNotSearchableException;
import com.ixrotia.entity.QueryOperator;
import com.ixrotia.entity.QueryResultsFormatter;
import com.ixrotia.entity.datasource.DataSource;
import com.garderen.portal.log.LogWrapper;

import java.util.HashMap;
import java.util.Map;

public class DataSourceEntityQueryManager extends EntityQueryManager {

  /**
   * The class object is loaded through loadClass and cached in dataSourceEntityQueryManagerClass
   * before the logger is built.
   */
  private static final LogWrapper LOG = new LogWrapper(DataSourceEntityQueryManager.dataSourceEntityQueryManagerClass == null ? (DataSourceEntityQueryManager.dataSourceEntityQueryManagerClass = loadClass("com.ixrotia.entity.implementations.datasource.DataSourceEntityQueryManager")) : DataSourceEntityQueryManager.dataSourceEntityQueryManagerClass, "com.ixrotia.entity.implementations.datasource");

  /**
   * These IDs are the keys passed to getQueryOperator to look up an operator.
   */
  public static final String EQUALS_QUERY_OPERATOR_ID = "equals";
  public static final String DOES_NOT_EQUAL_QUERY_OPERATOR_ID = "does-not-equal";
  public static final String LIKE_QUERY_OPERATOR_ID = "like";
  public static final String START_WITH_QUERY_OPERATOR_ID = "start-with";
  public static final String BEFORE_QUERY_OPERATOR_ID = "before";
  public static final String AFTER_QUERY_OPERATOR_ID = "after";
  public static final String GREATER_THAN_QUERY_OPERATOR_ID = "greater-than";
  public static final String LESS_THAN_QUERY_OPERATOR_ID = "less-than";
  
  /**
   * Maps a property's data type Class to its default operator ID. Each of the five registered
   * types maps to "equals", and a type missing from the map yields null.
   */
  private static final Map dataTypesToDefaultOperatorIDs = new HashMap();
  static {
    // Each key is taken from its cached Class field, or loaded by name when that field is still
    // null.
    dataTypesToDefaultOperatorIDs.put(DataSourceEntityQueryManager.stringClass == null ? (DataSourceEntityQueryManager.stringClass = loadClass("java.lang.String")) : DataSourceEntityQueryManager.stringClass, EQUALS_QUERY_OPERATOR_ID);
    dataTypesToDefaultOperatorIDs.put(DataSourceEntityQueryManager.dateClass == null ? (DataSourceEntityQueryManager.dateClass = loadClass("java.util.Date")) : DataSourceEntityQueryManager.dateClass, EQUALS_QUERY_OPERATOR_ID);
    dataTypesToDefaultOperatorIDs.put(DataSourceEntityQueryManager.integerClass == null ? (DataSourceEntityQueryManager.integerClass = loadClass("java.lang.Integer")) : DataSourceEntityQueryManager.integerClass, EQUALS_QUERY_OPERATOR_ID);
    dataTypesToDefaultOperatorIDs.put(DataSourceEntityQueryManager.floatClass == null ? (DataSourceEntityQueryManager.floatClass = loadClass("java.lang.Float")) : DataSourceEntityQueryManager.floatClass, EQUALS_QUERY_OPERATOR_ID);
    dataTypesToDefaultOperatorIDs.put(DataSourceEntityQueryManager.booleanClass == null ? (DataSourceEntityQueryManager.booleanClass = loadClass("java.lang.Boolean")) : DataSourceEntityQueryManager.booleanClass, EQUALS_QUERY_OPERATOR_ID);
  }

  private DataSourceEntityManager dataSourceEntityManager;

  public DataSourceEntityQueryManager(DataSourceEntityManager dataSourceEntityManager) {
    this.dataSourceEntityManager = dataSourceEntityManager;
    LOG.info("DataSourceEntityQueryManager: created");
  }
  
  /**
   * The data source is looked up again for each entity type on every call.
   */
  private DataSource getDataSource(EntityType type) {
    return dataSourceEntityManager.getDataSource(type);
  }

  public EntityQuery createQuery(EntityType entityType) throws EntityTypeNotSupportedException {
   // The query starts with the superclass's default formatter for the type, which getEntities and
   // getAllEntitiesOfType then overwrite.
   return getDataSource(entityType).createQuery(entityType, super.getDefaultResultsFormatter(entityType));
  }

  public EntityQueryResults getEntities(EntityType entityType, String propertyID, Object propertyValue,
      QueryResultsFormatter resultsFormatter) throws PropertyNotFoundException, EntityTypeNotSupportedException,
      EntityPersistenceException, PropertyNotSearchableException, PropertyDataTypeMismatchException {

    EntityQuery newQuery = createQuery(entityType);
    newQuery.setResultsFormatter(resultsFormatter);
    
    EntityProperty propertyToQuery = entityType.getProperty(propertyID);
    Class propertyDataType = propertyToQuery.getDataType();
    
    // For example, an Integer property gets "equals". A data type outside the five keys gives
    // null, and that null is passed on as the operator ID.
    String defaultOperatorIDForDataType = (String) dataTypesToDefaultOperatorIDs.get(propertyDataType);
    try {
      // The catch rethrows PropertyNotSearchableException unchanged, so the caller still receives
      // it.
      QueryOperator operatorToUse = getQueryOperator(entityType, defaultOperatorIDForDataType);
      newQuery.addTerm(propertyID, operatorToUse, propertyValue);
      return newQuery.runQueryRawResults();
    } catch (PropertyNotSearchableException exception) {
      throw exception;
    }
  }

  public int getNumEntitiesOfType(EntityType entityType)
      throws EntityTypeNotSupportedException, EntityPersistenceException {

    // Support is checked by type ID through the superclass before the data source is asked.
    if (!super.isEntityTypeSupported(entityType.getID())) 
      throw new EntityTypeNotSupportedException(entityType.getID());

    // The number is the data source's estimate, so it may differ from the rows a query actually
    // returns.
    return getDataSource(entityType).getEntityCountEstimate(entityType);
  }

  public EntityQueryResults getAllEntitiesOfType(EntityType entityType, QueryResultsFormatter resultsFormatter)
      throws EntityTypeNotSupportedException, EntityPersistenceException {
    
    if (!super.isEntityTypeSupported(entityType.getID())) 
      throw new EntityTypeNotSupportedException(entityType.getID());
    
    // The types are compared by reference with !=, so the formatter must return this exact
    // EntityType instance. An equal but distinct instance throws EntityTypeMismatchException.
    if (resultsFormatter.getSupportedEntityType() != entityType) 
      throw new EntityTypeMismatchException(resultsFormatter.getSupportedEntityType(), entityType);
    
    // No terms are added, so the query selects every entity of the type.
    EntityQuery entityQuery = createQuery(entityType);
    entityQuery.setResultsFormatter(resultsFormatter);
    
    return entityQuery.runQueryRawResults();

  }
  
  /**
   * These cache fields are filled on first use by the static initializers above.
   */
  static Class dataSourceEntityQueryManagerClass;
  static Class stringClass;
  static Class dateClass;
  static Class integerClass;
  static Class floatClass;
  static Class booleanClass;

  /**
   * Turns ClassNotFoundException into NoClassDefFoundError, which stops class initialization if a
   * listed class is missing.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) { 
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
