/*
 * Presents an open JDBC result set as an iterator of entities, together with its statement and
 * connection. hasNext() moves the cursor at most once per row and caches the answer. next() turns
 * the current row into an entity through SQLDataSource.getEntity. When hasNext() finds no more
 * rows it calls close(), which hands the connection back to the data source. If a SQL call fails,
 * closeBad() instead passes the connection to closeBadConnection.
 */
package com.ixrotia.entity.datasource.internal.sql;

import com.ixrotia.entity.EntityQueryResults;
import com.ixrotia.entity.EntityType;
import com.garderen.portal.log.LogWrapper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class SQLEntityQueryResults implements EntityQueryResults {

  /**
   * The logger's class object is loaded once through loadClass and cached in
   * sqlEntityQueryResultsClass.
   */
  private static final LogWrapper LOG = new LogWrapper(SQLEntityQueryResults.sqlEntityQueryResultsClass == null ? (SQLEntityQueryResults.sqlEntityQueryResultsClass = loadClass("com.ixrotia.entity.datasource.internal.sql.SQLEntityQueryResults")) : SQLEntityQueryResults.sqlEntityQueryResultsClass, "com.ixrotia.entity.datasource.internal.sql");

  private ResultSet rs;
  private Statement s;
  /**
   * Holds the last result of rs.next(), and hasNext() returns it again while hasNextCalled is
   * true.
   */
  boolean more;
  private Connection conn;
  private SQLDataSource sqlDataSource;
  private EntityType entityTypeToQueried; 
  /**
   * True means the cursor has moved to a row that next() has not yet consumed.
   */
  private boolean hasNextCalled = false;

  public SQLEntityQueryResults(ResultSet rs, Statement s, 
      Connection conn,
      SQLDataSource sqlDataSource, EntityType entityTypeToQueried) {
    this.rs = rs;
    this.s = s;
    this.conn = conn;
    this.sqlDataSource = sqlDataSource;
    this.entityTypeToQueried = entityTypeToQueried;
  }

  public boolean hasNext() {
    
    // A repeated hasNext() call without next() returns the cached answer instead of moving the
    // cursor. The flag tells next() that a row is already positioned.
    if (hasNextCalled) return more;
    hasNextCalled = true;
    
    more = false;
    // After close() or closeBad(), rs is null, so every later hasNext() returns false.
    if (rs == null)
      return false;
    try {
      more = rs.next();
    }
    catch (SQLException e) {
      closeBad();
      LOG.error("SQLEntityQueryResults.hasNext(): error", e); 
      return false;
    }
    // Reaching the end releases the resources at once, so a caller that stops at false never needs
    // to call close().
    if (!more) close();
    return more;
  }

  /**
   * If hasNext() was not called first, next() calls it to advance and then recurses once. For a
   * fresh object with one row, next() calls hasNext(), which returns true, and the recursive call
   * maps that row. Once the rows are used up, rs is null, so next() throws instead of returning
   * null.
   */
  public synchronized Object next() {
    
    if (rs == null)
      throw new RuntimeException("SQLEntityQueryResults.next(): error, ResultSet is null");
    if (hasNextCalled) {
      if (more) {

        // The flag is cleared before mapping, so the next hasNext() call advances even if
        // getEntity throws.
        hasNextCalled = false;
        
        try {

          return sqlDataSource.getEntity(entityTypeToQueried, rs);
        }
        catch (SQLException e) {
          LOG.error("SQLEntityQueryResults.next(): error", e);
          return null;
        }
      }
    }
    else if (hasNext()) return next();

    return null;
  }

  public synchronized void close() {
    
    try {
      if (rs != null) {
        rs.close();
        rs = null;
      }
      if (s != null) {
        s.close();
        s=null;
      }
      // The connection goes back through the data source rather than being closed directly.
      sqlDataSource.closeConnection(conn);
      conn = null;
    }
    catch (SQLException e) {
      closeBad();
      LOG.error("SQLEntityQueryResults.close(): error", e);      
    }
    
  }

  public void remove() throws UnsupportedOperationException {
    throw new UnsupportedOperationException();
  }

  public int size() throws UnsupportedOperationException {
    throw new UnsupportedOperationException();
  }

  /**
   * Drops the result set and statement without closing them, and passes the connection to
   * closeBadConnection.
   */
  private void closeBad() {
    
    rs = null;
    s = null;
    
    sqlDataSource.closeBadConnection(conn);
    conn = null;
  }

  /**
   * @see java.lang.Object#finalize()
   */
  protected void finalize() {
    close();
  }

  static Class sqlEntityQueryResultsClass;
  
  /**
   * Turns ClassNotFoundException into NoClassDefFoundError.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) { 
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
}
