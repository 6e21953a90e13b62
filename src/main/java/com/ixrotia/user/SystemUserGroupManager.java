package com.ixrotia.user;

import com.ixrotia.common.listgenerator.ListGeneratorException;
import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.common.listgenerator.filter.UIDTypeFilter;
import com.ixrotia.common.listgenerator.implementations.CollectionPagedIterator;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityNotFoundException;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityQueryManager;
import com.ixrotia.entity.EntityQueryResults;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.EntityTypeMismatchException;
import com.ixrotia.entity.EntityTypeNotFoundException;
import com.ixrotia.entity.UniquePropertyValueConflictException;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDNotFoundException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistry;
import com.ixrotia.uid.internal.UniquelyIdentifiableManager;
import com.garderen.portal.log.LogWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Singleton manager for system user groups. It serves four UID types and keeps the admin, everyone
 * and registered groups in static fields once loaded. A missing well-known group is created on
 * first lookup.
 */
public class SystemUserGroupManager implements UniquelyIdentifiableManager {

  /**
   * The class reference is loaded by name on first use and kept in the static field below.
   */
  private static final LogWrapper LOG = new LogWrapper(SystemUserGroupManager.systemUserGroupManagerClass == null
      ? (SystemUserGroupManager.systemUserGroupManagerClass = classForName("com.ixrotia.user.SystemUserGroupManager"))
      : SystemUserGroupManager.systemUserGroupManagerClass, "com.ixrotia.user");
  private static volatile SystemUserGroupManager singletonInstance = null;
  private static Object singletonMutex = new Object();
  private static final Collection supportedUIDTypes;
  private static SystemUserGroup everyoneSystemUserGroup;
  private static SystemUserGroup adminSystemUserGroup;
  private static SystemUserGroup registeredUsersSystemUserGroup;

  /**
   * Registration with the UID registry happens once, when the single instance is built.
   */
  private SystemUserGroupManager() {
    UIDRegistry.getInstance().registerUIDManager(this);
  }

  /**
   * Gets the singleton System User Group Manager.
   * @return The singleton System User Group Manager.
   */
  public static SystemUserGroupManager getInstance() {
    // The outer test skips locking once the instance exists. The inner test stops a thread that
    // waited on the mutex from building and registering a second instance.
    if (singletonInstance == null) {
      synchronized (singletonMutex) {
        if (singletonInstance == null)
          singletonInstance = new SystemUserGroupManager();
      }
    }
    return singletonInstance;
  }

  /**
   * Creates a new system user group.
   * @param initialPropertySettings A map certain properties of the new Entity to initially set.
   *        It may be specified as null if no such initialization is desired.
   * @return The newly created system user group.
   */
  public SystemUserGroup createSystemUserGroup(Map initialPropertySettings) throws UniquePropertyValueConflictException,
      EntityPersistenceException {
    EntityManager systemUserGroupEntityManager = getSystemUserGroupEntityManager();
    Entity entityCreated = systemUserGroupEntityManager.createEntity(getSystemUserGroupEntityType(),
        initialPropertySettings);
    return new SystemUserGroup(entityCreated);
  }

  /**
   * Gets the system user group having the passed property ID and property value.
   * @param propertyID The ID of the property to search upon.
   * @param propertyValue The value to which the property must be set.
   * @return The system user group having the passed property ID and property value.
   * @throws EntityNotFoundException Thrown if the system user group is not found.
   */
  public SystemUserGroup getSystemUserGroup(String propertyID, Object propertyValue) throws EntityNotFoundException,
      EntityPersistenceException {
    EntityManager systemUserGroupEntityManager = getSystemUserGroupEntityManager();
    Entity entityRetrieved = systemUserGroupEntityManager.getEntity(getSystemUserGroupEntityType(), propertyID,
        propertyValue);
    return new SystemUserGroup(entityRetrieved);
  }

  /**
   * Gets a set of all system user groups having the passed property ID and property value.
   * @pre Assumes the passed property is a scalar.
   * @param propertyID The ID of the property to search upon.
   * @param propertyValue The value to which the property must be set.
   * @return A set of all system user groups having the passed property ID and property value.
   */
  public SystemUserGroupQueryResults getSystemUserGroups(String propertyID, Object propertyValue)
      throws EntityPersistenceException {
    EntityQueryManager systemUserGroupEntityQueryManager = getSystemUserGroupEntityQueryManager();
    EntityQueryResults systemUserGroupResults = systemUserGroupEntityQueryManager.getEntities(
        getSystemUserGroupEntityType(), propertyID, propertyValue);
    return new SystemUserGroupQueryResults(systemUserGroupResults);
  }

  /**
   * Determines if a system user group having the passed property ID and property value exists.
   * @pre Assumes the passed property is a scalar.
   * @param propertyID The ID of the property to search upon.
   * @param propertyValue The value to which the property must be set.
   * @return true if a system user group having the passed property ID and property value exists.
   */
  public boolean systemUserGroupExists(String propertyID, Object propertyValue) throws EntityPersistenceException {
    EntityManager systemUserGroupEntityManager = getSystemUserGroupEntityManager();
    return systemUserGroupEntityManager.entityExists(getSystemUserGroupEntityType(), propertyID, propertyValue);
  }

  /**
   * Gets the passed Entity, wrapped in a SystemUserGroup instance.
   * @param entityToCast The entity to be wrapped.
   * @return The passed Entity, wrapped in a SystemUserGroup instance.
   * @throws EntityTypeMismatchException If the passed Entity cannot be cast to a SystemUserGroup.
   */
  public SystemUserGroup castToSystemUserGroup(Entity entityToCast) throws EntityTypeMismatchException {
    // Null gets a NullPointerException rather than EntityTypeMismatchException.
    if (entityToCast == null) throw new NullPointerException("Provided entity is null");
    EntityType entityToCastType = entityToCast.getEntityType();
    if (!isEntityTypeSystemUserGroupCastable(entityToCastType)) {
      throw new EntityTypeMismatchException(getSystemUserGroupEntityType(), entityToCastType);
    }
    return new SystemUserGroup(entityToCast);
  }

  /**
   * Returns true if an Entity of the passed type can be cast to a SystemUserGroup.
   * 
   * @param entityTypeToTest The type to test.
   * @return true if an Entity of the passed type can be cast to a SystemUserGroup.
   */
  boolean isEntityTypeSystemUserGroupCastable(EntityType entityTypeToTest) {
    // Null always gives false. The standard system group type matches, and so do the three
    // well-known group type IDs, each of which has its own entity type.
    boolean result = false;
    if (entityTypeToTest != null && entityTypeToTest.equals(getSystemUserGroupEntityType())) {
      result = true;
    } else if (entityTypeToTest != null) {
      String entityTypeToTestID = entityTypeToTest.getID();
      if (entityTypeToTestID.equals("epi:usergroup.system.admin") || entityTypeToTestID.equals("epi:usergroup.system.everyone") || entityTypeToTestID.equals("epi:usergroup.system.registered")) {
        result = true;
      }
    }
    return result;
  }

  /**
   * Gets the entity type representing the system user group.
   * @return The entity type representing the system user group.
   */
  public EntityType getSystemUserGroupEntityType() {
    // The type is looked up through the entity manager on every call, not cached.
    return getSystemUserGroupEntityManager().getEntityType("epi:usergroup.system.standard");
  }

  /**
   * Gets all system user groups.
   * @return All system user groups.
   */
  public EntityQueryResults getAllSystemUserGroups() throws EntityPersistenceException {
    EntityQueryManager systemUserGroupEntityQueryManager = getSystemUserGroupEntityQueryManager();
    // Results are wrapped, so each next() returns a SystemUserGroup even though the declared
    // return type is EntityQueryResults.
    EntityQueryResults allSystemUserGroupEntities = systemUserGroupEntityQueryManager.getAllEntitiesOfType(getSystemUserGroupEntityType());
    return new SystemUserGroupQueryResults(allSystemUserGroupEntities);
  }

  /**
   * Gets the total number of system user groups.
   * @return The total number of system user groups.
   */
  public int getNumSystemUserGroups() throws EntityPersistenceException {
    EntityQueryManager systemUserGroupEntityQueryManager = getSystemUserGroupEntityQueryManager();
    return systemUserGroupEntityQueryManager.getNumEntitiesOfType(getSystemUserGroupEntityType());
  }

  /**
   * Gets the administrative SystemUserGroup, creating it if it hasn't been accessed before.
   * @return The administrative system user group.
   */
  public SystemUserGroup getAdminSystemUserGroup() throws EntityPersistenceException {
    // Built at most once while the cache holds it. If the lookup reports the UID missing, the
    // group is created with its type ID as its uid. Any other UID failure becomes
    // EntityPersistenceException.
    if (adminSystemUserGroup == null) {
      String entityTypeID = "epi:usergroup.system.admin";
      try {
        Entity adminSystemUserGroupEntity = (Entity) getObjectFromUID(entityTypeID);
        adminSystemUserGroup = new SystemUserGroup(adminSystemUserGroupEntity);
      } catch (UIDNotFoundException exception) {
        adminSystemUserGroup = createSystemUserGroup(entityTypeID);
      } catch (UIDException exception) {
        String errorMessage = "Error getting admin system user group from UIDRegistry";
        throw new EntityPersistenceException(entityTypeID, exception, errorMessage);
      }
    }
    return adminSystemUserGroup;
  }

  /**
   * Gets the everyone SystemUserGroup, creating it if it hasn't been accessed before.
   * @return The everyone system user group.
   */
  public SystemUserGroup getEveryoneSystemUserGroup() throws EntityPersistenceException {
    // There is no UIDNotFoundException branch here. A missing everyone group is created inside
    // getObjectFromUID, which also links it to the guest user and to the registered group.
    if (everyoneSystemUserGroup == null) {
      String entityTypeID = "epi:usergroup.system.everyone";
      try {
        Entity everyoneSystemUserGroupEntity = (Entity) getObjectFromUID(entityTypeID);
        everyoneSystemUserGroup = new SystemUserGroup(everyoneSystemUserGroupEntity);
      } catch (UIDException exception) {
        String errorMessage = "Error getting everyone system user group from UIDRegistry";
        throw new EntityPersistenceException(entityTypeID, exception, errorMessage);
      }
    }
    return everyoneSystemUserGroup;
  }

  /**
   * Gets the registered users SystemUserGroup, creating it if it hasn't been accessed before.
   * @return The registered users system user group.
   */
  public SystemUserGroup getRegisteredUsersSystemUserGroup() throws EntityPersistenceException {
    // As with the everyone group, creation on a missing UID happens inside getObjectFromUID, which
    // also makes this group a child of everyone when that group is cached.
    if (registeredUsersSystemUserGroup == null) {
      String entityTypeID = "epi:usergroup.system.registered";
      try {
        Entity registeredUsersSystemUserGroupEntity = (Entity) getObjectFromUID(entityTypeID);
        registeredUsersSystemUserGroup = new SystemUserGroup(registeredUsersSystemUserGroupEntity);
      } catch (UIDException exception) {
        String errorMessage = "Error getting registered users system user group from UIDRegistry";
        throw new EntityPersistenceException(entityTypeID, exception, errorMessage);
      }
    }
    return registeredUsersSystemUserGroup;
  }

  /**
   * Creates a new system user group with a well known uid
   * @param entityTypeID The well know uid to assign.
   * @return The newly created system user group.
   */
  private SystemUserGroup createSystemUserGroup(String entityTypeID) throws EntityPersistenceException {
    Entity systemUserGroupEntity = null;
    SystemUserGroup ret = null;
    EntityManager systemGroupEntityManager = EntityManager.getEntityManager(entityTypeID);
    EntityType entityType = systemGroupEntityManager.getEntityType(entityTypeID);
    try {
      Map initialPropertySettings = new HashMap();
      initialPropertySettings.put("uid", entityTypeID);
      systemUserGroupEntity = systemGroupEntityManager.createEntity(entityType, initialPropertySettings);
      ret = new SystemUserGroup(systemUserGroupEntity);
      return ret;
    } catch (UniquePropertyValueConflictException e) {
      throw new EntityPersistenceException(entityTypeID, e, "Error creating system user group " + entityTypeID);
    }
  }

  /*
   * Implementation of UniquelyIdentifiableManager interface
   */
  public UniquelyIdentifiable getObjectFromUID(String uid) throws UIDException {
    String entityTypeID;
    try {
      entityTypeID = EntityManager.getEntityTypeID(uid);
      if (getSupportedUIDTypes().contains(entityTypeID)) {
        EntityManager entityManager = EntityManager.getEntityManager(entityTypeID);
        if (entityManager != null) {
          try {
            // A supported entity whose type is not system-group castable makes the cast throw
            // EntityTypeMismatchException.
            return castToSystemUserGroup((Entity) entityManager.getObjectFromUID(uid));
          }
          // these three groups have well-known IDs, so they are created lazily when missing
          catch (UIDNotFoundException ufe) {
            try {
              // The admin group is created and cached directly. The everyone and registered groups
              // go through helpers that also link them to each other. Any other missing uid is
              // rethrown as UIDNotFoundException.
              if (uid.equals("epi:usergroup.system.admin")) {
                adminSystemUserGroup = createSystemUserGroup(uid);
                return adminSystemUserGroup;
              } else if (uid.equals("epi:usergroup.system.everyone")) {
                createEveryoneGroup(uid);
                return everyoneSystemUserGroup;
              } else if (uid.equals("epi:usergroup.system.registered")) {
                createRegisteredUsersGroup(uid);
                return registeredUsersSystemUserGroup;
              } else {
                throw new UIDNotFoundException(ufe.getMessage());
              }
            } catch (EntityPersistenceException epe) {
              // A failure while creating a well-known group reaches the caller as UIDException,
              // carrying only the message.
              throw new UIDException(epe.getMessage());
            }
          }
        }
      }
    } catch (EntityTypeNotFoundException etnfe) {
      // error handled below
    }
    StringBuffer errorMessage = new StringBuffer();
    errorMessage.append("Can't find entity manager for uid ");
    errorMessage.append(uid);
    throw new UIDException(errorMessage.toString());
  }

  /**
   * The guest user is always added as a child of the new group. The registered group is linked
   * only if it is already cached, and hasChild keeps it from being added twice. Whichever of the
   * two groups is created second makes the link.
   */
  private void createEveryoneGroup(String uid) throws EntityPersistenceException {
    everyoneSystemUserGroup = createSystemUserGroup(uid);
    User guestUser = UserManager.getInstance().getGuestUser();
    everyoneSystemUserGroup.addChild(guestUser);
    // add the registered users group to everyone
    if (registeredUsersSystemUserGroup != null && !everyoneSystemUserGroup.hasChild(registeredUsersSystemUserGroup, false)) {
      everyoneSystemUserGroup.addChild(registeredUsersSystemUserGroup);
    }
  }

  /**
   * This mirrors createEveryoneGroup. The new group becomes a child of everyone only if everyone
   * is already cached and is not yet its parent.
   */
  private void createRegisteredUsersGroup(String uid) throws EntityPersistenceException {
    registeredUsersSystemUserGroup = createSystemUserGroup(uid);
    // make the group a child of everyone
    if (everyoneSystemUserGroup != null && !registeredUsersSystemUserGroup.hasParent(everyoneSystemUserGroup, false)) {
      registeredUsersSystemUserGroup.addParent(everyoneSystemUserGroup);
    }
  }

  /**
   * Failure paths match getObjectFromUID: an unknown or unsupported type, or no manager, ends in a
   * UIDException naming the uid.
   */
  public void deleteObjectFromUID(String uid) throws UIDException {
    try {
      String entityTypeID = EntityManager.getEntityTypeID(uid);
      if (getSupportedUIDTypes().contains(entityTypeID)) {
        EntityManager entityManager = EntityManager.getEntityManager(uid);
        if (entityManager != null) {
          entityManager.deleteObjectFromUID(uid);
          return;
        }
      }
    } catch (EntityTypeNotFoundException etnfe) {
      // handled below with a custom exception msg
    }
    StringBuffer errorMessage = new StringBuffer();
    errorMessage.append("Can't find entity manager for uid ");
    errorMessage.append(uid);
    throw new UIDException(errorMessage.toString());
  }

  /**
   * This returns the shared static list itself, holding the four type IDs added in the static
   * block.
   */
  public Collection getSupportedUIDTypes() {
    return supportedUIDTypes;
  }

  /**
   * This variant is not supported and always throws.
   */
  public PagedIterator getList(Collection sortSpecifications, Collection filters, int rowsPerPage)
      throws ListGeneratorException {
    throw new UnsupportedOperationException();
  }

  public PagedIterator getList(String fieldToSortOn, boolean sortAscending, Collection filters, int rowsPerPage)
      throws ListGeneratorException {
    // The caller's filters are copied, so the passed collection is not changed when the type
    // filter is appended. Null filters fail in the LinkedList constructor.
    List actualFilters = new LinkedList(filters);
    actualFilters.add(new UIDTypeFilter(getSystemUserGroupEntityType().getID()));
    EntityQueryResults rawList = getSystemUserGroupEntityManager().getListRawResults(fieldToSortOn, sortAscending,
        actualFilters, rowsPerPage);
    // Raw rows are wrapped so the iterator yields SystemUserGroup instances.
    return new CollectionPagedIterator(new SystemUserGroupQueryResults(rawList), rowsPerPage);
  }

  private EntityManager getSystemUserGroupEntityManager() {
    return EntityManager.getEntityManager("epi:usergroup.system.standard");
  }

  private EntityQueryManager getSystemUserGroupEntityQueryManager() {
    EntityManager systemUserGroupEntityManager = getSystemUserGroupEntityManager();
    return systemUserGroupEntityManager.getQueryManager(getSystemUserGroupEntityType());
  }


  static {
    // Two is only the starting capacity; the list grows to hold all four type IDs.
    supportedUIDTypes = new ArrayList(2);
    supportedUIDTypes.add("epi:usergroup.system.standard");
    supportedUIDTypes.add("epi:usergroup.system.everyone");
    supportedUIDTypes.add("epi:usergroup.system.admin");
    supportedUIDTypes.add("epi:usergroup.system.registered");
    // The caches start empty. Each well-known group is loaded or created on its first request.
    everyoneSystemUserGroup = null;
    adminSystemUserGroup = null;
    registeredUsersSystemUserGroup = null;
  }

  /* Loads a class by name for the cached class reference used by the logger */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // A static initializer cannot throw the checked exception, so it is rethrown as an Error.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  static Class systemUserGroupManagerClass;
}
