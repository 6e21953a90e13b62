/*
 * Converts category-based UID tagging into the UIDRegistry table as one schema upgrade step.
 * upgrade first derives three category ids by hashing fixed category paths. It copies every
 * categorizable in the base category into UIDRegistry with its type, sets is_system to true for
 * members of the system category and is_visible to false for members of the hidden category, then
 * deletes the three categories and their CategoryMap rows. The steps share the three id fields, so
 * getCategoryUID must run first. Each step opens and closes its own "default" connection.
 */
package com.ixrotia.conversion;

import com.ixrotia.common.ByteUtils;
import com.ixrotia.sql.schema.conversions.Upgradable;
import com.ixrotia.sql.schema.conversions.UpgradeException;
import com.garderen.portal.log.Log;
import com.garderen.portal.log.LogWrapper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class UIDRegistryConversion implements Upgradable {
	/**
	 * Filled by getCategoryUID and read by insertUIDRegistry and cleanCategoryTables; the system
	 * and hidden ids are used by the two update steps and by the cleanup.
	 */
	private String uidCategoryUID;
	private String hiddenCategoryUID;
	private String systemCategoryUID;
	private Class thisClass = this.getClass();
	/**
	 * Passed to every Log call and level check as the subsystem name.
	 */
	private final String THIS_SUBSYSTEM = "com.ixrotia.conversion";

	/**
	 * Implementation of the interface method.
	 * @see com.ixrotia.sql.schema.conversions.Upgradable#upgrade(java.lang.String, java.lang.String)
	 */
	public boolean upgrade(String toVersion, String fromVersion) throws UpgradeException {
		// Any SQLException becomes an UpgradeException, so in practice the method either returns
		// true or throws.
		boolean success = false;
		try {
			// The order matters: the updates only reach rows the insert created, and the cleanup
			// deletes the CategoryMap rows that the earlier steps select from.
			getCategoryUID();
			insertUIDRegistry();
			updateSystemObjects();
			updateHiddenObjects();
			cleanCategoryTables();
			success = true;
		}
		catch (SQLException e) {
			Log.error(thisClass, THIS_SUBSYSTEM, e);
			// The SQLException is logged on the line above but not attached to this exception.
			throw new UpgradeException("[Conversion]UIDRegistryConversion failed.");
		}
		return success;
	}

	/**
	 * Retrieve out the various category uids
	 */
	private void getCategoryUID() {
		// The ids are computed from the paths rather than read from the database, so the same path
		// yields the same id on every run.
		uidCategoryUID = generateUID("epicategory://com/ixrotia/uid");
		systemCategoryUID = generateUID("epicategory://com/ixrotia/uid/system");
		hiddenCategoryUID = generateUID("epicategory://com/ixrotia/uid/hidden");
	}
	

	/**
	 * Iterate through the CategoryMap table and populate the UIDRegistry table with entries
	 * for all unique ids.
	 * @throws SQLException
	 */
	private void insertUIDRegistry() throws SQLException {
		// getSpecificConnection looks up the "default" config, then "default.db" system
		// properties, then the ConversionManager default.
		Connection conn = UpgradeUtils.getSpecificConnection("default");
		String populateUIDRegistry = "INSERT INTO UIDRegistry(uniqueid, uidtype) SELECT categorizable, type FROM CategoryMap WHERE category = ?";
		PreparedStatement ps = null;
		int rowsInserted = 0;
		
		try {
			ps = conn.prepareStatement(populateUIDRegistry);
			ps.setString(1, uidCategoryUID);

			// A single INSERT ... SELECT adds one UIDRegistry row per CategoryMap row in the base
			// category.
			rowsInserted = ps.executeUpdate();
			ps.close();
			// Nulling the statement stops the finally block from closing it a second time.
			ps = null;
			// The level is checked first so the message is only built when INFO logging is on.
			if (Log.willLogAtLevel(LogWrapper.INFO, THIS_SUBSYSTEM)) {
				// For example, 1 gives "insertUIDRegistry 1 row inserted…" and 3 gives "…3 rows
				// inserted…".
				Log.info(thisClass, THIS_SUBSYSTEM, "insertUIDRegistry " + rowsInserted + (rowsInserted == 1 ? " row " : " rows ") + "inserted into UIDRegistry table.");
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			if ( ps != null ) {
				try {ps.close();} catch (Exception e) {}
			}
			if ( conn != null ) {
				try {conn.close();} catch (Exception e) {}
			}
		}
	}

	
	/**
	 * Iterate through the CategoryMap table to populate the is_system column in UIDRegistry. 
	 * @throws SQLException
	 */
	private void updateSystemObjects() throws SQLException {
		// The UPDATE can only change rows already in UIDRegistry, so it depends on
		// insertUIDRegistry having run.
		String updateSystemObjects = "UPDATE UIDRegistry SET is_system = ? WHERE uniqueid in (SELECT categorizable FROM CategoryMap WHERE category = ?)";
		Connection conn = null;
		PreparedStatement psUpdate = null;
		
		conn = UpgradeUtils.getSpecificConnection("default");
		int rowsUpdated = 0;
		try {
			psUpdate = conn.prepareStatement(updateSystemObjects);
			// Only matching rows are set to true; all other rows keep their current is_system
			// value.
			psUpdate.setBoolean(1, true);
			psUpdate.setString(2, systemCategoryUID);

			rowsUpdated = psUpdate.executeUpdate();
			if (Log.willLogAtLevel(LogWrapper.INFO, THIS_SUBSYSTEM)) {
				Log.info(thisClass, THIS_SUBSYSTEM, "updateSystemObjects " + rowsUpdated + (rowsUpdated == 1 ? " row " : " rows ") + "updated in UIDRegistry table.");
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			if (psUpdate != null) {
				try {
					psUpdate.close();
					psUpdate = null;
				} catch (Exception e) {}
			}
			if ( conn != null ) {
				try { 
					conn.close(); 
					conn = null;
				} catch ( SQLException e ) {}
			}
		}
	}
	
	
	/**
	 * Iterate through the CategoryMap table to populate the set the is_visible column to FALSE
	 * for all entries marked as hidden.
	 * @throws SQLException
	 */
	private void updateHiddenObjects() throws SQLException {
		String updateHiddenObjects = "UPDATE UIDRegistry SET is_visible = ? WHERE uniqueid in (SELECT categorizable FROM CategoryMap WHERE category = ?)";
		Connection conn = null;
		PreparedStatement psUpdate = null;
		
		conn = UpgradeUtils.getSpecificConnection("default");
		String uid = null;
		int rowsUpdated = 0;
		try {
			psUpdate = conn.prepareStatement(updateHiddenObjects);
			// Hidden members are set to not visible; other rows keep their current is_visible
			// value.
			psUpdate.setBoolean(1, false);
			psUpdate.setString(2, hiddenCategoryUID);

			rowsUpdated = psUpdate.executeUpdate();
			if (Log.willLogAtLevel(LogWrapper.INFO, THIS_SUBSYSTEM)) {
				Log.info(thisClass, THIS_SUBSYSTEM, "updateHiddenObjects " + rowsUpdated + (rowsUpdated == 1 ? " row " : " rows ") + "updated in UIDRegistry table.");
			}
		} catch (SQLException e) {
			throw e;
		} finally {
			if (psUpdate != null) {
				try {psUpdate.close();} catch (Exception e) {}
			}
			if ( conn != null ) {
				try { 
					conn.close(); 
					conn = null;
				} catch ( SQLException e ) {}
			}
		}
	}

	
	/**
	 * Remove all uids from the Categories and CategoryMap tables (and the categories themselves).
	 * @throws SQLException
	 */
	private void cleanCategoryTables() throws SQLException {
		// The category ids computed by getCategoryUID are matched against Categories.uniqueid
		// here.
		String deleteCategory = "DELETE FROM Categories WHERE uniqueid = ?";
		String deleteCategoryMap = "DELETE FROM CategoryMap WHERE category = ?";
		Connection conn = null;
		PreparedStatement psDeleteCategory = null;
		PreparedStatement psDeleteCategoryMap = null;
		int categoryRowsDeleted = 0;
		int categoryMapRowsDeleted = 0;

		try {
			conn = UpgradeUtils.getSpecificConnection("default");
			psDeleteCategory = conn.prepareStatement(deleteCategory);
			psDeleteCategoryMap = conn.prepareStatement(deleteCategoryMap);

			// Both statements are reused for all three ids, and the counts add up across the ids.
			// For example, deleting 1+1+1 categories and 5+2+0 map rows logs 3 and 7.
			psDeleteCategory.setString(1, uidCategoryUID);
			categoryRowsDeleted = psDeleteCategory.executeUpdate();
			psDeleteCategoryMap.setString(1, uidCategoryUID);
			categoryMapRowsDeleted = psDeleteCategoryMap.executeUpdate();
			if ( Log.willLogAtLevel(LogWrapper.INFO, THIS_SUBSYSTEM) ) {
				Log.info(thisClass, THIS_SUBSYSTEM, "epicategory://com/ixrotia/uid deleted");
			}
			
			psDeleteCategory.setString(1, systemCategoryUID);
			categoryRowsDeleted += psDeleteCategory.executeUpdate();
			psDeleteCategoryMap.setString(1, systemCategoryUID);
			categoryMapRowsDeleted += psDeleteCategoryMap.executeUpdate();
			if ( Log.willLogAtLevel(LogWrapper.INFO, THIS_SUBSYSTEM) ) {
				Log.info(thisClass, THIS_SUBSYSTEM, "epicategory://com/ixrotia/uid/system deleted");
			}

			psDeleteCategory.setString(1, hiddenCategoryUID);
			categoryRowsDeleted += psDeleteCategory.executeUpdate();
			psDeleteCategoryMap.setString(1, hiddenCategoryUID);
			categoryMapRowsDeleted += psDeleteCategoryMap.executeUpdate();
			if ( Log.willLogAtLevel(LogWrapper.INFO, THIS_SUBSYSTEM) ) {
				Log.info(thisClass, THIS_SUBSYSTEM, "epicategory://com/ixrotia/uid/hidden deleted");
				Log.info(thisClass, THIS_SUBSYSTEM, categoryRowsDeleted + " categories deleted");
				Log.info(thisClass, THIS_SUBSYSTEM, categoryMapRowsDeleted + " category map entries deleted");
			}
			psDeleteCategory.close();
			psDeleteCategory = null;
		}
		catch ( SQLException e ) {
			// upgrade logs this rethrown exception again before turning it into an
			// UpgradeException.
			Log.error(thisClass, THIS_SUBSYSTEM, e.getMessage(), e);
			throw e;
		}
		finally {
			if ( psDeleteCategory != null ) {
				try {psDeleteCategory.close();} catch ( Exception e ) {}
			}
			if ( psDeleteCategoryMap != null ) {
				try {psDeleteCategoryMap.close();} catch ( Exception e ) {}
			}
			if ( conn != null ) {
				try { 
					conn.close();
					conn = null;
				} catch ( Exception e ) {}
			}
		}
	}
		
	/**
	 * Hashes the path's bytes with MD5 and returns the digest as a hex string, so the result
	 * depends only on the path text.
	 */
	private String generateUID(String path) {
		byte[] pathBytes = path.getBytes();
		return ByteUtils.byteArrayToHexString(ByteUtils.calcMD5(pathBytes, pathBytes.length));
	}


	/**
	 * Implementation of interface method.
	 * @see com.ixrotia.sql.schema.conversions.Upgradable#setParameter(java.lang.String, java.lang.String)
	 */
	public void setParameter(String name, String value) {
		//there are no parameters to keep track of
	}
	
	/**
	 * Runs the conversion standalone.
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		UIDRegistryConversion conversion = new UIDRegistryConversion();
		// upgrade ignores both version arguments, so empty strings are enough to run it.
		conversion.upgrade("", "");
	}
}
