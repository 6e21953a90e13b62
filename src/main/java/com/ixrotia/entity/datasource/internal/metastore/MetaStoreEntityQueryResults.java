/*
 * Iterates over metastore entity folders, asking the data source to build one entity per folder as
 * the caller advances. A cursor counts the folders already handed out, so hasNext and next walk
 * the array once in order.
 */
package com.ixrotia.entity.datasource.internal.metastore;

import com.ixrotia.entity.EntityQueryResults;
import com.ixrotia.entity.EntityType;
import com.ixrotia.metastore.MetaStoreFolder;
import com.garderen.portal.log.LogWrapper;

/**
 * An EntityQueryResults implementation used with MetaStoreDataSource.
 */

public class MetaStoreEntityQueryResults implements EntityQueryResults {

  private static final LogWrapper LOG = new LogWrapper(com.ixrotia.entity.datasource.internal.metastore.MetaStoreEntityQueryResults.class, "com.ixrotia.entity.datasource.internal.metastore");

  private MetaStoreDataSource dataSource;
  private EntityType entityType;
  private MetaStoreFolder[] entityFolders;
  /**
   * Stays zero when no folder array is given, so an empty result needs no null checks later.
   */
  private int numEntities = 0;
  private int count = 0;

  public MetaStoreEntityQueryResults (EntityType entityType, MetaStoreDataSource dataSource, MetaStoreFolder entityFolder) {
    // A null single folder becomes a null array, giving an empty result rather than one null
    // entry.
    this(entityType, dataSource, (entityFolder != null) ? new MetaStoreFolder[] {entityFolder} : null);
  }

  public MetaStoreEntityQueryResults (EntityType entityType, MetaStoreDataSource dataSource, MetaStoreFolder[] entityFolders) {
    this.dataSource = dataSource;
    this.entityType = entityType;
    this.entityFolders = entityFolders;
    if (entityFolders != null)
      numEntities = entityFolders.length;
  }

  public boolean hasNext () {
    if (numEntities > 0 && count < numEntities) {
      return true;
    } else {
      return false;
    }
  }

  public synchronized Object next() {
    Object ret = null;
    // Past the end, next returns null instead of throwing.
    if (count < numEntities) {
      // Each call builds a fresh entity from the folder at the cursor.
      ret = dataSource.getMetaStoreEntity(entityType, entityFolders[count]);
      count++;
    }
    return ret;
  }

  public synchronized void close() {
  }

  public void remove() throws UnsupportedOperationException {
    throw new UnsupportedOperationException();
  }

  public int size() throws UnsupportedOperationException {
    // The count is fixed at construction and ignores how far iteration has gone.
    return numEntities;
  }

}
