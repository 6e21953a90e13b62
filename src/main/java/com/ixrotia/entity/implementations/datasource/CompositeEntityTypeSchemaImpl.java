/*
 * An entity type schema that also holds one primary schema mapping and a set of secondary schema
 * mappings, each with a plain getter and setter.
 */
package com.ixrotia.entity.implementations.datasource;

import com.ixrotia.entity.datasource.CompositeEntityTypeSchema;
import com.ixrotia.entity.datasource.PrimarySchemaMapping;
import com.garderen.portal.log.LogWrapper;

import java.util.HashSet;
import java.util.Set;

public class CompositeEntityTypeSchemaImpl extends EntityTypeSchemaImpl implements CompositeEntityTypeSchema {

  /**
   * Logger created for the SchemaMappingImpl class, which is loaded by name once and cached in
   * schemaMappingImplClass.
   */
  private static final LogWrapper LOG = new LogWrapper(CompositeEntityTypeSchemaImpl.schemaMappingImplClass == null ? (CompositeEntityTypeSchemaImpl.schemaMappingImplClass = loadClass("com.ixrotia.entity.implementations.datasource.SchemaMappingImpl")) : CompositeEntityTypeSchemaImpl.schemaMappingImplClass, "com.ixrotia.entity.datasource.internal");

  private PrimarySchemaMapping primarySchemaMapping;
  /**
   * Starts as an empty HashSet, so the getter returns an empty set rather than null until a setter
   * replaces it.
   */
  private Set secondarySchemaMappings = new HashSet();
  private Set entityTypeRelationshipMappings = new HashSet();
  
  public CompositeEntityTypeSchemaImpl(String entityTypeID) {
    super(entityTypeID);
  }

  public PrimarySchemaMapping getPrimarySchemaMapping() {
    return primarySchemaMapping;
  }

  public void setPrimarySchemaMapping(PrimarySchemaMapping primarySchemaMapping) {
    this.primarySchemaMapping = primarySchemaMapping;
  }

  public Set getSecondarySchemaMappings() {
    return secondarySchemaMappings;
  }

  /**
   * Stores the caller's set itself, so later changes the caller makes to that set are seen through
   * getSecondarySchemaMappings.
   */
  public void setSecondarySchemaMappings(Set secondarySchemaMappings) {
    this.secondarySchemaMappings = secondarySchemaMappings;
  }
  
  static Class schemaMappingImplClass;

  /**
   * Turns a missing class into NoClassDefFoundError, an Error, so static initialisation need not
   * handle a checked exception.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) { 
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
}
