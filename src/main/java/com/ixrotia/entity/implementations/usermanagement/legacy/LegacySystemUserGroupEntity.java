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
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.internal.UIDRegistry;
import com.ixrotia.users.PersistificationException;
import com.ixrotia.users.UserGroup;
import com.ixrotia.users.UserGroupManager;
import com.ixrotia.users.system.SystemUserGroupManager;

import java.util.Map;

/**
 * <P>Title: LegacySystemUserGroupEntity</P>
 *
 * <P>Description: Represents a user group that is equivalent to the legacy
 * system user group construct </P>
 *
 */
public class LegacySystemUserGroupEntity
     extends LegacyUserGroupEntity {

    /** serialVersionUID */
    private static final long serialVersionUID = 5334212304516093390L;

    private LegacySystemUserGroupEntity()
         throws PropertyNotFoundException,
                UniquePropertyValueConflictException,
                PropertyDataTypeMismatchException,
                PropertyRequiredException,
                EntityPersistenceException {

        this(null, null, null);
    }


    protected LegacySystemUserGroupEntity(
                                EntityType entityType, 
                                UserGroup legacyUserGroup,
                                Map initialPropertySettings)
         throws PropertyNotFoundException,
                UniquePropertyValueConflictException, 
                PropertyDataTypeMismatchException,
                PropertyRequiredException,
                EntityPersistenceException {

        super(entityType, legacyUserGroup, initialPropertySettings);
    }


    /* (non-Javadoc)
     * @see com.ixrotia.uid.UniquelyIdentifiable#getUID()
     */
    public String getUID() {
        return this.legacyUserGroup.getUniqueID();
    }


    public void delete() throws EntityPersistenceException {

        UserGroupManager legacyUserGroupManager = 
            SystemUserGroupManager.getDefaultSystemUserGroupManager();

        legacyUserGroupManager.deleteGroup(this.legacyUserGroup);


        try {
            // Here we inform the authorization system that we shouldn't
            // be a Permissionable or Principal anymore
			AuthorizationManager.getAuthorizationManager().remove((Principal) this);
			AuthorizationManager.getAuthorizationManager().remove((Permissionable) this);
        } catch (AuthorizationException exception) {
            throw new EntityPersistenceException(
                           getUID(),
                           exception,
                           "Unable to remove permissions");
        }


        try {
            // Try to deregister UID; a failure is ignored
            UIDRegistry.getInstance().deregisterUID(this);
        } catch (UIDException exception) {
        }

    }


    protected void addParentImpl(ParentEntity entityToAdd)
         throws EntityPersistenceException {

        try {
            // Extract system user group object for the group to add
            UserGroup legacyUserGroupToAdd =
                extractLegacySystemUserGroup(entityToAdd);

            // Add group
            this.legacyUserGroup.addParent(legacyUserGroupToAdd);

        } catch (PersistificationException exception) {
            throw new EntityPersistenceException(getUID(), 
                       exception,
                       "Error adding parent with UID, "
                          + entityToAdd.getUID());
        }

    }


    protected void removeParentImpl(ParentEntity entityToRemove)
         throws EntityPersistenceException {

        try {
            // Extract system user group object for the group to remove
            UserGroup legacyUserGroupToRemove =
                extractLegacySystemUserGroup(entityToRemove);

            // Remove group
            this.legacyUserGroup.removeParent(legacyUserGroupToRemove);

        } catch (PersistificationException exception) {
            throw new EntityPersistenceException(getUID(),
                       exception,
                       "Error removing parent with UID, "
                           + entityToRemove.getUID());
        }

    }


    /**
     * Extracts a legacy system user group based on the
     * {@link ParentEntity} to manage membership in.
     * The implementation assumes the entity is referenced
     * by the "id" property. 
     */
    private UserGroup extractLegacySystemUserGroup(Entity userGroupEntity) {

        // Query for user group
        Integer legacyUserGroupToAddID =
            (Integer) userGroupEntity.getProperty("id");

         UserGroupManager systemUserGroupManager = 
             SystemUserGroupManager.getDefaultSystemUserGroupManager();

         return systemUserGroupManager.getGroup(legacyUserGroupToAddID.intValue());
    }

}
