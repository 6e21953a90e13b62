/*
 * Presents one user as an authorization Principal, backed by the entity found for the user's ID.
 * The user's groups are its parents, wrapped as UserGroupPrincipal, and the getAll variant
 * recurses up through them. A user has no children, so the child methods return at most the user
 * itself.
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
import com.garderen.portal.log.LogWrapper;

import java.util.Iterator;

class UserPrincipal implements Principal {
  private static final LogWrapper LOG = new LogWrapper(UserPrincipal.class, "com.ixrotia.permission.sql");
  private User user;
  private Entity entity;

  public UserPrincipal(User user) {
    this.user = user;
    // On lookup failure, construction fails with a RuntimeException.
    try {
        EntityManager mgr = EntityManager.getEntityManager("epi:user.standard");
        entity = mgr.getEntity(mgr.getEntityType("epi:user.standard"), "id", new Integer(user.getID()));
    } catch(EntityManagementException eme) {
        LOG.error(eme.getMessage(), eme);
        throw new RuntimeException("Could not look up entity for user " + user.getID(), eme);
    }
  }

  public PrincipalSet getParentPrincipals(boolean inclusive) throws AuthorizationException {
    // Group IDs come from the user; each is resolved through the default UserGroupManager.
    int[] groupids = user.getGroupIDs();
    PrincipalSet set = new PrincipalSet();
    for (int i = 0; i < groupids.length; i++) {
      UserGroup group = UserGroupManager.getDefaultUserGroupManager().getGroup(groupids[i]);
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
      // Ancestors above the direct groups come from UserGroupPrincipal's own recursive walk, with
      // inclusive passed along.
      Iterator iter1 = principal.getAllParentPrincipals(inclusive).iterator();
      while (iter1.hasNext()) set.add((Principal)iter1.next());
    }
    if (inclusive) set.add(this);
    return set;
  }

  /**
   * Returns an empty set, or a set holding only this user when inclusive is true.
   */
  public PrincipalSet getChildPrincipals(boolean inclusive) throws AuthorizationException {
    PrincipalSet set = new PrincipalSet();
    if (inclusive) set.add(this);
    return set;
  }

  public PrincipalSet getAllChildPrincipals(boolean inclusive) throws AuthorizationException {
    // A user has no descendants to walk, so the direct result is also the full one.
    return getChildPrincipals(inclusive);
  }

  public boolean isSystemPrincipal() {
    return false;
  }

  public String getUID() {
      return entity.getUID();
  }

  public String getUIDType() {
      return entity.getUIDType();
  }
  
  public User getUser() {
    return user;
  }
}
