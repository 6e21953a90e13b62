/*
 * Pairs a parent and a child entity type ID with the DataSource that holds their relationship; all
 * three are set in the constructor and only read afterwards.
 */
package com.ixrotia.entity.implementations.datasource;

import com.ixrotia.entity.datasource.DataSource;
import com.ixrotia.entity.datasource.EntityTypeRelationshipMapping;
import com.garderen.portal.log.LogWrapper;

public class EntityTypeRelationshipMappingImpl implements EntityTypeRelationshipMapping {
  
  /**
   * Logger created for the EntityTypeMappingImpl class, which is loaded by name once and cached in
   * entityTypeMappingImplClass.
   */
  private static final LogWrapper LOG = new LogWrapper(EntityTypeRelationshipMappingImpl.entityTypeMappingImplClass == null ? (EntityTypeRelationshipMappingImpl.entityTypeMappingImplClass = loadClass("com.ixrotia.entity.implementations.datasource.EntityTypeMappingImpl")) : EntityTypeRelationshipMappingImpl.entityTypeMappingImplClass, "com.ixrotia.entity.datasource.internal");

  private String parentEntityTypeID;
  private String childEntityTypeID;
  private DataSource dataSource;
  
  /**
   * Takes the parent ID first, unlike EntityTypeRelationshipSchemaImpl, whose constructor takes
   * the child first; both are plain strings, so a swapped order is not caught.
   */
  public EntityTypeRelationshipMappingImpl(String parentEntityTypeID, String childEntityTypeID, DataSource dataSource) {
    this.parentEntityTypeID = parentEntityTypeID;
    this.childEntityTypeID = childEntityTypeID;
    this.dataSource = dataSource;
  }
  
  public String getParentEntityTypeID() {
    return parentEntityTypeID;
  }
  
  public String getChildEntityTypeID() {
    return childEntityTypeID;
  }
  
  public DataSource getDataSource() {
    return dataSource;
  }

  static Class entityTypeMappingImplClass;

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) { 
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
}
