/*
 * Produces the DDL and DML text that an adapter runs: table, index, column and key-reference
 * statements, and row copying between tables. It also answers type and auto-increment support
 * questions and supplies the SchemaBuilder for its dialect.
 */
package com.ixrotia.sql;

import com.ixrotia.sql.schema.Column;
import com.ixrotia.sql.schema.ColumnType;
import com.ixrotia.sql.schema.Index;
import com.ixrotia.sql.schema.Schema;
import com.ixrotia.sql.schema.SchemaBuilder;
import com.ixrotia.sql.schema.Table;
import com.ixrotia.sql.schema.changes.ColumnAlteredChange;

import java.util.Collection;

public interface SQLScriptMaker {

    public abstract String makeCreateAllScript(Schema schema);

    public abstract String[] makeCreateTableStatements(Table table);

    /**
     * The one-argument overload has no flag for this choice.
     */
    public abstract String[] makeCreateTableStatements(Table table, boolean dontCreateIdsBlock);

    public abstract String[] makeCreateReferencesScript(Collection c, Collection collection);

    public abstract String[] makeDropReferencesScript(Collection c, Collection collection);

    public abstract String makeAddColumnStatement(String tableName, Column c);

    public String makeModifyColumnStatement(String s, ColumnAlteredChange colChange);

    public abstract boolean supportsType(ColumnType columntype);

    public abstract boolean supportsAutoIncrement();

    public abstract SchemaBuilder makeSchemaBuilder();

    public abstract int getColumnSize(Column c);
    
    public String makeCreateIndexStatement(Table table, Index index);
    
    /**
     * UpgradeException extends SQLException, so a caller that catches SQLException also gets this
     * failure.
     */
    public abstract String makeCopyAllRowsStatement(Table t1, Table t2) throws UpgradeException;
}
