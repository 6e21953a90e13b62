/*
 * Decides whether a candidate group may be linked to a fixed base group: as its new parent when
 * addAsParent is true, or as its new child otherwise. A candidate passes when the base group
 * reports the link as allowed and the link does not already exist. Exceptions, including failed
 * casts, are logged instead of thrown.
 */
package com.ixrotia.common.listgenerator.filter;

import com.ixrotia.entity.ChildEntity;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.ParentEntity;
import com.garderen.portal.log.LogWrapper;

public class UserGroupAddHierarchicalRelativeFilter
  implements Filter
{
  private static final LogWrapper LOG;
  protected Entity baseGroup;
  protected boolean addAsParent;
  static Class userGroupAddHierarchicalRelativeFilterClass;

  public UserGroupAddHierarchicalRelativeFilter(Entity baseGroup, boolean addAsParent)
  {
    this.baseGroup = baseGroup;
    this.addAsParent = addAsParent;
  }

  public boolean accept(Object objectId) {
    boolean result = false;
    try {
      if (this.addAsParent) {
        // In this branch the base group must be a ChildEntity and the candidate a ParentEntity.
        // The existing-parent check runs only when the add is allowed; result is then true, so the
        // &= stores the negation of hasParent.
        result = ((ChildEntity)this.baseGroup).canAddParent((ParentEntity)objectId);
        if (result) {
          result &= !((ChildEntity)this.baseGroup).hasParent((ParentEntity)objectId, false);
        }
      }
      else {
        // Mirror of the parent case with the roles swapped: the base group is a ParentEntity and
        // the candidate a ChildEntity.
        result = ((ParentEntity)this.baseGroup).canAddChild((ChildEntity)objectId);
        if (result) {
          result &= !((ParentEntity)this.baseGroup).hasChild((ChildEntity)objectId, false);
        }
      }
    }
    catch (Exception e) {
      LOG.error("UserGroupAddHierarchicalRelativeFilter.accept: unable to verify group hierarchy.", e);
    }
    return result;
  }

  public Entity getBaseGroup() {
    return this.baseGroup;
  }

  public boolean addAsParent() {
    return this.addAsParent;
  }

  static
  {
    Class tmpClass = (userGroupAddHierarchicalRelativeFilterClass == null) ? (userGroupAddHierarchicalRelativeFilterClass = classForName("com.ixrotia.common.listgenerator.filter.UserGroupAddHierarchicalRelativeFilter")) : userGroupAddHierarchicalRelativeFilterClass;

    LOG = new LogWrapper(tmpClass, "com.ixrotia.common.listgenerator.filter");
  }

  // Loads a class by name, turning a missing class into a linkage error.
  static Class classForName(String className)
  {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
