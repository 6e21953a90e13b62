package com.ixrotia.users.sqlusermanager;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.permission.PermissionsManager;
import com.ixrotia.users.PersistificationException;
import com.ixrotia.users.User;
import com.ixrotia.users.UserGroup;
import com.ixrotia.users.UserGroupManager;
import com.ixrotia.users.UserManager;
import com.garderen.portal.log.LogWrapper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * UserGroupManager implementation which performs persistence operations.
 */
public class SQLUserGroupManager extends UserGroupManager {

  private static final LogWrapper LOG = new LogWrapper(SQLUserGroupManager.class, "com.ixrotia.users.sqlusermanager");
  boolean loaded = false;
  private ConnectionPool connectionPool;

  /**
   * Construct a new SQLUserGroupManager and load all user groups and cache
   * them. Subsequent loads do not go through the database.
   */
  public SQLUserGroupManager() {

    super();
    loadAllGroups();
  }

  /**
   * Perform load of all UserGroups from the database, unless they have
   * already been loaded.
   */
  public void loadAllGroups() {

    if(loaded) {
      return;
    }

    UserGroup group = null;
    Integer id = null;
    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      /**
       * Obtain all groups from the database and construct a new SQLUserGroup
       */
      con = getConnection();
      if(con == null) {
        throw new SQLException("No connection available");
      }

      stmt = con.prepareStatement(SQLDictionary.getInstance().getSQLStatement("loadAllGroups"));
      rs = stmt.executeQuery();

      while(rs.next()) {

        group = new SQLUserGroup(this, rs);
        // The ID is boxed because the cache maps are keyed by Integer. The unique ID maps to that
        // same key.
        id = new Integer(group.getID());
        groupCacheByID.put(id, group);
        groupUIDToIDMapping.put(group.getUniqueID(), id);
      }
    }
    catch(SQLException e) {
      LOG.error("SQLUserGroupManager: loading groups", e);
      closeBadConnection(con);
      con = null;
      return;
    }
    finally {
      if(rs != null) {
        DBManagerUtils.closeResultSet(rs);
      }
      if(stmt != null) {
        DBManagerUtils.closeStatement(stmt);
      }
      if(con != null) {
        closeConnection(con);
      }
    }

    // This is only reached when the query succeeded, so a failed load is retried by a later call.
    loaded = true;
  }

  /**
   * Construct a new group, does not persist it.
   */
  protected UserGroup createGroup0(String groupName, String groupDescription) {

    try {
      // The group is only built here. A SQLException is logged and null is returned.
      return new SQLUserGroup(this, groupName, groupDescription);
    }
    catch(SQLException e) {
      LOG.error("SQLUserGroupManager: creating group", e);
    }
    return null;
  }

  /**
   * Handle group deletion. When a group is deleted, its permissions, the
   * users' memberships in it and its relationships to other groups are
   * removed.
   *
   * @throws PersistificationException
   */
  protected void deleteGroup0(UserGroup group) throws PersistificationException {

    // Load the parent and child group IDs before the group is removed.
    group.getParentGroupIDs();
    // The return values are discarded. The calls only make sure the IDs are read before the
    // relationship rows are deleted.
    group.getChildGroupIDs();

    Connection conn = null;
    PreparedStatement deleteGroupStmt = null;
    PreparedStatement deleteMembership = null;
    PreparedStatement removeParentReference = null;

    String sql = null;
    int id = group.getID();

    try {

      conn = getConnection();
      if(conn == null) {
        throw new SQLException("No connection available");
      }
      // Auto-commit is off so that the three deletes below are committed together or rolled back
      // together.
      conn.setAutoCommit(false);

      /**
       * Remove the actual group record from the database
       */
      sql = SQLDictionary.getInstance().getSQLStatement("deleteGroup");
      deleteGroupStmt = conn.prepareStatement(sql);
      deleteGroupStmt.setInt(1, id);
      deleteGroupStmt.executeUpdate();

      /**
       * Remove users' memberships to the group
       */
      sql = SQLDictionary.getInstance().getSQLStatement("deleteMembership");
      deleteMembership = conn.prepareStatement(sql);
      deleteMembership.setInt(1, id);
      deleteMembership.executeUpdate();

      /**
       * Remove parent group references
       */
      sql = SQLDictionary.getInstance().getSQLStatement("deleteGroupRelationships");
      removeParentReference = conn.prepareStatement(sql);
      removeParentReference.setInt(1, id);
      // The group ID is bound to both placeholders of this statement.
      removeParentReference.setInt(2, id);
      removeParentReference.executeUpdate();

      conn.commit();
    }
    catch(SQLException e) {

      try {
        if(conn != null) {
          conn.rollback();
        }
      }
      catch(SQLException e1) {
        LOG.error("Could not rollback when deleting group with uniqueID: " + group.getUniqueID(), e1);
      }

      closeBadConnection(conn);
      conn = null;
      throw new PersistificationException(e.getMessage());
    }
    finally {

      if(deleteGroupStmt != null) {
        DBManagerUtils.closeStatement(deleteGroupStmt);
      }
      if(deleteMembership != null) {
        DBManagerUtils.closeStatement(deleteMembership);
      }
      if(removeParentReference != null) {
        DBManagerUtils.closeStatement(removeParentReference);
      }

      try {
        // Auto-commit is restored before the connection goes back to the pool, so the next user
        // does not inherit manual-commit mode. If that fails, the connection is discarded and set
        // to null so it is not also returned as a good one.
        if(conn != null) {
          conn.setAutoCommit(true);
        }
      }
      catch(SQLException e) {

        StringBuffer s = new StringBuffer("[Legacy User Management]SQLUser.updateUser():");
        s.append("  Error setting auto commit to true before returning connection.");
        s.append("  Throwing connection out of pool.");
        LOG.error(s.toString(), e);
        closeBadConnection(conn);
        conn = null;
      }

      if(conn != null) {
        closeConnection(conn);
      }
    }

    // Remove the group's entries from the permissions system once the deletes are committed.
    PermissionsManager pm = PermissionsManager.getInstance();
    pm.deleteGroup(String.valueOf(id));

    // Need to clean up any references to group in any cached permissions
    UserManager.getDefaultUserManager().cleanUpAfterDeletedGroup(id);
  }

  /**
   * Get a single UserGroup based on group name. If we find a group with the
   * given group name, then we need to update the cache with the newly found
   * value of the group.
   */
  public UserGroup getGroup(String groupName) {

    UserGroup rt = null;

    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      // This always queries the database, even if the group is cached. Only the first matching row
      // is used.
      conn = getConnection();
      if(conn == null) {
        throw new SQLException("No connection available");
      }
      String q = SQLDictionary.getInstance().getSQLStatement("reloadGroupsByName");
      stmt = conn.prepareStatement(q);
      stmt.setString(1, groupName);

      rs = stmt.executeQuery();

      if(rs.next()) {

        rt = new SQLUserGroup(this, rs);
      }
    }
    catch(SQLException e) {

      LOG.error("Error retrieving a group by name, " + groupName, e);
      closeBadConnection(conn);
      conn = null;
    }
    finally {

      if(rs != null) {
        DBManagerUtils.closeResultSet(rs);
      }

      if(stmt != null) {
        DBManagerUtils.closeStatement(stmt);
      }

      if(conn != null) {
        closeConnection(conn);
      }
    }

    // A found group replaces any cached entry with the same ID. Null is returned, and the cache is
    // left alone, when no row matches or the query fails.
    if(rt != null) {

      Integer id = new Integer(rt.getID());
      groupCacheByID.put(id, rt);
      groupUIDToIDMapping.put(rt.getUniqueID(), id);
    }

    return rt;
  }

  /**
   * Construct a new group with the given unique ID, does not persist it.
   */
  protected UserGroup createGroupWithUID0(String groupName, String groupDescription, String uid) throws PersistificationException {

    UserGroup rt = null;
    try {
      rt = new SQLUserGroup(this, groupName, groupDescription, uid);
    }
    catch(SQLException e) {
      // The cause's message is not carried into the new exception, so only the uid identifies the
      // failure.
      throw new PersistificationException("Internal error creating usergroup with uid: " + uid);
    }

    return rt;
  }

  /**
   * Given a user group, update the cache with the supplied user group. If a
   * member is already there, it is replaced.
   */
  protected void updateCacheWithGroup(SQLUserGroup ugt) {

    Integer id = new Integer(ugt.getID());
    groupCacheByID.put(id, ugt);
    groupUIDToIDMapping.put(ugt.getUniqueID(), id);
  }

  /**
   * Handle a case where a user is being deleted and we need to clean up any
   * group membership references to this user.
   *
   * @throws PersistificationException
   */
  public void handleDeletedUser(User user) throws PersistificationException {

    // First, remove the references from all groups to which the user
    // belongs.
    int[] userGroups = user.getGroupIDs();
    // The cached group objects are changed before the membership rows are deleted. If the delete
    // below fails, those in-memory changes stay in place.
    for(int i = 0; i < userGroups.length; i++) {

      // First update the group to remove the reference to the user.
      SQLUserGroup group = (SQLUserGroup) getGroup(userGroups[i]);
      // IDs for which getGroup returns null are skipped.
      if(group != null) {
        group.handleDeletedUser(user.getID());
      }
    }

    int id = user.getID();

    Connection conn = null;
    PreparedStatement pstmt = null;

    try {
      conn = getConnection();
      if(conn == null) {
        throw new SQLException("No connection available");
      }
      pstmt = conn.prepareStatement(SQLDictionary.getInstance().getSQLStatement("deleteUserMembership"));
      pstmt.setInt(1, id);

      pstmt.executeUpdate();
    }
    catch(SQLException e) {

      LOG.error("SQLUserManager.cleanUpAfterDeletedUser: " + e);
      closeBadConnection(conn);
      conn = null;
      throw new PersistificationException(e.getMessage());
    }
    finally {

      if(pstmt != null) {
        DBManagerUtils.closeStatement(pstmt);
      }

      if(conn != null) {
        closeConnection(conn);
      }
    }
  }

  /**
   * Perform the hard reload of a group.
   */
  public UserGroup reloadGroup(int id) throws PersistificationException {

    // Unlike getGroup(String), this does not update the cache. It returns null when no row has the
    // given ID.
    SQLUserGroup group = null;
    Connection conn = null;
    PreparedStatement reloadStmt = null;
    ResultSet rs = null;

    try {
      conn = getConnection();
      if(conn == null) {
        throw new SQLException("No connection available");
      }
      reloadStmt = conn.prepareStatement(SQLDictionary.getInstance().getSQLStatement("reloadGroups"));
      reloadStmt.setInt(1, id);

      rs = reloadStmt.executeQuery();

      if(rs.next()) {

        group = new SQLUserGroup(this, rs);
      }
    }
    catch(SQLException e) {

      closeBadConnection(conn);
      conn = null;
      throw new PersistificationException(e.getMessage());
    }
    finally {

      if(rs != null) {
        DBManagerUtils.closeResultSet(rs);
      }
      if(reloadStmt != null) {
        DBManagerUtils.closeStatement(reloadStmt);
      }
      if(conn != null) {
        closeConnection(conn);
      }
    }

    return group;
  }

  protected Connection getConnection() {

    // The pool is chosen once, on first use, and kept for the life of this manager.
    if(connectionPool == null) {

      String poolName = System.getProperty("sqluser.connectionpool", "default");
      // An empty property value, or "default" in any case, selects the default pool. Any other
      // value is used as a pool name.
      if(poolName.equalsIgnoreCase("default") || poolName.length() == 0) {
        connectionPool = ConnectionPoolManager.getDefaultPool();
      }
      else {
        connectionPool = ConnectionPoolManager.getPool(poolName);
      }
    }

    try {
      return connectionPool.getConnection();
    }
    catch(TimeoutException e) {
      LOG.error("SQLUserGroupManager: system too busy for connection: " + e);
    }
    catch(SQLException e) {
      LOG.error("SQLUserGroupManager: error getting connection: " + e);
    }

    // Callers get null when the pool times out or fails.
    return null;
  }

  /** return a broken connection to the pool */
  protected void closeBadConnection(Connection conn) {

    // This relies on connectionPool having been set by an earlier getConnection call.
    if(conn != null) {
      connectionPool.returnBadConnection(conn);
    }
    conn = null;
  }

  /** return connection to pool */
  protected void closeConnection(Connection conn) {

    connectionPool.returnConnection(conn);
  }
}
