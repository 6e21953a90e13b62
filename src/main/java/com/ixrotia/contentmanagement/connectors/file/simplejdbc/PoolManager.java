/*
 * Pairs a JDBC connection pool with the Table settings that describe how to read it, and shuts the
 * pool down through ConnectionPoolManager when the object is finalized.
 */
package com.ixrotia.contentmanagement.connectors.file.simplejdbc;

import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;

public class PoolManager 
{
  
  public ConnectionPool getPool()
  {
    return pool;
  }

  public Table getTable()
  {
    return table;
  }
  
  protected void finalize() throws Throwable
  {
    // Shutdown pool
    ConnectionPoolManager.shutdownConnectionPool(pool);
  }

  public void setTable(Table table)
  {
    this.table = table;
  }

  public PoolManager(ConnectionPool pool)
  {
    this.pool = pool;
  }
  private ConnectionPool pool;
  private Table table;
}
