/*
 * Wraps a cached row set behind the JDBC result-set and row-set method names, and fills it in
 * capped chunks from a query built by an SQLGenerator. The constructor picks the Oracle or the
 * standard cached row set from the pool's driver name and sets the per-chunk row cap through
 * setMaxRows, and executeQuery loads the first chunk. next() walks the cached rows and copies each
 * current row's sort field values into the generator's filter handles. When a chunk runs out,
 * next() releases the cache and runs the generator's query again. Each fetch borrows a pooled
 * connection and returns it before the fetch method ends. Almost every other public method
 * forwards straight to the row set, so cursor moves, reads and updates act only on the chunk
 * currently cached.
 */
package com.ixrotia.common.listgenerator.implementations.sql;

import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.garderen.portal.log.LogWrapper;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import javax.sql.RowSet;
import javax.sql.RowSetListener;

/**
 * Offers the calls of javax.sql.RowSet for the JDBC 3 methods and provides this capability:
 * <ol>
 *    <li> We wrap a CachedRowSet (or an OracleCachedRowSet) in order to provide a
 *         filtered subset of the rows from the database
 *    <li> The SQL statement is prepared by an SQLGenerator built from the table name,
 *         the uid field, the sort specifications and the filters
 *    <li> We internally fetch this set in chunks; the sort field filter values are
 *         taken from the current row before the next chunk is fetched
 * </ol>
 */
public class SQLFilteredListSource {
  private static final LogWrapper LOG = new LogWrapper(SQLFilteredListSource.class, "com.ixrotia.common.listgenerator.implementations.sql");

  /**
   * Stays null after the pool-less constructor until getRealConnection first assigns the default
   * pool; closeConnection depends on that assignment, which holds because it only receives
   * connections that getRealConnection handed out.
   */
  private ConnectionPool connectionPool;
  /**
   * Built once and used for every chunk, so the table, sorts and filters never change between
   * chunks; it also owns the sort field filter handles that populateFieldFilterHandles writes.
   */
  private SQLGenerator generator;
  /**
   * Holds only the current chunk; the same object is released and repopulated for each chunk
   * rather than replaced.
   */
  private RowSet rowSet;
  /**
   * Set only in the constructor; it picks which cast the populate and release calls use.
   */
  private boolean isOracleRowSet = false;
  /**
   * Row cap applied to every chunk query's statement, kept equal to the row set's own max rows by
   * setMaxRows; under JDBC a cap of 0 means no limit, so one chunk would then hold the whole
   * result.
   */
  private int internalMaxRowCount = 0;
  private int maxDBRowSize;
  /**
   * Set to true by executeQuery and back to false by reset.
   */
  private boolean hasExecutedQuery = false;
  private final int ROW_FETCH_MULTIPLIER = 3;

  /**
   * Passes a null pool, so the default pool both picks the row set type here and supplies
   * connections later.
   */
  public SQLFilteredListSource(String tableName, String uidField, Collection sortSpecifications, Collection filters, int rowsPerPage) throws SQLException {
    this(null, tableName, uidField, sortSpecifications, filters, rowsPerPage);
  }

  public SQLFilteredListSource(ConnectionPool connectionPool, String tableName, String uidField, Collection sortSpecifications, Collection filters, int rowsPerPage) throws SQLException {
    this.connectionPool = connectionPool;
    // Without an explicit pool, the default pool decides which row set is used
    ConnectionPool pool = (connectionPool != null) ? connectionPool : ConnectionPoolManager.getDefaultPool();
    // The indexOf test is case-sensitive and matches anywhere in the driver name, so a name ending
    // in "OracleDriver" picks the Oracle row set while a name spelled only in lower case falls to
    // the standard factory.
    if (pool.getConfiguration().getDriver().indexOf("Oracle") != -1) {
      rowSet = new oracle.jdbc.rowset.OracleCachedRowSet();
      isOracleRowSet = true;
    } else {
      rowSet = javax.sql.rowset.RowSetProvider.newFactory().createCachedRowSet();
    }
    // Sort and filter collections are handed to the generator here; later changes to the caller's
    // collections reach the query only if the generator keeps those same collections.
    generator = new SQLGenerator(tableName, uidField, sortSpecifications, filters);
    // Routing through setMaxRows sets both the row set's cap and internalMaxRowCount, so
    // rowsPerPage becomes the chunk size; for example, 20 gives at most 20 rows per query.
    setMaxRows(rowsPerPage);
  }

  /**
   * Query errors are logged inside getFirstChunkFromDB rather than thrown, so a failed first load
   * leaves an empty row set, and the next call to next() retries the query through
   * getNextChunkFromDB.
   */
  public void executeQuery() throws SQLException {
    hasExecutedQuery = true;
    getFirstChunkFromDB();
  }

  /**
   * Always returns null; the pooled connections used for fetching stay inside this class and go
   * back to the pool within each fetch.
   */
  public Connection getConnection() {
    return null;
  }

  /**
   * Lazily falls back to the default pool, then borrows one connection; the caller must hand it
   * back through closeConnection.
   */
  private Connection getRealConnection() {
    if (connectionPool == null) {
      connectionPool = ConnectionPoolManager.getDefaultPool();
    }
    Connection conn = null;
    try {
      conn = connectionPool.getConnection();
    } catch (TimeoutException e) {
      LOG.error("[Query]SQLFilteredListSource.getRealConnection: timed out getting a database connection from pool", e);
    } catch (SQLException e) {
      LOG.error("[Query]SQLFilteredListSource.getRealConnection: error getting database connection", e);
    }
    return conn;
  }

  /**
   * A connection that saw an SQLException goes back through returnBadConnection and any other
   * through returnConnection; a null connection is ignored.
   */
  private void closeConnection(Connection conn, boolean isBadConnection) {
    if (conn != null) {
      if (isBadConnection) {
        connectionPool.returnBadConnection(conn);
      } else {
        connectionPool.returnConnection(conn);
      }
    }
  }

  /**
   * Unlike getNextChunkFromDB, this does not release the row set first, so it relies on populate
   * to load rows into a fresh or already released row set.
   */
  protected void getFirstChunkFromDB() throws SQLException {
    Connection dbConnection = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    boolean isBadConnection = false;
    try {
      dbConnection = getRealConnection();
      stmt = generator.prepareStatement(dbConnection);
      // Caps this chunk at internalMaxRowCount rows; with a cap of 10, a 35-row result still
      // yields only 10 rows here.
      stmt.setMaxRows(internalMaxRowCount);
      rs = stmt.executeQuery();
      if (isOracleRowSet) {
        ((oracle.jdbc.rowset.OracleCachedRowSet)rowSet).populate(rs);
      } else {
        ((javax.sql.rowset.CachedRowSet)rowSet).populate(rs);
      }
    } catch (SQLException e) {
      // Any SQL failure during prepare, execute or populate marks the connection bad, and the
      // exception is logged and swallowed, so callers see only the resulting row set contents.
      isBadConnection = true;
      LOG.error("[List Generation] SQLFilteredListSource.getFirstChunkFromDB encountered SQLException populating rowset", e);
    } finally {
      // Closes the result set, then the statement, then returns the connection; close errors are
      // ignored so that the connection is still handed back.
      try { if (rs != null) rs.close(); } catch (Exception e) {}
      try { if (stmt != null) stmt.close(); } catch (Exception e) {}
      if (dbConnection != null) closeConnection(dbConnection, isBadConnection);
    }
  }

  /**
   * Fetches the chunk that follows the rows already read; internalNext calls it once the cached
   * rows are used up.
   */
  protected void getNextChunkFromDB() throws SQLException {
    Connection dbConnection = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    boolean isBadConnection = false;
    try {
      // Releasing first drops the cached rows; the statement below is then prepared by the same
      // generator whose getSortFieldFilters() handles were last given values from the final row of
      // the chunk just read.
      if (isOracleRowSet) {
        ((oracle.jdbc.rowset.OracleCachedRowSet)rowSet).release();
      } else {
        ((javax.sql.rowset.CachedRowSet)rowSet).release();
      }
      dbConnection = getRealConnection();
      stmt = generator.prepareStatement(dbConnection);
      // Each later chunk uses the same cap as the first, so a change made through setMaxRows takes
      // effect from the next fetch.
      stmt.setMaxRows(internalMaxRowCount);
      rs = stmt.executeQuery();
      if (isOracleRowSet) {
        ((oracle.jdbc.rowset.OracleCachedRowSet)rowSet).populate(rs);
      } else {
        ((javax.sql.rowset.CachedRowSet)rowSet).populate(rs);
      }
    } catch (SQLException e) {
      // As in getFirstChunkFromDB, the failure is logged and swallowed; the row set was already
      // released, so it is left empty and internalNext then sees no first row.
      isBadConnection = true;
      LOG.error("[List Generation] SQLFilteredListSource.getNextChunkFromDB encountered SQLException populating rowset", e);
    } finally {
      try { if (rs != null) rs.close(); } catch (Exception e) {}
      try { if (stmt != null) stmt.close(); } catch (Exception e) {}
      if (dbConnection != null) closeConnection(dbConnection, isBadConnection);
    }
  }

  /**
   * If the current CachedRowSet is exhausted, internalNext() releases it and fetches
   * another chunk to see if there are more rows present in the database.  It returns
   * false when no further row is found or when an error occurs.
   */
  protected boolean internalNext() {
    // accept means a row is now current; moreData becomes false once a refetch finds nothing or
    // fails. Trace with a cap of 10: on the 10th row next() moves to it and accept becomes true.
    // On the 11th call next() returns false, a new chunk is fetched, and first() lands on its
    // opening row. If that chunk is empty, first() is false and the method returns false.
    boolean accept = false;
    boolean moreData = true;
    while (moreData && !accept) {
      try {
        // A true result means the cursor is still inside the current chunk, so no fetch is needed.
        accept = rowSet.next();
        if (accept == false) {
          // No more data in the current cachedrowset, so try and get more.
          try {
            getNextChunkFromDB();
            // first() is used because populate leaves the cursor before the first row of the new
            // chunk.
            accept = rowSet.first();
            if (accept) {
              // Refreshes the handles from the first row of the new chunk so that the following
              // fetch starts after it.
              populateFieldFilterHandles();
            } else {
              moreData = false;
            }
          } catch (SQLException e) {
            moreData = false;
            LOG.error("[List Generation] SQLFilteredListSource.internalNext encountered SQLException populating rowset", e);
          }
        } else {
          // Handles are refreshed on every row read, so at the end of a chunk they hold the values
          // of its last row.
          populateFieldFilterHandles();
        }
      } catch (SQLException e) {
        moreData = false;
        LOG.error("[List Generation] SQLFilteredListSource.internalNext encountered SQLException reading rowset", e);
        return false;
      }
    }
    return accept;
  }

  /**
   * For each sort field handle, reads the current row's value for that field with the getter
   * matching the handle's value type; an empty handle collection does nothing.
   */
  private void populateFieldFilterHandles() throws SQLException {
    for (Iterator filters = generator.getSortFieldFilters().iterator(); filters.hasNext(); ) {
      SQLGenerator.FieldFilterHandle handle = (SQLGenerator.FieldFilterHandle) filters.next();
      switch (handle.getValueType()) {
        case SQLType.TYPE_STRING :
          // Tries the plain field name first, then the full field name; if both fail, the first
          // exception is rethrown so that the error names the plain column.
          try {
            handle.setValue(getString(handle.getFieldName()));
          } catch (SQLException sqle) {
            try {
              handle.setValue(getString(handle.getFullFieldName()));
            } catch (SQLException sqle2) {
              throw sqle;
            }
          }
          break;
        case SQLType.TYPE_INT :
          try {
            // The int value is boxed so that the handle stores an Object; getInt returns 0 for SQL
            // NULL, so a null sort column stores 0.
            handle.setValue(new Integer(getInt(handle.getFieldName())));
          } catch (SQLException sqle) {
            try {
              handle.setValue(new Integer(getInt(handle.getFullFieldName())));
            } catch (SQLException sqle2) {
              throw sqle;
            }
          }
          break;
        case SQLType.TYPE_DATE :
          try {
            handle.setValue(getDate(handle.getFieldName()));
          } catch (SQLException sqle) {
            try {
              handle.setValue(getDate(handle.getFullFieldName()));
            } catch (SQLException sqle2) {
              throw sqle;
            }
          }
          break;
        // Only string, int and date types are handled; any other value type stops the copy with an
        // SQLException, which internalNext catches and logs.
        default :
          throw new SQLException("Unrecognized type for chunked sort-based filtering.");
      }
    }
  }

  /**
   * Clears the executed flag, discards the cached rows and reloads the first chunk; a failure is
   * logged and leaves the row set released.
   */
  private void reset() {
    try {
      hasExecutedQuery = false;
      if (isOracleRowSet) {
        ((oracle.jdbc.rowset.OracleCachedRowSet)rowSet).release();
      } else {
        ((javax.sql.rowset.CachedRowSet)rowSet).release();
      }
      getFirstChunkFromDB();
    } catch (SQLException e) {
      LOG.error("SQLFilteredListSource.reset Exception caught resetting query", e);
    }
  }

  /**
   * Errors from fetching or reading come back only as false plus a log entry, because internalNext
   * catches the SQLExceptions.
   */
  public boolean next() throws SQLException {
    return internalNext();
  }

  /**
   * Only the row set is closed; no connection is held between fetches, since each fetch returns
   * its connection in its finally block.
   */
  public void close() throws SQLException {
    rowSet.close();
  }

  /**
   * Right after next(), this reflects the last sort field read by populateFieldFilterHandles, not
   * a column the caller read.
   */
  public boolean wasNull() throws SQLException {
    return rowSet.wasNull();
  }

  /**
   * Index getters read the current row of the cached chunk; indexes follow the column order of the
   * generator's query.
   */
  public String getString(int columnIndex) throws SQLException {
    return rowSet.getString(columnIndex);
  }

  public boolean getBoolean(int columnIndex) throws SQLException {
    return rowSet.getBoolean(columnIndex);
  }

  public byte getByte(int columnIndex) throws SQLException {
    return rowSet.getByte(columnIndex);
  }

  public short getShort(int columnIndex) throws SQLException {
    return rowSet.getShort(columnIndex);
  }

  public int getInt(int columnIndex) throws SQLException {
    return rowSet.getInt(columnIndex);
  }

  public long getLong(int columnIndex) throws SQLException {
    return rowSet.getLong(columnIndex);
  }

  public float getFloat(int columnIndex) throws SQLException {
    return rowSet.getFloat(columnIndex);
  }

  public double getDouble(int columnIndex) throws SQLException {
    return rowSet.getDouble(columnIndex);
  }

  public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
    return rowSet.getBigDecimal(columnIndex, scale);
  }

  public byte[] getBytes(int columnIndex) throws SQLException {
    return rowSet.getBytes(columnIndex);
  }

  public Date getDate(int columnIndex) throws SQLException {
    return rowSet.getDate(columnIndex);
  }

  public Time getTime(int columnIndex) throws SQLException {
    return rowSet.getTime(columnIndex);
  }

  public Timestamp getTimestamp(int columnIndex) throws SQLException {
    return rowSet.getTimestamp(columnIndex);
  }

  public InputStream getAsciiStream(int columnIndex) throws SQLException {
    return rowSet.getAsciiStream(columnIndex);
  }

  public InputStream getUnicodeStream(int columnIndex) throws SQLException {
    return rowSet.getUnicodeStream(columnIndex);
  }

  public InputStream getBinaryStream(int columnIndex) throws SQLException {
    return rowSet.getBinaryStream(columnIndex);
  }

  /**
   * Name getters resolve against the chunk's column labels; populateFieldFilterHandles uses these
   * same methods for its fallback from plain to full field names.
   */
  public String getString(String columnName) throws SQLException {
    return rowSet.getString(columnName);
  }

  public boolean getBoolean(String columnName) throws SQLException {
    return rowSet.getBoolean(columnName);
  }

  public byte getByte(String columnName) throws SQLException {
    return rowSet.getByte(columnName);
  }

  public short getShort(String columnName) throws SQLException {
    return rowSet.getShort(columnName);
  }

  public int getInt(String columnName) throws SQLException {
    return rowSet.getInt(columnName);
  }

  public long getLong(String columnName) throws SQLException {
    return rowSet.getLong(columnName);
  }

  public float getFloat(String columnName) throws SQLException {
    return rowSet.getFloat(columnName);
  }

  public double getDouble(String columnName) throws SQLException {
    return rowSet.getDouble(columnName);
  }

  public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
    return rowSet.getBigDecimal(columnName, scale);
  }

  public byte[] getBytes(String columnName) throws SQLException {
    return rowSet.getBytes(columnName);
  }

  public Date getDate(String columnName) throws SQLException {
    return rowSet.getDate(columnName);
  }

  public Time getTime(String columnName) throws SQLException {
    return rowSet.getTime(columnName);
  }

  public Timestamp getTimestamp(String columnName) throws SQLException {
    return rowSet.getTimestamp(columnName);
  }

  public InputStream getAsciiStream(String columnName) throws SQLException {
    return rowSet.getAsciiStream(columnName);
  }

  public InputStream getUnicodeStream(String columnName) throws SQLException {
    return rowSet.getUnicodeStream(columnName);
  }

  public InputStream getBinaryStream(String columnName) throws SQLException {
    return rowSet.getBinaryStream(columnName);
  }

  /**
   * Warnings belong to the row set, not to the statements the fetches prepare and close.
   */
  public SQLWarning getWarnings() throws SQLException {
    return rowSet.getWarnings();
  }

  public void clearWarnings() throws SQLException {
    rowSet.clearWarnings();
  }

  public String getCursorName() throws SQLException {
    return rowSet.getCursorName();
  }

  /**
   * Describes the columns of the chunk loaded last; every chunk comes from the same generator
   * query.
   */
  public ResultSetMetaData getMetaData() throws SQLException {
    return rowSet.getMetaData();
  }

  public Object getObject(int columnIndex) throws SQLException {
    return rowSet.getObject(columnIndex);
  }

  public Object getObject(String columnName) throws SQLException {
    return rowSet.getObject(columnName);
  }

  public int findColumn(String columnName) throws SQLException {
    return rowSet.findColumn(columnName);
  }

  public Reader getCharacterStream(int columnIndex) throws SQLException {
    return rowSet.getCharacterStream(columnIndex);
  }

  public Reader getCharacterStream(String columnName) throws SQLException {
    return rowSet.getCharacterStream(columnName);
  }

  public java.math.BigDecimal getBigDecimal(int columnIndex) throws SQLException {
    return rowSet.getBigDecimal(columnIndex);
  }

  public java.math.BigDecimal getBigDecimal(String columnName) throws SQLException {
    return rowSet.getBigDecimal(columnName);
  }

  /**
   * Position tests look only at the current chunk, so isLast() can be true on a chunk's last row
   * even though next() would fetch another chunk.
   */
  public boolean isBeforeFirst() throws SQLException {
    return rowSet.isBeforeFirst();
  }

  public boolean isAfterLast() throws SQLException {
    return rowSet.isAfterLast();
  }

  public boolean isFirst() throws SQLException {
    return rowSet.isFirst();
  }

  public boolean isLast() throws SQLException {
    return rowSet.isLast();
  }

  public void beforeFirst() throws SQLException {
    rowSet.beforeFirst();
  }

  public void afterLast() throws SQLException {
    rowSet.afterLast();
  }

  /**
   * Moves to the first row of the current chunk only; rows of earlier chunks were released and
   * cannot be revisited.
   */
  public boolean first() throws SQLException {
    return rowSet.first();
  }

  public boolean last() throws SQLException {
    return rowSet.last();
  }

  /**
   * Row numbers restart with each chunk; with a cap of 10, the 13th row overall reports row 3.
   */
  public int getRow() throws SQLException {
    return rowSet.getRow();
  }

  /**
   * Absolute and relative moves stay within the cached chunk and never trigger a fetch, unlike
   * next().
   */
  public boolean absolute(int row) throws SQLException {
    return rowSet.absolute(row);
  }

  public boolean relative(int rows) throws SQLException {
    return rowSet.relative(rows);
  }

  /**
   * Backward moves stop at the start of the current chunk.
   */
  public boolean previous() throws SQLException {
    return rowSet.previous();
  }

  /**
   * Fetch direction and size are set on the row set only; the chunk statement receives nothing but
   * setMaxRows.
   */
  public void setFetchDirection(int direction) throws SQLException {
    rowSet.setFetchDirection(direction);
  }

  public int getFetchDirection() throws SQLException {
    return rowSet.getFetchDirection();
  }

  public void setFetchSize(int rows) throws SQLException {
    rowSet.setFetchSize(rows);
  }

  public int getFetchSize() throws SQLException {
    return rowSet.getFetchSize();
  }

  public int getType() throws SQLException {
    return rowSet.getType();
  }

  public int getConcurrency() throws SQLException {
    return rowSet.getConcurrency();
  }

  /**
   * Row status flags reflect changes made to the cached chunk through the update methods below.
   */
  public boolean rowUpdated() throws SQLException {
    return rowSet.rowUpdated();
  }

  public boolean rowInserted() throws SQLException {
    return rowSet.rowInserted();
  }

  public boolean rowDeleted() throws SQLException {
    return rowSet.rowDeleted();
  }

  /**
   * Updates change the cached chunk only; getNextChunkFromDB releases the cached rows, so updates
   * still pending when the cursor passes the chunk's end are dropped.
   */
  public void updateNull(int columnIndex) throws SQLException {
    rowSet.updateNull(columnIndex);
  }

  public void updateBoolean(int columnIndex, boolean x) throws SQLException {
    rowSet.updateBoolean(columnIndex, x);
  }

  public void updateByte(int columnIndex, byte x) throws SQLException {
    rowSet.updateByte(columnIndex, x);
  }

  public void updateShort(int columnIndex, short x) throws SQLException {
    rowSet.updateShort(columnIndex, x);
  }

  public void updateInt(int columnIndex, int x) throws SQLException {
    rowSet.updateInt(columnIndex, x);
  }

  public void updateLong(int columnIndex, long x) throws SQLException {
    rowSet.updateLong(columnIndex, x);
  }

  public void updateFloat(int columnIndex, float x) throws SQLException {
    rowSet.updateFloat(columnIndex, x);
  }

  public void updateDouble(int columnIndex, double x) throws SQLException {
    rowSet.updateDouble(columnIndex, x);
  }

  public void updateBigDecimal(int columnIndex, java.math.BigDecimal x) throws SQLException {
    rowSet.updateBigDecimal(columnIndex, x);
  }

  public void updateString(int columnIndex, String x) throws SQLException {
    rowSet.updateString(columnIndex, x);
  }

  public void updateBytes(int columnIndex, byte[] x) throws SQLException {
    rowSet.updateBytes(columnIndex, x);
  }

  public void updateDate(int columnIndex, Date x) throws SQLException {
    rowSet.updateDate(columnIndex, x);
  }

  public void updateTime(int columnIndex, Time x) throws SQLException {
    rowSet.updateTime(columnIndex, x);
  }

  public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
    rowSet.updateTimestamp(columnIndex, x);
  }

  public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
    rowSet.updateAsciiStream(columnIndex, x, length);
  }

  public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
    rowSet.updateBinaryStream(columnIndex, x, length);
  }

  public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
    rowSet.updateCharacterStream(columnIndex, x, length);
  }

  public void updateObject(int columnIndex, Object x, int scale) throws SQLException {
    rowSet.updateObject(columnIndex, x, scale);
  }

  public void updateObject(int columnIndex, Object x) throws SQLException {
    rowSet.updateObject(columnIndex, x);
  }

  public void updateNull(String columnName) throws SQLException {
    rowSet.updateNull(columnName);
  }

  public void updateBoolean(String columnName, boolean x) throws SQLException {
    rowSet.updateBoolean(columnName, x);
  }

  public void updateByte(String columnName, byte x) throws SQLException {
    rowSet.updateByte(columnName, x);
  }

  public void updateShort(String columnName, short x) throws SQLException {
    rowSet.updateShort(columnName, x);
  }

  public void updateInt(String columnName, int x) throws SQLException {
    rowSet.updateInt(columnName, x);
  }

  public void updateLong(String columnName, long x) throws SQLException {
    rowSet.updateLong(columnName, x);
  }

  public void updateFloat(String columnName, float x) throws SQLException {
    rowSet.updateFloat(columnName, x);
  }

  public void updateDouble(String columnName, double x) throws SQLException {
    rowSet.updateDouble(columnName, x);
  }

  public void updateBigDecimal(String columnName, java.math.BigDecimal x) throws SQLException {
    rowSet.updateBigDecimal(columnName, x);
  }

  public void updateString(String columnName, String x) throws SQLException {
    rowSet.updateString(columnName, x);
  }

  public void updateBytes(String columnName, byte[] x) throws SQLException {
    rowSet.updateBytes(columnName, x);
  }

  public void updateDate(String columnName, Date x) throws SQLException {
    rowSet.updateDate(columnName, x);
  }

  public void updateTime(String columnName, Time x) throws SQLException {
    rowSet.updateTime(columnName, x);
  }

  public void updateTimestamp(String columnName, Timestamp x) throws SQLException {
    rowSet.updateTimestamp(columnName, x);
  }

  public void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException {
    rowSet.updateAsciiStream(columnName, x, length);
  }

  public void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException {
    rowSet.updateBinaryStream(columnName, x, length);
  }

  public void updateCharacterStream(String columnName, Reader reader, int length) throws SQLException {
    rowSet.updateCharacterStream(columnName, reader, length);
  }

  public void updateObject(String columnName, Object x, int scale) throws SQLException {
    rowSet.updateObject(columnName, x, scale);
  }

  public void updateObject(String columnName, Object x) throws SQLException {
    rowSet.updateObject(columnName, x);
  }

  /**
   * Insert, update and delete act on the cached row set; nothing here passes them to the pooled
   * connection.
   */
  public void insertRow() throws SQLException {
    rowSet.insertRow();
  }

  public void updateRow() throws SQLException {
    rowSet.updateRow();
  }

  public void deleteRow() throws SQLException {
    rowSet.deleteRow();
  }

  /**
   * Acts on the row set's cached copy; the chunk queries go through the generator and a pooled
   * connection, not through the row set.
   */
  public void refreshRow() throws SQLException {
    rowSet.refreshRow();
  }

  public void cancelRowUpdates() throws SQLException {
    rowSet.cancelRowUpdates();
  }

  public void moveToInsertRow() throws SQLException {
    rowSet.moveToInsertRow();
  }

  public void moveToCurrentRow() throws SQLException {
    rowSet.moveToCurrentRow();
  }

  /**
   * Returns the row set's statement, not one of the prepared statements the chunk fetches close
   * after use.
   */
  public java.sql.Statement getStatement() throws SQLException {
    return rowSet.getStatement();
  }

  public Object getObject(int columnIndex, java.util.Map map) throws SQLException {
    return rowSet.getObject(columnIndex, map);
  }

  public java.sql.Ref getRef(int columnIndex) throws SQLException {
    return rowSet.getRef(columnIndex);
  }

  public java.sql.Blob getBlob(int columnIndex) throws SQLException {
    return rowSet.getBlob(columnIndex);
  }

  public java.sql.Clob getClob(int columnIndex) throws SQLException {
    return rowSet.getClob(columnIndex);
  }

  public java.sql.Array getArray(int columnIndex) throws SQLException {
    return rowSet.getArray(columnIndex);
  }

  public Object getObject(String colName, java.util.Map map) throws SQLException {
    return rowSet.getObject(colName, map);
  }

  public java.sql.Ref getRef(String colName) throws SQLException {
    return rowSet.getRef(colName);
  }

  public java.sql.Blob getBlob(String colName) throws SQLException {
    return rowSet.getBlob(colName);
  }

  public java.sql.Clob getClob(String colName) throws SQLException {
    return rowSet.getClob(colName);
  }

  public java.sql.Array getArray(String colName) throws SQLException {
    return rowSet.getArray(colName);
  }

  public Date getDate(int columnIndex, java.util.Calendar cal) throws SQLException {
    return rowSet.getDate(columnIndex, cal);
  }

  public Date getDate(String columnName, java.util.Calendar cal) throws SQLException {
    return rowSet.getDate(columnName, cal);
  }

  public Time getTime(int columnIndex, java.util.Calendar cal) throws SQLException {
    return rowSet.getTime(columnIndex, cal);
  }

  public Time getTime(String columnName, java.util.Calendar cal) throws SQLException {
    return rowSet.getTime(columnName, cal);
  }

  public Timestamp getTimestamp(int columnIndex, java.util.Calendar cal) throws SQLException {
    return rowSet.getTimestamp(columnIndex, cal);
  }

  public Timestamp getTimestamp(String columnName, java.util.Calendar cal) throws SQLException {
    return rowSet.getTimestamp( columnName, cal);
  }

  /**
   * Listeners stay registered across chunks because the same row set object is released and
   * repopulated rather than replaced.
   */
  public void addRowSetListener(RowSetListener rowSetListener) {
    rowSet.addRowSetListener(rowSetListener);
  }

  public void clearParameters() throws SQLException {
    rowSet.clearParameters();
  }

  /**
   * Runs the row set's own command with its own connection properties, not the generator's chunked
   * query that executeQuery runs.
   */
  public void execute() throws SQLException {
    rowSet.execute();
  }

  public String getCommand() {
    return rowSet.getCommand();
  }

  public String getDataSourceName() {
    return rowSet.getDataSourceName();
  }

  public boolean getEscapeProcessing() throws SQLException {
    return rowSet.getEscapeProcessing();
  }

  public int getMaxFieldSize() throws SQLException {
    return rowSet.getMaxFieldSize();
  }

  /**
   * Stays equal to internalMaxRowCount as long as max rows is changed only through this class's
   * setMaxRows.
   */
  public int getMaxRows() throws SQLException {
    return rowSet.getMaxRows();
  }

  public String getPassword() {
    return rowSet.getPassword();
  }

  /**
   * The timeout belongs to the row set; the chunk statements get no timeout from this class.
   */
  public int getQueryTimeout() throws SQLException {
    return rowSet.getQueryTimeout();
  }

  public int getTransactionIsolation() {
    return rowSet.getTransactionIsolation();
  }

  public java.util.Map getTypeMap() throws SQLException {
    return rowSet.getTypeMap();
  }

  public String getUrl() throws SQLException {
    return rowSet.getUrl();
  }

  public String getUsername() {
    return rowSet.getUsername();
  }

  public boolean isReadOnly() {
    return rowSet.isReadOnly();
  }

  public void removeRowSetListener(RowSetListener rowSetListener) {
    rowSet.removeRowSetListener(rowSetListener);
  }

  public void setArray(int parameterIndex, java.sql.Array array) throws SQLException {
    rowSet.setArray(parameterIndex, array);
  }

  public void setAsciiStream(int parameterIndex, InputStream inputStream, int length) throws SQLException {
    rowSet.setAsciiStream(parameterIndex, inputStream, length);
  }

  public void setBigDecimal(int parameterIndex, java.math.BigDecimal bigDecimal) throws SQLException {
    rowSet.setBigDecimal(parameterIndex, bigDecimal);
  }

  public void setBinaryStream(int parameterIndex, InputStream inputStream, int length) throws SQLException {
    rowSet.setBinaryStream(parameterIndex, inputStream, length);
  }

  public void setBlob(int parameterIndex, java.sql.Blob blob) throws SQLException {
    rowSet.setBlob(parameterIndex, blob);
  }

  public void setBoolean(int parameterIndex, boolean value) throws SQLException {
    rowSet.setBoolean(parameterIndex, value);
  }

  public void setByte(int parameterIndex, byte value) throws SQLException {
    rowSet.setByte(parameterIndex, value);
  }

  public void setBytes(int parameterIndex, byte[] value) throws SQLException {
    rowSet.setBytes(parameterIndex, value);
  }

  public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
    rowSet.setCharacterStream(parameterIndex, reader, length);
  }

  public void setClob(int parameterIndex, java.sql.Clob clob) throws SQLException {
    rowSet.setClob(parameterIndex, clob);
  }

  /**
   * Command, data source, URL and credentials feed only the row set's execute(), while chunk
   * fetches use the generator and the pool.
   */
  public void setCommand(String command) throws SQLException {
    rowSet.setCommand(command);
  }

  public void setConcurrency(int concurrency) throws SQLException {
    rowSet.setConcurrency(concurrency);
  }

  public void setDataSourceName(String dataSourceName) throws SQLException {
    rowSet.setDataSourceName(dataSourceName);
  }

  public void setDate(int parameterIndex, Date date) throws SQLException {
    rowSet.setDate(parameterIndex, date);
  }

  public void setDate(int parameterIndex, Date date, java.util.Calendar calendar) throws SQLException {
    rowSet.setDate(parameterIndex, date, calendar);
  }

  public void setDouble(int parameterIndex, double value) throws SQLException {
    rowSet.setDouble(parameterIndex, value);
  }

  public void setEscapeProcessing(boolean enable) throws SQLException {
    rowSet.setEscapeProcessing(enable);
  }

  public void setFloat(int parameterIndex, float value) throws SQLException {
    rowSet.setFloat(parameterIndex, value);
  }

  public void setInt(int parameterIndex, int value) throws SQLException {
    rowSet.setInt(parameterIndex, value);
  }

  public void setLong(int parameterIndex, long value) throws SQLException {
    rowSet.setLong(parameterIndex, value);
  }

  public void setMaxFieldSize(int max) throws SQLException {
    rowSet.setMaxFieldSize(max);
  }

  /**
   * Keeps the row set's cap and the chunk cap in step; for example, setMaxRows(50) after
   * executeQuery makes the next fetched chunk hold up to 50 rows.
   */
  public void setMaxRows(int max) throws SQLException {
    rowSet.setMaxRows(max);
    internalMaxRowCount = max;
  }

  public void setNull(int parameterIndex, int sqlType) throws SQLException {
    rowSet.setNull(parameterIndex, sqlType);
  }

  public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
    rowSet.setNull(parameterIndex, sqlType, typeName);
  }

  public void setObject(int parameterIndex, Object x) throws SQLException {
    rowSet.setObject(parameterIndex, x);
  }

  public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
    rowSet.setObject(parameterIndex, x, targetSqlType);
  }

  public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
    rowSet.setObject(parameterIndex, x, targetSqlType, scaleOrLength);
  }

  public void setPassword(String password) throws SQLException {
    rowSet.setPassword(password);
  }

  public void setQueryTimeout(int seconds) throws SQLException {
    rowSet.setQueryTimeout(seconds);
  }

  public void setReadOnly(boolean readOnly) throws SQLException {
    rowSet.setReadOnly(readOnly);
  }

  public void setRef(int parameterIndex, java.sql.Ref ref) throws SQLException {
    rowSet.setRef(parameterIndex, ref);
  }

  public void setShort(int parameterIndex, short value) throws SQLException {
    rowSet.setShort(parameterIndex, value);
  }

  public void setString(int parameterIndex, String value) throws SQLException {
    rowSet.setString(parameterIndex, value);
  }

  public void setTime(int parameterIndex, Time time) throws SQLException {
    rowSet.setTime(parameterIndex, time);
  }

  public void setTime(int parameterIndex, Time time, java.util.Calendar calendar) throws SQLException {
    rowSet.setTime(parameterIndex, time, calendar);
  }

  public void setTimestamp(int parameterIndex, Timestamp timestamp) throws SQLException {
    rowSet.setTimestamp(parameterIndex, timestamp);
  }

  public void setTimestamp(int parameterIndex, Timestamp timestamp, java.util.Calendar calendar) throws SQLException {
    rowSet.setTimestamp(parameterIndex, timestamp, calendar);
  }

  /**
   * Isolation, type, type map and read-only settings go to the row set only; pooled connections
   * are not changed here.
   */
  public void setTransactionIsolation(int level) throws SQLException {
    rowSet.setTransactionIsolation(level);
  }

  public void setType(int type) throws SQLException {
    rowSet.setType(type);
  }

  public void setTypeMap(java.util.Map typeMap) throws SQLException {
    rowSet.setTypeMap(typeMap);
  }

  public void setUrl(String url) throws SQLException {
    rowSet.setUrl(url);
  }

  public void setUsername(String username) throws SQLException {
    rowSet.setUsername(username);
  }

  /**
   * URL getters read the current row of the cached chunk, like the other getters.
   */
  public java.net.URL getURL(int columnIndex) throws SQLException {
    return rowSet.getURL(columnIndex);
  }

  public java.net.URL getURL(String columnName) throws SQLException {
    return rowSet.getURL(columnName);
  }

  /**
   * Ref, Blob, Clob and Array updates are pending changes in the cached chunk and share the same
   * loss on release as the other updates.
   */
  public void updateRef(int columnIndex, java.sql.Ref x) throws SQLException {
    rowSet.updateRef(columnIndex, x);
  }

  public void updateRef(String columnName, java.sql.Ref x) throws SQLException {
    rowSet.updateRef(columnName, x);
  }

  public void updateBlob(int columnIndex, java.sql.Blob x) throws SQLException {
    rowSet.updateBlob(columnIndex, x);
  }

  public void updateBlob(String columnName, java.sql.Blob x) throws SQLException {
    rowSet.updateBlob(columnName, x);
  }

  public void updateClob(int columnIndex, java.sql.Clob x) throws SQLException {
    rowSet.updateClob(columnIndex, x);
  }

  public void updateClob(String columnName, java.sql.Clob x) throws SQLException {
    rowSet.updateClob(columnName, x);
  }

  /**
   * The last of the forwarding methods; like the others, it fails with the row set's SQLException
   * if the cursor is not on a row.
   */
  public void updateArray(int columnIndex, java.sql.Array x) throws SQLException {
    rowSet.updateArray(columnIndex, x);
  }

  public void updateArray(String columnName, java.sql.Array x) throws SQLException {
    rowSet.updateArray(columnName, x);
  }
}
