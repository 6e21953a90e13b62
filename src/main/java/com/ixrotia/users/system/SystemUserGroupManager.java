/*
 * Keeps an in-memory cache of system user groups backed by database tables, reached through one
 * connection pool shared by every instance and through SQL text looked up by key in SQLDictionary.
 * Construction loads every group except the admin group. The admin group's ID lives in system
 * settings under ADMIN_SYSTEM_USER_GROUP_ID_KEY, and getAdminSystemUserGroup loads or creates that
 * group lazily. Lookups, reloads and creations build SystemUserGroup objects and record them in
 * the inherited groupCacheByID and groupUIDToIDMapping maps, which are always updated as a pair.
 * Changes go out as broadcast events, and the inner listener reloads, updates or drops cached
 * groups when those events arrive.
 */
package com.ixrotia.users.system;

import com.ixrotia.broadcaster.BroadcastEvent;
import com.ixrotia.broadcaster.BroadcastListener;
import com.ixrotia.broadcaster.Broadcaster;
import com.ixrotia.broadcaster.BroadcasterException;
import com.ixrotia.broadcaster.IntEvent;
import com.ixrotia.broadcaster.MultiArgEvent;
import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.services.ServiceManager;
import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.settings.SettingsManager;
import com.ixrotia.users.PersistificationException;
import com.ixrotia.users.User;
import com.ixrotia.users.UserGroup;
import com.ixrotia.users.UserGroupManager;
import com.garderen.portal.log.LogWrapper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

/**
 * Adds database loading, transactional deletion, admin-group handling and event broadcasting on
 * top of UserGroupManager, whose inherited ID and unique-ID maps serve as the group cache.
 */
public class SystemUserGroupManager extends UserGroupManager {

    // ------------------------------------------------------------------------
    // Fields
    // ------------------------------------------------------------------------

    private static final LogWrapper LOG = new LogWrapper(SystemUserGroupManager.class,
            "com.ixrotia.users.system");
    
    /**
     * Event type names used both when sending and when registering and dispatching in the
     * listener, so a sender and a receiver only match while these strings are identical.
     */
    private static final String SYSTEM_USERGROUP_CHANGED = "system_usergroup_changed";
    private static final String SYSTEM_USERGROUP_DELETED = "system_usergroup_deleted";
    private static final String SYSTEM_USERGROUP_MEMBERSHIP_CHANGED = "system_usergroup_membership_changed";
    private static final String SYSTEM_USERGROUP_RELATIONSHIP_CHANGED = "system_usergroup_relationship_changed";
    
    //  Connection pool shared by all instances of this class.
    private static final ConnectionPool sqlConnectionPool = getSqlConnectionPool();

    /**
     * Guards loadAllGroups so the bulk query runs at most once per instance; it is set after the
     * attempt even when the query failed.
     */
    private boolean groupsLoaded = false;

    /**
     * Lazily filled by getAdminSystemUserGroup or createAdminSystemUserGroup and kept apart from
     * the bulk-loaded cache, because loadAllGroups excludes this group's row.
     */
    private UserGroup adminSystemUserGroup;
    /**
     * Per-instance lock that serializes the check-then-create sequence for the admin group, so two
     * threads cannot both find it null and each create one.
     */
    private Object adminSystemUserGroupMutex = new Object();
    
    /**
     * Package-visible key for system settings; its value is the admin group's numeric ID as a
     * decimal string, as written by createAdminSystemUserGroup.
     */
    static final String ADMIN_SYSTEM_USER_GROUP_ID_KEY = "ADMIN_SYSTEM_USER_GROUP_ID_KEY";

    /**
     * Name and description given to the admin group only when createAdminSystemUserGroup builds
     * it; an existing group keeps whatever is stored in the database.
     */
    private static final String ADMIN_SYSTEM_USER_GROUP_NAME = "Admin System User Group";
    private static final String ADMIN_SYSTEM_USER_GROUP_DESCRIPTION = "A group of all Vignette Portal Uber Admins";
    
    // ------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------

    /**
    * Constructs a <code>UserGroup</code> manager.
    */
    public SystemUserGroupManager() {
        // Runs the bulk load at construction, so a new manager already holds every non-admin group
        // (or an empty cache if the load failed, since errors are only logged).
        loadAllGroups();
    }
    
    
    // ------------------------------------------------------------------------
    // Static Methods
    // ------------------------------------------------------------------------
    
    /**
     * Gets the default service of the <code>ServiceManager</code> with the
     * key "systemusergroupmanager".
     *
     * @return The default system user group manager, or null if the service
     * manager cannot be found.
     */
    public static UserGroupManager getDefaultUserGroupManager() {
        // Delegates to the system lookup, so both static accessors return the same service
        // instance or the same null.
        return getDefaultSystemUserGroupManager();
    }

    /**
     * Looks up the service manager registered under "systemusergroupmanager" and casts its default
     * service; a missing service manager is logged as fatal and yields null rather than an
     * exception.
     */
    public static UserGroupManager getDefaultSystemUserGroupManager() {
        ServiceManager systemUserGroupServiceManager = 
            ServiceManager.getServiceManager("systemusergroupmanager");
        
        if (systemUserGroupServiceManager != null) {
            return (UserGroupManager)systemUserGroupServiceManager.getDefaultService();
        } else {
            LOG.fatal("Can't find system user group manager service manager.");
            return null;
        }
    }
    
    
    // ------------------------------------------------------------------------
    // Methods
    // ------------------------------------------------------------------------
    
    /**
     * Obtains the admin system user group.  This group's ID is stored in
     * system settings.  The group is created if no ID is stored.
     *
     * @return The admin system user group.
     *
     * @throws PersistificationException if there is an error loading the group.
     */
    
    public UserGroup getAdminSystemUserGroup() throws PersistificationException {
        // The whole lazy initialization runs under the mutex, so concurrent first callers see one
        // load or one creation, and later callers wait only briefly before returning the cached
        // field.
        synchronized (adminSystemUserGroupMutex) {
            if (adminSystemUserGroup == null) {
                try {
                    // Null here means the settings hold no ID yet, which leads straight to
                    // creation; a stored value that is not a decimal integer throws
                    // NumberFormatException out of this method.
                    Integer adminSystemUserGroupID = getAdminSystemUserGroupID();
                    if (adminSystemUserGroupID != null) {
                        // If the stored ID names no row, reloadGroup throws
                        // PersistificationException, which leaves this method with the field still
                        // null, so the next call tries again.
                        adminSystemUserGroup = reloadGroup(adminSystemUserGroupID.intValue());
                        if (adminSystemUserGroup == null) {
                            StringBuffer message = new StringBuffer("[Legacy User Management]");
                            message.append("SystemUserGroupManager.getAdminSystemUserGroup():  ");
                            message.append("Failed to load admin system user group.  Recreating.");
                            LOG.debug(message.toString());
                            // Creation also writes the new ID back to settings, replacing the
                            // stale one.
                            createAdminSystemUserGroup();  
                        } 
                    } else {
                        createAdminSystemUserGroup();
                    }
                
                } catch (SettingsException exception) {
                    String errorMessage = 
                        "Error getting admin system user group id from system settings.";
                    // The original SettingsException is not chained; only this fixed message
                    // reaches the caller.
                    throw new PersistificationException(errorMessage);
                }
            }
        }
        
        return adminSystemUserGroup;
    }


    /**
     * Creates the admin system user group and stores this group's ID in
     * system settings.
     *
     * @throws PersistificationException if there is an error creating the group.
     */
    
    private void createAdminSystemUserGroup()
    throws PersistificationException {
        // Re-entering the same monitor is allowed in Java, so calling this from inside
        // getAdminSystemUserGroup does not block.
        synchronized (adminSystemUserGroupMutex) {
            try {
                // The fourth argument is the group's unique ID, the same position
                // createGroupWithUID0 uses for a caller-supplied UID, so the admin group always
                // carries this fixed unique ID.
                adminSystemUserGroup = new SystemUserGroup(
                        this, 
                        ADMIN_SYSTEM_USER_GROUP_NAME,   
                        ADMIN_SYSTEM_USER_GROUP_DESCRIPTION,  
                        "epi:usergroup.system.admin"
                    );
            
                Settings systemSettings = SettingsManager.getInstance().getSystemSettings();
            
                // Stores the database-assigned ID, for example 42 as "42", so later
                // getAdminSystemUserGroupID calls and loadAllGroups can find or exclude this
                // group.
                systemSettings.setSetting(ADMIN_SYSTEM_USER_GROUP_ID_KEY, 
                        String.valueOf(adminSystemUserGroup.getID()));
            
                // Without save the new ID would stay only in the in-memory settings and a fresh
                // manager could create a second admin group.
                systemSettings.save();
            
            } catch (SQLException sqlException) {
                StringBuffer exceptionMessage = new StringBuffer();
                exceptionMessage.append("Error creating admin system user group.  ");
                exceptionMessage.append(sqlException.getMessage());
                throw new PersistificationException(exceptionMessage.toString());          
            } catch (SettingsException exception) {
                String errorMessage = 
                    "Error setting admin system user group id to system settings.";
                throw new PersistificationException(errorMessage);
            }
        }
    }

    /**
     * Queries by name, builds a group from the first matching row only and caches it; every
     * failure is logged and yields null instead of an exception.
     */
    public UserGroup getGroup(String name) {
        UserGroup groupToReturn = null;
        
        Connection dbConnection = null;
        PreparedStatement getGroupStatement = null;
        ResultSet results = null;
        
        try {
            // A TimeoutException here leaves dbConnection null, so the finally block returns
            // nothing to the pool.
            dbConnection = sqlConnectionPool.getConnection();
            //  Build a sql query.
            String sqlStatement = 
            SQLDictionary.getInstance().getSQLStatement("getSystemUserGroupsByName");        
            getGroupStatement = dbConnection.prepareStatement(sqlStatement);
            getGroupStatement.setString(1, name);
            results = getGroupStatement.executeQuery(); //  Load one user group.
            if (results.next()) { //  Create user group if found.
                // Any further rows with the same name are ignored.
                groupToReturn = new SystemUserGroup(this, results);
            }
            
        } catch (SQLException exception) {
            LOG.error(  new StringBuffer("Error retrieving a group by name, ").append(name).toString(), 
                        exception);
            // A connection that raised SQLException goes back as bad, and nulling the variable
            // stops the finally block from also returning it as good.
            sqlConnectionPool.returnBadConnection(dbConnection);
            dbConnection = null;
            
        } catch (TimeoutException exception) {
            LOG.error("Could not get connection.  System busy", exception);   

        } finally {
            // Result set and statement are closed before the connection goes back to the pool, in
            // that order.
            if (results != null) {
              DBManagerUtils.closeResultSet(results);
            }        
            if (getGroupStatement != null) {
              DBManagerUtils.closeStatement(getGroupStatement);
            }
            
            if (dbConnection != null) {
                sqlConnectionPool.returnConnection(dbConnection);
            }
        }
        
        // Caching happens after the connection is released, and updates both maps so a later
        // lookup by ID or by unique ID finds this same object.
        if (groupToReturn != null) {
            Integer groupID = new Integer(groupToReturn.getID());
            groupCacheByID.put(groupID, groupToReturn);
            groupUIDToIDMapping.put(groupToReturn.getUniqueID(), groupID);
        }
        
        return groupToReturn;
    }
    
    // --------------------------------------------------------------------
    // Static Methods
    // --------------------------------------------------------------------
    
    /**
     * Gets the <code>ConnectionPool</code> that pertains to all instances of 
     * this class.
     *
     * @return The <code>ConnectionPool</code> which pertains to all instances 
     * of this class.
     */
    
    private static ConnectionPool getSqlConnectionPool() {
        // Chooses the pool from the system property sqluser.connectionpool; when it is unset the
        // value is "default".
        String poolID = 
            System.getProperty("sqluser.connectionpool", "default");
        
        ConnectionPool sqlConnectionPoolToReturn;
        
        // "default" in any letter case, or an empty value, selects the default pool; any other
        // value, such as "users", is looked up by that name.
        if (poolID.equalsIgnoreCase("default") || poolID.length() == 0) {
            sqlConnectionPoolToReturn = ConnectionPoolManager.getDefaultPool();
        } else {
            sqlConnectionPoolToReturn = ConnectionPoolManager.getPool(poolID);
        }
        
        return sqlConnectionPoolToReturn;  
    }


    /**
     * Loads all user groups contained in the system user group table of the
     * portal database except for the admin system user group.
     * The groups are put in the group mappings of this.
     */

    protected void loadAllGroups() {
        
        // Subsequent calls do nothing, so reloading all groups needs a new instance or a reset of
        // groupsLoaded.
        if (!groupsLoaded) {    
            Connection sqlConnection = null;
            PreparedStatement loadAllGroupsStatement = null;
            ResultSet resultSet = null;
            
            try {
                sqlConnection = sqlConnectionPool.getConnection();
                String partialSqlQueryString =
                    SQLDictionary.getInstance().getSQLStatement("loadAllSystemUserGroups");
                
                StringBuffer sqlQueryStringBuffer = new StringBuffer(partialSqlQueryString);
           
                //  Exclude admin system user group from query result.
                try {        
                    Integer adminSystemUserGroupID = getAdminSystemUserGroupID();
                    
                    if (adminSystemUserGroupID != null) {
                        // Appends a literal exclusion to the dictionary query, for example " WHERE
                        // id <> 42" when the stored admin ID is 42; this only works if the
                        // dictionary text ends where a WHERE clause may follow.
                        sqlQueryStringBuffer.append(" WHERE ");
                        sqlQueryStringBuffer.append("id");
                        sqlQueryStringBuffer.append(" <> ");
                        sqlQueryStringBuffer.append(adminSystemUserGroupID);                    
                    }
                } catch (SettingsException exception) {
                    //  A settings error is only logged; the query then
                    //  runs without excluding the admin system user group.
                    StringBuffer exceptionMessage = new StringBuffer();
                    exceptionMessage.append("Error getting id of admin system user group.");
                    exceptionMessage.append("  SystemUserGroupManager.getAllGroups() may contain ");
                    exceptionMessage.append(" Admin System User Group");
                    LOG.error(exceptionMessage.toString(), exception);
                }

                loadAllGroupsStatement = sqlConnection.prepareStatement(sqlQueryStringBuffer.toString());
                resultSet = loadAllGroupsStatement.executeQuery(); //  Load user groups.

                // Each row becomes a group recorded in both cache maps, replacing any object
                // already cached under the same ID or unique ID.
                while (resultSet.next()) { //  Create all system users groups.
                    SystemUserGroup systemUserGroup = new SystemUserGroup(this, resultSet);
                    Integer groupID = new Integer(systemUserGroup.getID());
                    groupCacheByID.put(groupID, systemUserGroup);
                    groupUIDToIDMapping.put(systemUserGroup.getUniqueID(), groupID);
                }
            } catch (SQLException sqlException) {
                    // On SQL failure the groups read before the error stay cached, and the
                    // connection is returned as bad.
                    sqlConnectionPool.returnBadConnection(sqlConnection);
                    sqlConnection = null;
                    LOG.error("Error loading system user groups", sqlException);
            
            } catch (TimeoutException exception) {
                    LOG.error("Could not get connection.  System busy", exception);  
            } finally {
                  if (resultSet != null) {
                    DBManagerUtils.closeResultSet(resultSet);
                  }        
                  if (loadAllGroupsStatement != null) {
                    DBManagerUtils.closeStatement(loadAllGroupsStatement);
                  }
                if (sqlConnection != null) {
                    sqlConnectionPool.returnConnection(sqlConnection);
                }
            }
            
            // Set even after a failed load, so a broken first attempt is not repeated on this
            // instance.
            groupsLoaded = true;
        }
    }
    
    
    /**
     * Creates and persists a new system user group.
     */
    
    protected UserGroup createGroup0(String name, String description) {
        // Creation and persistence both happen inside the SystemUserGroup constructor; this method
        // does not add the result to the cache.
        UserGroup groupCreated = null;
        
        try {
            groupCreated = new SystemUserGroup(this, name, description);
        } catch (SQLException exception) {
            LOG.error("SystemUserGroupManager: creating group", exception);
        }
        
        return groupCreated;  // Will be null if there was a SQL error.
    }

    
    /**
     * Deletes the specified user group from the database.
     *
     * @param groupToDelete The user group to delete.
     *
     * @throws PersistificationException if <code>groupToDelete</code> can 
     * not be deleted from tables in the portal database.
     */  
    
    protected void deleteGroup0(UserGroup groupToDelete)
    throws PersistificationException {
        
        //   Delete group from system user group tables in the same
        //   transaction.
        
        Connection sqlConnection = null;
        
        // All three deletes share one connection with auto-commit off, so they commit together or
        // roll back together.
        try {
            sqlConnection = sqlConnectionPool.getConnection();
            sqlConnection.setAutoCommit(false);

            // Removes the group's own row first; the following membership and relationship deletes
            // use the same group ID.
            deleteFromSystemUserGroupTable(sqlConnection, groupToDelete);
            
            // Get the group member ids and then invalidate their caches.
            int[] userIDs = groupToDelete.getUserIDs();
            // Each member's cached group-ID list is invalidated before the membership rows are
            // deleted; if a later step fails and rolls back, these caches are still cleared and
            // simply reload from the database.
            for (int i=0; i<userIDs.length; i++) {
                SystemUser.invalidateGroupIDsCache(userIDs[i]);
            }
            
            deleteFromSystemUserGroupMembershipTable(sqlConnection, groupToDelete);
            deleteFromSystemGroupRelationshipsTable(sqlConnection, groupToDelete);

            // Commit happens only after every delete succeeded; the in-memory cache is not touched
            // here.
            sqlConnection.commit();   
        } catch (TimeoutException exception) {
            // Nothing was borrowed when the timeout occurs, so no rollback or return is needed.
            throw new PersistificationException("Could not get connection.  System busy.");
        } catch (SQLException sqlException) {
        
            try {
                // Undoes whatever deletes already ran; if rollback itself fails, that second
                // error's message is thrown instead and the original message is lost.
                sqlConnection.rollback();
            } catch (SQLException newSqlException) {
                throw new PersistificationException(newSqlException.getMessage());  
            } finally {
                // Runs whether rollback succeeded or not, and nulling the variable keeps the outer
                // finally from returning the connection a second time.
                sqlConnectionPool.returnBadConnection(sqlConnection);
                sqlConnection = null;
            }
        
            throw new PersistificationException(sqlException.getMessage());        
        } finally {

            if (sqlConnection != null) { 
                try {
                    // Auto-commit is restored before the connection re-enters the pool so the next
                    // borrower gets the default mode; if restoring fails, the connection goes back
                    // as bad instead.
                    sqlConnection.setAutoCommit(true);
                    sqlConnectionPool.returnConnection(sqlConnection);
        
                } catch (SQLException exception) {
                    sqlConnectionPool.returnBadConnection(sqlConnection);
                }
            }
        }
    }
    
    
    
    /**
     * Executes the dictionary statement "deleteGroup" with the group's ID as its only parameter,
     * on the caller's connection and therefore inside the caller's transaction.
     */
    private void deleteFromSystemUserGroupTable(
            Connection sqlConnection, 
            UserGroup groupToDelete)
    throws SQLException {

        PreparedStatement sqlStatement = null;

        try {

            //  Delete the group from the system user group table.
            String sqlQueryString =
                    SQLDictionary.getInstance().getSQLStatement("deleteGroup");

            sqlStatement = sqlConnection.prepareStatement(sqlQueryString);

            sqlStatement.setInt(1, groupToDelete.getID());
            sqlStatement.executeUpdate();

        } finally {
            if (sqlStatement != null) {
                DBManagerUtils.closeStatement(sqlStatement);
            }
        }
    }



    /**
     * Executes "deleteMembership" with the group's ID, removing every user link to the group; like
     * its siblings it leaves commit and rollback to the caller.
     */
    private void deleteFromSystemUserGroupMembershipTable(
            Connection sqlConnection, 
            UserGroup groupToDelete)
    throws SQLException {

        PreparedStatement sqlStatement = null;

        try {

            //  Delete the groups users from the system user group
            //  membership table.
            String sqlQueryString =
                SQLDictionary.getInstance().getSQLStatement("deleteMembership");

            sqlStatement = sqlConnection.prepareStatement(sqlQueryString);

            sqlStatement.setInt(1, groupToDelete.getID());
            sqlStatement.executeUpdate();
        } finally {
            if (sqlStatement != null) {
                DBManagerUtils.closeStatement(sqlStatement);
            }     

        }
    }


    /**
     * Executes "deleteGroupRelationships", binding the same group ID to both of its first two
     * parameters.
     */
    private void deleteFromSystemGroupRelationshipsTable(
            Connection sqlConnection, 
            UserGroup groupToDelete)
    throws SQLException {

        PreparedStatement sqlStatement = null;

        try {

            //  Delete the groups references from the system group 
            //  relationships table.
            String sqlQueryString =
            SQLDictionary.getInstance().getSQLStatement("deleteGroupRelationships");

            sqlStatement = sqlConnection.prepareStatement(sqlQueryString);

            int groupID = groupToDelete.getID();
            sqlStatement.setInt(1, groupID);
            sqlStatement.setInt(2, groupID);
            sqlStatement.executeUpdate();

        } finally {
            if (sqlStatement != null) {
                DBManagerUtils.closeStatement(sqlStatement);
            } 
        }
    }  


    /**
     * Creates and persists a new system user group with the given unique ID.
     *
     * @throws PersistificationException if the group cannot be created.
     */
    
    public UserGroup 
    createGroupWithUID0(String name, String description, String uniqueID)
    throws PersistificationException {

        // Unlike createGroup0, an SQL failure here is turned into a PersistificationException
        // naming the requested UID.
        UserGroup groupCreated = null;
        
        try {
            groupCreated = new SystemUserGroup(this, name, description, uniqueID);
        } catch (SQLException exception) {
            throw new PersistificationException(
                    new StringBuffer("Internal error creating usergroup with uid: ")
                        .append(uniqueID)
                    .toString());
        }
        
        return groupCreated;
    }    
    
    
    /**
     * Puts the group into both maps under its current ID and unique ID, replacing any older
     * object, so cache readers see the newly loaded copy.
     */
    void updateCacheWithGroup(SystemUserGroup userGroupToReload) {
        Integer groupID = new Integer(userGroupToReload.getID());
        groupCacheByID.put(groupID, userGroupToReload);
        groupUIDToIDMapping.put(userGroupToReload.getUniqueID(), groupID);
    }


    /**
     * Removes both map entries for this group; both keys are taken from the object passed in.
     */
    private void removeGroupFromCache(SystemUserGroup userGroupToRemove) {
        groupCacheByID.remove(new Integer(userGroupToRemove.getID()));
        groupUIDToIDMapping.remove(userGroupToRemove.getUniqueID());
    }



    /**
     * Loads the group with the given ID from the database.
     *
     * @param groupID The id of the group to reload.
     *
     * @return The reloaded group.
     *
     * @throws PersistificationException if the group cannot be reloaded.
     *
     * @see SystemUserGroupManager#updateCacheWithGroup(SystemUserGroup)
     */
    
    protected UserGroup reloadGroup(int groupID) throws PersistificationException {

        // Always reads from the database, never from the cache, and does not store the result;
        // callers such as handleChangedGroup call updateCacheWithGroup themselves.
        UserGroup groupToReturn = null;
        
        //  Load from the database.
        Connection sqlConnection = null;
        PreparedStatement sqlStatement = null;
        ResultSet resultSet = null;
        
        try {
            sqlConnection = sqlConnectionPool.getConnection();

            String sqlQueryString =
                SQLDictionary.getInstance().getSQLStatement("reloadSystemUserGroup");
        
            sqlStatement = sqlConnection.prepareStatement(sqlQueryString);
            sqlStatement.setInt(1, groupID);

            resultSet = sqlStatement.executeQuery();
            //  If the group has been deleted then next() will be false.
            if (resultSet.next()) {             
                groupToReturn = new SystemUserGroup(this, resultSet);
            } else {
                // A missing row is reported as an exception, so a successful return is never null.
                throw new PersistificationException(new StringBuffer("Could not find group with ID, ")
                    .append(groupID)
                    .toString());
            }
        } catch (TimeoutException exception) {
            throw new PersistificationException("Could not get connection.  System busy.");
        } catch (SQLException sqlException) {
            // This connection goes back as bad and the variable is cleared before the finally
            // block, preventing a second return.
            sqlConnectionPool.returnBadConnection(sqlConnection);
            sqlConnection = null;
                
            throw new PersistificationException(sqlException.getMessage());
        } finally {
            if (resultSet != null) {
                      DBManagerUtils.closeResultSet(resultSet);
            }        
            if (sqlStatement != null) {
                      DBManagerUtils.closeStatement(sqlStatement);
            }
            if (sqlConnection != null) {
                sqlConnectionPool.returnConnection(sqlConnection);
            }
        }
    
        return groupToReturn;
    }



    /**
     * Reads the admin group ID from system settings on every call; an absent setting returns null,
     * and text such as "42" becomes 42.
     */
    private Integer getAdminSystemUserGroupID()
    throws SettingsException {
        Integer idToReturn = null;
        
        Settings systemSettings = SettingsManager.getInstance().getSystemSettings();
        
        String idAsString = systemSettings.getSetting(ADMIN_SYSTEM_USER_GROUP_ID_KEY);
        
        if (idAsString != null) {
            idToReturn = new Integer(idAsString);
        }
        
        return idToReturn;
    }
 
    
    
    /**
     * Removes a deleted user from all system user groups, including the
     * admin system user group, and from the membership table.
     *
     * @param user The user who has been deleted from the portal database.
     *
     * @throws PersistificationException if an error occurs while deleting 
     * the user from the abstract group structure.
     */
    
    public void handleDeletedUser(User user) throws PersistificationException {
        // Wraps the deleted user to read the IDs of the groups they belonged to, then lets each of
        // those cached groups drop the user in memory.
        SystemUser euser = new SystemUser(user);
        int[] groupIDs = euser.getGroupIDs();
        for (int i=0; i<groupIDs.length; i++) {
            SystemUserGroup nextGroup = (SystemUserGroup)getGroup(groupIDs[i]);
            nextGroup.handleDeletedUser(user.getID());
        }
        
        // Check the admin system user group
        SystemUserGroup admin = (SystemUserGroup)getAdminSystemUserGroup();
        admin.handleDeletedUser(user.getID());
        
        int userID = user.getID();
        
        //  Delete the user from the system user group membership table.
        Connection sqlConnection = null;
        PreparedStatement sqlStatement = null;
        try {
            // In-memory removal happens before the database delete, so a failure here leaves the
            // groups already updated while the membership rows remain.
            sqlConnection = sqlConnectionPool.getConnection();
            
            String sqlQueryString =
            SQLDictionary.getInstance().getSQLStatement("deleteUserMembership");
        
            sqlStatement = sqlConnection.prepareStatement(sqlQueryString);
                sqlStatement.setInt(1, userID);
            // One statement removes the user's rows from the membership table for every group at
            // once, using auto-commit.
            sqlStatement.executeUpdate();
        } catch (TimeoutException exception) {
            throw new PersistificationException("Could not get connection.  System busy.");
        } catch (SQLException sqlException) {
            sqlConnectionPool.returnBadConnection(sqlConnection);
            sqlConnection = null;
                    
            throw new PersistificationException(sqlException.getMessage());
        } finally {
                if (sqlStatement != null) {
            DBManagerUtils.closeStatement(sqlStatement);
                }
            if (sqlConnection != null) {
                sqlConnectionPool.returnConnection(sqlConnection);
            }
        }
    }  
    
    
    // Broadcasts an event to listeners that a group was changed. 
    public void announceGroupChange(int ID) {
        // A broadcast failure is only logged, so the caller's change stands even if other
        // listeners never hear about it.
        try {
            //  The event carries only the group's ID.
            Broadcaster broadcaster = getBroadcaster();
            broadcaster.send(new IntEvent(SYSTEM_USERGROUP_CHANGED, ID));
        } catch (BroadcasterException exception) {
            StringBuffer exceptionMessage =
                new StringBuffer("[User Management]SystemUserGroupoManager.announceGroupChange():  ");
            exceptionMessage.append("Failure sending system_usergroup_changed event.");
            LOG.error(exceptionMessage.toString(), exception);  
        }
    }


    // Broadcasts an event to listeners that a group was deleted. 
    public void announceGroupDeleted(int ID) {
        // Same pattern as announceGroupChange, with the deleted type; the listener's handler then
        // drops the group from its cache.
        try {
            //  The event carries only the group's ID.
            Broadcaster broadcaster = getBroadcaster();
            broadcaster.send(new IntEvent(SYSTEM_USERGROUP_DELETED, ID));
        } catch (BroadcasterException exception) {
            StringBuffer exceptionMessage =
                new StringBuffer("[User Management]SystemUserGroupoManager.announceGroupDeleted():  ");
            exceptionMessage.append("Failure sending system_usergroup_deleted event.");
            LOG.error(exceptionMessage.toString(), exception);  
        }
    }


    // Broadcasts an event to listeners that group membership was changed. 
    public void announceGroupMembershipChange(int ID) {
        // Receivers reload the group's member IDs for this ID, or those of the admin group when
        // the ID matches the stored admin ID.
        try {
            //  The event carries only the group's ID.
            Broadcaster broadcaster = getBroadcaster();
            broadcaster.send(new IntEvent(SYSTEM_USERGROUP_MEMBERSHIP_CHANGED, ID));
        } catch (BroadcasterException exception) {
            StringBuffer exceptionMessage =
                new StringBuffer("[User Management]SystemUserGroupoManager.announceGroupChange():  ");
            exceptionMessage.append("Failure sending system_usergroup_membership_changed event.");
            LOG.error(exceptionMessage.toString(), exception);  
        }
    }


    // Broadcasts an event to listeners that relationships between these two
    // groups have changed.
    public void announceGroupRelationshipChange(UserGroup parent, UserGroup child, String changeType) {
        // Group IDs travel as Integer and the change type as String under the keys parentGroup,
        // childGroup and changeType, which handleMultiArgEvent reads back with casts, so keys and
        // types must stay in step.
        try {
            Hashtable args = new Hashtable(3);
            args.put("parentGroup", new Integer(parent.getID()));
            args.put("childGroup", new Integer(child.getID()));
            args.put("changeType", changeType); 
            getBroadcaster().send( new MultiArgEvent(SYSTEM_USERGROUP_RELATIONSHIP_CHANGED, args) );
        } catch (BroadcasterException exception) {
            StringBuffer exceptionMessage =
                new StringBuffer("[User Management]SystemUserGroupoManager.");
            exceptionMessage.append("announceGroupRelationshipChange():  ");
            exceptionMessage.append("Failure sending system_usergroup_relationship_changed event.");
            LOG.error(exceptionMessage.toString(), exception);  
        }
    }
    
    

    /**
     * Registers one listener object for all four event types; a broadcaster failure is logged and
     * leaves no listener in place.
     */
    protected synchronized void installListener() {
        try {
            BroadcastListener listener = new SystemUserGroupBroadcastListener();
            Broadcaster broadcaster = getBroadcaster();            
            broadcaster.addListener(SYSTEM_USERGROUP_CHANGED, listener);
            broadcaster.addListener(SYSTEM_USERGROUP_DELETED, listener);
            broadcaster.addListener(SYSTEM_USERGROUP_MEMBERSHIP_CHANGED, listener);
            broadcaster.addListener(SYSTEM_USERGROUP_RELATIONSHIP_CHANGED, listener);
        } catch (BroadcasterException exception) {
            LOG.error("SystemUserGroupManager:  Listener could be not installed.", exception);
        }
    }
    
    
    // ------------------------------------------------------------------------
    // Broadcast listener
    // ------------------------------------------------------------------------
        
    private class SystemUserGroupBroadcastListener implements BroadcastListener {

        // --------------------------------------------------------------------
        // Methods
        // --------------------------------------------------------------------
        
        private void handleDeletedGroup(int groupID) {          
            // Looks the group up first so its relationships can be updated after removal; a group
            // that cannot be found is skipped.
            UserGroup deletedGroup = getGroup(groupID);
            //  The group may no longer be found.
            if (deletedGroup != null) {
                removeGroupFromCache((SystemUserGroup)deletedGroup);
                // Passes the deleted group as both parent and child with change type
                // "delete_group".
                updateGroupRelationships(deletedGroup, deletedGroup, "delete_group");
            }
        }

        
        /**
         * Reloads from the database and replaces the cached copy; if the row is gone or the pool
         * times out, the old cached copy stays and the error is logged.
         */
        private void handleChangedGroup(int groupID) {
            try {
                UserGroup changedGroup = reloadGroup(groupID);
                updateCacheWithGroup((SystemUserGroup)changedGroup);
            } catch (PersistificationException exception) {
                StringBuffer exceptionMessage = new StringBuffer();
                exceptionMessage.append("SystemUserGroupManager BroadcastListener: ");
                exceptionMessage.append("Unable to reload changed group.");
                LOG.error(exceptionMessage.toString(), exception);
            }
        }


        private void handleGroupMembershipChanged(int groupID) {
            
            //  Update the group whose ID was broadcasted.  This can be the
            //  Admin User Group, but if it is not the Admin User Group then
            //  admin user group may not have been created yet.
            
            try {
                Integer adminSystemUserGroupID  = getAdminSystemUserGroupID();
                
                // Compares against the stored admin ID; the admin group's members are reloaded
                // only if this instance has already loaded it, so an event never forces creation.
                if (adminSystemUserGroupID != null && groupID == adminSystemUserGroupID.intValue()) {
                    if (adminSystemUserGroup != null) {    
                            ((SystemUserGroup)adminSystemUserGroup).reloadUserMemberIDs();                        
                    }                    
                } else {
                    // Ordinary groups come through the inherited lookup, and a null result means
                    // there is nothing to refresh.
                    UserGroup groupToChange = getGroup(groupID);
                    if (groupToChange != null) {                                      
                        ((SystemUserGroup)groupToChange).reloadUserMemberIDs();
                    }
                }    
            } catch (SettingsException exception) {
                StringBuffer exceptionMessage = new StringBuffer();
                exceptionMessage.append("SystemUserGroupManager BroadcastListener: ");
                exceptionMessage.append("Unable to load admin system user group ID");
                exceptionMessage.append(" from Settings table.");
                exceptionMessage.append(" Update not completed.");
                LOG.error(exceptionMessage.toString(), exception);
            }
        }
        

        /**
         * Reads the group ID carried as the event's integer argument and dispatches on the event
         * type string.
         */
        private void handleIntEvent(IntEvent intEvent) {
            String eventType = intEvent.getEventType();
            int groupID = intEvent.getArg();
        
            StringBuffer eventLog = new StringBuffer();
            eventLog.append("SystemUserGroupManager BroadcastListener:");
            eventLog.append("  IntEvent of type");
            eventLog.append(eventType);
            eventLog.append("received for group with ID,  ");
            eventLog.append(groupID);

            // An IntEvent whose type matches none of the three names is ignored.
            if (eventType.equals(SYSTEM_USERGROUP_CHANGED)) { 
                handleChangedGroup(groupID);
            } else if (eventType.equals(SYSTEM_USERGROUP_DELETED)) {
                handleDeletedGroup(groupID);
            } else if (eventType.equals(SYSTEM_USERGROUP_MEMBERSHIP_CHANGED)) {
                handleGroupMembershipChanged(groupID);
            }
        }


        /**
         * Handles only the relationship event; other MultiArgEvent types are logged and ignored.
         */
        private void handleMultiArgEvent(MultiArgEvent multiArgEvent) {
            String eventType = multiArgEvent.getEventType();
    
            StringBuffer eventLog = new StringBuffer();
            eventLog.append("SystemUserGroupManager BroadcastListener:");
            eventLog.append("  MultiArgEvent of type");
            eventLog.append(eventType);
            eventLog.append("received.");
            LOG.debug(eventLog.toString());
        
            if (eventType.equals(SYSTEM_USERGROUP_RELATIONSHIP_CHANGED)) {
                // The casts expect the argument types set in announceGroupRelationshipChange; a
                // missing key or another type throws here.
                int parentID = ((Integer)multiArgEvent.getArg("parentGroup")).intValue();
                int childID = ((Integer)multiArgEvent.getArg("childGroup")).intValue();
                String changeType = (String) multiArgEvent.getArg("changeType");

                eventLog = new StringBuffer();
                eventLog.append("SystemUserGroupManager BroadcastListener:");
                eventLog.append("  Parent group ID affected by event is, ");
                eventLog.append(parentID);
                eventLog.append(".  Child group ID affected by event is, ");
                eventLog.append(childID);
                eventLog.append(".  Change type is, ");
                eventLog.append(changeType);

                LOG.debug(eventLog.toString());

                // Resolves both IDs to groups through the inherited lookup before applying the
                // change type to their relationship.
                updateGroupRelationships(getGroup(parentID), getGroup(childID), changeType);
            } 
        }
    
    
        /**
         * Entry point for every registered event type: IntEvent covers change, delete and
         * membership, MultiArgEvent covers relationships, and any other class is logged and
         * ignored.
         */
        public void broadcastReceived(BroadcastEvent event) {
            LOG.debug(
                    new StringBuffer("SystemUserGroupManager BroadcastListener: Recieved event, ")
                        .append(event)
                    .toString());

            if (event instanceof IntEvent) {
                handleIntEvent((IntEvent)event);
            } else if (event instanceof MultiArgEvent) {
                handleMultiArgEvent((MultiArgEvent)event);
            } else {
                StringBuffer eventLog = new StringBuffer();
                eventLog.append("SystemUserGroupManager BroadcastListener:");
                eventLog.append("  Recieved event is of a class that is not recognized by ");
                eventLog.append("SystemUserGroupManager.");
                eventLog.append("  Class of event was, ");
                eventLog.append(event.getClass().getName());
                eventLog.append(".  Ignoring event.");

                LOG.debug(eventLog.toString());
            } 
        }
    }
}
