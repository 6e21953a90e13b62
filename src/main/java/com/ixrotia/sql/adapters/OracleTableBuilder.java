/*
 * Normalizes a table definition for Oracle as it is built. Table, column and index names are
 * upper-cased. INTEGER and SMALLINT columns become DECIMAL of size 22, BIT becomes CHAR of size 1,
 * and any other unlisted type is rejected with SchemaBuilderException. Each added column also
 * passes checkForMultipleBlobs before it reaches the inherited builder.
 */
package com.ixrotia.sql.adapters;

import com.ixrotia.sql.schema.Column;
import com.ixrotia.sql.schema.ColumnBuilder;
import com.ixrotia.sql.schema.ColumnType;
import com.ixrotia.sql.schema.Index;
import com.ixrotia.sql.schema.IndexBuilder;
import com.ixrotia.sql.schema.SchemaBuilderException;
import com.ixrotia.sql.schema.TableBuilder;

public class OracleTableBuilder extends TableBuilder {
	
    public OracleTableBuilder() {
		super(false);
	}
	
    public void setName(String name) {
		super.setName(name.toUpperCase());
	}
	
    public void addColumn(Column c) throws SchemaBuilderException {
    	c = makeOracleColumn(c);
    	checkForMultipleBlobs(c);
    	super.addColumn(c);
	}
	
    public void addIndex(Index index) throws SchemaBuilderException {
		super.addIndex(makeOracleIndex(index));
	}
	
    /**
     * Throws if a primary key is already set. Otherwise the converted index is added as an
     * ordinary index and then recorded as the primary key, so it appears in both places.
     */
    public void addPrimaryKey(Index index) throws SchemaBuilderException {
		if (this.primaryKey != null) throw new SchemaBuilderException("primary key already set in table: " + this.name);
		Index newIndex = makeOracleIndex(index);
		super.addIndex(newIndex);
		this.primaryKey = newIndex;
	}
	
    /**
     * Copies the column through ColumnBuilder, keeping its other settings while setting an
     * upper-cased name and the chosen type and size. For example, an INTEGER column id becomes
     * DECIMAL column ID of size 22.
     */
    private Column makeOracleColumn(Column c) throws SchemaBuilderException {
		ColumnType newType;
		int newSize;
		if (directlySupportedType(c.getType())) {
			newType = c.getType();
			newSize = c.getSize();
		} else {
			if (c.getType() == ColumnType.INTEGER) {
				newType = ColumnType.DECIMAL;
				newSize = 22;
			} else if (c.getType() == ColumnType.SMALLINT) {
				newType = ColumnType.DECIMAL;
				newSize = 22;
			} else if (c.getType() == ColumnType.BIT) {
				newType = ColumnType.CHAR;
				newSize = 1;
			} else {
				String msg = "OracleTableBuilder: unsupported column type: " + c.getType().getXMLName();
				throw new SchemaBuilderException(msg);
			}
		}
		
		ColumnBuilder builder = new ColumnBuilder(c);
		builder.setName(c.getName().toUpperCase());
		builder.setType(newType);
		builder.setSize(newSize);
		return builder.getColumn();
	}
	
    private boolean directlySupportedType(ColumnType type) {
		return type == ColumnType.CHAR ||
			   type == ColumnType.VARCHAR ||
			   type == ColumnType.DECIMAL ||
			   type == ColumnType.TIMESTAMP ||
			   type == ColumnType.LONGVARCHAR ||
			   type == ColumnType.LONGVARBINARY ||
			   type == ColumnType.BLOB ||
			   type == ColumnType.CLOB;
	}
	
    /**
     * Rebuilds the index with the same uniqueness and with upper-cased index and column names, so
     * they match the upper-cased columns.
     */
    private Index makeOracleIndex(Index index) throws SchemaBuilderException {
		IndexBuilder builder = new IndexBuilder(index.getName().toUpperCase(), index.isUnique());
		String[] columnNames = index.getColumnNames();
		for (int i = 0; i < columnNames.length; i++) builder.addColumn(columnNames[i].toUpperCase());
		return builder.makeIndex();
	}
	
}
