/*
 * Holds one permission's grant state inside a PermissionContext: an everyone flag plus a sorted
 * array of group IDs, with its display name and description looked up in the context's catalog by
 * the lowercased id. Every check returns true at once when everyone is permitted, and otherwise
 * compares a user's or group's IDs with the array, also consulting the groups a SystemUser wrapper
 * reports or a group's ancestors. The flag and group mutators save the whole context through
 * PermissionsManager, but only once setInitialized has been called, so loading code can fill in
 * state without triggering saves.
 */
package com.ixrotia.permission;

import com.ixrotia.common.ArrayUtils;
import com.ixrotia.users.User;
import com.ixrotia.users.UserGroup;
import com.ixrotia.users.UserGroupManager;
import com.ixrotia.users.system.SystemUser;
import com.garderen.portal.log.LogWrapper;

public class GenericPermission implements Permission {

  /**
   * The Class object is cached in genericPermissionClass on first use, and a
   * ClassNotFoundException surfaces as NoClassDefFoundError during class initialization.
   */
  private static final LogWrapper LOG = new LogWrapper(GenericPermission.genericPermissionClass == null ? (GenericPermission.genericPermissionClass = classForName("com.ixrotia.permission.GenericPermission")) : GenericPermission.genericPermissionClass,"com.ixrotia.permission");

  String id;
  int [] reference_groupIDs;
  /**
   * Kept in ascending order by addGroup and removeGroup, and may be null until the first group is
   * added.
   */
  int [] display_groupIDs;
  boolean allPermitted;
  PermissionContext context;
  /**
   * Gates persistence: while false, mutations stay in memory only.
   */
  boolean initialized = false;

  static final long serialVersionUID = 2L;
  static Class genericPermissionClass;

  public GenericPermission (String id, boolean allPermitted, PermissionContext context)
  {
    // The id is lowercased so it matches catalog keys, as in the catalog constructor.
    this.id = id.toLowerCase();
    this.allPermitted = allPermitted;
    this.context = context;
  }

  public GenericPermission (String id, PermissionContext context)
  {
    // The catalog lookup uses the id as given, before lowercasing, and the catalog must hold an
    // item for it or getDefault fails.
    PermissionCatalogItem item = context.getCatalog().getItem(id);

    this.id = id.toLowerCase();
    this.allPermitted = item.getDefault();
    this.context = context;
  }

  public String getID ()
  {
    return id;
  }

  public String getName ()
  {
    PermissionCatalogItem item = getCatalogItem();

    // A missing catalog item yields placeholder text rather than null.
    if (null == item) {
      return "(name not found)";
    } else {
      return item.getName();
    }
  }

  public String getDescription ()
  {
    PermissionCatalogItem item = getCatalogItem();

    if (null == item) {
      return "(description not found)";
    } else {
      return item.getDescription();
    }
  }

  public boolean isEveryonePermitted ()
  {
    return allPermitted;
  }

  public void setEveryonePermitted (boolean permitted)
  {
    allPermitted = permitted;
    if (initialized) {
      PermissionsManager mgr = PermissionsManager.getInstance();
      mgr.savePermissionContext(context);
    }
  }

  public boolean isGroupPermitted (UserGroup group)
  {
    if (allPermitted)
      return true;

    if (null == group)
      return false;

    // A direct match on the group itself is checked before the costlier ancestor lookup.
    if (ArrayUtils.contains(display_groupIDs, group.getID()))
      return true;

    // Ancestors are converted and sorted so both arrays passed to intersects are ordered, as in
    // the user checks.
    int[] ancestorIDs = ArrayUtils.setToIntArray(UserGroupManager.getDefaultUserGroupManager().getAncestorGroupIDs(group));

    if (null != ancestorIDs)
    {
      ancestorIDs = ArrayUtils.insertionSort(ancestorIDs);
      return ArrayUtils.intersects(ancestorIDs, display_groupIDs);
    }

    return false;
  }


  public synchronized boolean isPermitted (User user)
  {
    // note! SHORTCUT:  if allPermitted is set to true, then ALL users have
    // permission!

    if (allPermitted)
      return true;

    // Grants if either the user's full group list or the SystemUser view of it shares a group with
    // display_groupIDs.
    if (null == user)
      return false;

    // no need to sort because display_groupIDs has been sorted

    if (!ArrayUtils.intersects(
                               ArrayUtils.insertionSort(user.getAllGroupIDs()),
                               display_groupIDs)) {
      // check what groups the user is a part of via the system
      if (!ArrayUtils.intersects(
                                 ArrayUtils.insertionSort(
                                                          (new SystemUser(user)).getAllGroupIDs()),
                                 display_groupIDs)) {
        return false;
      }
    }

    return true;
  }


  public synchronized boolean isDirectlyPermitted (User user)
  {
    // note! SHORTCUT:  if allPermitted is set to true, then ALL users have
    // permission!
    if (allPermitted)
      return true;

    // Same as isPermitted but uses getGroupIDs instead of getAllGroupIDs, so only groups that list
    // reports count.
    if (null == user)
      return false;

    // no need to sort because display_groups has been sorted
    if (!ArrayUtils.intersects(
                               ArrayUtils.insertionSort(user.getGroupIDs()),
                               display_groupIDs)) {
      // check what groups the user is a part of via the system
      if (!ArrayUtils.intersects(
                                 ArrayUtils.insertionSort(
                                                          (new SystemUser(user)).getGroupIDs()),
                                 display_groupIDs)) {
        return false;
      }
    }

    return true;
  }

  public synchronized boolean isIndirectlyPermitted (User user)
  {
    // note! SHORTCUT:  if allPermitted is set to true, then ALL users have
    // permission!

    if (allPermitted)
      return true;

    if (null == user)
      return false;

    // For example, if getAllGroupIDs gives {2,5}, getGroupIDs gives {5} and display is {2},
    // isPermitted is true and isDirectlyPermitted false, so this returns true.
    return isPermitted(user) && !isDirectlyPermitted(user);
  }


  public synchronized boolean containsGroup (int groupId)
  {
    return ArrayUtils.intersects(groupId, display_groupIDs);
  }

  public synchronized void addGroup (int groupId)
  {
    // Duplicates are ignored and nothing is saved.
    if (ArrayUtils.intersects(groupId, display_groupIDs))
      return;

    // A null or empty array is replaced by a fresh one-element array.
    if ((null != display_groupIDs) && (0 != display_groupIDs.length)) {
      display_groupIDs = ArrayUtils.addElement(display_groupIDs, groupId);
    }
    else {
      display_groupIDs = new int[1];
      display_groupIDs[0] = groupId;
    }

    // Appending breaks the order, so it is re-sorted: {3,7} plus 5 becomes {3,7,5}, then {3,5,7}.
    display_groupIDs = ArrayUtils.insertionSort(display_groupIDs);

    if (initialized) {
      PermissionsManager mgr = PermissionsManager.getInstance();
      mgr.savePermissionContext(context);
    }
  }

  public synchronized void removeGroup (int groupId)
  {
    // An absent group returns without saving.
    if (!ArrayUtils.contains(display_groupIDs, groupId))
      return;

    if ((null == display_groupIDs) || (0 == display_groupIDs.length))
      ; // NO-OP
    else
    {
      int len = display_groupIDs.length;
      int loc;

      for (loc=0; loc < len && groupId != display_groupIDs[loc]; ++loc)
        ;

      if (loc < len)
      {
        // Removing 5 from {3,5,7} gives loc=1, copies {3}, then copies the len-loc-1=1 trailing
        // element, giving {3,7}; the order is preserved, so no re-sort is needed.
        int[] tmpGrps = new int[len-1];

        System.arraycopy(display_groupIDs, 0, tmpGrps, 0, loc);
        if (loc < (len-1)) {
          System.arraycopy(display_groupIDs, loc+1, tmpGrps, loc, len-loc-1);
        }

        display_groupIDs = tmpGrps;
      }
    }

    if (initialized) {
      PermissionsManager mgr = PermissionsManager.getInstance();
      mgr.savePermissionContext(context);
    }
  }

  public int[] getGroupIDs ()
  {
    // Returns the internal array itself, so changes a caller makes to it alter this permission
    // outside any lock.
    return display_groupIDs;
  }

  public synchronized boolean hasGroups ()
  {
    return !ArrayUtils.isEmpty(display_groupIDs);
  }

  public String toString ()
  {
    StringBuffer sb = new StringBuffer("GenericPermission[id=");

    sb.append(id);
    sb.append(",name=");
    sb.append(this.getName());
    sb.append(",groupIDs=");

    if (null != display_groupIDs)
    {
      boolean first = true;

      for (int i=0; i < display_groupIDs.length; ++i)
      {
        if (first)  first = false;
        else  sb.append(",");
        sb.append(display_groupIDs[i]);
      }
    }
    else
      sb.append("null");

    sb.append("]");

    return sb.toString();
  }

  public PermissionCatalogItem getCatalogItem ()
  {
    // Uses the lowercased id, unlike the lookup in the catalog constructor.
    return context.getCatalog().getItem(id);
  }

  public void setInitialized ()
  {
    initialized = true;
  }


    /**
     * Turns the checked lookup failure into an Error so it can be used in a static field
     * initializer.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
