/*
 * Merges several PermissionCatalogs in the order they were added. getItems and getItemsPrefixedBy
 * concatenate each catalog's results in that order, and getItem returns the first catalog's match,
 * so an item in an earlier catalog hides one with the same id in a later catalog.
 */
package com.ixrotia.permission;

import com.garderen.portal.log.LogWrapper;

import java.util.Enumeration;
import java.util.Vector;

public class MultiCatalog implements PermissionCatalog {

  private static final LogWrapper LOG = new LogWrapper(MultiCatalog.multiCatalogClass == null ? (MultiCatalog.multiCatalogClass = classForName("com.ixrotia.permission.MultiCatalog")) : MultiCatalog.multiCatalogClass,"com.ixrotia.permission");

  String objectType;
  String objectID;

  private Vector catalogs = new Vector ();
  static Class multiCatalogClass;

  public MultiCatalog ()
  {
  }

  public void addCatalog (PermissionCatalog cat)
  {
    // Null catalogs are dropped here, so the lookup loops need no null check.
    if (cat != null)
      catalogs.addElement(cat);
  }

  public PermissionCatalogItem[] getItems ()
  {
    Vector itemArrays = new Vector ();
    // Each catalog's getItems is called once and kept, so the counted total matches what is
    // copied; with catalogs of 2 and 3 items the result has 5, the second set starting at offset
    // 2.
    for (Enumeration e=catalogs.elements(); e.hasMoreElements();) {
      PermissionCatalog cat = (PermissionCatalog)e.nextElement();
      itemArrays.addElement(cat.getItems());
    }
    int itemCount = 0;
    for (Enumeration e=itemArrays.elements(); e.hasMoreElements();) {
      PermissionCatalogItem[] items = (PermissionCatalogItem[])e.nextElement();
      itemCount += items.length;
    }
    PermissionCatalogItem[] result = new PermissionCatalogItem[itemCount];
    int nextItem = 0;
    for (Enumeration e=itemArrays.elements(); e.hasMoreElements();) {
      PermissionCatalogItem[] items = (PermissionCatalogItem[])e.nextElement();
      System.arraycopy(items, 0, result, nextItem, items.length);
      nextItem += items.length;
    }
    return result;
  }

  public PermissionCatalogItem getItem (String permission_id)
  {
    // Stops at the first catalog that returns a non-null item; returns null when none does.
    for (Enumeration e=catalogs.elements(); e.hasMoreElements();) {
      PermissionCatalog cat = (PermissionCatalog)e.nextElement();
      PermissionCatalogItem item = cat.getItem(permission_id);
      if (item != null)
	return item;
    }
    return null;
  }


  public PermissionCatalogItem[] getItemsPrefixedBy (String permission_id_prefix)
  {
    int numMatchedItems = 0;
    Vector matchedItemArrays = new Vector (catalogs.size());
    for (Enumeration e=catalogs.elements(); e.hasMoreElements();) {
      PermissionCatalog cat = (PermissionCatalog)e.nextElement();
      PermissionCatalogItem matchedItems[] = cat.getItemsPrefixedBy(permission_id_prefix);
      // Empty results are not kept, and the running total sizes the merged array before it is
      // filled.
      if (matchedItems.length > 0) {
        matchedItemArrays.addElement(matchedItems);
        numMatchedItems += matchedItems.length;
      }
    }
    PermissionCatalogItem[] allMatchedItems = new PermissionCatalogItem[numMatchedItems];
    Enumeration arrayEnum = matchedItemArrays.elements();
    int itemCount = 0;
    while (arrayEnum.hasMoreElements()) {
      PermissionCatalogItem matchedItems[] = (PermissionCatalogItem[])arrayEnum.nextElement();
      // Both counters advance inside the assignment, filling the merged array in catalog order.
      for (int subItemCount=0; subItemCount < matchedItems.length;)
        allMatchedItems[itemCount++] = matchedItems[subItemCount++];
    }
    return allMatchedItems;
  }


  /**
   * Method getObjectType
   *
   *
   * @return String
   *
   */
  public String getObjectType()
  {
    return objectType;
  }

  /**
   * Method getObjectID
   *
   *
   * @return String
   *
   */
  public String getObjectID()
  {
    return objectID;
  }


    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
