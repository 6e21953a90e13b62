package com.ixrotia.jdbc.internal.wrapper.oracle;

import com.ixrotia.common.Log;
import com.garderen.portal.connectionpool.internal.wrapper.PreparedStatementWrapper;
import com.garderen.portal.connectionpool.internal.wrapper.WrappedConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import oracle.jdbc.OracleResultSet;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

/**
 * Wraps a JDBC PreparedStatement for Oracle. Every bound parameter is mirrored
 * onto a locator statement; streamed LOB data is queued and written into the
 * LOB columns through the locators once the statement has been executed.
 */
public class OraclePreparedStatementWrapper extends PreparedStatementWrapper {

  /**
   * This may be null; addBatch, clearParameters and close check for that.
   */
  private PreparedStatement locatorStatement = null; 
  private BinaryLocatorSQL locator = null;
  /**
   * Keys are Integer locator column locations and values are LOBContext entries. A second stream
   * queued for the same location replaces the first.
   */
  private Map streamMap = new HashMap(); //ColumnLocation and Location Streams.  

  /**
   * Creates a new OraclePreparedStatementWrapper.
   *
   * @param conn the wrapped connection that created this object.
   * @param insertStmt the prepared statement to execute.
   * @param sql the SQL of the prepared statement.
   * @param pktracker the statement that selects the LOB locators.
   * @param locator the mapping of parameters to locator columns.
   */
  public OraclePreparedStatementWrapper(WrappedConnection conn,
                                        PreparedStatement insertStmt,
                                        String sql,
                                        PreparedStatement pktracker,
                                        BinaryLocatorSQL locator) {
    super(conn, insertStmt, sql);
    locatorStatement = pktracker;
    this.locator = locator;
  }

  /**
   * Add to batch.
   *
   * @throws SQLException - JDBC exception.
   */
  public void addBatch() throws SQLException {
    super.addBatch();
    // Only the main statement's parameters go into the batch. The locator statement's parameters
    // are cleared after each batched row.
    if (null != locatorStatement)
      locatorStatement.clearParameters();
  }

  /**
   * Clears current parameter values immediately.
   *
   * @throws SQLException - JDBC exception.
   */
  public void clearParameters() throws SQLException {
    // Both statements are cleared together so their bindings stay in step.
    super.clearParameters();
    streamMap.clear();
    if (null != locatorStatement)
      locatorStatement.clearParameters();
  }

  /**
   * Bind array.
   *
   * @param parameterIndex - parameter index.
   * @param x - array.
   * @throws SQLException - JDBC exception.
   */
  public void setArray(int parameterIndex,
                       Array x) throws SQLException {
    // The locator statement is bound first. If that bind throws, the main statement keeps whatever
    // was bound before at this index.
    setLocatorArray(parameterIndex, x);
    super.setArray(parameterIndex, x);
  }

  /**
   * Set ascii stream to CLOB column.
   * 
   * @param parameterIndex - index of column.
   * @param x - input stream containing ascii charcheter data.
   * @param length - length of the stream in bytes.
   * @throws SQLException
   */
  public void setAsciiStream(int parameterIndex,
                             InputStream x,
                             int length) throws SQLException {
  
    // The main statement gets an empty CLOB, so the row is created with a LOB whose locator the
    // locator query can select after execute. The queued data is written into that locator. The
    // length argument is not used for LOB columns.
    LOBColumnLocationBind c = locator.getLOBColumnLocationBind(parameterIndex);
    int lobtype = c.getLobtype();
    if (lobtype == Types.CLOB) {
      // Queue CLOB data
      setLocatorAsciiStream(parameterIndex, x);
       //Pre set CLOB before updating it with LOB locator 
       //Set an empty LOB
      super.setClob(parameterIndex, CLOB.empty_lob());
    } else if (lobtype == Types.BLOB) {
      throw new SQLException("Unsupportable Operation: setAsciiStream not supported by Oracle BLOB." +
        " Please use setBinaryStream.");
    } else {
     //Other column types - OK
      super.setAsciiStream(parameterIndex, x, length);
    }
  }

  /**
   * Set a BigDecimal value.
   *
   * @param parameterIndex - parameter index.
   * @param x - value.
   * @throws SQLException - JDBC exception.
   */
  public void setBigDecimal(int parameterIndex,
                            BigDecimal x) throws SQLException {
    setLocatorBigDecimal(parameterIndex, x);
    super.setBigDecimal(parameterIndex, x);
  }

  /**
   * Set binary stream to BLOB/CLOB column.
   * 
   * @param parameterIndex - index of column.
   * @param x - input stream containing binary (bytes) data.
   * @param length - length of the stream in bytes.
   * @throws SQLException
   */
  public void setBinaryStream(int parameterIndex,
                              InputStream x,
                              int length) throws SQLException {
                              
    // BLOB columns queue the stream and bind an empty BLOB, the same way setAsciiStream handles
    // CLOB. CLOB columns accept character data only through setAsciiStream or setCharacterStream.
    LOBColumnLocationBind c = locator.getLOBColumnLocationBind(parameterIndex);
    int lobtype = c.getLobtype();
    
    if ( lobtype == Types.CLOB ) {
    
      throw new SQLException( "Unsupportable Operation: setBinaryStream not supported by Oracle CLOB." +
        " Please use either setAsciiStream OR setCharacterStream." );
    
    } else if ( lobtype == Types.BLOB ) {
    
      // Queue BLOB data
      setLocatorBinaryStream(parameterIndex, x);
       //Pre set BLOB before updating it with LOB locator 
       //Set an empty LOB
      super.setBlob(parameterIndex, BLOB.empty_lob());
    
    } else {
     //Other column types - OK
      super.setBinaryStream(parameterIndex, x, length);
    }
      
  }

  /**
   * Set a BLOB value.
   *
   * @param parameterIndex - parameter index.
   * @param x - value.
   * @throws SQLException - JDBC exception.
   */
  public void setBlob(int parameterIndex,
                      Blob x) throws SQLException {
    setLocatorBlob(parameterIndex, x);
    super.setBlob(parameterIndex, x);
  }

  /**
   * Set a boolean value.
   *
   * @param parameterIndex - parameter index.
   * @param x - value.
   * @throws SQLException - JDBC exception.
   */
  public void setBoolean(int parameterIndex,
                         boolean x) throws SQLException {
    setLocatorBoolean(parameterIndex, x);
    super.setBoolean(parameterIndex, x);
  }

  /**
   * Set a byte value.
   *
   * @param parameterIndex - parameter index.
   * @param x - value.
   * @throws SQLException - JDBC exception.
   */
  public void setByte(int parameterIndex,
                      byte x) throws SQLException {
    setLocatorByte(parameterIndex, x);
    super.setByte(parameterIndex, x);
  }

  /**
   * Set a byte array value.
   *
   * @param parameterIndex - parameter index.
   * @param x - value.
   * @throws SQLException - JDBC exception.
   */
  public void setBytes(int parameterIndex,
                       byte[] x) throws SQLException {
    setLocatorBytes(parameterIndex, x);
    super.setBytes(parameterIndex, x);
  }

  /**
   * Set character stream to BLOB/CLOB column.
   * 
   * @param parameterIndex - index of column.
   * @param reader - input reader containing character data.
   * @param length - length of the stream in bytes.
   * @throws SQLException
   */
  public void setCharacterStream(int parameterIndex,
                                 Reader reader,
                                 int length) throws SQLException {

    // Character data is queued only for CLOB columns. A Reader cannot be stored into a BLOB, which
    // transferData would reject anyway.
    LOBColumnLocationBind c = locator.getLOBColumnLocationBind(parameterIndex);
    int lobtype = c.getLobtype();
    if ( lobtype == Types.CLOB ) {
      // Queue CLOB data
      setLocatorCharacterStream(parameterIndex, reader);
      //Pre set CLOB before updating it with LOB locator 
      // Set an empty LOB
      super.setClob(parameterIndex, CLOB.empty_lob());
    } else if ( lobtype == Types.BLOB ) {
      throw new SQLException( "Unsupportable Operation: setCharacterStream not supported by Oracle BLOB." +
        " Please use setBinaryStream." );
    } else {
      //Other column types - OK
      super.setCharacterStream(parameterIndex, reader, length);
    }    
  }

  /**
   * Set a CLOB value.
   *
   * @param parameterIndex - parameter index.
   * @param x - value.
   * @throws SQLException - JDBC exception.
   */
  public void setClob(int parameterIndex,
                      Clob x) throws SQLException {
    setLocatorClob(parameterIndex, x);
    super.setClob(parameterIndex, x);
  }

  /**
   * Set a date value.
   *
   * @param parameterIndex - parameter index.
   * @param x - value.
   * @throws SQLException - JDBC exception.
   */
  public void setDate(int parameterIndex,
                      java.sql.Date x) throws SQLException {
    setLocatorDate(parameterIndex, x);
    super.setDate(parameterIndex, x);
  }

  /**
   * Set a date value.
   *
   * @param parameterIndex - parameter index.
   * @param x - value.
   * @throws SQLException - JDBC exception.
   */
  public void setDate(int parameterIndex,
                      java.sql.Date x,
                      Calendar cal) throws SQLException {
    setLocatorDate(parameterIndex, x, cal);
    super.setDate(parameterIndex, x, cal);
  }

  /**
   * Set a double value.
   *
   * @param parameterIndex - parameter index.
   * @param x - value.
   * @throws SQLException - JDBC exception.
   */
  public void setDouble(int parameterIndex,
                        double x) throws SQLException {
    setLocatorDouble(parameterIndex, x);
    super.setDouble(parameterIndex, x);
  }

  /**
   * Set a float value.
   *
   * @param parameterIndex - parameter index.
   * @param x - value.
   * @throws SQLException - JDBC exception.
   */
  public void setFloat(int parameterIndex,
                       float x) throws SQLException {
    setLocatorFloat(parameterIndex, x);
    super.setFloat(parameterIndex, x);
  }

  /**
   * Set a int value.
   *
   * @param parameterIndex - parameter index.
   * @param x - value.
   * @throws SQLException - JDBC exception.
   */
  public void setInt(int parameterIndex,
                     int x) throws SQLException {
    setLocatorInt(parameterIndex, x);
    super.setInt(parameterIndex, x);
  }

  /**
   * Set a long value.
   *
   * @param parameterIndex - parameter index.
   * @param x - value.
   * @throws SQLException - JDBC exception.
   */
  public void setLong(int parameterIndex,
                      long x) throws SQLException {
    setLocatorLong(parameterIndex, x);
    super.setLong(parameterIndex, x);
  }

  /**
   * Set a null value.
   *
   * @param parameterIndex - parameter index.
   * @param sqlType - sqlType of the param.
   * @throws SQLException - JDBC exception.
   */
  public void setNull(int parameterIndex,
                      int sqlType) throws SQLException {
    // A LONGVARBINARY or LONGVARCHAR null aimed at a LOB column is rebound using the column's LOB
    // type. For example, setNull(2, Types.LONGVARBINARY) on a BLOB column becomes setNull(2,
    // Types.BLOB) on both statements. Other types pass unchanged.
    if (sqlType == Types.LONGVARBINARY || sqlType == Types.LONGVARCHAR ) {
      // for LOB datatype note the actual lob data type and replace the sql type with it.
      LOBColumnLocationBind c = locator.getLOBColumnLocationBind(parameterIndex);
      int lobtype = c.getLobtype();
      if (lobtype == Types.BLOB)
        sqlType = Types.BLOB;
      else if (lobtype == Types.CLOB)
        sqlType = Types.CLOB;
    }
    setLocatorNull(parameterIndex, sqlType);
    super.setNull(parameterIndex, sqlType);
  }

  /**
   * Set a null value.
   *
   * @param parameterIndex - parameter index.
   * @param sqlType - sqlType of the param.
   * @param typeName - UDT name.
   * @throws SQLException - JDBC exception.
   */
  public void setNull(int parameterIndex,
                      int sqlType,
                      String typeName) throws SQLException {
    // Same remapping as the two-argument setNull. The type name is passed through as given.
    if (sqlType == Types.LONGVARBINARY || sqlType == Types.LONGVARCHAR) {
      // for LOB datatype note the actual lob data type and replace the sql type with it.
      LOBColumnLocationBind c = locator.getLOBColumnLocationBind(parameterIndex);
      int lobtype = c.getLobtype();
      if (lobtype == Types.BLOB)
        sqlType = Types.BLOB;
      else if (lobtype == Types.CLOB)
        sqlType = Types.CLOB;
    }
    setLocatorNull(parameterIndex, sqlType, typeName);
    super.setNull(parameterIndex, sqlType, typeName);
  }

  /**
   *  Binds a java.lang.Object to a specified position.
   * 
   * @param parameterIndex
   * @param x
   * @throws SQLException
   */
  public void setObject(int parameterIndex,
                        Object x) throws SQLException {
    setLocatorObject(parameterIndex, x);
    super.setObject(parameterIndex, x);
  }

  /**
   *  Binds a java.lang.Object to a specified position.
   * 
   * @param parameterIndex
   * @param x
   * @param targetSqlType
   * @throws SQLException
   */
  public void setObject(int parameterIndex,
                        Object x,
                        int targetSqlType) throws SQLException {
    // Same LONGVARBINARY/LONGVARCHAR remapping as setNull, applied to the target type on both
    // statements.
    if (targetSqlType == Types.LONGVARBINARY || targetSqlType == Types.LONGVARCHAR) {
      // for LOB datatype note the actual lob data type and replace the sql type with it.
      LOBColumnLocationBind c = locator.getLOBColumnLocationBind(parameterIndex);
      int lobtype = c.getLobtype();
      if (lobtype == Types.BLOB)
        targetSqlType = Types.BLOB;
      else if (lobtype == Types.CLOB)
        targetSqlType = Types.CLOB;
    }
    setLocatorObject(parameterIndex, x, targetSqlType);
    super.setObject(parameterIndex, x, targetSqlType);
  }

  /**
   *  Binds a java.lang.Object to a specified position.
   * 
   * @param parameterIndex
   * @param x
   * @param targetSqlType
   * @param datatypeNames
   * @throws SQLException
   */
  public void setObject(int parameterIndex,
                        Object x,
                        int targetSqlType,
                        int datatypeNames) throws SQLException {
    // Same remapping as the three-argument setObject. The last argument is passed through
    // unchanged.
    if (targetSqlType == Types.LONGVARBINARY || targetSqlType == Types.LONGVARCHAR) {
      // for LOB datatype note the actual lob data type and replace the sql type with it.
      LOBColumnLocationBind c = locator.getLOBColumnLocationBind(parameterIndex);
      int lobtype = c.getLobtype();
      if (lobtype == Types.BLOB)
        targetSqlType = Types.BLOB;
      else if (lobtype == Types.CLOB)
        targetSqlType = Types.CLOB;
    }
    setLocatorObject(parameterIndex, x, targetSqlType, datatypeNames);
    super.setObject(parameterIndex, x, targetSqlType, datatypeNames);
  }

  /**
   * Set a ref value.
   *
   * @param parameterIndex - parameter index.
   * @param x - value.
   * @throws SQLException - JDBC exception.
   */
  public void setRef(int parameterIndex,
                     Ref x) throws SQLException {
    setLocatorRef(parameterIndex, x);
    super.setRef(parameterIndex, x);
  }

  /**
   * Set a short value.
   *
   * @param parameterIndex - parameter index.
   * @param x - value.
   * @throws SQLException - JDBC exception.
   */
  public void setShort(int parameterIndex,
                       short x) throws SQLException {
    setLocatorShort(parameterIndex, x);
    super.setShort(parameterIndex, x);
  }

  /**
   * Set a String value.
   *
   * @param parameterIndex - parameter index.
   * @param x - value.
   * @throws SQLException - JDBC exception.
   */
  public void setString(int parameterIndex,
                        String x) throws SQLException {
    setLocatorString(parameterIndex, x);
    super.setString(parameterIndex, x);
  }

  /**
   * Set a time value.
   *
   * @param parameterIndex - parameter index.
   * @param x - value.
   * @throws SQLException - JDBC exception.
   */
  public void setTime(int parameterIndex,
                      java.sql.Time x) throws SQLException {
    setLocatorTime(parameterIndex, x);
    super.setTime(parameterIndex, x);
  }

  /**
   * Set a time value.
   *
   * @param parameterIndex - parameter index.
   * @param x - value.
   * @throws SQLException - JDBC exception.
   */
  public void setTime(int parameterIndex,
                      java.sql.Time x,
                      Calendar cal) throws SQLException {
    setLocatorTime(parameterIndex, x, cal);
    super.setTime(parameterIndex, x, cal);
  }

  /**
   * Set a timestamp value.
   *
   * @param parameterIndex - parameter index.
   * @param x - value.
   * @throws SQLException - JDBC exception.
   */
  public void setTimestamp(int parameterIndex,
                           java.sql.Timestamp x) throws SQLException {
    setLocatorTimestamp(parameterIndex, x);
    super.setTimestamp(parameterIndex, x);
  }

  /**
   * Set a timestamp value.
   *
   * @param parameterIndex - parameter index.
   * @param x - value.
   * @throws SQLException - JDBC exception.
   */
  public void setTimestamp(int parameterIndex,
                           java.sql.Timestamp x,
                           Calendar cal) throws SQLException {
    setLocatorTimestamp(parameterIndex, x, cal);
    super.setTimestamp(parameterIndex, x, cal);
  }

  /**
   * Set unicode stream to BLOB/CLOB column.
   * 
   * @param parameterIndex - index of column.
   * @param x - inputstream containing character data.
   * @param length - length of the stream in bytes.
   * @throws SQLException
   */
  public void setUnicodeStream(int parameterIndex,
                               InputStream x,
                               int length) throws SQLException {
  
    // Unicode streams are rejected for both LOB types. Only non-LOB columns accept them.
    LOBColumnLocationBind c = locator.getLOBColumnLocationBind(parameterIndex);
    int lobtype = c.getLobtype();
    if (lobtype == Types.CLOB) {

      throw new SQLException("Unsupportable Operation: setUnicodeStream not supported by Oracle CLOB." +
        " Please use either setAsciiStream OR setCharacterStream.");

    } else if (lobtype == Types.BLOB) {

      throw new SQLException("Unsupportable Operation: setUnicodeStream not supported by Oracle BLOB." +
        " Please use setBinaryStream.");

    } else {
    //Other column types - OK
      super.setUnicodeStream(parameterIndex, x, length);
    }

  }
  
  private void setLocatorArray(int parameterIndex,
                               Array x) throws SQLException {
    // Location is the parameter's position on the locator statement and can differ from
    // parameterIndex. A value of 0 means the parameter has no counterpart there, so only the main
    // statement is bound.
    int location = locator.getMappedLocation(parameterIndex);
    if (location != 0) {
      locatorStatement.setArray(location, x);
    }
  }

  private void setLocatorAsciiStream(int parameterIndex,
                                     InputStream x) {
    LOBColumnLocationBind c = locator.getLOBColumnLocationBind(parameterIndex);
    if (c != null) {
      LOBContext context = new LOBContext(c.getLobtype(), x);
      // The key is the locator location, not parameterIndex, because transferData reads locator
      // column i for key i. The LOB type recorded is the column's own type.
      streamMap.put(new Integer(c.getLocation()), context);
    }
    
  }


  private void setLocatorBigDecimal(int parameterIndex,
                                    BigDecimal x) throws SQLException {
    int location = locator.getMappedLocation(parameterIndex);
    if (location != 0) {
      locatorStatement.setBigDecimal(location, x);
    }
  }
  
   //This is updated once a stream object location has found on the rowid 
  private void setLocatorBinaryStream(int parameterIndex,
                                      InputStream x) {
    LOBColumnLocationBind c = locator.getLOBColumnLocationBind(parameterIndex);
    if (c != null) {
      // The type is always recorded as BLOB, which matches the only caller's branch.
      LOBContext context = new LOBContext(Types.BLOB, x);
      streamMap.put(new Integer(c.getLocation()), context);
    }
  }

  private void setLocatorBlob(int parameterIndex,
                              Blob x) throws SQLException {
    int location = locator.getMappedLocation(parameterIndex);
    if (location != 0) {
      locatorStatement.setBlob(location, x);
    }
  }

  private void setLocatorBoolean(int parameterIndex,
                                 boolean x) throws SQLException {
    int location = locator.getMappedLocation(parameterIndex);
    if (location != 0) {
      locatorStatement.setBoolean(location, x);
    }
  }

  private void setLocatorByte(int parameterIndex,
                              byte x) throws SQLException {
    int location = locator.getMappedLocation(parameterIndex);
    if (location != 0) {
      locatorStatement.setByte(location, x);
    }
  }

  private void setLocatorBytes(int parameterIndex,
                               byte[] x) throws SQLException {
    int location = locator.getMappedLocation(parameterIndex);
    if (location != 0) {
      locatorStatement.setBytes(location, x);
    }
  }

  private void setLocatorCharacterStream(int parameterIndex,
                                         Reader reader) {
    LOBColumnLocationBind c = locator.getLOBColumnLocationBind(parameterIndex);
    if (c != null) {
      // The type is always recorded as CLOB, which matches the only caller's branch.
      LOBContext context = new LOBContext(Types.CLOB, reader);
      streamMap.put(new Integer(c.getLocation()), context);
    }
  }
  
  private void setLocatorClob(int parameterIndex,
                              Clob x) throws SQLException {
    int location = locator.getMappedLocation(parameterIndex);
    if (location != 0) {
      locatorStatement.setClob(location, x);
    }
  }


  private void setLocatorDate(int parameterIndex,
                              java.sql.Date x) throws SQLException {
    int location = locator.getMappedLocation(parameterIndex);
    if (location != 0) {
      locatorStatement.setDate(location, x);
    }
  }

  private void setLocatorDate(int parameterIndex,
                              java.sql.Date x,
                              Calendar cal) throws SQLException {
    int location = locator.getMappedLocation(parameterIndex);
    if (location != 0) {
      locatorStatement.setDate(location, x, cal);
    }
  }

  private void setLocatorDouble(int parameterIndex,
                                double x) throws SQLException {
    int location = locator.getMappedLocation(parameterIndex);
    if (location != 0) {
      locatorStatement.setDouble(location, x);
    }
  }

  private void setLocatorFloat(int parameterIndex,
                               float x) throws SQLException {
    int location = locator.getMappedLocation(parameterIndex);
    if (location != 0) {
      locatorStatement.setFloat(location, x);
    }
  }

  private void setLocatorInt(int parameterIndex,
                             int x) throws SQLException {
    int location = locator.getMappedLocation(parameterIndex);
    if (location != 0) {
      locatorStatement.setInt(location, x);
    }
  }

  private void setLocatorLong(int parameterIndex,
                              long x) throws SQLException {
    int location = locator.getMappedLocation(parameterIndex);
    if (location != 0) {
      locatorStatement.setLong(location, x);
    }
  }
  
  private void setLocatorNull(int parameterIndex,
                              int sqlType) throws SQLException {
    int location = locator.getMappedLocation(parameterIndex);
    if (location != 0) {
      locatorStatement.setNull(location, sqlType);
    }
  }

  private void setLocatorNull(int parameterIndex,
                              int sqlType,
                              String typeName) throws SQLException {
    int location = locator.getMappedLocation(parameterIndex);
    if (location != 0) {
      locatorStatement.setNull(location, sqlType, typeName);
    }
  }

  private void setLocatorObject(int parameterIndex,
                                Object x,
                                int targetSqlType,
                                int datatypeNames) throws SQLException {
    int location = locator.getMappedLocation(parameterIndex);
    if (location != 0) {
      locatorStatement.setObject(location, x, targetSqlType, datatypeNames);
    }
  }

  private void setLocatorObject(int parameterIndex,
                                Object x,
                                int targetSqlType) throws SQLException {
    int location = locator.getMappedLocation(parameterIndex);
    if (location != 0) {
      locatorStatement.setObject(location, x, targetSqlType);
    }
  }

  private void setLocatorObject(int parameterIndex,
                                Object x) throws SQLException {
    int location = locator.getMappedLocation(parameterIndex);
    if (location != 0) {
      locatorStatement.setObject(location, x);
    }
  }

  private void setLocatorRef(int parameterIndex,
                             Ref x) throws SQLException {
    int location = locator.getMappedLocation(parameterIndex);
    if (location != 0) {
      locatorStatement.setRef(location, x);
    }
  }

  private void setLocatorShort(int parameterIndex,
                               short x) throws SQLException {
    int location = locator.getMappedLocation(parameterIndex);
    if (location != 0) {
      locatorStatement.setShort(location, x);
    }
  }
  
  private void setLocatorString(int parameterIndex,
                                String x) throws SQLException {
    int location = locator.getMappedLocation(parameterIndex);
    if (location != 0) {
      locatorStatement.setString(location, x);
    }
  }

  private void setLocatorTime(int parameterIndex,
                              java.sql.Time x) throws SQLException {
    int location = locator.getMappedLocation(parameterIndex);
    if (location != 0) {
      locatorStatement.setTime(location, x);
    }
  }

  private void setLocatorTimestamp(int parameterIndex,
                                   java.sql.Timestamp x) throws SQLException {
    int location = locator.getMappedLocation(parameterIndex);
    if (location != 0) {
      locatorStatement.setTimestamp(location, x);
    }
  }

  private void setLocatorTime(int parameterIndex,
                              java.sql.Time x,
                              Calendar cal) throws SQLException {
    int location = locator.getMappedLocation(parameterIndex);
    if (location != 0) {
      locatorStatement.setTime(location, x, cal);
    }
  }

  private void setLocatorTimestamp(int parameterIndex,
                                   java.sql.Timestamp x,
                                   Calendar cal) throws SQLException {
    int location = locator.getMappedLocation(parameterIndex);
    if (location != 0) {
      locatorStatement.setTimestamp(location, x, cal);
    }
  }

  public void close() throws SQLException {
    // The main statement is closed first, then the locator statement if one was given.
    super.close();
    if (null != locatorStatement) {
      locatorStatement.close();
    }
  }

  public boolean execute() throws SQLException {
    boolean out = false;
    // Auto-commit is switched off for the call so the main execute and the LOB writes through the
    // locators commit or roll back as one unit. If streaming fails, the rollback also removes the
    // row that was inserted with an empty LOB. Auto-commit is set back to true only because it was
    // true on entry.
    boolean lobNeeded = connection.getAutoCommit();
    if (lobNeeded) {
      connection.setAutoCommit(false);
    }
    if (lobNeeded) {
      boolean ok = false;
      try {
        out = super.execute();
        locatorExecuteUpdate();
        connection.commit();
        ok = true;
      } finally {
        // Errors from rollback and from restoring auto-commit are swallowed, so the exception from
        // execute or streaming is the one that propagates.
        try {
          if (!ok)
            connection.rollback();
        } catch (SQLException ignore) {
        };
        try {
          connection.setAutoCommit(true);
        } catch (SQLException ignore) {
        };
      }
    } else {
      // With auto-commit already off, the LOB writes join the caller's transaction, and commit or
      // rollback is left to the caller.
      out = super.execute();
      locatorExecuteUpdate();
    }
    return out;
  }

  public ResultSet executeQuery() throws SQLException {
    // Plain delegation. A query never writes queued LOB streams.
    return super.executeQuery();
  }

  public int executeUpdate() throws SQLException {
    int out = 0;
    // Same transaction handling as execute(). An exception from execute0, including the multi-row
    // check, also rolls back the main update.
    boolean commitNeeded = connection.getAutoCommit();
    if (commitNeeded) {
      connection.setAutoCommit(false);
    }
    if (commitNeeded) {
      boolean ok = false;
      try {
        out = execute0();
        connection.commit();
        ok = true;

      } finally {
        try {
          if (!ok)
            connection.rollback();
        } catch (SQLException ignore) {
        };
        try {
          connection.setAutoCommit(true);
        } catch (SQLException ignore) {
        };
      }
    } else {
      out = execute0();
    }
    return out;
  }

  /**
   * Runs the main update and then streams the queued LOB data, returning the main statement's
   * update count. If either step touches more than one row, a SQLException is raised, because each
   * queued stream can be read into a single LOB only.
   */
  private int execute0() throws SQLException {
    String exeptionString = "Can not update multiple Locators with one Update statement";
    int out;
    out = super.executeUpdate();
    // The update has already run at this point. Only the rollback in the auto-commit path of
    // executeUpdate undoes it.
    if (out > 1) {
      //We got to a multiple update, abort
      throw new SQLException(exeptionString);
    }
    int newCount = locatorExecuteUpdate();
    if (newCount > 1) {
      //We got to a multiple update in the post Locator fetch, abort
      throw new SQLException(exeptionString);
    }
    return out;
  }

  /**
   * Returns 0 without running the locator query when no stream is queued. Otherwise at most one
   * row is allowed. A second row raises SQLException after the first row's LOBs have already been
   * written.
   */
  private int locatorExecuteUpdate() throws SQLException {
    int count = 0;
    ResultSet resultSet = null;
    try{
      int length = streamMap.size();//no of locator columns;
      if (length == 0) {
        // do nothing, no streamed inserts.
        return count;
      }
      resultSet = locatorStatement.executeQuery();
      try{
        int i = 0;
        while (resultSet.next()) {
          //Do not allow multiple rows.
          ++i;
          if (i > 1) {
            throw new SQLException("Can not update multiple Locators with one Update statement");
          }
          transferData(resultSet);
          ++count;
        }
      }catch (IOException ioe) {
        String exString = "IOException while streaming the data into LOB column in the database";
        Log.message(2, ioe, exString);
        throw(new SQLException(exString));
      }
    }finally{
      streamMap.clear();
      if (resultSet != null) {
        try {
          resultSet.close();
        } catch (SQLException ignore) { }
      }
    }
    return count;
  }

  //Use the location Streams and do the streaming into the LOB columns.
  private void transferData(ResultSet locatorResultSet) throws SQLException, IOException {
    int length = streamMap.size();//no of locator columns;
    // Only keys 1 through streamMap.size() are looked up, and each key is also used as the column
    // index in the locator result set. Queued locations must therefore run from 1 without gaps, in
    // the order of the locator query's select list. With streams at locations 1 and 2, columns 1
    // and 2 are written. With streams at 1 and 3 the count is 2, so only location 1 is visited.
    for (int i = 1; i <= length; i++) {
      LOBContext cc = (LOBContext)streamMap.get(new Integer(i));
      if (cc == null) {
        continue;
      }
      int type = cc.getLOBType();
      if (Types.BLOB == type) {
        if (!cc.isEmpty()) {
          // The cast requires the locator statement to come from the Oracle driver. If the
          // selected locator is null, the entry is skipped without error.
          BLOB blob = ((OracleResultSet)locatorResultSet).getBLOB(i);
          if (blob != null) {
            if (cc.isInputStream()) {
              OutputStream out = blob.getBinaryOutputStream();
              transferDataUsingStream(cc.getInputStream(), out, blob.getBufferSize());
            } else {
              // Only setBinaryStream queues BLOB data, and it always stores an InputStream, so a
              // BLOB entry without one is rejected here.
              throw new SQLException("Invalid DataType: Can not store charater data in a BLOB column.");
            }
          }
        }
      } else if (Types.CLOB == type) {
        if (!cc.isEmpty()) {
          CLOB clob = ((OracleResultSet)locatorResultSet).getCLOB(i);
          if (clob != null) {
            if (cc.isReader()) {
              Writer writer = clob.getCharacterOutputStream();
              transferDataUsingReader(cc.getReader(), writer, clob.getBufferSize());
            } else {
              // CLOB data queued by setAsciiStream arrives as an InputStream and is written as
              // ASCII. Data from setCharacterStream goes through the Writer.
              OutputStream out = clob.getAsciiOutputStream();
              transferDataUsingStream(cc.getInputStream(), out, clob.getBufferSize());
            }
          }
        }
      } else {
        throw new SQLException("Unsupported Datatype during locator statement execution (" + type + ").");
      }
    }

  }

  //This method is to transfer data using stream
  private void transferDataUsingStream(InputStream inStream, OutputStream outStream, int bufSize) throws IOException {
    try {
      int len;
      // The buffer size is the LOB's own preferred size. Data is copied until end-of-stream, so
      // the length passed to the set*Stream call plays no part.
      byte[] buf = new byte[bufSize];
      while ((len = inStream.read(buf)) != -1) {
        outStream.write(buf, 0, len);
      }
      // The flush comes before close so buffered bytes reach the LOB. Both streams are closed in
      // the finally block, including the caller's input stream, so a queued stream can be consumed
      // only once.
      outStream.flush();
    } finally {
      //Close the streams.
      inStream.close();
      outStream.close();
    }
  }

  //This module is for reader and writer (for transferring CLOB columns)
  private void transferDataUsingReader(Reader reader, Writer writer, int bufSize) throws IOException {
    try {
      int len;
      // Same copy loop as transferDataUsingStream, in chars. The caller's Reader is closed
      // afterwards.
      char[] buf = new char[bufSize];
      while ((len = reader.read(buf)) != -1) {
        writer.write(buf, 0, len);
      }
      writer.flush();
    } finally {
      //Close the streams.
      reader.close();
      writer.close();
    }
  }

  /*
   * Context Object for saving the input stream or reader and the LOB type for writing into the location
   */
  private class LOBContext {
    /**
     * Each constructor sets exactly one of reader and in. isEmpty is true only when a null stream
     * or reader was passed, and transferData skips such an entry.
     */
    private int type;
    private Reader reader;
    private InputStream in;

    public LOBContext(int type, Reader data) {
      this.type = type;
      this.reader = data;
    }
    
    public LOBContext(int type, InputStream data) {
      this.type = type;
      this.in = data;
    }
    public int getLOBType() {
      return this.type;
    }
    public Reader getReader() {
      return this.reader;
    }
    public InputStream getInputStream() {
      return this.in;
    }
    
    public boolean isInputStream(){
      return (this.in != null);
    }
    public boolean isReader(){
      return (this.reader != null);
    }
    public boolean isEmpty(){
      return (this.in == null) && (this.reader == null);
    }
    
  }

}
