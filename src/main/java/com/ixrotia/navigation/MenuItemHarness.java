/*
 * A lightweight handle to a menu item that keeps only its UID, string ID and type. The full
 * MenuItem lives in a shared static cache keyed by UID. getMenuItem first tries the cache and, on
 * a miss, loads the item from the MenuItem table and caches it again. The cache stays null until
 * registerForCacheUsage succeeds. Until then nothing is cached, and every getMenuItem call goes to
 * the database.
 */
package com.ixrotia.navigation;

import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.cache.LiveUntilUnusedStrategy;
import com.garderen.portal.cache.TimeBasedStrategy;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;

import javax.naming.NamingException;

class MenuItemHarness
{
    private static final LogWrapper LOG = new LogWrapper((MenuItemHarness.menuItemHarnessClass == null) ? (menuItemHarnessClass = classForName("com.ixrotia.navigation.MenuItemHarness")) : MenuItemHarness.menuItemHarnessClass, "com.ixrotia.navigation");

    private static String cacheName = "com.ixrotia.navigation.MenuItemHarness";

    private static Cache cache = null;

    /**
     * Entries live until unused for 60*60*1000 = 3,600,000 ms, one hour; admin items override this
     * per put.
     */
    private static final TimeBasedStrategy strategy = new LiveUntilUnusedStrategy(60*60*1000);

    private String uid;
    private String stringID;
    private String type;
    /**
     * Set only by markAsAdminMenuItem after construction, so the constructor's initial
     * cacheMenuItem always uses the normal timeout, and the year-long override applies only to
     * later reloads in getMenuItem.
     */
    private boolean isAdmin = false;

    public MenuItemHarness (MenuItem menuItem) {
	this(menuItem.getUID(), menuItem.getStringID(), menuItem.getType());
	// Caching here lets the first getMenuItem call return this instance without a database query.
	cacheMenuItem(menuItem);
    }

    public MenuItemHarness (String uid, String stringID, String type) {
	this.uid = uid;
	this.stringID = stringID;
	this.type = type;
    }

    public String getUID () {
	return uid;
    }

    public String getStringID () {
	return stringID;
    }

    public String getType () {
	return type;
    }

    public void markAsAdminMenuItem () {
	isAdmin = true;
    }

    public void synchronizeData (MenuItem menuItem) {
	// Updates are applied only when the UIDs match; a different item leaves the harness unchanged.
	if (menuItem.getUID().equals(uid)) {
	    stringID = menuItem.getStringID();
	    type = menuItem.getType();
	}
    }

    public void release () {
	if (cache != null) {
	    try {
		// Only the shared cache entry is dropped; the harness keeps its UID, so the next
		// getMenuItem reloads from the database.
		cache.invalidate(uid);
	    } catch (CacheException ce) {
		LOG.debug("[MenuItemHarness].[getAccessableMenuItem] Unexpected cache failure: " + ce.toString());
	    }
	}
    }

    private void cacheMenuItem (MenuItem menuItem) {
	if (cache != null) {
	    try {
		if (isAdmin) {
		    // admin menu items stay cached for a year
		    long override = 365L * 24L * 60L * 60L * 1000L;

		    cache.put(uid, menuItem, Collections.singletonMap(strategy.getOverrideTimeoutProperty(), new Long(override)));
		} else {
		    cache.put(uid, menuItem);
		}
	    } catch (CacheException ce) {
		LOG.warning("[MenuItemHarness].[cacheMenuItem] Unexpected cache failure: " + ce.toString());
	    }
	}
    }

    public MenuItem getMenuItem () {
	MenuItem menuItem = getAccessableMenuItem();
	if (menuItem == null) {
	    menuItem = loadMenuItem(uid);
	    cacheMenuItem(menuItem);
	}
	return menuItem;
    }

    public MenuItem getAccessableMenuItem () {
	MenuItem menuItem = null;
	
	if (cache != null) {
	    try {
		// A cache failure is only logged, and null is returned just as on a miss, so getMenuItem
		// falls back to loading.
		menuItem = (MenuItem)cache.get(uid);
	    } catch (CacheException ce) {
		LOG.debug("[MenuItemHarness].[getAccessableMenuItem] Unexpected cache failure: " + ce.toString());
	    }
	} 

	return menuItem;
    }

    private MenuItem loadMenuItem (String uid) {
	MenuItem menuItem = null;
	Connection con = null;
	PreparedStatement ps = null;
	ResultSet rs = null;
	boolean close = false;
	
	try {
	    con = MenuUtils.getConnection();
	    String sql = "SELECT string_id, type, settings_id FROM MenuItem WHERE id = ?";
	    
	    ps = con.prepareStatement(sql);
	    ps.setString(1, uid);
	    rs = ps.executeQuery();
	    // With no matching row, the method returns null without logging.
	    if (rs.next()) {
		String stringID = rs.getString(1);
		String type = rs.getString(2);
		String settingsID = rs.getString(3);

		// Both menuitem_type_menu and menuitem_type_system_menu produce a plain Menu; any other
		// unknown type is logged and yields null.
		if (type.equals("menuitem_type_menuitem")) {
		    menuItem = new MenuItem();
		} else if (type.equals("menuitem_type_menu")) {
		    menuItem = new Menu();
		} else if (type.equals("menuitem_type_shared_menu")) {
		    menuItem = new SharedMenu();
		} else if (type.equals("menuitem_type_system_menu")) {
		    menuItem = new Menu();
		} else {
		    LOG.warning("[MenuItemHarness].[loadMenuItem] Unexpected menuu item type '" + type + "' for menu item uid '" + uid + "'.  Not loaded.");
		    return null;		    
		}
		
		menuItem.setID(uid);
		menuItem.setStringID(stringID);
		menuItem.setType(type);
		MenuUtils.setMenuItemSettings(menuItem, settingsID);
		// Menus load their sub-items right away, so a cached Menu holds its children.
		if (menuItem instanceof Menu) {
		    ((Menu)menuItem).loadSubItems();
		}
	    }

	} catch (SQLException e) {
	    // The close flag is true only on SQLException and is passed to closeConnection; the
	    // finally block still runs after the early returns.
	    close = true;
	    LOG.error("Menu:LoadMenuItem: error=" + e.getMessage(), e);
	    return null;
	} finally {
	    MenuUtils.closeConnection(ps, rs, con, close);
	}

	return menuItem;
    }

    static public void registerForCacheUsage () {
	try {
	    CacheFactory cacheFactory = (CacheFactory)new PortalInitialContext().lookup(CacheFactory.CONTEXT_URI);
	    try {
		// An existing cache of this name is reused, and a CacheException here is ignored so that
		// creation is tried next.
		cache = cacheFactory.getCache(cacheName);
	    } catch (CacheException ce) {}
	    if (cache == null) {
		try {
		    cache = cacheFactory.createCache(cacheName, Collections.singletonList(strategy));
		} catch (CacheException ce) {
		    // If both lookup and creation fail, cache stays null and all harnesses work uncached.
		    LOG.error("[MenuItemHarness.StartupListener].[initialized] Unexpected cache setup failure.  MENU ITEM CACHE IS DISABLED.", ce);
		}
	    }
	} catch (NamingException ne) {
	    LOG.error("[MenuItemHarness.StartupListener].[initialized] Unexpected cache setup failure.  MENU ITEM CACHE IS DISABLED.", ne);
	}
    }

	static Class classForName(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (final ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
	static Class menuItemHarnessClass;
}
