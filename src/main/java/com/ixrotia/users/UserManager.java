package com.ixrotia.users;

import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.page.PageManager;
import com.ixrotia.services.GenericService;
import com.ixrotia.services.ServiceManager;
import com.ixrotia.users.system.SystemUserGroupManager;
import com.garderen.portal.log.LogWrapper;

import java.security.SecureRandom;
import java.util.Date;
import java.util.Enumeration;

/**
 * The UserManager is a service used to authenticate and get user
 * objects.  
 * <P>
 * This class cannot and should not be instantiated directly, to get the
 * default UserManager, use getDefaultUserManager.
 * <P>
 * Result codes:
 * <P>
 * RESULT_SUCCESS - Authentication successful.
 * <P>
 * RESULT_DATABASE_ERROR - The user manager ran into an unexpected problem
 * authenticating the user.  It can be assumed that the user was not correctly
 * authenticated.
 * <P> 
 * RESULT_UNKNOWN_USER - The requested user does not exist in this domain
 * <P>
 * RESULT_DUPLICATE_USER - The requested user appears in this domain more than once.
 * <P>
 * RESULT_BAD_PASSWORD - The password supplied is wrong.
 * <P>
 * RESULT_NO_PERMISSION - The requested action, like creation, is not allowed.
 */

public abstract class UserManager extends GenericService {

	/**
	 * Filled lazily by the LOG initializer below with the class object for
	 * com.ixrotia.users.UserManager, looked up by name through loadClass.
	 */
	static Class userManagerClass;

	/**
	 * The class is loaded by name the first time this initializer runs; if it cannot be found,
	 * loadClass raises NoClassDefFoundError and class initialization fails.
	 */
	private static final LogWrapper LOG = new LogWrapper((userManagerClass == null) ? (userManagerClass = loadClass("com.ixrotia.users.UserManager")) : userManagerClass, "com.ixrotia.users");

	/**
	 * Result codes run from 0 to 6, and getResultMessage looks each up as
	 * usermanager.default.<code>. USER_NOT_SAVED (5) is not in the class comment's list.
	 */
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_DATABASE_ERROR = 1;
	public static final int RESULT_DUPLICATE_USER = 2;
	public static final int RESULT_UNKNOWN_USER = 3;
	public static final int RESULT_BAD_PASSWORD = 4;
	public static final int USER_NOT_SAVED = 5;
	public static final int RESULT_NO_PERMISSION = 6;
	public static final String DEFAULT_USER_MANAGER = "com.ixrotia.users.sqlusermanager.SQLUserManager";
	/**
	 * Both slashes matter: getUserFolder appends "user_<id>/" directly, e.g. id 42 gives
	 * "/users/user_42/".
	 */
	public static final String USER_META_STORE_PATH = "/users/";

	/**
	 * Get the default UserManager, or null if no user manager service is registered.
	 */
	public static UserManager getDefaultUserManager() {

		UserManager userManager = null;
		// Null when no service manager is registered under "usermanager"; the method then returns
		// null rather than throwing.
		ServiceManager serviceManager = ServiceManager.getServiceManager("usermanager");
		if (serviceManager != null) {
			// The registered default service must be a UserManager, or this cast throws
			// ClassCastException.
			userManager = (UserManager) serviceManager.getDefaultService();
		}
		return userManager;
	}

	/**
	 * Maps a result code to the system property usermanager.default.<code>, e.g. 3 looks up
	 * usermanager.default.3. Any code with no such property, including codes outside 0 to 6,
	 * yields "Unknown error".
	 */
	public static String getResultMessage(int resultCode) {

		// Runs on every call, before the property lookup.
		com.ixrotia.common.Props.load("properties.txt");
		String resultKey = "usermanager.default." + resultCode;
		String markerIfMatchIsNotFound = "Unknown error";
		return java.lang.System.getProperty(resultKey, markerIfMatchIsNotFound);
	}

	/**
	 * Get the name for this UserManager
	 */
	public abstract String getName();

	/**
	 * Get a User based on the id of the user
	 *
	 * @param id  The id of the user
	 */
	public abstract User getUserFromID(int id);

	/**
	 * Get a User with the supplied uniqueID.
	 *
	 * @param uniqueID  The uniqueID of the user
	 */
	public abstract User getUserFromUniqueID(String uniqueID);

	/**
	 * Get a User with the given user name.
	 * @param userName  The user name of the user
	 */
	public abstract User getUserFromUserName(String userName);

	public abstract User getUserFromUserNameAndDomain(String username, String user_domain);

	/**
	 *
	 * @param domain   a domain the user belongs to.
	 */
	public abstract User createUser(String username, String domain);

	/**
	 *
	 * @param username       unique per group.
	 * @param domain         which domain the user belongs to.
	 * @param unique_id      required by external stores : a unique id the external service will deliver in each access.
	 */
	public abstract User createUser(String username, String domain, String unique_id);

	public abstract boolean validatePassword(User user, String password);

	public abstract boolean validateDomainPassword(User user, String domain, String password);

	/**
	 * Authenticate a user and a password.  For users defined as "external_store" provide null for the password.
	 *
	 * @param username        the username.
	 * @param user_domain     the domain of the user.
	 * @param password        a password or null for an external store.
	 *
	 * @return   true if the authentication succeeded.
	 */
	public abstract boolean authenticate(String username, String user_domain, String password);

	public abstract UserQuery createQuery();

	public abstract UserSet getAllUsers();

	public abstract int getNumUsers();

	public abstract UserSet getAdminUsers();

	/**
	 * Return the set of users in the specified language
	 */
	public abstract UserSet retrieveUsersByLanguage(String language);

	/**
	 * Return the set of users with the specified address1
	 */
	public abstract UserSet retrieveUsersByAddress1(String address1);

	/**
	 * Return the set of users with the specified address2
	 */
	public abstract UserSet retrieveUsersByAddress2(String address2);

	/**
	 * Return the set of users in the specified city
	 */
	public abstract UserSet retrieveUsersByCity(String city);

	/**
	 * Return the set of users in the specified state
	 */
	public abstract UserSet retrieveUsersByState(String state);

	/**
	 * Get a set of users by country
	 */
	public abstract UserSet retrieveUsersByCountry(String country);

	/**
	 * Get a set of users by zipcode
	 */
	public abstract UserSet retrieveUsersByZipCode(String zipCode);

	/**
	 * Return the set of users with the specified employer
	 */
	public abstract UserSet retrieveUsersByEmployer(String employer);

	/**
	 * Return the set of users with the specified day phone
	 */
	public abstract UserSet retrieveUsersByDayPhone(String dayPhone);

	/**
	 * Return the set of users with the specified night phone
	 */
	public abstract UserSet retrieveUsersByNightPhone(String nightPhone);

	/**
	 * Return the set of users with the specified fax
	 */
	public abstract UserSet retrieveUsersByFax(String fax);

	/**
	 * return the set of users with the specified first name
	 */
	public abstract UserSet retrieveUsersByFirstName(String firstName);

	/**
	 * return the set of users with the specified middle name
	 */
	public abstract UserSet retrieveUsersByMidName(String midName);

	/**
	 * return the set of users with a specified
	 * last name.
	 */
	public abstract UserSet retrieveUsersByLastName(String lastName);

	/**
	 * return the set of users with a specified
	 * e-mail address.
	 */
	public abstract UserSet retrieveUsersByEMail(String eMail);

	/**
	 * Get a UserSet of the users with supplied create date
	 *
	 * @param createdDate The created date of the set of users to be retrieved
	 */
	public abstract UserSet retrieveUsersByCreatedDate(Date createdDate);

	/**
	 * return the users in the specified group
	 */
	public abstract UserSet retrieveUsersByPrimaryGroup(int groupID);

	/**
	 * return the set of users created by another user.
	 */
	public abstract UserSet retrieveUsersByOwnerID(int value);

	/**
	 * Get a UserSet by Multiple fields
	 *
	 * @param query keyword query to search
	 */
	public abstract UserSet retrieveUsersByMultipleFields(String query);

	public abstract User getGuestUser();

	public abstract User getGuestPreviewUser();

	/**
	 * anonymous user objects.
	 */
	public abstract User getDefaultUser();

	public abstract User getDefaultPreviewUser();

	public abstract boolean supportsAdd();

	/**
	 * Generate a random password of 6 to 14 characters.
	 */
	public String generateNewPassword() {
		// The upper bound is exclusive: nextInt(9) gives 0 to 8, so lengths run from 6 to 14.
		// Setting the max to 14 would cap passwords at 13 characters.
		int min_password_length = 6;
		int max_password_length = 15;
		int length_range = max_password_length - min_password_length;
		// A new SecureRandom is built on each call, and the length is randomized as well as the
		// characters.
		int password_length = new SecureRandom().nextInt(length_range) + min_password_length;
		return com.ixrotia.common.StringUtils.createRandomString(password_length);
	}

	/**
	 * @return the root folder where user specific data should be stored.
	 */
	public MetaStoreFolder getUserFolderRoot() {
		MetaStore metaStore = MetaStore.getDefaultMetaStore();
		// The true argument asks getFolder to create /users/ when it is missing.
		return metaStore.getFolder(USER_META_STORE_PATH, true);
	}

	/**
	 * @return the folder for a specific user id.
	 */
	public MetaStoreFolder getUserFolder(int user_id) {
		// Defaults to creating the folder. The cleanup methods pass false instead.
		return getUserFolder(user_id, true);
	}

	/**
	 * @return the folder for a specific user id. if specified, the folder will be created if it is non-existing.
	 */
	public MetaStoreFolder getUserFolder(int user_id, boolean create_if_non_existing) {
		MetaStore metaStore = MetaStore.getDefaultMetaStore();
		return metaStore.getFolder(USER_META_STORE_PATH + "user_" + user_id + "/", create_if_non_existing);
	}

	/**
	 * Removes what the user left behind, in this order: metastore folder, module sets, then system
	 * and normal group memberships.
	 */
	public void cleanUpAfterDeletedUser(User userBeingDeleted) {

		// userBeingDeleted must not be null, because getID is called on it before any cleanup
		// starts.
		int user_id = userBeingDeleted.getID();

		//delete the folder.
		boolean create = false;
		// create is false so a user who never had a folder doesn't get one just to delete it. A
		// null folder is skipped.
		MetaStoreFolder folder = getUserFolder(user_id, create);
		if (folder != null) {
			folder.delete();
		}

		//take care of module sets
		PageManager.getInstance().removeUserModuleSets(user_id);

		// Both group cleanups share one try. The normal group cleanup runs in a finally, so it
		// still happens if the system group step throws PersistificationException. The error is
		// logged, not rethrown, so the folder and module-set removal above still stand.
		try {

			// Clean up system user groups
			final SystemUserGroupManager systemGroupManager = (SystemUserGroupManager)SystemUserGroupManager.getDefaultSystemUserGroupManager();
			try {
				systemGroupManager.handleDeletedUser(userBeingDeleted);
			} finally {
				// Clean up normal user groups
				final UserGroupManager userGroupManager = UserGroupManager.getDefaultUserGroupManager();
				userGroupManager.handleDeletedUser(userBeingDeleted);
			}

		} catch (PersistificationException e) {
			LOG.error("Error removing user group membership for deleted user with id: " + user_id, e);
		}
	}

	/**
	 * Clean up to finish deletion of a *user*
	 * @param user_id The id of the *deleted* user
	 */
	public void cleanUpAfterDeletedUser(int user_id) {

		//delete the folder.
		boolean create = false;
		MetaStoreFolder folder = getUserFolder(user_id, create);
		if (folder != null) {
			folder.delete();
		}

		//take care of module sets
		PageManager.getInstance().removeUserModuleSets(user_id);

		// Clean up system user groups
		try {

			// A failure in this step is logged, and the normal group cleanup below still runs,
			// as in the User overload.
			final User user = getUserFromID(user_id);
			final SystemUserGroupManager systemGroupManager = (SystemUserGroupManager)SystemUserGroupManager.getDefaultSystemUserGroupManager();
			systemGroupManager.handleDeletedUser(user);

		} catch (PersistificationException e) {
			LOG.error("Error removing system user group membership for user with id: " + user_id, e);
		}

		// Clean up normal user groups
		final UserGroupManager userGroupManager = UserGroupManager.getInstance();
		// Scans every group, so cost grows with the number of groups. Only groups that contain the
		// id are changed.
		Enumeration enumAllGroups = userGroupManager.getAllGroups();
		while (enumAllGroups.hasMoreElements()) {
			UserGroup userGroup = (UserGroup) enumAllGroups.nextElement();
			if (userGroup.containsUser(user_id)) {
				try {
					// A failed removal is logged, and the loop moves on to the next group.
					userGroup.removeUser(user_id);
				} catch (PersistificationException e) {
					LOG.error("UserManager.cleanUpAfterDeletedUser: removing from group " + e);
				}
			}
		}
	}

	/**
	 * Clean up to finish deletion of a group: users with it as primary group get no primary group (-1).
	 */
	public void cleanUpAfterDeletedGroup(int groupID) {
		// A null set means there are no users to update and is skipped.
		UserSet users = retrieveUsersByPrimaryGroup(groupID);
		if (users != null) {
			while (users.next()) {
				User user = users.getUser();
				// -1 marks no primary group. Users are saved one at a time, so if a save throws,
				// users already saved keep -1.
				user.setPrimaryGroupID(-1);
				user.save();
			}
		}
	}

	/**
	 * Check that a password is well formed; this default implementation accepts every password.
	 */
	public void isWellFormedPassword(String password) throws MalformedPasswordException {
	}

	/**
	 * Wraps the checked ClassNotFoundException in NoClassDefFoundError, an Error, so it can be
	 * called from a static field initializer without a throws clause.
	 */
	static Class loadClass(String cls) {
		try {
			return Class.forName(cls);
		} catch (ClassNotFoundException exp) {
			throw new NoClassDefFoundError(exp.getMessage());
		}
	}

}
