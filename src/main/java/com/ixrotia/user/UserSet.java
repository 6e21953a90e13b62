package com.ixrotia.user;

import com.ixrotia.entity.Entity;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Wraps a set of entities so that iteration returns each one as a <code>User</code>. Size and
 * removal pass straight to the wrapped set.
 */
class UserSet extends AbstractSet {

  private final Set setToWrap;

  UserSet(Set setToWrap) {
    this.setToWrap = setToWrap;
  }

  public int size() {
    return setToWrap.size();
  }

  public Iterator iterator() {
    final Iterator entities = setToWrap.iterator();
    return new Iterator() {
      public boolean hasNext() {
        return entities.hasNext();
      }

      public Object next() {
        return cast((Entity) entities.next());
      }

      public void remove() {
        entities.remove();
      }
    };
  }

  /** The entity as the type that this set hands out. */
  Object cast(Entity entity) {
    return UserManager.getInstance().castToUser(entity);
  }
}
