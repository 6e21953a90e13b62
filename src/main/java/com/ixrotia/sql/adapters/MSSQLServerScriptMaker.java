/*
 * Generates SQL Server DDL and data-copy scripts. It maps column types to SQL Server type names,
 * adds identity clauses and named primary-key constraints, and ends each statement with a go batch
 * separator. For upgrades it builds insert-select copies that fill nulls in columns becoming NOT
 * NULL, and ALTER COLUMN statements. For character columns, type mapping asks the connection
 * passed to the constructor whether UTF-8 is supported.
 */
package com.ixrotia.sql.adapters;

import com.ixrotia.sql.SQLConnection;
import com.ixrotia.sql.schema.Column;
import com.ixrotia.sql.schema.ColumnType;
import com.ixrotia.sql.schema.Index;
import com.ixrotia.sql.schema.SchemaBuilder;
import com.ixrotia.sql.schema.Table;
import com.ixrotia.sql.schema.changes.ColumnAlteredChange;
import com.garderen.portal.log.LogWrapper;

import java.sql.SQLException;

public class MSSQLServerScriptMaker extends MicrosoftOrSybaseScriptMaker {

    /**
     * Creates a script maker without a connection.
     */
    public MSSQLServerScriptMaker()
    {
    }
    
    public MSSQLServerScriptMaker(SQLConnection sqlConn) {
        super(sqlConn);
    }


  private static final LogWrapper LOG = new LogWrapper(MSSQLServerScriptMaker.class,"com.ixrotia.sql.adapters");

    /**
     * SQL Server identifiers are limited to 128 characters.
     */
    int getMaxIdentifierLength() {
        return 128;
    }

    /**
     * Only these eleven types are reported as supported.
     */
    public boolean supportsType(ColumnType type) {
        return type == ColumnType.CHAR ||
            type == ColumnType.VARCHAR ||
            type == ColumnType.BIT ||
            type == ColumnType.SMALLINT ||
            type == ColumnType.INTEGER ||
            type == ColumnType.TIMESTAMP ||
            type == ColumnType.LONGVARCHAR ||
            type == ColumnType.LONGVARBINARY ||
            type == ColumnType.DECIMAL ||
            type == ColumnType.BLOB ||
            type == ColumnType.CLOB;

    }

    public boolean supportsAutoIncrement() {
        return true;
    }

    /**
     * Requires the table to have a primary key. The constraint is named after the key index, which
     * is what lets dropIndexes in the connection drop it by that name.
     */
    protected String makePrimaryKeySQL(Table t) {
        Index pkey = t.getPrimaryKey();
        return "constraint " + pkey.getName() + " primary key(" + pkey.getColumnNameList() + ")";
    }

    /**
     * identity(1,1) starts at 1 and steps by 1, and it is placed before the ending that the
     * superclass produces.
     */
    protected String makeCreateTableColumnEnding(Column c) {
        String sql = super.makeCreateTableColumnEnding(c);
        if (c.isAutoIncrement()) {
            return " identity(1,1)" + sql;
        }
        return sql;
    }

    /**
     * "go" is the batch separator read by SQL Server tools; a blank line follows it.
     */
    protected String getScriptStatementTerminator() {
        return "go\n\n";
    }

    /**
     * Character types become ntext, nvarchar or nchar only when the connection supports UTF-8 and
     * the column is multibyte. If supportsUTF8 throws, the error is logged and control falls
     * through to type.getSQLName(), so LONGVARCHAR then gets its generic name instead of text.
     */
    protected String getSQLType(Column column) {
        ColumnType type = column.getType();
        if (type == ColumnType.LONGVARCHAR) {
            try {
                if (sqlConn.supportsUTF8() &&
                    column.isMultibyte()) {
                    return "ntext";
                }
                else {
                    return "text";
                }
            }
            catch (SQLException sqlExp) { LOG.error("SQLException raised while getting supportsUTF8() for MS SQLServer", sqlExp); }
        }
        else if (type == ColumnType.VARCHAR) {
            try {
                if (sqlConn.supportsUTF8() &&
                    column.isMultibyte()) {
                    return "nvarchar";
                }
            }
            catch (SQLException sqlExp) { LOG.error("SQLException raised while getting supportsUTF8() for MS SQLServer", sqlExp); }
        }
        else if (type == ColumnType.CHAR) {
            try {
                if (sqlConn.supportsUTF8() &&
                    column.isMultibyte()) {
                    return "nchar";
                }
            }
            catch (SQLException sqlExp) { LOG.error("SQLException raised while getting supportsUTF8() for MS SQLServer", sqlExp); }
        }
        else if (type == ColumnType.LONGVARBINARY) {
            return "image";
        }
        else if (type == ColumnType.TIMESTAMP) {
            // SQL Server's own timestamp type is a row version, so date-time values need datetime.
            return "datetime";
        }
        return type.getSQLName();
    }

    /**
     * Returns the fixed byte widths of int, bit and smallint; every other type defers to the
     * superclass.
     */
    public int getColumnSize(Column column) {
        ColumnType type = column.getType();
        if (type == ColumnType.INTEGER) {
            return 4;
        }
        if (type == ColumnType.BIT) {
            return 1;
        }
        if (type == ColumnType.SMALLINT) {
            return 2;
        }

        return super.getColumnSize(column);
    }


  /**
   * Builds "insert into new (cols) select cols from old" over the columns from getExistingColumns.
   * A column that changes from nullable to NOT NULL is wrapped as "case when c is NULL then <safe
   * value> else c end", so rows holding nulls still meet the new constraint. With columns a and b,
   * where b becomes NOT NULL: insert into t2 (a, b) select a, case when b is NULL then ... else b
   * end from t1.
   */
  public String makeCopyAllRowsStatement(Table oldTable, Table newTable) throws MSSQLServerUpgradeException{
   	StringBuffer sql = new StringBuffer();
   	sql.append("insert into " + newTable.getName() + " ("+newline());
   	Column[] columns = getExistingColumns(oldTable, newTable);
   	
   	for (int i = 0; i < columns.length; i++) {
   		sql.append(" " + columns[i].getName());
   		if (i == columns.length -1) {
   			sql.append(newline() + ")");
   		} else {
   			sql.append("," + newline() + "");
   		}
   	}   
   	
   	sql.append(" select ");
   	
	for (int i = 0; i < columns.length; i++) {	
		if (isNullableChanged(oldTable.getColumn(columns[i].getName()),newTable.getColumn(columns[i].getName()))){
	        sql.append(" case when " + columns[i].getName() + " is NULL then "+insertSafeValueInColumn(newTable,columns[i])+" else "+ columns[i].getName()+" end ");			
		}
		else {
		    sql.append(" " + columns[i].getName());
		}	
		if (i == columns.length -1) {
			sql.append(newline() + " from " + oldTable.getName() );
		} else {
			sql.append("," + newline() + "");
		}		
	}
   	return sql.toString();
  }
    
	/**
	 * True only for a change from nullable to NOT NULL; the reverse change, or no change, gives
	 * false.
	 */
	protected boolean isNullableChanged(Column oldColumn, Column newColumn) {
		boolean oldNull = oldColumn.noNulls();
		boolean newNull = newColumn.noNulls();
		if (!oldNull && newNull) 
			return true;
		return false;
	}
	/**
	 * Quotes the new table's default, so 5 becomes '5'. Without a default, it converts NEWID() to
	 * VARCHAR of the column's size.
	 */
	protected String insertSafeValueInColumn(Table table, Column column) {
		String defaultValue = (table.getColumn(column.getName())).getDefault();
		if (defaultValue != null && !"".equals(defaultValue) ) {
			defaultValue = "'" + defaultValue +"'";				
		} else {		    
		    int columnSize = column.getSize();
		    // A size of 0 is raised to 1 so that VARCHAR(0) is never emitted.
		    if(columnSize == 0)
		    {
		        columnSize = 1;
		    }

		    defaultValue = "CONVERT(VARCHAR(" + columnSize + "), NEWID())";
		}
		return defaultValue;			
	}
    
	

    public SchemaBuilder makeSchemaBuilder() {
        return new MSSQLServerSchemaBuilder();
    }

    
    
    /**
     * Appends an ALTER COLUMN clause to the superclass statement. Sized string types get (size),
     * types with decimal places get (getColumnSize, decimal places), and all other types get the
     * bare type; then NOT NULL or NULL follows. A VARCHAR column of size 50 that allows no nulls
     * gives " ALTER COLUMN name <type> (50) NOT NULL ". The old column name is used throughout.
     */
    public String makeModifyColumnStatement(String table,ColumnAlteredChange columnChange){
        String sql = super.makeModifyColumnStatement(table,columnChange);
        Column oldColumn = columnChange.getOldColumn();
        Column newColumn = columnChange.getNewColumn();
        String typeString = this.getSQLType(newColumn); 
        if (newColumn.getType().isStringType() && newColumn.getType().needSize()) {
            sql += " ALTER COLUMN "  + oldColumn.getName() + " " + typeString + " (" + newColumn.getSize() + ")";
        }
        else if (newColumn.getType().canHaveDecimalPlaces()) {
            sql += " ALTER COLUMN "  + oldColumn.getName() + " " + typeString + " (" + getColumnSize(newColumn) + ", " + newColumn.getDecimalPlaces() + ")";
        }
        else {
            sql += " ALTER COLUMN "  + oldColumn.getName() + " " + typeString;
        }
        // We are now done with type
        if (newColumn.noNulls()) {
            sql += " NOT NULL ";
        }
        else {
            sql += " NULL";
        }
		// A changed, non-null default is added as a separate ALTER TABLE ... ADD DEFAULT on a new
		// line, with single quotes doubled, so O'Neil becomes 'O''Neil'.
		if (columnChange.defaultChanged() && newColumn.getDefault() != null) {
			sql += newline() + "ALTER TABLE " + table + " ADD DEFAULT '" + newColumn.getDefault().replace("'", "''") + "' FOR " + oldColumn.getName();
		}
        return sql;
    }
}
