/*
 * Holds Permission objects in an IndexedIdBeanSet tied to the Permission class, which is resolved
 * once and cached in a static field. Add, remove, get and set all go straight to that set.
 */
package com.ixrotia.mws.model.version1_0;

import com.ixrotia.mws.model.IndexedIdBeanSet;

import java.io.Serializable;

public class PermissionSet implements Serializable {

    private static final long serialVersionUID = 1L;

    private IndexedIdBeanSet permissions;

    public PermissionSet() {
        permissions = new IndexedIdBeanSet(permissionClass == null ? permissionClass = classForName("com.ixrotia.mws.model.version1_0.Permission")
                                                                   : permissionClass);
    }

    public Permission[] getPermissions() {
        return (Permission[]) permissions.get();
    }

    public void setPermissions(Permission[] permissions) {
        this.permissions.set(permissions);
    }

    public void addPermission(Permission permission) {
        permissions.add(permission);
    }

    /**
     * The id is passed unchanged, unlike PageInfo, which upper-cases ids, so here any case-folding
     * depends on IndexedIdBeanSet.
     */
    public void removePermission(String id) {
        permissions.remove(id);
    }

    /**
     * Returns null when the set holds nothing under the id, and assumes a stored entry is a
     * Permission.
     */
    public Permission getPermission(String id) {
        return (Permission) permissions.get(id);
    }


    static Class permissionClass;

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
