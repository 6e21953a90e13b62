package com.ixrotia.user;

import com.ixrotia.entity.Entity;

import java.util.Set;

/**
 * Wraps a set of entities so that iteration returns each one as a <code>SystemUserGroup</code>. Size and
 * removal pass straight to the wrapped set.
 */
class SystemUserGroupSet extends UserSet {

  SystemUserGroupSet(Set setToWrap) {
    super(setToWrap);
  }

  Object cast(Entity entity) {
    return SystemUserGroupManager.getInstance().castToSystemUserGroup(entity);
  }
}
