package com.ixrotia.entity.datasource.internal.sql;

import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.PropertyDataTypeMismatchException;
import com.ixrotia.entity.PropertyNotEditableException;
import com.ixrotia.entity.PropertyNotFoundException;
import com.ixrotia.entity.PropertyRequiredException;
import com.ixrotia.entity.UniquePropertyValueConflictException;
import com.ixrotia.entity.datasource.DataSource;
import com.ixrotia.entity.datasource.external.DataSourceEntity;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

public class SQLEntity extends DataSourceEntity {
  protected static final LogWrapper LOG = new LogWrapper(com.ixrotia.entity.datasource.internal.sql.SQLEntity.class, "com.ixrotia.entity.datasource.internal");

  public SQLEntity (
      EntityType entityType,
      DataSource dataSource,
      Map initialPropertySettings) {
    super(entityType, dataSource, initialPropertySettings);
  }

  /**
   * The cast requires the entity's data source to be an SQLDataSource; any other DataSource throws
   * ClassCastException here.
   */
  private SQLDataSource getSQLDataSource() {
    return (SQLDataSource)getDataSource();
  }

  /**
   * Stores the value of the given property in the initial property settings.
   * Username and email values are lowercased when the data source treats them
   * as case-insensitive.
   *
   *@param  propertyID  the ID of the property to set
   *@param  value       the new value of the property
   */
  public void setProperty(String propertyID, Object value) throws PropertyNotFoundException, PropertyNotEditableException, UniquePropertyValueConflictException, PropertyDataTypeMismatchException, PropertyRequiredException, EntityPersistenceException {
    // Lowercasing applies only to username and email, and only when the data source marks them
    // case-insensitive. The value must then be a String: null throws NullPointerException, other
    // types ClassCastException. A null propertyID also throws.
    if (propertyID.equals("username") && !getSQLDataSource().usernameCaseSensitive)
      value = ((String)value).toLowerCase();
    else if (propertyID.equals("email") && !getSQLDataSource().emailCaseSensitive)
      value = ((String)value).toLowerCase();
    // Every other property ID is stored exactly as given.
    initialPropertySettings.put(propertyID, value);
  }
}
