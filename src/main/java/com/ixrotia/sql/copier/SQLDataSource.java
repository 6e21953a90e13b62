/*
 * Copies every table of a schema into a DataSink by reading each table with a select and replaying
 * each row through the sink's start, set and end calls. copyDatabase hands the same schema to the
 * sink's startDatabase, so a sink that builds its columns from that schema, as SQLDataSink does,
 * uses the same column order as the select here, and a 1-based column index means the same column
 * on both sides. copyValue picks a ResultSet getter by column type and turns SQL nulls into
 * setNull calls. SQLExceptions from reading are wrapped in DataSourceException.
 */
package com.ixrotia.sql.copier;

import com.ixrotia.sql.SQLConnection;
import com.ixrotia.sql.schema.Column;
import com.ixrotia.sql.schema.ColumnType;
import com.ixrotia.sql.schema.Index;
import com.ixrotia.sql.schema.Schema;
import com.ixrotia.sql.schema.Table;

import java.io.InputStream;
import java.io.Reader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

public class SQLDataSource implements DataSource {
    SQLConnection connection;
    Schema schema;

    public SQLDataSource(SQLConnection connection, Schema schema) {
	this.connection = connection;
	this.schema = schema;
    }

    public void copyDatabase(DataSink sink) throws DataSourceException, DataSinkException {
	try {
	    sink.startDatabase(schema);
	    Table[] tables = schema.getTables();
	    for (int i = 0; i < tables.length; i++) {
		Table table = tables[i];
		sink.startRowSet(table.getName());
		copyRows(table, sink);
		sink.endRowSet();
	    }
	    sink.endDatabase();
	} catch (java.sql.SQLException e) {
	    throw new DataSourceException(e);
	}
    }

    private void copyRows(Table table, DataSink sink) throws java.sql.SQLException, DataSourceException, DataSinkException {
	Column[] columns = table.getColumns();
	StringBuffer columnNames = new StringBuffer();
	for (int i = 0; i < columns.length; i++) {
	    if (i > 0)
		columnNames.append(", ");
	    columnNames.append(columns[i].getName());
	}
	// For a table t with columns a and b and a primary key, the query becomes select a, b from t
	// order by followed by the key's column list.
	String sql = "select " + columnNames.toString() + " from " + table.getName();
	Index primaryKey = table.getPrimaryKey();
	// Rows come out in primary-key order when the table has a key; otherwise they come in whatever
	// order the database returns.
	if (primaryKey != null)
	    sql = sql + " order by " + primaryKey.getColumnNameList();

	System.out.flush();

	PreparedStatement s = connection.prepareStatement(sql);
	ResultSet rs = null;
	try {
	    rs = s.executeQuery();
	    while (rs.next()) {
		sink.startRow();
		for (int i = 0; i < columns.length; i++) {
		    // The index is i + 1 because both ResultSet and the sink count columns from 1.
		    copyValue(rs, columns[i], sink, i + 1);
		}
		sink.endRow();
	    }

	} finally {
	    // The result set and the statement are closed even when a sink call throws in the middle
	    // of a table.
	    if (rs != null)
		rs.close();
	    s.close();
	}
    }

    private void copyValue(ResultSet rs, Column column, DataSink sink, int columnIndex) throws java.sql.SQLException, DataSourceException,
	    DataSinkException {
	ColumnType type = column.getType();
	if (type == ColumnType.VARCHAR || type == ColumnType.CHAR) {
	    String value = rs.getString(columnIndex);
	    if (value == null)
		sink.setNull(columnIndex);
	    else
		sink.setString(columnIndex, value);
	} else if (type == ColumnType.INTEGER) {
	    int value = rs.getInt(columnIndex);
	    // getInt returns 0 for SQL NULL, so wasNull is what tells a null apart from a real zero.
	    if (rs.wasNull()) {
		sink.setNull(columnIndex);
	    } else {
		sink.setInt(columnIndex, value);
	    }
	} else if (type == ColumnType.DECIMAL) {
	    // A decimal goes over as its exact digits, which the sink's setString hands to the
	    // database to convert.
	    java.math.BigDecimal value = rs.getBigDecimal(columnIndex);
	    if (value == null) {
		sink.setNull(columnIndex);
	    } else {
		sink.setString(columnIndex, value.toPlainString());
	    }
	} else if (type == ColumnType.TIMESTAMP) {
	    Timestamp value = rs.getTimestamp(columnIndex);
	    if (value == null) {
		sink.setNull(columnIndex);
	    } else {
		sink.setTimestamp(columnIndex, value);
	    }
	} else if (type == ColumnType.BIT) {
	    boolean value = rs.getBoolean(columnIndex);
	    // getBoolean returns false for SQL NULL, so wasNull is checked here as well.
	    if (rs.wasNull()) {
		sink.setNull(columnIndex);
	    } else {
		sink.setBoolean(columnIndex, value);
	    }
	} else if (type == ColumnType.LONGVARCHAR) {
	    Reader reader = rs.getCharacterStream(columnIndex);
	    if (reader == null || rs.wasNull()) {
		sink.setNull(columnIndex);
	    } else {
		// A length of -1 marks the length as unknown, so SQLDataSink buffers the whole text before
		// binding it.
		sink.setClob(columnIndex, reader, -1);
	    }
	} else if (type == ColumnType.LONGVARBINARY) {
	    InputStream is = rs.getBinaryStream(columnIndex);
	    if (is == null || rs.wasNull()) {
		sink.setNull(columnIndex);
	    } else {
		// A length of -1 marks the length as unknown, so SQLDataSink reads the whole stream into
		// memory before binding it.
		sink.setBlob(columnIndex, is, -1);
	    }
	} else {
	    // Any type not handled above ends the copy with an error at the first row of a table that
	    // has such a column.
	    throw new DataSourceException("unhandled column type: " + type);
	}
    }
}
