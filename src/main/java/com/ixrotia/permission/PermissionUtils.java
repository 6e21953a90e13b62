package com.ixrotia.permission;

import com.ixrotia.common.ArrayUtils;
import com.ixrotia.common.UserGroupComparatorFactory;
import com.ixrotia.users.User;
import com.ixrotia.users.UserGroup;
import com.ixrotia.users.UserGroupManager;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;
import com.garderen.portal.log.LogWrapper;

import java.util.Enumeration;
import java.util.Vector;

public class PermissionUtils {

  private static final LogWrapper LOG = new LogWrapper(PermissionUtils.permissionUtilsClass == null ? (PermissionUtils.permissionUtilsClass = classForName("com.ixrotia.permission.PermissionUtils")) : PermissionUtils.permissionUtilsClass,"com.ixrotia.permission");

  public static final String EVERYONE_GROUP = "epi:everyone_group";
  static Class permissionUtilsClass;

  /**
   * Method getPermittedItems
   * Given a permission ID and a user, creates a set of
   * things from an enumeration that are allowed for
   * the specified user and permission. Owners can see
   * their own items whether visibility is explicitly
   * permitted or not.
   *
   * @param user
   * @param permissionID
   * @param all_items
   *
   * @return Enumeration of PermissionContextOwner objects
   * that are permitted to the user
   *
   */
  public static Enumeration getPermittedItems (User user,
                                               String permissionID,
                                               Enumeration all_items)
  {
    Vector permittedItems = new Vector ();

    // Returns null, not an empty enumeration, if any argument is null, so callers must check for
    // null.
    if ( (all_items == null) || (user == null) || (permissionID == null)) {
      return null;
    }

    while ( all_items.hasMoreElements() ) {
      PermissionContextOwner item =
        (PermissionContextOwner)all_items.nextElement();
      PermissionContext context = item.getPermissionContext();
      Permission perm = context.getPermission(permissionID);
      // Items owned by the user are included even when the permission is not granted.
      if ((perm != null) && perm.isPermitted(user)) {
        permittedItems.addElement(item);
      } else if (item.getOwnerID() == user.getID()) {
        permittedItems.addElement(item);
      }
    }
    return permittedItems.elements();
  }

  /**
   * Method isPermitted
   *
   *
   * @param user
   * @param permissionID
   * @param item
   *
   * @return Returns true if the item's owner matches the user's ID,
   * or if the specified permission is granted to the user.
   *
   */
  public static boolean isPermitted (User user,
                                     String permissionID,
                                     PermissionContextOwner item)
  {
    if ( (user == null) || (permissionID == null) || (item == null)) {
      return false;
    }

    PermissionContext context = item.getPermissionContext();
    Permission perm = context.getPermission(permissionID);
    // An owner match grants access even when the context has no such permission.
    if ( ((perm != null) && perm.isPermitted(user)) ||
        user.getID() == item.getOwnerID()) {
      return true;
    }
    else {
      return false;
    }
  }

 /**
   * Method isPermittedIgnoreOwner
   *
   *
   * @param user
   * @param permissionID
   * @param item
   *
   * @return Returns true if the specified permission is granted to the user.
   *
   */

  public static boolean isPermittedIgnoreOwner (User user,
                                     String permissionID,
                                     PermissionContextOwner item)
  {
    if ( (user == null) || (permissionID == null) || (item == null)) {
      return false;
    }

    PermissionContext context = item.getPermissionContext();
    Permission perm = context.getPermission(permissionID);
    // Same check without the owner shortcut: a missing permission means no access.
    if ((perm != null) && perm.isPermitted(user)) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Returns the user's direct groups, plus every group the user may administer through
   * "sys.admn.visible" and all descendants of those. The TreeSet drops groups its comparator
   * treats as equal.
   */
  public static Set getGroupsForUser(User user, UserGroupManager user_group_manager) {
    TreeSet tsGroups = new TreeSet(UserGroupComparatorFactory.getComparator(UserGroupComparatorFactory.COMPARE_BY_NAME));
    Enumeration adminGroups;
    UserGroup ug;
    int[] groupIDs;
    Integer iid = new Integer(user.getID());

    if (null != iid) {
      groupIDs = user.getGroupIDs();
      for (int i=0; i < groupIDs.length; ++i) {
        ug = user_group_manager.getGroup(groupIDs[i]);
        tsGroups.add(ug);
      }

      adminGroups =
        getPermittedItems(user, "sys.admn.visible", user_group_manager.getAllGroups());
      // getPermittedItems returns null only when one of its arguments is null.
      if (null != adminGroups) {
        int[] descIDs = null;

        while (adminGroups.hasMoreElements()) {
          ug = (UserGroup)adminGroups.nextElement();
          tsGroups.add(ug);

          // Descendants of each administered group are added as well, so administering a parent
          // covers its whole subtree.
          descIDs = ArrayUtils.setToIntArray(user_group_manager.getDescendantGroupIDs(ug));

          for (int i=0; i < descIDs.length; ++i) {
            tsGroups.add(user_group_manager.getGroup(descIDs[i]));
          }
        }
      }
    }
    return tsGroups;
  }

  public static boolean isAdminPermission(String perm) {
    // This is a prefix match, so "sys.admn.visible" counts too. A null argument throws
    // NullPointerException.
    return perm.startsWith("sys.admn");
  }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
