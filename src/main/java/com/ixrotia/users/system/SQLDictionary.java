/*
 * Builds and caches the SQL text for the group, membership and group-relationship tables, keyed by
 * the string constants declared here. Callers get the single instance through getInstance and ask
 * getSQLStatement for an identifier. The first request makes buildStatement assemble the text and
 * store it in the shared static map, and later requests return the stored string. Insert
 * statements come from createInsertPreparedStatement, and the rest are appended piece by piece.
 * Every statement uses ? placeholders, so callers bind values in the column order built here.
 */
package com.ixrotia.users.system;

import com.garderen.portal.log.LogWrapper;

import java.util.HashMap;
import java.util.Map;

class SQLDictionary
{
  // cached class literal used for the logger
  static Class sqlDictionaryClass;

  /**
   * sqlDictionaryClass still holds its default null when this initializer runs, so the class is
   * resolved by name through loadClass and stored in that field.
   */
  private static final LogWrapper LOG = new LogWrapper(sqlDictionaryClass == null ? (sqlDictionaryClass = loadClass("com.ixrotia.users.system.SQLDictionary")) : sqlDictionaryClass, "com.ixrotia.users.system");
  private static final SQLDictionary instance = new SQLDictionary();
  /**
   * Shared by every lookup, this map goes from an identifier to its built SQL and only grows,
   * gaining one entry the first time each known identifier is requested.
   */
  private static Map sqlStatementStore = new HashMap();

  /**
   * Table and column names. buildStatement writes the same names as string literals instead of
   * using these constants, so editing a value here does not change the generated SQL.
   */
  public static final String SYSTEM_USER_GROUPS_TABLE = "SystemUserGroups";
  public static final String SYSTEM_USER_GROUP_ID_COLUMN = "id";
  public static final String SYSTEM_USER_GROUP_UNIQUE_ID_COLUMN = "unique_id";
  public static final String SYSTEM_USER_GROUP_NAME_COLUMN = "name";
  public static final String SYSTEM_USER_GROUP_DESCRIPTION_COLUMN = "description";
  public static final String SYSTEM_USER_GROUP_CREATED_DATE_COLUMN = "created_date";
  public static final String SYSTEM_USER_GROUP_MEMBERSHIP_TABLE = "SystemUserGroupMembership";
  public static final String USER_MEMBERSHIP_ID_COLUMN = "user_id";
  public static final String GROUP_MEMBERSHIP_ID_COLUMN = "group_id";
  public static final String SYSTEM_USER_GROUP_RELATIONSHIP_TABLE = "SystemUserGroupRelationship";
  public static final String CHILD_SYSTEM_USER_GROUP_ID_COLUMN = "child_id";
  public static final String PARENT_SYSTEM_USER_GROUP_ID_COLUMN = "parent_id";

  /**
   * Statement identifiers. The == checks in buildStatement match these constants against equal
   * literals, which works because both are compile-time constants and so share one interned
   * String.
   */
  public static final String INIT_SYSTEM_USER_GROUP = "initSystemUserGroup";
  public static final String SAVE_SYSTEM_USER_GROUP = "saveUserGroup";
  public static final String RELOAD_SYSTEM_USER_GROUP = "reloadSystemUserGroup";
  public static final String LOAD_ALL_SYSTEM_USER_GROUPS = "loadAllSystemUserGroups";
  public static final String DELETE_SYSTEM_USER_GROUP = "deleteGroup";
  public static final String GET_SYSTEM_USER_GROUPS_BY_NAME = "getSystemUserGroupsByName";
  public static final String GET_SYSTEM_USER_GROUPS_BY_UNIQUE_ID = "getSystemUserGroupsByUniqueID";
  public static final String ADD_USER_MEMBER = "addUserMember";
  public static final String REMOVE_USER_MEMBER = "removeUserMember";
  public static final String LOAD_USER_MEMBER_IDS = "loadUserIDs";
  public static final String DELETE_MEMBERSHIP = "deleteMembership";
  public static final String DELETE_USER_MEMBERSHIP = "deleteUserMembership";
  public static final String ADD_PARENT_SYSTEM_USER_GROUP = "addParentSystemUserGroup";
  public static final String REMOVE_PARENT_SYSTEM_USER_GROUP = "removeParentSystemUserGroup";
  public static final String LOAD_PARENT_SYSTEM_USER_GROUP_IDS = "loadParentSystemUserGroupIDs";
  public static final String LOAD_CHILD_SYSTEM_USER_GROUP_IDS = "loadChildSystemUserGroupIDs";
  public static final String DELETE_GROUP_RELATIONSHIPS = "deleteGroupRelationships";
  public static final String GET_SYSTEM_PARENT_IDS_OF_USER = "getSystemParentIDsOfUser";

  /**
   * Always returns the one instance created during class initialization.
   */
  public static synchronized SQLDictionary getInstance()
  {
    return instance;
  }

  private SQLDictionary()
  {
  }

  public synchronized String getSQLStatement(String sqlStatementIdentifier)
  {
    // An identifier that buildStatement does not recognise adds no entry, so this returns null,
    // and the build is attempted again on every later call with that identifier.
    if (!sqlStatementStore.containsKey(sqlStatementIdentifier)) {
      buildStatement(sqlStatementIdentifier);
    }
    return (String)sqlStatementStore.get(sqlStatementIdentifier);
  }

  // identifiers are compared by reference, so callers pass the constants above
  private void buildStatement(String statementIdentifier)

  {
    // One buffer serves whichever hand-built branch runs; the insert branches ignore it.
    StringBuffer sqlBuffer = new StringBuffer();
    if (statementIdentifier == "initSystemUserGroup") {
      // Yields "INSERT INTO SystemUserGroups (name, description, created_date, unique_id, id)
      // VALUES (?, ?, ?, ?, ?)", so the caller binds the id last.
      String sqlStatement = createInsertPreparedStatement("SystemUserGroups", new String[] { "name", "description", "created_date", "unique_id", "id" });

      sqlStatementStore.put("initSystemUserGroup", sqlStatement);
    } else if (statementIdentifier == "saveUserGroup") {
      // Builds "UPDATE SystemUserGroups SET name = ?, description = ?, unique_id = ?, created_date
      // = ?  WHERE id = ? ". The five parameters are the four column values in that order, then
      // the id of the row to update.
      sqlBuffer.append("UPDATE ");
      sqlBuffer.append("SystemUserGroups");
      sqlBuffer.append(" SET ");
      sqlBuffer.append("name");
      sqlBuffer.append(" = ?, ");
      sqlBuffer.append("description");
      sqlBuffer.append(" = ?, ");
      sqlBuffer.append("unique_id");
      sqlBuffer.append(" = ?, ");
      sqlBuffer.append("created_date");
      sqlBuffer.append(" = ? ");
      sqlBuffer.append(" WHERE ");
      sqlBuffer.append("id");
      sqlBuffer.append(" = ? ");
      sqlStatementStore.put("saveUserGroup", sqlBuffer.toString());
    } else if (statementIdentifier == "addUserMember") {
      String sqlStatement = createInsertPreparedStatement("SystemUserGroupMembership", new String[] { "user_id", "group_id" });

      sqlStatementStore.put("addUserMember", sqlStatement);
    } else if (statementIdentifier == "removeUserMember") {
      sqlBuffer.append("DELETE FROM ");
      sqlBuffer.append("SystemUserGroupMembership");
      sqlBuffer.append(" WHERE ");
      sqlBuffer.append("user_id");
      // The user id is bound first and the group id second; both must match for a row to be
      // removed.
      sqlBuffer.append(" = ? AND ");
      sqlBuffer.append("group_id");
      sqlBuffer.append(" = ?");
      sqlStatementStore.put("removeUserMember", sqlBuffer.toString());
    } else if (statementIdentifier == "loadUserIDs") {
      sqlBuffer.append("SELECT ");
      sqlBuffer.append("user_id");
      sqlBuffer.append(" FROM ");
      sqlBuffer.append("SystemUserGroupMembership");
      sqlBuffer.append(" WHERE ");
      sqlBuffer.append("group_id");
      // Ordering by user_id returns the member ids of the bound group in ascending order.
      sqlBuffer.append(" = ? ORDER BY ");
      sqlBuffer.append("user_id");
      sqlStatementStore.put("loadUserIDs", sqlBuffer.toString());
    } else if (statementIdentifier == "addParentSystemUserGroup") {
      String sqlStatement = createInsertPreparedStatement("SystemUserGroupRelationship", new String[] { "child_id", "parent_id" });

      sqlStatementStore.put("addParentSystemUserGroup", sqlStatement);
    } else if (statementIdentifier == "removeParentSystemUserGroup") {
      sqlBuffer.append("DELETE FROM ");
      sqlBuffer.append("SystemUserGroupRelationship");
      sqlBuffer.append(" WHERE ");
      // The child id comes first and the parent id second, the same order addParentSystemUserGroup
      // inserts them.
      sqlBuffer.append("child_id");
      sqlBuffer.append(" = ? AND ");
      sqlBuffer.append("parent_id");
      sqlBuffer.append(" = ?");
      sqlStatementStore.put("removeParentSystemUserGroup", sqlBuffer.toString());
    } else if (statementIdentifier == "loadParentSystemUserGroupIDs") {
      sqlBuffer.append("SELECT ");
      sqlBuffer.append("parent_id");
      sqlBuffer.append(" FROM ");
      sqlBuffer.append("SystemUserGroupRelationship");
      sqlBuffer.append(" WHERE ");
      sqlBuffer.append("child_id");
      sqlBuffer.append(" = ?");
      sqlStatementStore.put("loadParentSystemUserGroupIDs", sqlBuffer.toString());
    } else if (statementIdentifier == "loadChildSystemUserGroupIDs") {
      sqlBuffer.append("SELECT ");
      sqlBuffer.append("child_id");
      sqlBuffer.append(" FROM ");
      sqlBuffer.append("SystemUserGroupRelationship");
      sqlBuffer.append(" WHERE ");
      sqlBuffer.append("parent_id");
      sqlBuffer.append(" = ?");
      sqlStatementStore.put("loadChildSystemUserGroupIDs", sqlBuffer.toString());
    } else if (statementIdentifier == "deleteGroupRelationships") {
      sqlBuffer.append("DELETE FROM ");
      sqlBuffer.append("SystemUserGroupRelationship");
      sqlBuffer.append(" WHERE ");
      sqlBuffer.append("child_id");
      // Two placeholders: the statement removes every relationship row in which the bound values
      // appear as child or as parent, so the caller binds both.
      sqlBuffer.append(" = ? OR ");
      sqlBuffer.append("parent_id");
      sqlBuffer.append(" = ?");
      sqlStatementStore.put("deleteGroupRelationships", sqlBuffer.toString());
    } else if (statementIdentifier == "loadAllSystemUserGroups") {
      // The only statement with no parameters; it returns every group row.
      sqlBuffer.append("SELECT * FROM ");
      sqlBuffer.append("SystemUserGroups");
      sqlStatementStore.put("loadAllSystemUserGroups", sqlBuffer.toString());
    } else if (statementIdentifier == "deleteGroup") {
      sqlBuffer.append("DELETE FROM ");
      sqlBuffer.append("SystemUserGroups");
      sqlBuffer.append(" WHERE ");
      sqlBuffer.append("id");
      sqlBuffer.append(" = ?");
      sqlStatementStore.put("deleteGroup", sqlBuffer.toString());
    } else if (statementIdentifier == "deleteMembership") {
      sqlBuffer.append("DELETE FROM ");
      sqlBuffer.append("SystemUserGroupMembership");
      sqlBuffer.append(" WHERE ");
      sqlBuffer.append("group_id");
      sqlBuffer.append(" = ?");
      sqlStatementStore.put("deleteMembership", sqlBuffer.toString());
    } else if (statementIdentifier == "deleteUserMembership") {
      sqlBuffer.append("DELETE FROM ");
      sqlBuffer.append("SystemUserGroupMembership");
      sqlBuffer.append(" WHERE ");
      sqlBuffer.append("user_id");
      sqlBuffer.append(" = ?");
      sqlStatementStore.put("deleteUserMembership", sqlBuffer.toString());
    } else if (statementIdentifier == "reloadSystemUserGroup") {
      sqlBuffer.append("SELECT * FROM ");
      sqlBuffer.append("SystemUserGroups");
      sqlBuffer.append(" WHERE ");
      sqlBuffer.append("id");
      sqlBuffer.append(" = ?");
      sqlStatementStore.put("reloadSystemUserGroup", sqlBuffer.toString());
    } else if (statementIdentifier == "getSystemUserGroupsByName") {
      sqlBuffer.append("SELECT * FROM ");
      sqlBuffer.append("SystemUserGroups");
      sqlBuffer.append(" WHERE ");
      sqlBuffer.append("name");
      sqlBuffer.append(" = ?");
      sqlStatementStore.put("getSystemUserGroupsByName", sqlBuffer.toString());
    } else if (statementIdentifier == "getSystemUserGroupsByUniqueID") {
      sqlBuffer.append("SELECT * FROM ");
      sqlBuffer.append("SystemUserGroups");
      sqlBuffer.append(" WHERE ");
      sqlBuffer.append("unique_id");
      sqlBuffer.append(" = ?");
      sqlStatementStore.put("getSystemUserGroupsByUniqueID", sqlBuffer.toString());
    } else if (statementIdentifier == "getSystemParentIDsOfUser") {
      sqlBuffer.append("SELECT ");
      sqlBuffer.append("group_id");
      sqlBuffer.append(" FROM ");
      sqlBuffer.append("SystemUserGroupMembership");
      sqlBuffer.append(" WHERE ");
      sqlBuffer.append("user_id");
      sqlBuffer.append(" = ? ORDER BY ");
      sqlBuffer.append("group_id");
      sqlStatementStore.put("getSystemParentIDsOfUser", sqlBuffer.toString());
    }
  }

  /**
   * Builds a column list and a matching run of placeholders. For table "SystemUserGroupMembership"
   * with columns {"user_id", "group_id"}, the result is "INSERT INTO SystemUserGroupMembership
   * (user_id, group_id) VALUES (?, ?)".
   */
  private String createInsertPreparedStatement(String tableName, String[] columnNames)
  {
    StringBuffer sqlBuffer = new StringBuffer("INSERT INTO ");
    sqlBuffer.append(tableName);
    sqlBuffer.append(" (");
    // The first column is written before the loop so that commas only go between names; an empty
    // array throws ArrayIndexOutOfBoundsException here.
    sqlBuffer.append(columnNames[0]);
    for (int i = 1; i < columnNames.length; i++) {
      sqlBuffer.append(", ");
      sqlBuffer.append(columnNames[i]);
    }
    sqlBuffer.append(") VALUES (?");
    // Starts at 1 because the first ? was appended above, giving one placeholder per column.
    for (int i = 1; i < columnNames.length; i++) {
      sqlBuffer.append(", ?");
    }
    sqlBuffer.append(")");
    return sqlBuffer.toString();
  }

  static Class loadClass(String className)
  {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // A missing class is reported as an Error instead of a checked exception, so it can be
      // raised from a static initializer; only the message of the original exception is kept.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
