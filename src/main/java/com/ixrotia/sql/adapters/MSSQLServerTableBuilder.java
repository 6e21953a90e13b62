/*
 * Converts columns as tables are built for SQL Server: types that SQL Server handles directly pass
 * through unchanged, BLOB and CLOB are replaced by LONGVARBINARY and LONGVARCHAR, and any other
 * type stops the build with a SchemaBuilderException.
 */
package com.ixrotia.sql.adapters;

import com.ixrotia.sql.schema.Column;
import com.ixrotia.sql.schema.ColumnType;
import com.ixrotia.sql.schema.SchemaBuilderException;
import com.ixrotia.sql.schema.TableBuilder;

public class MSSQLServerTableBuilder extends TableBuilder {

    public MSSQLServerTableBuilder() {
        super(false);
    }

    public void addColumn(Column c) throws SchemaBuilderException {
        c = makeMSSQLServerColumn(c);
        super.addColumn(c);
    }

    private Column makeMSSQLServerColumn(Column c) throws SchemaBuilderException {
        // A converted column keeps its name, multibyte flag, size, default, null rule and
        // auto-increment flag; only its type changes.
        if (directlySupportedType(c.getType())) {
            return c;
        }
        else {
            ColumnType newType;
            int  newSize;
            if (c.getType() == ColumnType.BLOB) {
                newType = ColumnType.LONGVARBINARY;
                newSize = c.getSize();
            }
            else if (c.getType() == ColumnType.CLOB) {
                newType = ColumnType.LONGVARCHAR;
                newSize = c.getSize();
            }
            else {
              // UPDATE THIS WHEN ADDING A NEW VALID TYPE OR
              // WE COULD END HERE ALL THE TIME; SCARY!
              String msg = "MSSQLServerTableBuilder: unsupported column type: " + c.getType().getXMLName();
              throw new SchemaBuilderException(msg);
            }
            return new Column(c.getName(), newType, c.isMultibyte(), newSize, c.getDefault(), c.noNulls(), c.isAutoIncrement());
        }
    }

    /**
     * BLOB and CLOB are left out on purpose, so that they reach the conversion branch.
     */
    private boolean directlySupportedType(ColumnType type) {
        return type == ColumnType.CHAR ||
            type == ColumnType.VARCHAR ||
            type == ColumnType.BIT ||
            type == ColumnType.SMALLINT ||
            type == ColumnType.INTEGER ||
            type == ColumnType.TIMESTAMP ||
            type == ColumnType.LONGVARCHAR ||
            type == ColumnType.LONGVARBINARY ||
            type == ColumnType.DECIMAL;
    }
}
