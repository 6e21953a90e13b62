package com.ixrotia.entity.implementations.usermanagement.legacy;

import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.EntityTypeNotCreatableException;
import com.ixrotia.entity.EntityTypeNotSupportedException;
import com.ixrotia.entity.PropertyDataTypeMismatchException;
import com.ixrotia.entity.PropertyNotFoundException;
import com.ixrotia.entity.PropertyRequiredException;
import com.ixrotia.entity.UniquePropertyValueConflictException;
import com.ixrotia.users.PersistificationException;
import com.ixrotia.users.UserGroup;
import com.ixrotia.users.UserGroupManager;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

/**
 * User group entity manager implementation that wraps the legacy {@link com.ixrotia.users.UserGroupManager}.
 *
 * @see Entity
 */
public abstract class LegacyUserGroupEntityManager extends LegacyUMEntityManager {
  
  /////////////////////////////////////////////////////////////////////
  // static
  /////////////////////////////////////////////////////////////////////
  private static final LogWrapper LOG = new LogWrapper(LegacyUserGroupEntityManager.class,
                                                       "com.ixrotia.entity.implementations.usermanagement.legacy");

  /////////////////////////////////////////////////////////////////////
  // constants
  /////////////////////////////////////////////////////////////////////
  final String USER_GROUP_DESCRIPTION = "description";

  /////////////////////////////////////////////////////////////////////
  // member data
  /////////////////////////////////////////////////////////////////////
  private UserGroupManager legacyUserGroupManager;

  /////////////////////////////////////////////////////////////////////
  // constructor
  /////////////////////////////////////////////////////////////////////
  private LegacyUserGroupEntityManager() {
    // Private, so every subclass has to go through the public constructor and supply the manager
    // to wrap.
    this(null);
  }
  
  /**
   * Create a LegacyUserGroupEntityManager.
   * @param legacyUserGroupManager  the <code>UserGroupManager</code> to wrap.
   */
  public LegacyUserGroupEntityManager(UserGroupManager legacyUserGroupManager) {
    // Every legacy create and delete call goes to this manager. A null here fails only when
    // createLegacyUserGroup runs, or deleteLegacyUserGroup runs with a non-null group.
    this.legacyUserGroupManager = legacyUserGroupManager;
  }
    
  /////////////////////////////////////////////////////////////////////
  // class specific methods
  /////////////////////////////////////////////////////////////////////

  /**
   * Create a new user group entity. The creation data is verified first, then
   * {@link #createEntityImpl(EntityType,java.util.Map,java.lang.String)} creates the entity.
   *
   * @param entityType  type of entity to create
   * @param initialPropertySettings  optional initial settings for the entity to create
   * @param uniquelyIdentifyingProperty  if supplied, uniquely identifies the entity and is used to index the entity
   * @return a newly created and initialized <code>Entity</code> object.
   */
  protected Entity createEntity(EntityType entityType,
                                Map initialPropertySettings,
                                String uniquelyIdentifyingProperty)
    throws EntityTypeNotSupportedException,
           EntityTypeNotCreatableException,
           PropertyNotFoundException,
           PropertyRequiredException,
           UniquePropertyValueConflictException,
           PropertyDataTypeMismatchException,
           EntityPersistenceException,
           UnsupportedOperationException {
    
    // Verification runs first, so createEntityImpl implementations only receive data that has
    // passed the checks. If it throws, nothing is created.
    verifyEntityCreationData(entityType, initialPropertySettings);
    
    Entity createdUserGroupEntity = createEntityImpl(entityType,
                                                     initialPropertySettings,
                                                     uniquelyIdentifyingProperty);
       
    return createdUserGroupEntity;    
  }

  /**
   * Concrete implementation for creating a new user group entity.
   *
   * @param entityType  type of entity to create
   * @param initialPropertySettings  best-guess for the initial settings for the entity to create
   * @param uniquelyIdentifyingProperty  a property that will uniquely identify the entity
   * @return a newly created and initialized Entity object.
   * @see #createEntity(EntityType,java.util.Map,java.lang.String)
   */
  protected abstract Entity createEntityImpl(EntityType entityType, 
                                             Map initialPropertySettings,
                                             String uniquelyIdentifyingProperty)
    throws PropertyDataTypeMismatchException,
           UniquePropertyValueConflictException,
           PropertyNotFoundException,
           EntityPersistenceException,
           PropertyRequiredException;
  
  /**
   * Create a new {@link UserGroup} initialized according to the user-supplied initial property map.
   *
   * @param initialPropertySettings  a set of initial data for the user group
   * @return a <code>UserGroup</code> object.
   * @throws PersistificationException  if a problem occurs creating the group.
   */
  protected UserGroup createLegacyUserGroup(Map initialPropertySettings) throws PersistificationException {
    
    // The "title" setting becomes the group name. A value that is not a String fails here with a
    // ClassCastException.
    String userGroupName = (String) initialPropertySettings.get("title");
    // This key matches the "description" ID that LegacyUserGroupEntityQuery reads back when
    // filtering groups, so the two must stay the same.
    String userGroupDescription = (String) initialPropertySettings.get(USER_GROUP_DESCRIPTION);

    // Pass an empty description rather than null
    if (userGroupDescription == null) {
      userGroupDescription = "";
    }
    
    return legacyUserGroupManager.createGroup(userGroupName, userGroupDescription);
  }
  
  /**
   * Delete an existing {@link UserGroup} object.
   *
   * @param groupToDelete  the group to be deleted
   */
  protected void deleteLegacyUserGroup(UserGroup groupToDelete) {
    
    // A null group is a no-op rather than a call into the legacy manager.
    if (groupToDelete != null) {
      legacyUserGroupManager.deleteGroup(groupToDelete);
    }
    
  }
}
