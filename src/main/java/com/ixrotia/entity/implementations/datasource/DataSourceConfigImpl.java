/*
 * Carries a data source's ID and type together with four sets: config properties, entity type
 * schemas, relationship schemas and nested data sources. Each set starts empty, and each setter
 * swaps in the caller's set by reference.
 */
package com.ixrotia.entity.implementations.datasource;

import com.ixrotia.entity.datasource.DataSourceConfig;

import java.util.HashSet;
import java.util.Set;

public class DataSourceConfigImpl implements DataSourceConfig {
  
  /**
   * Package-private fields, so code in this package can read or replace them directly without
   * going through the setters.
   */
  String id;
  String type;
  
  Set configProperties = new HashSet();
  Set entityTypeSchemas = new HashSet();
  Set entityTypeRelationshipSchemas = new HashSet();
  Set dataSources = new HashSet();
  
  public DataSourceConfigImpl(String id, String type) {
    this.id = id;
    this.type = type;
  }
  
  public String getID() {
    return id;
  }
  
  public String getType() {
    return type;
  }
  
  public Set getConfigProperties() {
    return configProperties;
  }
  
  public void setConfigProperties(Set configProperties) {
    this.configProperties = configProperties;
  }
  
  public Set getDataSources() {
    return dataSources;
  }

  public void setDataSources(Set dataSources) {
    this.dataSources = dataSources;
  }

  public Set getEntityTypeSchemas() {
    return entityTypeSchemas;
  }
  
  public void setEntityTypeSchemas(Set entityTypeSchemas) {
    this.entityTypeSchemas = entityTypeSchemas;
  }

  public Set getEntityTypeRelationshipSchemas() {
    return entityTypeRelationshipSchemas;
  }
  
  public void setEntityTypeRelationshipSchemas(Set entityTypeRelationshipSchemas) {
    this.entityTypeRelationshipSchemas = entityTypeRelationshipSchemas;
  }
  
}
