/*
 * Adapts the shared Microsoft/Sybase connection to SQL Server. When reading column metadata it
 * maps the national character types back to plain types. It lists tables along the schema path and
 * looks up roles, the owning schema and identity columns through metadata and system views. It
 * also issues SQL Server statements for identity insert and for dropping indexes and primary-key
 * constraints. Both constructors attach an MSSQLServerScriptMaker built around this connection, so
 * generated scripts use SQL Server syntax. The metadata helpers close their result sets or
 * statements in finally blocks.
 */
package com.ixrotia.sql.adapters;

import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.sql.schema.ColumnBuilder;
import com.ixrotia.sql.schema.ColumnType;
import com.ixrotia.sql.schema.Index;
import com.ixrotia.sql.schema.KeyReference;
import com.ixrotia.sql.schema.Table;
import com.ixrotia.sql.schema.changes.ChangeTolerences;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class MSSQLServerConnection extends MicrosoftOrSybaseConnection {

  /**
   * Delegates with a null connection pool.
   */
  public MSSQLServerConnection(Connection conn) {
    this(conn, null);
  }

  public MSSQLServerConnection(Connection conn, ConnectionPool cp) {
    super(conn, cp);
    // The script maker gets this connection so that it can ask, for example, whether UTF-8 is
    // supported when choosing character types.
    scriptMaker = new MSSQLServerScriptMaker(this);
  }

  /**
   * Starts from the superclass builder and collapses nvarchar, nchar and ntext to VARCHAR, CHAR
   * and LONGVARCHAR. The script maker's getSQLType turns them back into the national types when
   * the column is multibyte and UTF-8 is supported.
   */
  protected ColumnBuilder newColumnBuilder(ResultSet r, String autoIncrementName, boolean supportsUTF8) throws SQLException {
    ColumnBuilder cb = super.newColumnBuilder(r, autoIncrementName, supportsUTF8);
    String tname = r.getString("TYPE_NAME");
    if ("nvarchar".equalsIgnoreCase(tname))
    {
      cb.setType(ColumnType.VARCHAR);
    }
    else if ("nchar".equalsIgnoreCase(tname))
    {
      cb.setType(ColumnType.CHAR);
    }
    else if ("ntext".equalsIgnoreCase(tname))
    {
      cb.setType(ColumnType.LONGVARCHAR);
    }
    // Reads the size after the remapping, and only for types whose needSize() is true, so an
    // nvarchar(40) column becomes VARCHAR with size 40.
    ColumnType type = cb.getType();
    if (type.needSize()) {
      cb.setSize(r.getInt("COLUMN_SIZE"));
    }
    return cb;
  }

  /**
   * Members of db_owner get every base table along the schema path; any other user falls back to
   * the superclass listing.
   */
  public String[] listMyTables() throws SQLException {
    if (hasRole("db_owner"))
    {
      return listTables(getSchemaPath());
    }
    else
    {
      return super.listMyTables();
    }
  }

  /**
   * Turning identity_insert on lets explicit values be written into the identity column of tname.
   * The name goes into the statement as given, so it must already be a valid identifier.
   */
  public void disableAutoIncrement(String tname) throws SQLException {
    super.disableAutoIncrement(tname);
    exec("set identity_insert "+tname+" on");
  }

  /**
   * SQL Server allows identity_insert on only one table per session, so each disable call must be
   * paired with this call before another table is switched.
   */
  public void enableAutoIncrement(String tname) throws SQLException {
    super.enableAutoIncrement(tname);
    exec("set identity_insert "+tname+" off");
  }

  /**
   * Collects base tables, where TABLE_TYPE is exactly "TABLE", from every schema in schemaPath,
   * using the current catalog when catalogs are supported. The TreeSet sorts the names by
   * stringComparator and merges a name that appears in two schemas into one entry.
   */
  protected String[] listTables(String[] schemaPath) throws SQLException {
    DatabaseMetaData meta;
    meta = connection.getMetaData();
    String catalog = null;
    if (supportsCatalogs()) {
      catalog = connection.getCatalog();
    }
    SortedSet tableNames = new TreeSet(stringComparator);
    for (int i=0 ; i<schemaPath.length ; i++) {
      ResultSet r = meta.getTables(catalog, schemaPath[i], null, null);
      try {
        while (r.next()) {
          String type = r.getString("TABLE_TYPE");
          if ("TABLE".equals(type)) {
            String tableName = r.getString("TABLE_NAME");
            tableNames.add(tableName);
          }
        }
      }
      finally {
        r.close();
      }
    }
    
    return (String[])tableNames.toArray(new String[tableNames.size()]);
  }

  /**
   * Returns true when the JDBC user name is a member of the group named roleName. The query joins
   * sysusers to itself through sysmembers, and a query with no rows gives false.
   */
  protected boolean hasRole(String roleName) throws SQLException {
    DatabaseMetaData meta = connection.getMetaData();
    String sql = "select g.name from dbo.sysusers u, dbo.sysmembers m, dbo.sysusers g "+
                 "where u.name=? and g.name=? and u.uid=m.memberuid and m.groupuid=g.uid";
    PreparedStatement s = connection.prepareStatement(sql);
    try {
      s.setString(1, meta.getUserName());
      s.setString(2, roleName);
      ResultSet r = s.executeQuery();
      if (r.next()) return true;
      return false;
    }
    finally {
      s.close();
    }
  }

  /**
   * Finds each schema that holds a base table named tableName, then returns the first of them in
   * getSchemaPath() order, or null if none is on the path. With path {dbo, app} and the table in
   * both schemas, dbo is returned.
   */
  protected String getTableSchema(String catalog, String tableName) throws SQLException {
    DatabaseMetaData meta;
    meta = connection.getMetaData();
    
    ResultSet r = meta.getTables(catalog, null, tableName, null);
    Set schemas = new HashSet();
    try {
      while (r.next()) {
        String type = r.getString("TABLE_TYPE");
        if ("TABLE".equals(type)) {
          schemas.add(r.getString("TABLE_SCHEM"));
        }
      }
    }
    finally {
      r.close();
    }
    String[] path = getSchemaPath();
    for (int i=0 ; i<path.length ; i++) {
      if (schemas.contains(path[i])) {
        return path[i];
      }
    }
    return null;
  }

  /**
   * Finds the identity column by testing columnproperty ISIDENTITY on every column of the table.
   * It returns null when no column matches and throws SQLException when a second row matches.
   */
  protected String getAutoIncrementColumnName(String catalog, String schema, String tableName) throws SQLException {
    String sql = "select COLUMN_NAME from INFORMATION_SCHEMA.COLUMNS "+
                 "where TABLE_CATALOG=? and TABLE_SCHEMA=? and TABLE_NAME=? "+
                 "and columnproperty(object_id(?),COLUMN_NAME,'ISIDENTITY')<>0";
    PreparedStatement s = connection.prepareStatement(sql);
    try {
      s.setString(1, catalog);
      s.setString(2, schema);
      s.setString(3, tableName);
      // object_id needs the three-part name, for example sales.dbo.orders.
      s.setString(4, catalog+"."+schema+"."+tableName);
      ResultSet r = s.executeQuery();
      if (!r.next()) return null;
      String result = r.getString(1);
      if (r.next()) {
        String msg = "more than on auto-increment column";
        throw new SQLException(msg);
      }
      return result;
    }
    finally {
      s.close();
    }
  }

  /**
   * Table-name case sensitivity follows the driver's supportsMixedCaseIdentifiers, and differences
   * in index and key-reference order are set to be ignored.
   */
  public ChangeTolerences getChangeTolerences() throws SQLException {
    boolean mixed = connection.getMetaData().supportsMixedCaseIdentifiers();
    ChangeTolerences t = new ChangeTolerences(this);
    t.setCaseSensitiveTableNames(mixed);
    t.setIgnoreIndexOrder(true);
    t.setIgnoreKeyReferenceOrder(true);    
    return t;
  }

  /**
   * SQL Server keeps a primary key as a constraint, so the index whose name equals the primary
   * key's name is removed with alter table drop constraint and not with drop index. A failure is
   * rethrown as a new SQLException that carries only the message, and any remaining indexes are
   * not dropped.
   */
  public void dropIndexes(Table table) throws SQLException {
    Index[] allIndexes = table.getIndexes();
    Index primaryKey = table.getPrimaryKey();
    for(int i=0;i<allIndexes.length;i++){
      if (primaryKey != null && primaryKey.getName()!= null && primaryKey.getName().equals(allIndexes[i].getName())) {
        Statement s = null;
        try {
          s = connection.createStatement();
          s.executeUpdate("Alter table "+table.getName()+" drop constraint "+ primaryKey.getName()); 
        } catch(SQLException e) {
          throw new SQLException(e.getMessage());
        } finally {
          try {
            if (s != null) {
              s.close();
            }
          } catch(SQLException sqle){
          }
        }
      }
      else {
        Statement s = null;
        try {
          s = connection.createStatement();
          // Uses the table.index form, for example drop index orders.ix_date.
          String sql = "drop index "+table.getName()+"."+allIndexes[i].getName();
          s.executeUpdate(sql);
        } catch(SQLException e) {
          throw new SQLException(e.getMessage());
        } finally {
          try {
            if (s != null) {
              s.close();
            }
          } catch(SQLException sqle){
          }
        }
     }
    }
  }

  public boolean createReferences(Set keyReferences) throws SQLException {
    checkForCascadingDelete(keyReferences);
    return super.createReferences(keyReferences);
  }

  /**
   * When the product version is null or starts with "7", any reference whose rule is "cascade"
   * fails the whole set before anything is created; other versions are not checked.
   */
  private void checkForCascadingDelete(Set keyReferences) throws SQLException {
    String dbVersion = connection.getMetaData().getDatabaseProductVersion();
    if (dbVersion == null || dbVersion.startsWith("7")) {
      Iterator it = keyReferences.iterator();
      while (it.hasNext()) {
        KeyReference reference = (KeyReference)it.next();
        if (reference.getRule().equals("cascade")) {
          throw new SQLException("cascading delete not supported for this database");
        }
      }
    }
  }

  /**
   * Strips one outer pair of parentheses from numeric defaults, so "(0)" becomes "0" but "((0))"
   * becomes "(0)".
   */
  protected String getColumnDefault(ColumnType type, boolean noNulls, ResultSet columnRs)
      throws SQLException {

    String result = super.getColumnDefault(type, noNulls, columnRs);
    if (type.isNumberType() && result != null) {
      if (result.startsWith("(") && result.endsWith(")")) {
        result = result.substring(1, result.length() - 1);
      }
    }

    return result;
  }
}
