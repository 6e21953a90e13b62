/*
 * Exposes groups kept by the default legacy UserGroupManager as standard user group entities.
 * Creation first makes the legacy group, with either a generated or a caller-given UID, and then
 * wraps it with createEntityWithLegacyGroup, which deletes the group again if wrapping fails on a
 * property error. A PersistificationException from the legacy layer becomes an
 * EntityPersistenceException whose message lists the initial settings. Lookup by UID fetches the
 * legacy group, wraps it with the STANDARD_USER_GROUP entity type, and reports a missing group as
 * UIDNotFoundException.
 */
package com.ixrotia.entity.implementations.usermanagement.legacy;

import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityManagementException;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.PropertyDataTypeMismatchException;
import com.ixrotia.entity.PropertyNotFoundException;
import com.ixrotia.entity.PropertyRequiredException;
import com.ixrotia.entity.UniquePropertyValueConflictException;
import com.ixrotia.entity.implementations.usermanagement.UMEntityPropertyIDs;
import com.ixrotia.entity.implementations.usermanagement.UMEntityTypeIDs;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDNotFoundException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.users.PersistificationException;
import com.ixrotia.users.UserGroup;
import com.ixrotia.users.UserGroupManager;

import java.util.Map;

/**
 * <p>
 * This entity manager provides a set of APIs to manage wrapped legacy
 * {@link com.ixrotia.users.UserGroup} objects.
 */
public class LegacyStandardUserGroupEntityManager extends LegacyUserGroupEntityManager {

    //--------------------------------------------------------------------------------//
    //
    // Constructors follow
    //
    //--------------------------------------------------------------------------------//

    public LegacyStandardUserGroupEntityManager () {
        // The methods below also call getDefaultUserGroupManager() themselves, so their lookups
        // and creations go to whatever manager that call returns.
        super(UserGroupManager.getDefaultUserGroupManager());
    }

    //--------------------------------------------------------------------------------//
    //
    // Service Method implementations below
    //
    //--------------------------------------------------------------------------------//

    protected Entity createEntityImpl (EntityType entityType, Map initialPropertySettings) throws PropertyDataTypeMismatchException,
            UniquePropertyValueConflictException, PropertyNotFoundException, EntityPersistenceException, PropertyRequiredException {

        Entity entityCreated = null;
        UserGroup userGroupCreated = null;

        try {
            // The legacy group must exist before the entity can wrap it; if wrapping throws one of
            // the four property exceptions, the helper removes the group so none is left behind.
            userGroupCreated = createLegacyUserGroup(initialPropertySettings);
            entityCreated = createEntityWithLegacyGroup(entityType, initialPropertySettings, userGroupCreated);
        } catch (PersistificationException persistErr) {

            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append("Error creating legacy user group. ");
            // The settings map is added to the message only when it is non-null and non-empty;
            // otherwise the message is just the first sentence.
            if (initialPropertySettings != null && !initialPropertySettings.isEmpty()) {
                errorMessage.append("This initial settings provided we're:\n");
                errorMessage.append(initialPropertySettings);
            }
            // The original PersistificationException is kept as the cause, so the legacy failure
            // stays visible to callers.
            throw new EntityPersistenceException(persistErr, errorMessage.toString());
        }

        return entityCreated;
    }

    protected Entity createEntityImpl (EntityType entityType, Map initialPropertySettings, String uid)
            throws PropertyDataTypeMismatchException, UniquePropertyValueConflictException, PropertyNotFoundException,
            EntityPersistenceException, PropertyRequiredException {

        Entity entityCreated = null;
        UserGroup userGroupCreated = null;

        try {
            // Same flow as the overload above, except that the legacy group is created with the
            // UID the caller supplied.
            userGroupCreated = createLegacyUserGroup(initialPropertySettings, uid);
            entityCreated = createEntityWithLegacyGroup(entityType, initialPropertySettings, userGroupCreated);
        } catch (PersistificationException persistErr) {

            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append("Error creating legacy user group. ");
            if (initialPropertySettings != null && !initialPropertySettings.isEmpty()) {
                errorMessage.append("This initial settings provided we're:\n");
                errorMessage.append(initialPropertySettings);
            }
            throw new EntityPersistenceException(persistErr, errorMessage.toString());
        }

        return entityCreated;
    }

    // Deletes the legacy group again if the entity cannot be created around it.
    private Entity createEntityWithLegacyGroup (EntityType entityType, Map initialPropertySettings, UserGroup userGroupToUse)
            throws PropertyDataTypeMismatchException, UniquePropertyValueConflictException, PropertyNotFoundException,
            EntityPersistenceException, PropertyRequiredException {

        Entity entityCreated = null;
        try {
            // On any of the four property exceptions, the legacy group created by the caller is
            // deleted and the same exception object is rethrown unchanged, keeping the legacy
            // store and the entity view in step.
            entityCreated = new LegacyStandardUserGroupEntity(entityType, userGroupToUse, initialPropertySettings);
        } catch (UniquePropertyValueConflictException upvcErr) {
            deleteLegacyUserGroup(userGroupToUse);
            throw upvcErr;
        } catch (PropertyDataTypeMismatchException pdtmErr) {
            deleteLegacyUserGroup(userGroupToUse);
            throw pdtmErr;
        } catch (PropertyNotFoundException pnfErr) {
            deleteLegacyUserGroup(userGroupToUse);
            throw pnfErr;
        } catch (PropertyRequiredException prErr) {
            deleteLegacyUserGroup(userGroupToUse);
            throw prErr;
        }
        return entityCreated;
    }

    protected UserGroup createLegacyUserGroup (Map initialPropertySettings, String uid) throws PersistificationException {

        // The settings map must not be null here, since get is called on it directly; the name is
        // read under the USER_GROUP_NAME key.
        String userGroupName = (String)initialPropertySettings.get(UMEntityPropertyIDs.USER_GROUP_NAME);

        String userGroupDescription = (String)initialPropertySettings.get("description");
        // A missing "description" entry falls back to an empty string, so the legacy manager is
        // given a non-null description.
        if (userGroupDescription == null) userGroupDescription = "";

        UserGroupManager legacyUserGroupManager = UserGroupManager.getDefaultUserGroupManager();
        return legacyUserGroupManager.createGroupWithUID(userGroupName, userGroupDescription, uid);
    }

    public UniquelyIdentifiable getObjectFromUIDImpl (String UID) throws UIDException {

        Entity entityToReturn = null;

        UserGroupManager legacyUserGroupManager = UserGroupManager.getDefaultUserGroupManager();
        // A null result means no legacy group has this UID; it is turned into UIDNotFoundException
        // at the end of the method.
        UserGroup groupFound = legacyUserGroupManager.getGroupByUniqueID(UID);
        if (groupFound != null) {
            EntityType entityType = getEntityType(UMEntityTypeIDs.STANDARD_USER_GROUP);
            try {
                // Wraps the existing group with null initial settings; any
                // EntityManagementException from the wrapper is rethrown as a UIDException with
                // the original as cause.
                entityToReturn = new LegacyStandardUserGroupEntity(entityType, groupFound, null);
            } catch (EntityManagementException emErr) {
                throw new UIDException(emErr);
            }
        }

        // entityToReturn stays null only when no group was found, because a failed wrap has
        // already thrown.
        if (entityToReturn == null) {
            throw new UIDNotFoundException("Standard user group with UID: " + UID + " not found");
        } else {
            return entityToReturn;
        }
    }
}
