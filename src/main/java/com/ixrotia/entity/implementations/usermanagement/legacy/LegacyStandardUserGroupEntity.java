/*
 * Entity wrapping a legacy UserGroup, which the superclass holds as legacyUserGroup, and taking
 * its UID from that group's unique ID. Deletion removes the group through the default
 * UserGroupManager, then removes the entity from the authorization manager both as principal and
 * as permissionable, then deregisters its UID. Adding or removing a parent first resolves the
 * parent entity to a legacy group by its integer "id" property, then applies the change to the
 * wrapped group. Legacy persistence errors are rethrown as EntityPersistenceException carrying
 * this entity's UID.
 */
package com.ixrotia.entity.implementations.usermanagement.legacy;

import com.ixrotia.authorization.AuthorizationException;
import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.Permissionable;
import com.ixrotia.authorization.Principal;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.ParentEntity;
import com.ixrotia.entity.PropertyDataTypeMismatchException;
import com.ixrotia.entity.PropertyNotFoundException;
import com.ixrotia.entity.PropertyRequiredException;
import com.ixrotia.entity.UniquePropertyValueConflictException;
import com.ixrotia.entity.implementations.usermanagement.UMEntityPropertyIDs;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.internal.UIDRegistry;
import com.ixrotia.users.PersistificationException;
import com.ixrotia.users.UserGroup;
import com.ixrotia.users.UserGroupManager;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

public class LegacyStandardUserGroupEntity extends LegacyUserGroupEntity {

    private static final long serialVersionUID = 5213477207596065973L;
    private static final LogWrapper LOG = new LogWrapper(LegacyStandardUserGroupEntity.class,
            "com.ixrotia.entity.implementations.usermanagement.legacy");

    //--------------------------------------------------------------------------------//
    //
    // Constructors follow
    //
    //--------------------------------------------------------------------------------//

    private LegacyStandardUserGroupEntity () throws PropertyNotFoundException, UniquePropertyValueConflictException,
            PropertyDataTypeMismatchException, PropertyRequiredException, EntityPersistenceException {
        this(null, null, null);
    }

    protected LegacyStandardUserGroupEntity (EntityType entityType, UserGroup wrappedLegacyUserGroup, Map initialSettings)
            throws PropertyNotFoundException, UniquePropertyValueConflictException, PropertyDataTypeMismatchException,
            PropertyRequiredException, EntityPersistenceException {
        super(entityType, wrappedLegacyUserGroup, initialSettings);
    }

    //--------------------------------------------------------------------------------//
    //
    // Service method implementations follow
    //
    //--------------------------------------------------------------------------------//

    public String getUID() {
        // Each wrapper built around the same legacy group reports the same UID, because the value
        // comes from the group and not from the wrapper. The manager's UID lookup finds groups by
        // this same unique ID.
        return super.legacyUserGroup.getUniqueID();
    }

    public void delete() throws EntityPersistenceException {

        // The legacy group is deleted before permissions are removed, so an authorization failure
        // below is reported after the group itself is already gone.
        UserGroupManager legacyUserGroupManager = UserGroupManager.getDefaultUserGroupManager();
        legacyUserGroupManager.deleteGroup(super.legacyUserGroup);

        // tell the authorization manager to remove its
        // permissions for this legacy entity wrapper.
        try {
            // The casts pick which remove overload runs, so the entity's permissions are cleared
            // once as a principal and once as a permissionable object.
            AuthorizationManager.getAuthorizationManager().remove((Principal)this);
            AuthorizationManager.getAuthorizationManager().remove((Permissionable)this);
        } catch (AuthorizationException authzErr) {
            throw new EntityPersistenceException(getUID(), authzErr, "Unable to remove permissions");
        }

        // This step is reached only when both permission removals succeeded, because an
        // authorization failure leaves the method with an exception first.
        try {
            UIDRegistry.getInstance().deregisterUID(this);
        } catch (UIDException uidErr) {
            // A failed deregistration is ignored.
        }
    }

    protected void addParentImpl(ParentEntity entityToAdd) throws EntityPersistenceException {
        try {
            // The parent is looked up again in the legacy manager from its id property, so any
            // entity whose "id" property holds a legacy group's integer ID can be passed.
            UserGroup legacyUserGroupToAdd = extractLegacyStandardUserGroup(entityToAdd);
            super.legacyUserGroup.addParent(legacyUserGroupToAdd);
        } catch (PersistificationException persistErr) {
            // The message names the parent's UID, and the exception is raised under this entity's
            // UID with the legacy error as its cause.
            throw new EntityPersistenceException(getUID(), persistErr, "Error adding parent with UID, "
                    + entityToAdd.getUID());
        }
    }

    protected void removeParentImpl(ParentEntity entityToRemove) throws EntityPersistenceException {
        try {
            UserGroup legacyUserGroupToRemove = extractLegacyStandardUserGroup(entityToRemove);
            // Removal resolves the parent to its legacy group in the same way as addParentImpl
            // before detaching it from the wrapped group.
            super.legacyUserGroup.removeParent(legacyUserGroupToRemove);
        } catch (PersistificationException persistErr) {
            throw new EntityPersistenceException(getUID(), persistErr, "Error removing parent with UID, "
                    + entityToRemove.getUID());
        }
    }

    private UserGroup extractLegacyStandardUserGroup(Entity userGroupEntity) {

        // The "id" property must hold an Integer: another type throws ClassCastException here, and
        // a null value throws NullPointerException at the intValue call below.
        Integer legacyUserGroupToAddID = (Integer)userGroupEntity.getProperty(UMEntityPropertyIDs.USER_GROUP_ID);
        UserGroupManager userGroupManager = UserGroupManager.getDefaultUserGroupManager();
        return userGroupManager.getGroup(legacyUserGroupToAddID.intValue());
    }
}
