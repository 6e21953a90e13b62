package com.ixrotia.sql.copier;

import com.ixrotia.sql.schema.Schema;

import java.io.InputStream;
import java.io.Reader;
import java.sql.Timestamp;

/**
 * A DataSink represents a place to store data dumped from a SQL database,
 * for example, a set of XML files in the file system.
 * A single instance of DataSink can only be used once: once the endDatabase()
 * method is called, the DataSink has been permanently closed.
 */
public interface DataSink {

    /** Called to start new database dump.  This method writes out the
     *  schema for the database to the destination.
     *
     *  @param schema a schema describing the database
     *  @exception DataSinkException if the schema can't be written
     */
    void startDatabase (Schema schema) throws DataSinkException;


    /** Called to start a new rowset (for example, a table of data).
     *  RowSets should be ended before a new one can be started.
     *
     *  @param tableName the name of the table
     *  @exception DataSinkException if the rowset can't be started
     *  @exception IllegalStateException if the rowset is already started
     */
    void startRowSet (String tableName) throws DataSinkException;


    /** Called to start a row of data.
     *  @exception DataSinkException if the row can't be started
     *  @exception IllegalStateException if the previous row wasn't ended
     */
    void startRow() throws DataSinkException;


    /** Called to copy an integer column value.
     *
     *  @param columnIndex the column index (1-based)
     *  @param value the integer value to copy
     *  @exception DataSinkException if the value can't be set
     *  @exception IllegalStateException if we're not in a row
     */
    void setInt (int columnIndex, int value) throws DataSinkException;


    /** Called to copy a String column value.
     *
     *  @param columnIndex the column index (1-based)
     *  @param value the string to copy
     *  @exception DataSinkException if the value can't be set
     *  @exception IllegalStateException if we're not in a row
     */
    void setString (int columnIndex, String value) throws DataSinkException;


    /** Called to copy a java.sql.Timestamp column value.
     *
     *  @param columnIndex the column index (1-based)
     *  @param value the timestamp to copy
     *  @exception DataSinkException if the value can't be set
     *  @exception IllegalStateException if we're not in a row
     */
    void setTimestamp (int columnIndex, Timestamp value) throws DataSinkException;


    /** Called to copy a boolean column value.
     *
     *  @param columnIndex the column index (1-based)
     *  @param value the boolean value to copy
     *  @exception DataSinkException if the value can't be set
     *  @exception IllegalStateException if we're not in a row
     */
    void setBoolean (int columnIndex, boolean value) throws DataSinkException;


    /** Called to copy a text column value.
     *
     *  @param columnIndex the column index (1-based)
     *  @param value the character stream to copy
     *  @param length the number of characters or -1 if unknown
     *  @exception DataSinkException if the value can't be set
     *  @exception IllegalStateException if we're not in a row
     */
    void setClob (int columnIndex, Reader value, int length) throws DataSinkException;


    /** Called to copy a blob column value.
     *
     *  @param columnIndex the column index (1-based)
     *  @param value the byte stream to copy
     *  @param length the number of bytes or -1 if unknown
     *  @exception DataSinkException if the value can't be set
     *  @exception IllegalStateException if we're not in a row
     */
    void setBlob (int columnIndex, InputStream value, int length) throws DataSinkException;


    /** Called to set a column to NULL.
     *
     *  @param columnIndex the column (1-based)
     *  @exception DataSinkException if the value can't be set
     *  @exception IllegalStateException if we're not in a row
     */
    void setNull (int columnIndex) throws DataSinkException;


    /** Called to end a row of data.
     *  @exception DataSinkException if the row can't be ended
     */
    void endRow () throws DataSinkException;


    /** Called to end a full rowset of data (for example, a table).
     *  @exception DataSinkException if the rowset can't be ended
     */
    void endRowSet () throws DataSinkException ;


    /** Called to end a database dump, flushing all buffers
     *  and finishing permanently.
     */
    void endDatabase () throws DataSinkException ;
}
