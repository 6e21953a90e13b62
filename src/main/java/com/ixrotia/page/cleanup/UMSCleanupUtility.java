/*
 * Deletes per-user module-set data for every page marked locked. main opens a pooled connection
 * with auto-commit off and collects locked page IDs and titles from PageModuleSets joined with
 * Pages. For each page it deletes UMSModuleEntries rows, then UserModuleSets rows, committing per
 * page. A failure rolls back the current page and ends the run, but pages already committed stay
 * deleted.
 */
package com.ixrotia.page.cleanup;

import com.ixrotia.common.DBManagerUtils;
import com.garderen.portal.log.LogWrapper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMSCleanupUtility {
	private static final LogWrapper LOG;
	private static final String POOL_NAME = "default.db";

	public static void main(String[] args)
	{
		Connection conn = null;
		try {
			conn = com.ixrotia.common.DBManagerUtils.getDBConnection(POOL_NAME);
			// Auto-commit is off so each page's two deletes commit or roll back together.
			conn.setAutoCommit(false);
			removeSuperflousUMSEntries(conn);
		} catch (SQLException err) {
			LOG.error(err);
		} finally {
			if (conn != null)
			try {
				conn.close();
			} catch (SQLException err) {
			}
		}
	}

	private static void removeSuperflousUMSEntries(Connection conn)
			throws SQLException {
		LOG.debug("inside removeSuperflousUMSEntries");
		Statement statement = conn.createStatement();
		ResultSet rs = statement
				.executeQuery("SELECT PageModuleSets.pageID, Pages.title FROM PageModuleSets, Pages WHERE PageModuleSets.pageID = Pages.id AND PageModuleSets.pageLocked = 'Y'");

		// Keyed by page ID, so a page with several locked rows is processed once, keeping the last
		// title read.
		Map pagesToProcess = new HashMap();
		try {
			while (rs.next())
				pagesToProcess.put(rs.getString(1), rs.getString(2));
		} finally {
			try {
				rs.close();
			} catch (SQLException err) {
			}
			try {
				statement.close();
			} catch (SQLException err) {
			}
		}

		LOG.info(new StringBuffer().append(pagesToProcess.size()).append(" locked pages were found.").toString());
		cleanUMSEntry(conn, pagesToProcess);
	}

	private static void cleanUMSEntry(Connection conn, Map pagesToProcess)
			throws SQLException {
		int totalUserModuleSetsEntriesDeleted = 0;
		int totalUMSModuleEntriesDeleted = 0;
		PreparedStatement entriesUpdate = conn
				.prepareStatement("DELETE FROM UserModuleSets WHERE pageID = ?");
		PreparedStatement ermUpdate = conn
				.prepareStatement("DELETE FROM UMSModuleEntries WHERE pageID = ?");
		try {
			String pageID;
			for (Iterator iter = pagesToProcess.keySet().iterator(); iter
					.hasNext();) {
				pageID = (String) iter.next();
				try {
					LOG.debug(new StringBuffer().append("PAGE ID: ").append(pageID).append(", Title: ").append(pagesToProcess.get(pageID)).append(".").toString());

					ermUpdate.setString(1, pageID);
					totalUMSModuleEntriesDeleted += ermUpdate.executeUpdate();

					entriesUpdate.setString(1, pageID);
					totalUserModuleSetsEntriesDeleted += entriesUpdate.executeUpdate();

					conn.commit();
				} catch (SQLException err) {
					// Only this page's uncommitted deletes are undone, and the rethrow skips all
					// later pages.
					conn.rollback();
					throw err;
				}
			}
		} finally {
			try {
				ermUpdate.close();
			} catch (SQLException err) {
			}
			try {
				entriesUpdate.close();
			} catch (SQLException err) {
			}
			// In finally, so totals are logged even on failure and may count rows that were rolled
			// back.
			LOG.info(new StringBuffer().append(totalUserModuleSetsEntriesDeleted).append(" entried deleted in USERMODULESETS").toString());
			LOG.info(new StringBuffer().append(totalUMSModuleEntriesDeleted).append(" entried deleted in UMSMODULEENTRIES").toString());
		}
	}

	static Class umsCleanupUtilityClass;

	static {
		// LOG is final, so it is set here from the Class loaded by name and cached in
		// umsCleanupUtilityClass.
		LOG = new LogWrapper(umsCleanupUtilityClass == null ? (umsCleanupUtilityClass = loadClass("com.ixrotia.page.cleanup.UMSCleanupUtility")) : umsCleanupUtilityClass);
	}

	static Class loadClass(String pClassName) {
		try {
			return Class.forName(pClassName);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
