/*
 * Holds the permissions attached to one object, named by an object type and ID, and resolves
 * permission IDs against a PermissionCatalog. The permissions sit in an array that a lazily built,
 * ID-keyed Hashtable mirrors. getPermission reads the table, then falls back to the catalog, and
 * on a miss creates and adds a GenericPermission; sweep drops entries whose IDs the catalog no
 * longer knows. save hands the whole context to the PermissionsManager singleton, and
 * setPermissionable wraps a Permissionable so its authorization spaces supply definitions for the
 * catalog items.
 */
package com.ixrotia.permission.sql;

import com.ixrotia.authorization.AuthorizationException;
import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.AuthorizationSpaceException;
import com.ixrotia.authorization.Permissionable;
import com.ixrotia.permission.GenericPermission;
import com.ixrotia.permission.Permission;
import com.ixrotia.permission.PermissionCatalog;
import com.ixrotia.permission.PermissionCatalogItem;
import com.ixrotia.permission.PermissionContext;
import com.ixrotia.permission.PermissionsManager;
import com.garderen.portal.log.LogWrapper;

import java.util.HashMap;
import java.util.Hashtable;

public class SQLPermissionContext implements PermissionContext {
    private static final LogWrapper LOG = new LogWrapper(SQLPermissionContext.class, "com.ixrotia.permission.sql");
    /**
     * Source for toString and the seed for the ID table; after addPermission it is rebuilt from
     * the table's values, so its order follows the Hashtable's iteration, not insertion.
     */
    private Permission[] permissions;
    String objectType;
    String objectID;
    /**
     * Built on first use by getHash, then kept in step by addPermission and sweep; volatile so the
     * unlocked null test in getHash sees a fully filled table, and transient so Java serialization
     * skips it.
     */
    private transient volatile Hashtable perms_by_id;
    private PermissionCatalog catalog;
    private PermissionableWrapper wrapper;
    
    private static HashMap customSpaceCache = new HashMap();

    public SQLPermissionContext(PermissionCatalog catalog, String objectType, String objectID) { 
        this.catalog = catalog;
        this.objectType = objectType;
        this.objectID = objectID;
        // Starting empty means getHash builds an empty table and the first getPermission goes
        // straight to the catalog.
        permissions = new Permission[0];
    } 

    public PermissionCatalog getCatalog() {
        return catalog;
    }

    public Permission[] getPermissions() {
        // Replaces a null array with an empty one so getHash, sweep and addPermission can index it
        // without their own null test.
        if (permissions == null) {
            permissions = new Permission[0];
        }
        return permissions;
    }

    /**
     * Appends the permission, records it under its ID, then rebuilds the array from the table's
     * values. Because the table is keyed by ID, adding a permission whose ID is already present
     * replaces the old one: three permissions plus one reusing an ID leave three, not four.
     */
    public synchronized void addPermission(Permission permission) { 
        int len = getPermissions().length;
        Permission[] newPermissions = new Permission[len + 1];
        System.arraycopy(permissions, 0, newPermissions, 0, len);
        newPermissions[len] = permission;
        permissions = newPermissions;
        // If the table does not exist yet, getHash builds it from the array that already holds the
        // new entry, so the put below just repeats that entry.
        Hashtable map = getHash();
        map.put(permission.getID(), permission);
        permissions = (Permission[]) map.values().toArray(new Permission[map.size()]);
    }

    /**
     * Tries the requested ID, then the catalog item's own ID in case it differs. Only when neither
     * is in the table does it create, add and return a GenericPermission, so later calls find it
     * directly. Returns null only when the catalog has no item for the ID.
     */
    public Permission getPermission(String permissionID) { 
        Permission permission = (Permission)getHash().get(permissionID);
        if (permission != null) {
            return permission;
        }
        PermissionCatalogItem item = getCatalog().getItem(permissionID);
        if (item == null) {
            return null; 
        }                                   
        permission = (Permission)getHash().get(item.getID());
        if (permission != null) {
            return permission;
        }
        permission = new GenericPermission(item.getID(), this);
        addPermission(permission);
        return permission;    
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("SQLPermissionContext[permissions=");
        if (null != permissions) {
            boolean first = true;
            for (int i = 0; i < permissions.length; i++) {
                if (first) {
                    first = false;
                } else {
                    sb.append(",");
                }
                sb.append(permissions[i]);
            }
        } else {
            sb.append("null");
        }
        sb.append("]");
        return sb.toString();
    }
                            
    /**
     * get all permissions in as hash table, first use
     * initializes cache
     */
    private Hashtable getHash() {
        // The unlocked test skips the monitor once the table exists. The second test inside the
        // lock stops two threads from both building it, and the table is published only after it
        // is filled.
        if (perms_by_id == null) {
            synchronized (this){
                if (perms_by_id == null) {
                    Hashtable hash = new Hashtable();
                    for (int i = 0; i < getPermissions().length; i++) {
                        hash.put(permissions[i].getID(), permissions[i]);
                    }
                    perms_by_id = hash;
                }
            }
        }
        return perms_by_id;
    }

    /**
     * removes permissions from array if they no longer appear in the catalog
     */
    public synchronized void sweep() {
        // The first pass nulls each entry the catalog no longer has, removes it from the table if
        // the table was built, and counts the survivors. The second pass packs the non-null
        // entries, in order, into an array of that size: five permissions with two unknown IDs
        // give an array of three.
        int newSize = getPermissions().length;
        PermissionCatalog cat = getCatalog();
        for (int i = 0; i < getPermissions().length; i++) {
            if (cat.getItem(permissions[i].getID()) == null) {
            
                if (perms_by_id != null) perms_by_id.remove(permissions[i].getID());

                permissions[i] = null;
                newSize--;
            }
        }
        Permission[] newPermissions = new Permission[newSize];
        int nextItem = 0;
        for (int i=0; i < getPermissions().length; i++) {
            if (permissions[i] != null) {
                newPermissions[nextItem++] = permissions[i];
            }
        }

        permissions = newPermissions;
    }

    public void save() {
        PermissionsManager permissionsManager = PermissionsManager.getInstance();
        // Storage is left to the manager, which receives this whole context.
        permissionsManager.savePermissionContext(this);
    }

    public String getObjectType() {
        return objectType;
    }

    public String getObjectID() {
        return objectID;
    }
                                                                                                                             
    public void setObjectType(String type) {
        objectType = type;
    }

    public void setObjectID(String id) {
        objectID = id;
    }

    public void setPermissionable(Permissionable p)
    {    
        // The wrapper's constructor rewrites the definitions on this catalog's items, so each call
        // redoes that mapping; getPermissionable then returns the wrapper, not the object passed
        // in.
        wrapper = new PermissionableWrapper(p);
    }

    public Permissionable getPermissionable()
    {   
        return wrapper;
    }

    /**
     * Each Permissionable method delegates to the wrapped object; its only extra work is the
     * mapping in the constructor.
     */
    class PermissionableWrapper implements Permissionable {
        Permissionable p;

        PermissionableWrapper(Permissionable p) {
            this.p = p;

            // map original permission id to new standard permission id or custom permission id
            AuthorizationManager.getAuthorizationManager();
            MapPermissionToAuthorization mapper = MapPermissionToAuthorization.getInstance();

            // For each item, the mapper's entry for this object type and item ID picks the space.
            // A standard mapping reads the new ID from "std", any other mapping reads it from
            // "cst", and an unmapped item is looked up by its own ID in "cst". An
            // AuthorizationException is logged and that item keeps its previous definition, so the
            // loop goes on.
            PermissionCatalogItem[] items = catalog.getItems();
            // A null items array runs no iterations.
            for (int i=0; items != null && i<items.length;i++) {
                PermissionCatalogItem item = items[i];

                // set_default_style on user groups is left unmapped
                if (item.getID().equals("sys.admn.set_default_style") && getObjectType().equals("epi:usergroup:epi")) {
                    continue;
                }

                // add_users on system permissions is left unmapped
                if (item.getID().equals("sys.admn.add_users") && getObjectType().equals("epi:system_permission:epi")) {
                    continue;
                }
            	
                MapPermissionToAuthorization.PermissionMap pMap = mapper.getPermission(objectType, item.getID());
                if (pMap != null) {
                    if (pMap.isStandard()) {
                        try {
                            AuthorizationSpace standardSpace = p.getAuthorizationSpace("std");
                            item.setPermissionDefinition(standardSpace.getDefinitionByID(pMap.getNewPermissionID()));
                        } catch (AuthorizationException ase) {
                            LOG.error("[SQLPermissionContext] " + ase.getMessage());
                        }
                    } else {
                        try {
                            AuthorizationSpace customSpace = p.getAuthorizationSpace("cst");
                            item.setPermissionDefinition(customSpace.getDefinitionByID(pMap.getNewPermissionID()));
                        } catch (AuthorizationException ase) {
                            LOG.error("[SQLPermissionContext] " + ase.getMessage());
                        }
                    }
                } else {
                    try {
                        // see if there is any custom definition for this item if the item hasn't been mapped to a
                        // new permission id
                        AuthorizationSpace customSpace = p.getAuthorizationSpace("cst");
                        // A missing "cst" space leaves the item's definition unchanged.
                        if (customSpace != null) {
                            item.setPermissionDefinition(customSpace.getDefinitionByID(item.getID()));
                        }
                    } catch (AuthorizationException ase) {
                        LOG.error("[SQLPermissionContext] " + ase.getMessage());
                    }
                }
            }
        }

        public AuthorizationSpace getAuthorizationSpace(String spaceType) throws AuthorizationSpaceException {
            return p.getAuthorizationSpace(spaceType);
        }

        public boolean hasEndUserPermissions()
        {
            return p.hasEndUserPermissions();
        }

        public String getUID() {
            return p.getUID();
        }

        public String getUIDType() {
            return p.getUIDType();
        }
    }
}
