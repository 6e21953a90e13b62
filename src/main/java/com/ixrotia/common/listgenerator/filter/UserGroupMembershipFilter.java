/*
 * Accepts an entity when at least one of the configured parent groups reports it as a child, and
 * accepts everything when the group collection is empty. The constructor rejects a null
 * collection, so accept can rely on it. Groups are tested in iteration order and the search stops
 * at the first hit. A persistence error during the search is logged and yields a rejection.
 */
package com.ixrotia.common.listgenerator.filter;

import com.ixrotia.entity.ChildEntity;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.ParentEntity;
import com.garderen.portal.log.LogWrapper;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public class UserGroupMembershipFilter
  implements Filter
{
  private static final LogWrapper LOG;
  private Collection userGroupsToFilterBy;
  static Class userGroupMembershipFilterClass;

  public UserGroupMembershipFilter(Collection userGroups)
  {
    if (userGroups == null) {
      throw new NullPointerException("userGroups parameter is null");
    }
    this.userGroupsToFilterBy = userGroups;
  }

  public boolean accept(Object objectToTest)
  {
    boolean matchFound = false;

    // An empty collection means no restriction. Every object passes, even null or a
    // non-ChildEntity, because no cast is made.
    if (this.userGroupsToFilterBy.isEmpty()) {
      matchFound = true;
    }
    else {
      // A candidate that is not a ChildEntity, or a group that is not a ParentEntity, throws
      // ClassCastException, which the catch below does not cover.
      ChildEntity entityToTest = (ChildEntity)objectToTest;

      Iterator userGroupIterator = this.userGroupsToFilterBy.iterator();
      try {
        // Stops at the first group that holds the entity. With groups A and B where only B holds
        // it, A returns false, B returns true, and the loop ends with a match.
        while ((userGroupIterator.hasNext()) && (!matchFound)) {
          ParentEntity nextUserGroup = (ParentEntity)userGroupIterator.next();
          matchFound = nextUserGroup.hasChild(entityToTest, false);
        }
      }
      catch (EntityPersistenceException exception) {
        StringBuffer errorMessage = new StringBuffer();
        errorMessage.append("UserGroupMembershipFilter.accept(): ");
        errorMessage.append("Persistence error while filtering by group membership.");
        LOG.error(errorMessage.toString(), exception);

        matchFound = false;
      }
    }

    return matchFound;
  }

  public Collection groupsToFilterBy() {
    // Callers get a read-only view of the stored collection. It still reflects later changes made
    // through the reference passed to the constructor.
    return Collections.unmodifiableCollection(this.userGroupsToFilterBy);
  }

  static
  {
    Class tmpClass = (userGroupMembershipFilterClass == null) ? (userGroupMembershipFilterClass = classForName("com.ixrotia.common.listgenerator.filter.UserGroupMembershipFilter")) : userGroupMembershipFilterClass;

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
