/*
 * SystemUser wraps another User, forwarding profile, password, property and persistence calls to
 * it unchanged while answering system group membership itself. Direct group IDs come from the
 * entity layer when the default system group manager is a DataSourceSystemUserGroupManager.
 * Otherwise they come from a static cache shared by all instances, whose misses are filled by
 * SystemUserGroupIDCacheDataSource running a SQL query through a connection pool chosen at class
 * load. The ancestor-aware checks and getAllGroupIDs build on those direct IDs by asking the group
 * manager for each group's ancestors. The cache is created lazily on first use, and
 * invalidateGroupIDsCache lets package code drop one user's entry so the next lookup reloads it.
 */
package com.ixrotia.users.system;

import com.ixrotia.common.ArrayUtils;
import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.common.StringUtils;
import com.ixrotia.common.website.EntityUtils;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.settings.SettingsManager;
import com.ixrotia.user.UserGroup;
import com.ixrotia.users.User;
import com.ixrotia.users.UserGroupManager;
import com.ixrotia.users.datasource.DataSourceSystemUserGroupManager;
import com.ixrotia.users.datasource.DataSourceUser;
import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheAlreadyExistsException;
import com.garderen.portal.cache.CacheDataSource;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.cache.LiveUntilUnusedStrategy;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.naming.NamingException;

public class SystemUser implements User {

	/**
	 * systemUserClass has no initializer of its own, so the value assigned here during static
	 * initialization is not reset when the field's declaration further down is reached.
	 */
	private final static LogWrapper LOG = new LogWrapper(
			(SystemUser.systemUserClass == null) ? (systemUserClass = classForName("com.ixrotia.users.system.SystemUser"))
					: SystemUser.systemUserClass, "com.ixrotia.users.system");
	/**
	 * Every delegating method and both group lookup paths read this; only the private no-argument
	 * constructor leaves it null.
	 */
	private User wrappedUser;
	/**
	 * The cache is not registered under this text directly; getGroupIDCache passes it through
	 * StringUtils.getMD5 and uses the result as the cache name.
	 */
	private final static String GROUP_ID_CACHE_REGION_NAME = "epi:com.ixrotia.users.system.systemuser.group_id_cache";

	/**
	 * Resolved once when the class loads, so later changes to the pool property have no effect;
	 * the nested data source uses it for every cache miss.
	 */
	private static ConnectionPool sqlConnectionPool = getSqlConnectionPool();
	/**
	 * Stays null until getGroupIDCache succeeds; that method is synchronized, so only one thread
	 * creates it.
	 */
	private static Cache groupIDCache = null;

	@SuppressWarnings("unused")
	private SystemUser() {
		wrappedUser = null;
	}

	public SystemUser(User userToWrap) {
		wrappedUser = userToWrap;
	}

	/**
	 * If the factory lookup or cache creation fails, the error is logged and null is returned with
	 * the field still null, so the next call tries again. CacheAlreadyExistsException means a
	 * cache with the same hashed name is already registered, and that existing cache is adopted
	 * instead.
	 */
	private static synchronized Cache getGroupIDCache() {
		if (groupIDCache == null) {
			try {
				CacheFactory cacheFactory = (CacheFactory) new PortalInitialContext().lookup(CacheFactory.CONTEXT_URI);
				String cacheName = StringUtils.getMD5(GROUP_ID_CACHE_REGION_NAME);
				try {
					// The live-until-unused strategy receives this value in milliseconds: 1000 ×
					// 60 × 30 = 1,800,000.
					long ttl = 1000 * 60 * 30; // 30 minutes
					List strats = new ArrayList();
					strats.add(new LiveUntilUnusedStrategy(ttl));
					strats.add(cacheFactory.createBroadcastingStrategy());
					groupIDCache = cacheFactory.createCache(cacheName, strats, new SystemUserGroupIDCacheDataSource());
				} catch (CacheAlreadyExistsException exception) {
					groupIDCache = cacheFactory.getCache(cacheName);
				}
			} catch (NamingException e) {
				LOG.error("SystemUser.getGroupIDCache: could not load cache factory", e);
			} catch (CacheException e) {
				LOG.error("SystemUser.getGroupIDCache: could not create cache", e);
			}
		}
		return groupIDCache;
	}

	/**
	 * Returns only the user's direct system groups; guests always get an empty array. Failures on
	 * either path are logged and end in the final return rather than throwing.
	 */
	public int[] getSystemGroupIDs() {
		int groupIDsToReturn[] = new int[0];
		if (!isGuest()) {
			UserGroupManager systemUserGroupManager = SystemUserGroupManager.getDefaultSystemUserGroupManager();
			if (systemUserGroupManager instanceof DataSourceSystemUserGroupManager) {
				try {
					com.ixrotia.user.SystemUserGroupManager sysUGMgr = com.ixrotia.user.SystemUserGroupManager
							.getInstance();
					// A DataSourceUser already holds its entity, so the EntityUtils conversion is
					// needed only for other User implementations.
					com.ixrotia.user.User eUser = null;
					if (wrappedUser instanceof DataSourceUser) {
						DataSourceUser dsUser = (DataSourceUser) wrappedUser;
						eUser = dsUser.getEntityUser();
					} else {
						eUser = EntityUtils.getUserEntityFromUser(wrappedUser);
					}
					// Each parent must carry an Integer "id" property; the loop unboxes it into
					// the array in the set's iteration order.
					Set parents = eUser.getParents(sysUGMgr.getSystemUserGroupEntityType(), true);
					groupIDsToReturn = new int[parents.size()];
					int count = 0;
					for (Iterator iter = parents.iterator(); iter.hasNext();) {
						UserGroup group = (UserGroup) iter.next();
						groupIDsToReturn[count++] = ((Integer) group.getProperty("id")).intValue();
					}
					return groupIDsToReturn;
				} catch (EntityPersistenceException epe) {
					LOG.error("SystemUser.getSystemGroupIDs: Could not get system groupsIDS  for userID "
							+ wrappedUser.getID(), epe);
				} catch (Exception e) {
					LOG.error("SystemUser.getSystemGroupIDs: Could not get system groupsIDS  for userID "
							+ wrappedUser.getID(), e);
				}
			} else {
				try {
					Cache cache = getGroupIDCache();
					if (cache != null) {
						// The cache is keyed by the boxed user ID; on a miss it calls the data
						// source's load. The array returned is the cached instance itself, which
						// is why isInGroupID copies it before sorting.
						int[] cachedIDs = (int[]) cache.get(new Integer(wrappedUser.getID()));
						// A null entry, for example from a load that hit a timeout or SQL error,
						// leaves the empty array in place.
						if (cachedIDs != null) {
							groupIDsToReturn = cachedIDs;
						}
					}
				} catch (CacheException e) {
					LOG.debug("SystemUser.invalidateGroupIDsCache: Could not get system groupsIDS  for userID "
							+ wrappedUser.getID());
				}
			}
		}
		return groupIDsToReturn;
	}

	/**
	 * The "sqluser.connectionpool" system property picks the pool. An unset value, an empty one or
	 * "default" in any letter case (such as "DEFAULT") selects the default pool; any other value
	 * is looked up by name.
	 */
	private static ConnectionPool getSqlConnectionPool() {
		ConnectionPool sqlConnectionPoolToReturn = null;
		String poolID = System.getProperty("sqluser.connectionpool", "default");
		if (poolID.equalsIgnoreCase("default") || poolID.length() == 0) {
			sqlConnectionPoolToReturn = ConnectionPoolManager.getDefaultPool();
		} else {
			sqlConnectionPoolToReturn = ConnectionPoolManager.getPool(poolID);
		}
		return sqlConnectionPoolToReturn;
	}

	/**
	 * Checks direct membership first, then walks the direct groups and stops at the first one
	 * whose ancestor set holds the ID. For example, with direct groups {5} and ancestors of 5 =
	 * {2, 1}, isInAllGroupID(1) fails the direct test and then finds 1 among the ancestors of 5.
	 * Direct IDs are fetched twice, once inside isInGroupID and again here.
	 */
	public boolean isInAllGroupID(int groupID) {
		boolean result = false;
		if (this.isInGroupID(groupID)) {
			result = true;
		} else {

			UserGroupManager systemUserGroupManager = SystemUserGroupManager.getDefaultSystemUserGroupManager();
			// The ancestor sets hold Integer objects, so the ID is boxed once for contains.
			Integer groupIDToTest = new Integer(groupID);
			int[] parentGroupIDs = this.getSystemGroupIDs();
			for (int i = 0; i < parentGroupIDs.length && !result; i++) {
				com.ixrotia.users.UserGroup nextGroup = systemUserGroupManager.getGroup(parentGroupIDs[i]);
				Set ancestorGroupIDs = systemUserGroupManager.getAncestorGroupIDs(nextGroup);
				if (ancestorGroupIDs != null) {
					if (ancestorGroupIDs.contains(groupIDToTest)) {
						result = true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Binary search needs a sorted array. Cloning keeps the sort from reordering the array held in
	 * the cache. For example, {7, 3, 9} sorts to {3, 7, 9}: searching 7 gives index 1 (true),
	 * while searching 4 gives a negative insertion point (false).
	 */
	public boolean isInGroupID(int groupID) {
		boolean result = false;
		int[] parentGroupIDs = this.getSystemGroupIDs().clone();
		Arrays.sort(parentGroupIDs);
		if (Arrays.binarySearch(parentGroupIDs, groupID) >= 0) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * From here on, persistence, identity, profile and property methods forward straight to the
	 * wrapped user; only the group methods add behaviour.
	 */
	public boolean delete() {
		return wrappedUser.delete();
	}

	public boolean remove() {
		return wrappedUser.remove();
	}

	public boolean save() {
		return wrappedUser.save();
	}

	public boolean reload() {
		return wrappedUser.reload();
	}

	public int getResultCode() {
		return wrappedUser.getResultCode();
	}

	public String getResultMessage() {
		return wrappedUser.getResultMessage();
	}

	public int getId() {
		return wrappedUser.getId();
	}

	public int getID() {
		return wrappedUser.getID();
	}

	public String getUniqueId() {
		return wrappedUser.getUniqueId();
	}

	public String getUniqueID() {
		return wrappedUser.getUniqueID();
	}

	public String getUserName() {
		return wrappedUser.getUserName();
	}

	public void setUserName(String userName) {
		wrappedUser.setUserName(userName);
	}

	public String getEncryptedPassword() {
		return wrappedUser.getEncryptedPassword();
	}

	public String getPassword() {
		return wrappedUser.getPassword();
	}

	public void setPassword(String password) {
		wrappedUser.setPassword(password);
	}

	public boolean validatePassword(String password) {
		return wrappedUser.validatePassword(password);
	}

	public MetaStoreFolder getFolder() {
		return wrappedUser.getFolder();
	}

	public String getUserDirectory() {
		return wrappedUser.getUserDirectory();
	}

	public String getDomain() {
		return wrappedUser.getDomain();
	}

	public void setDomain(String domain) {
		wrappedUser.setDomain(domain);
	}

	public String getAlternateDomain() {
		return wrappedUser.getAlternateDomain();
	}

	public void setAlternateDomain(String altDomain) {
		wrappedUser.setAlternateDomain(altDomain);
	}

	public String getFirstName() {
		return wrappedUser.getFirstName();
	}

	public void setFirstName(String firstName) {
		wrappedUser.setFirstName(firstName);
	}

	public String getMidName() {
		return wrappedUser.getMidName();
	}

	public void setMidName(String middleName) {
		wrappedUser.setMidName(middleName);
	}

	public String getLastName() {
		return wrappedUser.getLastName();
	}

	public void setLastName(String lastName) {
		wrappedUser.setLastName(lastName);
	}

	public String getFullName() {
		return wrappedUser.getFullName();
	}

	public String getLanguage() {
		return wrappedUser.getLanguage();
	}

	public void setLanguage(String language) {
		wrappedUser.setLanguage(language);
	}

	public String getGender() {
		return wrappedUser.getGender();
	}

	public void setGender(String gender) {
		wrappedUser.setGender(gender);
	}

	public String getDOB() {
		return wrappedUser.getDOB();
	}

	public void setDOB(String dob) {
		wrappedUser.setDOB(dob);
	}

	public String getAddress1() {
		return wrappedUser.getAddress1();
	}

	public void setAddress1(String address1) {
		wrappedUser.setAddress1(address1);
	}

	public String getAddress2() {
		return wrappedUser.getAddress2();
	}

	public void setAddress2(String address2) {
		wrappedUser.setAddress2(address2);
	}

	public String getCity() {
		return wrappedUser.getCity();
	}

	public void setCity(String city) {
		wrappedUser.setCity(city);
	}

	public String getState() {
		return wrappedUser.getState();
	}

	public void setState(String state) {
		wrappedUser.setState(state);
	}

	public String getCountry() {
		return wrappedUser.getCountry();
	}

	public void setCountry(String country) {
		wrappedUser.setCountry(country);
	}

	public String getZipCode() {
		return wrappedUser.getZipCode();
	}

	public void setZipCode(String zip) {
		wrappedUser.setZipCode(zip);
	}

	public String getEmployer() {
		return wrappedUser.getEmployer();
	}

	public void setEmployer(String employer) {
		wrappedUser.setEmployer(employer);
	}

	public String getEmail() {
		return wrappedUser.getEmail();
	}

	public void setEmail(String emailAddress) {
		wrappedUser.setEmail(emailAddress);
	}

	public String getDayPhone() {
		return wrappedUser.getDayPhone();
	}

	public void setDayPhone(String dayPhone) {
		wrappedUser.setDayPhone(dayPhone);
	}

	public String getNightPhone() {
		return wrappedUser.getNightPhone();
	}

	public void setNightPhone(String nightPhone) {
		wrappedUser.setNightPhone(nightPhone);
	}

	public String getMobilePhone() {
		return wrappedUser.getMobilePhone();
	}

	public void setMobilePhone(String mobilePhone) {
		wrappedUser.setMobilePhone(mobilePhone);
	}

	public String getFax() {
		return wrappedUser.getFax();
	}

	public void setFax(String fax) {
		wrappedUser.setFax(fax);
	}

	public int getTimeZone() {
		return wrappedUser.getTimeZone();
	}

	public void setTimeZone(int timezone) {
		wrappedUser.setTimeZone(timezone);
	}

	public void setCreatedDate(Date date) {
		wrappedUser.setCreatedDate(date);
	}

	public int getPrimaryGroupID() {
		return wrappedUser.getPrimaryGroupID();
	}

	public void setPrimaryGroupID(int groupID) {
		wrappedUser.setPrimaryGroupID(groupID);
	}

	public boolean isGuest() {
		return wrappedUser.isGuest();
	}

	public boolean isAdmin() {
		return wrappedUser.isAdmin();
	}

	public void setAdmin(boolean admin) {
		wrappedUser.setAdmin(admin);
	}

	/**
	 * Same as getSystemGroupIDs: direct system groups only, without ancestors.
	 */
	public int[] getGroupIDs() {
		return this.getSystemGroupIDs();
	}

	/**
	 * The TreeSet removes duplicates and sorts the result. For example, direct groups {8, 5} with
	 * ancestors of 5 = {2} and ancestors of 8 = {2, 1} give {1, 2, 5, 8}. A null ancestor set only
	 * skips that group's ancestors, and the direct ID is still added.
	 */
	public int[] getAllGroupIDs() {
		if (!isGuest()) {
			UserGroupManager systemUserGroupManager = SystemUserGroupManager.getDefaultSystemUserGroupManager();
			Set allGroupIDs = new TreeSet();
			int[] immediateParentGroupIDs = this.getGroupIDs();
			for (int i = 0; i < immediateParentGroupIDs.length; i++) {
				allGroupIDs.add(new Integer(immediateParentGroupIDs[i]));
				com.ixrotia.users.UserGroup nextImmediateParent = systemUserGroupManager
						.getGroup(immediateParentGroupIDs[i]);
				Set nextAncestorGroupIDs = systemUserGroupManager.getAncestorGroupIDs(nextImmediateParent);
				if (nextAncestorGroupIDs != null) {
					Iterator nextAncestorGroupIDsIterator = nextAncestorGroupIDs.iterator();
					while (nextAncestorGroupIDsIterator.hasNext()) {

						allGroupIDs.add(nextAncestorGroupIDsIterator.next());
					}
				}
			}
			return ArrayUtils.setToIntArray(allGroupIDs);
		} else {
			return new int[0];
		}
	}

	/**
	 * The name is resolved through the default system group manager; an unknown name (null group)
	 * gives false without reading the user's groups.
	 */
	public boolean isInGroupName(String groupName) {
		boolean result = false;
		UserGroupManager systemUserGroupManager = SystemUserGroupManager.getDefaultSystemUserGroupManager();
		com.ixrotia.users.UserGroup groupToTest = systemUserGroupManager.getGroup(groupName);
		if (groupToTest != null) {
			int groupToTestID = groupToTest.getID();
			result = this.isInGroupID(groupToTestID);
		}
		return result;
	}

	/**
	 * Same name resolution as isInGroupName, but membership through ancestor groups also counts.
	 */
	public boolean isInAllGroupName(String groupName) {
		boolean result = false;
		UserGroupManager systemUserGroupManager = SystemUserGroupManager.getDefaultSystemUserGroupManager();
		com.ixrotia.users.UserGroup groupToTest = systemUserGroupManager.getGroup(groupName);
		if (groupToTest != null) {
			int groupToTestID = groupToTest.getID();
			result = this.isInAllGroupID(groupToTestID);
		}
		return result;
	}

	public void setProperty(String name, Object value) {
		wrappedUser.setProperty(name, value);
	}

	public Object getProperty(String name) {
		return wrappedUser.getProperty(name);
	}

	public String getPropertyAsString(String name) {
		return wrappedUser.getPropertyAsString(name);
	}

	public int getPropertyAsInt(String name) {
		return wrappedUser.getPropertyAsInt(name);
	}

	public Timestamp getPropertyAsTimestamp(String name) {
		return wrappedUser.getPropertyAsTimestamp(name);
	}

	public boolean getPropertyAsBoolean(String name) {
		return wrappedUser.getPropertyAsBoolean(name);
	}

	/**
	 * Equality and hash both come wholly from the wrapped user, so the two stay consistent with
	 * each other.
	 */
	public boolean equals(Object object) {
		return wrappedUser.equals(object);
	}

	public int hashCode() {
		return wrappedUser.hashCode();
	}

	public Date getCreatedDate() {
		return wrappedUser.getCreatedDate();
	}

	public void setOwnerID(int ownerID) {
		wrappedUser.setOwnerID(ownerID);
	}

	public int getOwnerID() {
		return wrappedUser.getOwnerID();
	}

	/**
	 * Reads the admin group ID from system settings. A missing setting or a SettingsException
	 * gives 0. A non-numeric value makes new Integer throw NumberFormatException, which is not
	 * caught here.
	 */
	private static Integer getAdminSystemUserGroupID() {
		Integer adminSystemGroupID = null;
		try {
			Settings systemSettings = SettingsManager.getInstance().getSystemSettings();
			String adminSystemGroupIDString = systemSettings.getSetting("ADMIN_SYSTEM_USER_GROUP_ID_KEY");
			if (adminSystemGroupIDString != null) {
				adminSystemGroupID = new Integer(adminSystemGroupIDString);
			} else {
				adminSystemGroupID = new Integer(0);
			}
		} catch (SettingsException exception) {
			adminSystemGroupID = new Integer(0);
		}
		return adminSystemGroupID;
	}

	/**
	 * Package-level hook that drops one user's entry so the next getSystemGroupIDs call reloads it
	 * from the database. It creates the cache first if it does not exist yet, and cache errors are
	 * logged only at debug level.
	 */
	static void invalidateGroupIDsCache(int id) {
		try {
			Cache cache = getGroupIDCache();
			if (cache != null) {
				cache.invalidate(new Integer(id));
			}
		} catch (CacheException e) {
			LOG.debug("SystemUser.invalidateGroupIDsCache: Could not invalidate cache with key " + id);
		}
	}

	/**
	 * The cache calls this on a miss; it turns an Integer user ID key into that user's direct
	 * system group IDs as an int array.
	 */
	public static class SystemUserGroupIDCacheDataSource extends CacheDataSource {
		/**
		 * The properties map is ignored; both overloads resolve the same way.
		 */
		public Object load(Object key, Map properties) throws CacheException {
			return load(key);
		}

		/**
		 * Runs the "getSystemParentIDsOfUser" statement from SQLDictionary with the user ID as its
		 * only parameter and reads column 1 of each row. It returns null on a connection timeout
		 * or an SQLException.
		 */
		public Object load(Object key) {
			int[] groupIDsToReturn = null;
			int userID = ((Integer) key).intValue();
			Connection sqlConnection = null;
			PreparedStatement sqlStatement = null;
			ResultSet sqlResultSet = null;
			try {
				sqlConnection = sqlConnectionPool.getConnection();
				String sqlQueryString = SQLDictionary.getInstance().getSQLStatement("getSystemParentIDsOfUser");
				sqlStatement = sqlConnection.prepareStatement(sqlQueryString);
				sqlStatement.setInt(1, userID);
				sqlResultSet = sqlStatement.executeQuery();
				List groupIDList = new LinkedList();
				while (sqlResultSet.next()) {
					groupIDList.add(new Integer(sqlResultSet.getInt(1)));
				}
				Integer adminSystemGroupID = getAdminSystemUserGroupID();
				// The argument is an Integer, so List.remove(Object) deletes the first matching
				// value instead of treating it as an index. For example, rows {4, 0, 6} with an
				// admin ID of 0 (setting missing) become {4, 6}. Only the first occurrence is
				// removed.
				groupIDList.remove(adminSystemGroupID);
				groupIDsToReturn = listToIntArray(groupIDList);
				return groupIDsToReturn;
			} catch (TimeoutException exception) {
				LOG.error("Could not get connection.  System busy.", exception);
				return groupIDsToReturn;
			} catch (SQLException sqlException) {
				// The failed connection goes back as bad and the variable is nulled, so the
				// finally block does not also hand it back as a good connection.
				sqlConnectionPool.returnBadConnection(sqlConnection);
				sqlConnection = null;
				StringBuffer exceptionMessage = new StringBuffer();
				exceptionMessage.append("Error getting system user group parent IDs of user with user ID, ");
				exceptionMessage.append(userID);
				LOG.error(exceptionMessage.toString(), sqlException);
				return groupIDsToReturn;
			} finally {
				// Closes the result set, then the statement, then returns the connection to the
				// pool; the null checks cover failures before each resource was obtained.
				if (sqlResultSet != null) {
					DBManagerUtils.closeResultSet(sqlResultSet);
				}
				if (sqlStatement != null) {
					DBManagerUtils.closeStatement(sqlStatement);
				}
				if (sqlConnection != null) {
					sqlConnectionPool.returnConnection(sqlConnection);
				}
			}
		}

		/**
		 * Copies the list in iteration order into a new array of the same length; a null list
		 * gives null.
		 */
		private int[] listToIntArray(List listToConvert) {
			int arrayToReturn[] = null;
			if (listToConvert != null) {
				int count = 0;
				arrayToReturn = new int[listToConvert.size()];
				for (Iterator listIterator = listToConvert.iterator(); listIterator.hasNext();) {
					arrayToReturn[count] = ((Integer) listIterator.next()).intValue();
					++count;
				}
				return arrayToReturn;
			} else {
				return arrayToReturn;
			}
		}
	}

	public void upgradeTo4_0() {
	}

	/**
	 * Set on first use while LOG is initialized, so the class object is resolved only once.
	 */
	static Class systemUserClass;
	
	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, which can be thrown from
	 * a static field initializer like LOG's without a try block.
	 */
	static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException exception) {
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }
	

}
