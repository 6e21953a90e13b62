/*
 * A schema mapping that also records the DataSource it uses, a searchOrder number and an
 * autoCreate flag, all held in plain mutable fields.
 */
package com.ixrotia.entity.implementations.datasource;

import com.ixrotia.entity.datasource.CompositeSchemaMapping;
import com.ixrotia.entity.datasource.DataSource;
import com.garderen.portal.log.LogWrapper;

public class CompositeSchemaMappingImpl extends SchemaMappingImpl implements CompositeSchemaMapping {

  /**
   * Logger created for the SchemaMappingImpl class, which is loaded by name once and cached in
   * schemaMappingImplClass.
   */
  private static final LogWrapper LOG = new LogWrapper(CompositeSchemaMappingImpl.schemaMappingImplClass == null ? (CompositeSchemaMappingImpl.schemaMappingImplClass = loadClass("com.ixrotia.entity.implementations.datasource.SchemaMappingImpl")) : CompositeSchemaMappingImpl.schemaMappingImplClass, "com.ixrotia.entity.datasource.internal");

  private DataSource dataSource;
  /**
   * Defaults to 0 when never set.
   */
  private int searchOrder;
  /**
   * Defaults to true, so auto-creation stays on unless setAutoCreate(false) is called.
   */
  private boolean autoCreate = true;
  
  public DataSource getDataSource() {
    return dataSource;
  }

  public void setDataSource(DataSource dataSource) {
    this.dataSource = dataSource;
  }

  public int getSearchOrder() {
    return searchOrder;
  }

  public void setSearchOrder(int searchOrder) {
    this.searchOrder = searchOrder;
  }

  public boolean isAutoCreate() {
    return autoCreate;
  }

  public void setAutoCreate(boolean autoCreate) {
    this.autoCreate = autoCreate;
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
