/*
 * Describes a relationship between a child and a parent entity type, identified by their IDs,
 * together with a set of configuration properties that starts empty.
 */
package com.ixrotia.entity.implementations.datasource;

import com.ixrotia.entity.datasource.EntityTypeRelationshipSchema;
import com.garderen.portal.log.LogWrapper;

import java.util.HashSet;
import java.util.Set;

public class EntityTypeRelationshipSchemaImpl implements EntityTypeRelationshipSchema  {
  

  /**
   * Logger created for the SchemaMappingImpl class, which is loaded by name once and cached in
   * schemaMappingImplClass.
   */
  private static final LogWrapper LOG = new LogWrapper(EntityTypeRelationshipSchemaImpl.schemaMappingImplClass == null ? (EntityTypeRelationshipSchemaImpl.schemaMappingImplClass = loadClass("com.ixrotia.entity.implementations.datasource.SchemaMappingImpl")) : EntityTypeRelationshipSchemaImpl.schemaMappingImplClass, "com.ixrotia.entity.datasource.internal");

  private String childEntityTypeID;
  private String parentEntityTypeID;
  private Set configProperties = new HashSet();
  
  /**
   * The child ID is the first argument; since both are strings, swapping them silently reverses
   * the relationship.
   */
  public EntityTypeRelationshipSchemaImpl(String childEntityTypeID, String parentEntityTypeID) {
    this.parentEntityTypeID = parentEntityTypeID;
    this.childEntityTypeID = childEntityTypeID;
  }
  
  public Set getConfigProperties() {
    return configProperties;
  }

  public String getChildEntityTypeID() {
    return childEntityTypeID;
  }

  public String getParentEntityTypeID() {
    return parentEntityTypeID;
  }
  
  /**
   * Stores the given set itself in place of the initial empty one; passing null makes
   * getConfigProperties return null.
   */
  public void setConfigProperties(Set configProperties) {
    this.configProperties = configProperties;
  }

  static Class schemaMappingImplClass;

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) { 
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
}
