package com.garderen.portal.website.admin.internal.consolemenu;

import com.ixrotia.authorization.Permissionable;
import com.ixrotia.authorization.Principal;
import com.ixrotia.common.website.AuthorizationUtils;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.site.Site;
import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.cache.LiveUntilUnusedStrategy;
import com.garderen.portal.cache.NoSuchCacheException;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.website.admin.external.component.ComponentException;
import com.garderen.portal.website.admin.external.control.AdminContext;
import com.garderen.portal.website.admin.external.control.Console;
import com.garderen.portal.website.admin.external.control.WindowState;
import com.garderen.portal.website.admin.internal.component.AdminComponentConfiguration;
import com.garderen.portal.website.admin.internal.component.ComponentImpl;
import com.garderen.portal.website.admin.internal.component.ComponentRegistry;
import com.garderen.portal.website.admin.internal.component.LinkConfig;
import com.garderen.portal.website.admin.internal.component.MenuConfig;
import com.garderen.portal.website.admin.internal.component.MenuItemConfig;
import com.garderen.portal.website.admin.internal.component.MenuRefConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.naming.NamingException;

/**
 * Singleton that keeps the console menu tree in the AdminConsoleMenuItems and
 * AdminConsoleMenuItemOrdering tables. It serves the tree through a cache region holding a single
 * entry: the root item with all its descendants. Writes go to the database and then invalidate
 * that entry, so the next read goes back to the cache's data source.
 */
public class ConsoleMenuManager {
	private static final LogWrapper LOG = new LogWrapper(ConsoleMenuManager.class, "com.garderen.portal.website.admin.internal.consolemenu");

	private static volatile ConsoleMenuManager instance;

	private Cache rootCache;
	private static final String CACHE_REGION_ID = "com.garderen.portal.website.admin.internal.consolemenu.ConsoleMenuManager.cache";
	/**
	 * One hour in milliseconds: 1000 * 60 * 60 = 3,600,000.
	 */
	private static final long DEFAULT_CACHE_TTL = 1000 * 60 * 60;
	private static long cacheTTL;

	/**
	 * Static well-known ID of the root menu entry.
	 */
	protected static final String ROOT_MENU_ITEM_ID = "epi.consolemenu.root";

	public static ConsoleMenuManager getInstance() {
		// Created lazily. The lock is taken only while no instance exists, and null is checked
		// again inside it so two racing callers build only one.
		if (instance == null) {
			synchronized (ConsoleMenuManager.class) {
				if (instance == null) {
					instance = new ConsoleMenuManager();
				}
			}
		}
		return instance;
	}

	private ConsoleMenuManager() {
		try {
			// The property is in seconds, so "300" gives 300,000 ms. When the property is unset,
			// parseLong(null) also throws NumberFormatException, so unset and non-numeric values
			// both fall back to the default. cacheTTL is static and is overwritten here.
			String tmpCto = System.getProperty("com.garderen.portal.website.admin.internal.console.ConsoleMenuManager.caching.ttl");
			cacheTTL = Long.parseLong(tmpCto) * 1000;
		} catch (NumberFormatException nfe) {
			cacheTTL = DEFAULT_CACHE_TTL;
		}

		try {
			CacheFactory cacheFactory = (CacheFactory) new PortalInitialContext().lookup(CacheFactory.CONTEXT_URI);

			try {
				try {
					// The region is reused if it is already registered. Only when none exists is
					// it created, with the TTL strategy and the factory's broadcasting strategy.
					rootCache = cacheFactory.getCache(CACHE_REGION_ID);
				} catch (NoSuchCacheException nsce) {
					List strategyList = new ArrayList();
					strategyList.add(new LiveUntilUnusedStrategy(cacheTTL));
					strategyList.add(cacheFactory.createBroadcastingStrategy());
					rootCache = cacheFactory.createCache(CACHE_REGION_ID, strategyList, new ConsoleMenuItemCacheDataSource());
				}
			} catch (CacheException cce) {
				LOG.warning("ConsoleMenuManager: Fatal Error retrieving Cache from CacheFactory", cce);
			}

		} catch (NamingException ne) {
			LOG.error("ConsoleMenuManager: Fatal Error retrieving CacheFactory", ne);
		}

		// assure that a root ConsoleMenuItem exists
		if (getRoot() == null) {
			// This runs after the cache is set up because getRoot reads from it. A null parent
			// stores the root with a null parentID and skips sibling resequencing.
			createRootConsoleMenuItem();
		}
	}

	/**
	 * Creates and saves the root {@link ConsoleMenuItem} in the console
	 * framework.
	 */
	private void createRootConsoleMenuItem() {
		LOG.debug("ConsoleMenuManager.createRootConsoleMenuItem: [id:" + ROOT_MENU_ITEM_ID + "]");
		ConsoleMenuItemImpl root = new ConsoleMenuItemImpl(ROOT_MENU_ITEM_ID);
		root.setDefaultTitle("Root");
		root.setBundleID("vgnsystemcomponent");
		root.setTitleKey("menu.root");
		root.setSequence(0);
		saveMenuItem(root, null);
	}

	/**
	 * Returns the root {@link ConsoleMenuItem} from the cache. If it cannot be
	 * retrieved, this will return null.
	 * 
	 * @return a <code>ConsoleMenuItemImpl</code> representing the root entry in
	 *         the menu hierarchy
	 */
	protected ConsoleMenuItemImpl getRoot() {
		ConsoleMenuItemImpl consoleMenuItem = null;

		try {
			// The whole tree hangs off this one key, so invalidating it drops every cached item at
			// once. Returns null when the cache throws.
			consoleMenuItem = (ConsoleMenuItemImpl) rootCache.get(ROOT_MENU_ITEM_ID);
		} catch (CacheException cEx) {
			LOG.debug("ConsoleMenuManager.getRoot(): Could not retrieve menu item from cache", cEx);
		}

		return consoleMenuItem;
	}

	/**
	 * Invalidate the cache.
	 */
	private void invalidateCache() {
		try {
			// Only the root key is held, so this drops the whole cached tree. Errors are logged
			// and otherwise ignored.
			rootCache.invalidate(ROOT_MENU_ITEM_ID);
		} catch (CacheException cex) {
			LOG.info("ConsoleMenuManager.getRoot(): Exception thrown whilst invalidating cache", cex);
		}
	}

	/**
	 * Returns a menu structure for the entire console.
	 * 
	 * @return the menu structure entire console
	 */
	public ConsoleMenu getConsoleMenu() {
		ConsoleMenu consoleMenu = null;

		// A new item is built from the root rather than handing out the cached one. The root's
		// children become the top-level menus; the root itself is not part of the result.
		ConsoleMenuItemImpl rootClone = new ConsoleMenuItemImpl(getRoot());
		consoleMenu = new ConsoleMenuImpl(rootClone.getMenuItems());
		return consoleMenu;
	}

	/**
	 * Retrieve a {@link ConsoleMenuItem}, from a structure rooted at
	 * <code>top</code>.
	 * 
	 * @param id
	 *            the ID of the menu item to return.
	 * @param top
	 *            the top level menu item from which to grab the structure; or
	 *            <code>null</code> to grab the entire structure.
	 * @return the {@link ConsoleMenuItem} with the specified ID, or
	 *         <code>null</code> if that does not exist in the specified
	 *         structure.
	 */
	public ConsoleMenuItemImpl getConsoleMenuItem(String id, ConsoleMenuItemImpl top) {
		if (id == null) {
			throw new IllegalArgumentException("can't retrieve a menu item with a null id");
		}

		// Only descendants of top are matched, never top itself, so asking for the ID of top
		// returns null. All children of a node are compared before any of them is expanded.
		// Children that have children of their own are pushed to the front of the agenda, so the
		// branch pushed last is searched first. If IDs repeat, the first one met wins.
		ArrayList agenda = new ArrayList(25);

		if (top == null) {
			top = getRoot();
		}
		agenda.add(top);

		while (agenda.size() > 0) {
			ConsoleMenuItemImpl menuItem = (ConsoleMenuItemImpl) agenda.get(0);
			agenda.remove(0);

			List children = menuItem.getMenuItems();
			Iterator it = children.iterator();
			while (it.hasNext()) {
				ConsoleMenuItemImpl child = (ConsoleMenuItemImpl) it.next();
				if (child.getID().equals(id)) {
					return child;
				} else if (child.getMenuItems().size() > 0) {
					agenda.add(0, child);
				}
			}
		}

		return null;
	}

	/**
	 * Retrieve a {@link ConsoleMenuItem}'s parent, from a structure rooted at
	 * <code>top</code>.
	 * 
	 * @param id
	 *            the ID of the menu item whose parent should be returned.
	 * @param top
	 *            the top level menu item from which to grab the structure; or
	 *            <code>null</code> to grab the entire structure.
	 * @return the {@link ConsoleMenuItem} parent with the child ID, or
	 *         <code>null</code> if that does not exist in the specified
	 *         structure.
	 */
	protected ConsoleMenuItemImpl getConsoleMenuItemParent(String id, ConsoleMenuItemImpl top) {
		if (id == null) {
			throw new IllegalArgumentException("can't retrieve a menu item's parent with a null id");
		}

		// Same traversal as getConsoleMenuItem, but it returns the node whose child list holds id.
		// A direct child of top yields top, and top itself has no parent here.
		ArrayList agenda = new ArrayList(25);

		if (top == null) {
			top = getRoot();
		}
		agenda.add(top);

		while (agenda.size() > 0) {
			ConsoleMenuItemImpl menuItem = (ConsoleMenuItemImpl) agenda.get(0);
			agenda.remove(0);

			List children = menuItem.getMenuItems();
			Iterator it = children.iterator();
			while (it.hasNext()) {
				ConsoleMenuItemImpl child = (ConsoleMenuItemImpl) it.next();
				if (child.getID().equals(id)) {
					return menuItem;
				} else if (child.getMenuItems().size() > 0) {
					agenda.add(0, child);
				}
			}
		}

		return null;
	}

	/**
	 * Given an {@link AdminComponentConfiguration} object from the Component
	 * Registry Service, adds (or updates) all menu content to the console menu
	 * structure. This method assumes that the specified component has just been
	 * registered with the Component Registry Service, or has been upgraded.
	 * Configuration parameters must be non-null, as well.
	 * 
	 * @param config
	 *            the configuration object retrieved form the component's XML
	 *            deployment descriptor
	 */
	public void addMenuContent(AdminComponentConfiguration config) {
		if (config == null) {
			throw new IllegalArgumentException("can't add menu content when config is null");
		}

		// Order matters. Menus come before menu refs because a ref may point to a menu added by
		// this same config. Both come before the top-level items, which go directly under root.
		ConsoleMenuItemImpl root = getRoot();
		String componentID = config.getUID();
		boolean isComponentPermissioned = (config.getPermission() != null);

		LOG.debug("ConsoleMenuManager.addMenuContent: adding/updating items for component [" + componentID + "]...");

		// first add all menus
		Iterator it = config.getConsoleMenus().iterator();
		while (it.hasNext()) {
			MenuConfig menuConfig = (MenuConfig) it.next();
			addMenu(menuConfig, config.getBundleID(), root, componentID, isComponentPermissioned);
		}

		it = config.getConsoleMenuRefs().iterator();
		while (it.hasNext()) {
			MenuRefConfig menuRefConfig = (MenuRefConfig) it.next();
			addMenuRef(menuRefConfig, config.getBundleID(), componentID, isComponentPermissioned);
		}

		it = config.getConsoleMenuItems().iterator();
		while (it.hasNext()) {
			MenuItemConfig menuItemConfig = (MenuItemConfig) it.next();
			addMenuItem(menuItemConfig, config.getBundleID(), root, componentID, isComponentPermissioned);
		}
		// Every save already invalidates the cache; this last call covers the finished state as a
		// whole.
		invalidateCache();

		LOG.debug("ConsoleMenuManager.addMenuContent: done adding/updating items for component [" + componentID + "].");
	}

	/**
	 * Given a {@link MenuConfig} object and componentID, reads the menu data
	 * from the XML deployment descriptor and adds the new menu to the framework
	 * as a child of <code>parent</code>. If a menu with the ID already exists,
	 * then the menu is updated, but not added.
	 * 
	 * @param config
	 *            the configuration object retrieved from the component's XML
	 *            deployment descriptor
	 * @param bundleID
	 * @param parent
	 *            the parent of the menu node to be added; this may be the root
	 *            node if <code>config</code> does not have a parent.
	 * @param componentID
	 * @param isComponentPermissioned
	 */
	protected void addMenu(MenuConfig config, String bundleID, ConsoleMenuItemImpl parent, String componentID, boolean isComponentPermissioned) {
		// check if menu exists
		ConsoleMenuItemImpl menu = getConsoleMenuItem(config.getID(), null);

		// if it does not, then create it
		if (menu == null) {
			// The lookup covers the whole tree, so an existing menu with this ID is reused
			// wherever it sits and gets parent as its new parent. New menus get no component ID
			// and are never marked permissionable, so getMenuItems gates them on the visibility
			// flags only.
			menu = new ConsoleMenuItemImpl(config.getID());
			menu.setComponentID(null);
			menu.setDefaultTitle(config.getTitle());
			menu.setBundleID(bundleID);
			menu.setTitleKey(config.getI18nKey());
			menu.setViewableByServerAdmins(config.isViewableByServerAdmin());
			menu.setViewableByDelegatedServerAdmins(config.isViewableByDelegatedServerAdmin());
			menu.setViewableBySiteAdmins(config.isViewableBySiteAdmin());
			menu.setViewableByDelegatedSiteAdmins(config.isViewableByDelegatedSiteAdmin());
			menu.setViewableByTeamspaceAdmins(config.isViewableByTeamspaceAdmin());
			menu.setPlaceBeforePrefs(config.getPlaceBeforeMenuUID());
			menu.setPlaceAfterPrefs(config.getPlaceAfterMenuUID());
			insertMenuItem(menu, parent);
			saveMenuItem(menu, parent);
			LOG.debug("ConsoleMenuManager.addMenu: added new menu with id [" + menu.getID() + "]" + " to menu with id [" + parent.getID() + "].");
		} else {
			// update current menu
			menu.setViewableByServerAdmins(config.isViewableByServerAdmin());
			menu.setViewableByDelegatedServerAdmins(config.isViewableByDelegatedServerAdmin());
			menu.setViewableBySiteAdmins(config.isViewableBySiteAdmin());
			menu.setViewableByDelegatedSiteAdmins(config.isViewableByDelegatedSiteAdmin());
			menu.setViewableByTeamspaceAdmins(config.isViewableByTeamspaceAdmin());
			menu.setPlaceBeforePrefs(config.getPlaceBeforeMenuUID());
			menu.setPlaceAfterPrefs(config.getPlaceAfterMenuUID());

			// the menu might have been moved to a different parent - do the
			// move in the memory representation, and note that saveMenuItem
			// takes care of the same move in the DB
			List siblings = parent.getMenuItems();
			// On this path the title, bundle and title key stay as first stored. In both branches
			// insertMenuItem drops any sibling with the same ID and renumbers the rest, and
			// saveMenuItem writes the new parentID and sibling sequences.
			if (siblings.contains(menu)) {
				siblings.remove(menu);
				insertMenuItem(menu, parent);
				LOG.debug("ConsoleMenuManager.addMenu: menu exists and its position has been updated in parent menu");
			} else {
				insertMenuItem(menu, parent);
				LOG.debug("ConsoleMenuManager.addMenu: menu exists and has been moved to new parent menu");
			}
			saveMenuItem(menu, parent);
		}

		// recurse through submenus and items
		Iterator it = config.getMenus().iterator();
		// Children attach to menu, whether it was found or created, so a moved menu brings its
		// configured content along.
		while (it.hasNext()) {
			MenuConfig subMenuConfig = (MenuConfig) it.next();
			addMenu(subMenuConfig, bundleID, menu, componentID, isComponentPermissioned);
		}
		it = config.getMenuItems().iterator();
		while (it.hasNext()) {
			MenuItemConfig menuItemConfig = (MenuItemConfig) it.next();
			addMenuItem(menuItemConfig, bundleID, menu, componentID, isComponentPermissioned);
		}
	}

	/**
	 * Given a {@link MenuRefConfig} object and componentID, looks up the
	 * already existing menu it refers to and adds the referenced menus and menu
	 * items to it. If no menu with the referenced ID exists, an error is logged
	 * and nothing is added.
	 * 
	 * @param config
	 *            the configuration object retrieved from the component's XML
	 *            deployment descriptor
	 * @param bundleID
	 * @param componentID
	 * @param isComponentPermissioned
	 */
	protected void addMenuRef(MenuRefConfig config, String bundleID, String componentID, boolean isComponentPermissioned) {
		// A ref adds content to a menu defined elsewhere, found anywhere in the tree. Nested refs
		// are resolved by their own ID, not relative to this one. If the target is missing, its
		// nested refs, menus and items are all skipped.
		ConsoleMenuItemImpl menu = getConsoleMenuItem(config.getID(), null);
		if (menu == null) {
			LOG.error("ConsoleMenuManager.addMenuRef: no menu with id [" + config.getID() + "] exists!");
			return;
		}

		// recurse through submenus and items
		Iterator it = config.getMenuRefs().iterator();
		while (it.hasNext()) {
			MenuRefConfig menuRefConfig = (MenuRefConfig) it.next();
			addMenuRef(menuRefConfig, bundleID, componentID, isComponentPermissioned);
		}
		it = config.getMenus().iterator();
		while (it.hasNext()) {
			MenuConfig subMenuConfig = (MenuConfig) it.next();
			addMenu(subMenuConfig, bundleID, menu, componentID, isComponentPermissioned);
		}
		it = config.getMenuItems().iterator();
		while (it.hasNext()) {
			MenuItemConfig menuItemConfig = (MenuItemConfig) it.next();
			addMenuItem(menuItemConfig, bundleID, menu, componentID, isComponentPermissioned);
		}
	}

	/**
	 * Given a {@link MenuItemConfig} object and a parent menu, reads the menu
	 * item entry from the XML deployment descriptor and adds the new menu entry
	 * to the framework. If an identical menu entry already exists in the
	 * system, then the entry is updated.
	 * 
	 * @param config
	 *            the configuration object retrieved from the component's XML
	 *            deployment descriptor
	 * @param bundleID
	 * @param parent
	 * @param componentID
	 * @param isComponentPermissioned
	 */
	protected void addMenuItem(MenuItemConfig config, String bundleID, ConsoleMenuItemImpl parent, String componentID, boolean isComponentPermissioned) {
		// Invalidating before the lookup makes it see what earlier saves in this pass wrote.
		invalidateCache();
		ConsoleMenuItemImpl item = getConsoleMenuItem(config.getID(), null);

		// if item already exists, then update attributes only
		// we need the permissionable flag, because if the component is
		// permissionable, then we need to check the user for the *Enable
		// permission, and use it as a gate to viewing the menu item
		if (item == null) {
			// The component ID and permissionable flag are recorded only on creation; later runs
			// keep the first values. A component UID makes this an internal link; otherwise the
			// external URL is used and the internal fields stay unset.
			LinkConfig link = config.getLink();

			item = new ConsoleMenuItemImpl(config.getID());
			item.setComponentID(componentID);
			item.setDefaultTitle(config.getTitle());
			item.setBundleID(bundleID);
			item.setTitleKey(config.getI18nKey());
			if (link.getComponentUID() != null) {
				item.setInternalComponentID(link.getComponentUID());
				item.setInternalDisplayID(link.getDisplayID());
			} else {
				item.setExternalURL(link.getURL());
			}
			item.setPermissionable(isComponentPermissioned);
			item.setViewableByServerAdmins(config.isViewableByServerAdmin());
			item.setViewableByDelegatedServerAdmins(config.isViewableByDelegatedServerAdmin());
			item.setViewableBySiteAdmins(config.isViewableBySiteAdmin());
			item.setViewableByDelegatedSiteAdmins(config.isViewableByDelegatedSiteAdmin());
			item.setViewableByTeamspaceAdmins(config.isViewableByTeamspaceAdmin());
			item.setWindowState(link.getWindowState());
			item.setPlaceBeforePrefs(config.getPlaceBeforeMenuUID());
			item.setPlaceAfterPrefs(config.getPlaceAfterMenuUID());
			insertMenuItem(item, parent);
			saveMenuItem(item, parent);
			LOG.debug("ConsoleMenuManager.addMenuItem: added new menu item with id [" + item.getID() + "] to menu with id [" + parent.getID()
					+ "].");
		} else {
			// update the current menu item
			LinkConfig link = config.getLink();
			item.setDefaultTitle(config.getTitle());
			item.setTitleKey(config.getI18nKey());
			item.setBundleID(bundleID);
			// On update all three link fields are copied from link unconditionally. A switch
			// between internal and external therefore replaces both kinds with what the link now
			// holds.
			item.setInternalComponentID(link.getComponentUID());
			item.setInternalDisplayID(link.getDisplayID());
			item.setExternalURL(link.getURL());
			item.setViewableByServerAdmins(config.isViewableByServerAdmin());
			item.setViewableByDelegatedServerAdmins(config.isViewableByDelegatedServerAdmin());
			item.setViewableBySiteAdmins(config.isViewableBySiteAdmin());
			item.setViewableByDelegatedSiteAdmins(config.isViewableByDelegatedSiteAdmin());
			item.setViewableByTeamspaceAdmins(config.isViewableByTeamspaceAdmin());
			item.setWindowState(link.getWindowState());
			item.setPlaceBeforePrefs(config.getPlaceBeforeMenuUID());
			item.setPlaceAfterPrefs(config.getPlaceAfterMenuUID());

			// the item might have been moved to a different parent - do the
			// move in the memory representation, and note that saveMenuItem
			// takes care of the same move in the DB
			List siblings = parent.getMenuItems();
			// Same move handling as in addMenu.
			if (siblings.contains(item)) {
				siblings.remove(item);
				insertMenuItem(item, parent);
				LOG.debug("ConsoleMenuManager.addMenuItem: menu item exists and its position has been updated in the parent menu");
			} else {
				insertMenuItem(item, parent);
				LOG.debug("ConsoleMenuManager.addMenuItem: menu item exists and has been moved to new parent menu");
			}

			saveMenuItem(item, parent);
		}
	}

	/**
	 * Inserts a menu item in the specified place (based on
	 * <code>placeBeforePrefs</code> and <code>placeAfterPrefs</code>) in the
	 * parent menu.
	 * 
	 * @param item
	 * @param parent
	 */
	private void insertMenuItem(ConsoleMenuItemImpl item, ConsoleMenuItemImpl parent) {
		// This works on a copy and filters by ID, so any stale entry for this ID is dropped. After
		// sorting, three siblings get sequences 0, 1, 2 whatever they held before. Other siblings'
		// sequences may change too, and saveMenuItem persists them.
		List siblings = new ArrayList(parent.getMenuItems());

		// remove the item itself from the list
		Iterator it = siblings.iterator();
		while (it.hasNext()) {
			ConsoleMenuItemImpl sibling = (ConsoleMenuItemImpl) it.next();
			if (item.getID().equals(sibling.getID())) {
				it.remove();
			}
		}

		siblings.add(item);
		// Collections.sort is a stable merge sort. Placement preferences decide the order; see
		// ConsoleMenuItemOrderingComparator.
		Collections.sort(siblings, new ConsoleMenuItemOrderingComparator());

		// now siblings is sorted how we want it, so we hand out new sequence
		int sequence = 0;
		it = siblings.iterator();
		while (it.hasNext()) {
			ConsoleMenuItemImpl sibling = (ConsoleMenuItemImpl) it.next();
			sibling.setSequence(sequence++);
		}

		// hand the list back to the parent
		parent.setMenuItems(siblings);
	}

	/**
	 * Given an {@link AdminComponentConfiguration} object from the Component
	 * Registry Service, updates menu content to the console menu structure,
	 * removing menu entries that are not present in the new content. This
	 * method assumes that the specified component has just been upgraded with
	 * the Component Registry Service.
	 * 
	 * @param oldConfig
	 *            the existing config retrieved from the component's XML
	 *            deployment descriptor (may be null)
	 * @param newConfig
	 *            the new config retrieved from the component's XML deployment
	 *            descriptor; if null, nothing is changed
	 */
	public void upgradeMenuContent(AdminComponentConfiguration oldConfig, AdminComponentConfiguration newConfig) {
		// A null newConfig changes nothing. A null oldConfig skips removal and only adds.
		if (newConfig != null) {
			String componentID = newConfig.getUID();

			LOG.debug("ConsoleMenuManager.upgradeMenuContent: updating items for component [" + componentID + "]...");

			// first remove the menu items of the old config, and the menus
			// that are not also in the new config; the new content is added
			// back afterwards
			if (oldConfig != null) {
				// remove absent menus
				Iterator it = oldConfig.getConsoleMenus().iterator();
				// Items of the old config are always deleted and then recreated by addMenuContent
				// with their new settings and parent. Menus are deleted only when absent from the
				// new config, and removeMenuItem keeps any menu that still has children.
				while (it.hasNext()) {
					MenuConfig menuConfig = (MenuConfig) it.next();
					removeAbsentMenus(menuConfig, componentID, newConfig);
				}

				it = oldConfig.getConsoleMenuRefs().iterator();
				while (it.hasNext()) {
					MenuRefConfig menuRefConfig = (MenuRefConfig) it.next();
					removeAbsentMenuRefs(menuRefConfig, componentID, newConfig);
				}

				it = oldConfig.getConsoleMenuItems().iterator();
				while (it.hasNext()) {
					MenuItemConfig menuItemConfig = (MenuItemConfig) it.next();
					removeMenuItem(menuItemConfig.getID());
				}
			}

			addMenuContent(newConfig);

			LOG.debug("ConsoleMenuManager.upgradeMenuContent: done updating items for component[" + componentID + "].");
		}
	}

	/**
	 * This is called from {@link #upgradeMenuContent(AdminComponentConfiguration, AdminComponentConfiguration)}
	 * , and removes the menu items below the menu in <code>config</code>,
	 * as well as the menu itself and its submenus if they are not found in
	 * <code>componentConfig</code>.
	 * 
	 * @param config
	 * @param componentID
	 * @param componentConfig
	 */
	private void removeAbsentMenus(MenuConfig config, String componentID, AdminComponentConfiguration componentConfig) {
		// Children are removed before the menu itself, so its own no-children test in
		// removeMenuItem can pass. Presence is checked only against the new config's top-level
		// menus and their nested menus.
		Iterator it = config.getMenus().iterator();
		while (it.hasNext()) {
			removeAbsentMenus((MenuConfig) it.next(), componentID, componentConfig);
		}

		it = config.getMenuItems().iterator();
		while (it.hasNext()) {
			removeMenuItem(((MenuItemConfig) it.next()).getID());
		}

		if (isMenuAbsentInNewConfig(config.getID(), componentConfig.getConsoleMenus())) {
			removeMenuItem(config.getID());
		}
	}

	/**
	 * The referenced menu itself is never removed here, only the content nested under the ref.
	 * Menus under it still go through the absence check.
	 */
	private void removeAbsentMenuRefs(MenuRefConfig config, String componentID, AdminComponentConfiguration componentConfig) {
		Iterator it = config.getMenuRefs().iterator();
		while (it.hasNext()) {
			removeAbsentMenuRefs((MenuRefConfig) it.next(), componentID, componentConfig);
		}
		it = config.getMenus().iterator();
		while (it.hasNext()) {
			removeAbsentMenus((MenuConfig) it.next(), componentID, componentConfig);
		}
		it = config.getMenuItems().iterator();
		while (it.hasNext()) {
			removeMenuItem(((MenuItemConfig) it.next()).getID());
		}
	}

	/**
	 * Checks to see if the specified menu element is absent from the list of
	 * elements. This is basically the driver for element removal during a
	 * component upgrade.
	 * 
	 * @param id
	 *            the ID of the menu to check for existence in the list
	 * @param menus
	 *            list of menu elements
	 * @return true if the menu does not exist in the list of menus, false
	 *         otherwise
	 */
	private boolean isMenuAbsentInNewConfig(String id, List menus) {
		// Searches the list and each menu's nested menus recursively. An empty list gives true.
		if (id == null) {
			throw new IllegalArgumentException("can't check for menu existence with null id");
		}

		Iterator it = menus.iterator();
		while (it.hasNext()) {
			MenuConfig menu = (MenuConfig) it.next();
			if (id.equals(menu.getID())) {
				return false;
			}
			if (!isMenuAbsentInNewConfig(id, menu.getMenus())) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Removes the menus and menu items of the given component configuration
	 * from the framework. Menus that still have children are kept.
	 * 
	 * @param config
	 *            the configuration object retrieved from the component's XML
	 *            deployment descriptor.
	 */
	public void removeMenuContent(AdminComponentConfiguration config) {
		if (config == null) {
			throw new IllegalArgumentException("can't remove menu content for a null config");
		}

		String componentID = config.getUID();

		LOG.debug("ConsoleMenuManager.removeMenuContent: removing items for component [" + componentID + "]...");

		// Refs come first, then menus, then top-level items. Every branch removes children before
		// parents so parents can become empty. A menu still holding other content keeps its
		// children and is left in place.
		Iterator it = config.getConsoleMenuRefs().iterator();
		while (it.hasNext()) {
			MenuRefConfig menuRefConfig = (MenuRefConfig) it.next();
			removeMenuRef(menuRefConfig, componentID);
		}

		it = config.getConsoleMenus().iterator();
		while (it.hasNext()) {
			MenuConfig menuConfig = (MenuConfig) it.next();
			removeMenu(menuConfig, componentID);
		}

		it = config.getConsoleMenuItems().iterator();
		while (it.hasNext()) {
			MenuItemConfig menuItemConfig = (MenuItemConfig) it.next();
			removeMenuItem(menuItemConfig.getID());
		}
		invalidateCache();

		LOG.debug("ConsoleMenuManager.removeMenuContent: done removing items for component [" + componentID + "].");
	}

	protected void removeMenuRef(MenuRefConfig config, String componentID) {
		// Like removeAbsentMenuRefs, this leaves the target menu in place.
		Iterator it = config.getMenuRefs().iterator();
		while (it.hasNext()) {
			MenuRefConfig menuRefConfig = (MenuRefConfig) it.next();
			removeMenuRef(menuRefConfig, componentID);
		}
		it = config.getMenus().iterator();
		while (it.hasNext()) {
			MenuConfig menuConfig = (MenuConfig) it.next();
			removeMenu(menuConfig, componentID);
		}
		it = config.getMenuItems().iterator();
		while (it.hasNext()) {
			MenuItemConfig menuItemConfig = (MenuItemConfig) it.next();
			removeMenuItem(menuItemConfig.getID());
		}
	}

	/**
	 * Removes all menu and menu item entries contained within a specified menu
	 * (recursively).
	 * 
	 * @param config
	 * @param componentID
	 */
	protected void removeMenu(MenuConfig config, String componentID) {
		// recurse through submenus and items
		Iterator it = config.getMenus().iterator();
		// Children go before the menu, for the same reason as in removeAbsentMenus. Apart from the
		// children check, the menu is removed unconditionally.
		while (it.hasNext()) {
			removeMenu((MenuConfig) it.next(), componentID);
		}

		it = config.getMenuItems().iterator();
		while (it.hasNext()) {
			removeMenuItem(((MenuItemConfig) it.next()).getID());
		}

		removeMenuItem(config.getID());
	}

	/**
	 * Removes a menu item from the system. A menu item that still has children
	 * is not removed.
	 * 
	 * @param id
	 *            the ID of the menu to be removed.
	 */
	protected void removeMenuItem(String id) {
		// Invalidating before the lookup lets child deletions just made reach it. A stale cached
		// tree would still list them, and the parent would be kept. A missing ID is only logged.
		invalidateCache();
		ConsoleMenuItemImpl item = getConsoleMenuItem(id, null);

		if (item == null) {
			LOG.error("ConsoleMenuManager.removeMenuItem: can't remove menu item with id [" + id + "]; item does not exist!");
			return;
		}

		if (item.getMenuItems().isEmpty()) {
			// Only this item's rows go. Sibling sequences are not renumbered, so gaps may remain.
			deleteConsoleMenuItem(id);
		} else {
			LOG.debug("ConsoleMenuManager.removeMenuItem: can't remove menu item with id [" + id + "] because it has children");
		}
	}

	/**
	 * Delete a console menu item, given an item ID.
	 * 
	 * @param itemID
	 *            The ID of the item you wish to delete
	 */
	private void deleteConsoleMenuItem(String itemID) {
		if (itemID == null) {
			return;
		}

		Connection conn = null;
		PreparedStatement stmt = null;

		try {
			conn = getConnection();
			if (conn == null) {
				return;
			}

			// Both the item row and all its ordering preference rows are deleted by ID. Each
			// statement is closed before the next is prepared into the same variable, and the
			// finally block closes it again, which JDBC allows.
			stmt = conn.prepareStatement("DELETE FROM AdminConsoleMenuItems WHERE id = ?");
			stmt.setString(1, itemID);
			stmt.executeUpdate();
			closeStatement(stmt);

			stmt = conn.prepareStatement("DELETE FROM AdminConsoleMenuItemOrdering WHERE id = ?");
			stmt.setString(1, itemID);
			stmt.executeUpdate();
			closeStatement(stmt);

			LOG.debug("ConsoleMenuManager.deleteConsoleMenuItem: item[" + itemID + "] deleted successful.");

			invalidateCache();
		} catch (SQLException sqle) {
			LOG.error("ConsoleMenuManager.deleteConsoleMenuItem: Unable to delete console menu item[" + itemID + "] from the database: ", sqle);
		} finally {
			closeStatement(stmt);
			closeConnection(conn);
		}
	}

	/**
	 * Helper method to determine if a console menu item already exists in the
	 * DB.
	 * 
	 * @param itemID
	 * @return true if a row with the item ID exists, false otherwise or on a
	 *         database error
	 */
	private boolean menuItemExists(String itemID) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet results = null;

		try {
			conn = getConnection();
			if (conn == null) {
				return false;
			}
			// This runs on its own pooled connection, separate from the caller's. A false result
			// on an SQL error sends saveMenuItem down the INSERT path.
			stmt = conn.prepareStatement("SELECT id FROM AdminConsoleMenuItems WHERE id = ?");
			stmt.setString(1, itemID);

			return stmt.executeQuery().next();
		} catch (SQLException sqle) {
			LOG.error("ConsoleMenuManager.menuItemExists: Unable to determine if console menu item [" + itemID + "] exists.", sqle);
		} finally {
			closeResultSet(results);
			closeStatement(stmt);
			closeConnection(conn);
		}

		return false;
	}

	/**
	 * If a menu item with the same ID already exists in the datastore, it is
	 * overwritten by this call. Otherwise, a new entry is added to the table of
	 * menu items in the database.
	 * 
	 * @param item
	 *            the console menu item to be added to the storage mechanism
	 * @param parent
	 *            the parent menu item, or null for the root
	 */
	private void saveMenuItem(ConsoleMenuItemImpl item, ConsoleMenuItemImpl parent) {
		Connection conn = null;
		PreparedStatement stmt = null;

		try {
			conn = getConnection();
			if (conn == null) {
				return;
			}

			// The UPDATE binds id last (index 21) while the INSERT binds it first. Every other
			// index is therefore one lower in the UPDATE than in the INSERT, and the two lists
			// must be kept in step.
			if (menuItemExists(item.getID())) {
				stmt = conn.prepareStatement("UPDATE AdminConsoleMenuItems SET " + "parentID = ?, " + "componentID = ?, " + "defaultTitle = ?, "
						+ "bundleID = ?, " + "titleKey = ?, " + "internalComponentID = ?, " + "internalDisplayID = ?, " + "externalURL = ?, "
						+ "seq = ?, " + "viewableByServerAdmins = ?, " + "viewableByDelServerAdmins = ?, " + "viewableBySiteAdmins = ?, "
						+ "viewableByDelSiteAdmins = ?, " + "viewableByTeamspaceAdmins = ?, " + "windowName = ?, " + "frameName = ?, " + "width = ?, "
						+ "height = ?, " + "chromeSpec = ?, " + "isDetached = ? " + "WHERE id = ?");

				stmt.setString(1, parent != null ? parent.getID() : null);
				stmt.setString(2, item.getComponentID());
				stmt.setString(3, item.getDefaultTitle());
				stmt.setString(4, item.getBundleID());
				stmt.setString(5, item.getTitleKey());
				stmt.setString(6, item.getInternalComponentID());
				stmt.setString(7, item.getInternalDisplayID());
				stmt.setString(8, item.getExternalURL());
				stmt.setInt(9, item.getSequence());
				// Booleans are stored as "y" or "n".
				stmt.setString(10, item.isViewableByServerAdmins() ? "y" : "n");
				stmt.setString(11, item.isViewableByDelegatedServerAdmins() ? "y" : "n");
				stmt.setString(12, item.isViewableBySiteAdmins() ? "y" : "n");
				stmt.setString(13, item.isViewableByDelegatedSiteAdmins() ? "y" : "n");
				stmt.setString(14, item.isViewableByTeamspaceAdmins() ? "y" : "n");
				final WindowState cachedWindowState = item.getWindowState();
				// Without a window state, names and chrome are null, width and height are 0, and
				// detached is "n".
				if (cachedWindowState != null) {
					stmt.setString(15, cachedWindowState.getWindowName());
					stmt.setString(16, cachedWindowState.getFrameName());
					stmt.setInt(17, cachedWindowState.getWidth());
					stmt.setInt(18, cachedWindowState.getHeight());
					stmt.setString(19, cachedWindowState.getChromeSpec());
					stmt.setString(20, cachedWindowState.isDetached() ? "y" : "n");
				} else { // use defaults
					stmt.setString(15, null);
					stmt.setString(16, null);
					stmt.setInt(17, 0);
					stmt.setInt(18, 0);
					stmt.setString(19, null);
					stmt.setString(20, "n");
				}
				stmt.setString(21, item.getID());

				stmt.executeUpdate();
			} else {
				stmt = conn.prepareStatement("INSERT INTO AdminConsoleMenuItems" + "(id, "
						+ "parentID, "
						+ "componentID, "
						+ "defaultTitle, "
						+ "bundleID, "
						+ "titleKey, "
						+ "internalComponentID, "
						+ "internalDisplayID, "
						+ "externalURL, "
						+ "seq, "
						+ "viewableByServerAdmins, "
						+ "viewableByDelServerAdmins, "
						+ "viewableBySiteAdmins, "
						+ "viewableByDelSiteAdmins, "
						+ "viewableByTeamspaceAdmins, "
						+ "windowName, "
						+ "frameName, "
						+ "width, "
						+ "height, "
						+ "chromeSpec, "
						+ "isDetached) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

				stmt.setString(1, item.getID());
				stmt.setString(2, parent != null ? parent.getID() : null);
				stmt.setString(3, item.getComponentID());
				stmt.setString(4, item.getDefaultTitle());
				stmt.setString(5, item.getBundleID());
				stmt.setString(6, item.getTitleKey());
				stmt.setString(7, item.getInternalComponentID());
				stmt.setString(8, item.getInternalDisplayID());
				stmt.setString(9, item.getExternalURL());
				stmt.setInt(10, item.getSequence());
				stmt.setString(11, item.isViewableByServerAdmins() ? "y" : "n");
				stmt.setString(12, item.isViewableByDelegatedServerAdmins() ? "y" : "n");
				stmt.setString(13, item.isViewableBySiteAdmins() ? "y" : "n");
				stmt.setString(14, item.isViewableByDelegatedSiteAdmins() ? "y" : "n");
				stmt.setString(15, item.isViewableByTeamspaceAdmins() ? "y" : "n");
				final WindowState cachedWindowState = item.getWindowState();
				if (cachedWindowState != null) {
					stmt.setString(16, cachedWindowState.getWindowName());
					stmt.setString(17, cachedWindowState.getFrameName());
					stmt.setInt(18, cachedWindowState.getWidth());
					stmt.setInt(19, cachedWindowState.getHeight());
					stmt.setString(20, cachedWindowState.getChromeSpec());
					stmt.setString(21, cachedWindowState.isDetached() ? "y" : "n");
				} else { // use defaults
					stmt.setString(16, null);
					stmt.setString(17, null);
					stmt.setInt(18, 0);
					stmt.setInt(19, 0);
					stmt.setString(20, null);
					stmt.setString(21, "n");
				}

				stmt.executeUpdate();
			}
			closeStatement(stmt);

			// insertMenuItem may have renumbered every sibling, so each other child's seq is
			// written here; the item's own seq went into the statement above. The root, with a
			// null parent, skips this.
			if (parent != null) {
				stmt = conn.prepareStatement("UPDATE AdminConsoleMenuItems SET seq = ? WHERE id = ?");
				Iterator it = parent.getMenuItems().iterator();
				while (it.hasNext()) {
					ConsoleMenuItemImpl child = (ConsoleMenuItemImpl) it.next();
					{
						if (!child.getID().equals(item.getID())) {
							stmt.setInt(1, child.getSequence());
							stmt.setString(2, child.getID());
							stmt.executeUpdate();
						}
					}
				}
			}
			// With no parent, stmt still refers to the main statement closed above. Closing it
			// again has no effect.
			closeStatement(stmt);

			// Preferences are replaced wholesale: all rows for the item are deleted, then one row
			// is written per entry. Before prefs [X, Y] and after prefs [Z] give (id, "b", 0, X),
			// (id, "b", 1, Y), (id, "a", 0, Z). Parameter 1 stays bound across all executions.
			stmt = conn.prepareStatement("DELETE FROM AdminConsoleMenuItemOrdering WHERE id = ?");
			stmt.setString(1, item.getID());
			stmt.executeUpdate();
			closeStatement(stmt);

			stmt = conn.prepareStatement("INSERT INTO AdminConsoleMenuItemOrdering(id, pref_type, seq, sibling_id) VALUES (?, ?, ?, ?)");
			stmt.setString(1, item.getID());
			if (!item.getPlaceBeforePrefs().isEmpty()) {
				stmt.setString(2, "b");
				List tmpList = item.getPlaceBeforePrefs();
				for (int i = 0; i < tmpList.size(); i++) {
					stmt.setInt(3, i);
					stmt.setString(4, (String) tmpList.get(i));
					stmt.executeUpdate();
				}
			}
			if (!item.getPlaceAfterPrefs().isEmpty()) {
				stmt.setString(2, "a");
				List tmpList = item.getPlaceAfterPrefs();
				for (int i = 0; i < tmpList.size(); i++) {
					stmt.setInt(3, i);
					stmt.setString(4, (String) tmpList.get(i));
					stmt.executeUpdate();
				}
			}
			closeStatement(stmt);

			// The cache is invalidated only after every write has run.
			invalidateCache();

		} catch (SQLException sqle) {
			LOG.error("ConsoleMenuManager.saveConsoleMenuItem: Unable to save console menu item [" + item.getID() + "].", sqle);
		} finally {
			closeStatement(stmt);
			closeConnection(conn);
		}
	}

	/**
	 * Returns null when there is no default pool or the pool fails; the error is logged.
	 */
	private Connection getConnection() {
		Connection connection = null;

		ConnectionPool pool = ConnectionPoolManager.getDefaultPool();
		if (pool != null) {
			try {
				connection = pool.getConnection();
			} catch (TimeoutException toe) {
				LOG.error("ConsoleMenuManager.getConnection: timed out getting a database connection from pool", toe);
			} catch (java.sql.SQLException se) {
				LOG.error("ConsoleMenuManager.getConnection: error getting database connection", se);
			}
		} else {
			LOG.error("ConsoleMenuManager.getConnection: there is no default connection pool in the system.");
		}
		return connection;
	}

	/**
	 * Closes a JDBC connection, simply trapping any exceptions in the log
	 * trace.
	 * 
	 * @param connection
	 *            a JDBC connection to close
	 */
	private void closeConnection(Connection connection) {
		// The close is skipped when no default pool exists or there is no connection.
		ConnectionPool pool = ConnectionPoolManager.getDefaultPool();
		if (pool != null && connection != null) {
			try {
				connection.close();
			} catch (java.sql.SQLException e) {
				LOG.error("ConsoleMenuManager.closeConnection: failed to close connection", e);
			}
		}
	}

	// minor util methods for closing statements and resultsets
	private void closeResultSet(ResultSet result) {
		// Close errors are swallowed, and null is accepted.
		try {
			if (result != null) {
				result.close();
			}
		} catch (SQLException sqle) {
		}
	}

	private void closeStatement(Statement stmt) {
		try {
			if (stmt != null) {
				stmt.close();
			}
		} catch (SQLException sqle) {
		}
	}

	/**
	 * This is responsible for applying authorization checks to menu items,
	 * based on the component permissions and the kind of console and site.
	 * 
	 * @param adminContext
	 *            the administration context for the current request
	 * @param menuItems
	 *            the menu items to filter
	 * @return a list of <code>ConsoleMenuItem</code>s that pass the above
	 *         checks
	 */
	protected static List getMenuItems(AdminContext adminContext, List menuItems) {
		// Two gates apply in order. First, permissionable items need the "enabled" permission on
		// their owning component; a lookup error leaves the item out. Second, the visibility flags
		// are checked by console kind. Input order is kept, and only the given list is filtered,
		// not its children.
		if (adminContext == null) {
			throw new IllegalArgumentException("can't get menu items with a null adminContext parameter");
		}

		// get the user, the console and the components they should see
		// based on their authorization privileges
		List filteredMenuItems = new ArrayList(menuItems.size());
		Console console = adminContext.getConsole();
		ConsoleMenuItemImpl item = null;
		boolean add = false;
		Iterator it = menuItems.iterator();
		while (it.hasNext()) {
			add = false;
			item = (ConsoleMenuItemImpl) it.next();
			if (item.isPermissionable()) {
				try {
					ComponentImpl tmpComponent = ComponentRegistry.getInstance().getComponent(item.getComponentID());
					add = AuthorizationUtils.isAuthorized((Permissionable) tmpComponent, (Principal) adminContext.getUser(), console.getAuthorizationContext(),
							"enabled");
				} catch (ComponentException ce) {
					LOG.error("ConsoleMenuManager.getMenuItems: unable to check component permissions for user [" + adminContext.getUser().getDisplayName() + "] over component [" + item.getComponentID() + "].", ce);
				}
			} else {
				add = true;
			}

			if (add) {
				Site site = console.getSiteForConsole();
				// On a server console, the server-admin flag counts only for console admins, while
				// the delegated flag counts for any user. On a site console, a "teamspace" site
				// uses the teamspace flag. An "enduser" site uses the site-admin flag for console
				// admins, or the delegated flag for anyone. Any other case hides the item.
				if (console.isServerConsole() && console.isUserConsoleAdmin() && item.isViewableByServerAdmins()) {
					add = true;
				} else if (console.isServerConsole() && item.isViewableByDelegatedServerAdmins()) {
					add = true;
				} else if (console.isSiteConsole() && site.getType().equals("teamspace") && item.isViewableByTeamspaceAdmins()) {
					add = true;
				} else if (console.isSiteConsole() && site.getType().equals("enduser") && console.isUserConsoleAdmin() && item.isViewableBySiteAdmins()) {
					add = true;
				} else if (console.isSiteConsole() && site.getType().equals("enduser") && item.isViewableByDelegatedSiteAdmins()) {
					add = true;
				} else {
					add = false;
				}
			}

			if (add) {
				filteredMenuItems.add(item);
			}
		}

		return filteredMenuItems;
	}

	/**
	 * Private utility class that handles ordering of menu items, according to
	 * the menu item's preferences: i.e. before, after, or neither to other menu
	 * items. Items without a preference relative to each other keep their
	 * current relative order.
	 * 
	 */
	private static class ConsoleMenuItemOrderingComparator implements Comparator {
		/**
		 * Return -1, 0, or 1 if the first menu item is sequenced before, the
		 * same, or after the second menu item.
		 * 
		 * @param first
		 *            a ConsoleMenuItemImpl to be compared
		 * @param second
		 *            another ConsoleMenuItemImpl to compare with <code>first</code>
		 * @return -1 if <code>first</code> should be first, 0 if they have the
		 *         same ID or no preference, or 1 otherwise
		 */
		public int compare(Object first, Object second) {
			// Items with the same ID compare as 0. A "before" preference on one item and an
			// "after" on the other count the same. The first-before-second checks run first, so
			// when both directions are listed, -1 wins. Any pair with no preference gets 0.
			ConsoleMenuItemImpl itemA = (ConsoleMenuItemImpl) first;
			ConsoleMenuItemImpl itemB = (ConsoleMenuItemImpl) second;

			if (itemA.getID().equals(itemB.getID())) {
				return 0;
			}

			if (itemA.getPlaceBeforePrefs().contains(itemB.getID()) || itemB.getPlaceAfterPrefs().contains(itemA.getID())) {
				return -1;
			}
			if (itemB.getPlaceBeforePrefs().contains(itemA.getID()) || itemA.getPlaceAfterPrefs().contains(itemB.getID())) {
				return 1;
			}
			return 0;
		}
	}
}
