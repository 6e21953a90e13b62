/*
 * Holds the SQL text and column names for two tables: one row per admin console menu item, and an
 * ordering table that records, per item, the siblings it should be placed before or after. The
 * statements use positional parameters, so the column lists here fix the order in which callers
 * must bind values.
 */
package com.garderen.portal.website.admin.internal.consolemenu;

public class ConsoleMenuDBConstants{

   static final String ADMIN_CONSOLE_MENU_ITEMS_TABLE_NAME = "AdminConsoleMenuItems";

   static final String ADMIN_CONSOLE_MENU_ITEMS_ID = "id";
   static final String ADMIN_CONSOLE_MENU_ITEMS_PARENT_ID = "parentID";
   static final String ADMIN_CONSOLE_MENU_ITEMS_COMPONENT_ID = "componentID";
   static final String ADMIN_CONSOLE_MENU_ITEMS_DEFAULT_TITLE = "defaultTitle";
   static final String ADMIN_CONSOLE_MENU_ITEMS_BUNDLE_ID = "bundleID";
   static final String ADMIN_CONSOLE_MENU_ITEMS_TITLE_KEY = "titleKey";
   static final String ADMIN_CONSOLE_MENU_ITEMS_INTERNAL_COMPONENT_ID = "internalComponentID";
   static final String ADMIN_CONSOLE_MENU_ITEMS_INTERNAL_DISPLAY_ID = "internalDisplayID";
   static final String ADMIN_CONSOLE_MENU_ITEMS_EXTERNAL_URL = "externalURL";
   /**
    * Sequence column; ADMIN_CONSOLE_MENU_ITEM_UPDATE_SEQUENCE rewrites only this value.
    */
   static final String ADMIN_CONSOLE_MENU_ITEMS_SEQUENCE = "seq";
   /**
    * Five visibility columns follow, one for each admin role named.
    */
   static final String ADMIN_CONSOLE_MENU_ITEMS_VIEWABLE_BY_SERVER_ADMINS = "viewableByServerAdmins";
   static final String ADMIN_CONSOLE_MENU_ITEMS_VIEWABLE_BY_DELEGATED_SERVER_ADMINS = "viewableByDelServerAdmins";
   static final String ADMIN_CONSOLE_MENU_ITEMS_VIEWABLE_BY_SITE_ADMINS = "viewableBySiteAdmins";
   static final String ADMIN_CONSOLE_MENU_ITEMS_VIEWABLE_BY_DELEGATED_SITE_ADMINS = "viewableByDelSiteAdmins";
   static final String ADMIN_CONSOLE_MENU_ITEMS_VIEWABLE_BY_TEAMSPACE_ADMINS = "viewableByTeamspaceAdmins";
   static final String ADMIN_CONSOLE_MENU_ITEMS_WINDOW_NAME = "windowName";
   static final String ADMIN_CONSOLE_MENU_ITEMS_FRAME_NAME = "frameName";
   static final String ADMIN_CONSOLE_MENU_ITEMS_WIDTH = "width";
   static final String ADMIN_CONSOLE_MENU_ITEMS_HEIGHT = "height";
   static final String ADMIN_CONSOLE_MENU_ITEMS_CHROME_SPEC = "chromeSpec";
   static final String ADMIN_CONSOLE_MENU_ITEMS_IS_DETACHED = "isDetached";

   /**
    * Loads every row with no filter; the select list follows the insert column order, so a reader
    * using positional column indexes sees id at 1 and isDetached at 21.
    */
   static final String ADMIN_CONSOLE_MENU_ITEMS_SELECT_ALL = "SELECT id, parentID, componentID, defaultTitle, " +
                 "bundleID, titleKey, internalComponentID, internalDisplayID, externalURL, seq, " +
                 "viewableByServerAdmins, viewableByDelServerAdmins, viewableBySiteAdmins, " +
                 "viewableByDelSiteAdmins, viewableByTeamspaceAdmins, windowName, frameName, " +
                 "width, height, chromeSpec, isDetached FROM " + ADMIN_CONSOLE_MENU_ITEMS_TABLE_NAME;

   /**
    * Binds 21 parameters in the listed column order, id first and isDetached last.
    */
   static final String ADMIN_CONSOLE_MENU_ITEM_INSERT =
      "INSERT INTO " + ADMIN_CONSOLE_MENU_ITEMS_TABLE_NAME +
      "(id, parentID, componentID, defaultTitle, bundleID, titleKey, internalComponentID, internalDisplayID, " +
      "externalURL, seq, viewableByServerAdmins, viewableByDelServerAdmins, viewableBySiteAdmins, " +
      "viewableByDelSiteAdmins, viewableByTeamspaceAdmins, windowName, frameName, width, height, " +
      "chromeSpec, isDetached) " +
      "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

   /**
    * Binds the 20 SET columns first and the item id as the 21st parameter, so its indexes are
    * shifted by one from the insert: parentID is 1 here but 2 there.
    */
   static final String ADMIN_CONSOLE_MENU_ITEM_UPDATE =
      "UPDATE " + ADMIN_CONSOLE_MENU_ITEMS_TABLE_NAME + " " +
      "SET parentID = ?, componentID = ?, defaultTitle = ?, bundleID = ?, titleKey = ?, " +
      "internalComponentID = ?, internalDisplayID = ?, externalURL = ?, seq = ?, " +
      "viewableByServerAdmins = ?, viewableByDelServerAdmins = ?, viewableBySiteAdmins = ?, " +
      "viewableByDelSiteAdmins = ?, viewableByTeamspaceAdmins = ?, windowName = ?, frameName = ?, " +
      "width = ?, height = ?, chromeSpec = ?, isDetached = ? " +
      "WHERE " + ADMIN_CONSOLE_MENU_ITEMS_ID + " = ?";

   static final String ADMIN_CONSOLE_MENU_ITEM_DELETE =
      "DELETE FROM " + ADMIN_CONSOLE_MENU_ITEMS_TABLE_NAME + " " +
      "WHERE " + ADMIN_CONSOLE_MENU_ITEMS_ID + " = ?";

   static final String ADMIN_CONSOLE_MENU_ITEM_UPDATE_SEQUENCE =
      "UPDATE " + ADMIN_CONSOLE_MENU_ITEMS_TABLE_NAME + " " +
      "SET " + ADMIN_CONSOLE_MENU_ITEMS_SEQUENCE + " = ? " +
      "WHERE " + ADMIN_CONSOLE_MENU_ITEMS_ID + " = ?";
  
   /**
    * Returns a row only when the given id is already stored, which lets a caller test for
    * existence.
    */
   static final String ADMIN_CONSOLE_MENU_ITEM_SELECT_ID =
      "SELECT id FROM " + ADMIN_CONSOLE_MENU_ITEMS_TABLE_NAME + " WHERE id = ?";

   /**
    * Ordering rows: for an item id, pref_type says before or after, seq gives the position within
    * that list, and sibling_id names the other item.
    */
   static final String ADMIN_CONSOLE_MENU_ITEM_ORDERING_TABLE_NAME = "AdminConsoleMenuItemOrdering";

   static final String ADMIN_CONSOLE_MENU_ITEM_ORDERING_ID = "id";
   static final String ADMIN_CONSOLE_MENU_ITEM_ORDERING_PREFERENCE_TYPE = "pref_type";
   static final String ADMIN_CONSOLE_MENU_ITEM_ORDERING_SEQUENCE = "seq";
   static final String ADMIN_CONSOLE_MENU_ITEM_ORDERING_SIBLING_ID = "sibling_id";

   static final String PREFERENCE_TYPE_BEFORE = "b";
   static final String PREFERENCE_TYPE_AFTER = "a";

   /**
    * Parameters bind as id, pref_type, seq, sibling_id.
    */
   static final String ADMIN_CONSOLE_MENU_ITEM_ORDERING_INSERT =
      "INSERT INTO " + ADMIN_CONSOLE_MENU_ITEM_ORDERING_TABLE_NAME + 
      "(id, pref_type, seq, sibling_id) " +
      "VALUES (?, ?, ?, ?)";

   /**
    * Removes every before and after row for one item at once.
    */
   static final String ADMIN_CONSOLE_MENU_ITEM_ORDERING_DELETE =
      "DELETE FROM " + ADMIN_CONSOLE_MENU_ITEM_ORDERING_TABLE_NAME + " " +
      "WHERE " + ADMIN_CONSOLE_MENU_ITEM_ORDERING_ID + " = ?"; 

   /**
    * Matches pref_type with LIKE, so passing PREFERENCE_TYPE_BEFORE returns only before siblings
    * while a pattern such as % would return both kinds; results come back sorted by seq.
    */
   static final String ADMIN_CONSOLE_MENU_ITEM_ORDERING_SELECT =
      "SELECT sibling_id FROM " + ADMIN_CONSOLE_MENU_ITEM_ORDERING_TABLE_NAME + " " +
      "WHERE " + ADMIN_CONSOLE_MENU_ITEM_ORDERING_ID + " = ? " +
      "AND " + ADMIN_CONSOLE_MENU_ITEM_ORDERING_PREFERENCE_TYPE + " like ? " +
      "ORDER BY " + ADMIN_CONSOLE_MENU_ITEM_ORDERING_SEQUENCE;
}
