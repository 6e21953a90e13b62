package com.ixrotia.entity.implementations.usermanagement.legacy;

import com.ixrotia.authorization.AuthorizationException;
import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.AuthorizationSpaceException;
import com.ixrotia.authorization.Permissionable;
import com.ixrotia.authorization.Principal;
import com.ixrotia.authorization.PrincipalSet;
import com.ixrotia.entity.ChildEntity;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityManagementException;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityProperty;
import com.ixrotia.entity.EntityQueryManager;
import com.ixrotia.entity.EntityQueryResults;
import com.ixrotia.entity.EntityRelation;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.ParentEntity;
import com.ixrotia.entity.PropertyDataTypeMismatchException;
import com.ixrotia.entity.PropertyNotEditableException;
import com.ixrotia.entity.PropertyNotFoundException;
import com.ixrotia.entity.PropertyRequiredException;
import com.ixrotia.entity.UniquePropertyValueConflictException;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * The <code>PermissioningUserGroupEntity</code> class is an Entity ADT that
 * represents a Portal Server user group for the benefit of the permissioning
 * system.  It is not persistent.  Its parent and child relations cannot be
 * modified or queried through the ParentEntity / ChildEntity methods; use the
 * Principal methods (getParentPrincipals(...), getAllParentPrincipals(...),
 * getChildPrincipals(...), getAllChildPrincipals(...)) instead.
 * </p>
 * @see ParentEntity
 * @see Entity
 * @see ChildEntity
 */
public class PermissioningUserGroupEntity implements ChildEntity, ParentEntity,
														Principal, Permissionable {

	private final EntityType entityType;
	/**
	 * The backing map accepts null values, so a stored null and an absent key cannot be told apart
	 * by get().
	 */
	private final Map propertySettings = Collections.synchronizedMap(new HashMap());
	private final Set immediateParentPrincipals;


	///////////////////////////
	/* Not usable: entityType must not be null */
	///////////////////////////
	private PermissioningUserGroupEntity() throws	PropertyNotFoundException,
													UniquePropertyValueConflictException,
													PropertyDataTypeMismatchException,
													PropertyRequiredException {

		// Delegating with a null entityType makes the protected constructor throw
		// NullPointerException. This constructor therefore never yields an instance.
		this(null, null, null);

	}


	////////////////////////////////////////////////////////////////////////////////
	/* Protected constructor.  Not for client use. */
	////////////////////////////////////////////////////////////////////////////////
	protected PermissioningUserGroupEntity(EntityType entityType, Map initialPropertySettings,
										   Set immediateParentPrincipals) throws	PropertyNotFoundException,
																					UniquePropertyValueConflictException,
																					PropertyDataTypeMismatchException,
																					PropertyRequiredException {

		////////////////////////
		/* Validate entityType */
		////////////////////////
		if (entityType == null) {
			throw new NullPointerException("PermissioningUserGroupEntity Constructor: entityType is null.");
		} else {
			// entityType must be assigned before the property loop below. setPropertyImpl
			// validates each value against this.entityType, which would otherwise still be unset.
			this.entityType = entityType;
		}

		// initialPropertySettings must not be null, because keySet() is called on it directly.
		// Every entry is validated as it is stored, so one unknown ID, wrong type or missing
		// required value aborts construction with that exception. Editability is not checked here,
		// so read-only properties can still receive their starting values.
		Iterator initialPropertySettingsIterator = initialPropertySettings.keySet().iterator();
		while (initialPropertySettingsIterator.hasNext()) {

			String propertyID = (String)initialPropertySettingsIterator.next();
			Object propertyValue = initialPropertySettings.get(propertyID);
			setPropertyImpl(propertyID, propertyValue);

		}

		////////////////////////////////////////////////////////////////////////////
		/* The immediate parent principals are only read by this entity,
		* never modified. */
		////////////////////////////////////////////////////////////////////////////
		if (immediateParentPrincipals == null) {

			this.immediateParentPrincipals = new HashSet();

		} else {

			// The caller's set is held as given, not copied. Changes the caller makes to it later
			// show through in every parent lookup on this entity.
			this.immediateParentPrincipals = immediateParentPrincipals;

		}

	}


	//////////////////////////////////////////////////////////
	/* Returns the UID, which is the ID of the entity type */
	//////////////////////////////////////////////////////////
	public String getUID() {

		// Every instance built on the same entity type shares this UID. equals and hashCode are
		// defined in terms of it.
		return entityType.getID();

	}


	//////////////////////////////////////////////////////////
	/* Retrieves the value of the specified property */
	//////////////////////////////////////////////////////////
	public Object getProperty(String propertyID) throws PropertyNotFoundException	{

		// An ID the type does not declare throws. A declared property that has no value yet
		// returns null.
		if (entityType.containsProperty(propertyID) == false) {
			throw new PropertyNotFoundException(entityType.getID(), propertyID);
		} else {
			return propertySettings.get(propertyID);
		}

	}


	//////////////////////////////////////////////////////////
	/* Attempts to set the value of the specified property */
	//////////////////////////////////////////////////////////
	public void setProperty(String propertyID, Object value) throws	PropertyNotFoundException,
																	PropertyNotEditableException,
																	PropertyRequiredException,
																	PropertyDataTypeMismatchException {

		// Editability is checked before the value is validated, so a non-editable property is
		// rejected even when the value itself would pass.
		if (entityType.getProperty(propertyID).isEditable() == false) {
			throw new PropertyNotEditableException(entityType.getID(), propertyID);
		} else {
			setPropertyImpl(propertyID, value);
		}

	}


	///////////////////////////////////////////////////////////
	/* The same as setProperty(...) except it does not check whether the
	* property is editable.  It is used to set the initial property values
	* when the entity is created.  >Note: It does throw
	* PropertyDataTypeMismatchException, PropertyNotFoundException and
	* PropertyRequiredException if the value being set is invalid. */
	///////////////////////////////////////////////////////////
	private void setPropertyImpl(String propertyID, Object value) throws PropertyNotFoundException,
																		 PropertyRequiredException,
																		 PropertyDataTypeMismatchException {

		verifyInputForSetProperty(propertyID, value);
		propertySettings.put(propertyID, value);

	}


	////////////////////////////////////////////////////////////////
	/* >POSTCONDITION: propertyID is valid and value is a valid value for the
	* the property specified by propertyID
	* @throws PropertyNotFoundException if propertyID is not found
	* @throws PropertyDataTypeMismatchException if the data type
	* 		of value does not match the dataType of the property specified by
	* 		propertyID
	* @throws PropertyRequiredException if the value cannot be set to null
	* 		because the property specified by propertyID is required
	***********************************************************************/
	////////////////////////////////////////////////////////////////
	protected void verifyInputForSetProperty(String propertyID, Object value) throws PropertyNotFoundException,
																					 PropertyDataTypeMismatchException,
																					 PropertyRequiredException {

		EntityProperty propertyToSet = entityType.getProperty(propertyID);

		if (value == null) {

			// Null is accepted only for properties that are not required. A null stored this way
			// reads back from getProperty exactly like a property that was never set.
			if (propertyToSet.isRequired()) {
				throw new PropertyRequiredException(entityType.getID(), propertyToSet.getID());
			}

		} else {			//Not Null

			// The match is on the exact class, so subclasses are rejected. For example, a
			// java.sql.Timestamp value for a property typed java.util.Date fails here, even though
			// Timestamp extends Date.
			if (value.getClass() != propertyToSet.getDataType()) {

				throw new PropertyDataTypeMismatchException(propertyToSet.getID(),
															propertyToSet.getDataType(),
															value.getClass());

			}

		}

	}


	//////////////////////////////////////////////////////////
	/* This entity is not persisted. */
	//////////////////////////////////////////////////////////
	public void save() {

		// Nothing is written. Property changes live only in this object and are lost with it.
		throw new UnsupportedOperationException("PermissioningUserGroupEntity's are not persistent");

	}


	//////////////////////////////////////////////////////////
	/* This entity is not persisted. */
	//////////////////////////////////////////////////////////
	public void delete() {

		throw new UnsupportedOperationException("PermissioningUserGroupEntity's are not persistent");

	}


	//////////////////////////////////////////////////////////
	/* Gets the entity type associated with this entity. */
	//////////////////////////////////////////////////////////
	public EntityType getEntityType() {

		return entityType;

	}


	//////////////////////////////////////////////////////////
	/* Return the entityType. */
	//////////////////////////////////////////////////////////
	public String getUIDType() {

		return entityType.getID();

	}


	//////////////////////////////////////////////////////////
	/* This entity is always a system principal. */
	//////////////////////////////////////////////////////////
	public boolean isSystemPrincipal() {

		// Every instance reports itself as a system principal, whatever its type or properties.
		return true;

	}


	//////////////////////////////////////////////////////////
	/* Returns the immediate parent principals, optionally
	* including this entity. */
	//////////////////////////////////////////////////////////
	public PrincipalSet getParentPrincipals(boolean inclusive) {

		// The parents are copied into a fresh set so that adding this entity never alters
		// immediateParentPrincipals.
		Set parentPrincipals = new HashSet();
		parentPrincipals.addAll(immediateParentPrincipals);

		if (inclusive == true) {
			parentPrincipals.add(this);
		}

		return new PrincipalSet(parentPrincipals);

	}


	//////////////////////////////////////////////////////////
	/* Collects the immediate parent principals together with
	* all of their ancestors. */
	///////////////////////////////////////////////////////////
	private PrincipalSet getAllParentPrincipalsImpl() throws AuthorizationException {

		PrincipalSet allParentPrincipals = new PrincipalSet();

		Iterator immediateParentPrincipalsIterator = immediateParentPrincipals.iterator();

		while (immediateParentPrincipalsIterator.hasNext() == true) {

			Principal nextImmediateParentPrincipal = (Principal)immediateParentPrincipalsIterator.next();
			// Each parent is asked inclusively, so the parent itself is collected along with all
			// of its own ancestors.
			allParentPrincipals.addAll(nextImmediateParentPrincipal.getAllParentPrincipals(true));

		}

		return allParentPrincipals;

	}


	//////////////////////////////////////////////////////////
	/* Returns all ancestor principals, optionally including
	* this entity. */
	///////////////////////////////////////////////////////////
	public PrincipalSet getAllParentPrincipals(boolean inclusive) throws AuthorizationException {

		// getAllParentPrincipalsImpl builds a new PrincipalSet on every call. Adding this entity
		// therefore affects only the returned set.
		PrincipalSet allParentPrincipals = getAllParentPrincipalsImpl();

		if (inclusive == true) {
			allParentPrincipals.add(this);
		}

		return allParentPrincipals;

	}


	//////////////////////////////////////////////////////////
	/* Returns the immediate child principals, optionally
	* including this entity. */
	//////////////////////////////////////////////////////////
	public PrincipalSet getChildPrincipals(boolean inclusive) throws AuthorizationException {

		// Children are not stored on this entity. They are derived from the entity type's valid
		// child relations each time. Passing false keeps the result to the immediate related
		// principals.
		PrincipalSet childPrincipals = getChildPrincipalsImpl(false);

		if (inclusive == true) {
			childPrincipals.add(this);
		}

		return childPrincipals;

	}


	//////////////////////////////////////////////////////////
	/* Returns all descendant principals, optionally including
	* this entity. */
	//////////////////////////////////////////////////////////
	public PrincipalSet getAllChildPrincipals(boolean inclusive) throws AuthorizationException {

		// Passing true also pulls in every descendant of each related principal.
		PrincipalSet childPrincipals = getChildPrincipalsImpl(true);

		if (inclusive == true) {
			childPrincipals.add(this);
		}

		return childPrincipals;

	}


	///////////////////////////////////////////////////////////////////////////////
	/* Used by the public versions of getChildPrincipals(...) and
	* getAllChildPrincipals(...) to provide the necessary implementation.
	* A description of its workings can be found in the implementation
	* NOTES below.
	*
	* @param boolean recursive - used to indicate if we want a recursive
	*			or non-recursive search conducted.
	* @return PrincipalSet - contains all the child user principals for this
	*			user group.
	* @throws AuthorizationException - if an error is encountered during
	*			the execution of this method, the exception will be wrapped
	*			and thrown as a AuthorizationException
	*************************************************************************/
	///////////////////////////////////////////////////////////////////////////////
	private PrincipalSet getChildPrincipalsImpl(boolean recursive) throws AuthorizationException {
		/*
		* > NOTES:
		*
		* For every valid child relation of the underlying entity type, the
		* principals of the related entity type are collected; if recursive
		* is set, all of their descendants are collected as well.  They are
		* added to the childPrincipalsToReturn variable, which is returned
		* when finished.
		****************************************************************/
		PrincipalSet childPrincipalsToReturn = new PrincipalSet(new HashSet());

		try {

			// A child relation contributes whole types. Every principal of each related entity
			// type is collected, not one chosen member.
			for (Iterator validChildRelationsIterator = entityType.getValidChildRelations().iterator();
				 validChildRelationsIterator.hasNext();) {

				EntityRelation nextChildRelation = (EntityRelation)validChildRelationsIterator.next();
				PrincipalSet nextChildPrincipals =
						getChildPrincipalsOfEntityType(nextChildRelation.getRelatedEntityTypeID(), recursive);

				childPrincipalsToReturn.addAll(nextChildPrincipals);

			}

		} catch (EntityPersistenceException exception) {

			// The public callers declare only AuthorizationException, so each checked failure from
			// the entity and UID layers is wrapped in it.
			throw new AuthorizationException(exception);

		} catch (EntityManagementException exception) {

			throw new AuthorizationException(exception);

		} catch (UIDException exception) {

			throw new AuthorizationException(exception);

		}

		return childPrincipalsToReturn;

	}


	//////////////////////////////////////////////////////////
	/* This is a helper method for use with the getChildPrincipalsImpl(...)
	* method above.  Non-searchable entity types are looked up by their ID
	* in the UID registry. */
	//////////////////////////////////////////////////////////
	private PrincipalSet getChildPrincipalsOfEntityType(String entityTypeID, boolean recursive)	throws EntityManagementException,
																									UIDException,
																									AuthorizationException {

		EntityManager childEntityManager = EntityManager.getEntityManager(entityTypeID);
		EntityType childEntityType = childEntityManager.getEntityType(entityTypeID);
		PrincipalSet childPrincipalsToReturn;

		if (childEntityType.isSearchable()) {

			childPrincipalsToReturn = getChildPrincipalsOfSearchableEntityType(childEntityType, recursive);

		} else {

			// For a non-searchable type, the object registered under the type ID itself is taken
			// as the single principal for that type. It must be a Principal, or the cast fails.
			Principal principalToAdd = (Principal)UIDRegistry.getInstance().getObjectFromUID(entityTypeID);
			childPrincipalsToReturn = new PrincipalSet(new HashSet());
			childPrincipalsToReturn.add(principalToAdd);

			if (recursive) {

				// Passing false avoids asking for the principal itself again, since it was added
				// just above.
				childPrincipalsToReturn.addAll(principalToAdd.getAllChildPrincipals(false));

			}

		}

		return childPrincipalsToReturn;

	}


	//////////////////////////////////////////////////////////
	/* Collects every entity of the given searchable type as a
	* principal, plus its descendants if recursive is set. */
	//////////////////////////////////////////////////////////
	private PrincipalSet getChildPrincipalsOfSearchableEntityType(EntityType childEntityType, boolean recursive)	throws EntityManagementException,
																													AuthorizationException {

		PrincipalSet childPrincipalsToReturn = new PrincipalSet(new HashSet());
		EntityManager childEntityManager = EntityManager.getEntityManager(childEntityType.getID());

		EntityQueryManager childQueryManager = childEntityManager.getQueryManager(childEntityType);
		EntityQueryResults childResults = childQueryManager.getAllEntitiesOfType(childEntityType);

		try {

			while (childResults.hasNext()) {

				Principal nextPrincipal = (Principal)childResults.next();
				childPrincipalsToReturn.add(nextPrincipal);

				if (recursive) {

					// Passing false for the same reason: nextPrincipal was already added just above.
					childPrincipalsToReturn.addAll(nextPrincipal.getAllChildPrincipals(false));

				}

			}

		} finally {

			// The query results are released once iteration has finished or failed.
			childResults.close();

		}
		return childPrincipalsToReturn;

	}


	//////////////////////////////////////////////////////////
	/* The permissioningUserGroupEntity has no end user
	* permissions.  */
	//////////////////////////////////////////////////////////
	public boolean hasEndUserPermissions() {

		// No end-user permissions are reported for any instance, whatever its properties.
		return false;

	}


	//////////////////////////////////////////////////////////////////
	/* Retrieves the proper AuthorizationSpace associated with this entity.
	* Returns null if the space cannot be retrieved. */
	//////////////////////////////////////////////////////////////////
	public AuthorizationSpace getAuthorizationSpace(String spaceType) throws AuthorizationSpaceException {

		AuthorizationSpace authorizationSpace = null;

		// Only "std" and "cst" are recognised. The null test comes first so that equals is never
		// called on null. A null or unknown value is a caller error and is signalled with an
		// unchecked IllegalArgumentException.
		if (spaceType == null || (spaceType.equals("std") == false && spaceType.equals("cst") == false)) {

			StringBuffer errorMessage = new StringBuffer();
			errorMessage.append("[Entity Management]PermissioningUserGroupEntity.getAuthorizationSpace(): ");
			errorMessage.append("spaceType is null or invalid.");
			throw new IllegalArgumentException(errorMessage.toString());

		} else {

			// "cst" is a recognised space type, but user groups have no such space. It is
			// therefore reported with the checked AuthorizationSpaceException, not as an invalid
			// argument.
			if (spaceType.equals("cst")) {

				StringBuffer errorMessage = new StringBuffer();
				errorMessage.append("[Entity Management]PermissioningUserGroupEntity.getAuthorizationSpace(): ");
				errorMessage.append("usergroups only have a standard space.");
				throw new AuthorizationSpaceException(errorMessage.toString());

			} else {

				AuthorizationManager authorizationManager = AuthorizationManager.getAuthorizationManager();

				try {

					// Every user group maps to the single "user_group" space, whatever this
					// entity's type or properties.
					authorizationSpace = authorizationManager.getAuthorizationSpace("user_group");

				} catch (AuthorizationSpaceException exception) {

					StringBuffer errorMessage = new StringBuffer();
					errorMessage.append("[Entity Management]PermissioningUserGroupEntity.getAuthorizationSpace(): ");
					errorMessage.append("Error getting AuthorizationSpace for user group");
					// The failure is logged and not rethrown, so the caller receives null from
					// this method instead of an exception.
					LOG.error(errorMessage.toString(), exception);

				}

			}

		}

		return authorizationSpace;

	}


	///////////////////////////////////////////////////////////////////
	/* This method always returns false.  The parents of this entity
	* cannot be modified. */
	///////////////////////////////////////////////////////////////////
	public boolean canAddParent(ParentEntity parentEntity) {

		// Parent membership is fixed at construction through immediateParentPrincipals, so nothing
		// can be added here.
		return false;

	}


	///////////////////////////////////////////////////////////////////
	/* This method always returns false.  The parents of this entity
	* cannot be modified. */
	///////////////////////////////////////////////////////////////////
	public boolean canRemoveParent(ParentEntity parentEntity) {

		return false;

	}


	///////////////////////////////////////////////////////////////////
	/* The parents of this entity cannot be modified, so an
	* UnsupportedOperationException is always thrown. */
	///////////////////////////////////////////////////////////////////
	public void addParent(ParentEntity entityToAdd) {

		StringBuffer errorMessage = new StringBuffer();
		errorMessage.append("[EntityManagement]PermissioningUserGroupEntity.addParent(): ");
		errorMessage.append("This entity is for permissioning purposes only. ");
		errorMessage.append("Its set of parents is unmodifiable.");
		throw new UnsupportedOperationException(errorMessage.toString());

	}


	///////////////////////////////////////////////////////////////////
	/* For the same reasons outlined in addParent, we throw an
	* UnsupportedOperationException when this method is invoked on a
	* PermissioningUserGroup implementation. */
	///////////////////////////////////////////////////////////////////
	public void removeParent(ParentEntity entityToRemove) {

		StringBuffer errorMessage = new StringBuffer();
		errorMessage.append("[EntityManagement]PermissioningUserGroupEntity.removeParent(): ");
		errorMessage.append("This entity is for permissioning purposes only. ");
		errorMessage.append("Its set of parents is unmodifiable.");
		throw new UnsupportedOperationException(errorMessage.toString());

	}


	///////////////////////////////////////////////////////////////////
	/* The parents of this entity cannot be retrieved this way; an
	* UnsupportedOperationException is always thrown. */
	///////////////////////////////////////////////////////////////////
	public Set getParents(EntityType entityType, boolean recursive) {

		// The entity-layer parent queries are unsupported. Callers must use getParentPrincipals or
		// getAllParentPrincipals instead.
		StringBuffer errorMessage = new StringBuffer();
		errorMessage.append("[EntityManagement]PermissioningUserGroupEntity.getParents(): ");
		errorMessage.append("This entity is for permissioning purposes only. ");
		errorMessage.append("Its parents cannot be retrieved.");
		throw new UnsupportedOperationException(errorMessage.toString());

	}


	///////////////////////////////////////////////////////////////////
	/* The parents of this entity cannot be queried this way; an
	* UnsupportedOperationException is always thrown. */
	///////////////////////////////////////////////////////////////////
	public boolean hasParent(ParentEntity parentEntity, boolean recursive) {

		StringBuffer errorMessage = new StringBuffer();
		errorMessage.append("[EntityManagement]PermissioningUserGroupEntity.hasParent(): ");
		errorMessage.append("This entity is for permissioning purposes only. ");
		errorMessage.append("Its set of parents cannot be queried.  Use getParentPricipals().");
		throw new UnsupportedOperationException(errorMessage.toString());

	}


	///////////////////////////////////////////////////////////////////
	/* This method always returns false.  The children of this entity
	* cannot be modified. */
	///////////////////////////////////////////////////////////////////
	public boolean canAddChild(ChildEntity childEntity) {

		// Children are derived from the entity type's child relations and cannot be changed per
		// instance.
		return false;

	}


	///////////////////////////////////////////////////////////////////
	/* This method always returns false.  The children of this entity
	* cannot be modified. */
	///////////////////////////////////////////////////////////////////
	public boolean canRemoveChild(ChildEntity childEntity) {

		return false;

	}


	///////////////////////////////////////////////////////////////////
	/* The children of this entity cannot be modified, so an
	* UnsupportedOperationException is always thrown. */
	///////////////////////////////////////////////////////////////////
	public void addChild(ChildEntity entityToAdd) {

		StringBuffer errorMessage = new StringBuffer();
		errorMessage.append("[EntityManagement]PermissioningUserGroupEntity.addChild(): ");
		errorMessage.append("This entity is for permissioning purposes only. ");
		errorMessage.append("Its set of children is unmodifiable.");
		throw new UnsupportedOperationException(errorMessage.toString());

	}


	///////////////////////////////////////////////////////////////////
	/* For the same reasons outlined in addChild, we throw an
	* UnsupportedOperationException when this method is invoked on a
	* PermissioningUserGroup implementation. */
	///////////////////////////////////////////////////////////////////
	public void removeChild(ChildEntity entityToRemove) {

		StringBuffer errorMessage = new StringBuffer();
		errorMessage.append("[EntityManagement]PermissioningUserGroupEntity.removeChild(): ");
		errorMessage.append("This entity is for permissioning purposes only. ");
		errorMessage.append("Its set of children is unmodifiable.");
		throw new UnsupportedOperationException(errorMessage.toString());

	}


	///////////////////////////////////////////////////////////////////
	/* The children of this entity cannot be retrieved this way; an
	* UnsupportedOperationException is always thrown. */
	///////////////////////////////////////////////////////////////////
	public Set getChildren(EntityType entityType, boolean recursive) {

		// The entity-layer child queries are unsupported. Callers must use getChildPrincipals or
		// getAllChildPrincipals instead.
		StringBuffer errorMessage = new StringBuffer();
		errorMessage.append("[EntityManagement]PermissioningUserGroupEntity.getChildren(): ");
		errorMessage.append("This entity is for permissioning purposes only. ");
		errorMessage.append("Its set of children is not retrievable.");
		throw new UnsupportedOperationException(errorMessage.toString());

	}


	///////////////////////////////////////////////////////////////////
	/* The children of this entity cannot be queried this way; an
	* UnsupportedOperationException is always thrown. */
	///////////////////////////////////////////////////////////////////
	public boolean hasChild(ChildEntity childEntity, boolean recursive) {

		StringBuffer errorMessage = new StringBuffer();
		errorMessage.append("[EntityManagement]PermissioningUserGroupEntity.hasChild(): ");
		errorMessage.append("This entity is for permissioning purposes only. ");
		errorMessage.append("Its set of children cannot be queried.  Use getChildPricipals().");
		throw new UnsupportedOperationException(errorMessage.toString());

	}


	///////////////////////////////////////////////////////////////////////////////
	/* Two entities are equal if they have the same EntityType and UID.
	* @param objectToTest the object to test this object against.
	* @return true if the two objects are "equal"
	****************************************************************/
	///////////////////////////////////////////////////////////////////////////////
	public boolean equals(Object objectToTest) {

		// This identity check avoids the type and UID lookups when an object is compared with
		// itself.
		if (objectToTest == this) {

			return true;

		} else if (objectToTest == null ||
				   objectToTest instanceof Entity == false ||
				   ((Entity)objectToTest).getEntityType() != getEntityType()) {

				return false;

		} else {

			// By this point, objectToTest is an Entity of this exact entity type.
			String objectToTestUID = ((UniquelyIdentifiable)objectToTest).getUID();
			return objectToTestUID.equals(getUID());

		}

	}


	//////////////////////////////////////////////////////////////////
	/* Returns a hashCode for this object */
	//////////////////////////////////////////////////////////////////
	public int hashCode() {

		// This stays consistent with equals, because objects that are equal have equal UIDs. All
		// instances of one type fall into the same hash bucket.
		return getUID().hashCode();

	}


	///////////////////////////////////////////////////
	/* Logger for this class */
	///////////////////////////////////////////////////
	static Class cachedClass;
	/**
	 * cachedClass is declared first and starts as null, so loadClass runs exactly once during
	 * class initialisation. The resulting logger is used by getAuthorizationSpace.
	 */
	private static final LogWrapper LOG = new LogWrapper
											((cachedClass == null) ?
													cachedClass = loadClass("com.ixrotia.entity.implementations.usermanagement.legacy.PermissioningUserGroupEntity") :
													cachedClass,
												"com.ixrotia.entity.implementations.usermanagement.legacy");
	static Class loadClass(String className) {

		try {

			return Class.forName(className);

		} catch (ClassNotFoundException exception) {

			// A missing class is rethrown as an Error. A failure here aborts class initialisation
			// instead of leaving LOG null.
			throw new NoClassDefFoundError (exception.getMessage());

		}

	}


}
