package com.ixrotia.navigation;

import com.ixrotia.broadcaster.BroadcastEvent;
import com.ixrotia.broadcaster.BroadcastListener;
import com.ixrotia.broadcaster.Broadcaster;
import com.ixrotia.broadcaster.BroadcasterException;
import com.ixrotia.broadcaster.MultiArgEvent;
import com.ixrotia.broadcaster.StringEvent;
import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.common.internal.DipolarMap;
import com.ixrotia.common.listgenerator.ListGenerator;
import com.ixrotia.common.listgenerator.ListGeneratorException;
import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.common.listgenerator.SortSpecification;
import com.ixrotia.common.listgenerator.SortSpecificationGenerator;
import com.ixrotia.common.listgenerator.filter.SearchFilter;
import com.ixrotia.common.listgenerator.filter.SearchFilterGenerator;
import com.ixrotia.common.listgenerator.implementations.CollectionFilteredIterator;
import com.ixrotia.common.listgenerator.implementations.CollectionPagedIterator;
import com.ixrotia.common.website.ComparatorUtils;
import com.ixrotia.jdbc.internal.ConnectionError;
import com.ixrotia.navigation.display.MenuItemTreeManager;
import com.ixrotia.services.ServiceManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistry;
import com.ixrotia.uid.internal.UniquelyIdentifiableManager;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.FileUtils;
import com.garderen.portal.util.StringUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.collections.comparators.ReverseComparator;

/**
 * A manager for menu objects.
 */
public class MenuManager implements UniquelyIdentifiableManager, ListGenerator, SortSpecificationGenerator, SearchFilterGenerator {

	private static final LogWrapper LOG = new LogWrapper(MenuManager.class,"com.ixrotia.navigation");

	/**
	 * Returned as-is by getSupportedUIDTypes, and it cannot be modified.
	 */
	private static final Collection SUPPORTED_UID_TYPES = Collections.unmodifiableCollection(Arrays.asList(new Object[]{"Menus", "MenuItems"}));
	private static final String EVENT_MENU_ITEM_CHANGED = "MenuManager:event_menu_item_changed";
	private static final String EVENT_MENU_ITEM_DELETED = "MenuManager:event_menu_item_deleted";
	private static final String EVENT_MENU_ITEM_ADDED = "MenuManager:event_menu_item_added";
	private static final String EVENT_MENU_ITEM_STRING_ID_CHANGED = "MenuManager:event_menu_item_string_id_changed";
	private static final String PARAMS_UID = "MenuManager:uid";
	private static final String PARAMS_STRINGID = "MenuManager:stringid";
	private static final String PARAMS_TYPE = "MenuManager:type";

	private static final String SYSTEM_MENU_STRING_ID = "MenuManager:system_menu_string_id";
	private static final int INITIAL_CAPACITY = 20;
	private static final float LOAD_FACTOR = 0.65f;

	private static MenuManager menuManager;
	
	private Broadcaster broadcaster = null;
	private BroadcastListener listener = null;
	/**
	 * Both maps hold the same harness objects, keyed by UID and by string ID. Every add, remove or
	 * string ID change must update both maps. With capacity 20 and load factor 0.65, each HashMap
	 * resizes after 13 entries (20 * 0.65 = 13).
	 */
	private Map menuItemHarnessesByID = new DipolarMap(new HashMap(INITIAL_CAPACITY, LOAD_FACTOR), new HashMap(INITIAL_CAPACITY, LOAD_FACTOR));
	private Map menuItemHarnessesByStringID = new DipolarMap(new HashMap(INITIAL_CAPACITY, LOAD_FACTOR), new HashMap(INITIAL_CAPACITY, LOAD_FACTOR));
	private MenuItemHarness systemMenu;

	private static Object initializationMutex = new Object();
	private static volatile boolean initialized = false;

	/**
	 * Returns the instance of this class
	 *
	 * @return the instance of this class
	 */
	public static MenuManager getInstance() {
		// The initialized flag is set only after loadAllMenus, because loadAllMenus returns
		// without reading anything once the flag is true. Registering with the UID registry and
		// enabling harness cache usage both happen before the maps are filled. The temporary
		// menu-item images directory is deleted only on this first initialization.
		if(!initialized) {
			synchronized(initializationMutex) {
				if(!initialized) {
					menuManager = new MenuManager();
					UIDRegistry.getInstance().registerUIDManager(menuManager);
					MenuItemHarness.registerForCacheUsage();
					// This must run while initialized is still false, or the harness maps stay
					// empty.
					menuManager.loadAllMenus();
					initialized = true;
					String tempImagesDir = MenuItem.getMenuItemsTempImagesDir();
					if (tempImagesDir != null) FileUtils.delete(new File(tempImagesDir));
				}
			}
		}
		return menuManager;
	}

	/**
	 * Deletes a menu item.
	 *
	 *
	 * @param id the ID of the menu item to delete
	 */
	public void deleteMenu(String id) {
		// An unknown ID, or a harness without an item, does nothing. The harness maps are not
		// changed here.
		MenuItemHarness harness = (MenuItemHarness)menuItemHarnessesByID.get(id);
		if(harness != null) {
			MenuItem menuItem = harness.getMenuItem();
			if(menuItem != null) {
				menuItem.delete();
			}
		}
	}

	/**
	 * Removes the MenuItem being deleted from all Menus that contain it and saves those Menus
	 *
	 *
	 * @param removedID ID of the MenuItem that will be removed
	 */
	void cleanMenusDueToItemRemoval(String removedID) {
		// Menus listed in MenuItemAssociation but not found in the local maps are skipped. A
		// failed save is logged and the loop moves on to the next menu. An SQLException stops the
		// loop and marks the connection bad for closeConnection.
		Connection con = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		boolean isBadConnection = false;
		try {
			con = MenuUtils.getConnection();
			statement = con.prepareStatement("SELECT menu_id FROM MenuItemAssociation WHERE menu_item_id=?");
			statement.setString(1, removedID);
			rs = statement.executeQuery();
			while(rs.next()) {
				String parentID = rs.getString(1);
				Menu menu = getMenuByID(parentID);
				if(menu != null) {
					menu.forgetMenuItemHarness(removedID);
					try {
						menu.save();
					}
					catch(MenuException me) {
						LOG.error(new StringBuffer().append("[MenuManager].[cleanMenusDueToItemRemoval] Error during cleaning of relationships of MenuItem ").append(removedID).append(" from Menu ").append(parentID).toString(), me);
					}
				}
			}
		} catch (SQLException e) {
			isBadConnection = true;
			LOG.error(new StringBuffer().append("[MenuManager].[cleanMenusDueToItemRemoval] Error during cleaning of relationships of MenuItem ").append(removedID).toString(), e);
		} finally {
			if (rs != null) {
				DBManagerUtils.closeResultSet(rs);
			}
			if (statement != null) {
				DBManagerUtils.closeStatement(statement);
			}
			if (con != null) {
				MenuUtils.closeConnection(con, isBadConnection);
			}
		}
	}

	/**
	 * @return all menus that shouldn't be shared.
	 */
	public Enumeration getNonSharedMenus() {
		// Only the "menuitem_type_menu" type is included. Each matching harness is asked for its
		// item, and harnesses returning null are skipped.
		Vector v = new Vector(20);
		Iterator iter = menuItemHarnessesByID.values().iterator();
		if(iter != null) {
			while(iter.hasNext()) {
				MenuItemHarness harness = (MenuItemHarness)iter.next();
				if("menuitem_type_menu".equals(harness.getType())) {
					MenuItem menu = harness.getMenuItem();
					if(menu != null) {
						v.add(menu);
					}
				}
			}
		}
		return v.elements();
	}

	/**
	 * @return all menus
	 */
	public Enumeration getAllMenus() {
		// Both plain and shared menu types are included, and null items are skipped.
		Vector v = new Vector(20);
		Iterator iter = menuItemHarnessesByID.values().iterator();
		if(iter != null) {
			while(iter.hasNext()) {
				MenuItemHarness harness = (MenuItemHarness)iter.next();
				if("menuitem_type_menu".equals(harness.getType()) || "menuitem_type_shared_menu".equals(harness.getType())) {
					MenuItem menu = harness.getMenuItem();
					if(menu != null) {
						v.add(menu);
					}
				}
			}
		}
		return v.elements();
	}

	/**
	 * @return all shared menus
	 */
	public Enumeration getAllSharedMenus() {
		// Only shared menus are included. getList pages through this result.
		Vector v = new Vector(20);
		Iterator iter = menuItemHarnessesByID.values().iterator();
		if(iter != null) {
			while(iter.hasNext()) {
				MenuItemHarness harness = (MenuItemHarness)iter.next();
				if("menuitem_type_shared_menu".equals(harness.getType())) {
					MenuItem menu = harness.getMenuItem();
					if(menu != null) {
						v.add(menu);
					}
				}
			}
		}
		return v.elements();
	}

	/**
	 * Retrieves the MenuItemHarness with the given ID
	 *
	 *
	 * @param uid 	The ID
	 *
	 * @return the MenuItemHarness
	 */
	MenuItemHarness getMenuItemHarness(String uid) {
		return (MenuItemHarness)menuItemHarnessesByID.get(uid);
	}

	/**
	 * Creates a MenuItemHarness to represent <CODE>item</CODE>
	 *
	 *
	 * @param item	the <CODE>MenuItem</CODE> to represent
	 *
	 * @return the MenuItemHarness
	 */
	MenuItemHarness createMenuItemHarness(MenuItem item) {
		// Returns the existing harness unchanged when one is already registered for the item's
		// UID. In that case neither map is touched.
		MenuItemHarness harness = getMenuItemHarness(item.getUID());
		if(harness == null) {
			harness = new MenuItemHarness(item);
			menuItemHarnessesByID.put(harness.getUID(), harness);
			menuItemHarnessesByStringID.put(harness.getStringID(), harness);
		}
		return harness;
	}

	/**
	 * Retrieves a menu by ID
	 *
	 *
	 * @param id 	the ID of the menu to retrieve
	 *
	 * @return the Menu with the given ID or <code>null</code> if menu not found
	 */
	public Menu getMenuByID(String id) {
		Menu menu = null;
		if(id != null) {
			MenuItemHarness harness = getMenuItemHarness(id);
			if(harness != null) {
				MenuItem item = harness.getMenuItem();
				if(item instanceof Menu) {
					menu = (Menu)item;
				}
			}
		}
		return menu;
	}

	/**
	 * Retrieves a menu by ID
	 *
	 *
	 * @param id 			the ID of the menu to retrieve
	 * @param forceReload 	not used
	 *
	 * @return the Menu with the given ID or <code>null</code> if menu not found
	 */
	public Menu getMenuByID(String id, boolean forceReload) {
		// forceReload is ignored. Unlike the one-argument version, the harness is always released
		// before its item is fetched.
		Menu menu = null;
		if(id != null) {
			MenuItemHarness harness = getMenuItemHarness(id);
			if(harness != null) {
				harness.release();
				MenuItem item = harness.getMenuItem();
				if(item instanceof Menu) {
					menu = (Menu)item;
				}
			}
		}
		return menu;
	}

	/**
	 * Retrieves a menu by StringID
	 *
	 *
	 * @param stringID 	the StringID of the menu to retrieve
	 *
	 * @return the Menu with the given StringID or <code>null</code> if menu not found
	 */
	public Menu getMenuByStringID(String stringID) {
		Menu menu = null;
		if(stringID != null) {
			MenuItemHarness harness = (MenuItemHarness)menuItemHarnessesByStringID.get(stringID);
			if(harness != null) {
				MenuItem item = harness.getMenuItem();
				if(item instanceof Menu) {
					menu = (Menu)item;
				}
			}
		}
		return menu;
	}

	/**
	 * Creates a menu.
	 *
	 *
	 * @param stringID		the string ID to assign to the menu (must be unique)
	 * @param title			the title to assign to the menu
	 * @param description	the menu's description
	 * @param linkType		the menu's link type
	 * @param linkReference	the menu's link reference
	 *
	 * @return the new <CODE>SharedMenu</CODE>
	 * @throws MenuException	if the StringID is not unique
	 */
	public SharedMenu createSharedMenu(String stringID, String title, String description, String linkType, String linkReference) throws MenuException {
		return createSharedMenu(null, stringID, title, description, linkType, linkReference);
	}

	/**
	 * Creates a menu with the given UID
	 *
	 *
	 * @param uid				the UID to assign to the new menu
	 * @param stringID			the string ID to assign to the new menu
	 * @param title				the title to assign to the new menu
	 * @param description		the description to assign to the new menu
	 * @param linkType			the link type to assign to the new menu
	 * @param linkReference		the link reference to assign to the new menu
	 *
	 * @return the new <CODE>SharedMenu</CODE>
	 */
	SharedMenu createSharedMenu(String uid, String stringID, String title, String description, String linkType, String linkReference) throws MenuException {
		// The uniqueness check queries the MenuItem table. On failure it throws before any harness
		// is created or any event is announced.
		if(!isStringIDUnique(stringID)) {
			throw new MenuException(new StringBuffer().append("StringID [").append(stringID).append("] is not unique").toString());
		}
		SharedMenu menu = new SharedMenu(uid, stringID, title, description, "menuitem_type_shared_menu", linkType, linkReference, null);
		createMenuItemHarness(menu);
		announceAddition(menu);
		return menu;
	}

	/**
	 * Creates a submenu.
	 *
	 *
	 * @param stringID		the string ID to assign to the menu (must be unique)
	 * @param title			the title to assign to the menu
	 * @param description	the menu's description
	 * @param linkType		the menu's link type
	 * @param linkReference	the menu's link reference
	 *
	 * @return the new <CODE>SharedMenu</CODE>
	 */
	public SharedMenu createSharedSubMenu(String stringID, String title, String description, String linkType, String linkReference) throws MenuException {
		try {
			SharedMenu sharedMenu = createSharedMenu(stringID, title, description, linkType, linkReference);
			sharedMenu.subMenu(true);
			sharedMenu.save();
			return sharedMenu;
		}
		catch(MenuException e) {
			throw e;
		}
	}

	/**
	 * Creates a menu.
	 *
	 *
	 * @param stringID		the string ID to assign to the menu (must be unique)
	 * @param linkType		the menu's link type
	 * @param linkReference	the menu's link reference
	 * @return the new menu
	 * @throws MenuException	if the StringID is not unique
	 */
	public Menu createMenu(String stringID, String linkType, String linkReference) throws MenuException {
		// Only a non-unique string ID is thrown. A MenuException from the Menu constructor is
		// logged, and null is returned.
		Menu result = null;
		if (! getInstance().isStringIDUnique(stringID))
			throw new MenuException(new StringBuffer().append("StringID [").append(stringID).append("] is not unique").toString());
		try {
			result = new Menu(stringID, "menuitem_type_menu", linkType, linkReference, null);
			createMenuItemHarness(result);
			announceAddition(result);
		}
		catch (MenuException ex) {
			LOG.error("MenuManager: Cannot create menu.", ex);
		}
		return result;
	}

	/**
	 * These variants skip the string ID uniqueness check and return null when construction fails.
	 */
	protected Menu createMenu(String stringID, String linkType, String linkReference, String parentID) {
		Menu result = null;
		try {
			result = new Menu(stringID, "menuitem_type_menu", linkType, linkReference, parentID);
			createMenuItemHarness(result);
			announceAddition(result);
		}
		catch (MenuException ex) {
			LOG.error("MenuManager: Cannot create menu.", ex);
		}
		return result;
	}

	protected Menu createMenu(String stringID, String title, String description, String linkType, String linkReference, String parentID) {
		Menu result = null;
		try {
			result = new Menu(stringID, title, description, "menuitem_type_menu", linkType, linkReference, parentID);
			createMenuItemHarness(result);
			announceAddition(result);
		}
		catch (MenuException ex) {
			LOG.error("MenuManager: Cannot create menu.", ex);
		}
		return result;
	}

	/**
	 * Creates a menu with the given UID
	 *
	 *
	 * @param uid		the UID to assign to the new menu
	 * @param stringID	the string ID to assign to the new menu
	 * @param title		the title to assign to the new menu
	 * @param description	the description to assign to the new menu
	 * @param linkType		the link type to assign to the new menu
	 * @param linkReference	the link reference to assign to the new menu
	 *
	 * @return the new menu
	 */
	Menu createMenu(String uid, String stringID, String title, String description, String linkType, String linkReference, String parentID) {
		Menu result = null;
		try {
			result = new Menu(uid, stringID, title, description, "menuitem_type_menu", linkType, linkReference, parentID);
			createMenuItemHarness(result);
			announceAddition(result);
		} catch (MenuException ex) {
			LOG.error("MenuManager: Cannot create menu.", ex);
		}
		return result;
	}

	/**
	 * Creates a menu.
	 *
	 *
	 * @param stringID		the string ID to assign to the menu (must be unique)
	 * @param title			the title to assign to the menu
	 * @param description	the menu's description
	 * @param linkType		the menu's link type
	 * @param linkReference	the menu's link reference
	 *
	 * @return the new menu
	 * @throws MenuException	if the StringID is not unique
	 */
	public Menu createMenu(String stringID, String title, String description, String linkType, String linkReference) throws MenuException {
		if (! getInstance().isStringIDUnique(stringID)) {
			throw new MenuException(new StringBuffer().append("StringID [").append(stringID).append("] is not unique").toString());
		} else {
			return createMenu(stringID, title, description, linkType, linkReference, null);
		}
	}

	/**
	 * Creates a menu with the default properties (type = menu, link type = spacer, link reference = none).
	 *
	 *
	 * @return the new menu
	 */
	public Menu createMenu() {
		Menu result = null;
		try {
			result = new Menu("menuitem_type_menu", "linktype_spacer", "none", null);
			createMenuItemHarness(result);
			announceAddition(result);
		} catch (MenuException ex) {
			LOG.error("MenuManager: Cannot create menu.", ex);
		}
		return result;
	}

	/**
	 * Creates a submenu.
	 *
	 *
	 * @param stringID		the string ID to assign to the menu
	 * @param title			the title to assign to the menu
	 * @param description	the menu's description
	 * @param linkType		the menu's link type
	 * @param linkReference	the menu's link reference
	 *
	 * @return the new Menu
	 */
	protected Menu createSubMenu(String stringID, String title, String description, String linkType, String linkReference, String parentID) throws MenuException {
		// Converts a null result from createMenu into a MenuException. The menu is saved only
		// after it has been marked as a submenu.
		Menu menu = createMenu(stringID, title, description, linkType, linkReference, parentID);
		if(menu != null) {
			menu.subMenu(true);
			menu.save();
		}
		else {
			throw new MenuException("MenuManager.createSubMenu: unable to create submenu.");
		}
		return menu;
	}

	/**
	 * The system menu's harness is cached in a field after the first lookup. If no harness exists
	 * under SYSTEM_MENU_STRING_ID, one is created, retyped as a system menu, saved, and looked up
	 * again by string ID.
	 */
	public Menu getSystemMenu() {
		Menu sysMenu = null;
		if(systemMenu == null) {
			systemMenu = (MenuItemHarness)menuItemHarnessesByStringID.get(SYSTEM_MENU_STRING_ID);
			if(systemMenu == null) {
				try {
					sysMenu = createMenu(SYSTEM_MENU_STRING_ID, "linktype_page", "");
					sysMenu.setType("menuitem_type_system_menu");
					sysMenu.save();
					systemMenu = (MenuItemHarness)menuItemHarnessesByStringID.get(SYSTEM_MENU_STRING_ID);
				}
				catch(MenuException e) {
					LOG.error("MenuManager:getSystemMenu:Error creating system menu", e);
				}
			}
		}
		return systemMenu == null ? null : (Menu)systemMenu.getMenuItem();
	}

	/**
	 * @return the <CODE>MenuItem</CODE> with the given ID
	 *
	 * @throws UIDException if not found
	 */
	public UniquelyIdentifiable getObjectFromUID(String uid) throws UIDException {
		// Throws for a null uid, an unknown uid, or a harness whose item is null.
		MenuItem menuItem = null;
		if (uid != null) {
			MenuItemHarness harness = getMenuItemHarness(uid);
			if (harness!=null) {
				menuItem = harness.getMenuItem();
			}
		}
		if (menuItem==null) {
			throw new UIDException(new StringBuffer().append("Cannot get object with id = ").append(uid).append("").toString());
		}
		return menuItem;
	}

	/**
	 * Deletes a menu with the given ID.
	 *
	 *
	 * @param uid	the ID of the menu to delete
	 */
	public void deleteObjectFromUID(String uid) throws UIDException {
		deleteMenu(uid);
	}

	/**
	 * @return a collection of the supported types ("Menus", "MenuItems")
	 */
	public Collection getSupportedUIDTypes() {
		return SUPPORTED_UID_TYPES;
	}

	/**
	 * Purges all menus.
	 */
	public void purgeDatabase() {
		// Rows are deleted from MenuItem and then from MenuItemAssociation on the same connection.
		// The first statement is closed before the variable is reused, so finally closes only the
		// second. Only database rows are removed; the harness maps are not changed.
		Connection con = null;
		PreparedStatement statement = null;
		boolean isBadConnection = false;
		try {
			con = MenuUtils.getConnection();
			statement = con.prepareStatement("DELETE FROM MenuItem");
			statement.execute();
			DBManagerUtils.closeStatement(statement);
			statement = con.prepareStatement("DELETE FROM MenuItemAssociation");
			statement.execute();
		} catch (SQLException e) {
			isBadConnection = true;
			LOG.error(new StringBuffer().append("MenuManager:purgeDatabase, error = ").append(e.getMessage()).toString(), e);
		} finally {
			if (statement != null) {
				DBManagerUtils.closeStatement(statement);
			}
			if (con != null) {
				MenuUtils.closeConnection(con, isBadConnection);
			}
		}
	}

	/**
	 * Purges a given menu.
	 *
	 *
	 * @param stringID	the Stringid of the menu to delete
	 */
	protected void purgeMenuItem(String stringID) {
		// Deletes only the MenuItem row with this string ID, and the harness maps are not changed.
		Connection con = null;
		PreparedStatement statement = null;
		boolean isBadConnection = false;
		try {
			con = MenuUtils.getConnection();
			statement = con.prepareStatement("DELETE FROM MenuItem WHERE string_id=?");
			statement.setString(1,stringID);
			statement.execute();
		} catch (SQLException e) {
			isBadConnection = true;
			LOG.error(new StringBuffer().append("MenuManager:purgeMenuItem:error purging menuItem with Stringid=").append(stringID).append(":e=").append(e.getMessage()).toString(), e);
		} finally {
			if (statement != null) {
				DBManagerUtils.closeStatement(statement);
			}
			if (con != null) {
				MenuUtils.closeConnection(con, isBadConnection);
			}
		}
	}

	/**
	 * Loads all menus - fills the harness maps with the menus' IDs, string IDs and types
	 */
	private void loadAllMenus() {
		// This runs only during singleton construction, and later calls do nothing. Each harness
		// gets only the id, string ID and type columns. If an SQLException occurs partway, the
		// rows read so far stay in the maps, the error is logged, and getInstance still marks the
		// manager initialized.
		if (!initialized) {
			Connection con = null;
			PreparedStatement statement = null;
			ResultSet resultSet = null;
			boolean isBadConnection = false;
			try {
				con = MenuUtils.getConnection();
				statement = con.prepareStatement("SELECT id, string_id, type FROM MenuItem");
				resultSet = statement.executeQuery();
				while(resultSet.next()) {
					String id = resultSet.getString(1);
					String stringID = resultSet.getString(2);
					MenuItemHarness harness = new MenuItemHarness(id, stringID, resultSet.getString(3));
					menuItemHarnessesByID.put(id, harness);
					menuItemHarnessesByStringID.put(stringID, harness);
				}
			} catch (SQLException e) {
				isBadConnection = true;
				LOG.error(new StringBuffer().append("MenuManager:loadAllMenus failed: error=").append(e.getMessage()).toString(), e);
			} finally {
				MenuUtils.closeConnection(statement, resultSet, con, isBadConnection);
			}
		}
	}

	/**
	 * Checks to see if the given StringID is unique.
	 *
	 *
	 * @param stringID	the Stringid to be tested
	 * @return true if the given StringID is unique
	 * @throws MenuException if the database lookup fails.
	 */
	protected boolean isStringIDUnique(String stringID) throws MenuException {
		// Returns true when no MenuItem row has this string ID. Both SQLException and
		// ConnectionError become MenuException, but only an SQLException marks the connection bad.
		Connection con = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		boolean isBadConnection = false;
		try {
			con = MenuUtils.getConnection();
			statement = con.prepareStatement("SELECT string_id FROM MenuItem WHERE string_id = ?");
			statement.setString(1, stringID);
			resultSet = statement.executeQuery();
			if (! resultSet.next())
				return true;
			else
				return false;
		} catch (SQLException e) {
			isBadConnection = true;
			throw new MenuException(e.getMessage());
		} catch (ConnectionError err) {
			throw new MenuException(err.getMessage());
		} finally {
			MenuUtils.closeConnection(statement, resultSet, con, isBadConnection);
		}
	}

	/** Singleton. */
	protected MenuManager() {
		// A missing broadcaster service is logged, and the manager is still constructed without a
		// listener. In that case events from other instances never reach this one.
		try {
			Broadcaster b = getBroadcaster();
			listener = new MenuBroadcastListener();
			b.addListener(EVENT_MENU_ITEM_CHANGED, listener);
			b.addListener(EVENT_MENU_ITEM_ADDED, listener);
			b.addListener(EVENT_MENU_ITEM_DELETED, listener);
			b.addListener(EVENT_MENU_ITEM_STRING_ID_CHANGED, listener);
		} catch (BroadcasterException e) {
			LOG.error(new StringBuffer().append("[MenuManager] Listener not installed due to exception.").toString(), e);
		}
	}

	protected void changeMenuStringID(String menuUID) {
		changeMenuStringID(menuUID, true);
	}


	/**
	 * Order matters here. The entry under the old string ID is removed before synchronizeData
	 * replaces the harness's string ID, and then the harness is put back under the new one.
	 * Removing after the sync would leave the old key behind. The broadcast listener passes false,
	 * so handling a received change does not send another event.
	 */
	protected void changeMenuStringID(String menuUID, boolean announceChange) {
		MenuItemHarness harness = getMenuItemHarness(menuUID);
		if(harness != null) {
			harness.release();
			menuItemHarnessesByStringID.remove(harness.getStringID());
			MenuItem item = harness.getMenuItem();
			harness.synchronizeData(item);
			menuItemHarnessesByStringID.put(harness.getStringID(), harness);
			if(announceChange) {
				announceStringIDChange(item);
			}
		}
	}

	/**
	 * Deletes the <CODE>MenuItemHarness</CODE> with the given ID
	 *
	 *
	 * @param id 	the ID of the <CODE>MenuItemHarness</CODE> to delete
	 */
	void deleteMenuItemHarness(String id) {
		// The string ID entry is removed using the harness's current string ID after release.
		MenuItemHarness harness = (MenuItemHarness)menuItemHarnessesByID.remove(id);
		if(harness != null) {
			harness.release();
			menuItemHarnessesByStringID.remove(harness.getStringID());
		}
	}

	/**
	 * Type and string ID are sent with the UID so receivers can index the new harness under both
	 * keys.
	 */
	void announceAddition(MenuItem menu) {
		Hashtable params = new Hashtable();
		params.put(PARAMS_UID, menu.getUID());
		params.put(PARAMS_STRINGID, menu.getStringID());
		params.put(PARAMS_TYPE, menu.getType());
		announce(EVENT_MENU_ITEM_ADDED, params);
	}

	void announceChange(MenuItem menuItem) {
		announce(EVENT_MENU_ITEM_CHANGED, menuItem.getUID());
	}

	void announceDeletion(MenuItem menuItem) {
		announce(EVENT_MENU_ITEM_DELETED, menuItem.getUID());
	}

	void announceStringIDChange(MenuItem menuItem) {
		announce(EVENT_MENU_ITEM_STRING_ID_CHANGED, menuItem.getUID());
	}

	/**
	 * A string ID change does not invalidate the menu tree cache, but every other event does.
	 * Cache invalidation still runs when sending the event fails.
	 */
	private void announce(String event, String uid) {
		try {
			Broadcaster b = getBroadcaster();
			b.send(new StringEvent(event, uid));
		} catch (BroadcasterException e) {
			LOG.error(new StringBuffer().append(event).append(" event not sent").toString(), e);
		}
		if(!EVENT_MENU_ITEM_STRING_ID_CHANGED.equals(event)) {
			MenuItemTreeManager.getInstance().invalidateAllCache();
		}
	}

	/**
	 * Additions travel as a MultiArgEvent carrying UID, string ID and type, because receivers
	 * build a new harness from exactly these three values without a database read. The tree cache
	 * is always invalidated here.
	 */
	private void announce(String event, Hashtable params) {
		try {
			Broadcaster b = getBroadcaster();
			b.send(new MultiArgEvent(event, params));
		} catch (BroadcasterException e) {
			LOG.error(new StringBuffer().append(event).append(" event not sent").toString(), e);
		}
		MenuItemTreeManager.getInstance().invalidateAllCache();
	}

	/**
	 * The first non-null broadcaster service is cached. While the service is missing, each call
	 * looks it up again and throws.
	 */
	private Broadcaster getBroadcaster() throws BroadcasterException {
		if (broadcaster==null) {
			ServiceManager s = ServiceManager.getServiceManager("broadcaster");
			broadcaster = (Broadcaster)s.getDefaultService();
			if (broadcaster == null) {
				throw new BroadcasterException("can't get broadcaster service");
			}
		}
		return broadcaster;
	}

	public void promoteAdminMenuItems() {
		promoteAdminMenuItems("system_context_menu");
		promoteAdminMenuItems("site_context_menu");
	}

	/**
	 * The harness is marked as an admin menu item before release, then its item is fetched. The
	 * cast assumes the item under this string ID is a Menu. Unknown string IDs are ignored.
	 */
	private void promoteAdminMenuItems(String stringID) {
		MenuItemHarness harness = (MenuItemHarness)menuItemHarnessesByStringID.get(stringID);
		if(harness != null) {
			harness.markAsAdminMenuItem();
			harness.release();
			Menu menu = (Menu)harness.getMenuItem();
			menu.promoteAdminMenuItems();
		}
	}

    public PagedIterator getList(Collection sortSpecifications, Collection filters, int rowsPerPage) throws ListGeneratorException {
        String fieldToSortOn = "sort_by_title";
        boolean sortAscending = true;

        // Accepts at most one SortSpecification. A null or empty collection means title,
        // ascending. The field name is lowercased, so "SORT_BY_COUNT" is accepted as
        // "sort_by_count".
        if (sortSpecifications != null && sortSpecifications.size() > 1) {
            throw new IllegalArgumentException("This ListGenerator implementation will only support a single sort specification.");
        }

        if (sortSpecifications != null && sortSpecifications.size() == 1) {
            Object sortSpecification = sortSpecifications.iterator().next();
            if (!(sortSpecification instanceof SortSpecification)) {
                throw new IllegalArgumentException("sortSpecifications argument to getList(Collection,Collection,int) must contain only SortSpecification objects.");
            }
            fieldToSortOn = ((SortSpecification) sortSpecification).getFieldName().toLowerCase();
            sortAscending = ((SortSpecification) sortSpecification).isAscendingSort();
        }

        if (!(fieldToSortOn.equals("sort_by_title") || fieldToSortOn.equals("sort_by_count"))) {
            throw new IllegalArgumentException("This ListGenerator implementation will only support sorting on Title or Count.");
        }
        return getList(fieldToSortOn, sortAscending, filters, rowsPerPage);
    }

    /**
     * Unlike the collection overload, this comparison is case-sensitive. Only shared menus are
     * listed. They are sorted first and then filtered, so filtering keeps the sorted order.
     */
    public PagedIterator getList(String fieldToSortOn, boolean sortAscending, Collection filters, int rowsPerPage) throws ListGeneratorException {
        if (fieldToSortOn == null) {
            //Default sort...
            fieldToSortOn = "sort_by_title";
        } else if (!(fieldToSortOn.equals("sort_by_title") || fieldToSortOn.equals("sort_by_count"))) {
            throw new IllegalArgumentException("This ListGenerator implementation will only support sorting on Title or Count.");
        }

        Comparator comparator = ComparatorUtils.getComparator(fieldToSortOn, "Menus", null);

        List allMenuObjects = new LinkedList();
        for (Enumeration enumeration = MenuManager.getInstance().getAllSharedMenus(); enumeration.hasMoreElements(); ) {
        	allMenuObjects.add(enumeration.nextElement());
        }

        // Descending order is produced by reversing the comparator, not by reversing the list.
        if (!sortAscending) {
            comparator = new ReverseComparator(comparator);
        }
        Collections.sort(allMenuObjects, comparator);
        return new CollectionPagedIterator(new CollectionFilteredIterator(allMenuObjects, filters), rowsPerPage);
    }

    public SortSpecification getSortSpecification(String sortField, boolean isAscending) {
        return new SortSpecification(sortField, isAscending);
    }

    public SearchFilter getSearchFilter(String searchTerm, String searchProperty) {
        return (SearchFilter)new MenuSearchFilter(searchTerm, searchProperty);
    }

	public static class MenuSearchFilter implements SearchFilter {

        String searchTerm;
        String searchProperty;

        public MenuSearchFilter(String searchTerm, String searchProperty) {
            this.searchTerm = searchTerm;
            this.searchProperty = searchProperty;
        }

        public String getSearchTerm() {
            return searchTerm;
        }

        public String getSearchProperty() {
            return searchProperty;
        }

        /**
         * A null or empty term accepts every object. Otherwise the term is matched
         * case-insensitively as a substring of the title or the description, with a null field
         * treated as "". For example, "Home" matches the title "My homepage". A non-MenuItem is
         * logged and rejected.
         */
        public boolean accept(Object obj) {
            boolean accept = false;
            try {
                MenuItem item = (MenuItem) obj;
                if (! StringUtils.isEmpty(searchTerm)) {
                    String caseInsensitiveSearchTerm = searchTerm.toLowerCase();
                    String title = item.getTitle();
                    if (title != null) {
                        title = title.toLowerCase();
                    }
                    else {
                        title = "";
                    }
                     String description = item.getDescription();
                    if (description != null) {
                        description = description.toLowerCase();
                    }
                    else {
                        description = "";
                    }
                    accept = (title.indexOf(caseInsensitiveSearchTerm) != -1) || (description.indexOf(caseInsensitiveSearchTerm) != -1);
				}
				else {
					accept = true;
				}
			} catch (ClassCastException e) {
				LOG.error(new StringBuffer().append("MenuManager$MenuSearchFilter.accept: Unable to cast Object, ").append(obj).append(", to a MenuItem instance.").toString(), e);
			}
			return accept;
		}
	}

	/**
	 * Applies menu events to this instance's harness maps. Any exception, including a cast failure
	 * on an unexpected event class, is logged and not rethrown.
	 */
	private class MenuBroadcastListener implements BroadcastListener {
		public void broadcastReceived(BroadcastEvent ev) {
			try {
				String eventType = ev.getEventType();
				if (EVENT_MENU_ITEM_DELETED.equals(eventType)) {
					StringEvent event = (StringEvent) ev;
					LOG.debug(new StringBuffer().append("MenuManager got event: ").append(eventType).append(" ").append(event.getArg()).toString());
 					deleteMenuItemHarness(event.getArg());
				}
				else if (EVENT_MENU_ITEM_ADDED.equals(eventType)) {
					MultiArgEvent event = (MultiArgEvent) ev;
					Hashtable params = event.getArgs();
					String uid = (String)params.get(PARAMS_UID);
					String stringID = (String)params.get(PARAMS_STRINGID);
					String type = (String)params.get(PARAMS_TYPE);
					LOG.debug(new StringBuffer().append("MenuManager got event: ").append(eventType).append(" ").append(uid).toString());
					// A new harness replaces any existing entry under the same UID and string ID.
					MenuItemHarness harness = new MenuItemHarness(uid, stringID, type);
					menuItemHarnessesByID.put(harness.getUID(), harness);
					menuItemHarnessesByStringID.put(harness.getStringID(), harness);
				}
				else if (EVENT_MENU_ITEM_CHANGED.equals(eventType)) {
					StringEvent event = (StringEvent) ev;
					LOG.debug(new StringBuffer().append("MenuManager got event: ").append(eventType).append(" ").append(event.getArg()).toString());
					// Only release is called on a known harness. Map entries are left as they are,
					// and unknown UIDs are ignored.
					MenuItemHarness harness = getMenuItemHarness(event.getArg());
					if(harness != null)
						harness.release();
				}
				else if(EVENT_MENU_ITEM_STRING_ID_CHANGED.equals(eventType)) {
					StringEvent event = (StringEvent)ev;
					LOG.debug(new StringBuffer().append("MenuManager got event: ").append(eventType).append(" ").append(event.getArg()).toString());
					changeMenuStringID(event.getArg(), false);
				}
			} catch (Exception e) {
				LOG.error("exception while handling event", e);
			}
		}
	}

	private static class InverseComparator implements Comparator {

    	private Comparator comparator = null;

    	public InverseComparator(Comparator comparator) {
    		this.comparator = comparator;
    	}

    	public int compare(Object o1, Object o2) {
    		return comparator.compare(o2, o1);
    	}
    }
}
