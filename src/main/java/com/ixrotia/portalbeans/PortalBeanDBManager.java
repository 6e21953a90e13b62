/*
 * Stores portal beans as rows of the PortalBeans table, and their custom name/value fields as rows
 * of PortalBeanAttributes, using connections from a pool that is chosen on first use. Each read
 * method runs one query, and on a SQLException it logs the error and returns what it had gathered
 * so far: an empty or partial collection, or null. create and save each run one manual
 * transaction. The transaction writes the bean row, retries up to three times after
 * integrity-constraint violations by giving the bean a fresh string ID or int ID, and brings the
 * attribute rows in line before committing. A separate Settings object records descriptor IDs that
 * need upgrades, and its UID is kept in the system settings.
 */
package com.ixrotia.portalbeans;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.common.StringUtils;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.settings.SettingsManager;
import com.garderen.portal.log.LogWrapper;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Database access for portal beans: reading, creating, saving and deleting
 * bean rows and their custom attributes.
 */
public class PortalBeanDBManager {

    // logging
    private static final LogWrapper LOG = new LogWrapper(PortalBeanDBManager.class, "com.ixrotia.portalbeans");
    
    /**
     * System-settings key whose value is the UID of the upgrade Settings object. The same string
     * constant also serves as the monitor that getUpgradeSettings locks when it may need to create
     * that object.
     */
    private static final String MODULE_UPGRADES_ID = "modules.upgrades.settingsUID";
    // debug
    public static boolean DEBUG = false;
    public static boolean LOG_TO_FILE = true;

    /**
     * Filled in lazily by getConnectionPool and then reused by every borrow and return in this
     * class.
     */
    private static ConnectionPool connectionPool;
    
    /**
     * Picks the pool from the system property portalbeans.connectionpool. An unset property falls
     * back to "default", so it and an empty value (in any letter case) both select
     * ConnectionPoolManager.getDefaultPool(). Any other value, for example "reports", selects
     * getPool("reports"). The pool is looked up once and cached after that.
     */
    static ConnectionPool getConnectionPool() {
        if (connectionPool == null) {
            String pool = System.getProperty("portalbeans.connectionpool", "default");
            if (pool.equalsIgnoreCase("default") || pool.length() == 0) {
                connectionPool = ConnectionPoolManager.getDefaultPool();
            } else {
                connectionPool = ConnectionPoolManager.getPool(pool);
            }
        }
        return connectionPool;
    }

    /**
     * Asks the pool for a connection through its two-argument getConnection, with
     * Integer.MAX_VALUE for both arguments. A TimeoutException is logged and turned into a null
     * return, so callers must check the result.
     */
    static Connection getLongTermConnection() throws SQLException {
        try {
            return getConnectionPool().getConnection(Integer.MAX_VALUE, Integer.MAX_VALUE);
        } catch (TimeoutException e) {
            LOG.error("[getLongTermConnection] System too busy for connection.");
            return null;
        }
    }

    /**
     * Get a database connection from the pool.
     * 
     * @return the connection, or null if the system is too busy
     * @throws SQLException
     */
    public static Connection getDBConnection() throws SQLException {
        try {
            // A pool TimeoutException is not passed on; it becomes a null return below, after an
            // error is logged.
            return getConnectionPool().getConnection();
        } catch (TimeoutException e) {
            LOG.error("[getDBConnection] System too busy for connection.");
            return null;
        }
    }

    /**
     * Null-tolerant close that swallows its own SQLException. The finally blocks below can call it
     * unconditionally, and a close failure cannot hide the original exception or stop the
     * connection from being returned to the pool.
     */
    static void closeResultSet(ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException sqle) {
            }
        }
    }

    /**
     * Same null check and silent failure as closeResultSet, applied to statements.
     */
    static void closeStatement(Statement statement) {
        if (statement != null) {
            try {
                statement.close();
            } catch (SQLException sqle) {
            }
        }
    }

    /**
     * Return the Connection to the connection pool.
     * 
     * @param conn
     *            the connection to return
     */
    public static void returnDBConnection(Connection conn) {
        getConnectionPool().returnConnection(conn);
    }

    /**
     * Called in place of returnDBConnection once a SQLException has been seen on the connection,
     * so the pool is told the connection should not be treated as a normal return.
     */
    public static void returnBadDBConnection(Connection conn) {
        getConnectionPool().returnBadConnection(conn);
    }

    /**
     * Checks the given SQLWarning using DBManagerUtils.
     * 
     * @param warn
     *            the sqlWarning to investigate
     * @return the result of DBManagerUtils.checkForWarning
     * @throws SQLException
     */
    static boolean checkForWarning(SQLWarning warn) throws SQLException {
    	return DBManagerUtils.checkForWarning(warn);
    }
    
    /**
     * Double-checked lookup of the upgrade settings. System settings are read first without a
     * lock. Only when no UID is stored does the method lock and read again, because another thread
     * may have created the object meanwhile. upgradeSettings stays null unless this call created
     * it, and in that case it is then loaded by UID.
     */
    static Settings getUpgradeSettings() throws SettingsException {
    	SettingsManager settingsManager = SettingsManager.getInstance();
    	Settings systemSettings = settingsManager.getSystemSettings();
    	String uid = systemSettings.getSetting(MODULE_UPGRADES_ID);
    	Settings upgradeSettings = null;
    	if (uid == null) {
    		synchronized (MODULE_UPGRADES_ID) {
    			// Re-read inside the lock, so that two threads racing here create only one upgrade
    			// Settings object.
    			systemSettings = settingsManager.getSystemSettings();
		    	uid = systemSettings.getSetting(MODULE_UPGRADES_ID);
		    	if (uid == null) {
		    		upgradeSettings = settingsManager.createSettings();
		    		upgradeSettings.setTitle("PortalBeanUpgradeSettings");
		    		upgradeSettings.setDescription("Settings used to remember what descriptors need upgrades.");
		    		// The new settings are saved before their UID is read and stored in system
		    		// settings. System settings are then saved too, so later calls find the UID on
		    		// the unlocked path.
		    		upgradeSettings.save();
		    		uid = upgradeSettings.getUID();
		    		systemSettings.setSetting(MODULE_UPGRADES_ID, uid);
		    		systemSettings.save();
		    	}
    		}
    	}
    	// Still null only when the UID came from system settings, so the stored object is loaded
    	// by that UID.
    	if (upgradeSettings == null) {
    		upgradeSettings = settingsManager.getSettings(uid);
    	}
    	return upgradeSettings;
    }
    
    /**
     * Ignores any typeID that StringUtils.isEmpty reports as empty. The two-argument overload
     * already saves and only logs a failure; the extra save here lets a SettingsException reach
     * the caller.
     */
    public static void addDescriptorIDToUpgrade(String typeID) throws SettingsException {
    	if (!StringUtils.isEmpty(typeID)) {
    		Settings upgradeSettings = getUpgradeSettings();
    		addDescriptorIDToUpgrade(upgradeSettings, typeID);
    		upgradeSettings.save();
    	}
    }

    /**
     * The descriptor ID is stored as a key with an empty value, and only the key's presence
     * matters, since descriptorIDsNeedingUpgrade returns the key set. A failed save is logged, not
     * thrown.
     */
    static void addDescriptorIDToUpgrade(Settings upgradeSettings, String typeID) {
    	if (!StringUtils.isEmpty(typeID)) {
			upgradeSettings.setSetting(typeID, "");
			try {
				upgradeSettings.save();
			} catch (SettingsException se) {
				LOG.error("[PortalBeanDBManager] addDescriptorIDToUpgrade - failed to save settings.", se);
			}
    	}
    }

    /**
     * Changes the settings only in memory; nothing in this method saves them, so the caller must.
     */
    static void removeDescriptorIDToUpgrade(Settings upgradeSettings, String typeID) {
    	if (!StringUtils.isEmpty(typeID)) {
			upgradeSettings.removeSetting(typeID);
    	}
    }

    /**
     * Drops every key in memory without saving; the caller must save for the change to persist.
     */
    static void removeAllDescriptorIDsToUpgrade(Settings upgradeSettings) {
		upgradeSettings.clear();
    }
    
    /**
     * Returns the keys added by addDescriptorIDToUpgrade, each of them a descriptor ID awaiting
     * upgrade.
     */
    static Set descriptorIDsNeedingUpgrade(Settings upgradeSettings) {
		return upgradeSettings.keySet();
    }

	static String getFirstUIDByTitle(String title) {
		return getFirstUIDByField("title", title);
	}
    
    
	static List getUIDsByDescriptorID(String descriptorID) {
		return getUIDsByField("descriptor_id", descriptorID);
    }
	
	static List getUIDsByCategory(String category) {
		return getUIDsByField("category", category);
    }
    
    /**
     * Only value is bound as a parameter, while field is pasted into the SQL text, so it must be a
     * column name. The wrappers above pass the fixed names title, descriptor_id and category. The
     * result is the first matching another_id that is exactly 32 characters long, in whatever
     * order the database returns rows. It is null when no row qualifies or a SQLException occurs.
     */
    private static String getFirstUIDByField(String field, String value) {
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean isBadConnection = false;
		
		try {
	    	con = getDBConnection();
	    	StringBuffer selectContentsStatement = new StringBuffer();
	    	selectContentsStatement.append("SELECT another_id FROM PortalBeans where ").append(field).append(" = ?");
	    	stmt = con.prepareStatement(selectContentsStatement.toString());
	    	stmt.setString(1, value);
	    	rs = stmt.executeQuery();
	    	while (rs.next()) {
	    		String uid = rs.getString(1);
	    		// Only 32-character values count as UIDs here; shorter, longer or null values are
	    		// skipped and the scan moves on.
	    		if (uid != null && uid.length() == 32) {
	    			// Returning from inside the loop still runs the finally block, so the result
	    			// set, statement and connection are released.
	    			return uid;
	    		}
	    	}
		} catch (SQLException sqle) {
		    isBadConnection = true;
			LOG.error(new StringBuffer().append("[PortalBeanDBManager] Exception during bean UID by ").append(field).append(" retrieval of value ").append(value).append(".").toString(), sqle);
		} finally {
		    closeResultSet(rs);
		    closeStatement(stmt);
		    if (con != null) {
				if (isBadConnection) {
				    returnBadDBConnection(con);
				} else {
				    returnDBConnection(con);
				}
		    }
		}
		
		return null;
	}

	/**
	 * Same query and filtering as getFirstUIDByField, but it gathers every qualifying UID. After a
	 * SQLException the list holds whatever was collected before the failure.
	 */
	private static List getUIDsByField(String field, String value) {
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean isBadConnection = false;
		List uids = new ArrayList();
		
		try {
	    	con = getDBConnection();
	    	StringBuffer selectContentsStatement = new StringBuffer();
	    	selectContentsStatement.append("SELECT another_id FROM PortalBeans where ").append(field).append(" = ?");
	    	stmt = con.prepareStatement(selectContentsStatement.toString());
	    	stmt.setString(1, value);
	    	rs = stmt.executeQuery();
	    	while (rs.next()) {
	    		String uid = rs.getString(1);
	    		if (uid != null && uid.length() == 32) {
	    			uids.add(uid);
	    		}
	    	}
		} catch (SQLException sqle) {
		    isBadConnection = true;
			LOG.error(new StringBuffer().append("[PortalBeanDBManager] Exception during bean UID by ").append(field).append(" retrieval of value ").append(value).append(".").toString(), sqle);
		} finally {
		    closeResultSet(rs);
		    closeStatement(stmt);
		    if (con != null) {
				if (isBadConnection) {
				    returnBadDBConnection(con);
				} else {
				    returnDBConnection(con);
				}
		    }
		}
		
		return uids;
	}
	
	/**
	 * Returns UIDs whose category is not in the given collection, whose elements must be Strings.
	 * For ["news","admin"] the SQL becomes "... where category <> ? AND category <> ?" with the
	 * two names bound as parameters 1 and 2. An empty collection adds no WHERE, so every row
	 * qualifies. When the collection is not empty, rows with a NULL category fail every "<>" test
	 * under SQL comparison rules and are left out.
	 */
	static List getUIDsByFilteredCategory(Collection categoriesToFilterOut) {
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean isBadConnection = false;
		List uids = new ArrayList();
		Iterator iter;
		
		try {
	    	con = getDBConnection();
	    	StringBuffer selectStatement = new StringBuffer();
	    	selectStatement.append("SELECT another_id FROM PortalBeans");
	    	iter = categoriesToFilterOut.iterator();
	    	// The WHERE keyword is written only when at least one category exists, and AND goes
	    	// only between conditions, never after the last one.
	    	if (iter.hasNext()) {
	    	    selectStatement.append(" where ");
	    	}
	    	while (iter.hasNext()) {
	        	iter.next();
	        	selectStatement.append("category <> ?");
	        	if (iter.hasNext()) {
	        	    selectStatement.append(" AND ");
	        	}
	    	}
	    	stmt = con.prepareStatement(selectStatement.toString());
	    	// A second pass over the same collection binds the values in the same iteration order
	    	// that produced the placeholders, numbering them from 1.
	    	iter = categoriesToFilterOut.iterator();
	    	int i = 1;
	    	while (iter.hasNext()) {
	        	stmt.setString(i++, (String) iter.next());
	    	}
	    	rs = stmt.executeQuery();
	    	while (rs.next()) {
	    		String uid = rs.getString(1);
	    		if (uid != null && uid.length() == 32) {
	    			uids.add(uid);
	    		}
	    	}
		} catch (SQLException sqle) {
		    isBadConnection = true;
			LOG.error("[PortalBeanDBManager] Exception during bean UID by filtered categories.", sqle);
		} finally {
		    closeResultSet(rs);
		    closeStatement(stmt);
		    if (con != null) {
				if (isBadConnection) {
				    returnBadDBConnection(con);
				} else {
				    returnDBConnection(con);
				}
		    }
		}
		
		return uids;
	}
	
    /**
     * With sort true the UIDs come back ordered by title; otherwise their order is whatever the
     * database returns. The same 32-character UID filter applies.
     */
    static List getAllUIDs(boolean sort) {
	Connection con = null;
	PreparedStatement stmt = null;
	ResultSet rs = null;
	boolean isBadConnection = false;
	List uids = new ArrayList();
	
	try {
	    con = getDBConnection();
	    if (sort) {
	    	stmt = con.prepareStatement("SELECT another_id FROM PortalBeans ORDER BY title");
	    } else {
	    	stmt = con.prepareStatement("SELECT another_id FROM PortalBeans");
	    }
	    rs = stmt.executeQuery();
	    while (rs.next()) {
		String uid = rs.getString(1);
		if (uid != null && uid.length() == 32) {
		    uids.add(uid);
		}
	    }
	} catch (SQLException sqle) {
	    isBadConnection = true;
	    if (sort) {
	    	LOG.error("[PortalBeanDBManager] Exception during all bean UIDs, sorted by title.", sqle);
	    } else {
	    	LOG.error("[PortalBeanDBManager] Exception during all bean UIDs, unsorted.", sqle);
	    }
	} finally {
	    closeResultSet(rs);
		closeStatement(stmt);
	    if (con != null) {
		if (isBadConnection) {
		    returnBadDBConnection(con);
		} else {
		    returnDBConnection(con);
		}
	    }
	}
	
	return uids;
    }

    /**
     * Looks up one bean by UID and returns {Integer id, string_id, descriptor_id} from the first
     * matching row. It returns null when nothing matches or a SQLException occurs.
     */
    static Object[] getIDSet(String uid) {
	Connection con = null;
	PreparedStatement stmt = null;
	ResultSet rs = null;
	boolean isBadConnection = false;
	Object[] ids = null;
	
	try {
	    con = getDBConnection();
	    stmt = con.prepareStatement("SELECT id, string_id, descriptor_id FROM PortalBeans where another_id = ?");
	    stmt.setString(1, uid);
	    rs = stmt.executeQuery();
	    if (rs.next()) {
			ids = new Object[] {new Integer(rs.getInt(1)), rs.getString(2), rs.getString(3)};
	    }
	} catch (SQLException sqle) {
	    isBadConnection = true;
	    LOG.error(new StringBuffer().append("[PortalBeanDBManager] Exception during bean stringID for UID [").append(uid).append("]").toString(), sqle);
	} finally {
	    closeResultSet(rs);
		closeStatement(stmt);
	    if (con != null) {
		if (isBadConnection) {
		    returnBadDBConnection(con);
		} else {
		    returnDBConnection(con);
		}
	    }
	}
	
	return ids;
    }
    
    /**
     * Inserts one bean row and its attributes as a single transaction. If the insert breaks an
     * integrity constraint, it retries up to three times, each time after rolling back and moving
     * the bean's string ID and/or int ID off the values that collide. Other SQLExceptions go
     * straight to the outer handlers. The connection's autocommit and isolation settings are
     * restored before it goes back to the pool.
     */
    static void create(GenericPortalBean bean) throws PortalBeanPersistificationException {
        Connection con = null;
        PreparedStatement stmt = null;
        boolean isBadConnection = false;
        boolean wasAutoCommit = true;
    	int originalTransactionIsolation = 0;
	    
        try {
        	con = getDBConnection();
        	
        	//set up for manual unit of work commit
        	wasAutoCommit = con.getAutoCommit();
        	// The original settings are saved so the finally block can restore them. Turning
        	// autocommit off lets the bean row and its attribute rows commit or roll back
        	// together.
        	originalTransactionIsolation = con.getTransactionIsolation();
        	con.setAutoCommit(false);        	
			con.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);

            //push the information to the database
        	String creationSQL = "INSERT INTO PortalBeans (id, another_id, string_id, title, description, descriptor_id, category, created_date, contents) values (?,?,?,?,?,?,?,?,?)";
		    stmt = con.prepareStatement(creationSQL);
		    // The bean is serialized before binding. For a fresh ByteArrayInputStream, available()
		    // is the full byte count, which serves as the stream length for the contents column.
		    ByteArrayInputStream serializedBean = PortalBeanManager.serializeBean(bean);
		    stmt.setInt(1, bean.getID());
		    stmt.setString(2, bean.getUID());
		    stmt.setString(3, bean.getStringID());
		    // Title and description are cut to at most 255 characters, and null becomes an empty
		    // string.
		    stmt.setString(4, PortalBeanDBManager.truncate(bean.getTitle(), 255));
		    stmt.setString(5, PortalBeanDBManager.truncate(bean.getDescription(), 255));
		    stmt.setString(6, bean.getDescriptorID());
		    stmt.setString(7, bean.getCategory());
		    stmt.setTimestamp(8, new java.sql.Timestamp(bean.getCreatedDate().getTime()));
		    stmt.setBinaryStream(9, serializedBean, serializedBean.available());
			boolean success = false;
			try {
		    	stmt.executeUpdate();
		    	success = true;
			} catch (SQLException sqle) {
				// Only integrity-constraint violations are absorbed here; they leave success false
				// and lead into the retry loop below.
				if (DBManagerUtils.isIntegrityConstraintViolation(sqle.getSQLState())) {
			    	//handle collisions on stringIDs or IDs below
					LOG.debug(new StringBuffer()
								.append("[PortalBeanDBManager].[create]  Index violation during create on bean [")
								.append(bean.getUID())
								.append("].[")
								.append(bean.getTitle())
								.append("]")
								.toString()
								);
				} else {
					throw sqle;
				}
			}
		    
			//Looks like an index violation - set up an unambiguous string ID
			if (!success) {
				SQLException constraintViolationException = null;
				// Runs at most three times (i = 0, 1, 2) and stops at the first successful insert.
				// Each pass rolls back the failed attempt and closes the old statement. It then
				// lets sidestepIndexViolation change the colliding IDs and re-serializes the bean
				// so contents matches the new IDs. A fresh stream is needed anyway, because the
				// old one was consumed.
				for (int i = 0; !success && i < 3; i++) {
				    con.rollback();
				    closeStatement(stmt);
				    stmt = null;
				    PortalBeanDBManager.sidestepIndexViolation(con, bean);
				    serializedBean = PortalBeanManager.serializeBean(bean);
				    stmt = con.prepareStatement(creationSQL);
				    stmt.setInt(1, bean.getID());
				    stmt.setString(2, bean.getUID());
				    stmt.setString(3, bean.getStringID());
				    stmt.setString(4, PortalBeanDBManager.truncate(bean.getTitle(), 255));
				    stmt.setString(5, PortalBeanDBManager.truncate(bean.getDescription(), 255));
				    stmt.setString(6, bean.getDescriptorID());
				    stmt.setString(7, bean.getCategory());
				    stmt.setTimestamp(8, new java.sql.Timestamp(bean.getCreatedDate().getTime()));
				    stmt.setBinaryStream(9, serializedBean, serializedBean.available());
				    try {
						stmt.executeUpdate();
						success = true;
				    } catch (SQLException sqle) {
						if (DBManagerUtils.isIntegrityConstraintViolation(sqle.getSQLState())) {
							constraintViolationException = sqle;
							LOG.debug(new StringBuffer()
										.append("[PortalBeanDBManager].[create]  Index violation during create on bean [")
										.append(bean.getUID())
										.append("].[")
										.append(bean.getTitle())
										.append("] during re-attempt ")
										.append(i)
										.toString()
										);
						} else {
							throw sqle;
						}
				    }
				}
				// All three retries failed, so the last constraint violation becomes the cause of
				// the thrown exception.
				if (!success) {
				    if (constraintViolationException != null) {
				    	throw new PortalBeanPersistificationException(
				    					new StringBuffer()
											.append("Failure during creation of bean of type [")
											.append(bean.getDescriptorID())
											.append("] due to repeated index violation.")
											.toString(), 
										constraintViolationException);
				    } else {
				    	throw new PortalBeanPersistificationException(
				    					new StringBuffer()
											.append("Failure during creation of bean of type [")
											.append(bean.getDescriptorID())
											.append("] due to repeated index violation.")
											.toString());
				    }
				}
			}
			
			// Attributes are written on the same connection before the commit, so a failure there
			// also rolls back the new bean row.
			updateExtraAttrs(con, bean);
			
			//success - commit the info
    		con.commit();
    		
		} catch (SQLException sqle) {
		    // A SQLException marks the connection bad and rolls back the transaction. A rollback
		    // failure is only logged as fatal, and the original exception is the one wrapped and
		    // thrown.
		    isBadConnection = true;
		    try {
		    	if (con != null) {
	    			con.rollback();
		    	}
		    } catch (SQLException sqle2) {
				LOG.fatal(new StringBuffer().append("[PortalBeanDBManager].[create] Rollback on new bean of type [").append(bean.getDescriptorID()).append("] failed.").toString(), sqle2);
		    }
		    throw new PortalBeanPersistificationException(
		    									sqle, 
		    									new StringBuffer()
											    	.append("Failure during creation of bean of type [")
											    	.append(bean.getDescriptorID()).append("]")
											    	.toString()
		    						  );
		} catch (Exception e) {
		    // Also catches the PortalBeanPersistificationException thrown by the retry code, which
		    // is rethrown unchanged after rollback. On this path the connection is marked bad only
		    // if the rollback itself fails.
		    try {
		    	if (con != null) {
	    			con.rollback();
		    	}
		    } catch (SQLException sqle2) {
		    	isBadConnection = true;
				LOG.fatal(new StringBuffer().append("[PortalBeanDBManager].[create] Rollback on new bean of type [").append(bean.getDescriptorID()).append("] failed.").toString(), sqle2);
		    }
		    if (e instanceof PortalBeanPersistificationException) {
		    	throw (PortalBeanPersistificationException) e;
		    } else {
		    	throw new PortalBeanPersistificationException(
												    e, 
												    new StringBuffer()
												    	.append("Failure during creation of bean of type [")
												    	.append(bean.getDescriptorID()).append("]")
												    	.toString()
							  );		    
		    }
		} finally {
			//clean up, clean up, everybody everywhere
		    closeStatement(stmt);
		    // A healthy connection gets its original isolation and autocommit back before
		    // returning to the pool. If restoring them fails, it is returned as bad instead.
		    if (con != null) {
				if (isBadConnection) {
				    returnBadDBConnection(con);
				} else {
					try {
						con.setTransactionIsolation(originalTransactionIsolation);
						con.setAutoCommit(wasAutoCommit);
					    returnDBConnection(con);
					} catch (SQLException sqle) {
					    returnBadDBConnection(con);
					}
				}
		    }
		}
    }

    /**
     * Updates the bean row matched by its UID and uses the same three-retry handling of constraint
     * violations as create. When no row has that UID, a second UPDATE matches the row whose id
     * equals alternativeID and also rewrites that row's another_id to the bean's UID. For example,
     * a bean with a new UID and alternativeID 42 takes over the row with id 42. If neither UPDATE
     * touches a row, the method throws. Attributes are then synced and the transaction committed,
     * while the connection's isolation level is left untouched.
     */
    static void save(GenericPortalBean bean, int alternativeID) throws PortalBeanPersistificationException {
        Connection con = null;
        PreparedStatement stmt = null;
        PreparedStatement stmt2 = null;
        boolean isBadConnection = false;
        boolean wasAutoCommit = true;
	    
        try {
		    con = getDBConnection();
            wasAutoCommit = con.getAutoCommit();
	    
            //start unit
            con.setAutoCommit(false);
		    String updateSQL = "UPDATE PortalBeans SET id=?, string_id=?, title=?, description=?, descriptor_id=?, category=?, created_date=?, contents=? WHERE another_id=?";
		    stmt = con.prepareStatement(updateSQL);
		    ByteArrayInputStream serializedBean = PortalBeanManager.serializeBean(bean);
		    stmt.setInt(1, bean.getID());
		    stmt.setString(2, bean.getStringID());
		    stmt.setString(3, PortalBeanDBManager.truncate(bean.getTitle(), 255));
		    stmt.setString(4, PortalBeanDBManager.truncate(bean.getDescription(), 255));
		    stmt.setString(5, bean.getDescriptorID());
		    stmt.setString(6, bean.getCategory());
		    stmt.setTimestamp(7, new java.sql.Timestamp(bean.getCreatedDate().getTime()));
		    stmt.setBinaryStream(8, serializedBean, serializedBean.available());
		    stmt.setString(9, bean.getUID());
		    boolean success = false;
		    
		    // Holds the row count of the last UPDATE that ran without error and stays 0 if none
		    // matched. That zero is what triggers the fallback on id below.
		    int hits = 0;
		    try {
		    	hits = stmt.executeUpdate();
				success = true;
		    } catch (SQLException sqle) {
			if (DBManagerUtils.isIntegrityConstraintViolation(sqle.getSQLState())) {
			    //handle collisions on stringIDs or IDs below
				LOG.debug(new StringBuffer()
					  .append("[PortalBeanDBManager].[save]  Index violation during save on bean [")
					  .append(bean.getUID())
					  .append("].[")
					  .append(bean.getTitle())
					  .append("]")
					  .toString());
			} else {
			    throw sqle;
			}
		    }
		    
		    //Looks like an index violation - set up an unambiguous string ID
		    if (!success) {
			SQLException constraintViolationException = null;
			for (int i = 0; !success && i < 3; i++) {
			    // Each retry rolls back first, then sidesteps the collision, re-serializes the
			    // bean and rebinds all nine parameters, exactly as in create.
			    con.rollback();
			    closeStatement(stmt);
			    stmt = null;
			    PortalBeanDBManager.sidestepIndexViolation(con, bean);
			    serializedBean = PortalBeanManager.serializeBean(bean);
			    stmt = con.prepareStatement(updateSQL);
			    stmt.setInt(1, bean.getID());
			    stmt.setString(2, bean.getStringID());
			    stmt.setString(3, PortalBeanDBManager.truncate(bean.getTitle(), 255));
			    stmt.setString(4, PortalBeanDBManager.truncate(bean.getDescription(), 255));
			    stmt.setString(5, bean.getDescriptorID());
			    stmt.setString(6, bean.getCategory());
			    stmt.setTimestamp(7, new java.sql.Timestamp(bean.getCreatedDate().getTime()));
			    stmt.setBinaryStream(8, serializedBean, serializedBean.available());
			    stmt.setString(9, bean.getUID());
			    try {
				hits = stmt.executeUpdate();
				success = true;
			    } catch (SQLException sqle) {
				if (DBManagerUtils.isIntegrityConstraintViolation(sqle.getSQLState())) {
				    constraintViolationException = sqle;
					LOG.debug(new StringBuffer()
						  .append("[PortalBeanDBManager].[save]  Index violation during save on bean [")
						  .append(bean.getUID())
						  .append("].[")
						  .append(bean.getTitle())
						  .append("] during re-attempt ")
						  .append(i)
						  .toString());
				} else {
				    throw sqle;
				}
			    }
			}
			if (!success) {
			    if (constraintViolationException != null) {
			    	throw new PortalBeanPersistificationException(
				    	    					new StringBuffer()
													.append("Failure during save of bean of UID [")
													.append(bean.getUID())
													.append("].[")
													.append(bean.getTitle())
										    		.append("] due to repeated index violation.")
										    		.toString(), 
										    	constraintViolationException);
			    } else {
			    	throw new PortalBeanPersistificationException(
				    	    					new StringBuffer()
													.append("Failure during save of bean of UID [")
													.append(bean.getUID())
													.append("].[")
													.append(bean.getTitle())
										    		.append("] due to repeated index violation.")
										    		.toString());
			    }
			}
		    }
		    
		    // No row carried the bean's UID, so the bean is matched instead by its int ID passed
		    // as alternativeID, and every column, the UID included, is overwritten.
		    if (hits == 0) {
				updateSQL = "UPDATE PortalBeans SET id=?, another_id=?, string_id=?, title=?, description=?, descriptor_id=?, category=?, created_date=?, contents=? WHERE id=?";
				stmt2 = con.prepareStatement(updateSQL);
				serializedBean = PortalBeanManager.serializeBean(bean);
				stmt2.setInt(1, bean.getID());
			    stmt2.setString(2, bean.getUID());
				stmt2.setString(3, bean.getStringID());
				stmt2.setString(4, PortalBeanDBManager.truncate(bean.getTitle(), 255));
				stmt2.setString(5, PortalBeanDBManager.truncate(bean.getDescription(), 255));
				stmt2.setString(6, bean.getDescriptorID());
				stmt2.setString(7, bean.getCategory());
				stmt2.setTimestamp(8, new java.sql.Timestamp(bean.getCreatedDate().getTime()));
				stmt2.setBinaryStream(9, serializedBean, serializedBean.available());
				stmt2.setInt(10, alternativeID);
				try {
					hits = stmt2.executeUpdate();
				} catch (SQLException sqle) {
					// A constraint violation in this fallback is not retried; it is wrapped and
					// thrown at once.
					if (DBManagerUtils.isIntegrityConstraintViolation(sqle.getSQLState())) {
						throw new PortalBeanPersistificationException(
												new StringBuffer()
													.append("Index violation during update of bean [")
													.append(bean.getID())
													.append("].[")
													.append(bean.getTitle())
													.append("]")
													.toString(),
											  sqle	
										  );
					} else {
						throw sqle;
					}
				}
				
				// Neither the UID nor alternativeID matched a row, so nothing was saved; the
				// exception unwinds through the rollback below.
				if (hits == 0) {
				    throw new PortalBeanPersistificationException(
				    					new StringBuffer()
				    							.append("Bean has no ID or UID matching in the table so cannot be saved [")
				    							.append(bean.getUID())
				    							.append("].[")
				    							.append(bean.getTitle())
				    							.append("]")
				    							.toString()
				    				  );
				}
		    }
			
			// As in create, attribute rows change inside the same transaction, so they commit only
			// together with the bean row.
			updateExtraAttrs(con, bean);
			
    		con.commit();
		} catch (SQLException sqle) {
		    // The failure is logged as a warning before the rollback, so it is recorded even if
		    // the rollback also fails.
		    isBadConnection = true;
		    try {
		    	LOG.warning(
		    				new StringBuffer()
		    					.append("[PortalBeanDBManager].[save] Saving bean [")
		    					.append(bean.getUID())
		    					.append("].[")
		    					.append(bean.getTitle())
		    					.append("] failed - attempting rollback.")
		    					.toString(), 
		    				sqle
		    			   );
		    	if (con != null) {
	    			con.rollback();
		    	}
		    } catch (SQLException sqle2) {
		    	LOG.fatal(
		    				new StringBuffer()
				    		  .append("[PortalBeanDBManager].[save] Rollback on bean [")
				    		  .append(bean.getUID())
				    		  .append("].[")
				    		  .append(bean.getTitle())
				    		  .append("] failed.")
				    		  .toString(), 
				    		sqle2
				    	 );
		    }
		    throw new PortalBeanPersistificationException(
		    						  sqle,
		    						  new StringBuffer()
		    						  	.append("Failure during update of bean [")
		    						  	.append(bean.getUID())
		    						  	.append("].[")
		    						  	.append(bean.getTitle())
		    						  	.append("]")
		    						  	.toString()	
		    					  );
		} catch (Exception e) {
		    // Rolls back and rethrows PortalBeanPersistificationException as it is; any other
		    // exception is wrapped. The connection counts as bad only if the rollback fails.
		    try {
		    	if (con != null) {
	    			con.rollback();
		    	}
		    } catch (SQLException sqle2) {
		    	isBadConnection = true;
		    	LOG.fatal(
		    				new StringBuffer()
				    		  .append("[PortalBeanDBManager].[save] Rollback on bean [")
				    		  .append(bean.getUID())
				    		  .append("].[")
				    		  .append(bean.getTitle())
				    		  .append("] failed.")
				    		  .toString(), 
				    		sqle2
				    	 );
		    }
		    if (e instanceof PortalBeanPersistificationException) {
		    	throw (PortalBeanPersistificationException) e;
		    } else {
		    	throw new PortalBeanPersistificationException(
							    e, 
							    new StringBuffer()
							    	.append("Failure during update of bean [")
							  		.append(bean.getUID())
							  		.append("].[")
							  		.append(bean.getTitle())
							  		.append("]")
							  		.toString()	
			  					 );
		    }
		} finally {
		    // stmt2 is null unless the id fallback ran; closeStatement ignores null.
		    closeStatement(stmt);
		    closeStatement(stmt2);
		    if (con != null) {
				if (isBadConnection) {
				    returnBadDBConnection(con);
				} else {
					try {
						// Only autocommit needs restoring here, because save does not change the
						// isolation level.
						con.setAutoCommit(wasAutoCommit);
					    returnDBConnection(con);
					} catch (SQLException sqle) {
					    returnBadDBConnection(con);
					}
				}
		    }
		}
    }

    /**
     * Finds rows of other beans (another_id differs) whose id or string_id equals the bean's. A
     * string ID collision gives the bean a new string ID from createBeanStringID. An int ID
     * collision primes a new ID from the hashCode of a freshly generated UID, the same hashCode
     * test getUniqueUID uses. If neither column collides, the bean is left unchanged. The caller's
     * transaction and connection are used; only this method's own statement and result set are
     * closed.
     */
    private static void sidestepIndexViolation(Connection con, GenericPortalBean bean) throws SQLException {
	PreparedStatement stmt = null;
	ResultSet rs = null;
	try {
	    stmt = con.prepareStatement("SELECT id, string_id FROM PortalBeans WHERE another_id<>? AND (id=? OR string_id=?)");
	    stmt.setString(1, bean.getUID());
	    stmt.setInt(2, bean.getID());
	    stmt.setString(3, bean.getStringID());
	    rs = stmt.executeQuery();
	    boolean intIDCollision = false;
	    boolean stringIDCollision = false;
	    while (rs.next()) {
		// A row can match on either column, so each row is checked against both, and a row
		// matching both sets both flags.
		if (rs.getInt(1) == bean.getID()) {
		    intIDCollision = true;
		}
		if (bean.getStringID().equals(rs.getString(2))) {
		    stringIDCollision = true;
		}
	    }
	    if (stringIDCollision) {
		bean.setStringID(PortalBeanManager.createBeanStringID(bean));
	    }
	    if (intIDCollision) {
		bean.primeID(PortalBeanManager.generateSafeUID().hashCode());
	    }
	} finally {
	    closeResultSet(rs);
		closeStatement(stmt);
	}
    }
    
    /**
     * Deletes the attribute rows first and then the bean row. Both run under the connection's
     * current autocommit setting, with no explicit transaction. A SQLException is logged, not
     * thrown. If the attribute delete fails, the row delete is skipped.
     */
    static void delete(String uid) {
	Connection con = null;
	PreparedStatement stmt = null;
	boolean isBadConnection = false;
	
	try {
	    con = getDBConnection();
	    
	    deleteExtraAttrs(con, uid);
	    
	    stmt = con.prepareStatement("DELETE FROM PortalBeans WHERE another_id = ?");
	    stmt.setString(1, uid);
	    stmt.executeUpdate();
	} catch (SQLException sqle) {
	    isBadConnection = true;
	    LOG.error(new StringBuffer().append("[PortalBeanDBManager] Exception deleting [").append(uid).append("].").toString(), sqle);
	} finally {
	    closeStatement(stmt);
	    if (con != null) {
		if (isBadConnection) {
		    returnBadDBConnection(con);
		} else {
		    returnDBConnection(con);
		}
	    }
	}
    }

    /**
     * Brings PortalBeanAttributes in line with the bean's custom field map on the caller's
     * connection, and leaves commit or rollback to the caller. Beans that are not
     * CustomFieldAware, or that have an empty map, simply lose all their stored attributes.
     */
    private static void updateExtraAttrs(Connection con, PortalBean bean) throws SQLException {
	if (bean instanceof CustomFieldAware) {
	    CustomFieldAware aware = (CustomFieldAware) bean;
	    Map currentAttributes = aware.getCustomFieldMap();
	    if (currentAttributes.isEmpty()) {
		// no custom attributes, so just remove any records for this bean
		deleteExtraAttrs(con, bean.getUID());
	    } else {
		// A diff of stored against current values. With stored {color=red, size=L} and current
		// {color=blue, shape=round}, size is deleted, color is updated to blue, and shape is
		// inserted. Deletes run first, then updates, then inserts.
		PreparedStatement selectStmt = null;
		ResultSet rs = null;
		PreparedStatement insertStmt = null;
		PreparedStatement updateStmt = null;
		PreparedStatement deleteStmt = null;
		try {
		    Map changedAttributes = new HashMap();
		    // Starts as a copy of every current attribute; each name also found in the table is
		    // removed, leaving only the truly new ones.
		    Map addedAttributes = new HashMap(aware.getCustomFieldMap());
		    Set removedAttributes = new HashSet();
		    selectStmt = con.prepareStatement("SELECT name, value FROM PortalBeanAttributes WHERE unique_id=?");
		    selectStmt.setString(1, aware.getUID());
		    rs = selectStmt.executeQuery();
		    while (rs.next()) {
			String name = rs.getString(1);
			String value = rs.getString(2);
			if (currentAttributes.containsKey(name)) {
			    // previously existed
			    addedAttributes.remove(name);
			    String newValue = (String) currentAttributes.get(name);
			    // A name kept on the bean is updated only when its stored value differs; an
			    // unchanged value causes no write.
			    if (!value.equals(newValue)) {
				// value changed
				changedAttributes.put(name, newValue);
			    }
			} else {
			    // stored but no longer present on the bean
			    removedAttributes.add(name);
			}
		    }

		    if (!removedAttributes.isEmpty()) {
			deleteStmt = con.prepareStatement("DELETE FROM PortalBeanAttributes WHERE unique_id=? AND name=?");
			deleteStmt.setString(1, aware.getUID());
			Iterator iter = removedAttributes.iterator();
			while (iter.hasNext()) {
			    deleteStmt.setString(2, (String) iter.next());
			    deleteStmt.executeUpdate();
			}
		    }

		    if (!changedAttributes.isEmpty()) {
			updateStmt = con.prepareStatement("UPDATE PortalBeanAttributes SET value=? WHERE unique_id=? AND name=?");
			// The UID is bound once to parameter 2, and only value and name are rebound on each
			// pass. JDBC keeps parameter values between executions until they are changed or
			// cleared.
			updateStmt.setString(2, aware.getUID());
			Iterator iter = changedAttributes.entrySet().iterator();
			while (iter.hasNext()) {
			    Map.Entry entry = (Map.Entry) iter.next();
			    updateStmt.setString(1, (String) entry.getValue());
			    updateStmt.setString(3, (String) entry.getKey());
			    updateStmt.executeUpdate();
			}
		    }

		    if (!addedAttributes.isEmpty()) {
			insertStmt = con.prepareStatement("INSERT INTO PortalBeanAttributes (unique_id, name, value) VALUES (?, ?, ?)");
			// Same reuse as the update loop, with the UID fixed in parameter 1 and name and value
			// rebound for each new attribute.
			insertStmt.setString(1, aware.getUID());
			Iterator iter = addedAttributes.entrySet().iterator();
			while (iter.hasNext()) {
			    Map.Entry entry = (Map.Entry) iter.next();
			    insertStmt.setString(2, (String) entry.getKey());
			    insertStmt.setString(3, (String) entry.getValue());
			    insertStmt.executeUpdate();
			}
		    }

		} finally {
		    closeResultSet(rs);
		    closeStatement(selectStmt);
		    closeStatement(insertStmt);
		    closeStatement(updateStmt);
		    closeStatement(deleteStmt);
		}
	    }
	} else {
	    deleteExtraAttrs(con, bean.getUID());
	}

    }

    /**
     * Removes every attribute row of the UID on the caller's connection. It closes only its own
     * statement and leaves the connection and the commit to the caller.
     */
    private static void deleteExtraAttrs(Connection con, String uid) throws SQLException {
	PreparedStatement stmt = null;
	try {
	    stmt = con.prepareStatement("DELETE FROM PortalBeanAttributes WHERE unique_id = ?");
	    stmt.setString(1, uid);
	    stmt.executeUpdate();
	} finally {
	    closeStatement(stmt);
	}
    }
    
    /**
     * Collects the distinct descriptor_id values currently stored. A NULL column would appear as a
     * null element, and a SQLException leaves the set as gathered so far.
     */
    static Set getDescriptorIDsInUse() {
    	Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean isBadConnection = false;
		Set descriptorIDs = new HashSet();
		
		try {
	    	con = getDBConnection();
	    	stmt = con.prepareStatement("SELECT DISTINCT descriptor_id FROM PortalBeans");
	    	rs = stmt.executeQuery();
	    	while (rs.next()) {
	    		descriptorIDs.add(rs.getString(1));
	    	}
		} catch (SQLException sqle) {
		    isBadConnection = true;
			LOG.error("[PortalBeanDBManager] Exception during all unique descriptorIDs.", sqle);
		} finally {
		    closeResultSet(rs);
		    closeStatement(stmt);
		    if (con != null) {
				if (isBadConnection) {
				    returnBadDBConnection(con);
				} else {
				    returnDBConnection(con);
				}
		    }
		}
		
		return descriptorIDs;
    }
    
    /**
     * Owner IDs live only inside the serialized contents, so this scans every row, deserializes
     * each bean from the id and contents columns, and filters in Java. Its cost therefore grows
     * with the whole table. The UID returned is the deserialized bean's own.
     */
    static List getUIDsByOwnerID(int ownerID) {
	Connection con = null;
	PreparedStatement stmt = null;
	ResultSet rs = null;
	boolean isBadConnection = false;
	List UIDs = new ArrayList();
	
	try {
	    con = getDBConnection();
	    stmt = con.prepareStatement("SELECT id, contents FROM PortalBeans");
	    rs = stmt.executeQuery();
	    while (rs.next()){
	    	try {
	    		// Any Throwable while deserializing or reading one row drops only that row; the
	    		// scan continues with the next one.
	    		PortalBean bean = PortalBeanManager.deserializeBean(con, rs);
					if (bean.getOwnerID() == ownerID) {
						UIDs.add(bean.getUID());
					}
	    	} catch (Throwable t) {
	    		continue;
	    	}
	    }
	} catch (SQLException sqle) {
	    isBadConnection = true;
	    LOG.error("[PortalBeanDBManager] Exception during getUIDsByOwnerID.", sqle);
	} finally {
	    closeResultSet(rs);
		closeStatement(stmt);
	    if (con != null) {
		if (isBadConnection) {
		    returnBadDBConnection(con);
		} else {
		    returnDBConnection(con);
		}
	    }
	}
	
	return UIDs;
    }
    
    /**
     * Produces a UID that no stored row uses, either as another_id or, through its hashCode, as
     * id. The recursive helper retries new suggestions on one prepared statement. If a
     * SQLException occurs, the method falls back to a generated UID that was not checked against
     * the table.
     */
    static String getUniqueUID() {
		Connection con = null;
		PreparedStatement stmt = null;
		boolean isBadConnection = false;
		try {
		    con = getDBConnection();
		    stmt = con.prepareStatement("SELECT another_id FROM PortalBeans WHERE id=? OR another_id=?");
		    // Returning from inside try still runs the finally block, which closes the statement
		    // and returns the connection.
		    return getUniqueUID(stmt,PortalBeanManager.generateSafeUID());
		} catch (SQLException sqle) {
		    isBadConnection = true;
		    LOG.error("[PortalBeanDBManager] Exception during getUIDsByOwnerID.", sqle);
		} finally {
		    closeStatement(stmt);
		    if (con != null) {
				if (isBadConnection) {
				    returnBadDBConnection(con);
				} else {
				    returnDBConnection(con);
				}
		    }
		}
		return PortalBeanManager.generateSafeUID();
    }
    
    /**
     * Binds the suggestion's hashCode to id and the suggestion itself to another_id. Any matching
     * row means a collision, so it recurses with a new generated UID; the first suggestion with no
     * match is returned. The result set is closed before recursing, so the shared statement can be
     * executed again.
     */
    private static String getUniqueUID(PreparedStatement s, String suggestion) throws SQLException {
		s.setInt(1,suggestion.hashCode());
		s.setString(2,suggestion);
		boolean any = false;
		ResultSet rs = null;
		try {
		    rs = s.executeQuery();
		    if (rs.next()) {
		    	any = true;
		    }	
		} finally {
		    if (rs != null) {
		    	rs.close();
		    }
		}
		if (any) {
		    return getUniqueUID(s, PortalBeanManager.generateSafeUID());
		} else {
		    return suggestion;
		}
    }
	// keeps values within the column size; null becomes an empty string
	private static String truncate(String value, int length) {
		if (value == null) {
			return "";
		}
		// Values no longer than length come back unchanged. Every caller here passes 255, so a
		// 300-character title keeps its first 255 characters.
		if (value.length() <= length) {
			return value;
		}
		return value.substring(0,255);
	}
}
