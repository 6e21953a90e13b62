package com.ixrotia.users.sqlusermanager;

import com.ixrotia.authentication.AuthenticationManager;
import com.ixrotia.authentication.Realm;
import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.common.NotImplementedException;
import com.ixrotia.common.StringUtils;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.services.ServiceConfig;
import com.ixrotia.users.User;
import com.ixrotia.users.UserManager;
import com.ixrotia.users.UserQuery;
import com.ixrotia.users.UserSet;
import com.garderen.portal.log.LogWrapper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Hashtable;

public class SQLUserManager extends UserManager
{

	/* Logging handle. */
	private static final LogWrapper LOG = new LogWrapper(SQLUserManager.class, "com.ixrotia.users.sqlusermanager");

	private static Object GuestUserMutex = new Object();

	private static Object GuestPreviewUserMutex = new Object();

	private static Object DefaultUserMutex = new Object();

	private static Object DefaultPreviewUserMutex = new Object();

	public static final int DBTYPE_STANDARD = 0;

	public static final int DBTYPE_ADMIN = 1;

	public static final int DBTYPE_DEFAULT = 2;

	public static final int DBTYPE_DEFAULT_PREVIEW = 3;

	public static final int DBTYPE_GUEST = 4;

	public static final int DBTYPE_GUEST_PREVIEW = 5;

	/* Default service names and descriptions */
	private static final String SERVICE_INFO = "Vignette SQL UserManager";

	private static final String SERVICE_NAME = "Vignette SQL UserManager";

	private static final String SERVICE_DESCRIPTION = "Managers users whose data is stored in a SQl database.";

	public static boolean DEBUG = true;

	/** The pool from which connections will be fetched. */
	private ConnectionPool connectionPool;

	private Hashtable special_users = new Hashtable();

	public SQLUserManager()
	{
		super();
	}

	/**
	 * Get the usertype of the given SQLUser
	 */
	public static int getTypeForUser(User user)
	{
		if (user == null) return -1;
		try
		{
			return ((SQLUser) user).getType();
		} catch (ClassCastException e)
		{
			LOG.error("SQLUserManager.getTypeForUser() got invalid user of class " + user.getClass().getName(), e);
		}
		return -1;
	}

	/**
	 * Set the usertype on the given SQLUser to the
	 * specified value.In cases where a different usertype on the user is not obvious from the bean
	 * field values (i.e locale, name, email, or password), this method needs to be used to
	 * set the usertype to its desired value.
	 */
	public static void setTypeOnUser(User user, int usertype)
	{
		if (user == null) return;
		try
		{
			((SQLUser) user).setType(usertype);
		} catch (ClassCastException e)
		{
			LOG.error("SQLUserManager.setTypeOnUser() got invalid user of class " + user.getClass().getName(), e);
		}
	}

	/**
	 *  The initialization method. Called immediately after instantiation.
	 */
	public void init(ServiceConfig config)
	{
		setID(config.getID());
		setServiceInfo(config.getInitParameter("info", SERVICE_INFO));
		setName(config.getInitParameter("name", SERVICE_NAME));
		setDescription(config.getInitParameter("description", SERVICE_DESCRIPTION));
	}

	/**
	 * Get the user manager name.
	 *
	 * @return User Manager name.
	 */
	public String getName()
	{
		return SERVICE_NAME;
	}

	/**
	 * Get user-based on user ID.
	 *
	 * @param user_id The user ID.
	 * @return user The user with the given id.
	 */
	public User getUserFromID(int user_id)
	{
		SQLUser user = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		Connection db_connection = getConnection();
		if (db_connection != null)
		{
			try
			{
				statement = db_connection.prepareStatement(SQLDictionary.getInstance().getSQLStatement("getUserFromID"));
				statement.setInt(1, user_id);
				rs = statement.executeQuery();
				if (rs.next()) user = createSQLUser(rs);
			} catch (Exception e)
			{
				LOG.error("Error getting users with id [" + user_id + "].", e);
				closeBadConnection(db_connection);
				db_connection = null;
				return user;
			} finally
			{
				if (rs != null) DBManagerUtils.closeResultSet(rs);
				if (statement != null) DBManagerUtils.closeStatement(statement);
				closeConnection(db_connection);
			}
		}
		return user;
	}
	/**
	 * Get a user from the unique ID. If none is found, null will be returned.
	 * If more than one is found (which should not be possible), the first one will be arbitrarily returned.
	 */
	public User getUserFromUniqueID(String unique_id)
	{
		if (unique_id == null) return null;
		SQLUser user = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		Connection db_connection = getConnection();
		if (db_connection != null)
		{
			try
			{
				statement = db_connection.prepareStatement(SQLDictionary.getInstance().getSQLStatement("getUserFromUniqueID"));
				statement.setString(1, unique_id);
				rs = statement.executeQuery();
				if (rs.next()) user = createSQLUser(rs);
			} catch (Exception e)
			{
				LOG.error("Error getting users with unique_id [" + unique_id + "]", e);
				closeBadConnection(db_connection);
				db_connection = null;
				return user;
			} finally
			{
				if (rs != null) DBManagerUtils.closeResultSet(rs);
				if (statement != null) DBManagerUtils.closeStatement(statement);
				closeConnection(db_connection);
			}
		}
		return user;
	}

	/**
	 * Get user based on user name.
	 *
	 * @param user_name The user name
	 * @return User The user with the given name.
	 */
	public User getUserFromUserName(String user_name)
	{
		if (user_name == null) return null;
		SQLUser user = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		Connection db_connection = getConnection();
		if (db_connection != null)
		{
			try
			{
				statement = db_connection.prepareStatement(SQLDictionary.getInstance().getSQLStatement("getUserFromUserName"));
				String isDBCSSupport = System.getProperty("user.username.casesensitive", "true").trim();
					
				String userNameToSet;
				
				
			if (isDBCSSupport.equalsIgnoreCase("true"))
				{
					userNameToSet = user_name;			
				}
				else
				{
					userNameToSet = user_name.toLowerCase();
				}
								
				statement.setString(1, userNameToSet);
				rs = statement.executeQuery();
				if (rs.next()) user = createSQLUser(rs);
			} catch (Exception e)
			{
				LOG.error("Error getting user with user_name [" + user_name + "]", e);
				closeBadConnection(db_connection);
				db_connection = null;
				return user;
			} finally
			{
				if (rs != null) DBManagerUtils.closeResultSet(rs);
				if (statement != null) DBManagerUtils.closeStatement(statement);
				closeConnection(db_connection);
			}
		}
		return user;
	}

	/**
	 * Function used to fetch a user with the specified name and domain.
	 * In most implementations, the user_name should be fully qualified
	 * to include both name and domain (eg "Administrator@Engineering"),
	 * in which cases the 'domain' parameter can be ignored and null can be
	 * passed in. Specify both this way will essentially do the same thing as
	 * getUserFromUserName().
	 * @param user_name The user name
	 * @param domain The domain name
	 * @return user The user with the given name and domain.
	 */
	public User getUserFromUserNameAndDomain(String user_name, String domain)
	{
		if (user_name == null) return null;
		SQLUser userToReturn = null;
		PreparedStatement statement = null;
		ResultSet results = null;
		Connection db_connection = getConnection();
		if (db_connection != null)
		{
			try
			{
				String sqlString = SQLDictionary.getInstance().getSQLStatement("getUserFromUserNameAndDomain");
				statement = db_connection.prepareStatement(sqlString);

				String isDBCSSupport = System.getProperty("user.username.casesensitive", "true").trim();
					
				String userNameToSet;
				
				
			if (isDBCSSupport.equalsIgnoreCase("true"))
				{
					userNameToSet = user_name;			
				}
				else
				{
					userNameToSet = user_name.toLowerCase();
				}
				
				
				statement.setString(1, userNameToSet);
				statement.setString(2, domain);

				results = statement.executeQuery();
				if (results.next()) userToReturn = createSQLUser(results);
			} catch (Exception e)
			{
				LOG.error("Error getting user with user_name [" + user_name + "] and fomain [" + domain + "]", e);

				closeBadConnection(db_connection);
				db_connection = null;
				return userToReturn;
			} finally
			{
				if (results != null) DBManagerUtils.closeResultSet(results);
				if (statement != null) DBManagerUtils.closeStatement(statement);
				if (db_connection != null) closeConnection(db_connection);
			}
		}
		return userToReturn;
	}

	public User createUser(String user_name, String password)
	{
		return createSQLUser(user_name, password);
	}
	public User createUser(String user_name, String password, String domain)
	{
		return createSQLUser(user_name, password, domain);
	}

	/**
	 * Create a new SQLUser in the domain of the default realm.
	 */
	protected SQLUser createSQLUser(String user_name, String password)
	{
		Realm defaultRealm = AuthenticationManager.getDefaultAuthenticationManager().getDefaultRealm();
		return createSQLUser(user_name, password, defaultRealm.getID());
	}

	/**
	 * Create a new SQLUser in the given domain.
	 * @param user_name
	 * @param password
	 * @param domain
	 * @return the new user, or null if the user name is empty
	 */
	protected SQLUser createSQLUser(String user_name, String password, String domain)
	{
		// Empty username check
		if (StringUtils.isEmptyIgnoreWhitespace(user_name)) return null;
		return new SQLUser(user_name, password, domain, this);
	}

	/**
	 * Create an SQLUser from the current row of the given ResultSet.
	 */
	protected SQLUser createSQLUser(ResultSet rs) throws SQLException
	{
		return new SQLUser(rs, this);
	}

	/**
	 * Get a Connection to the database from the connectionPool.
	 * @return the connection
	 */
	public Connection getConnection()
	{
		if (connectionPool == null)
		{
			String pool = System.getProperty("sqluser.connectionpool", "default");
			if (pool.equalsIgnoreCase("default") || pool.length() == 0)
				connectionPool = ConnectionPoolManager.getDefaultPool();
			else
				connectionPool = ConnectionPoolManager.getPool(pool);
		}
		try
		{
			return connectionPool.getConnection();
		} catch (TimeoutException e)
		{
			LOG.error("SQLUserManager: system too busy for connection: " + e);
		} catch (SQLException e)
		{
			LOG.error("SQLUserManager: error getting connection: " + e);
		}
		return null;
	}

	/**
	 * Close the connection in the pool.
	 * @param conn the connection
	 */
	public void closeConnection(Connection conn)
	{
		if (conn != null) connectionPool.returnConnection(conn);
	}

	/**
	 * Close the bad connection in the pool
	 * @param conn the connection
	 */
	public void closeBadConnection(Connection conn)
	{
		connectionPool.returnBadConnection(conn);
		conn = null;
	}

	/**
	 * Users can be added through this manager.
	 */
	public boolean supportsAdd()
	{
		return true;
	}

	/**
	 * Create a query over the users of this manager.
	 */
	public UserQuery createQuery()
	{
		return new SQLUserQuery(this);
	}

	/**
	 * Get all the users that belong to this user manager.
	 *
	 * @return user_set The UserSet with all users in this manager.
	 */
	public UserSet getAllUsers()
	{
		UserQuery userQuery = createQuery();
		userQuery.setPropertyToSortBy("id");
		return userQuery.getAllUsers();
	}

	public int getNumUsers()
	{
		return createQuery().getNumUsers();
	}

	public UserSet getAllAndSystemUsers()
	{
		return ((SQLUserQuery) createQuery()).getAllAndSystemUsers();
	}

	public UserSet getAdminUsers()
	{
		return createQuery().getAdminUsers();
	}

	/**
	 * Get Users whose language equals 'language'
	 * @return UserSet
	 */
	public UserSet retrieveUsersByLanguage(String language)
	{
		return createQuery().retrieveUsersByLanguage(language);
	}

	/**
	 * Get Users whose address1 equals 'address1'
	 * @return UserSet
	 */
	public UserSet retrieveUsersByAddress1(String address1)
	{
		return createQuery().retrieveUsersByAddress1(address1);
	}

	/**
	 * Get Users whose address2 equals 'address2'
	 * @return UserSet
	 */
	public UserSet retrieveUsersByAddress2(String address2)
	{
		return createQuery().retrieveUsersByAddress2(address2);
	}

	/**
	* Get Users whose city equals 'city'
	* @return UserSet
	*/
	public UserSet retrieveUsersByCity(String city)
	{
		return createQuery().retrieveUsersByCity(city);
	}

	/**
	 * Get Users whose state equals 'state'
	 * @return UserSet
	 */
	public UserSet retrieveUsersByState(String state)
	{
		return createQuery().retrieveUsersByState(state);
	}

	/**
	 * Get Users whose country equals 'country'
	 * @return UserSet
	 */
	public UserSet retrieveUsersByCountry(String country)
	{
		return createQuery().retrieveUsersByCountry(country);
	}

	/**
	 * Get Users whose zip_code equals 'zip_code'
	 * @return UserSet
	 */
	public UserSet retrieveUsersByZipCode(String zip_code)
	{
		return createQuery().retrieveUsersByZipCode(zip_code);
	}

	/**
	 * Get Users whose employer equals 'employer'
	 * @return UserSet
	 */
	public UserSet retrieveUsersByEmployer(String employer)
	{
		return createQuery().retrieveUsersByEmployer(employer);
	}

	/**
	 * Get Users whose day_phone equals 'day_phone'
	 * @return UserSet
	 */
	public UserSet retrieveUsersByDayPhone(String day_phone)
	{
		return createQuery().retrieveUsersByDayPhone(day_phone);
	}

	/**
	 * Get Users whose night_phone equals 'night_phone'
	 * @return UserSet
	 */
	public UserSet retrieveUsersByNightPhone(String night_phone)
	{
		return createQuery().retrieveUsersByNightPhone(night_phone);
	}

	/**
	 * Get Users whose fax equals 'fax'
	 * @return UserSet
	 */
	public UserSet retrieveUsersByFax(String fax)
	{
		return createQuery().retrieveUsersByFax(fax);
	}

	/**
	 * Get Users whose first_name equals 'first_name'
	 * @return UserSet
	 */
	public UserSet retrieveUsersByFirstName(String first_name)
	{
		return createQuery().retrieveUsersByFirstName(first_name);
	}

	/**
	 * Get Users whose middle_name equals 'middle_name'
	 * @return UserSet
	 */
	public UserSet retrieveUsersByMidName(String middle_name)
	{
		return createQuery().retrieveUsersByMidName(middle_name);
	}

	/**
	 * Get Users whose last_name equals 'last_name'
	 * @return UserSet
	 */
	public UserSet retrieveUsersByLastName(String last_name)
	{
		return createQuery().retrieveUsersByLastName(last_name);
	}

	/**
	 * Get Users whose email equals 'email_address'
	 * @return UserSet
	 */
	public UserSet retrieveUsersByEMail(String email_address)
	{
		return createQuery().retrieveUsersByEMail(email_address);
	}

	/**
	 * Get Users whose primary_group equals the group's ID
	 * @return UserSet
	 */
	public UserSet retrieveUsersByPrimaryGroup(int primaryGroup)
	{
		return createQuery().retrieveUsersByPrimaryGroup(primaryGroup);
	}

	/**
	 * Get Users whose owner_id is 'owner'
	 * @return UserSet
	 */
	public UserSet retrieveUsersByOwnerID(int owner)
	{
		return createQuery().retrieveUsersByOwnerID(owner);
	}

	/**
	 * Get Users whose create_date equals 'date'
	 * @return UserSet
	 */
	public UserSet retrieveUsersByCreatedDate(Date date)
	{
		return createQuery().retrieveUsersByCreatedDate(date);
	}

	/**
	 * Get Users whose field_value equals to one of
	 *  (first_name, last_name, email, day_phone, night_phone, login)
	 * @param field_value String
	 * @return UserSet
	 */
	public UserSet retrieveUsersByMultipleFields(String field_value)
	{
		return createQuery().retrieveUsersByMultipleFields(field_value);
	}

	private User getUserFromCache(int usertype)
	{
		return (User) special_users.get(new Integer(usertype));
	}

	private User getUserOfType(int usertype)
	{
		User user = getUserFromCache(usertype);
		if (user == null)
		{
			// didn't find it in cache, check db
			SQLUserQuery query = (SQLUserQuery) createQuery();
			UserSet users = query.retrieveUsersByType(usertype);
			// assuming there is always only one
			if (users != null)
			{
				if (users.next())
				{
					user = users.getUser();
					if (user != null) special_users.put(new Integer(usertype), user);
				}
				users.close();
			}
			if (user == null)
			{
				// still didn't find it, create it
				LOG.info("Did not find system user of type [" + usertype + "], creating.");
				String random_userid = StringUtils.createRandomString(15);
				String random_password = StringUtils.createRandomString(15);
				SQLUser newuser = createSQLUser(random_userid, random_password);
				newuser.usertype = usertype;
				newuser.setFirstName("SYSTEM_" + usertype);
				newuser.setLastName("SYSTEM_" + usertype);
				if (usertype == DBTYPE_GUEST) newuser.setUniqueID("epi:user.guest");
				boolean success = newuser.save();
				if (success)
					user = newuser;
				else
					LOG.error("Was not able to create system user of type [" + usertype + "].");
			}
		}
		return user;
	}
	/**
	 * Get the unknown guest user, or create if it doesn't exist yet
	 */
	public User getGuestUser()
	{
		int usertype = DBTYPE_GUEST;
		User user = getUserFromCache(usertype);
		if (user == null)
		{
			// didn't find it in cache, check db
			// each user type has its own mutex so types don't block each other
			synchronized (GuestUserMutex)
			{
				user = getUserOfType(usertype);
			}
		}
		return user;
	}
	/**
	 * Get the unknown visual guest preview user, or create if it doesn't exist yet
	 */
	public User getGuestPreviewUser()
	{
		int usertype = DBTYPE_GUEST_PREVIEW;
		User user = getUserFromCache(usertype);
		if (user == null)
		{
			// didn't find it in cache, check db
			// each user type has its own mutex so types don't block each other
			synchronized (GuestPreviewUserMutex)
			{
				user = getUserOfType(usertype);
			}
		}
		return user;
	}

	/**
	 * Get a generic default user, or create if it doesn't exist yet
	 */
	public User getDefaultUser()
	{
		int usertype = DBTYPE_DEFAULT;
		User user = getUserFromCache(usertype);
		if (user == null)
		{
			// didn't find it in cache, check db
			// each user type has its own mutex so types don't block each other
			synchronized (DefaultUserMutex)
			{
				user = getUserOfType(usertype);
			}
		}
		return user;
	}

	/**
	 * Get a generic default visual preview user, or create if it doesn't exist yet
	 */
	public User getDefaultPreviewUser()
	{
		int usertype = DBTYPE_DEFAULT_PREVIEW;
		User user = getUserFromCache(usertype);
		if (user == null)
		{
			// didn't find it in cache, check db
			// each user type has its own mutex so types don't block each other
			synchronized (DefaultPreviewUserMutex)
			{
				user = getUserOfType(usertype);
			}
		}
		return user;
	}

	/**
	 * Encrypt the clear_string and return the encrypted string.
	 *
	 * @param clear_string The in-the-clear string to be encrypted.
	 * @return encrypted_string The MD5 digest of the string.
	 */
	public String encrypt(String clear_string)
	{
		return StringUtils.getMD5(clear_string);
	}

	/**
	 * Decryption is not supported; always returns null.
	 *
	 * @param encrypted_string The encrypted string.
	 * @return null
	 */
	public String decrypt(String encrypted_string)
	{
		return null;
	}
	/**
	 * Function used to validate a user-password compination.
	 * @param user The user to validate password against.
	 * @param password The plain-text password to validate
	 * @return true if the password is valid for that user, false if not.
	 */
	public boolean validatePassword(User user, String password)
	{
		return (null != user ? user.validatePassword(password) : false);
	}

	/**
	 * Not supported by this manager.
	 * @throws NotImplementedException always
	 */
	public boolean validateDomainPassword(User user, String password, String domain)
	{
		throw new NotImplementedException();
	}

	/**
	 * Not supported by this manager.
	 * @throws NotImplementedException always
	 */
	public boolean authenticate(String username, String password, String domain)
	{
		throw new NotImplementedException();
	}

	public void cleanUpAfterDeletedGroup(int groupID)
	{
		Connection con = null;
		PreparedStatement statement = null;
		try
		{
			con = getConnection();
			if (con == null) return;
			statement = con.prepareStatement(SQLDictionary.getInstance().getSQLStatement("cleanUpAfterDeletedGroup"));
			statement.setInt(1, groupID);
			statement.executeUpdate();
		} catch (SQLException e)
		{
			LOG.error("SQLUserManager.cleanUpAfterDeletedGroup: " + e);
			closeBadConnection(con);
			con = null;
			return;
		} finally
		{
			if (statement != null) DBManagerUtils.closeStatement(statement);
			if (con != null) closeConnection(con);
		}
	}

}
