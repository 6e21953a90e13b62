/*
 * Pairs an entity type ID with the DataSource that serves it; both are set only in the constructor
 * and have no setters.
 */
package com.ixrotia.entity.implementations.datasource;

import com.ixrotia.entity.datasource.DataSource;
import com.ixrotia.entity.datasource.EntityTypeMapping;
import com.garderen.portal.log.LogWrapper;

public class EntityTypeMappingImpl implements EntityTypeMapping {

  /**
   * Logger keyed by this class, loaded by name once and cached in entityTypeMappingImplClass.
   */
  private static final LogWrapper LOG = new LogWrapper(EntityTypeMappingImpl.entityTypeMappingImplClass == null ? (EntityTypeMappingImpl.entityTypeMappingImplClass = loadClass("com.ixrotia.entity.implementations.datasource.EntityTypeMappingImpl")) : EntityTypeMappingImpl.entityTypeMappingImplClass, "com.ixrotia.entity.datasource.internal");

  private String entityTypeID;
  private DataSource dataSource;
  
  public EntityTypeMappingImpl(String entityTypeID, DataSource dataSource) {
    this.entityTypeID = entityTypeID;
    this.dataSource = dataSource;
  }
  
  public String getEntityTypeID() {
    return entityTypeID;
  }
  
  public DataSource getDataSource() {
    return dataSource;
  }

  static Class entityTypeMappingImplClass;

  /**
   * Turns a missing class into NoClassDefFoundError, so static initialisation need not handle a
   * checked exception.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) { 
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
}
