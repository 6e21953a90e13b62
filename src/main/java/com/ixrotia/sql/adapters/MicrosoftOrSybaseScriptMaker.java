/*
 * Generates Transact-SQL scripts that create and drop foreign-key references for SQL Server and
 * Sybase. Non-cascading references go through the generic script maker. References whose rule is
 * "cascade" are enforced by generated triggers. For each affected table, the scripts drop and
 * regenerate up to three triggers: an insert/update check on the referencing table, an update ban
 * on the referenced table, and a cascading delete on the referenced table. Each script ends by
 * rewriting a stored procedure that lists every cascade reference, so the connection class can
 * read them back. A dropped-only table keeps no trigger once its last reference is gone.
 */
package com.ixrotia.sql.adapters;

import com.ixrotia.sql.SQLConnection;
import com.ixrotia.sql.schema.KeyReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * <p>Common functions for generating Transact-SQL (Microsoft SQL Server and
 * Sybase) scripts.
 */
public abstract class MicrosoftOrSybaseScriptMaker extends GenericScriptMaker {

  /**
   * These two procedure names must match the names MicrosoftOrSybaseConnection looks up when
   * reading references back.
   */
  static final String oldCascadeStoredProcedureName = "EpiTIgetCascadingRefNames";

  static final String refConstraintMetaDataStoredProcedureName =
    "EpiTIgetRefConstraintMetaData";

  // column data type names
  protected static final String NVARCHAR = "nvarchar";
  protected static final String NCHAR = "nchar";
  protected static final String NTEXT = "ntext";
  protected static final String TEXT = "text";
  protected static final String DATETIME = "datetime";
  protected static final String IMAGE = "image";

  public MicrosoftOrSybaseScriptMaker() {}

  public MicrosoftOrSybaseScriptMaker(SQLConnection sqlConn) {
    super(sqlConn);
  }

  /**
   * Used to truncate generated trigger names.
   */
  abstract int getMaxIdentifierLength();

  public String[] makeCreateReferencesScript(Collection currentReferences,
                                             Collection newReferences) {
    assertNoOverlappingRefNames(currentReferences, newReferences);

    List allCascadeReferences =
      findRefsWithRule(currentReferences, "cascade");
    // Cascade references from both the current and the new set are gathered so that triggers and
    // the stored list reflect the full resulting state.
    allCascadeReferences.addAll(findRefsWithRule(newReferences, "cascade"));

    List currentNonCascadeRefs = new ArrayList(currentReferences);
    // removeAll uses equals, so each cascade reference is withheld from the generic constraint
    // script and is implemented only by triggers.
    currentNonCascadeRefs.removeAll(allCascadeReferences);
    List newNonCascadeRefs = new ArrayList(newReferences);
    newNonCascadeRefs.removeAll(allCascadeReferences);

    List script = new ArrayList();
    script.addAll(Arrays.asList(
      super.makeCreateReferencesScript(currentNonCascadeRefs,
                                       newNonCascadeRefs)));
    // Triggers are rebuilt only for tables touched by newly added cascade references, but each
    // trigger covers every cascade reference on its table.
    script.addAll(makeRegenerateTriggersScript(
      findRefsWithRule(newReferences, "cascade"),
      allCascadeReferences));
    // The metadata procedure is always rewritten last, after the triggers it describes.
    script.addAll(makeStoreReferenceMetaDataScript(allCascadeReferences));

    String[] result = new String[script.size()];
    return (String[])script.toArray(result);
  }

  /** Execute one statement after the next. */
  public String[] makeDropReferencesScript(Collection currentRefs,
                                           Collection droppedReferenceNames) {
    List script = new ArrayList();

    String[] dropRefsScript = super.makeDropReferencesScript(currentRefs,
                                                             droppedReferenceNames);
    script.addAll(Arrays.asList(dropRefsScript));

    List droppedRefs = findRefsByName(currentRefs, droppedReferenceNames);
    List keptCascadeRefs = findRefsWithRule(currentRefs, "cascade");
    // Cascade references that survive the drop are the only ones left in the regenerated triggers
    // and the stored list.
    keptCascadeRefs.removeAll(droppedRefs);

    // The tables of every dropped reference, cascading or not, have their triggers rebuilt. A
    // table left with no cascade references ends up with its triggers dropped and none created.
    script.addAll(makeRegenerateTriggersScript(droppedRefs, keptCascadeRefs));
    script.addAll(makeStoreReferenceMetaDataScript(keptCascadeRefs));

    String[] result = new String[script.size()];
    return (String[])script.toArray(result);
  }

  protected String makeDropKeyReferenceStatement(KeyReference ref) {
    // The existence check lets the drop script run even when the constraint is already gone, for
    // example when it was trigger-only.
    return makeObjectExistsSQL(ref.getName(),
                               super.makeDropKeyReferenceStatement(ref));
  }

  private List makeRegenerateTriggersScript(Collection changedReferences,
                                            Collection currentReferences) {
    // Referencing tables need the existence-check trigger, while referenced tables need the update
    // and delete triggers.
    List changedSourceTables = getSourceTableNames(changedReferences);
    List changedTargetTables = getTargetTableNames(changedReferences);
    ArrayList result = new ArrayList();
    result.addAll(makeRegenerateCheckForeignKeysExistTriggersScript(
      changedSourceTables, currentReferences));
    result.addAll(makeRegenerateDisallowUpdateTriggersScript(
      changedTargetTables, currentReferences));
    result.addAll(makeRegenerateDeleteTriggersScript(
      changedTargetTables, currentReferences));
    return result;
  }

  private List makeRegenerateCheckForeignKeysExistTriggersScript(
    Collection changedTableNames, Collection allRefs)
  {
    List script = new ArrayList();
    Iterator it = changedTableNames.iterator();
    while (it.hasNext()) {
      String tableName = (String)it.next();
      List refs = findRefsWithSourceTable(allRefs, tableName);
      // Each trigger is rebuilt from all references on the table, not just the changed ones,
      // because a table has a single trigger of each kind.
      script.addAll(makeCheckForeignKeysExistTriggerScript(tableName, refs));
    }
    return script;
  }

  private List makeRegenerateDisallowUpdateTriggersScript(
    Collection changedTableNames, Collection allRefs)
  {
    List script = new ArrayList();
    Iterator it = changedTableNames.iterator();
    while (it.hasNext()) {
      String tableName = (String)it.next();
      List refs = findRefsWithTargetTable(allRefs, tableName);
      script.addAll(makeDisallowUpdateTriggerScript(tableName, refs));
    }
    return script;
  }

  private List makeRegenerateDeleteTriggersScript(
    Collection changedTableNames, Collection allRefs)
  {
    List script = new ArrayList();
    Iterator it = changedTableNames.iterator();
    while (it.hasNext()) {
      String tableName = (String)it.next();
      List triggerRefs = findRefsWithTargetTable(allRefs, tableName);
      script.addAll(makeCascadingDeleteTriggerScript(tableName, triggerRefs));
    }
    return script;
  }

  private List makeCheckForeignKeysExistTriggerScript(String sourceTableName,
                                                      List refs) {
    // The drop always comes first, so an empty reference list leaves the table with no trigger of
    // this kind.
    String triggerName = makeTriggerName(sourceTableName, "_fk_t");

    List result = new ArrayList();
    result.add(makeDropTriggerStatement(triggerName));
    if (refs.size() == 0) return result;

    StringBuffer triggerBuf = new StringBuffer();
    List sourceColumnNames = getSourceColumnNames(refs);
    // The trigger body runs only when one of the referencing columns appears in the update.
    triggerBuf.append("create trigger " + triggerName + "\n" +
                      "  on " + sourceTableName + "\n" +
                      "  for insert,update as\n" +
                      "    if " + makeColumnsUpdatedCondition(sourceColumnNames) +
                      "\n  begin\n" +
                      "    declare @found int\n" +
                      "    declare @inserted int\n" +
                      "    declare @msg varchar(1000)\n");
    Iterator it=refs.iterator();
    while (it.hasNext()) {
      KeyReference ref = (KeyReference)it.next();
      // Rows whose key columns include a null are not counted, so they are exempt from the check.
      triggerBuf.append(
        "    select @inserted = count(*) from inserted\n" +
        makeRefNotNullWhereClause("inserted", ref));
      String message = "insert or update disallowed due to " +
          ref.getName() + " constraint";
      // The equality join with the referenced table counts matched rows. If 5 rows were inserted
      // with non-null keys and only 4 match, @found (4) differs from @inserted (5), and the whole
      // transaction is rolled back.
      triggerBuf.append(
        "    select @found = count(*)\n" +
        "         from inserted, " + ref.getReferencedTableName() + "\n" +
        makeRefWhereClause("inserted", ref.getReferencedTableName(),
                           ref) +
        "    if @found!=@inserted\n" +
        "    begin\n" +
        "      rollback transaction\n" +
        "      select @msg='" + message + ": inserted='+convert(varchar,@inserted)+', found='+convert(varchar,@found)\n" +
        "      raiserror 99999 @msg\n" +
        "    end\n");
    }
    triggerBuf.append("  end\n");
    result.add(triggerBuf.toString());
    return result;
  }

  private List makeDisallowUpdateTriggerScript(String targetTableName,
                                               List refs) {
    String triggerName = makeTriggerName(targetTableName, "_upd_t");

    List result = new ArrayList();
    result.add(makeDropTriggerStatement(triggerName));
    if (refs.size() == 0) return result;

    List targetColumnNames = getTargetColumnNames(refs);
    // Any update that touches a referenced column is rejected, even if the value does not change
    // or no row refers to it.
    result.add("create trigger " + triggerName + "\n" +
               "  on " + targetTableName + "\n" +
               "  for update as\n" +
               "    if " + makeColumnsUpdatedCondition(targetColumnNames) +
               "\n    begin\n" +
               "      rollback transaction\n" +
               "      raiserror 99999 'update of table " + targetTableName +
               " disallowed due to foreign key constraint'\n" +
               "    end\n");
    return result;
  }

  private List makeCascadingDeleteTriggerScript(String tableName, Collection refs) {
    String triggerName = makeTriggerName(tableName, "_del_t");

    List result = new ArrayList();
    result.add(makeDropTriggerStatement(triggerName));
    if (refs.size() == 0) return result;

    StringBuffer triggerBuf = new StringBuffer();
    triggerBuf.append("create trigger " + triggerName + "\n" +
                      "  on " + tableName + "\n" +
                      "  for delete as begin\n");
    Iterator it = refs.iterator();
    while (it.hasNext()) {
      KeyReference ref = (KeyReference)it.next();
      String sourceTable = ref.getTableName();
      // For each cascade reference into this table, the referencing rows that match the deleted
      // keys are deleted as well.
      triggerBuf.append(
        "    delete " + sourceTable + "\n" +
        "      from " + sourceTable + ", deleted\n");
      triggerBuf.append(makeRefWhereClause(ref.getTableName(), "deleted", ref));
    }
    triggerBuf.append("  end\n");
    result.add(triggerBuf.toString());
    return result;
  }

  /**
   * Columns are paired by position, so getReferences must supply at least as many entries as
   * getColumns. For columns (a, b), references (x, y), source "inserted" and target "T", the
   * result is "where inserted.a = T.x and inserted.b = T.y", one condition per line.
   */
  private String makeRefWhereClause(String sourceTableName,
                                    String targetTableName,
                                    KeyReference ref) {
    StringBuffer buf = new StringBuffer();
    Iterator sourceIt = ref.getColumns().iterator();
    Iterator targetIt = ref.getReferences().iterator();
    boolean firstTime = true;
    while (sourceIt.hasNext()) {
      String sourceColName = (String)sourceIt.next();
      String targetColName = (String)targetIt.next();
      if (firstTime) {
        buf.append("      where ");
      } else {
        buf.append("        and ");
      }
      buf.append(sourceTableName + "." + sourceColName + " = " +
                      targetTableName + "." + targetColName + "\n");
      firstTime = false;
    }
    return buf.toString();
  }

  private String makeRefNotNullWhereClause(String tableName, KeyReference ref) {
    StringBuffer buf = new StringBuffer();
    boolean firstTime = true;
    Iterator sourceIt = ref.getColumns().iterator();
    while (sourceIt.hasNext()) {
      String sourceColName = (String)sourceIt.next();
      if (firstTime) {
        buf.append("      where ");
      } else {
        buf.append("        and ");
      }
      // All key columns must be non-null for a row to be counted as a reference to check.
      buf.append(tableName + "." + sourceColName + " is not null\n");
      firstTime = false;
    }
    return buf.toString();
  }

  /**
   * For [a, b] this returns " update(a) or update(b)". The leading space separates it from the
   * "if" it follows.
   */
  private String makeColumnsUpdatedCondition(List columnNames) {
    StringBuffer buf = new StringBuffer();
    boolean firstTime = true;
    Iterator it = columnNames.iterator();
    while (it.hasNext()) {
      String columnName = (String)it.next();
      if (!firstTime) buf.append(" or");
      buf.append(" update(" + columnName + ")");
      firstTime = false;
    }
    return buf.toString();
  }

  private String makeTriggerName(String tableName, String suffix) {
    String triggerName = tableName + suffix;
    // The table name is cut so that the name plus suffix fits exactly. With a limit of 30 and
    // suffix "_fk_t", a 40-character table keeps its first 25 characters.
    if (triggerName.length() > getMaxIdentifierLength()) {
      triggerName = tableName.substring(0, getMaxIdentifierLength()
                                           - suffix.length())
                    + suffix;
    }
    return triggerName;
  }

  private String makeDropTriggerStatement(String triggerName) {
    return makeObjectExistsSQL(triggerName,
                               "drop trigger " + triggerName);
  }

  private List makeStoreReferenceMetaDataScript(Collection refsToStore) {
    List refs = new ArrayList(refsToStore);
    // Sorting copies the caller's collection first, so the remove(0) below does not touch it, and
    // the procedure text stays the same for the same reference set.
    Collections.sort(refs);

    List script = new ArrayList();
    // Both the old and the current procedure are dropped, so after any script only the current
    // format can remain.
    script.add(
      makeObjectExistsSQL(oldCascadeStoredProcedureName,
                          "drop procedure " + oldCascadeStoredProcedureName));
    script.add(
      makeObjectExistsSQL(refConstraintMetaDataStoredProcedureName,
                          "drop procedure " + refConstraintMetaDataStoredProcedureName));
    // With no cascade references, no procedure is recreated, and the connection reads its absence
    // as an empty list.
    if (refs.size() == 0) return script;

    StringBuffer sql = new StringBuffer();
    sql.append("create procedure " + refConstraintMetaDataStoredProcedureName + " as\n");
    KeyReference firstRef = (KeyReference)refs.remove(0);
    // Only the first select carries the column aliases the reader looks up (name, from_table,
    // from_columns, to_table, to_columns, constraint_rule); each later union row takes its column
    // names from it. The reader splits the two column lists on commas.
    sql.append(
      "  select " + quote(firstRef.getName()) + " name, " +
      quote(firstRef.getTableName()) + " from_table, " +
      quote(firstRef.getColumnNames()) + " from_columns, " +
      quote(firstRef.getReferencedTableName()) + " to_table, " +
      quote(firstRef.getReferencedColumnNames()) + " to_columns, " +
      quote(firstRef.getRule()) + " constraint_rule\n");
    Iterator it = refs.iterator();
    while (it.hasNext()) {
      KeyReference ref = (KeyReference)it.next();
      sql.append(
        "  union select " + quote(ref.getName()) + ", " +
        quote(ref.getTableName()) + ", " + quote(ref.getColumnNames()) + ", " +
        quote(ref.getReferencedTableName()) + ", " +
        quote(ref.getReferencedColumnNames()) + "," + quote(ref.getRule()) +
        "\n");
    }
    script.add(sql.toString());
    return script;
  }

  private String makeObjectExistsSQL(String objectName, String sql) {
    // The lookup matches objects owned by the current user or by dbo, the same two owners the
    // connection searches.
    return "if exists(\n" +
           "  select name from sysobjects\n" +
           "    where uid in (user_id(user), user_id('dbo')) and name='" +
           objectName + "')\n" + "begin\n" +
           "  " + sql + "\n" + "end";
  }

  private List getSourceColumnNames(List refs) {
    // A set removes duplicates, so a column shared by several references appears once in the
    // update condition. The sort keeps the script order stable.
    Set names = new HashSet();
    Iterator it = refs.iterator();
    while (it.hasNext()) {
      KeyReference ref = (KeyReference)it.next();
      Iterator it2 = ref.getColumns().iterator();
      while (it2.hasNext()) {
        String columnName = (String)it2.next();
        names.add(columnName); // not duplicate
      }
    }

    List result = new ArrayList(names);
    Collections.sort(result);
    return result;
  }

  private List getTargetColumnNames(List refs) {
    // Same as getSourceColumnNames, but it collects the referenced columns.
    Set names = new HashSet();
    Iterator it = refs.iterator();
    while (it.hasNext()) {
      KeyReference ref = (KeyReference)it.next();
      Iterator it2 = ref.getReferences().iterator();
      while (it2.hasNext()) {
        String columnName = (String)it2.next();
        names.add(columnName); // not duplicate
      }
    }

    List result = new ArrayList(names);
    Collections.sort(result);
    return result;
  }

  private List getSourceTableNames(Collection keyReferences) {
    // Each table appears once and in sorted order, so each trigger is regenerated once per script
    // in a fixed order.
    Set names = new HashSet();
    Iterator it = keyReferences.iterator();
    while (it.hasNext()) {
      KeyReference ref = (KeyReference)it.next();
      names.add(ref.getTableName());
    }

    List result = new ArrayList(names);
    Collections.sort(result);
    return result;
  }

  private List getTargetTableNames(Collection keyReferences) {
    Set names = new HashSet();
    Iterator it = keyReferences.iterator();
    while (it.hasNext()) {
      KeyReference ref = (KeyReference)it.next();
      names.add(ref.getReferencedTableName());
    }

    List result = new ArrayList(names);
    Collections.sort(result);
    return result;
  }

  private List findRefsWithSourceTable(Collection keyReferences,
                                       String tableName) {
    List result = new ArrayList();
    for (Iterator refit = keyReferences.iterator();
         refit.hasNext(); ) {
      KeyReference ref = (KeyReference)refit.next();
      if (ref.getTableName().equals(tableName)) result.add(ref);
    }
    return result;
  }

  private List findRefsWithTargetTable(Collection keyReferences,
                                       String tableName) {
    List result = new ArrayList();
    for (Iterator refit = keyReferences.iterator();
         refit.hasNext(); ) {
      KeyReference ref = (KeyReference)refit.next();
      if (ref.getReferencedTableName().equals(tableName)) result.add(ref);
    }
    return result;
  }


  private List findRefsWithRule(Collection keyReferences,
                                String rule) {
    List result = new ArrayList();
    for (Iterator refit = keyReferences.iterator();
         refit.hasNext(); ) {
      KeyReference ref = (KeyReference)refit.next();
      // Rules are compared exactly, so "cascade" must be lowercase to match.
      if (ref.getRule().equals(rule)) result.add(ref);
    }
    return result;
  }

}
