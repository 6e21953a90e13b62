/*
 * Adds to the child-to-parent relationship schema a DataSource reference, which is null until
 * setDataSource is called.
 */
package com.ixrotia.entity.implementations.datasource;

import com.ixrotia.entity.datasource.CompositeEntityTypeRelationshipSchema;
import com.ixrotia.entity.datasource.DataSource;

public class CompositeEntityTypeRelationshipSchemaImpl extends EntityTypeRelationshipSchemaImpl implements CompositeEntityTypeRelationshipSchema {
  
  private DataSource dataSource;
  
  /**
   * Package-private, so only code in this package can create one; the child ID comes first.
   */
  CompositeEntityTypeRelationshipSchemaImpl(String childEntityTypeID, String parentEntityTypeID) {
    super(childEntityTypeID, parentEntityTypeID);
  }

  public DataSource getDataSource() {
    return dataSource;
  }
  
  public void setDataSource(DataSource dataSource) {
    this.dataSource = dataSource;
  }
  
}
