/*
 * Represents a user group whose fields and memberships are stored in SQL tables. Statements are
 * fetched by key from SQLDictionary, and column names come from the "UserGroups" schema map. The
 * protected constructor reads an existing row, while the public constructors insert a new row
 * whose integer id is the hash of the unique ID. Membership is cached in userIds, which is loaded
 * lazily by loadUserIDs and changed only after the matching database write succeeds; adding or
 * removing a member also clears that user's cached group IDs and announces the change. Each
 * database method borrows a connection from a pool chosen once by system property, returning it as
 * bad after an SQLException and normally otherwise.
 */
package com.ixrotia.users.sqlusermanager;

import com.ixrotia.authorization.Permissionable;
import com.ixrotia.common.ArrayUtils;
import com.ixrotia.common.ByteUtils;
import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.common.InputData;
import com.ixrotia.common.StringUtils;
import com.ixrotia.conversion.UpgradeUtils;
import com.ixrotia.entity.EntityManagementException;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.implementations.usermanagement.legacy.LegacyUMUniqueIDFactory;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.permission.PermissionContext;
import com.ixrotia.permission.PermissionsManager;
import com.ixrotia.permission.serializable.SerializablePermissionContext;
import com.ixrotia.permission.sql.SQLPermissionContext;
import com.ixrotia.permission.sql.SQLPermissionsManager;
import com.ixrotia.users.PersistificationException;
import com.ixrotia.users.User;
import com.ixrotia.users.UserGroup;
import com.ixrotia.users.UserGroupManager;
import com.ixrotia.users.UserManager;
import com.ixrotia.users.generic.GenericUser;
import com.ixrotia.users.generic.GenericUserGroup;
import com.garderen.portal.log.LogWrapper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class SQLUserGroup extends GenericUserGroup {

	/**
	 * The logger's class is resolved by name on first use and stored in sqlUserGroupClass;
	 * classForName turns a missing class into NoClassDefFoundError.
	 */
	private static final LogWrapper LOG = new LogWrapper(
			(SQLUserGroup.sqlUserGroupClass == null) ? (SQLUserGroup.sqlUserGroupClass = classForName("com.ixrotia.users.sqlusermanager.SQLUserGroup"))
					: SQLUserGroup.sqlUserGroupClass, "com.ixrotia.users.sqlusermanager");

	/**
	 * Caps how many times insertGroupWithRetry regenerates the unique ID: with 10, an insert is
	 * tried at most 11 times before the constraint violation is rethrown.
	 */
	private static final int MAX_SAVE_ATTEMPTS = 10;

	/**
	 * Cached member user IDs, where null means not loaded yet; getUserIDs hands out this array
	 * itself, and updateCacheRemoveUser replaces it with a new array rather than editing it.
	 */
	int userIds[];

	/**
	 * Resolved by the first getConnection call and reused afterwards; closeConnection and
	 * closeBadConnection rely on it already being set.
	 */
	private ConnectionPool connectionPool;

	private static SQLSchemaMap userGroupMap = SQLDictionary.getInstance().getSchemaMap("UserGroups");

	static Class sqlUserGroupClass;

	/**
	 * Builds a group from the row rs is positioned on without touching the database. A null
	 * created_date stays null here, and save later fills it with the current time.
	 */
	protected SQLUserGroup(UserGroupManager gm, ResultSet rs) throws SQLException {
		super(gm, StringUtils.getTrimString(rs.getString(userGroupMap.getColumnName("name"))),
				StringUtils.getTrimString(rs.getString(userGroupMap.getColumnName("description"))));

		id = rs.getInt(userGroupMap.getColumnName("id"));
		uniqueID = rs.getString(userGroupMap.getColumnName("unique_id"));
		ownerID = rs.getInt(userGroupMap.getColumnName("owner"));
		Timestamp ts = rs.getTimestamp(userGroupMap.getColumnName("created_date"));
		if (ts == null) {
			createdDate = null;
		} else {
			createdDate = new Date(ts.getTime());
		}
	}

	/**
	 * Inserts a new row at once, regenerating the unique ID and retrying when the insert hits an
	 * integrity constraint.
	 */
	public SQLUserGroup(UserGroupManager gm, String name, String description) throws SQLException {
		super(gm, name, description);

		insertGroupWithRetry();
	}

	/**
	 * Uses the caller's unique ID and inserts once; a constraint violation propagates with no
	 * retry, because regenerating would discard the supplied ID.
	 */
	public SQLUserGroup(UserGroupManager gm, String name, String description, String uniqueID) throws SQLException {
		super(gm, name, description);

		this.uniqueID = uniqueID;

		insertGroup();
	}

	private void insertGroupWithRetry() throws SQLException {
		boolean success = false;
		int attempts = 0;

		// On an integrity constraint violation (e.g. a duplicate id derived
		// from the unique ID's hash) a new unique ID is generated and the
		// insert is retried, up to MAX_SAVE_ATTEMPTS times.
		while (success == false) {
			try {
				this.insertGroup();
				success = true;
			} catch (SQLException exception) {
				// Exceptions other than constraint violations are rethrown at once; a violation is
				// rethrown once attempts has reached MAX_SAVE_ATTEMPTS.
				if (DBManagerUtils.isIntegrityConstraintViolation(exception.getSQLState()) && attempts < MAX_SAVE_ATTEMPTS) {
					this.setUniqueID();
					attempts++;
				} else {
					throw exception;
				}
			}
		}
	}

	/**
	 * Inserts a row built from the current fields. uniqueID must be non-null, since its hash
	 * becomes the id.
	 */
	private void insertGroup() throws SQLException {
		Connection con = null;
		PreparedStatement createGroup = null;
		ResultSet rs = null;

		try {
			con = getConnection();

			createGroup = con.prepareStatement(SQLDictionary.getInstance().getSQLStatement("initUserGroup"));
			createGroup.setString(1, name);
			createGroup.setString(2, description);
			createGroup.setInt(3, ownerID);
			if (createdDate == null) {
				createGroup.setTimestamp(4, null);
			} else {
				Timestamp ts = new Timestamp(createdDate.getTime());
				createGroup.setTimestamp(4, ts);
			}
			createGroup.setString(5, uniqueID);
			// setID runs before binding parameter 6, so the in-memory id matches the stored key;
			// for example, uniqueID "ab" gives id 97*31+98 = 3105.
			setID(uniqueID.hashCode());

			// the primary key is derived from the unique ID's hash
			createGroup.setInt(6, getID());

			createGroup.executeUpdate();

		} catch (SQLException exception) {
			closeBadConnection(con);
			con = null;
			throw exception;
		} finally {
			if (rs != null) {
				DBManagerUtils.closeResultSet(rs);
			}

			if (createGroup != null) {
				DBManagerUtils.closeStatement(createGroup);
			}

			if (con != null) {
				closeConnection(con);
			}
		}
	}

	/**
	 * Updates the row keyed by id. The manager cache refresh and the change announcement run only
	 * after a successful update; an SQLException is logged and rethrown as
	 * PersistificationException, which skips both.
	 */
	public void save() throws PersistificationException {
		Connection con = null;
		PreparedStatement updateGroup = null;

		try {
			con = getConnection();

			updateGroup = con.prepareStatement(SQLDictionary.getInstance().getSQLStatement("saveUserGroup"));
			updateGroup.setString(1, name);
			updateGroup.setString(2, description);
			updateGroup.setInt(3, ownerID);
			
			// A group read without a created date gets the current time, which is both stored and
			// kept in the field.
			if (createdDate == null) {
				createdDate = new Date();
			}
			
			updateGroup.setTimestamp(4, new Timestamp(createdDate.getTime()));			
			updateGroup.setInt(5, id);

			updateGroup.executeUpdate();

		} catch (SQLException e) {
			LOG.error("Exception in SQLUserGroup.save().  Group ID: [" + id + "], name: [" + name + "], description: [" + description
					+ "], ownerID: [" + ownerID + "], createdDate: [" + createdDate + "]", e);
			closeBadConnection(con);
			con = null;
			throw new PersistificationException(e.getMessage());
		} finally {
			if (updateGroup != null) {
				DBManagerUtils.closeStatement(updateGroup);
			}

			if (con != null) {
				closeConnection(con);
			}
		}

		// keep the group manager's cache in step with the saved group
		((SQLUserGroupManager) this.groupManager).updateCacheWithGroup(this);
		announceChange();
	}

	/**
	 * The cache is loaded before the insert, so after the append below it holds the database
	 * membership plus this user.
	 */
	public void addUser(int userId) throws PersistificationException {
		if (userIds == null) {
			loadUserIDs();
		}

		Connection con = null;
		PreparedStatement addUIDStatement = null;
		try {
			con = getConnection();

			addUIDStatement = con.prepareStatement(SQLDictionary.getInstance().getSQLStatement("addUser"));
			addUIDStatement.setInt(1, userId);
			addUIDStatement.setInt(2, id);
			addUIDStatement.executeUpdate();
		} catch (SQLException e) {
			closeBadConnection(con);
			con = null;
			throw new PersistificationException("Adding user " + userId + ": " + e);
		} finally {
			if (addUIDStatement != null) {
				DBManagerUtils.closeStatement(addUIDStatement);
			}

			if (con != null) {
				closeConnection(con);
			}
		}

		// Update the cache
		synchronized (this) {
			// The contains check keeps the cache free of duplicates when the user was already a
			// member.
			if (!ArrayUtils.contains(userIds, userId)) {
				userIds = ArrayUtils.addElement(userIds, userId);
			}
		}

		// Invalidate all cached ID groups the user currently holds
		UserManager userManager = UserManager.getDefaultUserManager();
		// The user is looked up through the default manager, and their group cache is cleared only
		// when the lookup finds them.
		User user = userManager.getUserFromID(userId);
		if (user != null) {
			((GenericUser) user).invalidateGroupIDsCache();
		}

		announceUserAdded(this, userId);
	}

	/**
	 * With sendBroadcast false, only an already loaded cache changes. Nothing is written to the
	 * database, no user cache is cleared and nothing is announced; an unloaded cache is left to
	 * load from the database later.
	 */
	public void addUser(int userId, boolean sendBroadcast) throws PersistificationException {
		if (sendBroadcast) {
			addUser(userId);
		} else {
			synchronized (this) {
				if (userIds != null && !ArrayUtils.contains(userIds, userId)) {
					userIds = ArrayUtils.addElement(userIds, userId);
				}
			}

		}

	}

	/**
	 * Mirrors addUser: it loads the cache, deletes the membership row, then updates the cache,
	 * clears the user's group cache and announces the removal, all only if the delete succeeded.
	 */
	public void removeUser(int userId) throws PersistificationException {
		if (userIds == null) {
			loadUserIDs();
		}

		Connection con = null;
		PreparedStatement delUIDStatement = null;

		try {
			con = getConnection();

			delUIDStatement = con.prepareStatement(SQLDictionary.getInstance().getSQLStatement("removeUser"));
			delUIDStatement.setInt(1, userId);
			delUIDStatement.setInt(2, id);
			delUIDStatement.executeUpdate();
		} catch (SQLException e) {
			closeBadConnection(con);
			con = null;
			throw new PersistificationException("Removing user " + userId + ": " + e);
		} finally {
			if (delUIDStatement != null) {
				DBManagerUtils.closeStatement(delUIDStatement);
			}

			if (con != null) {
				closeConnection(con);
			}
		}

		updateCacheRemoveUser(userId);

		// Invalidate all cached ID groups the user currently holds
		UserManager userManager = UserManager.getDefaultUserManager();
		User user = userManager.getUserFromID(userId);
		if (user != null) {
			((GenericUser) user).invalidateGroupIDsCache();
		}

		announceUserRemoved(this, userId);
	}

	/**
	 * With sendBroadcast false, only the in-memory cache drops the user and the database row is
	 * left untouched.
	 */
	public void removeUser(int userId, boolean sendBroadcast) throws PersistificationException {
		if (sendBroadcast) {
			removeUser(userId);
		} else {
			updateCacheRemoveUser(userId);
		}

	}

	/**
	 * Loads lazily; if loading fails, userIds stays null and null is returned.
	 */
	public synchronized int[] getUserIDs() {
		if (null == userIds) {
			loadUserIDs();
		}
		return userIds;
	}

	public synchronized boolean containsUser(int userID) {
		if (null == userIds) {
			loadUserIDs();
		}
		return ArrayUtils.contains(userIds, userID);
	}

	/**
	 * Changes only the cache and announces it; no membership row is deleted here.
	 */
	void handleDeletedUser(int userID) {
		updateCacheRemoveUser(userID);
		announceChange();
	}

	/**
	 * Linear search, then copy around the match. For {4,7,9}, removing 7 gives loc=1 and copies
	 * {4} then {9} into {4,9}; removing 9 gives loc=2=len-1, so the second copy is skipped. Only
	 * the first match is removed, and nothing happens if the cache is unloaded or the ID is
	 * absent.
	 */
	private synchronized void updateCacheRemoveUser(int userId) {
		if (userIds != null) {
			int len = userIds.length;

			int loc;
			for (loc = 0; loc < len && userId != userIds[loc]; loc++) {
			}
			if (loc >= len) {
				return;
			}

			int[] newIds = new int[len - 1];
			System.arraycopy(userIds, 0, newIds, 0, loc);
			if (loc < len - 1) {
				System.arraycopy(userIds, loc + 1, newIds, loc, len - loc - 1);
			}

			userIds = newIds;
		}
	}

	private synchronized void loadUserIDs() {
		// Rechecked under the lock, because addUser and removeUser test userIds without holding it
		// and another thread may have loaded it meanwhile.
		if (userIds != null) {
			return;
		}

		LOG.debug("SQLUserGroup: reloading group id cache");

		Connection con = null;
		PreparedStatement loadUIDs = null;
		ResultSet rs = null;

		try {
			con = getConnection();
			loadUIDs = con.prepareStatement(SQLDictionary.getInstance().getSQLStatement("loadUserIDs"));
			loadUIDs.setInt(1, id);
			rs = loadUIDs.executeQuery();
			// Rows fill a buffer that grows by 25 slots whenever i reaches a multiple of 25, then
			// the result is trimmed. For 30 rows, the buffer grows to 25 at row 0 and to 50 at row
			// 25, and the final array has length 30. With no rows, the cache becomes an empty
			// array rather than null.
			int size_incr = 25;
			int[] tmp = new int[0];
			int i = 0;

			while (rs.next()) {
				if (i % size_incr == 0) {
					int[] newtmp = new int[tmp.length + size_incr];
					System.arraycopy(tmp, 0, newtmp, 0, tmp.length);
					tmp = newtmp;
				}
				tmp[i] = rs.getInt(1);
				i++;
			}
			userIds = new int[i];

			if (i > 0) {
				System.arraycopy(tmp, 0, userIds, 0, i);
			}

		} catch (SQLException e) {
			// userIds stays null after a failure, so the next access tries the load again.
			closeBadConnection(con);
			con = null;
			LOG.error("Exception in SQLUserGroup.loadUserIDs(). Group ID: [" + id + "], name: [" + name + "], description: ["
					+ description + "]", e);

		} finally {
			if (rs != null) {
				DBManagerUtils.closeResultSet(rs);
			}

			if (loadUIDs != null) {
				DBManagerUtils.closeStatement(loadUIDs);
			}

			if (con != null) {
				closeConnection(con);
			}
		}
	}

	/**
	 * The pool is named by the sqluser.connectionpool property, and "default" in any case or an
	 * empty value picks the default pool. After logging a timeout or an SQLException from the
	 * pool, this method returns null.
	 */
	protected Connection getConnection() {
		if (connectionPool == null) {
			String pool = System.getProperty("sqluser.connectionpool", "default");

			if (pool.equalsIgnoreCase("default") || pool.length() == 0) {
				connectionPool = ConnectionPoolManager.getDefaultPool();
			} else {
				connectionPool = ConnectionPoolManager.getPool(pool);
			}
		}

		try {
			return connectionPool.getConnection();
		} catch (TimeoutException e) {
			LOG.error("SQLUserGroup: system too busy for connection: " + e);
		} catch (SQLException e) {
			LOG.error("SQLUserGroup: error getting connection: " + e);
		}
		return null;
	}

	protected void closeBadConnection(Connection conn) {
		connectionPool.returnBadConnection(conn);
		conn = null;
	}

	protected void closeConnection(Connection conn) {
		connectionPool.returnConnection(conn);
	}

	/**
	 * Writes only the link row, binding this group's id first and the parent's id second; failures
	 * are logged and rethrown as PersistificationException.
	 */
	protected void addParent0(UserGroup parent) throws PersistificationException {

		Connection connection = null;
		PreparedStatement statement = null;
		int parentID = parent.getID();
		try {
			connection = getConnection();
			String sql = SQLDictionary.getInstance().getSQLStatement("addParent");
			statement = connection.prepareStatement(sql);
			statement.setInt(1, id);
			statement.setInt(2, parentID);
			statement.executeUpdate();
		} catch (SQLException e) {
			closeBadConnection(connection);
			connection = null;
			LOG.error("SQLUserGroup.addParent: caught exception trying to add groupID [" + parentID + "] as a parent of groupID ["
					+ id + "] in the db: " + e);
			throw new PersistificationException(e.getMessage());
		} finally {
			if (statement != null) {
				DBManagerUtils.closeStatement(statement);
			}
			if (connection != null) {
				closeConnection(connection);
			}
		}

	}

	/**
	 * Deletes the link row with the same parameter order as addParent0.
	 */
	protected void removeParent0(UserGroup parent) throws PersistificationException {
		Connection connection = null;
		PreparedStatement statement = null;
		int parentID = parent.getID();
		try {
			connection = getConnection();
			String sql = SQLDictionary.getInstance().getSQLStatement("removeParent");
			statement = connection.prepareStatement(sql);
			statement.setInt(1, id);
			statement.setInt(2, parentID);
			statement.executeUpdate();
		} catch (SQLException e) {
			closeBadConnection(connection);
			connection = null;
			LOG.error("SQLUserGroup.removeParent: caught exception trying to remove groupID [" + parentID
					+ "] as a parent of groupID [" + id + "] in the db: " + e);
			throw new PersistificationException(e.getMessage());
		} finally {
			if (statement != null) {
				DBManagerUtils.closeStatement(statement);
			}
			if (connection != null) {
				closeConnection(connection);
			}
		}
	}

	/**
	 * Returns Integer parent IDs from the parent_id column for rows where this group is the child,
	 * or an empty set if there are none. The debug message records the SQL and each ID read.
	 */
	public Set loadParentIDs() throws PersistificationException {
		Set parentSet = new HashSet();
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			connection = getConnection();
			String sql = SQLDictionary.getInstance().getSQLStatement("loadParentIDs");
			statement = connection.prepareStatement(sql);
			statement.setInt(1, id);

			StringBuffer log = new StringBuffer(200);
			log.append("SQLUserGroup.loadParentIDs: loading parent ids using [");
			log.append(sql);
			log.append("] with child_id = ");
			log.append(id);
			rs = statement.executeQuery();

			log.append(".  retrieved these parent ids from the database: [ ");
			while (rs.next()) {
				int parentID = rs.getInt("parent_id");
				parentSet.add(new Integer(parentID));

				log.append(parentID).append(" ");
			}

			log.append("].");
			LOG.debug(log.toString());

			return parentSet;
		} catch (SQLException e) {
			closeBadConnection(connection);
			connection = null;
			throw new PersistificationException(e.getMessage());
		} finally {
			if (rs != null) {
				DBManagerUtils.closeResultSet(rs);
			}
			if (statement != null) {
				DBManagerUtils.closeStatement(statement);
			}
			if (connection != null) {
				closeConnection(connection);
			}
		}
	}

	/**
	 * Returns Integer child IDs from the child_id column for rows where this group is the parent,
	 * or an empty set if there are none.
	 */
	public Set loadChildIDs() throws PersistificationException {
		Set childSet = new HashSet();
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			connection = getConnection();
			String sql = SQLDictionary.getInstance().getSQLStatement("loadChildIDs");
			statement = connection.prepareStatement(sql);
			statement.setInt(1, id);

			StringBuffer log = new StringBuffer(200);
			log.append("SQLUserGroup.loadChildIDs: loading child ids using [");
			log.append(sql);
			log.append("] with parent_id = ");
			log.append(id);
			rs = statement.executeQuery();

			log.append(".  retrieved these child ids from the database: [ ");
			while (rs.next()) {
				int childID = rs.getInt("child_id");
				childSet.add(new Integer(childID));

				log.append(childID).append(" ");
			}
			log.append("].");
			LOG.debug(log.toString());

			return childSet;
		} catch (SQLException e) {
			closeBadConnection(connection);
			connection = null;
			throw new PersistificationException(e.getMessage());
		} finally {
			if (rs != null) {
				DBManagerUtils.closeResultSet(rs);
			}
			if (statement != null) {
				DBManagerUtils.closeStatement(statement);
			}
			if (connection != null) {
				closeConnection(connection);
			}
		}
	}

	/**
	 * Regenerates the ID until its hash is neither of the two values tested, so IDs produced here
	 * never yield those values as the primary key in insertGroup.
	 */
	protected void setUniqueID() {
		do {
			uniqueID = LegacyUMUniqueIDFactory.makeUID(this);
		} while (uniqueID.hashCode() == -2147483647 || uniqueID.hashCode() == Integer.MIN_VALUE);
	}

	//
	// upgrader to V4.0 permissions
	//
	public void upgradeTo4_0() {
		// Looks up this group as a Permissionable entity, and returns after logging if the lookup
		// fails. If serialized permissions exist, their object ID and type are set, then they are
		// converted to an SQL context and saved. Otherwise the context built from the permission
		// table with the standard catalog is saved instead.
		Permissionable entity = null;
		PermissionsManager permissionsManager = PermissionsManager.getInstance();
		SQLPermissionsManager sqlPermissionsManager = (SQLPermissionsManager) permissionsManager;

		try {
			EntityManager mgr = EntityManager.getEntityManager("epi:usergroup.standard");
			EntityType type = mgr.getEntityType("epi:usergroup.standard");
			entity = (Permissionable) mgr.getEntity(type, "id", new Integer(getID()));
		} catch (EntityManagementException eme) {
			LOG.error(eme.getMessage(), eme);
			return;
		}

		Connection con = null;
		try {
			con = getConnection();

			PermissionContext context = getSerializablePermissionContext(con);

			if (context != null) {
				context.setObjectID("" + getID());
				context.setObjectType("epi:usergroup:epi");

				SQLPermissionContext sqlContext = UpgradeUtils
						.convertPermissionContext(context, "epi:usergroup:epi", "" + getID());
				sqlPermissionsManager.savePermissionContext(sqlContext, entity);
			} else {
				// no serialized permissions: save the standard catalog's context instead
				LOG.debug("SQLUserGroup " + getName() + " has no serializable permissions set.");
				context = (SQLPermissionContext) sqlPermissionsManager.getPermissionContextFromPermissionTable(
						UserGroupManager.getStandardPermissionCatalog(), "epi:usergroup:epi", "" + getID());
				sqlPermissionsManager.savePermissionContext(context, entity);
			}

			LOG.info("SQLUserGroup.upgradeTo4_0: finished upgrading SQLUserGroup[" + getID() + "] to version 4.0.");

		} finally {
			if (con != null) {
				closeConnection(con);
			}
		}
	}

	/**
	 * Deserializes the permissions column of this group's row. It returns null for a missing row,
	 * a null column, empty bytes, an object of another type, or any exception. The caller owns the
	 * connection, so it is not closed here.
	 */
	private PermissionContext getSerializablePermissionContext(Connection con) {
		PreparedStatement statement = null;
		ResultSet rs = null;

		try {
			statement = con.prepareStatement("select permissions from UserGroups where id=" + getID());
			rs = statement.executeQuery();
			if (!rs.next()) {
				return null;
			}

			InputStream is = rs.getBinaryStream("permissions");
			if (is == null) {
				return null;
			}

			InputData permissionsData = InputData.getInputData(is, true);
			byte permissionsBytes[] = permissionsData.getData();

			if (ByteUtils.isEmpty(permissionsBytes)) {
				return null;
			}

			ByteArrayInputStream bais = new ByteArrayInputStream(permissionsBytes);
			ObjectInputStream ois = new ObjectInputStream(bais);
			Object permissionContextObj = ois.readObject();
			if (!(permissionContextObj instanceof SerializablePermissionContext)) {
				return null;
			} else {
				return (PermissionContext) permissionContextObj;
			}
		} catch (SQLException sqle) {
			LOG.error("ERROR deserializing permissions for user group [" + name + "]", sqle);
		} catch (Exception e) {
			// not treated as an error
			LOG.debug("Not able to deserialize permissions for user group [" + name + "]");
		} finally {
			if (rs != null) {
				DBManagerUtils.closeResultSet(rs);
			}
			if (statement != null) {
				DBManagerUtils.closeStatement(statement);
			}
		}

		return null;
	}

	/**
	 * Sets this row's permissions column to null, logging errors instead of throwing them; the
	 * caller owns the connection.
	 */
	private void deleteSerializablePermissionContext(Connection con) {
		PreparedStatement statement = null;
		ResultSet rs = null;

		try {
			statement = con.prepareStatement("update UserGroups set permissions=null where id=" + getID());
			statement.executeUpdate();
		} catch (Exception e) {
			LOG.error("ERROR deleting serializable permissions for user group [" + name + "]", e);
		} finally {
			if (rs != null) {
				DBManagerUtils.closeResultSet(rs);
			}
			if (statement != null) {
				DBManagerUtils.closeStatement(statement);
			}
		}
	}

	/**
	 * Wraps ClassNotFoundException as NoClassDefFoundError so the call can run inside the static
	 * logger initializer.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
