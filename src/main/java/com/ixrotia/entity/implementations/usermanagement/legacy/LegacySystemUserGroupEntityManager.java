package com.ixrotia.entity.implementations.usermanagement.legacy;

import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityManagementException;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.PropertyDataTypeMismatchException;
import com.ixrotia.entity.PropertyNotFoundException;
import com.ixrotia.entity.PropertyRequiredException;
import com.ixrotia.entity.UniquePropertyValueConflictException;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDNotFoundException;
import com.ixrotia.uid.UIDRegistry;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.users.PersistificationException;
import com.ixrotia.users.UserGroup;
import com.ixrotia.users.system.SystemUserGroupManager;
import com.garderen.portal.log.LogWrapper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * <P>Title: LegacySystemUserGroupEntityManager</P>
 *
 * <P>Description: Manages user group entities that are equivalent to the 
 * legacy system user group construct</P>
 *
 */
public class LegacySystemUserGroupEntityManager
     extends LegacyUserGroupEntityManager {

    /** Log for logging */
    private static final LogWrapper LOG = new LogWrapper(LegacySystemUserGroupEntityManager.class,
            "com.ixrotia.entity.implementations.usermanagement.legacy");

    //
    // Constants
    //
    private static final String EVERYONE_USER_GROUP_NAME =
        "Everyone Group";
    private static final String EVERYONE_USER_GROUP_DESCRIPTION =
        "Contains the Registered Users User Group and the Guest User";

    private static final String REGISTERED_USERS_USER_GROUP_NAME =
        "Registered Users Group";
    private static final String REGISTERED_USERS_USER_GROUP_DESCRIPTION =
        "Contains all registered users in the system";

    private static final String USER_GROUP_DESCRIPTION_PROPERTY_ID =
        "description";


    //
    // Data
    //
    // Support "singletons"
    private static Map singletonEntities = new HashMap();
    static {
        singletonEntities.put("epi:usergroup.system.everyone",null);
        singletonEntities.put("epi:usergroup.system.registered",null);
        singletonEntities.put("epi:usergroup.system.admin",null);
    }


    public LegacySystemUserGroupEntityManager() {

        super (SystemUserGroupManager.getDefaultSystemUserGroupManager());

    }

    /* (non-Javadoc)
     * @see com.ixrotia.entity.implementations
     *                   .usermanagement.legacy.LegacyUserGroupEntityManager
     *                   #createEntityImpl(com.ixrotia.entity.EntityType,
     *                                     java.util.Map)
     */
    protected Entity createEntityImpl(EntityType entityType,
                                      Map initialPropertySettings)
         throws PropertyDataTypeMismatchException,
                UniquePropertyValueConflictException,
                PropertyNotFoundException,
                EntityPersistenceException,
                PropertyRequiredException {

        UserGroup userGroupCreated = null;
        Entity entityCreated = null;
        try {
            // Create user group using legacy system
            userGroupCreated =
                createLegacyUserGroup(initialPropertySettings);
             entityCreated =
                 createEntityWithLegacyGroup(
                    entityType, 
                    initialPropertySettings, 
                    userGroupCreated
                );
        } catch (PersistificationException exception) {
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append("Error creating legacy user group. ");

            if (initialPropertySettings != null && 
                !initialPropertySettings.isEmpty()) {
                errorMessage.append("This initial settings provided we're:\n");
                errorMessage.append(initialPropertySettings);
            }

            throw new EntityPersistenceException(exception, errorMessage.toString());
        }


        return entityCreated;
    }

    /* (non-Javadoc)
     * @see com.ixrotia.entity.implementations
     *                   .usermanagement.legacy.LegacyUserGroupEntityManager
     *                   #createEntityImpl(com.ixrotia.entity.EntityType,
     *                                     java.util.Map,
     *                                     java.lang.String)
     */
    protected Entity createEntityImpl(EntityType entityType,
                                      Map initialPropertySettings,
                                      String uid)
         throws PropertyDataTypeMismatchException,
                UniquePropertyValueConflictException,
                PropertyNotFoundException,
                EntityPersistenceException,
                PropertyRequiredException {

        UserGroup userGroupCreated = null;
        Entity entityCreated = null;
        try {
            // Create system user group using legacy system
            userGroupCreated =
                createLegacyUserGroup(
                    initialPropertySettings,
                    uid);

             entityCreated =
                 createEntityWithLegacyGroup(
                    entityType,
                    initialPropertySettings,
                    userGroupCreated
                );
        } catch (PersistificationException exception) {
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append("Error creating legacy user group. ");

            if (initialPropertySettings != null && 
                !initialPropertySettings.isEmpty()) {
                errorMessage.append("This initial settings provided we're:\n");
                errorMessage.append(initialPropertySettings);
            }

            throw new EntityPersistenceException(exception, errorMessage.toString());
        }

        return entityCreated;

    }

    private Entity createEntityWithLegacyGroup(
                       EntityType entityType,
                       Map initialPropertySettings,
                       UserGroup userGroupToUse)
                throws PropertyDataTypeMismatchException,
                       UniquePropertyValueConflictException,
                       PropertyNotFoundException,
                       EntityPersistenceException,
                       PropertyRequiredException {

        Entity entityCreated = null;

        try {
            // Create entity wrapping this user group
             entityCreated =
                 new LegacySystemUserGroupEntity(
                    entityType, 
                    userGroupToUse, 
                    initialPropertySettings
                );
        } catch (UniquePropertyValueConflictException exception) {
            // Delete newly created legacy user group
            deleteLegacyUserGroup(userGroupToUse);
            throw exception;
        } catch (PropertyDataTypeMismatchException exception) {
            // Delete newly created legacy user group
            deleteLegacyUserGroup(userGroupToUse);
            throw exception;
        } catch (PropertyNotFoundException exception) {
            // Delete newly created legacy user group
            deleteLegacyUserGroup(userGroupToUse);
            throw exception;
        } catch (PropertyRequiredException exception) {
            // Delete newly created legacy user group
            deleteLegacyUserGroup(userGroupToUse);
            throw exception;
        }

        return entityCreated;
    }

    /* (non-Javadoc)
     * @see com.ixrotia.entity.implementations.usermanagement.legacy
     *                   .LegacyUserGroupEntityManager
     *                   #createLegacyUserGroup(java.util.Map,
     *                                          java.lang.String)
     */
    protected UserGroup createLegacyUserGroup(Map initialPropertySettings,
                                              String uid)
             throws PersistificationException {

        // Extract user group name
        String userGroupName =
            (String) initialPropertySettings.get("title");

        // Extract user group description
        String userGroupDescription = 
            (String) initialPropertySettings.get(
                LegacySystemUserGroupEntityManager
                    .USER_GROUP_DESCRIPTION_PROPERTY_ID);

        if (userGroupDescription == null) {
            userGroupDescription = "";
        }

        // Extract user group manager
        SystemUserGroupManager legacyUserGroupManager =
            (SystemUserGroupManager) SystemUserGroupManager
                                         .getDefaultUserGroupManager();
        
        // Create user group
        UserGroup legacyUserGroup = 
            legacyUserGroupManager.createGroupWithUID(
                userGroupName, 
                userGroupDescription,
                uid
            );
 
        return legacyUserGroup;
    }


    /*
     * @see com.ixrotia.uid.UIDRegistry#getObjectFromUID(java.lang.String)
     */
    public UniquelyIdentifiable getObjectFromUIDImpl(String UID) 
         throws UIDException {

        Entity entityToReturn = null;

        // See if UID key exists as a "singleton"
        if (singletonEntities.containsKey(UID)) {
            entityToReturn = getSingletonEntityByUID(UID);
        } else {
            // Get reference to the legacy system user group manager
            SystemUserGroupManager legacyUserGroupManager =
                (SystemUserGroupManager)
                    SystemUserGroupManager.getDefaultSystemUserGroupManager();

            // Get group with the specified UID
            UserGroup groupFound = legacyUserGroupManager.getGroupByUniqueID(UID);
            if (groupFound != null) {

                EntityType entityType =
                    getEntityType("epi:usergroup.system.standard");

                try {
                    // Construct entity wrapping the group found
                    entityToReturn = new LegacySystemUserGroupEntity(
                                             entityType,
                                             groupFound,
                                             null);
                } catch (EntityManagementException exception) {
                    throw new UIDException(exception);
                }

            }

        }

        if (entityToReturn == null) {
            throw new UIDNotFoundException(
                          "System user group with UID: "
                              + UID
                              + " not found");

        }

        return entityToReturn;

    }


    /**
     * Return true if this entity manager implementation supports
     * the given UID.
     * 
     * @param UID - the UID to test
     * @return - true if this entity manager implementation supports
     *           this UID; false otherwise.
     */
    protected boolean isUIDSupported(String UID) {

        boolean result;
        if (singletonEntities.containsKey(UID)) {
            result = true;
        } else {
            result = super.isUIDSupported(UID);
        }

        return result;

    }


    /**
     * Gets or constructs (and registers the UID of) the "singleton" (in
     * relation to his legacy backend as a group instance) entity with this UID.
     * @param UID The UID to use to retrieve or create the singleton
     * @return The singleton entity with the specified UID
     */
    private Entity getSingletonEntityByUID(String UID)
        throws UIDException {

        Entity entityToReturn;

        synchronized (singletonEntities) {
            // Check to see if "singleton" entity has been created and stored as of yet
            entityToReturn = (Entity) singletonEntities.get(UID);
            if (entityToReturn == null) {
                // Construct the "singleton" entity now
                entityToReturn = buildSingletonEntityWithUID(UID);

                // Register the UID for this entity
                UIDRegistry.getInstance().registerUID(entityToReturn);
            }
        }

        return entityToReturn;

    }

    /**
     * Constructs "singleton" entities for the UIDs the system group entity
     * manager supports
     *
     * @param UID The UID to construct the singleton object for
     *
     * @return The singleton entity that was constructed with the specified UID.
     * @throws UIDException if the UID is unknown or the singleton cannot
     *         be built
     */
    private Entity buildSingletonEntityWithUID(String UID)
         throws UIDException {

        Entity entityToBuild = null;

        try {
            if (UID.equals("epi:usergroup.system.everyone")) {
                entityToBuild = buildEveryoneGroup();
            } else if (UID.equals("epi:usergroup.system.registered")) {
                entityToBuild = buildRegisteredUsersGroup();
            } else if (UID.equals("epi:usergroup.system.admin")) {
                try {
                    entityToBuild = buildAdminSystemUserGroup();
                } catch (PersistificationException exception) {
                    throw new UIDException(exception);
                }
            } else {
                throw new UIDException("Unknown Internal Error");
            }
        } catch (EntityManagementException exception) {
            throw new UIDException(exception);
        }

        // Save for future retrieval
        singletonEntities.put(UID, entityToBuild);

        return entityToBuild;
    }

    /**
     * Builds the system everyone group entity
     */
    private Entity buildEveryoneGroup()
         throws EntityManagementException {

        EntityType everyoneUserGroupEntityType =
            getEntityType("epi:usergroup.system.everyone");

        // Build initial settings
        Map initialPropertySettings = new HashMap();
        initialPropertySettings.put(
            "title",
            LegacySystemUserGroupEntityManager.EVERYONE_USER_GROUP_NAME);
        initialPropertySettings.put(
            LegacySystemUserGroupEntityManager.
               USER_GROUP_DESCRIPTION_PROPERTY_ID,
            LegacySystemUserGroupEntityManager.
                EVERYONE_USER_GROUP_DESCRIPTION);

        // Creates the entity without parents
        PermissioningUserGroupEntity parentlessEveryoneEntity =
            new PermissioningUserGroupEntity(
                    everyoneUserGroupEntityType, 
                    initialPropertySettings, 
                    null);

        return parentlessEveryoneEntity;
    }


    /**
     * Builds the system registered users group entity
     */
    private Entity buildRegisteredUsersGroup()
        throws EntityManagementException, UIDException {

        // Construct registered users user group entity type
        EntityType registeredUsersUserGroupEntityType =
            getEntityType("epi:usergroup.system.registered");

        // Build initial settings
        Map initialPropertySettings = new HashMap();
        initialPropertySettings.put(
            "title",
            LegacySystemUserGroupEntityManager
               .REGISTERED_USERS_USER_GROUP_NAME);
        initialPropertySettings.put(
            LegacySystemUserGroupEntityManager.
               USER_GROUP_DESCRIPTION_PROPERTY_ID,
            LegacySystemUserGroupEntityManager
               .REGISTERED_USERS_USER_GROUP_DESCRIPTION);

        // Assign "everyone" group as parent
        Set parentPrincipals = new HashSet();
        UniquelyIdentifiable everyoneEntity =
            getObjectFromUID(
                "epi:usergroup.system.everyone");
        parentPrincipals.add(everyoneEntity);

        // Creates the entity with the "everyone" group as parent
        PermissioningUserGroupEntity parentlessRegisteredUsersEntity =
            new PermissioningUserGroupEntity(
                    registeredUsersUserGroupEntityType,
                    initialPropertySettings,
                    parentPrincipals);

        return parentlessRegisteredUsersEntity;
    }


    private Entity buildAdminSystemUserGroup()
        throws EntityManagementException, PersistificationException {

        // Construct system admin user group entity type
        EntityType adminSystemUserGroupEntityType =
            getEntityType("epi:usergroup.system.admin");

        // Extract system admin user group using legacy system methods
        SystemUserGroupManager legacySystemUserGroupManager =
            (SystemUserGroupManager)
                 SystemUserGroupManager.getDefaultSystemUserGroupManager();
        UserGroup adminSystemUserGroup =
            legacySystemUserGroupManager.getAdminSystemUserGroup();

        Entity entityDefaultSystemEntity =
            new LegacySystemUserGroupEntity(
                   adminSystemUserGroupEntityType,
                   adminSystemUserGroup,
                   null);

        return entityDefaultSystemEntity;
    }

}
