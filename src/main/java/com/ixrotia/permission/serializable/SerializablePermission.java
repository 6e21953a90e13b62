package com.ixrotia.permission.serializable;

import com.ixrotia.common.ArrayUtils;
import com.ixrotia.permission.Permission;
import com.ixrotia.permission.PermissionCatalogItem;
import com.ixrotia.permission.PermissionContext;
import com.ixrotia.users.User;
import com.ixrotia.users.UserGroup;
import com.ixrotia.users.UserGroupManager;
import com.ixrotia.users.system.SystemUser;
import com.garderen.portal.log.LogWrapper;

import java.io.Serializable;

/**
 * SerializablePermission is a simple representation of a permission. This
 * class keeps track of a permission ID, a "all permitted" flag, a list
 * of user group IDs, and the parent {@link .PermissionContext} object.
 * When the 'context' instance variable is null, the permission's catalog
 * item information cannot be retrieved.
 */
public class SerializablePermission implements Permission, java.io.Serializable {
    /**
     * The class object is resolved once and cached in serializablePermissionClass for the logger.
     */
    private static final LogWrapper LOG = new LogWrapper(((null == SerializablePermission.serializablePermissionClass) ? (SerializablePermission.serializablePermissionClass = loadClass("com.ixrotia.permission.serializable.SerializablePermission")) : SerializablePermission.serializablePermissionClass), "com.ixrotia.permission.serializable");

    String id;
    /**
     * This may be null until the first addGroup. addGroup keeps it in ascending order.
     */
    int[] groupIDs;
    boolean allPermitted;
    PermissionContext context;

    /**
     * Constructs a new permission with the given "everyone permitted" flag.
     * The id is stored in lowercase.
     */
    public SerializablePermission(String id, boolean allPermitted, PermissionContext context) {
        // The id is lowercased so it matches catalog keys, which SerializablePermissionCatalog.add
        // also lowercases.
        this.id = id.toLowerCase();
        this.allPermitted = allPermitted;
        this.context = context;
    }

    /**
     * Constructs but does not save a new permission. The new permission's
     * 'permitted' flag is set to the 'default' attribute of the permission's
     * catalog item.
     */
    public SerializablePermission(String id, PermissionContext context) {
        // The id must name an item in the context's catalog. If it does not, cat is null and
        // getDefault throws NullPointerException.
        PermissionCatalogItem cat = context.getCatalog().getItem(id);
        this.id = id.toLowerCase();
        this.allPermitted = cat.getDefault();
        this.context = context;
    }

    /** Get the id of this permission. ("echannel.home.page.edit") */
    public String getID() { return id; }

    /** 
     * Get the "name" of this permission.
     * This comes from that permission's catalog item.
     */
    public String getName() {
        PermissionCatalogItem cat = getCatalogItem();
        // A placeholder is used when the catalog has no item for this id.
        if (cat == null) return "(name not found)";
        return cat.getName();
    }

    /** 
     * Get the "description" of this permission. This comes from 
     * that permission's catalog item.
     */
    public String getDescription() {
        PermissionCatalogItem cat = getCatalogItem();
        if (cat == null) return "(description not found)";
        return cat.getDescription();
    }

    /** True if anyone is permitted this permission. */
    public boolean isEveryonePermitted() { return allPermitted; }
    /** Set if anyone should be permitted this permission regardless of user group membership.*/
    public void setEveryonePermitted(boolean allPermitted) { this.allPermitted = allPermitted; }

    /** True if this user group or one of its ancestor groups is permitted this permission. */
    public boolean isGroupPermitted(UserGroup group) {
        // The everyone flag wins before any group check, even when group is null.
        if (allPermitted) {
            return true;
        }
        if (group == null)
            return false;
        int groupid = group.getID();
        // A direct match skips the ancestor lookup.
        if (ArrayUtils.contains(groupIDs, groupid)) {
            return true;
        }
        // Strategy:
        // Make an array of this group's ancestor IDs, then see if any of
        // those groups are in the permissions group array.

        int[] additionalGroups = ArrayUtils.setToIntArray(UserGroupManager.getDefaultUserGroupManager().getAncestorGroupIDs(group));

        if( additionalGroups != null ) {
            // The ancestors are sorted so both arrays given to intersects are ascending. addGroup
            // keeps groupIDs sorted.
            additionalGroups = ArrayUtils.insertionSort(additionalGroups);
            return (ArrayUtils.intersects(additionalGroups, groupIDs));
        } else {
            return false;
        }
    }

    /** Containment check, where 'user' here is a User object. */
    public boolean isPermitted(User user) {
        if (allPermitted) return true;
        if (null == user) return false;
        int[] ugroups = user.getAllGroupIDs();
        // combine the user's groups with the groups of its system user
        int[] sugroups = new SystemUser(user).getAllGroupIDs();
	   // This merges the user's groups with those of its SystemUser. The result can hold
	   // duplicates, so it is sorted before the intersection.
	   int[] gids = new int[ugroups.length + sugroups.length];
	   for (int i = 0; i < ugroups.length; i++){
	       gids[i] = ugroups[i];
	   }
	   int j = ugroups.length;
	   for (int i = 0; i < sugroups.length; i++){
              gids[j++] = sugroups[i];
	   }
        return ArrayUtils.intersects(ArrayUtils.insertionSort(gids), groupIDs);
    }

    /** Return true if one of the user's direct groups is permitted. */
    public boolean isDirectlyPermitted(User user) {
        if (allPermitted) return true;
        if (null == user) return false;
        int[] gids = user.getGroupIDs();
        return ArrayUtils.intersects(ArrayUtils.insertionSort(gids), groupIDs);
    }

    /** Return true if one of the user's groups that is not a direct group is permitted. */
    public boolean isIndirectlyPermitted(User user) {
        if (allPermitted) return true;
        if (null == user) return false;
        int[] allGroupIDs = user.getAllGroupIDs();
        int[] groupIDs = user.getGroupIDs();
        // The size assumes every direct group also appears in getAllGroupIDs. For example, all
        // {1,2,5,7} and direct {2,7} give a 2-slot array filled with {1,5}.
        int[] indirectGroupIDs = new int[allGroupIDs.length - groupIDs.length]; //cheat: enough to hold the largest needed
        int j = 0;
        for (int i = 0; i < allGroupIDs.length; i++) {
            // intersects(int, int[]) is used here as a membership test.
            if (!ArrayUtils.intersects(allGroupIDs[i], groupIDs)) {
                indirectGroupIDs[j++] = allGroupIDs[i];
            }
        }
        // "this." is required because the local groupIDs above hides the field.
        return ArrayUtils.intersects(ArrayUtils.insertionSort(indirectGroupIDs), this.groupIDs);
    }

    /** Returns true if this permission has a specific group with the given group id. */
    public boolean containsGroup(int groupid) {
        return ArrayUtils.intersects(groupid, groupIDs);
    }

    /** Add groups with the given groupid to the allowed group set.*/
    public synchronized void addGroup(int groupid) {
        // A group that is already present is ignored, so the set never holds duplicates.
        if (ArrayUtils.intersects(groupid, groupIDs)) {
            return;
        }
        // A null or empty set is replaced with a fresh one-element array.
        if (null == groupIDs || 0 == groupIDs.length) {
            groupIDs = new int[1];
            groupIDs[0] = groupid;
        } else {
            groupIDs = ArrayUtils.addElement(groupIDs, groupid);
        }
        // The array is re-sorted after every insert, so it stays ascending for the intersects
        // calls.
        groupIDs = ArrayUtils.insertionSort(groupIDs);
    }

    /** 
     * Remove groups with the given groupid from the allowed group set. If the 
     * groupid is not found, do nothing.
     */
    public synchronized void removeGroup(int groupid) {
        if (!ArrayUtils.contains(groupIDs, groupid)) {
            return;
        }
        if (null == groupIDs || 0 == groupIDs.length) {
            return;
        }
        // linear search for the group's position
        int len = groupIDs.length;
        int i = 0; 
        // This finds the index of groupid. i == len means it was not found.
        for (;(i < len) && (groupid != groupIDs[i]); ++i); 
        if (i < len) {
            int[] newIDs = new int[len-1];
            // The slices before and after i are copied, which keeps the order. For example,
            // removing 5 from {3,5,9} gives i=1 and the result {3,9}.
            System.arraycopy(groupIDs,0,newIDs,0,i);
            if (i < (len-1)) {
                System.arraycopy(groupIDs,i+1,newIDs,i,(len-i-1));
            }
            groupIDs = newIDs;
        }
    }

    /** Returns the array of groupids with which this permission has an association. */
    public int[] getGroupIDs() { return groupIDs; }

    /** Returns true if this permission has no associated groups. */
    public boolean hasGroups() {
        return ArrayUtils.isEmpty(groupIDs);
    }

    /** Returns string representation of this permission. */
    public String toString() {
        StringBuffer sbuf = new StringBuffer("SerializablePermission[");
        sbuf.append("id=");
        sbuf.append(id);
        sbuf.append(",name=");
        sbuf.append(getName());  
        sbuf.append(",groupIDs=");
        if (null != groupIDs) {
            boolean first = true;
            for (int i = 0; i < groupIDs.length; i++) {
                if (first) {
                    first = false;
                } else {
                    sbuf.append(",");
                }
                sbuf.append(groupIDs[i]);
            }
        } else {
            sbuf.append("null");
        }
        sbuf.append("]");
        return sbuf.toString();
    }

    /** Get the Permission Catalog Item referenced by this permission, which allows
     * finding out about the name and description of this permission.
     */
    public PermissionCatalogItem getCatalogItem() {
        // This needs a non-null context. getItem lowercases the id before the lookup.
        return context.getCatalog().getItem(id);
    }
        static Class loadClass(String className) {
           try {
               return Class.forName(className);
           }
           catch (java.lang.ClassNotFoundException e) {
               throw new java.lang.NoClassDefFoundError(e.getMessage());
           }
       }

    /**
     * Changing this value makes previously serialized permissions unreadable.
     */
    static final long serialVersionUID = 2;
    static Class serializablePermissionClass;
}
