/*
 * Represents a system user group as a UserGroup whose relationship lookups return typed sets: the
 * inherited methods fetch parents or children as raw entities, then EntitySetWrapperFactory wraps
 * them for the requested type.
 */
package com.ixrotia.user;

import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityType;

import java.util.Set;

public final class SystemUserGroup extends UserGroup {

  SystemUserGroup(Entity entityToWrap) {
    super(entityToWrap);
  }

  private SystemUserGroup() {
    this(null);
  }

  public Set getParents(EntityType entityType, boolean recursive) throws EntityPersistenceException {
    Set parents = super.getParentsAsEntitys(entityType, recursive);
    return EntitySetWrapperFactory.getInstance().getWrappedSet(entityType, parents);
  }

  public Set getChildren(EntityType entityType, boolean recursive) throws EntityPersistenceException {
    Set children = super.getChildrenAsEntitys(entityType, recursive);
    return EntitySetWrapperFactory.getInstance().getWrappedSet(entityType, children);
  }
}
