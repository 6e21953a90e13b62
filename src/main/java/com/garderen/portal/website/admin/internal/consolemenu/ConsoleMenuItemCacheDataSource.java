/*
 * Builds the admin console menu tree from database rows so that it can be cached. `load` calls
 * `loadAllMenuItems0`, which reads every menu row, fills in each item's ordering preferences and
 * groups the items by parent ID in a `ConsoleMenuItemResultSet`. `load` then picks the parent-less
 * item with the root ID and attaches descendants through `getChildList`. The pooled connection is
 * handed back in a finally block and is marked bad if any exception occurred; in that case an
 * empty result set is used instead.
 */
package com.garderen.portal.website.admin.internal.consolemenu;

import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.garderen.portal.cache.CacheDataSource;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.website.admin.internal.component.ComponentRegistry;
import com.garderen.portal.website.admin.internal.control.WindowStateImpl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ConsoleMenuItemCacheDataSource extends CacheDataSource {

	/**
	 * The logger is built from this class's `Class` object, looked up by name through `loadClass`
	 * on first use and kept in `cachedClass`; its second argument is the package name.
	 */
	private static final LogWrapper LOG = 
		new LogWrapper(ConsoleMenuItemCacheDataSource.cachedClass == null
				 ? (ConsoleMenuItemCacheDataSource.cachedClass = ConsoleMenuItemCacheDataSource.loadClass("com.garderen.portal.website.admin.internal.consolemenu.ConsoleMenuItemCacheDataSource"))
				 : ConsoleMenuItemCacheDataSource.cachedClass, "com.garderen.portal.website.admin.internal.consolemenu");

	/**
	 * Constructor
	 */
	public ConsoleMenuItemCacheDataSource() {
		super();
	}

	/**
	 * Implementation of load method from CacheDataSource
	 */
	public Object load (Object key, Map map) {
		
		// The key and map arguments are not used: every call rereads all menu rows and rebuilds
		// the whole tree.
		ConsoleMenuItemResultSet allLists = loadAllMenuItems0();
		
		// Asking for the group under a null parent gives the root candidates, because
		// `loadAllMenuItems0` turns empty parent IDs into null.
		List resultList = allLists.retrieveUnsortedMenuItemList(null);

		ConsoleMenuItemImpl rootItem = null;

		int listSize = resultList.size();

		if (listSize == 0) {
			LOG.warning("ConsoleMenuItemCacheDataSource.load: no root menu item found.");
			return null;
		} else if (listSize == 1) {
			rootItem = (ConsoleMenuItemImpl)resultList.get(0);
			// A lone parent-less item is accepted only if its ID is the fixed root ID; otherwise
			// null is returned.
			if (!"epi.consolemenu.root".equals(rootItem.getID())) {
				LOG.warning("ConsoleMenuItemCacheDataSource.load: parent-less menu item found, but no root menu item was found.");
				return null;
			}
		} else {
			// several parent-less items: look for the root item among them
			for (int i = 0; (rootItem == null) && (i < listSize); i++) {
				// The loop condition stops at the first match, so if several rows carried the root
				// ID, the earliest in list order wins.
				ConsoleMenuItemImpl anItem = (ConsoleMenuItemImpl)resultList.get(i);
				if ("epi.consolemenu.root".equals(anItem.getID())) {
					rootItem = anItem;
				}
			}
			if (rootItem == null) {
				LOG.error("ConsoleMenuItemCacheDataSource.load: multiple menu items without parents found, but no root menu item was found.");
				return null;
			}
			// The extra parent-less items are logged as an error, but loading goes on; they are
			// left out of the tree because only the root's descendants get attached.
			LOG.error("ConsoleMenuItemCacheDataSource.load: multiple menu items without parents found.");
		}

		// Recursion fills every level below the root from the grouped result set, with no further
		// database access.
		getChildList(rootItem, allLists);

		return (Object)rootItem;
	}

	/**
	 * Depth-first: each child's own children are attached before the next sibling is visited, so
	 * only items reachable from the root end up in the tree.
	 */
	private void getChildList(ConsoleMenuItemImpl parentItem, ConsoleMenuItemResultSet allLists) {		
		List childList =
		allLists.retrieveSortedMenuItemList(parentItem.getID());
		// `setMenuItems` is called only with a non-empty list, so leaf items keep whatever list
		// their constructor set.
		if (childList != null && !childList.isEmpty()) {
			parentItem.setMenuItems(childList);
		}
		for (int i=0; i<childList.size(); i++){
			ConsoleMenuItemImpl childItem = (ConsoleMenuItemImpl)childList.get(i);
			getChildList(childItem, allLists);
		}
	}
	
	/**
	 * this loads up ALL menu items from the database, and returns
	 * an object that parses out the different levels and branches
	 * into a convenient data structure.
	 */
	private ConsoleMenuItemResultSet loadAllMenuItems0() {
		ConsoleMenuItemResultSet menuset = new ConsoleMenuItemResultSet();

		// `conn` is null if the pool is missing or fails; the resulting exception in the try block
		// is caught below and marks the connection bad.
		Connection conn = getConnection();

		PreparedStatement stmt = null;
		PreparedStatement prefStmt = null;

		ResultSet resultset = null;
		ResultSet prefResultSet = null;

		// Set only by the catch block; it decides whether the finally block returns the connection
		// as bad or good.
		boolean badConnection = false;

		try {
			stmt = conn.prepareStatement
				("SELECT id, parentID, componentID, defaultTitle, bundleID, titleKey, " +
				 "internalComponentID, internalDisplayID, externalURL, seq, " +
				 "viewableByServerAdmins, " +
				 "viewableByDelServerAdmins, viewableBySiteAdmins, viewableByDelSiteAdmins, " +
				 "viewableByTeamspaceAdmins, windowName, frameName, width, height, chromeSpec, isDetached " +
				 "FROM AdminConsoleMenuItems");
			resultset = stmt.executeQuery();
			while (resultset.next()) {
				// Columns are read by position and must match the SELECT order: 10, 18 and 19 are
				// integers (SQL NULL reads as 0), while 11 to 15 and 21 are y/n flags.
				String id = resultset.getString(1);
				String parentID = resultset.getString(2);
				String componentID = resultset.getString(3);
				String defaultTitle = resultset.getString(4);
				String bundleID = resultset.getString(5);
				String titleKey = resultset.getString(6);
				String internalComponentID = resultset.getString(7);
				String internalDisplayID = resultset.getString(8);
				String externalURL = resultset.getString(9);
				int sequence = resultset.getInt(10);
				boolean viewByServerAdmins = getBooleanValue(resultset.getString(11));
				boolean viewByDelegatedServerAdmins = getBooleanValue(resultset.getString(12));
				boolean viewBySiteAdmins = getBooleanValue(resultset.getString(13));
				boolean viewByDelegatedSiteAdmins = getBooleanValue(resultset.getString(14));
				boolean viewByTeamspaceAdmins = getBooleanValue( resultset.getString(15));
				String windowName = resultset.getString(16);
				String frameName = resultset.getString(17);
				int width = resultset.getInt(18);
				int height = resultset.getInt(19);
				String chromeSpec = resultset.getString(20);
				boolean	isDetached = getBooleanValue(resultset.getString(21));
										
				// An empty parent ID is treated like SQL NULL, so such rows also become root
				// candidates in `load`.
				if (parentID != null && parentID.length() == 0) {
					parentID = null;
				}

				ConsoleMenuItemImpl menuItem = new ConsoleMenuItemImpl(id);
				
				menuItem.setComponentID(componentID);
				menuItem.setDefaultTitle(defaultTitle);
				menuItem.setBundleID(bundleID);
				menuItem.setTitleKey(titleKey);

				// `internalDisplayID` is stored only together with an internal component ID;
				// `externalURL` is used only when that ID is null.
				if (internalComponentID != null) {
					menuItem.setInternalComponentID(internalComponentID);
					menuItem.setInternalDisplayID(internalDisplayID);
				}
				else {
					menuItem.setExternalURL(externalURL);
				}

				menuItem.setSequence(sequence);

				// The permission flag comes from the registered component; rows without a
				// component ID leave the item's default.
				if (componentID != null) {
					menuItem.setPermissionable(ComponentRegistry.getInstance().getComponent(
						componentID).isPermissioned());
				}

				menuItem.setViewableByServerAdmins(viewByServerAdmins);
				menuItem.setViewableByDelegatedServerAdmins(viewByDelegatedServerAdmins);
				menuItem.setViewableBySiteAdmins(viewBySiteAdmins);
				menuItem.setViewableByDelegatedSiteAdmins(viewByDelegatedSiteAdmins);
				menuItem.setViewableByTeamspaceAdmins(viewByTeamspaceAdmins);
								
				menuItem.setWindowState(new WindowStateImpl(windowName, frameName, width, height, chromeSpec, isDetached));				
							
				// retrieve weak ordering preferences
				prefStmt = conn.prepareStatement("SELECT sibling_id FROM AdminConsoleMenuItemOrdering WHERE id = ? AND pref_type like ? ORDER BY seq");
				// One statement per row runs twice, with pattern 'b%' and then 'a%' for
				// `pref_type`, each ordered by seq so that the preference lists keep their stored
				// order.
				prefStmt.setString(1, id);
				// look for 'b....' values for putting before
				prefStmt.setString(2, "b%");
				prefResultSet = prefStmt.executeQuery();
				List beforePrefs = new LinkedList();
				while (prefResultSet.next()){
					beforePrefs.add(prefResultSet.getString(1));
				}
				closeResultSet(prefResultSet);
				menuItem.setPlaceBeforePrefs(beforePrefs);
				// look for 'a....' values for putting after
				prefStmt.setString(2, "a%");
				prefResultSet = prefStmt.executeQuery();
				List afterPrefs = new LinkedList();
				while (prefResultSet.next()){
					afterPrefs.add(prefResultSet.getString(1));
				}
				closeResultSet(prefResultSet);
				menuItem.setPlaceAfterPrefs(afterPrefs);
				// Closed per row because a new statement is prepared for each item; closing it
				// again in finally has no effect on a closed statement.
				closeStatement(prefStmt);
																		
				// Items are grouped by parent ID; `load` and `getChildList` read these groups
				// back.
				menuset.addConsoleMenuItem(parentID, menuItem);
			}
			
		} catch (Exception e) {
			LOG.error("ConsoleMenuItemCacheDataSource.loadAllMenuItems0: "
				+ "Unable to load console menus from database: ", e);
			badConnection = true;
			// Partial results are dropped: after any failure the caller gets an empty set rather
			// than the rows read so far.
			menuset = new ConsoleMenuItemResultSet();
		} finally {
			closeResultSet(prefResultSet);
			closeStatement(prefStmt);
			closeResultSet(resultset);
			closeStatement(stmt);
			// Resources are closed from inner to outer, ending with the connection going back to
			// the pool.
			closeConnection(conn, badConnection);
		}

		return menuset;
	}

	private boolean getBooleanValue(String stringValue) {
		boolean booleanValue = false;
		if(stringValue !=null) {
		// Only a trimmed, case-insensitive "y" counts as true: " Y " gives true, while "yes", "1"
		// and null give false.
		booleanValue = "y".equalsIgnoreCase(stringValue.trim());
		}
		return booleanValue;
	}
		
	private Connection getConnection() {
		Connection connection = null;
		// Returns null rather than throwing when there is no default pool, on timeout or on SQL
		// error; each case is logged.
		ConnectionPool pool = ConnectionPoolManager.getDefaultPool();
		if (pool != null) {
			try {
				connection = pool.getConnection();
			} catch (TimeoutException toe) {
				LOG.error("ConsoleMenuItemCacheDataSource.getConnection: timed out getting a database connection from pool", toe);
			} catch (SQLException se) {
				LOG.error("ConsoleMenuItemCacheDataSource.getConnection: error getting database connection", se);
			}
		}
		else {
			LOG.error("ConsoleMenuItemCacheDataSource.getConnection: there is no default connection pool in the system.");
		}
		return connection;
	}

	private void closeConnection(Connection connection, boolean badConnection) {
		// When there is no default pool, the connection is not handed back anywhere.
		ConnectionPool pool = ConnectionPoolManager.getDefaultPool();
		if (pool != null) {
			if(badConnection == true) {
				pool.returnBadConnection(connection);
			}
			else {
				pool.returnConnection(connection);
			}
		}
	}

	/**
	 * Accepts null and swallows close errors, so cleanup in finally cannot replace the exception
	 * already being handled.
	 */
	private void closeResultSet(ResultSet result) {
		try {
			if (result != null) { 
				result.close(); 
			}
		} catch (SQLException e) { 
			// do nothing, this is just cleanup
		}
	}

	/**
	 * Same null handling and error swallowing as `closeResultSet`, for statements.
	 */
	private void closeStatement(Statement stmt) {
		try {
			if (stmt != null) { 
				stmt.close(); 
			}
		} catch (SQLException e) { 
			// do nothing, this is just cleanup
		}
	}

	/**
	 * Resolves a class by name and turns a missing class into `NoClassDefFoundError`; it is used
	 * to initialise LOG.
	 */
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch(ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Holds the `Class` used for LOG; it stays null until that first lookup.
	 */
	static Class cachedClass;
}
