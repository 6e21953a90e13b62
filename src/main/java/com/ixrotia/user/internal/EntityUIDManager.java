/*
 * Resolves UIDs of the "Entities" kind by passing each one to the manager registered for its
 * entity type, and is itself the manager the UIDRegistry uses for that kind. One instance is built
 * lazily by getInstance. Building it registers it with the registry and then starts the user, user
 * group and system user group managers. getObjectFromUID and deleteObjectFromUID share one path:
 * read the entity type ID from the UID, take the first manager registered for that type, and
 * delegate to it. Any failure along that path becomes a UIDException.
 */
package com.ixrotia.user.internal;

import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityTypeNotFoundException;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDNotFoundException;
import com.ixrotia.uid.UIDRegistry;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UniquelyIdentifiableManager;
import com.ixrotia.user.SystemUserGroupManager;
import com.ixrotia.user.UserGroupManager;
import com.ixrotia.user.UserManager;
import com.garderen.portal.log.LogWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class EntityUIDManager implements UniquelyIdentifiableManager {

	private final static LogWrapper LOG = new LogWrapper(EntityUIDManager.class, "com.ixrotia.user.internal");
  /**
   * volatile lets the unsynchronized first check in getInstance see a fully built instance once
   * another thread has published it.
   */
  private static volatile EntityUIDManager singletonInstance = null;
  private static Object singletonMutex = new Object();
  /**
   * Static list of the UID kinds this manager claims; getSupportedUIDTypes returns this same list
   * object, not a copy.
   */
  private static final Collection supportedUIDTypes = new ArrayList(2);

  static {
    supportedUIDTypes.add("Entities");
  }

  private EntityUIDManager() {
    // Registration happens first, before the other managers are started and while
    // singletonInstance is still null.
    UIDRegistry.getInstance().registerUIDManager(this);
    UserManager.getInstance();
    UserGroupManager.getInstance();
    SystemUserGroupManager.getInstance();
    LOG.info("EntityUIDManager: start UserManager, UserGroupManager and SystemUserGroupManager");
  }

  public static EntityUIDManager getInstance() {
    // Double-checked locking: the outer check skips the lock once the instance exists, and the
    // inner check stops two threads that both saw null from building two instances.
    if (singletonInstance == null) {
      synchronized (singletonMutex) {
        if (singletonInstance == null) {
          singletonInstance = new EntityUIDManager();
        }
      }
    }
    return singletonInstance;
  }

  public UniquelyIdentifiable getObjectFromUID(String uid) throws UIDException {
    try {
      String entityTypeID = EntityManager.getEntityTypeID(uid);
      if (entityTypeID != null) {
        // Iterates over a copy of the registry's manager collection, and only the first manager is
        // ever consulted.
        Iterator managers = new ArrayList(UIDRegistry.getInstance().getManagersForType(entityTypeID)).iterator();
        if (managers.hasNext()) {
          UniquelyIdentifiableManager manager = (UniquelyIdentifiableManager) managers.next();
          try {
            return manager.getObjectFromUID(uid);
          } catch (UIDException unfe) {
            // reported as not found below
          }
        }
        // Reached when no manager is registered for the type or when the first manager threw
        // UIDException; the exception records both the UID and its type ID.
        UIDNotFoundException exception = new UIDNotFoundException("UID \"" + uid + "\" could not be found");
        exception.setSourceUID(uid);
        exception.setSourceUIDType(entityTypeID);
        throw exception;

      }
    } catch (EntityTypeNotFoundException e) {
      // reported below
    }

    // Reached when the UID yields a null type ID or when EntityTypeNotFoundException was thrown.
    StringBuffer errorMessage = new StringBuffer();
    errorMessage.append("Can't find manager for uid ");
    errorMessage.append(uid);
    throw new UIDException(errorMessage.toString());
  }

  public void deleteObjectFromUID(String uid) throws UIDException {
    try {
      String entityTypeID = EntityManager.getEntityTypeID(uid);
      if (entityTypeID != null) {
        Iterator managers = new ArrayList(UIDRegistry.getInstance().getManagersForType(entityTypeID)).iterator();
        if (managers.hasNext()) {
          UniquelyIdentifiableManager manager = (UniquelyIdentifiableManager) managers.next();
          try {
            manager.deleteObjectFromUID(uid);
            // Returns only after a successful delete; a null type, no manager or any failure falls
            // through to the generic UIDException below.
            return;
          } catch (UIDException unfe) {
            // reported below
          }
        }
      }
    } catch (EntityTypeNotFoundException e) {
      // reported below
    }
    StringBuffer errorMessage = new StringBuffer();
    errorMessage.append("Can't find manager for uid ");
    errorMessage.append(uid);
    throw new UIDException(errorMessage.toString());
  }

  public Collection getSupportedUIDTypes() {
    return supportedUIDTypes;
  }
}
