/*
 * Registry of permission catalog items keyed by lowercased id, keeping insertion order in a Vector
 * and lookup by id in a Hashtable. The add method fills both together and rejects duplicate ids;
 * the readers lowercase their argument, so lookups ignore case.
 */
package com.ixrotia.permission;

import com.garderen.portal.log.LogWrapper;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class GenericPermissionCatalog implements PermissionCatalog {

  private static final LogWrapper LOG = new LogWrapper(GenericPermissionCatalog.genericPermissionCatalogClass == null ? (GenericPermissionCatalog.genericPermissionCatalogClass = classForName("com.ixrotia.permission.GenericPermissionCatalog")) : GenericPermissionCatalog.genericPermissionCatalogClass,"com.ixrotia.permission");

  String name;
  Vector descriptors = new Vector ();
  Hashtable descriptors_by_id = new Hashtable ();
  static Class genericPermissionCatalogClass;

  public GenericPermissionCatalog (String name)
  {
    this.name = name;
  }

  public synchronized PermissionCatalogItem[] getItems ()
  {
    // Builds a fresh array in insertion order under the lock, so the size and contents copied
    // agree with each other and with add.
    Object[] elements = new Object[descriptors.size()];
    descriptors.copyInto(elements);
    PermissionCatalogItem[] result = new PermissionCatalogItem[descriptors.size()];
    System.arraycopy(elements, 0, result, 0, elements.length);
    return result;
  }

  /**
   * The id must be non-null; an unknown id gives null.
   */
  public PermissionCatalogItem getItem (String permission_id)
  {
    return (PermissionCatalogItem) descriptors_by_id.get(permission_id.toLowerCase());
  }

    public PermissionCatalogItem[] getItemsPrefixedBy (String permission_id_prefix) {
        Vector matchedItems = new Vector();
        // A null prefix gives an empty array; an empty prefix matches every item, and a prefix
        // such as SYS. becomes sys. and matches any id starting with sys.
        if (permission_id_prefix != null) {
            permission_id_prefix = permission_id_prefix.toLowerCase();
            for (Enumeration descriptorEnum = descriptors.elements(); descriptorEnum.hasMoreElements();) {
                PermissionCatalogItem item = (PermissionCatalogItem) descriptorEnum.nextElement();
                String id = item.getID();
                if (id.startsWith(permission_id_prefix))
                    matchedItems.addElement(item);
            }
        }
        Object[] elements = new Object[matchedItems.size()];
        matchedItems.copyInto(elements);
        PermissionCatalogItem[] matchedItemArray = new PermissionCatalogItem[matchedItems.size()];
        System.arraycopy(elements, 0, matchedItemArray, 0, elements.length);
        return matchedItemArray;
    }


  public synchronized void add (String id,
                                String name,
                                String description,
                                boolean def)
    throws IllegalArgumentException
  {
    // Lowercasing before the duplicate check makes Foo and foo collide; IllegalArgumentException
    // is thrown before either collection is changed.
    id = id.toLowerCase();
    if (descriptors_by_id.containsKey(id)) {
      String msg = "GenericPermissionCatalog.add(): id taken: " + id;
      throw new IllegalArgumentException(msg);
    }
    GenericPermissionCatalogItem d =
      new GenericPermissionCatalogItem(id, name, description, def);
    descriptors.addElement(d);
    descriptors_by_id.put(id, d);
  }


    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
