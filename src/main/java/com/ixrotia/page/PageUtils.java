package com.ixrotia.page;

import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.uid.UIDException;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Utilities on page objects/PageModuleSet entries
 * 
 * 
 */
public class PageUtils {
	private static final LogWrapper LOG = new LogWrapper(PageUtils.pageUtilsClass == null
			? (PageUtils.pageUtilsClass = classForName("com.ixrotia.page.PageUtils"))
			: PageUtils.pageUtilsClass, "com.ixrotia.page");

	private static ConnectionPool connectionPool = null;

	static Class pageUtilsClass;

	/**
	 * The pool is picked once from the sites.connectionpool property. "default" in any case, or an
	 * empty value, selects the default pool. Changes to the property after the first call have no
	 * effect.
	 */
	private static ConnectionPool getConnectionPool() {
		if (connectionPool == null) {
			Class c;
			if (pageUtilsClass == null) {
				c = classForName("com.ixrotia.page.PageUtils");
				pageUtilsClass = c;
			} else {
				c = pageUtilsClass;
			}
			synchronized (c) {
				if (connectionPool == null) {
					String pool = System.getProperty("sites.connectionpool", "default");
					if (pool.equalsIgnoreCase("default") || pool.length() == 0) {
						connectionPool = ConnectionPoolManager.getDefaultPool();
					} else {
						connectionPool = ConnectionPoolManager.getPool(pool);
					}
				}
			}

		}
		return connectionPool;
	}

	/**
	 * Returns a collection of modules for the page specified by the given page
	 * id.
	 * 
	 * Use getPortletsForPage( pageID ) instead.
	 */
	public static Collection getModulesForPage(String pageUID) {
		return getPortletsForPage(pageUID);
	}

	/**
	 * Returns a collection of portlets for the page specified by the given page
	 * id.
	 * 
	 * @return Collection of Portlet objects
	 */
	public static Collection getPortletsForPage(String pageUID) {
		Collection result = new LinkedList();
		// This one should query the PMS* and UMS* tables...no content/*
		// managers...
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// A HashSet merges UIDs found in both the PMS and UMS tables, so each portlet appears
		// once. The result order is not defined.
		Collection portletUIDs = new HashSet();
		try {
			con = getConnectionPool().getConnection();
			// Only UIDs still present in Portlets are returned.
			stmt = con.prepareStatement("SELECT portletUID FROM PMSModuleEntries WHERE pageID = ? and portletUID IN (SELECT portlet_uid FROM Portlets)");
			stmt.setString(1, pageUID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				portletUIDs.add(rs.getString(1));
			}
			// The first statement must be closed here, because the finally block only closes the
			// last statement and result set assigned.
			rs.close();
			stmt.close();

			stmt = con.prepareStatement("SELECT portletUID FROM UMSModuleEntries WHERE pageID = ? and portletUID IN (SELECT portlet_uid FROM Portlets)");
			stmt.setString(1, pageUID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				portletUIDs.add(rs.getString(1));
			}
		} catch (TimeoutException ex) {

		} catch (SQLException ex) {
			// The connection is returned as bad and nulled so the finally block does not return it
			// a second time. On a TimeoutException, whatever UIDs were already collected are still
			// used, possibly none.
			LOG.error(new StringBuffer().append("Portlet lookup failed for page : ").append(pageUID).append(" : ")
					.append(ex.getMessage()).toString());
			getConnectionPool().returnBadConnection(con);
			con = null;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException ex) {
				}
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException ex) {
				}
			}
			if (con != null) {
				getConnectionPool().returnConnection(con);
			}
		}

		// Create Portlet objects from found UIDs if they exist.
		for (Iterator i = portletUIDs.iterator(); i.hasNext();) {
			String portletUID = (String) i.next();
			// Null UIDs are skipped. UIDs that no longer resolve are logged and left out, so the
			// result can be shorter than the UIDs found.
			if (null != portletUID) {
				try {
					Portlet portlet = (Portlet) PortletManager.getInstance().getObjectFromUID(portletUID);
					result.add(portlet);
				} catch (UIDException e) {
					LOG.error(new StringBuffer().append("Portlet not found for UID : ").append(portletUID).toString());
				}
			}
		}

		return result;
	}

	/**
	 * Test whether an alias is only composed of the chars '0' to '9', 'A' to 'Z',
	 * 'a'-'z', '-', '.' and '_'
	 * 
	 * @param alias
	 * @return true if the alias is valid or null, false if not
	 */
	public static boolean validCharsForAlias(String alias) {
		// A null or empty alias counts as valid. Only ASCII letters and digits, '-', '.' and '_'
		// pass. For example, "news-2.v_1" passes and "my page" fails on the space.
		if (alias != null) {
			for (int i = 0; i < alias.length(); i++) {
				char c = alias.charAt(i);
				if (!((c >= '0' && c <= '9')) && !((c >= 'A' && c <= 'Z')) && !((c >= 'a' && c <= 'z')) && c != '-'
						&& c != '.' && c != '_') {
					return false;
				}
			}
		}
		return true;
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
