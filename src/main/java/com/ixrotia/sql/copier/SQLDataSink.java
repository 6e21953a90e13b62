/*
 * Loads rows into existing database tables through JDBC prepared inserts, after checking that
 * those tables match the incoming schema. Calls must nest in this order: startDatabase, then for
 * each table startRowSet, startRow, the set methods, endRow, and finally endRowSet and
 * endDatabase. The schema, insert and inRow fields record which level is open, and the guards
 * throw IllegalStateException when that order is broken. startRowSet builds one parameterised
 * insert per table, the set methods bind values to it by 1-based column index, and endRow executes
 * it and closes the streams bound for that row.
 */
package com.ixrotia.sql.copier;

import com.ixrotia.common.InputData;
import com.ixrotia.sql.SQLConnection;
import com.ixrotia.sql.schema.Column;
import com.ixrotia.sql.schema.ColumnType;
import com.ixrotia.sql.schema.Schema;
import com.ixrotia.sql.schema.SchemaBuilder;
import com.ixrotia.sql.schema.SchemaBuilderException;
import com.ixrotia.sql.schema.Table;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

public class SQLDataSink implements DataSink {
    private SQLConnection connection;
    private Schema schema = null;
    private PreparedStatement insert = null;
    private Table table = null;
    private boolean inRow = false;
    // Streams bound to the current row; the driver may read them only when the row is executed.
    private java.util.List rowStreams = new java.util.ArrayList();

    public SQLDataSink(SQLConnection connection) {
	this.connection = connection;
    }

    /**
     * The schema is stored before the check runs, because checkDatabase reads it; a second call
     * throws even if the earlier check failed.
     */
    public void startDatabase(Schema schema) throws DataSinkException {
	if (this.schema != null)
	    throw new IllegalStateException("database already started");

	this.schema = schema;
	checkDatabase();
    }

    /**
     * Runs the input schema through the schema builder from the connection's script maker, then
     * compares the result table by table with a Schema read from the connection. Extra nullable
     * columns in the database are allowed; the first problem found stops the loop with a
     * DataSinkException.
     */
    private void checkDatabase() throws DataSinkException {

	try {
	    SchemaBuilder schemaBuilder = connection.getScriptMaker().makeSchemaBuilder();
	    schemaBuilder.addTables(this.schema);
	    Schema convertedSchema = schemaBuilder.buildSchema();

	    Schema actualSchema = new Schema(connection);

	    // make sure each table and column in the input schema exists in the
	    // actual schema,
	    // and that their types match
	    Table[] inputTables = convertedSchema.getTables();
	    for (int i = 0; i < inputTables.length; i++) {
		Table inputTable = inputTables[i];
		String inputTableName = inputTable.getName();
		Table actualTable = actualSchema.getTable(inputTableName);
		if (actualTable == null) {
		    String msg = "table doesn't exist: " + inputTableName;
		    throw new DataSinkException(msg);
		}

		Column[] inputColumns = inputTable.getColumns();
		for (int j = 0; j < inputColumns.length; j++) {
		    Column inputColumn = inputColumns[j];
		    Column actualColumn = actualTable.getColumn(inputColumn.getName());
		    if (actualColumn == null) {
			String msg = "column doesn't exist: " + inputColumn.getName() + " in " + inputTableName;
			throw new DataSinkException(msg);
		    } else if (inputColumn.getType() != actualColumn.getType()) {
			String msg = "column types don't match: " + inputColumn.getName() + " in " + inputTableName;
			throw new DataSinkException(msg);
		    }
		}

		// make sure that each actual table and column also exist in
		// input schema
		Column[] actualColumns = actualTable.getColumns();
		for (int j = 0; j < actualColumns.length; j++) {
		    Column actualColumn = actualColumns[j];
		    Column inputColumn = inputTable.getColumn(actualColumn.getName());
		    // Database columns absent from the input are left out of the insert, so only nullable
		    // ones pass. For example, if the database has id, name and note and the input has id
		    // and name, a nullable note passes and a NOT NULL note fails.
		    if (inputColumn == null && actualColumn.noNulls()) {
			String msg = "no data available for non-null column: " + actualColumn.getName() + " in "
				+ actualTable.getName();
			throw new DataSinkException(msg);
		    }
		}

		// The table must hold no rows at all, so a sink can load each table only into an empty
		// target.
		if (!connection.isTableEmpty(actualTable.getName())) {
		    String msg = "can't load data into table because it's not empty: " + actualTable.getName();
		    throw new DataSinkException(msg);
		}
	    }
	} catch (SchemaBuilderException e) {
	    throw new DataSinkException("exception while checking database", e);
	} catch (java.sql.SQLException e) {
	    throw new DataSinkException("exception while checking database", e);
	}

    }

    public void startRowSet(String tableName) throws DataSinkException {
	if (this.schema == null)
	    throw new IllegalStateException("not in a database");

	if (this.insert != null)
	    throw new IllegalStateException("already in a rowset");

	try {
	    // The unconverted input schema is used, and its column order fixes the parameter indices
	    // the set methods use. An unknown name gives a null table and a NullPointerException on
	    // the next line.
	    Table table = this.schema.getTable(tableName);
	    Column[] columns = table.getColumns();

	    StringBuffer sql = new StringBuffer();
	    // For a table T with columns id and name this builds "insert into T (id, name) values
	    // (?,?)".
	    sql.append("insert into " + tableName + " (");
	    for (int i = 0; i < columns.length; i++) {
		if (i > 0)
		    sql.append(", ");
		sql.append(columns[i].getName());
	    }
	    sql.append(") values (");
	    for (int i = 0; i < columns.length; i++) {
		if (i > 0)
		    sql.append(",");
		sql.append("?");
	    }
	    sql.append(")");

	    // Auto-increment is switched off only for tables that have such a column; endRowSet
	    // re-enables it under the same test.
	    if (table.getAutoIncrementColumn() != null)
		connection.disableAutoIncrement(tableName);

	    // The table is kept so that setNull can look up column types and endRowSet can restore
	    // auto-increment.
	    this.table = table;
	    this.insert = this.connection.prepareStatement(sql.toString());

	} catch (java.sql.SQLException e) {
	    throw new DataSinkException("startRowSet failed", e);
	}
    }

    /**
     * Values are bound to the single shared statement, and JDBC keeps parameters until they are
     * cleared, so a column not set in this row reuses the previous row's value.
     */
    public void startRow() throws DataSinkException {
	if (this.insert == null)
	    throw new IllegalStateException("not in a rowset");
	if (inRow)
	    throw new IllegalStateException("already in a row");

	inRow = true;
    }

    /**
     * The set methods do not check inRow; they bind straight to the current insert.
     */
    public void setInt(int columnIndex, int value) throws DataSinkException {
	try {
	    this.insert.setInt(columnIndex, value);
	} catch (java.sql.SQLException e) {
	    throw new DataSinkException("setInt failed", e);
	}
    }

    public void setString(int columnIndex, String value) throws DataSinkException {
	try {
	    this.insert.setString(columnIndex, value);
	} catch (java.sql.SQLException e) {
	    throw new DataSinkException("setString failed", e);
	}
    }

    public void setTimestamp(int columnIndex, Timestamp value) throws DataSinkException {
	try {
	    this.insert.setTimestamp(columnIndex, value);
	} catch (java.sql.SQLException e) {
	    throw new DataSinkException("setTimestamp failed", e);
	}
    }

    public void setBoolean(int columnIndex, boolean value) throws DataSinkException {
	try {
	    this.insert.setBoolean(columnIndex, value);
	} catch (java.sql.SQLException e) {
	    throw new DataSinkException("setBoolean failed", e);
	}
    }

    public void setClob(int columnIndex, Reader value, int length) throws DataSinkException {
	try {
	    // A negative length means the length is unknown. The reader is drained into memory in
	    // 16K-char chunks, closed, and replaced by a StringReader; for example, 40,000 chars
	    // arrive as 16384, 16384 and 7232 and give a length of 40000.
	    if (length < 0) {
		StringWriter writer;
		try {
		    char[] buf = new char[16 * 1024];
		    writer = new StringWriter();
		    int count;
		    while ((count = value.read(buf)) > 0)
			writer.write(buf, 0, count);
		} finally {
		    value.close();
		}
		String s = writer.toString();
		value = new StringReader(s);
		length = s.length();
	    }

	    this.insert.setCharacterStream(columnIndex, value, length);
	    // The driver may read the stream only at execution, so it is kept open until endRow closes
	    // it.
	    rowStreams.add(value);
	} catch (java.sql.SQLException e) {
	    throw new DataSinkException("setClob failed", e);
	} catch (java.io.IOException e) {
	    throw new DataSinkException("setClob failed", e);
	}
    }

    public void setBlob(int columnIndex, InputStream value, int length) throws DataSinkException {
	try {
	    // An unknown length is resolved by buffering the whole stream through InputData, whose
	    // bytes then become the bound stream and length.
	    if (length < 0) {
		InputData input = InputData.getInputData(value, false);
		value.close();
		if (input == null) {
		    String msg = "setBlob failed: InputData returned null";
		    throw new DataSinkException(msg);
		}
		byte[] bytes = input.getData();
		value = new ByteArrayInputStream(bytes);
		length = bytes.length;
	    }

	    // A zero-length blob is stored as SQL NULL rather than as an empty value. Its stream is
	    // still queued for closing.
	    if (length == 0) {
		insert.setNull(columnIndex, java.sql.Types.LONGVARBINARY);
	    } else {
		this.insert.setBinaryStream(columnIndex, value, length);
	    }
	    rowStreams.add(value);
	} catch (java.io.IOException e) {
	    throw new DataSinkException("setBlob failed", e);
	} catch (java.sql.SQLException e) {
	    throw new DataSinkException("setBlob failed", e);
	}
    }

    public void setNull(int columnIndex) throws DataSinkException {
	try {
	    // Column indices are 1-based, so index 3 takes the type ID of columns[2].
	    ColumnType type = this.table.getColumns()[columnIndex - 1].getType();
	    this.insert.setNull(columnIndex, type.getID());
	} catch (java.sql.SQLException e) {
	    throw new DataSinkException("setNull failed", e);
	}
    }

    public void endRow() throws DataSinkException {
	if (this.insert == null)
	    throw new IllegalStateException("not in a rowset");

	if (!inRow)
	    throw new IllegalStateException("not in a row");

	// inRow is cleared before executing, so a failed row still lets the caller start the next one.
	inRow = false;
	try {
	    int rowcount = insert.executeUpdate();
	    // Exactly one inserted row is accepted; this exception is not a SQLException, so it passes
	    // the catch, but the finally block still runs.
	    if (rowcount != 1)
		throw new DataSinkException("endRow(): unexpected rowcount");
	} catch (java.sql.SQLException e) {
	    throw new DataSinkException("endRow() failed", e);
	} finally {
	    // Streams are closed whether the insert succeeds or fails, close errors are ignored, and
	    // the list is emptied for the next row.
	    for (int i = 0; i < rowStreams.size(); i++) {
		try {
		    ((java.io.Closeable) rowStreams.get(i)).close();
		} catch (java.io.IOException e) {
		}
	    }
	    rowStreams.clear();
	}
    }

    public void endRowSet() throws DataSinkException {
	if (this.schema == null)
	    throw new IllegalStateException("not in a database");
	if (this.insert == null)
	    throw new IllegalStateException("not in a rowset");

	try {
	    // If re-enabling auto-increment throws, table and insert stay set and the statement stays
	    // open.
	    if (this.table.getAutoIncrementColumn() != null)
		connection.enableAutoIncrement(this.table.getName());
	    this.table = null;
	    this.insert.close();
	    this.insert = null;
	} catch (java.sql.SQLException e) {
	    throw new DataSinkException("endRowSet failed", e);
	}
    }

    public void endDatabase() throws DataSinkException {
	if (this.schema == null)
	    throw new IllegalStateException("database not started");

	// Only the schema is cleared; this does not check for an open rowset, and afterwards
	// startDatabase may be called again.
	this.schema = null;
    }

}
