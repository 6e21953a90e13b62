package com.garderen.portal.website.admin.internal.consolemenu;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Class that sorts console menu items into lists keyed by their
 * parent ID.  The retrieve*MenuItemList() methods remove the list
 * from the result set.  Assume these methods will be called exactly
 * once for each list.
 */
class ConsoleMenuItemResultSet {

	/**
	 * Key used for items without a parent. A real parent ID equal to "null_parent" would share
	 * this bucket with the top-level items.
	 */
	protected static final String NULL_PARENT = "null_parent";

	private HashMap allBuckets;
	
	/**
	 * Constructor
	 */
	protected ConsoleMenuItemResultSet() {
		allBuckets = new HashMap();
	}


	/**
	 * put a console menu item into it's proper bucket.
	 * if you pass in a null object for the menuitem, it
	 * will just do nothing.
	 * 
	 * @param parentID - the parent ID of this console menu item.
	 *   if this is null, note that NULL_PARENT will get used as the key.
	 * @param menuitem - the menu item you wish to place in this bucket.
	 */
	protected void addConsoleMenuItem(String parentID, ConsoleMenuItem menuitem) {
		if (menuitem != null) {
			// Removes the bucket and puts the same list back, so items keep the order in which
			// they were added.
			List bucket = retrieveUnsortedMenuItemList(parentID);
			bucket.add(menuitem);
			addListToBuckets(parentID, bucket);
		}
	}
	

	/**
	 * get the list of menu items for this parentID.
	 * 
	 * NOTE that calling this causes the given list to be removed
	 * from the result set.  make sure you store this list when
	 * you get it!
	 * 
	 * @param parentID the parent ID of the wanted menu items.
	 *   passing in null gets you the list of top-level menu items,
	 *   which should contain just the root menu item.
	 * 
	 * @return will not return null - will return an empty list
	 *   if nothing is found.
	 */
	protected List retrieveUnsortedMenuItemList(String parentID) {
		return retrieveListFromBuckets(parentID);
	}
	
	/**
	 * store a list of menu items under the given key.
	 * if this gets called more than once for a key, only the
	 * last list added for that key will remain.
	 */
	private void addListToBuckets(String key, List menuItemList) {
		// A later list for the same key replaces the earlier one, and a null list is ignored.
		if (menuItemList != null) {
			if (key == null) {
				allBuckets.put(NULL_PARENT, menuItemList);
			}
			else {
				allBuckets.put(key, menuItemList);
			}
		}
	}
	
	/**
	 * remove and return the list stored under the given key,
	 * or an empty list if there is none.
	 */
	private List retrieveListFromBuckets(String key) {
		List menuItemList = null;
		if (key == null) {
			menuItemList = (List)allBuckets.remove(NULL_PARENT);
		}
		else {
			menuItemList = (List)allBuckets.remove(key);
		}
		if (menuItemList == null) {
			menuItemList = new ArrayList();
		}
		return menuItemList;
	}
	
	/**
	 * this is the same as retrieveUnsortedMenuItemList, but
	 * will automatically sort the list into the proper order
	 * based on sequence property.
	 */
	protected List retrieveSortedMenuItemList(String parentID) {
		// Sorts the removed list in place by ascending sequence.
		List theList = retrieveListFromBuckets(parentID);
		Collections.sort(theList, new ConsoleMenuItemComparator());
		return theList;
	}
	
	/**
	 * for any type if there are leftover objects - that is,
	 * other unexpected ones - this will collate them all into
	 * a single list.
	 */
	protected List retrieveAllTheRestMenuItems() {
		Collection leftovers = allBuckets.values();
		List leftoverList = new ArrayList();
		if (leftovers != null) {
			Iterator i = leftovers.iterator();
			while (i.hasNext()) {
				leftoverList.addAll((List)i.next());
			}
			return leftoverList;
		}
		else {
			return leftoverList;
		}
	}
	
}
