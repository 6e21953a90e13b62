package com.ixrotia.permission.serializable;

import com.ixrotia.permission.PermissionCatalog;
import com.ixrotia.permission.PermissionCatalogItem;
import com.garderen.portal.log.LogWrapper;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * SerializablePermissionCatalog is a basic implementation of the 
 * {@link .PermissionCatalog} interface for use with the  
 * {@link .SerializablePermissionContext} class.
 */

public class SerializablePermissionCatalog implements PermissionCatalog, java.io.Serializable {
    /**
     * The class object is resolved once and cached for the logger.
     */
    private static final LogWrapper LOG = new LogWrapper(((null == SerializablePermissionCatalog.serializablePermissionCatalogClass) ? (SerializablePermissionCatalog.serializablePermissionCatalogClass = loadClass("com.ixrotia.permission.serializable.SerializablePermissionCatalog")) : SerializablePermissionCatalog.serializablePermissionCatalogClass), "com.ixrotia.permission.serializable");

    /**
     * Changing this value breaks reading previously serialized catalogs.
     */
    private static final long serialVersionUID = 1;
    private String name;
    /**
     * Both collections hold the same items. The Vector keeps insertion order for getItems, and the
     * Hashtable is keyed by lowercase id. add is the only method that fills them, and it updates
     * both.
     */
    private Vector descriptors = new Vector();
    private Hashtable descriptors_by_id = new Hashtable();
    static Class serializablePermissionCatalogClass;

    private SerializablePermissionCatalog() { }

    /** 
     * Constructs a new SerializablePermissionCatalog with the given name.
     */
    public SerializablePermissionCatalog(String name) {
        this.name = name;
    }

    /** 
     * Returns all catalog items contained in this catalog.
     */
    public synchronized PermissionCatalogItem[] getItems() {
        // Synchronized so that the size and the copy see the same contents during a concurrent
        // add.
        PermissionCatalogItem[] array = new PermissionCatalogItem[descriptors.size()];
        descriptors.copyInto(array);
        return array;
    }

    /**
     * Return a catalog item from the catalog, keyed on a permission ID.
     */
    public PermissionCatalogItem getItem(String permission_id) {
        // Keys are stored in lowercase, so the lookup is case-insensitive. A null id throws
        // NullPointerException.
        return (PermissionCatalogItem) descriptors_by_id.get(permission_id.toLowerCase());
    }

    /**
     * Return all permission catalog items whose permission id has the given prefix.
     */
    public PermissionCatalogItem[] getItemsPrefixedBy(String permission_id_prefix) {
        Vector v = new Vector();
        // A null prefix yields an empty array.
        if (permission_id_prefix != null) {
            String prefix = permission_id_prefix.toLowerCase();
            Enumeration elements = descriptors.elements();
            while (elements.hasMoreElements()) {
                PermissionCatalogItem i = (PermissionCatalogItem) elements.nextElement();
                String id = i.getID();
                // Stored ids are lowercase, so matching ignores case. For example, "EChannel.Home"
                // matches "echannel.home.page.edit".
                if (id.startsWith(prefix)) {
                    v.addElement(i);
                }
            }
        }
        PermissionCatalogItem[] items = new PermissionCatalogItem[v.size()];
        v.copyInto(items);
        return items;
    }

    /**
     * Add a new item to the catalog, with name, description, and default
     * values set as given.
     */
    synchronized public void add(String id, String name, String description, boolean def)
                        throws java.lang.IllegalArgumentException {
        id = id.toLowerCase(); // keep all keys lowercase.
        // Because the id is lowercased first, "A.b" is rejected as a duplicate once "a.B" exists.
        if (descriptors_by_id.containsKey(id))
            throw new IllegalArgumentException("SerializablePermissionCatalog.add(): id taken: " + id);
        PermissionCatalogItem d = new SerializablePermissionCatalogItem(id, name, description, def);
        descriptors.addElement(d);
        descriptors_by_id.put(id, d);
    }

        static Class loadClass(String className) {
           try {
               return Class.forName(className);
           }
           catch (java.lang.ClassNotFoundException e) {
               throw new java.lang.NoClassDefFoundError(e.getMessage());
           }
       }

}
