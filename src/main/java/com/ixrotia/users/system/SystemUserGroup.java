/*
 * Keeps a user group in a database through a pooled JDBC connection, looking up each SQL statement
 * by key in SQLDictionary. A group is either inserted as a new row when it is built, retrying with
 * a new unique id on integrity clashes, or rebuilt from a result-set row. The ids of its member
 * users are cached in a set that is filled lazily on first use and guarded by locking on that set.
 * Adding or removing a member writes to the database first, then updates the cache, invalidates
 * the user's cached group ids and notifies the manager. Saving, linking parents and loading parent
 * or child ids follow the same steps: get a connection, prepare, execute, then return the
 * connection, or hand it back as bad after an SQL failure.
 */
package com.ixrotia.users.system;

import com.ixrotia.common.ArrayUtils;
import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.common.StringUtils;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.users.PersistificationException;
import com.ixrotia.users.UserGroup;
import com.ixrotia.users.UserGroupManager;
import com.ixrotia.users.generic.GenericUserGroup;
import com.garderen.portal.log.LogWrapper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class SystemUserGroup extends GenericUserGroup
{
   /**
    * The ternary resolves the class only once and stores it in systemUserGroupClass. That field
    * has no initializer, so the value stored here is not reset later during static initialization.
    */
   private static final LogWrapper LOG = new LogWrapper((SystemUserGroup.systemUserGroupClass == null ? (SystemUserGroup.systemUserGroupClass = classForName("com.ixrotia.users.system.SystemUserGroup")) : SystemUserGroup.systemUserGroupClass), "com.ixrotia.users.system");
   /**
    * Bounds the retries after the first insert. attempts runs from 0 to 9 across the retries, and
    * a clash seen when attempts is 10 is rethrown. At most 11 inserts are tried in all.
    */
   private static final int MAX_SAVE_ATTEMPTS = 10;
   /**
    * The pool is chosen once, when the class loads. Changing the system property later has no
    * effect on existing or new groups.
    */
   private static final ConnectionPool sqlConnectionPool = getSqlConnectionPool(); 

   /**
    * Holds the member user ids as Integer objects. Every method that reads or changes this set
    * locks on it, so the set is both the cache and its lock.
    */
   private final Set userMemberIDs = new HashSet();
   /**
    * Stays false until one full load succeeds. A failed load leaves it false, so the next access
    * queries the database again.
    */
   private boolean userMemberIDsLoaded = false;
   
   /**
    * Creates the system user group.  For internal use only.
    */
   SystemUserGroup(UserGroupManager userGroupManager, String name, String description) throws SQLException
   {
      super(userGroupManager, name, description);
      // The row is inserted as part of construction. On an integrity constraint violation a new
      // unique id is drawn and the insert is repeated.
      storeNewGroupWithRetry();
   }
   
   /**
    * Creates the system user group.  For internal use only.
    */
   SystemUserGroup(UserGroupManager userGroupManager, String name, String description, String uniqueID) throws SQLException
   {
      super(userGroupManager, name, description);
      this.uniqueID = uniqueID;
      // No retry here, because a retry would replace the unique id the caller gave. A clash
      // reaches the caller as an SQLException.
      storeNewGroup();
   }
   
   /**
    * Creates the system user group.  For internal use only.
    */
   SystemUserGroup(UserGroupManager systemUserGroupManager, ResultSet sqlResultSet) throws SQLException
   {
      // Name and description come from the row, trimmed by StringUtils.getTrimString, and are then
      // passed to the superclass.
      super(
         systemUserGroupManager, 
         StringUtils.getTrimString(sqlResultSet.getString("name")), 
         StringUtils.getTrimString(sqlResultSet.getString("description"))
      );
      
      // The numeric id is read from the row as stored. It is not worked out again from the unique
      // id as it is on insert.
      id = sqlResultSet.getInt("id");
      uniqueID = sqlResultSet.getString("unique_id");
      
      Timestamp createdDateTimestamp = sqlResultSet.getTimestamp("created_date");
      // created_date must not be null, or getTime throws a NullPointerException.
      createdDate = new Date(createdDateTimestamp.getTime());
   }
   
   private void storeNewGroupWithRetry() throws SQLException
   {
      boolean success = false;
      
      int attempts = 0;
      
      while (!success)
      {
         try
         {
            storeNewGroup();
            success = true;
         }
         catch (SQLException sqlException)
         {
            // Only an SQLSTATE that DBManagerUtils classes as an integrity constraint violation
            // leads to a retry. Every other SQL error is rethrown at once.
            if (DBManagerUtils.isIntegrityConstraintViolation(sqlException.getSQLState()))
            {
               if (attempts < MAX_SAVE_ATTEMPTS)
               {
                  // A new unique id also changes the numeric id, which storeNewGroup sets from the
                  // unique id's hash on the next attempt.
                  setUniqueID();
                  ++attempts;
               }
               else
               {
                  throw sqlException;
               }
            }
            else
            {
               throw sqlException;
            }
         }
      }
   }

   private void storeNewGroup() throws SQLException
   {
      Connection        sqlConnection   = null;
      PreparedStatement sqlStatement    = null;
      ResultSet         resultSet       = null;
      
      try
      {
         sqlConnection = sqlConnectionPool.getConnection();
         
         // The placeholder positions 1 to 5 below must match the order of the columns in the
         // statement stored under this key.
         String sqlQueryString = SQLDictionary.getInstance().getSQLStatement("initSystemUserGroup");
         sqlStatement = sqlConnection.prepareStatement(sqlQueryString);
         
         // name
         sqlStatement.setString(1,name);
                  
         // description
         sqlStatement.setString(2,description);
                                 
         // created date
         Timestamp createdDateTimeStamp = new Timestamp(createdDate.getTime());
         sqlStatement.setTimestamp(3, createdDateTimeStamp);
      
         sqlStatement.setString(4,uniqueID);

         // The numeric id is String.hashCode of the unique id, so different unique ids can share
         // one id. For example, "Aa" and "BB" both hash to 2112. The id is set before the insert
         // runs, so it is set even when the insert fails.
         setID(uniqueID.hashCode());
         sqlStatement.setInt(5,getID());
        
         sqlStatement.executeUpdate();
      }
      catch (TimeoutException exception)
      {
         LOG.error("Could not get connection.  System busy", exception);
         // A timeout is logged and turned into a plain SQLException. No connection was obtained,
         // so there is nothing to return to the pool.
         throw new SQLException("Could not get connection.  System busy");
      }
      catch (SQLException exception)
      {
         // The connection is handed back as bad and the variable is nulled, so the finally block
         // does not also return it as a good one.
         sqlConnectionPool.returnBadConnection(sqlConnection);
         sqlConnection = null;
         throw exception;
      }
      finally
      {
         if (resultSet != null)
         {
            DBManagerUtils.closeResultSet(resultSet);
         }
         
         if (sqlStatement != null)
         {
            DBManagerUtils.closeStatement(sqlStatement);
         }
         
         if (sqlConnection != null)
         {
            sqlConnectionPool.returnConnection(sqlConnection);
         }
      }
   }
  
   /**
    * Fills the cache if needed, then builds the array while still holding the lock, so no add or
    * remove can change the set during the conversion. A failed load is only logged, and the result
    * then comes from the set as it stands, which starts empty.
    */
   public int[] getUserIDs()
   {
      synchronized (userMemberIDs)
      {
         if (!userMemberIDsLoaded)
         {
            loadUserMemberIDs();
         }
         
         return ArrayUtils.setToIntArray(userMemberIDs);
      }
   }
    
   /**
    * The load runs under the same lock, so a caller never checks a half-filled set. A failed load
    * means the check runs against whatever the set holds.
    */
   public boolean containsUser(int userID)
   {
      synchronized (userMemberIDs)
      {
         if (!userMemberIDsLoaded)
         {
            loadUserMemberIDs();
         }

         // The set holds Integer objects, so the id is boxed and found by equals.
         return userMemberIDs.contains(new Integer(userID));   
      }
   }
  
   /**
    * Fills the cache before the write, then releases the lock, so other readers are not blocked
    * while the database update runs.
    */
   public void addUser(int userMemberID) throws PersistificationException
   {
      synchronized (userMemberIDs)
      {
         if (!userMemberIDsLoaded)
         {
            loadUserMemberIDs();
         }
      }
         
      Connection sqlConnection = null;
      PreparedStatement sqlStatement = null;
                  
      try 
      { 
         sqlConnection = sqlConnectionPool.getConnection();
         
         String sqlQueryString = SQLDictionary.getInstance().getSQLStatement("addUserMember");
         sqlStatement = sqlConnection.prepareStatement(sqlQueryString);
         // The parameter order is user id first, then group id.
         sqlStatement.setInt(1, userMemberID);
         sqlStatement.setInt(2, id);
                     
         sqlStatement.executeUpdate();
         
         // This runs only after executeUpdate returns without error, so a failed insert leaves the
         // user's cached group ids alone.
         SystemUser.invalidateGroupIDsCache(userMemberID);
         
         synchronized (userMemberIDs)
         {
            // The cache changes only after the database write succeeds, which keeps it matched to
            // the stored rows when the write fails.
            userMemberIDs.add(new Integer(userMemberID));
         }
         ((SystemUserGroupManager)groupManager).announceGroupMembershipChange(getID());
      }
      catch (TimeoutException exception)
      {
         // No connection was obtained on a timeout, so the finally block has nothing to return.
         throw new PersistificationException("Could not get connection.  System busy.");		   	
      }
      catch (SQLException sqlException)
      {
         // The connection is handed back as bad and nulled before the finally block runs. The
         // exception text is kept in the message of the PersistificationException.
         sqlConnectionPool.returnBadConnection(sqlConnection);
         sqlConnection = null;
         
         StringBuffer exceptionMessage = new StringBuffer();
         exceptionMessage.append("Error adding user with user ID, ");
         exceptionMessage.append(userMemberID);
         exceptionMessage.append("to System User Group with ID, ");
         exceptionMessage.append(id);
         exceptionMessage.append(".  The following SQLException occured: ");
         exceptionMessage.append(sqlException.toString());
         
         throw new PersistificationException(exceptionMessage.toString());
      }
      finally
      {
         if (sqlStatement != null) 
         {
            DBManagerUtils.closeStatement(sqlStatement);                
         }
         
         if (sqlConnection != null)
         {
            sqlConnectionPool.returnConnection(sqlConnection);
         }
      }   
   }
  
   /**
    * Works the same way as addUser, but runs the statement stored under removeUserMember.
    */
   public void removeUser(int userMemberID) throws PersistificationException
   {
      synchronized (userMemberIDs)
      {
         if (!userMemberIDsLoaded)
         {
            loadUserMemberIDs();
         }
      }
         
      Connection sqlConnection = null;
      PreparedStatement sqlStatement = null;
                  
      try 
      { 
         sqlConnection = sqlConnectionPool.getConnection();
         
         String sqlQueryString = SQLDictionary.getInstance().getSQLStatement("removeUserMember");
         sqlStatement = sqlConnection.prepareStatement(sqlQueryString);
         sqlStatement.setInt(1, userMemberID);
         sqlStatement.setInt(2, id);
         
         sqlStatement.executeUpdate();
         
         SystemUser.invalidateGroupIDsCache(userMemberID);
         synchronized (userMemberIDs)
         {
            // Removing an id that is not in the set leaves the set unchanged.
            userMemberIDs.remove(new Integer(userMemberID));
         }
         
         ((SystemUserGroupManager)groupManager).announceGroupMembershipChange(getID());
      }
      catch (TimeoutException exception)
      {
         throw new PersistificationException("Could not get connection.  System busy.");
      }
      catch (SQLException sqlException)
      {
         sqlConnectionPool.returnBadConnection(sqlConnection);
         sqlConnection = null;
                  
         StringBuffer exceptionMessage = new StringBuffer();
         exceptionMessage.append("Error removing user with user ID, ");
         exceptionMessage.append(userMemberID);
         exceptionMessage.append("to System User Group with ID, ");
         exceptionMessage.append(id);
         exceptionMessage.append(".  The following SQLException occured: ");
         exceptionMessage.append(sqlException.toString());
         
         throw new PersistificationException(exceptionMessage.toString());
      }
      finally
      {
         if (sqlStatement != null) 
         {
            DBManagerUtils.closeStatement(sqlStatement);                
         }
         
         if (sqlConnection != null)
         {
            sqlConnectionPool.returnConnection(sqlConnection);
         }
      }
   }
    
   /**
    * Writes name, description, unique id and created date to the row that matches this group's id.
    * The manager's cache is refreshed and a change is announced only when the update returns
    * without error.
    */
   public void save() throws PersistificationException
   {
      Connection sqlConnection = null;
      PreparedStatement sqlStatement = null;
     
      try
      {
         sqlConnection = sqlConnectionPool.getConnection();
         
         String sqlQueryString = SQLDictionary.getInstance().getSQLStatement("saveUserGroup");
         sqlStatement = sqlConnection.prepareStatement(sqlQueryString);
         
         // name
         sqlStatement.setString(1,name);
         
         // description
         sqlStatement.setString(2,description);
         
         // unique id
         sqlStatement.setString(3, uniqueID);

         // created date
         sqlStatement.setTimestamp(4, new Timestamp(createdDate.getTime()));
         
         // group id
         sqlStatement.setInt(5,id);
         
        
         // The row count is ignored, so an update that matches no row still goes on to refresh the
         // cache and announce the change.
         sqlStatement.executeUpdate();
         ((SystemUserGroupManager)groupManager).updateCacheWithGroup(this);
         announceChange();
         
      }
      catch (TimeoutException exception)
      {
         throw new PersistificationException("Could not get connection.  System busy.");
      }
      catch (SQLException sqlException)
      {
         sqlConnectionPool.returnBadConnection(sqlConnection);
         sqlConnection = null;
         
         StringBuffer exceptionMessage = new StringBuffer();
         
         exceptionMessage.append("Error saving system group: ");
         exceptionMessage.append("\nGroup ID = ");
         exceptionMessage.append(id);
         exceptionMessage.append("\nName = ");
         exceptionMessage.append(name);
         exceptionMessage.append("\nDescription = ");
         exceptionMessage.append(description);
         exceptionMessage.append("\nCreated Date = ");
         exceptionMessage.append(createdDate);
         
         // The full group details go only to the log. The exception thrown carries just the
         // driver's message.
         LOG.error(exceptionMessage.toString(), sqlException);
         
         throw new PersistificationException(sqlException.getMessage());
      }
      finally
      {
         if (sqlStatement != null) 
         {
            DBManagerUtils.closeStatement(sqlStatement);                
         }
         
         if (sqlConnection != null)
         {
            sqlConnectionPool.returnConnection(sqlConnection);
         }
      }
   }
    
   /**
    * Inserts a link with this group's id as the first parameter and the parent's id as the second.
    * No cached parent or child set is touched here.
    */
   protected void addParent0(UserGroup parentGroup) throws PersistificationException
   {
      int parentGroupID = parentGroup.getID();
      
      Connection sqlConnection = null;
      PreparedStatement sqlStatement = null;
      
      try
      {
         sqlConnection = sqlConnectionPool.getConnection();
         
         // If the statement fails, the link is not written and the caller gets a
         // PersistificationException.
         String sqlQueryString = SQLDictionary.getInstance().getSQLStatement("addParentSystemUserGroup");
         sqlStatement = sqlConnection.prepareStatement(sqlQueryString);
         sqlStatement.setInt(1, id);
         sqlStatement.setInt(2, parentGroupID);

         sqlStatement.executeUpdate();
      }
      catch (TimeoutException exception)
      {
         throw new PersistificationException("Could not get connection.  System busy.");
      }
      catch (SQLException sqlException)
      {
         sqlConnectionPool.returnBadConnection(sqlConnection);
         sqlConnection = null;
         
         StringBuffer exceptionMessage = new StringBuffer();
         exceptionMessage.append("Error adding parent group with ID, ");
         exceptionMessage.append(parentGroupID);
         exceptionMessage.append(", to system user group with ID, ");
         exceptionMessage.append(id);
         
         LOG.error(exceptionMessage.toString(), sqlException);
         
         throw new PersistificationException(sqlException.getMessage());
      }
      finally
      {
         if (sqlStatement != null) 
         {
            DBManagerUtils.closeStatement(sqlStatement);                
         }
         
         if (sqlConnection != null)
         {
            sqlConnectionPool.returnConnection(sqlConnection);
         }
      }	
   }
  
   /**
    * Runs the statement stored under removeParentSystemUserGroup with the same parameter order as
    * addParent0: this group, then the parent.
    */
   protected void removeParent0(UserGroup parentGroup) throws PersistificationException
   {
   	int parentGroupID = parentGroup.getID();
   	
      Connection sqlConnection = null;
      PreparedStatement sqlStatement = null;
	   
      try
      {
         sqlConnection = sqlConnectionPool.getConnection();
         
         String sqlQueryString = SQLDictionary.getInstance().getSQLStatement("removeParentSystemUserGroup");
         sqlStatement = sqlConnection.prepareStatement(sqlQueryString);
         sqlStatement.setInt(1, id);
         sqlStatement.setInt(2, parentGroupID);

         sqlStatement.executeUpdate();
      }
      catch (TimeoutException exception)
      {
         throw new PersistificationException("Could not get connection.  System busy.");
      }
      catch (SQLException sqlException)
      {
         sqlConnectionPool.returnBadConnection(sqlConnection);
         sqlConnection = null;
         
         StringBuffer exceptionMessage = new StringBuffer();
         exceptionMessage.append("Error removing parent group with ID, ");
         exceptionMessage.append(parentGroupID);
         exceptionMessage.append(", to system user group with ID, ");
         exceptionMessage.append(id);
         
         LOG.error(exceptionMessage.toString(), sqlException);
         
         throw new PersistificationException(sqlException.getMessage());
      }
      finally
      {
         if (sqlStatement != null) 
         {
            DBManagerUtils.closeStatement(sqlStatement);                
         }
         
         if (sqlConnection != null)
         {
            sqlConnectionPool.returnConnection(sqlConnection);
         }
      }
   }
 
   /**
    * Each call builds and returns a new set of Integer ids. The set is empty when no row matches.
    */
   protected Set loadParentIDs() throws PersistificationException
   {
      Set parentGroupIDsToReturn = new HashSet();
      
      Connection sqlConnection = null;
      PreparedStatement sqlStatement = null;
      ResultSet sqlResultSet = null;
      
      try
      {
         sqlConnection = sqlConnectionPool.getConnection();
         
         String sqlQueryString = SQLDictionary.getInstance().getSQLStatement("loadParentSystemUserGroupIDs");
         sqlStatement = sqlConnection.prepareStatement(sqlQueryString);
         sqlStatement.setInt(1, id);

         sqlResultSet = sqlStatement.executeQuery();
          
         // Only the first column of each row is read, so the query must return the parent id in
         // column 1.
         loadIDsFromResultSet(sqlResultSet, parentGroupIDsToReturn);
      }
      catch (TimeoutException exception)
      {
         throw new PersistificationException("Could not get connection.  System busy.");
      }
      catch (SQLException sqlException)
      {
         sqlConnectionPool.returnBadConnection(sqlConnection);
         sqlConnection = null;
         
         StringBuffer exceptionMessage = new StringBuffer();
         exceptionMessage.append("Error loading parent system groups of system group with ID, ");
         exceptionMessage.append(id);
         
         LOG.error(exceptionMessage.toString(), sqlException);
         
         throw new PersistificationException(sqlException.getMessage());
      }
      finally
      {
         if (sqlResultSet != null)
         {
            DBManagerUtils.closeResultSet(sqlResultSet);
         }
         
         if (sqlStatement != null) 
         {
            DBManagerUtils.closeStatement(sqlStatement);                
         }
         
         if (sqlConnection != null)
         {
            sqlConnectionPool.returnConnection(sqlConnection);
         }
      }
      
      return parentGroupIDsToReturn;
   }
   
   /**
    * Works like loadParentIDs but uses the statement for child groups. The child id must be in
    * column 1.
    */
   protected Set loadChildIDs() throws PersistificationException
   {
      Set childIDsToReturn = new HashSet();
      
      Connection sqlConnection = null;
      PreparedStatement sqlStatement = null;
      ResultSet sqlResultSet = null;
      
      try
      {
         sqlConnection = sqlConnectionPool.getConnection();
         
         String sqlQueryString = SQLDictionary.getInstance().getSQLStatement("loadChildSystemUserGroupIDs");
         sqlStatement = sqlConnection.prepareStatement(sqlQueryString);
         sqlStatement.setInt(1, id);
         
         sqlResultSet = sqlStatement.executeQuery();
         
         loadIDsFromResultSet(sqlResultSet, childIDsToReturn);
      }
      catch (TimeoutException exception)
      {
         throw new PersistificationException("Could not get connection.  System busy.");
      }
      catch (SQLException sqlException)
      {
         sqlConnectionPool.returnBadConnection(sqlConnection);
         sqlConnection = null;
         
         StringBuffer exceptionMessage = new StringBuffer();
         exceptionMessage.append("Error loading child system groups of system group with ID, ");
         exceptionMessage.append(id);
         
         LOG.error(exceptionMessage.toString(), sqlException); 
         
         throw new PersistificationException(sqlException.getMessage());
      }
      finally
      {
         if (sqlResultSet != null)
         {
            DBManagerUtils.closeResultSet(sqlResultSet);
         }
         
         if (sqlStatement != null) 
         {
            DBManagerUtils.closeStatement(sqlStatement);                
         }
         
         if (sqlConnection != null)
         {
            sqlConnectionPool.returnConnection(sqlConnection);
         }
      }
      
      return childIDsToReturn;
   }
   
   /**
    * Clears the target first, so a load replaces the set's contents rather than adding to them. An
    * empty result leaves the set empty.
    */
   private void loadIDsFromResultSet(ResultSet sqlResultSet, Set setToLoad) throws SQLException
   {
      setToLoad.clear();
      
      while (sqlResultSet.next())
      {
         int nextID = sqlResultSet.getInt(1);
         
         setToLoad.add(new Integer(nextID));
      }
   }
   
   /**
    * An unset property, "default" in any letter case, or an empty value all select the default
    * pool. Any other value is passed to getPool as the pool's name. For example,
    * -Dsqluser.connectionpool=DEFAULT still gives the default pool.
    */
   private static ConnectionPool getSqlConnectionPool()
   {  
      String poolID = System.getProperty("sqluser.connectionpool", "default");
      ConnectionPool sqlConnectionPoolToReturn ;
      
      if (poolID.equalsIgnoreCase("default") || (poolID.length() == 0))
      {  
         sqlConnectionPoolToReturn = ConnectionPoolManager.getDefaultPool();
      }
      else
      {
         sqlConnectionPoolToReturn = ConnectionPoolManager.getPool(poolID);
      }
      
      return sqlConnectionPoolToReturn;
   } 
   
   /**
    * Only the cache changes here, with no database write. If the cache was never loaded, removing
    * from the empty set does nothing, and the next load reads the membership from the database.
    */
   void handleDeletedUser(int userID)
   {
      synchronized (userMemberIDs)
      {
         userMemberIDs.remove(new Integer(userID));
      }
      
      ((SystemUserGroupManager)groupManager).announceGroupMembershipChange(getID());
   }
   
   /**
    * Clears only the flag. The next getUserIDs, containsUser, addUser or removeUser call reloads
    * the set, and that reload clears the set before filling it.
    */
   void reloadUserMemberIDs()
   { 
      userMemberIDsLoaded = false;
   }
   
   /**
    * Takes the lock callers may already hold, which is allowed because Java locks are reentrant.
    * The flag is checked again inside the lock, so a call after a successful load runs no query.
    */
   private void loadUserMemberIDs()
   {
      synchronized (userMemberIDs)
      {
         if (userMemberIDsLoaded)
         {
            return;
         }
         
         Connection sqlConnection = null;
         PreparedStatement sqlStatement = null;
         ResultSet sqlResultSet = null;
         
         try
         {
            sqlConnection = sqlConnectionPool.getConnection();
            
            String sqlQueryString = SQLDictionary.getInstance().getSQLStatement("loadUserIDs");
            sqlStatement = sqlConnection.prepareStatement(sqlQueryString);
            sqlStatement.setInt(1, id);
           
            sqlResultSet = sqlStatement.executeQuery();
            
            // Rows are loaded straight into the shared set, which is cleared first and is safe to
            // fill because the lock is held.
            loadIDsFromResultSet(sqlResultSet, userMemberIDs);

            // Set only after every row has been read. A timeout or SQL error skips this line, so
            // the next access tries again.
            userMemberIDsLoaded = true;
         }
         catch (TimeoutException exception)
         {
            // Errors are logged, not thrown, because callers such as getUserIDs and containsUser
            // declare no checked exception.
            LOG.error("Could not get connection.  System busy.", exception);
         }       
         catch (SQLException sqlException)
         {
            // The connection is handed back as bad and nulled, so the finally block does not
            // return it a second time.
            sqlConnectionPool.returnBadConnection(sqlConnection);
            sqlConnection = null;
            
            StringBuffer exceptionMessage = new StringBuffer();
            exceptionMessage.append("Error loading user members of system group with ID, ");
            exceptionMessage.append(id);
            
            LOG.error(exceptionMessage.toString(), sqlException);
         }
         finally
         {
            if (sqlResultSet != null)
            {
               DBManagerUtils.closeResultSet(sqlResultSet);
            }
            
            if (sqlStatement != null) 
            {
               DBManagerUtils.closeStatement(sqlStatement);                
            }
            
            if (sqlConnection != null)
            {
               sqlConnectionPool.returnConnection(sqlConnection);
            }
         }
      }
   }
   
   // Cached class reference for the logger, resolved lazily by name
   static Class systemUserGroupClass;
   /**
    * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so the lookup can be
    * used in the static field initializer for LOG.
    */
   static Class classForName(String className)
   {
       try
       {
           return Class.forName(className);
       }
       catch (ClassNotFoundException exception)
       {
           throw new NoClassDefFoundError(exception.getMessage());
       }
   }
}
