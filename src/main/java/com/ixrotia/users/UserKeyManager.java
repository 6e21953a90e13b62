package com.ixrotia.users;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.task.DirectTask;
import com.ixrotia.task.SingleTask;
import com.ixrotia.task.TaskScheduler;
import com.ixrotia.uid.UniqueIDFactory;
import com.garderen.portal.log.LogWrapper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

/**
 * This is a user key (temporary hook for finding users) manager
 * Application: Gives people temporary access to a site to register.
 */

public class UserKeyManager implements DirectTask {
	private static final LogWrapper LOG = new LogWrapper(com.ixrotia.users.UserKeyManager.class, "com.ixrotia.users");
	
	/**
	 * number of minutes between sweeps
	 */
	public static final int SWEEP_TIME = 15;

	/**
	 * Default field name for user keys
	 */
	public static final String DEFAULT_USER_KEY_FIELD = "user_key";

	ConnectionPool connectionPool;
	/**
	 * Shared instance created by getDefaultUserKeyManager(). Each instance built directly starts
	 * its own sweeper.
	 */
	public static UserKeyManager user_key_manager = null;
	TaskScheduler scheduler = null;

	// Constructors

	/**
	 * Constructor
	 */
	public UserKeyManager() {
		// Start the sweeper
		startSweeper();
	}

	// STATIC METHODS

	public static UserKeyManager getDefaultUserKeyManager() {
		// Built on the first call and reused afterwards, so callers going through here share one
		// sweeper.
		synchronized (UserKeyManager.class) {
			if (user_key_manager == null)
				user_key_manager = new UserKeyManager();
			return user_key_manager;
		}
	}
	/**
	 * Expiry is set to now but check_expiration is false. The key therefore matches getUser()
	 * indefinitely, and the sweeper never deletes it.
	 */
	public String getUniqueUserKey(User user) {
		String unique_id = UniqueIDFactory.makeUID();
		insertUserKey(unique_id, user.getID(),0, new Date(), false);
		return unique_id;
	}
	/**
	 * @param time_in_minutes - minutes to be valid for
	 */
	public String getUniqueUserKey(User user, int time_in_minutes) {
		String unique_id = UniqueIDFactory.makeUID();
		// Example: 30 minutes gives now + 1,800,000 ms. The product is int arithmetic, so
		// time_in_minutes must stay at or below 35791. A value of 0 or less stores a key that is
		// never checked for expiry.
		insertUserKey(
				unique_id,
				user.getID(),
				0,
				new Date(System.currentTimeMillis() + time_in_minutes * 60000),
				time_in_minutes > 0);

		return unique_id;
	}
	public String getUniqueUserKey(User user, Date expire_date) {
		String unique_id = UniqueIDFactory.makeUID();
		// Expiry is always checked here. expire_date must not be null, because insertUserKey calls
		// getTime() on it.
		insertUserKey(unique_id, user.getID(),0, expire_date, true);
		return unique_id;
	}
	public User getUser(String unique_id) {

		int user_id = -1;
		boolean hit = false;

		// Matches only type 0 keys that are unexpired or not subject to expiry. Single-use admin
		// keys (type 1) never resolve to a user here.
		String sql =
			"SELECT * FROM UserKeys WHERE unique_id = ? and type = 0 and (expires > ? or check_expiration = ?)";
		Connection db_connection = getConnection();
		if (db_connection != null) {
			boolean bad = false;
			PreparedStatement statement = null;

			// Result returned from the database
			ResultSet rs = null;

			try {
				statement = db_connection.prepareStatement(sql);
				statement.setString(1, unique_id);
				// Adds the time zone offset to the current time
				Calendar cal = Calendar.getInstance();
				// The clock gets the same zone offset shift that insertUserKey applies to stored
				// expiry times, so both sides of the comparison are shifted alike.
				Timestamp gts =
					new Timestamp(
						System.currentTimeMillis() + cal.get(Calendar.ZONE_OFFSET));
				statement.setTimestamp(2, gts);
				statement.setBoolean(3, false);
				rs = statement.executeQuery();

				if (rs.next()) {
					user_id = rs.getInt("user_id");
					hit = true;
				}
				statement.close();
			} catch (SQLException e) {
				DBManagerUtils.dumpSQLExceptions(e);
				bad = true;
			} finally {
				if (rs != null)
					DBManagerUtils.closeResultSet(rs);
				if (statement != null)
					DBManagerUtils.closeStatement(statement);
				if (db_connection != null)
					closeConnection(db_connection, bad);
			}
		} else {
			LOG.info("SQLMetaStore.getFolder(): getConnection() returns null connnection.");
		}
		// A missing row, a null connection or an SQL error all give null.
		if (!hit)
			return null;
		return UserManager.getDefaultUserManager().getUserFromID(user_id);
	}
	/**
	 * Cleans expired user keys from the user key table
	 */
	public void cleanExpiredKeys() {
		// Only rows with check_expiration true are removed. Keys stored without expiry checks stay
		// in the table.
		String sql =
			"DELETE FROM UserKeys WHERE expires < ? and check_expiration = ?";
		Connection db_connection = null;
		PreparedStatement statement = null;
		boolean bad = false;
		try {
			db_connection = getConnection();
			if (db_connection != null) {
				statement = db_connection.prepareStatement(sql);
				// Adds the time zone offset to the current time
				Calendar cal = Calendar.getInstance();
				Timestamp gts =
					new Timestamp(
						System.currentTimeMillis() + cal.get(Calendar.ZONE_OFFSET));
				statement.setTimestamp(1, gts);
				statement.setBoolean(2, true);
				int rows = statement.executeUpdate();
                LOG.debug(rows + " UserKeys expired");
			}
		} catch (SQLException e) {
			DBManagerUtils.dumpSQLExceptions(e);
			bad = true;
		} finally {
			if (statement != null)
				DBManagerUtils.closeStatement(statement);
			if (db_connection != null)
				closeConnection(db_connection, bad);
		}
	}

	/**
	 * @param type - 0 = user key, 1 = single-use admin key
	 */
	public boolean insertUserKey(
		String unique_id,
		int user_id,
		int type,
		Date expires,
		boolean check_expiration) {
		String sql =
			"INSERT INTO UserKeys (unique_id, user_id, type, expires, check_expiration) VALUES (?, ?, ?, ?, ?)";

		Connection db_connection = getConnection();
		if (db_connection != null) {
			PreparedStatement statement = null;
			boolean bad = false;
			try {
				statement = db_connection.prepareStatement(sql);
				// Adds the time zone offset to the expiration time
				Calendar cal = Calendar.getInstance();
				// expires must not be null. The stored time is shifted by the zone offset to match
				// the shifted clock used in every query.
				Timestamp gts =
					new Timestamp(expires.getTime() + cal.get(Calendar.ZONE_OFFSET));

				statement.setString(1, unique_id);
				statement.setInt(2, user_id);
				statement.setInt(3, type);
				statement.setTimestamp(4, gts);
				statement.setBoolean(5, check_expiration);

				statement.executeUpdate();
				// True only after the insert has run. A null connection or an SQLException gives
				// false.
				return true;
			} catch (SQLException e) {
				DBManagerUtils.dumpSQLExceptions(e);
				bad = true;
			} finally {
				if (statement != null)
					DBManagerUtils.closeStatement(statement);
				closeConnection(db_connection, bad);
			}
		} else {
			LOG.info("SQLMetaStore.getFolder(): getConnection() returns null connnection.");
		}
		return false;
	}
	/**
	 * @return Connection from the pool, or null if none could be obtained
	 */
	private Connection getConnection() {
		// The pool is resolved once and cached, so later changes to userkey.connectionpool do not
		// affect this instance.
		if (connectionPool == null) {
			// Get connection pool
			String pool =
				System.getProperty("userkey.connectionpool", "default");
			// An empty value or "default" in any letter case selects the default pool.
			if (pool.equalsIgnoreCase("default") || pool.length() == 0)
				connectionPool = ConnectionPoolManager.getDefaultPool();
			else
				connectionPool = ConnectionPoolManager.getPool(pool);
		}

		try {
			return connectionPool.getConnection();
		} catch (TimeoutException e) {
			LOG.error("UserKeyManager: system too busy for connection: " + e);
		} catch (SQLException e) {
			LOG.error("UserKeyManager: error getting connection: " + e);
		}
		// Callers treat null as failure and skip their statement.
		return null;
	}
	/**
	 * @param bad flag indicating whether connection was used for unsuccessful operation
	 */
	private void closeConnection(Connection conn, boolean bad) {
		if (bad)
			connectionPool.returnBadConnection(conn);
		else
			connectionPool.returnConnection(conn);
	}

	// DirectTask methods
	/**
	 * Cleans expired user keys.
	 * @return boolean true.
	 */
	public boolean doTask() {
		cleanExpiredKeys();
		return true;
	}
	/**
	 * Starts the sweeper
	 */
	protected synchronized void startSweeper() {
		// This guard makes repeated calls on one instance start only one scheduler.
		if (scheduler != null)
			return;

		SingleTask task = new SingleTask(this);
		task.setFriendlyName("UserKey Sweeper");
		// interval unit 3: minutes
		task.getSchedule().setInterval(SWEEP_TIME, 3);
		scheduler = new TaskScheduler(task);
		scheduler.setDaemon(true);
		scheduler.start();
	}

	/**
	This main method is just an example for testing.
	*/
	public static void main(String[] args) {

		UserKeyManager user_key_manager = UserKeyManager.getDefaultUserKeyManager();
		user_key_manager.cleanExpiredKeys();
		String key = user_key_manager.getSingleUseAdminKey();
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
		}
		if (!user_key_manager.isSingleUseAdminKey(key))
			System.out.println("Key failed on first attempt.");
		else if (user_key_manager.isSingleUseAdminKey(key))
			System.out.println("Key succeeded on second attempt.");
		else {
			key = user_key_manager.getSingleUseAdminKey();
			try {
				Thread.sleep(20000);
			} catch (InterruptedException e) {
			}
			if (user_key_manager.isSingleUseAdminKey(key))
				System.out.println("Key succeeded on third attempt.");
			else
				System.out.println("SUCCESS!");
		}
		System.exit(0);
	}

	/**
	 * Gets a unique and random admin key that can only be used once.
	 * The key expires in fifteen seconds.
	 * 
	 * @return the randomly generated key
	 * @see #getSingleUseAdminKey(long)
	 */
	public String getSingleUseAdminKey() {
		return this.getSingleUseAdminKey(15000);
	}

	/**
	 * Gets a unique and random admin key that can only be used once.
	 * If a non-positive value is given for expiry, the key will expire in
	 * roughly 100 years.
	 * 
	 * @param expiryPeriodInMillis the expiration in milliseconds from now
	 * @return the randomly generated key
	 */
	public String getSingleUseAdminKey(long expiryPeriodInMillis) {
		// Non-positive values fall back to a far-future expiration.
		String unique_id = UniqueIDFactory.makeUID();
		// A positive period is added to the current time, for example 15000 gives now + 15 s. Zero
		// or a negative value uses the fixed far-future offset instead.
		long validUntil =
			System.currentTimeMillis()
				+ (expiryPeriodInMillis > 0 ? expiryPeriodInMillis : 3075840000000L);
		// Admin keys carry user_id -1 and type 1 and always have expiry checked, so the sweeper
		// removes them once they have expired.
		insertUserKey(unique_id, -1, 1, new Date(validUntil), true);
		return unique_id;
	}

	/**
	 * Tests if a unique key is valid for admin access. Once the key is used,
	 * it will expire and cannot be used again.
	 * 
	 * @param keyValue the unique key
	 * @return <code>true</code> if the key is a single-use
	 *         admin key created using the method getSingleUseAdminKey(),
	 *         and if the key hasn't expired; <code>false</code> otherwise.
	 * @see #getSingleUseAdminKey()
	 */
	public boolean isSingleUseAdminKey(String keyValue) {
		boolean retval = false;
		// Deleting the row doubles as the check. Only one caller can remove it, so a key validates
		// once, and later calls find no row and return false.
		String sql =
			"DELETE FROM UserKeys WHERE unique_id = ? and type = 1 and expires > ?";
		Connection db_connection = getConnection();
		if (db_connection != null) {
			PreparedStatement statement = null;
			boolean bad = false;
			try {
				Calendar cal = Calendar.getInstance();
				statement = db_connection.prepareStatement(sql);
				statement.setString(1, keyValue);
				statement.setTimestamp(
					2,
					new Timestamp(
						System.currentTimeMillis() + cal.get(Calendar.ZONE_OFFSET)));
				if (statement.executeUpdate() > 0)
					retval = true;
			} catch (SQLException e) {
				DBManagerUtils.dumpSQLExceptions(e);
				bad = true;
			} catch (Exception e) {
				LOG.error("UserKeyManager.isSingleUseAdminKey(): error retrieving folder from database.", e);
			} finally {
				if (statement != null)
					DBManagerUtils.closeStatement(statement);
				closeConnection(db_connection, bad);
			}
		} else {
			LOG.info("SQLMetaStore.getFolder(): getConnection() returns null connnection.");
		}
		return retval;
	}


}
