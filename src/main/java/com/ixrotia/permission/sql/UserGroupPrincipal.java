/*
 * Presents a user group as an authorization Principal. Its UID and UID type come from the entity
 * record looked up by the group's numeric ID. Parents are the groups listed as parent IDs;
 * children are the child groups plus the member users, wrapped as UserPrincipal. The getAll
 * variants call the same method on each direct relative and merge the results into one
 * PrincipalSet, passing the inclusive flag down so each visited principal adds itself when it is
 * true.
 */
package com.ixrotia.permission.sql;

import com.ixrotia.authorization.AuthorizationException;
import com.ixrotia.authorization.Principal;
import com.ixrotia.authorization.PrincipalSet;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityManagementException;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityType;
import com.ixrotia.users.User;
import com.ixrotia.users.UserGroup;
import com.ixrotia.users.UserGroupManager;
import com.ixrotia.users.UserManager;
import com.garderen.portal.log.LogWrapper;

import java.util.Iterator;

class UserGroupPrincipal implements Principal {
  private static final LogWrapper LOG = new LogWrapper(UserGroupPrincipal.class, "com.ixrotia.permission.sql");
  private UserGroup usergroup;
  /**
   * Set once in the constructor; getUID and getUIDType read it.
   */
  private Entity entity;

  public UserGroupPrincipal(UserGroup usergroup) {
    this.usergroup = usergroup;
    // If the entity lookup fails, the error is logged and rethrown as an IllegalStateException.
    try {
        EntityManager mgr = EntityManager.getEntityManager("epi:usergroup.standard");
        entity = mgr.getEntity(mgr.getEntityType("epi:usergroup.standard"), "id", new Integer(usergroup.getID()));
    } catch(EntityManagementException eme) {
        LOG.error(eme.getMessage(), eme);
        throw new IllegalStateException(eme.getMessage(), eme);
    }
  }

  public PrincipalSet getParentPrincipals(boolean inclusive) throws AuthorizationException {
    // Each parent ID is resolved through the default UserGroupManager and wrapped anew, so every
    // call repeats the entity lookups, and a failed lookup throws IllegalStateException.
    Iterator groupids = usergroup.getParentGroupIDs().iterator();
    PrincipalSet set = new PrincipalSet();
    while (groupids.hasNext()) {
      int groupid = ((Integer)groupids.next()).intValue();
      UserGroup group = UserGroupManager.getDefaultUserGroupManager().getGroup(groupid);
      set.add(new UserGroupPrincipal(group));
    }
    if (inclusive) set.add(this);
    return set;
  }

  public PrincipalSet getAllParentPrincipals(boolean inclusive) throws AuthorizationException {
    PrincipalSet set = new PrincipalSet();
    Iterator iter = getParentPrincipals(false).iterator();
    while (iter.hasNext()) {
      Principal principal = (Principal)iter.next();
      set.add(principal);
      Iterator iter1 = principal.getAllParentPrincipals(inclusive).iterator();
      while (iter1.hasNext()) set.add((Principal)iter1.next());
    }
    if (inclusive) set.add(this);
    return set;
  }

  public PrincipalSet getChildPrincipals(boolean inclusive) throws AuthorizationException {
    Iterator groupids = usergroup.getChildGroupIDs().iterator();
    PrincipalSet set = new PrincipalSet();
    while (groupids.hasNext()) {
      int groupid = ((Integer)groupids.next()).intValue();
      UserGroup group = UserGroupManager.getDefaultUserGroupManager().getGroup(groupid);
      set.add(new UserGroupPrincipal(group));
    }
    // Member users are added after the child groups; each becomes a UserPrincipal, which has no
    // children of its own.
    int[] userids = usergroup.getUserIDs();
    for (int i = 0; i < userids.length; i++) {
      User user = UserManager.getDefaultUserManager().getUserFromID(userids[i]);
      set.add(new UserPrincipal(user));
    }
    if (inclusive) set.add(this);
    return set;
  }

  /**
   * Direct children are added even when inclusive is false, because the loop adds each one before
   * recursing. Group A with child group B holding user u gives {B, u} for false and {A, B, u} for
   * true.
   */
  public PrincipalSet getAllChildPrincipals(boolean inclusive) throws AuthorizationException {
    PrincipalSet set = new PrincipalSet();
    Iterator iter = getChildPrincipals(false).iterator();
    while (iter.hasNext()) {
      Principal principal = (Principal)iter.next();
      set.add(principal);
      Iterator iter1 = principal.getAllChildPrincipals(inclusive).iterator();
      while (iter1.hasNext()) {
        Principal p = (Principal)iter1.next();
        set.add(p);
      }
    }
    if (inclusive) set.add(this);
    return set;
  }

  public boolean isSystemPrincipal() {
    // Group principals built here always report false.
    return false;
  }
  
  public String getUID() {
      return entity.getUID();
  }

  public String getUIDType() {
      return entity.getUIDType();
  }
  
  public UserGroup getUserGroup() {
    return usergroup;
  }
}
