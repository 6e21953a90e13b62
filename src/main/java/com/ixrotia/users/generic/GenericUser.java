/*
 * Holds a user's profile as plain get/set properties, a free-form property map read back through
 * typed converters, and an identity for equals and hashCode taken solely from the unique ID. Admin
 * status is not stored on the user: it is read and written as membership of the admin group
 * fetched from the default SystemUserGroupManager. Group membership is widened by taking the
 * direct group IDs that subclasses report and adding the ancestors the default UserGroupManager
 * returns for each, so group tests see inherited groups too. Only the four-argument constructor
 * fills the created date and unique ID; the others leave both unset until a setter is called.
 */
package com.ixrotia.users.generic;

import com.ixrotia.common.ArrayUtils;
import com.ixrotia.entity.implementations.usermanagement.legacy.LegacyUMUniqueIDFactory;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.users.PersistificationException;
import com.ixrotia.users.User;
import com.ixrotia.users.UserGroup;
import com.ixrotia.users.UserGroupManager;
import com.ixrotia.users.UserManager;
import com.ixrotia.users.system.SystemUserGroupManager;
import com.garderen.portal.log.LogWrapper;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Base user that keeps the profile fields, the additional (extended schema) fields and the owning
 * UserManager; subclasses supply persistence, password checks and direct group membership.
 */
public abstract class GenericUser implements User, Serializable {

	/**
	 * Used only by isAdmin and setAdmin, which log persistence failures here instead of throwing
	 * them.
	 */
	private static final LogWrapper LOG = new LogWrapper(GenericUser.class, "com.ixrotia.users.generic");

	/**
	 * -1 until setID is called; isAdmin, setAdmin, getFolder and getUserDirectory all key on this
	 * value.
	 */
	protected int id = -1;
	/**
	 * Stays null unless the four-argument constructor or setUniqueID sets it; while null, equals
	 * matches this object only and hashCode is 0.
	 */
	protected String uniqueID = null;
	/**
	 * Null after the no-argument constructor; getFolder dereferences it through getUserManager, so
	 * it needs a manager set first.
	 */
	protected UserManager userManager = null;
	/**
	 * Fields beyond the standard schema, keyed by property name.
	 */
	protected Map addlFields = new HashMap();

	private String userName;
	private String password;
	private String domain;
	private String alternateDomain;
	private String firstName;
	private String midName;
	private String lastName;
	private String language;
	private String gender;
	private String dob;
	private String address1;
	private String address2;
	private String city;
	private String state;
	private String zipCode;
	private String country;
	private String employer;
	private String email;
	private String dayPhone;
	private String nightPhone;
	private String mobilePhone;
	private String fax;
	private int timeZone;
	/**
	 * -1 until setOwnerID is called, unlike primaryGroupID, which starts at 0.
	 */
	private int ownerID = -1;
	private int primaryGroupID;
	private Date createdDate;

	protected GenericUser() {
	}

	protected GenericUser(UserManager manager) {
		this.userManager = manager;
	}

	/**
	 * A non-null password goes through setPassword, so subclasses store it encrypted; the unique
	 * ID is made last, once name and domain are set.
	 */
	protected GenericUser(UserManager manager, String userName, String password, String domain) {
		this.userManager = manager;
		setUserName(userName);
		// A null password is skipped, leaving the field null instead of passing null through
		// setPassword.
		if (password != null)
			setPassword(password);
		setDomain(domain);
		// The creation time is the moment of construction; the other two constructors leave it
		// null.
		setCreatedDate(new Date());
		setUniqueID();
	}

	public UserManager getUserManager() {
		return userManager;
	}

	public int getId() {
		// Alias of getID; both return the same field.
		return getID();
	}

	public int getID() {
		return id;
	}

	public void setID(int id) {
		this.id = id;
	}

	public String getUniqueId() {
		return getUniqueID();
	}

	public String getUniqueID() {
		return uniqueID;
	}

	/**
	 * The unique ID drives both equals and hashCode, so it must not change while this user is held
	 * in a hashed set or used as a map key.
	 */
	public void setUniqueID(String uniqueID) {
		this.uniqueID = uniqueID;
	}

	protected void setUniqueID() {
		uniqueID = LegacyUMUniqueIDFactory.makeUID(this);
	}

	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	/**
	 * Returns the same field as getPassword; whether it holds encrypted text depends on what
	 * setPassword stored.
	 */
	public String getEncryptedPassword() { return password; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getDomain() { return domain; }
	public void setDomain(String domain) { this.domain = domain; }
	public String getAlternateDomain() { return alternateDomain; }
	public void setAlternateDomain(String domain) { this.alternateDomain = domain; }
	public String getFirstName() { return firstName; }
	public void setFirstName(String firstName) { this.firstName = firstName; }
	public String getMidName() { return midName; }
	public void setMidName(String midName) { this.midName = midName; }
	public String getLastName() { return lastName; }
	public void setLastName(String lastName) { this.lastName = lastName; }
	public String getLanguage() { return language; }
	public void setLanguage(String language) { this.language = language; }
	public String getGender() { return gender; }
	public void setGender(String gender) { this.gender = gender; }
	public String getDOB() { return dob; }
	public void setDOB(String dob) { this.dob = dob; }
	public String getAddress1() { return address1; }
	public void setAddress1(String address1) { this.address1 = address1; }
	public String getAddress2() { return address2; }
	public void setAddress2(String address2) { this.address2 = address2; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getState() { return state; }
	public void setState(String state) { this.state = state; }
	public String getZipCode() { return zipCode; }
	public void setZipCode(String zipCode) { this.zipCode = zipCode; }
	public String getCountry() { return country; }
	public void setCountry(String country) { this.country = country; }
	public String getEmployer() { return employer; }
	public void setEmployer(String employer) { this.employer = employer; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getDayPhone() { return dayPhone; }
	public void setDayPhone(String dayPhone) { this.dayPhone = dayPhone; }
	public String getNightPhone() { return nightPhone; }
	public void setNightPhone(String nightPhone) { this.nightPhone = nightPhone; }
	public String getMobilePhone() { return mobilePhone; }
	public void setMobilePhone(String mobilePhone) { this.mobilePhone = mobilePhone; }
	public String getFax() { return fax; }
	public void setFax(String fax) { this.fax = fax; }
	public int getTimeZone() { return timeZone; }
	public void setTimeZone(int timeZone) { this.timeZone = timeZone; }
	public Date getCreatedDate() { return createdDate; }
	public void setCreatedDate(Date createdDate) { this.createdDate = createdDate; }
	public int getOwnerID() { return ownerID; }
	public void setOwnerID(int ownerID) { this.ownerID = ownerID; }
	public int getPrimaryGroupID() { return primaryGroupID; }
	public void setPrimaryGroupID(int primaryGroupID) { this.primaryGroupID = primaryGroupID; }

	/**
	 * First and last name joined by a space; a missing part is left out.
	 */
	public String getFullName() {
		// For first "Ann" and last "Lee" this gives "Ann Lee"; for a null or empty first name and
		// "Lee" it gives "Lee" with no leading space; with both missing it returns an empty
		// string, never null.
		StringBuffer name = new StringBuffer();
		if (firstName != null && firstName.length() > 0)
			name.append(firstName);
		if (lastName != null && lastName.length() > 0) {
			if (name.length() > 0)
				name.append(' ');
			name.append(lastName);
		}
		return name.toString();
	}

	public MetaStoreFolder getFolder() {
		// Delegates to the owning manager by numeric ID, so it needs userManager set and an ID
		// that has been assigned.
		return getUserManager().getUserFolder(getID());
	}

	public String getUserDirectory() {
		// Built from the ID alone: id 42 gives the store path followed by "user_42/", and an
		// unassigned ID gives "user_-1/".
		return UserManager.USER_META_STORE_PATH + "user_" + getID() + "/";
	}

	/**
	 * A user is an administrator when it belongs to the admin system user group.
	 */
	public boolean isAdmin() {
		try {
			UserGroup adminGroup = getAdminSystemUserGroup();
			// When the manager returns no group, the user is simply not an admin.
			return adminGroup != null && adminGroup.containsUser(getID());
		} catch (PersistificationException e) {
			// A failure to load the group is reported as not an admin, so callers cannot tell a
			// storage error from a plain non-admin.
			LOG.error("GenericUser.isAdmin: could not load the admin system user group", e);
			return false;
		}
	}

	public void setAdmin(boolean admin) {
		try {
			UserGroup adminGroup = getAdminSystemUserGroup();
			// Membership is changed only when it differs from the requested state, so asking for
			// the current state makes no add or remove call.
			if (admin && !adminGroup.containsUser(getID()))
				adminGroup.addUser(getID());
			else if (!admin && adminGroup.containsUser(getID()))
				adminGroup.removeUser(getID());
		} catch (PersistificationException e) {
			// The error is only logged; the caller gets no signal that the change did not happen.
			LOG.error("GenericUser.setAdmin: could not change admin status of user " + getID(), e);
		}
	}

	private static UserGroup getAdminSystemUserGroup() throws PersistificationException {
		// The cast assumes the default manager is a SystemUserGroupManager.
		return ((SystemUserGroupManager) SystemUserGroupManager.getDefaultSystemUserGroupManager()).getAdminSystemUserGroup();
	}

	/**
	 * Direct groups and all their ancestors, sorted ascending without duplicates.
	 */
	public int[] getAllGroupIDs() {
		// Guests short-circuit to an empty array without consulting the group manager.
		if (isGuest())
			return new int[0];
		UserGroupManager groupManager = UserGroupManager.getDefaultUserGroupManager();
		// A TreeSet of Integer both removes duplicates, such as a direct group that is also
		// another's ancestor, and orders the result ascending.
		Set allGroupIDs = new TreeSet();
		int[] groupIDs = getGroupIDs();
		for (int i = 0; i < groupIDs.length; i++) {
			allGroupIDs.add(new Integer(groupIDs[i]));
			// A direct group ID the manager cannot resolve is still kept; only its ancestors are
			// skipped. Example: direct groups 7 and 3, with group 7 having ancestors 1 and 3, give
			// [1, 3, 7].
			UserGroup group = groupManager.getGroup(groupIDs[i]);
			Set ancestors = (group == null) ? null : groupManager.getAncestorGroupIDs(group);
			if (ancestors != null)
				allGroupIDs.addAll(ancestors);
		}
		return ArrayUtils.setToIntArray(allGroupIDs);
	}

	public boolean isInAllGroupID(int groupID) {
		// Recomputes the full ancestor-expanded list on every call, so a test against an inherited
		// group succeeds as well as one against a direct group.
		int[] groupIDs = getAllGroupIDs();
		for (int i = 0; i < groupIDs.length; i++)
			if (groupIDs[i] == groupID)
				return true;
		return false;
	}

	public boolean isInAllGroupName(String groupName) {
		UserGroup group = UserGroupManager.getDefaultUserGroupManager().getGroup(groupName);
		// An unknown group name yields false instead of an error.
		return group != null && isInAllGroupID(group.getID());
	}

	/**
	 * Drops any cached group membership; subclasses that cache group IDs override this.
	 */
	public void invalidateGroupIDsCache() {
	}

	public void setProperty(String key, Object value) {
		// Keys and values go straight into the HashMap, so a null value is stored but reads back
		// the same as an unset key in every getter below.
		addlFields.put(key, value);
	}

	public Object getProperty(String key) {
		return addlFields.get(key);
	}

	public String getPropertyAsString(String key) {
		Object value = addlFields.get(key);
		return (value == null) ? null : value.toString();
	}

	/**
	 * -1 when the property is unset or not a number.
	 */
	public int getPropertyAsInt(String key) {
		Object value = addlFields.get(key);
		// Numbers are narrowed with intValue, so 3.9 gives 3 and a Long beyond the int range
		// wraps.
		if (value instanceof Number)
			return ((Number) value).intValue();
		try {
			// Other values are parsed from their trimmed text: " 42 " gives 42, while "4.2" or
			// "abc" give -1, which cannot be told apart from a stored -1.
			return (value == null) ? -1 : Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public Timestamp getPropertyAsTimestamp(String key) {
		Object value = addlFields.get(key);
		// Timestamp is tested before Date because a Timestamp is also a Date; any other Date
		// becomes a new Timestamp with the same milliseconds, and strings give null.
		if (value instanceof Timestamp)
			return (Timestamp) value;
		if (value instanceof Date)
			return new Timestamp(((Date) value).getTime());
		return null;
	}

	public boolean getPropertyAsBoolean(String key) {
		Object value = addlFields.get(key);
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue();
		// Only a Boolean or text equal to "true" ignoring case and surrounding spaces reads as
		// true; "yes", "1" and an unset key all give false.
		return value != null && "true".equalsIgnoreCase(value.toString().trim());
	}

	/**
	 * Users are equal when their unique IDs are.
	 */
	public boolean equals(Object ob) {
		if (this == ob)
			return true;
		// A user without a unique ID equals only itself, since that case was already handled by
		// the identity check above.
		if (!(ob instanceof User) || uniqueID == null)
			return false;
		// Any User implementation can match, as only its getUniqueID is compared, not its class.
		return uniqueID.equals(((User) ob).getUniqueID());
	}

	public int hashCode() {
		// Kept consistent with equals: two users with the same unique ID hash alike, and a missing
		// ID hashes to 0.
		return (uniqueID == null) ? 0 : uniqueID.hashCode();
	}
}
