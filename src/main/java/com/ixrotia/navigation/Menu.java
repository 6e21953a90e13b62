/*
 * Keeps a menu's child items as an ordered list in memory and mirrors that order into the
 * MenuItemAssociation table. Children are held as harnesses from the shared MenuManager, in two
 * collections: a table keyed by UID for lookup and a Vector whose index is the display position.
 * Creation methods check that the string ID is unique, insert one association row at the end
 * position, cache the harness and announce the change. Reordering and removal edit the in-memory
 * lists, and storeAllMenuItemAssociations rewrites every association row for this menu in one
 * transaction. Cloning and the replace methods combine these steps to copy children or swap a
 * child for a new menu or shared menu.
 */
package com.ixrotia.navigation;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.i18n.utils.DuplicationUtil;
import com.ixrotia.repository.RepositoryElement;
import com.ixrotia.settings.Settings;
import com.ixrotia.site.SiteManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.internal.DuplicationNotSupportedException;
import com.garderen.portal.log.LogWrapper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class Menu extends MenuItem implements RepositoryElement {

	/**
	 * Holds the Class object once classForName has resolved it, so the logger set up below reuses
	 * it instead of looking it up again.
	 */
	static Class menuClass;

	private static final LogWrapper LOG = new LogWrapper(menuClass == null ? (menuClass = classForName("com.ixrotia.navigation.Menu")) : menuClass, "com.ixrotia.navigation");

	/**
	 * Settings key for the sub-menu flag; the value is stored as the string "true" or "false".
	 */
	protected static final String SETTING_SUB_MENU = "menu_setting_submenu";
	protected static final String SETTING_DISPLAY_CONTENT = "menu_setting_display_content";
	/**
	 * Initial capacity for both child collections; they still grow past this.
	 */
	protected static final int OPTIMAL_STORAGE_SIZE = 20;

	/**
	 * Taken from the singleton when the object is built and used for harness lookup and change
	 * announcements.
	 */
	private MenuManager manager = MenuManager.getInstance();
	/**
	 * Maps child UID to its harness; it must hold the same harnesses as orderedMenuItemHarnesses,
	 * which gives them their order.
	 */
	private Hashtable menuItemHarnesses = new Hashtable(OPTIMAL_STORAGE_SIZE);
	private Vector orderedMenuItemHarnesses = new Vector(OPTIMAL_STORAGE_SIZE);

	/**
	 * The item's own data is saved first, then the child order is written, so the association rows
	 * always match the in-memory list at the time of the call.
	 */
	public void save() throws MenuException {
		super.save();
		storeAllMenuItemAssociations();
	}

	/**
	 * Only direct children cached on this menu can be saved this way; an unknown id or a harness
	 * with no item raises MenuException.
	 */
	public void saveMenuItem(String id) throws MenuException {
		MenuItem menuItem = null;
		MenuItemHarness mih = (MenuItemHarness) menuItemHarnesses.get(id);
		if (mih != null) {
			menuItem = mih.getMenuItem();
		}
		if (menuItem == null) {
			throw new MenuException("Menu:saveMenuItem: menuItem with id='" + id + "' is not contained within this menu");
		}
		menuItem.save();
	}

	/**
	 * Turns auto-commit off so that the delete and the re-insert of this menu's rows commit or
	 * roll back together. On any SQL error the work is rolled back and a MenuException is thrown.
	 * The finally block restores auto-commit before closing, and it marks the connection as bad if
	 * restoring fails.
	 */
	private void storeAllMenuItemAssociations() throws MenuException {
		Connection con = null;
		MenuManager mm = MenuManager.getInstance();
		boolean isBadConnection = false;
		try {
			con = MenuUtils.getConnection();

			if (con.getAutoCommit()) {
				con.setAutoCommit(false);
			}

			deleteMenuItemAssociations(con);
			storeMenuItemAssociations(con);
			con.commit();
		} catch (SQLException sqle) {
			isBadConnection = true;
			try {
				con.rollback();
			} catch (SQLException rollback) {
				LOG.error("Menu:save - error rolling back transaction", sqle);
				throw new MenuException("Menu:save - error rolling back transaction: SQL ERROR=" + rollback.getMessage());
			}
			LOG.error("Menu:save - error saving menu associations", sqle);
			throw new MenuException("Menu:save - error saving menu associations: SQL ERROR=" + sqle.getMessage());
		} finally {
			try {
				resetConnection(con);
			} catch (SQLException sqle) {
				isBadConnection = true;
				throw new MenuException(sqle.getMessage());
			} finally {
				MenuUtils.closeConnection(con, isBadConnection);
			}
		}
	}

	/** Reset connection parameters		
	 */
	private void resetConnection(Connection con) throws SQLException {
		// A null connection, which happens when getConnection failed, leaves nothing to reset.
		if (con == null) {
			return;
		}

		// resetting connection parameters
		try {
			con.setAutoCommit(true);
		} catch (SQLException e) {
			// If the driver's message contains this phrase, the change is refused while a
			// transaction is open, so pending work is committed and the switch is tried again; any
			// other error is rethrown.
			String sreason = e.getMessage().toLowerCase();
			if (sreason.indexOf("set chained command not allowed") == -1) {
				throw e;
			} else {
				// must have autocommit off, commit() and try again
				con.commit();
				con.setAutoCommit(true);
			}
		}
	}

	/**
	 * Only the exact string "true" counts; a missing or null setting gives false.
	 */
	public boolean displayContent() {
		String displayContent = getSettings().getSetting(SETTING_DISPLAY_CONTENT);

		if ("true".equals(displayContent)) {
			return true;
		}

		return false;
	}

	public void setDisplayContent(boolean displayContent) {
		if (displayContent) {
			getSettings().setSetting(SETTING_DISPLAY_CONTENT, "true");
		} else {
			getSettings().setSetting(SETTING_DISPLAY_CONTENT, "false");
		}
	}

	/**
	 * Enumerates in display order; the elements are MenuItem objects, as cloneChildren casts them.
	 */
	public Enumeration getMenuItems() {
		return new MenuItemEnumeration(orderedMenuItemHarnesses.elements());
	}

	public MenuItem getMenuItemByID(String id) {
		MenuItemHarness mih = (MenuItemHarness) menuItemHarnesses.get(id);
		if (mih == null) return null;
		return mih.getMenuItem();
	}

	/**
	 * Linear scan in display order that returns the first child whose string ID matches, or null
	 * if none does.
	 */
	public MenuItem getMenuItemByStringID(String stringID) {
		Enumeration enumeration = orderedMenuItemHarnesses.elements();
		while (enumeration.hasMoreElements()) {
			MenuItemHarness mih = (MenuItemHarness) enumeration.nextElement();
			if (mih.getStringID().equals(stringID)) {
				return mih.getMenuItem();
			}
		}
		return null;
	}

	/**
	 * Vector.get throws ArrayIndexOutOfBoundsException for a negative index or one at or beyond
	 * size(), so either case returns null.
	 */
	public MenuItem getMenuItem(int position) {
		MenuItemHarness mih = null;
		try {
			mih = (MenuItemHarness) orderedMenuItemHarnesses.get(position);
		} catch (ArrayIndexOutOfBoundsException me) {
			// do nothing
			return null;
		}
		return mih.getMenuItem();
	}

	/**
	 * New items get the plain menu item type and this menu's UID as parent;
	 * placeNewlyCreatedMenuItem then appends them at the end.
	 */
	public MenuItem createMenuItem(String stringID, String title, String description, String linkType, String linkReference) throws MenuException {
		if (!MenuManager.getInstance().isStringIDUnique(stringID)) {
			throw new MenuException("StringID [" + stringID + "] is not unique");
		}
		MenuItem menuItem = new MenuItem(stringID, title, description, "menuitem_type_menuitem", linkType, linkReference, this.getUID());
		placeNewlyCreatedMenuItem(menuItem);
		return menuItem;
	}

	/*
	 * package 
	 */
	MenuItem createMenuItem(String uid, String stringID, String title, String description, String linkType, String linkReference) throws MenuException {
		if (!MenuManager.getInstance().isStringIDUnique(stringID)) {
			throw new MenuException("StringID [" + stringID + "] is not unique");
		}
		MenuItem menuItem = new MenuItem(uid, stringID, title, description, "menuitem_type_menuitem", linkType, linkReference, this.getUID());
		placeNewlyCreatedMenuItem(menuItem);
		return menuItem;
	}

	/**
	 * The position passed is the current child count, so a menu with 3 children gets its new row
	 * at position 3. The row is inserted before the harness is cached, so if the insert fails
	 * nothing is cached or announced.
	 */
	protected void placeNewlyCreatedMenuItem(MenuItem menuItem) throws MenuException {
		if (menuItem != null) {
			makeMenuItemAssociation(menuItem, menuItemHarnesses.size());
			cacheMenuItem(manager.createMenuItemHarness(menuItem));

			announceMenuAdded(menuItem);
		} else {
			throw new MenuException("Failed to created MenuItem: menu item is null");
		}
	}

	/**
	 * Announces the new item, marks this menu as updated, then announces the change to this menu.
	 */
	private void announceMenuAdded(MenuItem menuItem) {
		manager.announceAddition(menuItem);
		this.setLastUpdate(true);
		manager.announceChange(this);
	}

	/**
	 * Drops the harness from both collections without touching the database or announcing
	 * anything.
	 */
	void forgetMenuItemHarness(String id) {
		MenuItemHarness mih = (MenuItemHarness) menuItemHarnesses.remove(id);
		if (mih != null) {
			orderedMenuItemHarnesses.remove(mih);
		}
	}

	/**
	 * Shared menus are only unlinked and never deleted, even when delete is true. Persisting the
	 * new order is best effort: a failure is logged and the change is still announced. An unknown
	 * id does nothing.
	 */
	public void removeMenuItem(String id, boolean delete) {
		MenuItemHarness mih = (MenuItemHarness) menuItemHarnesses.remove(id);
		if (mih != null) {
			orderedMenuItemHarnesses.remove(mih);
			MenuItem menuItem = mih.getMenuItem();
			if (delete) {
				// don't delete if it's a sharedmenu
				if (!"menuitem_type_shared_menu".equals(menuItem.getType())) {
					menuItem.delete();
				}
			}
			try {
				storeAllMenuItemAssociations();
			} catch (Exception e) {
				LOG.error("Menu:removeMenuItem menuItemAssociation update failed: error=" + e.getMessage(), e);
			}
			manager.announceChange(this);
		}
	}

	public void removeMenuItem(String id) {
		removeMenuItem(id, true);
	}

	/**
	 * Matches by harness UID and returns the zero-based index, for example 2 for the third child;
	 * an id that is absent raises MenuException rather than returning -1.
	 */
	public int getPosition(String menuItemID) throws MenuException {
		if (menuItemID == null) {
			throw new MenuException("Menu:getPosition -- null menu item id is not allowed");
		}

		Enumeration e = orderedMenuItemHarnesses.elements();
		int count = 0;
		while (e.hasMoreElements()) {
			MenuItemHarness mih = (MenuItemHarness) e.nextElement();
			if (menuItemID.equals(mih.getUID())) {
				return count;
			}
			count++;
		}
		throw new MenuException("Menu:getPosition -- The specified menu item [id = " + menuItemID + "] does not exist on menu");
	}

	/**
	 * Returns the size of the menu.
	 */
	public int size() {
		return orderedMenuItemHarnesses.size();
	}

	/**
	 * Determines whether the menu item is first on the menu.
	 * 
	 * @param menuItemID  the id of the menu item that may be first
	 * @throws MenuException
	 */
	public boolean isFirst(String menuItemID) throws MenuException {
		return (getPosition(menuItemID) == 0);
	}

	/**
	 * Determines whether the menu item is second on the menu if there exists a 
	 * required menu.  Otherwise, determines whether the menu item is first.
	 * 
	 * @param menuItemID  the id of the menu item that may be secondish
	 * @param siteID      the siteID to which this request belongs
	 * @throws MenuException
	 */
	public boolean isFirstExceptForLocked(String menuItemID, String siteID) throws MenuException {
		if (siteID == null) {
			return isFirst(menuItemID);
		}

		SharedMenu lockedBlock = null;
		try {
			lockedBlock = SiteManager.getInstance().getSite(siteID).getRequiredMenu();
		} catch (UIDException e) {
			// do nothing
		}
		if (lockedBlock == null) {
			return isFirst(menuItemID);
		}

		try {
			this.getPosition(lockedBlock.getUID());
		} catch (MenuException e) {
			return isFirst(menuItemID);
		}

		// Reached only when the required menu is among this menu's children.
		int lockedPosition = SiteManager.getInstance().getSite(siteID).getRequiredMenuPosition();

		if (lockedPosition == 1) {
			return isFirst(menuItemID);
		}

		return (getPosition(menuItemID) == 1);
	}

	/*
	 * Determines whether the menu item is last on the menu.
	 */
	public boolean isLast(String menuItemID) throws MenuException {
		return (getPosition(menuItemID) == (size() - 1));
	}

	/**
	 * Mirrors isFirstExceptForLocked. A required-menu position of 0 means the real last index is
	 * used; otherwise the required menu is taken to occupy the end. With 5 children, the item at
	 * index 3 is then treated as last.
	 */
	public boolean isLastExceptForLocked(String menuItemID, String siteID) throws MenuException {
		if (siteID == null) {
			return isLast(menuItemID);
		}

		SharedMenu lockedBlock = null;
		try {
			lockedBlock = SiteManager.getInstance().getSite(siteID).getRequiredMenu();
		} catch (UIDException e) {
			// do nothing
		}
		if (lockedBlock == null) {
			return isLast(menuItemID);
		}

		try {
			this.getPosition(lockedBlock.getUID());
		} catch (MenuException e) {
			return isLast(menuItemID);
		}

		int lockedPosition = SiteManager.getInstance().getSite(siteID).getRequiredMenuPosition();

		if (lockedPosition == 0) {
			return isLast(menuItemID);
		}

		return (getPosition(menuItemID) == (size() - 2));
	}

	/**
	 * Valid positions run from 0 to size() inclusive. The harness is removed first and then
	 * re-inserted. With 4 children, moving one to position 4 leaves 3 after the removal, and since
	 * 4 > 3 it is appended at index 3. If the harness was not in the list, nothing is removed and
	 * it is inserted at the given index. Only the in-memory order changes; the rows are rewritten
	 * on the next save.
	 */
	public void setPosition(String menuItemID, int position) throws com.ixrotia.navigation.MenuException {

		if (menuItemID == null) {
			throw new MenuException("Menu:setPosition -- null menu item id is not allowed");
		}

		// Confirm that the menu item exists.
		MenuItemHarness mih = (MenuItemHarness) menuItemHarnesses.get(menuItemID);

		if (mih == null) {
			throw new MenuException("Menu:setPosition -- -- The specified menu item [id = " + menuItemID + "] does not exist on menu");
		}

		// Confirm that the new position is in range.
		if (position > orderedMenuItemHarnesses.size() || position < 0) {
			throw new MenuException("Menu:setPosition -- specified position [" + position + "] is out of range.");
		}

		boolean removed = orderedMenuItemHarnesses.removeElement(mih);

		if (removed && position > orderedMenuItemHarnesses.size()) {
			orderedMenuItemHarnesses.add(mih);
		} else {
			orderedMenuItemHarnesses.insertElementAt(mih, position);
		}

	}

	/**
	 * Create a new stand-alone menu, that is, no sub-menu.
	 */
	public Menu createMenu(String stringID, String linkType, String linkReference) throws MenuException {
		if (!MenuManager.getInstance().isStringIDUnique(stringID)) {
			throw new MenuException("StringID [" + stringID + "] is not unique");
		}
		Menu menu = MenuManager.getInstance().createMenu(stringID, linkType, linkReference, this.getUID());
		placeNewlyCreatedMenuItem(menu);
		return menu;
	}

	/**
	 * Create a new stand-alone menu, that is, no sub-menu.
	 */
	public Menu createMenu(String stringID, String title, String description, String linkType, String linkReference) throws MenuException {
		if (!MenuManager.getInstance().isStringIDUnique(stringID)) {
			throw new MenuException("StringID [" + stringID + "] is not unique");
		}
		Menu menu = MenuManager.getInstance().createMenu(stringID, title, description, linkType, linkReference, this.getUID());
		placeNewlyCreatedMenuItem(menu);
		return menu;
	}

	/**
	 * Create a new stand-alone menu, that is, no sub-menu.
	 */
	Menu createMenu(String uid, String stringID, String title, String description, String linkType, String linkReference) throws MenuException {
		Menu menu = MenuManager.getInstance().createMenu(uid, stringID, title, description, linkType, linkReference, this.getUID());
		placeNewlyCreatedMenuItem(menu);
		return menu;
	}

	/** 
	 * Create a new sub-menu, that is, a new set of MenuItems.
	 */
	public Menu createSubMenu(String stringID, String linkType, String linkReference) throws MenuException {
		if (!MenuManager.getInstance().isStringIDUnique(stringID)) {
			throw new MenuException("StringID [" + stringID + "] is not unique");
		}
		return createSubMenu(stringID, null, null, linkType, linkReference);
	}

	/** 
	 * Create a new sub-menu, that is, a new set of MenuItems.
	 */
	public Menu createSubMenu(String stringID, String title, String description, String linkType, String linkReference) throws MenuException {
		if (!MenuManager.getInstance().isStringIDUnique(stringID)) {
			throw new MenuException("StringID [" + stringID + "] is not unique");
		}
		Menu menu = MenuManager.getInstance().createSubMenu(stringID, title, description, linkType, linkReference, getUID());
		placeNewlyCreatedMenuItem(menu);
		return menu;
	}

	/** 
	 * Create a new stand-alone menu.
	 */
	public Menu createMenu() throws MenuException {
		Menu menu = MenuManager.getInstance().createMenu();
		placeNewlyCreatedMenuItem(menu);
		return menu;
	}

	/** 
	 * Create a new sub-menu.
	 */
	public Menu createSubMenu() throws MenuException {
		Menu menu = createMenu();
		menu.subMenu(true);
		menu.save();
		return menu;
	}

	/**
	 * Add a shared menu directly to this menu's cache, then tells the change listeners.
	 */
	public void addSharedMenu(SharedMenu sharedMenu) {
		// Only caches the harness from the manager and does not insert an association row; the
		// next storeAllMenuItemAssociations call writes it along with the rest.
		cacheMenuItem(manager.getMenuItemHarness(sharedMenu.getUID()));

		announceMenuAdded(sharedMenu);
	}

	/**
	 * Add a shared menu directly to a menu at the specified position, then tells the change listeners.
	 */
	public void addSharedMenuAtPosition(SharedMenu sharedMenu, int position) throws com.ixrotia.navigation.MenuException {

		addMenuItemAtPosition(sharedMenu, position);
	}

	/**
	 * Add a MenuItem directly to a menu at the specified position, then tells the change listeners.
	 */
	public void addMenuItemAtPosition(MenuItem menuItem, int position) throws com.ixrotia.navigation.MenuException {

		// The harness goes into the lookup table first because setPosition rejects UIDs not found
		// there. If setPosition fails, the entry is removed again only when it was not already
		// present, so an existing child stays cached. An existing child is moved rather than
		// duplicated. The change is announced for the added item, and the association rows are not
		// written here.
		MenuItemHarness mih = manager.getMenuItemHarness(menuItem.getUID());
		Object previous = menuItemHarnesses.put(mih.getUID(), mih);
		try {
			setPosition(menuItem.getUID(), position);
		} catch (MenuException me) {
			if (previous == null) {
				menuItemHarnesses.remove(mih.getUID());
			}
			throw me;
		}
		manager.announceChange(menuItem);
	}

	/**
	 * True if the menu is really a submenu in it's container
	 */
	public boolean isSubMenu() {
		// Same rule as displayContent: only the exact string "true" counts.
		String subMenu = getSettings().getSetting(SETTING_SUB_MENU);
		return "true".equals(subMenu);
	}

	public void subMenu(boolean subMenu) {
		if (subMenu) {
			getSettings().setSetting(SETTING_SUB_MENU, "true");
		} else {
			getSettings().setSetting(SETTING_SUB_MENU, "false");
		}
	}

	/**
	 * Cache all children of this menu
	 */
	protected void loadSubItems() {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Hashtable harnesses = new Hashtable(20);
		boolean isBadConnection = false;
		try {
			con = MenuUtils.getConnection();
			ps = con.prepareStatement("SELECT menu_item_id FROM MenuItemAssociation WHERE menu_id = ? ORDER BY menu_item_position");
			ps.setString(1, getUID());
			rs = ps.executeQuery();

			while (rs.next()) {

				MenuItemHarness mih = manager.getMenuItemHarness(rs.getString(1));

				if (mih != null) {
					cacheMenuItem(mih);
				}
			}
		} catch (SQLException e) {
			isBadConnection = true;
			LOG.error("MenuManager:loadMenuItems: error=" + e.getMessage(), e);
		} finally {
			MenuUtils.closeConnection(ps, rs, con, isBadConnection);
		}
	}

	/**
	 * Clones Menu and all it children.
	 * @return The cloned <code>MenuItem</code>.
	 */
	public Object clone() {
		String newID = null;
		Menu menu = null;

		try {
			newID = MenuUtils.generateUniqueStringID(this.getStringID() + "_clone");
			menu = cloneMe(newID);
			if (menu == null) return null;

			MenuUtils.copySettings(this, menu);
			cloneChildren(menu);
			menu.save();
		} catch (MenuException me) {
			LOG.error("MenuItem:clone -- error cloning MenuItem", me);
		}
		return menu;
	}

	/**
	 * Clones the menu item and adds the clone to the given Menu.
	 */
	private void cloneAndAdd(MenuItem menuItem, Menu menu) {
		// The clone is saved with its new parent before placeNewlyCreatedMenuItem writes its
		// association row and caches it on the target menu; errors are logged and the item is
		// skipped.
		MenuItem newMenuItem = (MenuItem) menuItem.clone();
		newMenuItem.setParentID(menu.getUID());
		try {
			newMenuItem.save();
			placeNewlyCreatedMenuItem(newMenuItem);
		} catch (MenuException me) {
			LOG.error("MenuItem:cloneAndAdd -- error cloning MenuItem", me);
		}
	}

	/**
	 * Clones children of a Menu into another Menu.
	 * @param menu - Menu to clone children into.
	 */
	protected void cloneChildren(Menu menu) {
		// Shared menus and non-sub-menu menus are flattened: their own children are cloned
		// straight into the target, not the container itself. Every other child, sub-menus
		// included, is cloned as a whole. The cast expects any child matching those two checks to
		// be a Menu.
		Enumeration e = getMenuItems();
		while (e != null && e.hasMoreElements()) {
			MenuItem menuItem = (MenuItem) e.nextElement();
			if (MenuUtils.isSharedMenu(menuItem) || MenuUtils.isNonSubMenu(menuItem)) {
				Enumeration ee = ((Menu) menuItem).getMenuItems();
				while (ee.hasMoreElements()) {
					MenuItem mi = (MenuItem) ee.nextElement();
					menu.cloneAndAdd(mi, menu);
				}
			} else {
				menu.cloneAndAdd(menuItem, menu);
			}
		}
	}

	/**
	 * Returns a newly created Menu that is a clone of this Menu.
	 * @param stringID - The new stringID of the cloned Menu.
	 * @return A newly created, cloned Menu, null if any errors occur.
	 */
	private Menu cloneMe(String stringID) {
		Menu menu = null;
		try {
			// Shared menus are recreated with their title and description. Other menus are created
			// from the link fields only, and their language bundles are then copied from this UID
			// to the new one.
			if (this.getType().equals("menuitem_type_shared_menu")) {
				menu = MenuManager.getInstance().createSharedMenu(stringID, this.getTitle(), this.getDescription(), this.getLinkType(), this.getLinkReference());
				if (menu == null) {
					LOG.error("Menu:cloneMe -- error cloning SharedMenu");
				}
			} else {
				menu = MenuManager.getInstance().createMenu(stringID, this.getLinkType(), this.getLinkReference());
				if (menu == null) {
					LOG.error("MenuItem:clone -- error cloning Menu");
					return null;
				}
				try {
					// If duplicating the language bundles is not supported, the error is logged
					// and cloning continues without them.
					DuplicationUtil.duplicateI18N(this.getUID(), menu.getUID());
				} catch (DuplicationNotSupportedException dnse) {
					LOG.error("MenuItem:clone -- error cloning Menu language bundles; cloning will contine", dnse);
				}
				if (this.getType().equals("menuitem_type_shared_menu")) {
					menu.setLinkType("linktype_empty");
				}
			}
		} catch (MenuException me) {
			LOG.error("MenuItem:cloneMe -- error cloning Menu", me);
		}
		return menu;
	}

	protected Menu(String stringID, String type, String linkType, String linkReference, String parentID) throws MenuException {
		super(stringID, "", "", type, linkType, linkReference, parentID);
	}

	/**
	 * No string ID is given, and title and description start empty.
	 */
	protected Menu(String type, String linkType, String linkReference, String parentID) throws MenuException {
		super(null, "", "", type, linkType, linkReference, parentID);
	}

	protected Menu(String stringID, String title, String description, String type, String linkType, String linkReference, String parentID) throws MenuException {
		super(stringID, title, description, type, linkType, linkReference, parentID);
	}

	protected Menu(String uid, String stringID, String title, String description, String type, String linkType, String linkReference, String parentID) throws MenuException {
		super(uid, stringID, title, description, type, linkType, linkReference, parentID);
	}

	/**
	 * Used by replaceMenuItemWithMenu, which sets the ID, string ID, settings and type after
	 * construction.
	 */
	protected Menu() {
	}

	/**
	 * Returns null when the id is not a child or is already a menu. The new sub-menu reuses the
	 * item's UID and settings under a fresh string ID, and the manager's cached harness is swapped
	 * for it. The position is read before forgetMenuItemHarness because getPosition fails once the
	 * harness is gone; the new menu is then put back at that same index.
	 */
	public Menu replaceMenuItemWithMenu(String menuItemID) throws MenuException {
		MenuItem menuItemToReplace = getMenuItemByID(menuItemID);

		if (menuItemToReplace == null) {
			return null;
		}

		if (MenuUtils.isMenu(menuItemToReplace)) {
			return null;
		}

		String stringID = MenuUtils.generateUniqueStringID(menuItemToReplace.getStringID());

		Settings settings = menuItemToReplace.getSettings();

		Menu newMenu = new Menu();
		newMenu.setID(menuItemID);
		newMenu.setStringID(stringID);
		newMenu.setSettings(settings);
		newMenu.setType("menuitem_type_menu");
		newMenu.subMenu(true);
		newMenu.save();

		// delete the menuItemHarness in the cache
		manager.deleteMenuItemHarness(menuItemID);

		// add the newMenu to the cache
		manager.createMenuItemHarness(newMenu);

		// add newMenu to parent
		int index = getPosition(menuItemID);
		forgetMenuItemHarness(menuItemID);
		addMenuItemAtPosition(newMenu, index);

		return newMenu;
	}

	/**
	 * Returns null for an unknown id or one that is already a shared menu. A new shared menu is
	 * built holding a copy of the item, and it takes the item's place. With [A, B, C] and B
	 * replaced, the position is 1; adding gives [A, B, C, S], removing B gives [A, C, S] and
	 * stores those rows, and setPosition gives [A, S, C] in memory.
	 */
	public SharedMenu replaceMenuItemWithSharedMenu(String menuItemID, String navBlockTitle, String navBlockDescription) throws MenuException {

		MenuItem menuItemToReplace = getMenuItemByID(menuItemID);

		if (menuItemToReplace == null) {
			return null;
		}

		if (MenuUtils.isSharedMenu(menuItemToReplace)) {
			return null;
		}

		MenuManager menuManager = MenuManager.getInstance();

		String newID = MenuUtils.generateUniqueStringID(menuItemToReplace.getStringID());
		SharedMenu newSharedMenu = menuManager.createSharedMenu(newID, navBlockTitle, navBlockDescription, "linktype_nav_block", newID);

		int position = getPosition(menuItemID);
		addSharedMenu(newSharedMenu);
		// Each call to generateUniqueStringID gives its own ID, so the copied item does not reuse
		// the shared menu's string ID.
		newSharedMenu.createMenuItem(
			MenuUtils.generateUniqueStringID(menuItemToReplace.getStringID()),
			menuItemToReplace.getTitle(),
			menuItemToReplace.getDescription(),
			menuItemToReplace.getLinkType(),
			menuItemToReplace.getLinkReference()
		);

		newSharedMenu.save();
		removeMenuItem(menuItemID);
		setPosition(newSharedMenu.getUID(), position);

		return newSharedMenu;
	}

	/**
	 * The child must be a sub-menu that is not shared, or a MenuException is thrown. A shared menu
	 * is built holding a new sub-menu with the same fields, and the old sub-menu's children are
	 * cloned into it. The shared menu goes in at the old position before the old sub-menu is
	 * removed: with [A, S, C], inserting N at 1 gives [A, N, S, C], and removing S gives [A, N,
	 * C].
	 */
	public SharedMenu replaceSubMenuWithSharedMenu(String subMenuID, String navBlockTitle, String navBlockDescription) throws MenuException {

		MenuItem menuItemToReplace = getMenuItemByID(subMenuID);

		if (menuItemToReplace == null) {
			return null;
		}

		if (MenuUtils.isSharedMenu(menuItemToReplace)) {
			return null;
		}

		if (!MenuUtils.isSubMenu(menuItemToReplace)) {
			throw new MenuException("menuItem must be a sub-menu");
		}

		MenuManager menuManager = MenuManager.getInstance();

		String newID = MenuUtils.generateUniqueStringID(menuItemToReplace.getStringID());
		SharedMenu newSharedSubMenu = menuManager.createSharedMenu(newID, navBlockTitle, navBlockDescription, "linktype_nav_block", newID);
		Menu newSubMenu = newSharedSubMenu.createSubMenu(
			MenuUtils.generateUniqueStringID(menuItemToReplace.getStringID()),
			menuItemToReplace.getTitle(),
			menuItemToReplace.getDescription(),
			menuItemToReplace.getLinkType(),
			menuItemToReplace.getLinkReference()
		);

		newSharedSubMenu.save();

		Menu menuToReplace = (Menu) menuItemToReplace;
		menuToReplace.cloneChildren(newSubMenu);

		addSharedMenuAtPosition(newSharedSubMenu, getPosition(subMenuID));
		removeMenuItem(subMenuID);

		return newSharedSubMenu;
	}

	/**
	 * Inserts a single association row with the given position and the item's type. An SQL failure
	 * is logged and turned into a MenuException.
	 */
	private void makeMenuItemAssociation(MenuItem menuItem, int position) throws MenuException {
		Connection con = null;
		PreparedStatement ps = null;
		boolean isBadConnection = false;
		try {
			con = MenuUtils.getConnection();

			String sql = "INSERT INTO MenuItemAssociation (menu_id, menu_item_id, menu_item_position, menu_item_type) VALUES (?, ?, ?, ?)";
			ps = con.prepareStatement(sql);
			ps.setString(1, this.getUID());
			ps.setString(2, menuItem.getUID());
			ps.setInt(3, position);
			ps.setString(4, menuItem.getType());
			ps.execute();

		} catch (SQLException e) {
			isBadConnection = true;
			LOG.error("Menu:MakeMenuItemAssociation -- cannot create new association", e);
			throw new MenuException("MakeMenuItemAssociation -- cannot create new association.");
		} finally {
			if (ps != null) {
				DBManagerUtils.closeStatement(ps);
			}
			if (con != null) {
				MenuUtils.closeConnection(con, isBadConnection);
			}
		}
	}

	/**
	 * Deletes every non-shared child, then removes all association rows for this menu. The
	 * in-memory lists are not cleared.
	 */
	private void removeMenuItems() {
		Enumeration e = getMenuItems();
		while (e.hasMoreElements()) {
			MenuItem menuItem = (MenuItem) e.nextElement();
			if (!"menuitem_type_shared_menu".equals(menuItem.getType())) {
				menuItem.delete();
			}
		}
		deleteMenuItemAssociations();
	}

	/**
	 * Deletes this menu item from memory and persistent storage.  
	 * Any subsequent actions on a MenuItem object after it has been deleted 
	 * are not warranted and may result in unexpected behavior.
	 */
	public void delete() {
		super.delete();
		removeMenuItems();
	}

	/**
	 * Stored the given MenuItem harness in the cache.
	 * @param mih the harness to cache
	 */
	private void cacheMenuItem(MenuItemHarness mih) {
		menuItemHarnesses.put(mih.getUID(), mih);
		orderedMenuItemHarnesses.add(mih);
	}

	/**
	* Delete all subitems of the current menu.
	* 
	* Note: does not delete them, just removes associations 
	* so that they cannot be seen by way of associations.
	*/
	protected void deleteMenuItemAssociations() {
		Connection con = null;
		boolean isBadConnection = false;

		con = MenuUtils.getConnection();
		try {
			deleteMenuItemAssociations(con);
		} catch (SQLException sqle) {
			isBadConnection = true;
			LOG.error("Menu:deleteMenuItemAssociations - error removing menu item associations from database.", sqle);
		} finally {
			MenuUtils.closeConnection(con, isBadConnection);
		}
	}

	/**
	 * The caller owns the connection and any transaction; only the statement is closed here.
	 */
	private void deleteMenuItemAssociations(Connection conn) throws SQLException {

		PreparedStatement ps = null;

		try {
			ps = conn.prepareStatement("DELETE FROM MenuItemAssociation WHERE menu_id=?");
			ps.setString(1, this.getUID());
			ps.execute();
		} finally {
			if (ps != null) {
				DBManagerUtils.closeStatement(ps);
			}
		}
	}

	/**
	 * Iterates over a copy because entries are removed from the original Vector during the loop.
	 * The emptied list is then stored, so no association rows remain. The children themselves are
	 * not deleted.
	 */
	void removeAllChildren() {
		Vector _tempVector = (Vector) orderedMenuItemHarnesses.clone();
		Enumeration e = _tempVector.elements();
		while (e.hasMoreElements()) {
			MenuItemHarness mh = (MenuItemHarness) e.nextElement();
			menuItemHarnesses.remove(mh.getUID());
			orderedMenuItemHarnesses.remove(mh);
		}

		try {
			storeAllMenuItemAssociations();
		} catch (MenuException me) {
			LOG.error("[Menu].[removeAllChildren] Error during children clearance.", me);
		}

		manager.announceChange(this);

	}

	/**
	 * One insert per cached harness, numbered from 0 in display order: [X, Y] writes X at 0 and Y
	 * at 1. This expects the old rows to have been deleted first on the same connection.
	 */
	private void storeMenuItemAssociations(Connection con) throws SQLException {
		Enumeration e = orderedMenuItemHarnesses.elements();
		int count = 0;
		PreparedStatement ps = null;
		String sql = "INSERT INTO MenuItemAssociation (menu_id, menu_item_id, menu_item_position, menu_item_type) VALUES (?, ?, ?, ?)";
		try {
			ps = con.prepareStatement(sql);

			while (e != null && e.hasMoreElements()) {
				MenuItemHarness mih = (MenuItemHarness) e.nextElement();
				ps.setString(1, this.getUID());
				ps.setString(2, mih.getUID());
				ps.setInt(3, count++);
				ps.setString(4, mih.getType());
				ps.execute();
			}
		} finally {
			if (ps != null) {
				DBManagerUtils.closeStatement(ps);
			}
		}

	}

	/**
	 * Goes depth first through the tree: each harness is marked and released, then any child that
	 * is a Menu is processed recursively.
	 */
	void promoteAdminMenuItems() {
		Iterator iter = orderedMenuItemHarnesses.iterator();
		while (iter.hasNext()) {
			MenuItemHarness harness = (MenuItemHarness) iter.next();
			harness.markAsAdminMenuItem();
			harness.release();
			MenuItem item = harness.getMenuItem();
			if (item instanceof Menu) {
				Menu menu = (Menu) item;
				menu.promoteAdminMenuItems();
			}
		}
	}

	/**
	 * Turns a ClassNotFoundException into NoClassDefFoundError, which is unchecked and so can be
	 * thrown from the static logger initializer.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
