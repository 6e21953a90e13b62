/*
 * Static helpers for menu items: loading and copying item settings, borrowing and returning JDBC
 * connections from a lazily fetched default pool, generating a unique string ID by numeric suffix,
 * and classifying items by their type string. Every classifier that casts to Menu first checks
 * isMenu, which recognises exactly three type strings. A connection from getConnection must be
 * handed back through closeConnection, which uses the same pool field, so getConnection has to run
 * before any closeConnection call.
 */
package com.ixrotia.navigation;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.settings.SettingsManager;
import com.garderen.portal.log.LogWrapper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * The purpose of this class is for it to have private access to methods in MenuItem types.
 * This is setup in the following manner:
 *    Package "com.ixrotia.navigation" only:
 *       MenuUtils
 */

public class MenuUtils {
  private final static LogWrapper LOG;
  /**
   * Stays null until the first getConnection call, then holds the default pool for every later get
   * and return.
   */
  private static ConnectionPool connectionPool = null;

  static {
    // The class object is resolved once through classForName and cached in menuUtilsClass; the
    // logger is tagged with the package name.
    LOG = new LogWrapper  (MenuUtils.menuUtilsClass==null
                          ? MenuUtils.menuUtilsClass=classForName("com.ixrotia.navigation.MenuUtils")
                          : MenuUtils.menuUtilsClass, "com.ixrotia.navigation");
  }

  /**
   * A SettingsException is logged with the item's UID and swallowed, so the item keeps whatever
   * settings it already had.
   */
  protected static void setMenuItemSettings(MenuItem menuItem, String settingsID) {
    Settings settings = null;
    try {
      settings = SettingsManager.getInstance().getSettings(settingsID);
      menuItem.setSettings(settings);
    }
    catch (SettingsException e) {
      LOG.error("MenuUtils: Error while getting settings: menuItem id = " + menuItem.getUID(), e);
      // just log it out, don't need to throw it up the chain
    }
  }

  protected static Connection getConnection() {
    // Get the pool if it is not already set
    if (connectionPool == null) {
      connectionPool = ConnectionPoolManager.getDefaultPool();
    }
    try {
       // On a timeout or SQL error the failure is only logged and null is returned, so callers
       // must check for null before using the connection.
       return connectionPool.getConnection();
    }
    catch (TimeoutException e) {
       LOG.error("MenuUtils: system too busy for connection: " + e);
    }
    catch (SQLException e) {
       LOG.error("MenuUtils: error getting connection: " + e);
    }
    return null;
  }

  protected static void closeConnection(Connection conn, boolean isBadConnection) {
    // A flagged connection goes to returnBadConnection instead of returnConnection; both rely on
    // connectionPool having been set by getConnection.
    if (isBadConnection)
      connectionPool.returnBadConnection(conn);
    else
      connectionPool.returnConnection(conn);
  }

  /**
   * Releases in reverse order of acquisition (result set, statement, connection), skipping any
   * null argument; a failed result-set close is logged and does not stop the statement or
   * connection from being released.
   */
  protected static void closeConnection(Statement statement, ResultSet resultSet, Connection connection, boolean isBadConnection) {
    if (resultSet != null) {
      try {
        resultSet.close();
      }
      catch(SQLException e) {
        LOG.error("MenuUtils: close resultSet failed: error="+e.getMessage(),e);
      }
    }
    if (statement != null)
       DBManagerUtils.closeStatement(statement);
    if (connection != null)
       closeConnection(connection, isBadConnection);
  }

  protected static void copySettings(MenuItem source, MenuItem dest) {
    String key;
    String value;
    // Copies only non-null values, overwriting matching keys in dest and leaving dest-only keys
    // untouched; source must have non-null settings.
    Iterator it = source.getSettings().keySet().iterator();
    while(it!= null && it.hasNext()) {
      key = (String)it.next();
      value = source.getSettings().getSetting(key);
      if(value!=null) {
        dest.setSetting(key, value);
      }
    }
  }

  /**
   * Turns the checked ClassNotFoundException into an unchecked error so the lookup can run inside
   * a static initialiser.
   */
  static final Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  static Class menuUtilsClass;

  /**
   * Generate a unique stringID or throw a MenuException if failed
   */
  public static String generateUniqueStringID(String stringID) throws MenuException
  {
    MenuManager menuManager = MenuManager.getInstance();
    
    // 1. return if stringID is unique
    if (menuManager.isStringIDUnique(stringID))
      return stringID;

    // 2. generate a new stringID
    String newStringID = stringID + "1";  
    // Tries suffixes 0 to 9999, so the initial "+1" value is overwritten on the first pass; for
    // "home" with "home" and "home0" taken but "home1" free, the result is "home1".
    for (int i=0; i<10000; i++)
    {
       newStringID = stringID + String.valueOf(i); 
       if (menuManager.isStringIDUnique(newStringID))
         return newStringID;
    }

    // 3. throw exception out
    throw new MenuException("cannot generated unique stringID");
 
  }

   public static boolean isMenu(MenuItem menuItem) {
    if ( "menuitem_type_menu".equals(menuItem.getType())
       ||"menuitem_type_shared_menu".equals(menuItem.getType())
       ||"menuitem_type_system_menu".equals(menuItem.getType()))
      return true;
    else
      return false; 
   }


     //   check if a menu has children 
   public static boolean hasChildren(MenuItem menuItem)
   { 
      boolean hasChildren = false;
      // Non-menu items, and menus whose child enumeration is null, count as having no children.
      if (!MenuUtils.isMenu(menuItem))
        return hasChildren;
      Menu menu = (Menu)menuItem;
      Enumeration children = menu.getMenuItems();
      if (children==null)
         return hasChildren;
      else
          return children.hasMoreElements();
   }


   public static boolean isSubMenu(MenuItem menuItem) {
    if (MenuUtils.isMenu(menuItem) && ((Menu)menuItem).isSubMenu()==true)
        return true;
    else
      return false;
   }


   public static boolean isNonSubMenu(MenuItem menuItem) {
    if (MenuUtils.isMenu(menuItem) && ((Menu)menuItem).isSubMenu()==false)
        return true;
    else
      return false;
   }

   public static boolean isSharedMenu(MenuItem menuItem) {
    // Unlike isMenu, a null item is accepted here and gives false.
    if (menuItem==null) return false;
    if("menuitem_type_shared_menu".equals(menuItem.getType()))
      return true;
    else
      return false;
   }

   public static boolean isAdministrable(MenuItem menuItem) {
     // Null is not administrable; any non-menu item is; a menu is only if it is shared or a
     // sub-menu.
     if (menuItem==null) return false;
     if(!isMenu(menuItem))
        return true;
     Menu menu = (Menu)menuItem;
     if ((MenuUtils.isSharedMenu(menu)) || (menu.isSubMenu()))
        return true;
    return false;
   }

   public static MenuItem getFirstPrintingMenuItem(Menu menu) {
     // Depth-first search in child order: a nested menu is never returned itself; its first
     // printing descendant is, and if it has none the search moves on to the next sibling. Returns
     // null when nothing prints, e.g. for a menu holding only empty non-displaying menus.
     for(Enumeration menuItems = menu.getMenuItems(); menuItems != null && menuItems.hasMoreElements();)
     {
       MenuItem item = (MenuItem)menuItems.nextElement();
       if (isMenu(item)) {
           MenuItem firstMenuItem = getFirstPrintingMenuItem((Menu)item);
           if(isPrintingElement(firstMenuItem)) {
               return firstMenuItem;
           }
       }
       else if (isPrintingElement(item))
       {
           return item;
       }
     }
  return null;
 }

   public static boolean isPrintingElement(MenuItem menuItem) {
     // Null never prints and non-menu items always do; a menu prints only when it displays content
     // or is a sub-menu.
     if (menuItem==null) return false;
     if (isMenu(menuItem)) {
        Menu menu = (Menu)menuItem;
        if(menu!= null && (menu.displayContent() || menu.isSubMenu())) {
            return true;
        }
        else
            return false;
     }
    return true;
  }
}
