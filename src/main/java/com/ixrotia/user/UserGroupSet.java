package com.ixrotia.user;

import com.ixrotia.entity.Entity;

import java.util.Set;

/**
 * Wraps a set of entities so that iteration returns each one as a <code>UserGroup</code>. Size and
 * removal pass straight to the wrapped set.
 */
class UserGroupSet extends UserSet {

  UserGroupSet(Set setToWrap) {
    super(setToWrap);
  }

  Object cast(Entity entity) {
    return UserGroupManager.getInstance().castToUserGroup(entity);
  }
}
