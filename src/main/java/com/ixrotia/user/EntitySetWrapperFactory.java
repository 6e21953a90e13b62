/*
 * Wraps a set of entities in a typed set view chosen from the element type, so relationship
 * queries on users and groups can return typed members; one shared instance consults the user,
 * user group and system user group managers.
 */
package com.ixrotia.user;

import com.ixrotia.entity.EntityType;

import java.util.Set;

class EntitySetWrapperFactory {
  private static final EntitySetWrapperFactory singletonInstance = new EntitySetWrapperFactory();

  static EntitySetWrapperFactory getInstance() {
    return singletonInstance;
  }

  private static final UserManager userManager = UserManager.getInstance();
  private static final UserGroupManager userGroupManager = UserGroupManager.getInstance();
  private static final SystemUserGroupManager systemUserGroupManager = SystemUserGroupManager.getInstance();

  Set getWrappedSet(EntityType elementType, Set setToWrap) {
    Set setToReturn = null;
    // The tests run in this order and the first match wins; a type that none of the managers
    // accepts gets the original set back unwrapped.
    if (userManager.isEntityTypeUserCastable(elementType)) {
      setToReturn = new UserSet(setToWrap);
    } else if (userGroupManager.isEntityTypeUserGroupCastable(elementType)) {
      setToReturn = new UserGroupSet(setToWrap);
    } else if (systemUserGroupManager.isEntityTypeSystemUserGroupCastable(elementType)) {
      setToReturn = new SystemUserGroupSet(setToWrap);
    } else { // assume elementType is a plain entity
      setToReturn = setToWrap;
    }
    return setToReturn;
  }
}
