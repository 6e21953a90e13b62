/*
 * Locks portal-bean modules in the shared PortalBeans table, using this installation's serial
 * number as the lock owner. A lock is taken with a conditional UPDATE, which succeeds only when
 * the row is unlocked and its stored last_update is not newer than the caller's. Release clears
 * only locks owned by this serial number. All methods synchronize on one static mutex, which also
 * guards the lazily cached serial number. Every method takes a pooled connection, and if an
 * SQLException occurs it hands the connection back as bad.
 */
package com.ixrotia.mws.service;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.portalbeans.PortalBeanDBManager;
import com.ixrotia.serialnumber.SerialNumberLocalManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

public class ModuleLocker {
	private static String serialNumber;
	private static Object mutex = new Object();

	public static boolean getModuleLock(int beanID, long lastUpdate) throws SQLException, MoreRecentUpdateTimeException {
		synchronized (mutex) {
			Connection con = null;
			PreparedStatement stmt = null;
			PreparedStatement stmt2 = null;
			ResultSet rs = null;
			boolean bad = false;
			try {
				con = PortalBeanDBManager.getDBConnection();

				// The UPDATE changes the row only if the lock is free and the caller's time is not
				// older. Example: caller passes 1000 ms and the row has last_update 2000 ms, so no
				// row changes.
				stmt = con.prepareStatement("UPDATE PortalBeans SET lock_serial=? WHERE id=? and lock_serial IS NULL and (last_update <= ? or last_update IS NULL)");

				stmt.setString(1, getSerialNumber());
				stmt.setInt(2, beanID);
				stmt.setTimestamp(3, new Timestamp(lastUpdate));

				int rowsEffected = stmt.executeUpdate();
				// A nonzero count means this serial number now owns the lock.
				if (rowsEffected > 0) {
					return true;
				}

				//Else, the stmt didn't get locked.

				//Check if it's because of locked or last_update rules
				stmt2 = con.prepareStatement("SELECT last_update FROM PortalBeans WHERE id=?");
				stmt2.setInt(1, beanID);

				rs = stmt2.executeQuery();

				// When the lock attempt fails, a non-null stored last_update throws the exception
				// whichever condition blocked the lock. A missing row or a null last_update
				// returns false instead.
				if (rs.next()) {
					Timestamp ts = rs.getTimestamp(1);

					//The module is being updated to a different version (db transaction wise)
					if (ts != null && !rs.wasNull()) {
						throw new MoreRecentUpdateTimeException(ts.getTime());
					}
				}

				return false;
			} catch (SQLException e) {
				// Only an SQLException marks the connection bad; a MoreRecentUpdateTimeException
				// leaves it to be returned normally.
				bad = true;
				throw e;
			} finally {
				if (stmt != null) {
					DBManagerUtils.closeStatement(stmt);
				}

				if (rs != null) {
					DBManagerUtils.closeResultSet(rs);
				}

				if (stmt2 != null) {
					DBManagerUtils.closeStatement(stmt2);
				}

				if (con != null) {
					if (bad) {
						PortalBeanDBManager.returnBadDBConnection(con);
					} else {
						PortalBeanDBManager.returnDBConnection(con);
					}
				}
			}
		}
	}

	public static void releaseModuleLock(int beanID, long updateTimestamp) throws SQLException {
		synchronized (mutex) {
			Connection con = null;
			PreparedStatement stmt = null;

			boolean bad = false;
			try {
				con = PortalBeanDBManager.getDBConnection();

				// The lock_serial match makes this a no-op for rows locked by another serial or
				// not locked; the row count is ignored, so nothing reports that case.
				stmt = con.prepareStatement("UPDATE PortalBeans SET lock_serial=?, last_update=? WHERE id=? and lock_serial=?");

				stmt.setNull(1, Types.VARCHAR);
				// The new last_update becomes the baseline that later getModuleLock calls compare
				// against.
				stmt.setTimestamp(2, new Timestamp(updateTimestamp));
				stmt.setInt(3, beanID);
				stmt.setString(4, getSerialNumber());

				stmt.executeUpdate();
			} catch (SQLException e) {
				bad = true;
				throw e;
			} finally {
				if (stmt != null) {
					DBManagerUtils.closeStatement(stmt);
				}

				if (con != null) {
					if (bad) {
						PortalBeanDBManager.returnBadDBConnection(con);
					} else {
						PortalBeanDBManager.returnDBConnection(con);
					}
				}
			}
		}
	}

	/**
	 * Clears the lock like the timestamped overload but leaves last_update unchanged.
	 */
	public static void releaseModuleLock(int beanID) throws SQLException {
		synchronized (mutex) {
			Connection con = null;
			PreparedStatement stmt = null;

			boolean bad = false;
			try {
				con = PortalBeanDBManager.getDBConnection();

				stmt = con.prepareStatement("UPDATE PortalBeans SET lock_serial=? WHERE id=? and lock_serial=?");

				stmt.setNull(1, Types.VARCHAR);
				stmt.setInt(2, beanID);
				stmt.setString(3, getSerialNumber());

				stmt.executeUpdate();
			} catch (SQLException e) {
				bad = true;
				throw e;
			} finally {
				if (stmt != null) {
					DBManagerUtils.closeStatement(stmt);
				}

				if (con != null) {
					if (bad) {
						PortalBeanDBManager.returnBadDBConnection(con);
					} else {
						PortalBeanDBManager.returnDBConnection(con);
					}
				}
			}
		}
	}

	/**
	 * Clears every lock held under this serial number, across all beans, in one statement.
	 */
	public static void releaseAllModuleLocks() throws SQLException {
		synchronized (mutex) {
			Connection con = null;
			PreparedStatement stmt = null;

			boolean bad = false;
			try {
				con = PortalBeanDBManager.getDBConnection();

				stmt = con.prepareStatement("UPDATE PortalBeans SET lock_serial=? WHERE lock_serial=?");

				stmt.setNull(1, Types.VARCHAR);
				stmt.setString(2, getSerialNumber());

				stmt.executeUpdate();
			} catch (SQLException e) {
				bad = true;
				throw e;
			} finally {
				if (stmt != null) {
					DBManagerUtils.closeStatement(stmt);
				}

				if (con != null) {
					if (bad) {
						PortalBeanDBManager.returnBadDBConnection(con);
					} else {
						PortalBeanDBManager.returnDBConnection(con);
					}
				}
			}
		}
	}

	/**
	 * Lazily cached. Every caller already holds the mutex, so it is fetched at most once.
	 */
	private static String getSerialNumber() {
		if (serialNumber == null) {
			serialNumber = SerialNumberLocalManager.getSerialNumber();
		}
		return serialNumber;
	}
}
