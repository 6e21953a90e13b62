package com.ixrotia.entity.implementations.usermanagement.legacy;

import com.ixrotia.common.listgenerator.filter.Filter;
import com.ixrotia.common.listgenerator.filter.UserGroupMembershipFilter;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityManagementException;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityQuery;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.PropertyDataTypeMismatchException;
import com.ixrotia.entity.PropertyNotFoundException;
import com.ixrotia.entity.PropertyRequiredException;
import com.ixrotia.entity.UniquePropertyValueConflictException;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDNotFoundException;
import com.ixrotia.uid.UIDRegistry;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.users.User;
import com.ixrotia.users.UserManager;
import com.garderen.portal.log.LogWrapper;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * This is a legacy wrapper manager for the User entity type.  It allows
 * us to create User's and to get existing abstractions of User's, based
 * on unique ID's. </br>
 *
 * It is an extension of <code>LegacyUMEntityManager</code>.
 * </p>
 * @see com.ixrotia.entity.implementations.usermanagement.legacy.LegacyUMEntityManager
 */
public class LegacyUserEntityManager extends LegacyUMEntityManager {

	// -------------------------
	// private static variables
	// -------------------------

	// this class, resolved by name and cached on first use
	static Class cachedClass;

	/**
	 * the <code>LogWrapper</code> for this class.
	 */
	private static final LogWrapper LOG = new LogWrapper(
			(cachedClass == null ? (cachedClass = classForName("com.ixrotia.entity.implementations.usermanagement.legacy.LegacyUserEntityManager"))
					: cachedClass),
			"com.ixrotia.entity.implementations.usermanagement.legacy");

	/**
	 * The username to call the guest user in the legacy User abstraction
	 */
	private static final String GUEST_USER_USERNAME = "guest user";

	/**
	 * The first and last names of the guest User
	 */
	private static final String GUEST_USER_FIRST_NAME = "Guest";
	private static final String GUEST_USER_LAST_NAME = "User";

	// -------------------------
	// private instance variables
	// -------------------------

	/**
	 * the legacy User Manager
	 */
	private UserManager legacyUserManager = UserManager.getDefaultUserManager();

	/**
	 * This is built on the first guest lookup and reused afterwards. It stays null if building
	 * fails, so the next lookup tries again.
	 */
	private Entity guestUserEntity;

	// -------------------------
	// helper methods
	// -------------------------


	public MetaStoreFolder getUserFolderRoot() {
		return legacyUserManager.getUserFolderRoot();
	}

	// -------------------------
	// implemented methods from
	// LegacyUMEntityManager
	// -------------------------


	/**
	 * Client should call public method of the same name. Creates the legacy
	 * user through the UserManager and wraps it in an Entity, which is then
	 * saved with the initial property settings.
	 * 
	 * If wrapping the legacy user fails, the legacy user is deleted again.
	 * 
	 * @param entityType
	 *        The entity type of the new user
	 * @param initialPropertySettings
	 *        The initial property settings; must contain a logon and a domain
	 * 
	 * @exception PropertyRequiredException
	 *            Thrown when the logon or the domain is missing
	 */
	protected Entity createEntityImpl(EntityType entityType, Map initialPropertySettings) throws PropertyDataTypeMismatchException, UniquePropertyValueConflictException,
			PropertyNotFoundException, EntityPersistenceException, PropertyRequiredException {
		// first check that we got initial property settings, including a logon name
		if (initialPropertySettings == null) {
			// A missing map is reported the same way as a missing logon.
			throw new PropertyRequiredException(entityType.getID(), "logon");
		}
		// The "logon" and "domain" values must be Strings. Anything else fails the cast with a
		// ClassCastException before any legacy user is created.
		String userName = (String) initialPropertySettings.get("logon");
		if (userName == null) {
			throw new PropertyRequiredException(entityType.getID(), "logon");
		}
		// we also need a domain
		String domain = (String) initialPropertySettings.get("domain");
		if (domain == null) {
			throw new PropertyRequiredException(entityType.getID(), "domain");
		}

		// second create the User in the legacy world
		// really only need to pass in the username & domain
		// all of the other user information will need to be set as parameters
		// must be non-null though
		User legacyUser = legacyUserManager.createUser(userName, "NO_LONGER_USED", domain);

		// wrap the user in an Entity
		Entity entityCreated = null;
		// The legacy user already exists at this point. Each listed exception deletes it before
		// rethrowing, so a failed wrap of that kind leaves no legacy user behind.
		try {
			entityCreated = new LegacyUserEntity(entityType, legacyUser, initialPropertySettings);
		} catch (UniquePropertyValueConflictException e) {
			deleteLegacyUser(legacyUser);
			throw e;
		} catch (PropertyDataTypeMismatchException e) {
			deleteLegacyUser(legacyUser);
			throw e;
		} catch (PropertyNotFoundException e) {
			deleteLegacyUser(legacyUser);
			throw e;
		} catch (PropertyRequiredException e) {
			deleteLegacyUser(legacyUser);
			throw e;
		}

		// save any initial property settings that were passed in
		try {
			entityCreated.save();
		} catch (EntityPersistenceException e) {
			deleteLegacyUser(legacyUser);
			throw e;
		}

		// The entity is returned only after save() completes, so its initial property settings
		// have been persisted by then.
		return entityCreated;
	}

	// Since the User entity is a wrapper around the legacy user abstraction, we
	// cannot delete the entity's underlying legacy data from within the entity.
	// Have to do it here since the entity doesn't have access the user that was
	// created when createEntity was called.
	private void deleteLegacyUser(User userToDelete) {
		if (userToDelete != null) {
			userToDelete.delete();
		}
	}

	protected UniquelyIdentifiable getObjectFromUIDImpl(String UID) throws UIDException {
		Entity entityToReturn = null;

		// The guest UID is checked before the legacy lookup. It contains no ";", so the
		// type-prefix parsing below could not handle it.
		if (UID.equals("epi:user.guest")) {
			// guest User special case
			entityToReturn = getGuestUserEntity();
		} else {
			// not a special case so can assume that
			// the UID is for a legacy user
			try {
				User legacyUser = legacyUserManager.getUserFromUniqueID(UID);
				if (legacyUser == null) {
					// This is thrown inside the try, so callers receive it wrapped in a
					// UIDException, not as a UIDNotFoundException.
					throw new UIDNotFoundException("Legacy user not found.");
				}
				// the entity type ID is the part of the UID before the first delimiter
				String entityTypeID = UID.substring(0, UID.indexOf(";"));
				// For "epi:user.standard;42;corp" the entity type ID is "epi:user.standard". A UID
				// without ";" makes substring throw, and the catch below wraps that too.
				entityToReturn = new LegacyUserEntity(getEntityType(entityTypeID), legacyUser, null);
			} catch (Exception e) {
				throw new UIDException(e);
			}
		}

		return entityToReturn;
	}

	protected boolean isUIDSupported(String UID) {
		// the guest user UID is supported here; everything
		// else is decided by the super class
		boolean result;
		// The constant is the receiver, so a null UID does not throw here and is passed on to the
		// superclass.
		if ("epi:user.guest".equals(UID)) {
			result = true;
		} else {
			result = super.isUIDSupported(UID);
		}

		return result;
	}

	// -------------------------
	// private helper method(s)
	// -------------------------

	private Entity getGuestUserEntity() {
		if (guestUserEntity == null) {
			buildGuestUserEntity();
			try {
				// A registration failure is only logged. The guest entity is still cached and
				// returned.
				UIDRegistry.getInstance().registerUID(guestUserEntity);
			} catch (UIDException e) {
				StringBuffer warningMessage = new StringBuffer("[User Management]");
				warningMessage.append("LegacyUserEntityManager.getGuestUserEntity(): ");
				warningMessage.append("Error registering guest user with UID Registry.");
				warningMessage.append("  Performance may be affected.");
				LOG.warning(warningMessage.toString(), e);
			}
		}
		return guestUserEntity;
	}

	/**
	 * This method will construct the Entity instance for the Guest User's
	 * Entity. It will not register it with the UIDRegistry, as that is done by
	 * the caller.
	 */
	private void buildGuestUserEntity() {
		try {
			// The guest entity uses its own type, "epi:user.guest", not the standard user type.
			EntityType guestUserEntityType = getEntityType("epi:user.guest");
			User guestUser = legacyUserManager.getGuestUser();

			Map guestUserPropertySettings = new HashMap();
			guestUserPropertySettings.put("username", GUEST_USER_USERNAME);
			guestUserPropertySettings.put("firstname", GUEST_USER_FIRST_NAME);
			guestUserPropertySettings.put("lastname", GUEST_USER_LAST_NAME);

			guestUserEntity = new LegacyUserEntity(guestUserEntityType, guestUser, guestUserPropertySettings);
		} catch (EntityManagementException e) {
			// The error is only logged. guestUserEntity stays null, so getGuestUserEntity returns
			// null for this call.
			LOG.error(e);
		}
	}

	/**
	 * The list is changed in place. Membership filters become query filters and are removed, so
	 * the caller is left with only the filters this method did not handle.
	 */
	protected void applyListGenerationFilters(EntityQuery listGenerationQuery, LinkedList listGenerationFilters) throws EntityPersistenceException {
		// need to do our own parsing of the filters, as this entity type is
		// implemented using legacy code

		// we don't care about ordering since they are AND'd together
		// so we can get away with this type of loop
		Iterator listGenFilterIterator = listGenerationFilters.iterator();
		while (listGenFilterIterator.hasNext()) {
			Filter nextFilter = (Filter) listGenFilterIterator.next();
			if (nextFilter instanceof UserGroupMembershipFilter) {
				Collection userGroups = ((UserGroupMembershipFilter) nextFilter).groupsToFilterBy();
				Iterator userGroupIterator = userGroups.iterator();
				while (userGroupIterator.hasNext()) {
					
					// Each group becomes its own parent-relationship filter on the query, and an
					// empty group collection adds none. Every element must be an Entity, or the
					// cast fails.
					listGenerationQuery.addParentRelationshipFilter((Entity) userGroupIterator.next());
				}
				
				// remove the filter from the linked list
				listGenFilterIterator.remove();
			}
		}
	}

	// loads a class by name, turning a missing class into a NoClassDefFoundError
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// The checked exception becomes an Error so this method is usable from the LOG field
			// initializer.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
