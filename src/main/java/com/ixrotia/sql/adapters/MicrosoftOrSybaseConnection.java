/*
 * Adapter for Microsoft or Sybase connections that merges standard JDBC foreign-key metadata with
 * references returned by stored procedures. Those procedures are looked up in the connected user's
 * schema and then in "dbo". Source and target reference lookups union the superclass results with
 * procedure rows, filter them by table name and sort them. Builders read from standard metadata
 * get the "cascade" rule when an older procedure lists their names. referencesNeedUpgrade decides,
 * from which procedure exists or whether any reference cascades, whether upgradeReferences drops
 * and recreates every reference.
 */
package com.ixrotia.sql.adapters;

import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.sql.schema.KeyReference;
import com.ixrotia.sql.schema.KeyReferenceBuilder;
import com.ixrotia.sql.schema.Schema;
import com.ixrotia.sql.schema.SchemaBuilderException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public abstract class MicrosoftOrSybaseConnection extends GenericConnection {

  public MicrosoftOrSybaseConnection(Connection connection,
                                     ConnectionPool conPool) {
    super(connection, conPool);
  }

  /**
   * Search order is the connected user's name first, then "dbo"; readNonStandardForeignKeyMetaData
   * and referencesNeedUpgrade both walk it in this order.
   */
  protected String[] getSchemaPath() throws SQLException {
    DatabaseMetaData meta = connection.getMetaData();
    String[] path = {meta.getUserName(), "dbo"};
    return path;
  }

  protected List getTableSourceReferences(Collection tableNames)
                                   throws SQLException {
    // The HashSet drops references found both in standard metadata and in procedure output, going
    // by KeyReference equality. The later sort needs KeyReference to be Comparable.
    Set refs = new HashSet(super.getTableSourceReferences(tableNames));
    Collection moreRefs = readNonStandardForeignKeyMetaData();
    Iterator it = moreRefs.iterator();
    while (it.hasNext()) {
      KeyReference ref = (KeyReference)it.next();
      // Only references whose referencing table is one of the requested names are added. The
      // procedure is executed again on every call.
      if (tableNames.contains(ref.getTableName())) refs.add(ref);
    }
    List result = new ArrayList(refs);
    Collections.sort(result);
    return result;
  }

  protected List getTableTargetReferences(Collection tableNames)
                                   throws SQLException {
    Set refs = new HashSet(super.getTableTargetReferences(tableNames));
    Collection moreRefs = readNonStandardForeignKeyMetaData();
    Iterator it = moreRefs.iterator();
    while (it.hasNext()) {
      KeyReference ref = (KeyReference)it.next();
      // This side filters on the referenced table instead, so a reference between two requested
      // tables appears in both the source and the target lists.
      if (tableNames.contains(ref.getReferencedTableName())) refs.add(ref);
    }
    List result = new ArrayList(refs);
    Collections.sort(result);
    return result;
  }

  /**
   * <p>Reads the foreign-key meta-data stored in the
   * EpiTIgetRefConstraintMetaData stored procedure.</p>
   *
   * @return all meta-data about foreign keys stored by the procedure,
   *         or an empty list if the procedure doesn't exist
   */
  protected List readNonStandardForeignKeyMetaData() throws SQLException {
    String procName = "EpiTIgetRefConstraintMetaData";
    String schemaName = null;
    String[] path = getSchemaPath();
    // The loop stops at the first match, so when both schemas hold the procedure the earlier
    // path entry (the current user's schema) is used.
    for (int i=0; i < path.length; i++) {
      if (procedureExists(path[i], procName)) {
        schemaName = path[i];
        break;
      }
    }
    // When neither schema has the procedure, an immutable empty list is returned, so callers merge
    // nothing.
    if (schemaName == null) return Collections.EMPTY_LIST;

    Statement s = connection.createStatement();
    try {
      // The procedure is invoked by its qualified name as a plain statement, for example
      // "dbo.EpiTIgetRefConstraintMetaData".
      ResultSet rs = s.executeQuery(schemaName + "." + procName);
      List result = new ArrayList();
      while (rs.next()) {
        String name = rs.getString("name");
        String from_table = rs.getString("from_table");
        KeyReferenceBuilder builder =
          new KeyReferenceBuilder(name, from_table);
        // Column lists arrive as comma-separated strings, so "a,b" becomes [a, b]. Their order
        // pairs them with the to_columns entries.
        builder.addColumns(split(",", rs.getString("from_columns")));
        builder.setReferencedTableName(rs.getString("to_table"));
        builder.addReferencedColumns(split(",", rs.getString("to_columns")));
        builder.setRule(rs.getString("constraint_rule"));
        result.add(builder.buildKeyReference());
      }
      return result;
    } catch (SchemaBuilderException e) {
      // Builder failures are rethrown as SQLException carrying only the exception's text, because
      // that is the only checked exception the method declares.
      throw new SQLException(e.toString());
    } finally {
      // Closing the statement also closes its result set, whether the read succeeded or failed.
      s.close();
    }
  }

  protected Map readRefConstraintMetaDataBuilders(String catalog,
                                                  String schemaName,
                                                  ResultSet rs)
     throws SQLException
  {
    // A null catalog passes this check and is treated like the current one.
    if (catalog != null && !catalog.equals(connection.getCatalog())) {
      String msg =
        "readRefConstraintMetaDataBuilders(): only implemented for current catalog";
      throw new RuntimeException(msg);
    }

    Map result = super.readRefConstraintMetaDataBuilders(catalog,
                                                         schemaName,
                                                         rs);
    // An empty map returns early, so the cascading-names procedure is never queried.
    if (result.size() == 0) return result;

    // This procedure is looked up only in the given schema, not along the search path.
    Set cascadeRefNames = getOldCascadingReferenceNames(schemaName);
    // set rules to cascade for references listed by the old stored procedure
    Iterator it = result.values().iterator();
    while (it.hasNext()) {
      KeyReferenceBuilder builder = (KeyReferenceBuilder)it.next();
      if (cascadeRefNames.contains(builder.getName())) {
        builder.setRule("cascade");
      }
    }
    return result;
  }

  /**
   * <P>Reads the reference names stored in the old
   * EpiTIgetCascadingRefNames stored procedure.</P>
   *
   * @return a set of all references with cascade delete rule
   */
  protected Set getOldCascadingReferenceNames(String schemaName)
     throws SQLException {
    String procName = "EpiTIgetCascadingRefNames";
    if (!procedureExists(schemaName, procName)) {
      return Collections.EMPTY_SET;
    }
    Statement s = connection.createStatement();
    try {
      ResultSet rs = s.executeQuery(schemaName + "." + procName);
      // A procedure that exists but returns no row is an error, unlike a missing procedure, which
      // yields an empty set.
      if (!rs.next()) {
        throw new SQLException("couldn't get cascading reference names");
      }
      int columnCount = rs.getMetaData().getColumnCount();
      Set result = new HashSet();
      // cascading ref are in columns 2 to ..Count
      for (int column=2; column <= columnCount; column++) {
        result.add(rs.getString(column));
      }
      return result;
    } finally {
      s.close();
    }
  }

  private List split(String delim, String string) {
    // StringTokenizer skips empty tokens, so "a,,b" yields [a, b] and "" yields an empty list.
    StringTokenizer tokens = new StringTokenizer(string, delim);
    List result = new ArrayList();
    while (tokens.hasMoreElements()) {
      result.add(tokens.nextElement());
    }
    return result;
  }

  public void upgradeReferences() throws SQLException {
    if (!referencesNeedUpgrade()) return;

    Schema schema = new Schema(this);

    // The Schema is read before anything is dropped, so references are recreated from that
    // snapshot of the tables.
    dropTableReferences(schema.getTableNames());
    createTableReferences(schema.getTablesAsList());
  }

  public boolean referencesNeedUpgrade() throws SQLException {
    String[] path = getSchemaPath();
    // Within each schema the new procedure is checked before the old one. If the user's schema has
    // the new one, no upgrade is reported even when "dbo" has the old one.
    for (int i=0; i < path.length; i++) {
      String schemaName = path[i];
      if (procedureExists(schemaName,
                          "EpiTIgetRefConstraintMetaData")) {
        return false;
      }
      if (procedureExists(schemaName,
                          "EpiTIgetCascadingRefNames")) {
        return true;
      }
    }
    // With neither procedure present, an upgrade is needed only when an existing reference already
    // uses the "cascade" rule.
    Iterator it = getAllReferences().iterator();
    while (it.hasNext()) {
      KeyReference reference = (KeyReference)it.next();
      if (reference.getRule().equals("cascade")) {
        return true;
      }
    }

    return false;
  }

}
