package com.ixrotia.permission.serializable;

import com.ixrotia.permission.Permission;
import com.ixrotia.permission.PermissionCatalog;
import com.ixrotia.permission.PermissionCatalogFinder;
import com.ixrotia.permission.PermissionCatalogItem;
import com.ixrotia.permission.PermissionContext;
import com.garderen.portal.log.LogWrapper;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * SerializablePermissionContext is a basic implementation of the
 * {@link .PermissionContext} interface for use in-memory or in
 * serialized files. It uses the {@link .SerializablePermission}
 * class as the concrete implementation of {@link .Permission}.
 */
public class SerializablePermissionContext implements PermissionContext, java.io.Serializable {
    /**
     * The class object is resolved once and cached for the logger.
     */
    private static final LogWrapper LOG = new LogWrapper(((null == SerializablePermissionContext.serializablePermissionContextClass) ? (SerializablePermissionContext.serializablePermissionContextClass = loadClass("com.ixrotia.permission.serializable.SerializablePermissionContext")) : SerializablePermissionContext.serializablePermissionContextClass), "com.ixrotia.permission.serializable");
    private String objectType;
    private String objectID;
    private PermissionCatalogFinder finder;
    private Permission[] permissions;
    /**
     * Transient. getHash rebuilds it lazily from permissions after deserialization.
     */
    private transient volatile Hashtable perms_by_id;
    static final long serialVersionUID = 2;
    static Class serializablePermissionContextClass;

    /**
     * Constructor, given the finder of the {@link .PermissionCatalog}; creates
     * one permission for each item in the catalog.
     */
    public SerializablePermissionContext(PermissionCatalogFinder finder) {
        this.finder = finder;
        // The array starts empty so that getHash builds an empty table before the first
        // addPermission.
        permissions = new Permission[0];
        // The finder must already return a catalog. Each catalog item gets one permission, set to
        // the item's default.
        PermissionCatalogItem[] catalog = getCatalog().getItems();
        for (int i = 0; i < catalog.length; ++i) {
            addPermission(new SerializablePermission(catalog[i].getID(),this));
        }
    }

    /**
     * Set the finder of this permission context to the given catalog 
     * finder object.
     */
    public void setFinder(PermissionCatalogFinder finder) {
        this.finder = finder;
    }

    /**
     * Get the {@link .PermissionCatalog} that serves as this context's 
     * master list of possible permission values.
     */
    public PermissionCatalog getCatalog() {
        return finder.getCatalog();
    }

    /** Array of permissions in this context. */
    public Permission[] getPermissions() {
        // Never returns null, so callers can always read length.
        if (permissions == null) permissions = new Permission[0];
        return permissions;
    }

    /**
     * Add a permission object to the context information.
     */
    synchronized public void addPermission(Permission permission) {
        Hashtable perms = getHash();
        // An existing entry with the same id is replaced. The array is rebuilt from the hash, so
        // its order follows the Hashtable, not insertion order.
        perms.put(permission.getID(), permission);
        permissions = (Permission[]) perms.values().toArray(new Permission[perms.size()]);
    }

    /**
     * Get the {@link .Permission} object for the given permission ID.
     */
    public Permission getPermission(String permissionID) {
        // The hash lookup matches the key exactly.
        Permission permission = (Permission) getHash().get(permissionID);
        if (permission != null) return permission;
        // If the catalog has this item, but we dont have this permission,
        // we'll need to create it and add it so that we can maintain our
        // array with one entry for each catalog item.
        PermissionCatalogItem item = getCatalog().getItem(permissionID);
        if (null != item) {
            permission = (Permission) getHash().get(item.getID());
            if (permission != null) return permission;
            permission = new SerializablePermission(item.getID(), this);
            addPermission(permission);
            return permission;
        } else {
            return null;
        }
    }

    /**
     * Return a String representation of this permission context.
     */
    public String toString() {
        StringBuffer sbuf = new StringBuffer("SerializablePermissionContext[");
        sbuf.append("permissions=");
        if (null != permissions) {
            boolean first = true;
            for (int i = 0; i < permissions.length; i++) {
                if (first) {
                    first = false;
                } else {
                    sbuf.append(",");
                }
                sbuf.append(permissions[i]);
            }
        } else {
            sbuf.append("null");
        }
        sbuf.append("]");
        return sbuf.toString();
    }

    // private convenience method for getting all permissions into a hash
    private Hashtable getHash() {
        // The table is filled in a local variable and assigned to the field only once it is
        // complete.
        if (perms_by_id == null) {
            synchronized (this) {
                if (perms_by_id == null) {
                    Hashtable perms_by_id = new Hashtable();
                    // getPermissions() in the condition makes sure permissions is non-null before
                    // it is indexed.
                    for (int i = 0; i < getPermissions().length; i++) {
                        perms_by_id.put(permissions[i].getID(), permissions[i]);
                    }
                    this.perms_by_id = perms_by_id;
                }
            }
        }
        return perms_by_id;
    }

    /**
     * Remove useless references in this context.
     * "sweep" this permission, removing all permissions that are not in the
     * current permission catalog.
     */
    synchronized public void sweep() {
        // arr_len counts the permissions that survive. It is decremented for each removal.
        int arr_len = getPermissions().length;
        PermissionCatalog cat = getCatalog();
        // for each perm, if there is no catalog item with that id, we'll "remove" it.
        for (int i = 0; i < getPermissions().length; i++) {
            if (cat.getItem(permissions[i].getID()) == null) {
                // The hash may not be built yet. If it exists, it is kept in step with the array.
                if (perms_by_id != null)
                    perms_by_id.remove(permissions[i].getID());
                // mark the slot as removed
                permissions[i] = null;
                arr_len--;
            }
        }
        // copy into a smaller array, of non-nulls...
        Permission[] new_permissions = new Permission[arr_len];
        int index = 0;
        for (int i = 0; i < getPermissions().length; i++) {
            if (permissions[i] != null)
                new_permissions[index++] = permissions[i];
        }
        // ... which will subsequently be the "new getPermissions()" value.
        permissions = new_permissions;
    }

    /** No action required for serialized permission context. */
    public void save() { }

    /** 
     * Returns the object type associated with this permission context, according to
     * the design of the {@link .PermissionsManager permissions manager} that is being
     * used to store permission information.
     */
    public String getObjectType() { return objectType; }
    /** 
     * Sets the object type for this permission context.
     */
    public void setObjectType(String objType) { this.objectType = objType; }

    /** 
     * Returns the primary key value for an object associated with this permission context.
     */
    public String getObjectID() { return objectID; }
    /** 
     * Sets the primary key for this permission context. This is basically
     * the key used by the {@link .PermissionsManager permissions manager}
     * to save information.
     */
    public void setObjectID(String objID) { this.objectID = objID; }
        /**
         * This turns the checked ClassNotFoundException into an unchecked error for use in a
         * static initializer.
         */
        static Class loadClass(String className) {
           try {
               return Class.forName(className);
           }
           catch (java.lang.ClassNotFoundException e) {
               throw new java.lang.NoClassDefFoundError(e.getMessage());
           }
       }

}
