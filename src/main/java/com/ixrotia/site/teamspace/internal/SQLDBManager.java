/*
 * Stores and reads the mapping from team space role names to group UIDs in the TeamSpaceRoles
 * table, using a connection pool chosen once in the constructor from a system property. Each
 * method borrows its own connection, runs one prepared statement and gives the connection back in
 * a finally block. On SQL failures the connection is usually handed back through
 * returnBadConnection instead, and the local reference is nulled so the finally block does not
 * return it a second time. Pool timeouts and SQL errors surface as TeamSpaceException. Writes run
 * with autocommit off and restore the connection's previous autocommit mode before returning it.
 */
package com.ixrotia.site.teamspace.internal;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.site.teamspace.TeamSpaceException;
import com.garderen.portal.log.LogWrapper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SQLDBManager implements DBManager {
  /**
   * When this property is unset, empty, or "default" in any letter case, the pool manager's
   * default pool is used.
   */
  static final String CONNECTIONPOOL_PROPERTY = "teamspaces.connectionpool";
  static final String DEFAULT_CONNECTIONPOOL = "default";

  private ConnectionPool connectionPool = null;

  public SQLDBManager () {
    // Obtains the pool for teamspaces from the connectionPoolManager
    String poolName = System.getProperty(CONNECTIONPOOL_PROPERTY, DEFAULT_CONNECTIONPOOL);
    // Example: a value of "Default" matches case-insensitively and gets the default pool, while
    // "reports" is fetched by name with getPool.
    if (poolName.equalsIgnoreCase(DEFAULT_CONNECTIONPOOL) || poolName.length() == 0) {
      connectionPool = ConnectionPoolManager.getDefaultPool();
    } else {
      connectionPool = ConnectionPoolManager.getPool(poolName);
    }
  }
  
  /**
   * Returns role name to group UID for one team space, or an empty map when no rows match; if two
   * rows share a role, the row read later replaces the earlier one.
   */
  public Map loadRoles (String teamspaceUID) throws TeamSpaceException {
     Map result = new HashMap();
     Connection con = null;
     PreparedStatement stmt = null;
     ResultSet rs = null;
     try {
        con = connectionPool.getConnection();
        stmt = con.prepareStatement("SELECT teamspace_role, group_uid FROM TeamSpaceRoles WHERE teamspace_uid=?");
        stmt.setString(1, teamspaceUID);
        rs = stmt.executeQuery();
        while (rs.next()) {
           String role = rs.getString(1);
           String groupUID = rs.getString(2);
           result.put(role, groupUID);
        }
        return result;
     } catch (TimeoutException ex) {
        throw new TeamSpaceException("Cannot connect to DB: " + ex.getMessage(), ex);
     } catch (SQLException ex) {
        connectionPool.returnBadConnection(con);
        // Nulling con keeps the finally block from also returning the discarded connection as a
        // good one.
        con = null;
        throw new TeamSpaceException("Problem with DB: " + ex.getMessage(), ex);
     } finally {
        if (rs != null) try { rs.close(); } catch (SQLException ex) {}
        if (stmt != null) try { stmt.close(); } catch (SQLException ex) {}
        if (con != null) connectionPool.returnConnection(con);
     }
  }
  
  
  /**
   * Inserts one row per map entry under the team space's UID; keys and values must be Strings or
   * the casts fail, and an empty map writes no rows.
   */
  public void createTeamSpaceRoles (TeamSpaceImpl teamSpace, Map roles) throws TeamSpaceException {
     Connection con = null;
     PreparedStatement stmt = null;
     boolean oldAutoCommit = true;
     int rowCount = 0;
     try {
        // Turn off autocommit
        con = connectionPool.getConnection();
        oldAutoCommit = con.getAutoCommit();
        // With autocommit off, all inserts are committed together after the loop. The
        // caller's original mode is restored before the connection goes back to the pool.
        con.setAutoCommit(false);
        
        stmt = con.prepareStatement("INSERT INTO TeamSpaceRoles(teamspace_uid, teamspace_role, group_uid) VALUES (?, ?, ?)");
        Iterator i = roles.keySet().iterator();
        while (i.hasNext()) {
           String roleName = (String)i.next();
           String groupUID = (String)roles.get(roleName);
           stmt.setString(1, teamSpace.getUID());
           stmt.setString(2, roleName);
           stmt.setString(3, groupUID);
           rowCount += stmt.executeUpdate();
        }
        con.commit();
     } catch (TimeoutException ex) {
        throw new TeamSpaceException("Cannot connect to DB: " + ex.getMessage(), ex);
     } catch (SQLException ex) {
        // A constraint violation, such as a duplicate role row, rolls back the earlier inserts and
        // leaves the connection in use, so the finally block still returns it to the pool.
        if (DBManagerUtils.isIntegrityConstraintViolation(ex.getSQLState())) {
           try {con.rollback();}catch(SQLException sqlex) {}
           throw new TeamSpaceException("Database constraint violated: " + ex.getMessage(), ex);
        } else {
           connectionPool.returnBadConnection(con);
           con = null;
           throw new TeamSpaceException("Problem with DB: " + ex.getMessage(), ex);
        }
     } finally {
        // no need to throw exceptions here
        if (stmt != null) try { stmt.close(); } catch (SQLException ex) {}

        if (con != null) {
           // Reset the autocommit to what it was originaly, if possible
           try {
              // Commits again before restoring autocommit; if either step or the return fails, the
              // connection is handed back as bad.
              con.commit();
              con.setAutoCommit(oldAutoCommit);
              connectionPool.returnConnection(con);
           } catch (SQLException ex) {
              connectionPool.returnBadConnection(con);
              con = null;
           }
        }
        // Also runs after an exception, when rowCount holds only the rows inserted so far; e.g. a
        // failure on the third of five roles logs 2 against 5.
        if (rowCount != roles.size()) LOG.debug("Created " + rowCount + " record(s) when should have been " + roles.size());
     }
  }

  /**
   * Removes every role row for the team space; the delete is committed in the finally block rather
   * than in the try.
   */
  public void deleteTeamSpaceRoles (String teamSpaceUID) throws TeamSpaceException{
     Connection con = null;
     PreparedStatement stmt = null;
     boolean oldAutoCommit = true;
     try {
        // Turn off autocommit
        con = connectionPool.getConnection();
        oldAutoCommit = con.getAutoCommit();
        con.setAutoCommit(false);
        
        stmt = con.prepareStatement("DELETE FROM TeamSpaceRoles WHERE teamspace_uid=?");
        stmt.setString(1, teamSpaceUID);
        stmt.executeUpdate();
     } catch (TimeoutException ex) {
        throw new TeamSpaceException("Cannot connect to DB: " + ex.getMessage(), ex);
     } catch (SQLException ex) {
        try {con.rollback();}catch(SQLException sqlex) {}
        connectionPool.returnBadConnection(con);
        con = null;
        throw new TeamSpaceException("Problem with DB: " + ex.getMessage(), ex);
     } finally {
        // no need to throw exceptions here
        if (stmt != null) try { stmt.close(); } catch (SQLException ex) {
           // If closing the statement fails, the delete is rolled back and the connection
           // discarded, and since con is then null the commit below is skipped.
           try {con.rollback();}catch(SQLException sqlex) {}
           connectionPool.returnBadConnection(con);
           con = null;
        }

        if (con != null) {
           // Reset the autocommit to what it was originaly, if possible
           try {
              con.commit();
              con.setAutoCommit(oldAutoCommit);
              connectionPool.returnConnection(con);
           } catch (SQLException ex) {
              connectionPool.returnBadConnection(con);
              con = null;
           }
        }
     }
     
  }
  


  private static final LogWrapper LOG = new LogWrapper(SQLDBManager.class, "com.ixrotia.site.teamspace.internal");
}
