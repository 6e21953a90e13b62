package com.ixrotia.page;

import com.ixrotia.common.ArrayUtils;
import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.common.Props;
import com.ixrotia.common.StringUtils;
import com.ixrotia.entity.Entity;
import com.ixrotia.page.internal.ModuleIDPortletUIDMapper;
import com.ixrotia.page.persist.MapException;
import com.ixrotia.page.persist.Mappable;
import com.ixrotia.page.persist.PersistenceMap;
import com.ixrotia.page.persist.SerializedSQLMap;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.internal.UIDRegistry;
import com.ixrotia.users.User;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletManager;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class UserModuleSet implements Serializable, Mappable {
	
	private static final LogWrapper LOG = new LogWrapper((UserModuleSet.cachedUserModuleSetClass == null ? UserModuleSet.cachedUserModuleSetClass = classForName("com.ixrotia.page.UserModuleSet") : UserModuleSet.cachedUserModuleSetClass), "com.ixrotia.page");
	
	// which way should UMS data be stored in the database?
	// only on change = only when there's a change in how modules were placed
	private static final String STORAGE_TYPE_PROPERTY = "vignette.portal.page.ums_storage_level";
	private static final int STORAGE_UNDEFINED = -1;
	private static final int STORAGE_ALWAYS = 0;
	private static final int STORAGE_ALWAYS_WHEN_UNLOCKED = 1;
	private static final int STORAGE_ONLY_ON_CHANGE = 2;
	private static final int STORAGE_ONLY_WHEN_DIFFERENT = 3; // not supported
	private static final int STORAGE_LIMIT_MIN_SUPPORTED = 0;
	/**
	 * Pattern 3 lies outside this range, so the property can never select it.
	 */
	private static final int STORAGE_LIMIT_MAX_SUPPORTED = 2;
	/**
	 * Read lazily from the property once and then shared by all instances.
	 */
	private static int storage_pattern = STORAGE_UNDEFINED;
	
	protected String pageID;
	protected String userID;
	/**
	 * Indexed [divider][cell][position], where a null cell is empty. minimizedPortletUIDs is kept
	 * in the same shape, entry for entry.
	 */
	protected String[][][] portletUIDs;
	protected boolean[][][] minimizedPortletUIDs;
	
	/** update times for this User's module set */
	protected long lastModuleUpdateTime;
	protected long lastLayoutUpdateTime;
	
	/** Reference to the PageModuleSet that represents the 'static' side of this UserModuleSet */
	protected transient PageModuleSet pageModSet;
	
	/** indicates whether this UserModuleSet exists in the database */
	private boolean persisted = false;
	
	/** Event key for UMS modification event (see UserModuleSet.save()) */
	public static final String UMS_MODIFIED_EVENT = "ums_modified_event";
	
	/** Event key for UMS deletion event */
	public static final String UMS_DELETED_EVENT = "ums_deleted_event";
	
	/**
	 * Changing this breaks deserialization of instances serialized with this value.
	 */
	static final long serialVersionUID = (long)1;
	static final String COL_PAGE_ID = "page_id";
	static final String COL_USER_ID = "user_id";
	
	/**
	 * Persistence-map key: the page ID under COL_PAGE_ID and the numeric user ID under
	 * COL_USER_ID.
	 */
	protected Hashtable idHash;
	protected static transient volatile PersistenceMap map;
	
	/** Initially only used when upgrading legacy data. */
	protected String[] minimizedUIDs = new String[0];
	
	protected transient Page page;
	
	protected transient User user;
	
	/**
	 * Legacy field that upgradeTo4_0 uses to find the page module set the record was built
	 * against.
	 */
	protected int lastPageModuleSetID;
	
	private ModuleIDPortletUIDMapper mapper = ModuleIDPortletUIDMapper.getInstance();
	
	/**
	 * Starts from a copy of the page module set's cells, with nothing minimized and not yet
	 * persisted. The final sync may write it, depending on the storage pattern.
	 */
	protected UserModuleSet(PageModuleSet pms, Entity user) throws PagePersistenceException {
		if (pms == null) {
			throw new IllegalArgumentException("UserModuleSet.UserModuleSet: can't create UserModuleSet with null PageModuleSet parameter!");
		}
		if (user == null) {
			throw new IllegalArgumentException("UserModuleSet.UserModuleSet: can't create UserModuleSet with null User parameter!");
		}
		// Registers the placeholder pair so module ID -1 and portlet UID "-1" translate into each
		// other.
		mapper.put(new Integer(-1), "-1");
		this.pageModSet = pms;
		pageID = pms.getPageID();
		userID = user.getUID();
		portletUIDs = pms.clonePortletUIDs();
		resetMinimizedModuleIDs();
		updateArrays();
	}
	
	/**
	 * Legacy integer layout; in this class only upgradeTo7_0 reads it.
	 */
	protected int[][][] moduleIDs;
	protected boolean[][][] minimizedModuleIDs;
	protected int[] minimizedIDs = new int[0];
	
	/**
	 * Builds a persisted set from one header row and its entry rows.
	 */
	private UserModuleSet(ResultSet ums, ResultSet modEntries, PageModuleSet pms) throws SQLException, PageException {
		List divContainers = new LinkedList();
		List cellContainer = null;
		List modContainer = null;
		Object moduleEntry = null;
		int currDiv = -1;
		int oldDiv = currDiv;
		int currCell = -1;
		int oldCell = currCell;
		this.pageModSet = pms;
		this.persisted = true;
		this.mapper.put(new Integer(-1), "-1");
		this.pageID = ums.getString("pageID");
		this.userID = ums.getString("userID");
		Timestamp ts = ums.getTimestamp("lastModuleUpdate");
		this.lastModuleUpdateTime = ts == null ? 0L : ts.getTime();
		ts = ums.getTimestamp("lastLayoutUpdate");
		this.lastLayoutUpdateTime = ts == null ? 0L : ts.getTime();
		// modEntries is already on its first row when this runs, so a do-while reads that row
		// before advancing. Rows arrive ordered by dividerIndex, cellIndex and ordering, and a
		// change in either index starts a new group. Positions come from the order of the groups,
		// not from the stored index values, so a skipped index shifts every later group down by
		// one.
		do {
			currDiv = modEntries.getInt("dividerIndex");
			currCell = modEntries.getInt("cellIndex");
			if (currDiv != oldDiv) {
				if (cellContainer != null) {
					cellContainer.add(modContainer);
					divContainers.add(cellContainer);
					// Setting oldCell here stops the cell check below from adding the fresh, still
					// empty container to the new divider a second time.
					oldCell = currCell;
					modContainer = new LinkedList();
				}
				cellContainer = new LinkedList();
			}
			if (currCell != oldCell) {
				if (modContainer != null && cellContainer != null)
					cellContainer.add(modContainer);
				modContainer = new LinkedList();
			}
			moduleEntry = new Hashtable(7);
			String portletUID = modEntries.getString("portletUID");
			int moduleID = modEntries.getInt("moduleID");
			// The -1 placeholder is not registered with the mapper here.
			if (moduleID != -1)
				this.mapper.put(new Integer(moduleID), portletUID);
			((Hashtable)moduleEntry).put("portletUID", portletUID);
			// Any value other than Y, ignoring case and surrounding spaces, means not minimized.
			boolean minimized = modEntries.getString("minimized").trim().equalsIgnoreCase("Y");
			((Hashtable)moduleEntry).put("minimized", new Boolean(minimized));
			modContainer.add(moduleEntry);
			oldDiv = currDiv;
			oldCell = currCell;
		} while (modEntries.next());
		cellContainer.add(modContainer);
		divContainers.add(cellContainer);
		this.portletUIDs = new String[divContainers.size()][][];
		this.minimizedPortletUIDs = new boolean[divContainers.size()][][];
		for (int i = 0; i < divContainers.size(); i++) {
			List cont = (List)divContainers.get(i);
			this.portletUIDs[i] = new String[cont.size()][];
			this.minimizedPortletUIDs[i] = new boolean[cont.size()][];
			for (int j = 0; j < cont.size(); j++) {
				List curr = (List)cont.get(j);
				this.portletUIDs[i][j] = new String[curr.size()];
				this.minimizedPortletUIDs[i][j] = new boolean[curr.size()];
				for (int k = 0; k < curr.size(); k++) {
					Hashtable modEnt = (Hashtable)curr.get(k);
					String pUID = (String) modEnt.get("portletUID");
					// Blank and "-1" UIDs are placeholder rows. They are kept as "-1" and are
					// never minimized.
					if (pUID != null && !" ".equals(pUID) && !"-1".equals(pUID)) {
						this.portletUIDs[i][j][k] = pUID;
						this.minimizedPortletUIDs[i][j][k] = ((Boolean)modEnt.get("minimized")).booleanValue();
					} else {
						this.portletUIDs[i][j][k] = "-1";
						this.minimizedPortletUIDs[i][j][k] = false;
					}
				}
			}
		}
		// cells holding only placeholder entries become empty (null) cells
		for (int i = 0; i < this.portletUIDs.length; i++) {
			for (int j = 0; j < this.portletUIDs[i].length; j++) {
				if (this.portletUIDs[i][j] != null) {
					boolean emptyM = false;
					// emptyM turns true at the first real portlet UID. Only a cell made up
					// entirely of placeholders becomes null, and mixed cells keep their "-1"
					// entries.
					for (int k = 0; !emptyM && k < this.portletUIDs[i][j].length; k++) {
						if (this.portletUIDs[i][j][k] != null && !" ".equals(this.portletUIDs[i][j][k]) && !"-1".equals(this.portletUIDs[i][j][k]))
							emptyM = true;
					}
					if (!emptyM) {
						this.portletUIDs[i][j] = null;
						this.minimizedPortletUIDs[i][j] = null;
					}
				}
			}
		}
		updateArrays();
	}
	
	/**
	 * Returns null when either the header row or the entry rows are missing. The entry result set
	 * is handed to the constructor already positioned on its first row.
	 */
	protected static UserModuleSet loadUserModuleSet(PageModuleSet pms, Entity user) throws PagePersistenceException {
		UserModuleSet ums = null;
		
		PageManager mgr = PageManager.getInstance();
		Connection con = null;
		ResultSet rs1 = null;
		ResultSet rs2 = null;
		PreparedStatement stmt1 = null;
		PreparedStatement stmt2 = null;
		SQLException exception = null;
		
		if (pms == null) {
			throw new IllegalArgumentException("UserModuleSet.loadUserModuleSet: unable to load UserModuleSet with null PageModuleSet parameter!");			
		}
		if (user == null) {
			throw new IllegalArgumentException("UserModuleSet.loadUserModuleSet: unable to load UserModuleSet with null User parameter!");
		}
		
		try {
			con = mgr.getConnection();
			String sqlUMS = new String("SELECT pageID, userID, lastModuleUpdate, lastLayoutUpdate FROM UserModuleSets WHERE pageID = ? AND userID = ?");
			stmt1 = con.prepareStatement(sqlUMS);
			stmt1.setString(1, pms.getPageID());
			stmt1.setString(2, user.getUID());
			rs1 = stmt1.executeQuery();
			String sqlMods = new String("SELECT dividerIndex, cellIndex, moduleID, ordering, minimized, portletUID FROM UMSModuleEntries WHERE pageID = ? AND userID = ? ORDER BY dividerIndex, cellIndex, ordering");
			stmt2 = con.prepareStatement(sqlMods);
			stmt2.setString(1, pms.getPageID());
			stmt2.setString(2, user.getUID());
			rs2 = stmt2.executeQuery();
			if (rs1.next() && rs2.next())
				ums = new UserModuleSet(rs1, rs2, pms);
		} catch (SQLException se) {
			exception = se;
			LOG.error("UserModuleSet.loadUserModuleSet: unable to load UserModuleSet with for page [" + pms.getPageID() + "] and user [" + user.getUID() + "]: " + se);
			throw new PagePersistenceException(se.getMessage());
		} catch (PageException pe) {
			LOG.error("UserModuleSet.loadUserModuleSet: unable to create UserModuleSet from persisted data; UserModuleSet for page [" + pms.getPageID() + "] and user [" + user.getUID() + "]: " + pe);
			throw new PagePersistenceException(pe.getMessage());
		} finally {
			DBManagerUtils.closeStatement(stmt1);
			DBManagerUtils.closeStatement(stmt2);
			mgr.returnConnection(con, exception);
		}

		return ums;
	}
	
	/**
	 * Save the <code>UserModuleSet</code> and broadcast an event that this set
	 * has been modified.
	 */
	public void save() {
		try {
			save(!this.persisted, true);
		} catch (PagePersistenceException pe) {
			LOG.error("UserModuleSet.save: unable to save UserModuleSet for page [" + this.pageID + "] and user [" + this.userID + "]: " + pe);
		}
	}
	
	/**
	 * Writes the header row, replaces every module entry row and commits, all in one transaction,
	 * and broadcasts UMS_MODIFIED_EVENT only after the commit. The persisted flag picks INSERT or
	 * UPDATE. updateState is false only when called from updateArrays, which would otherwise start
	 * a second synchronisation inside its own save.
	 */
	private void save(boolean newEntry, boolean updateState) throws PagePersistenceException {
		PageManager mgr = PageManager.getInstance();
		Connection con = null;
		PreparedStatement pstmt = null;
		Exception exception = null;
		Hashtable eventTable;
		
		// bring this UserModuleSet up-to-date before persisting it
		if (updateState)
			updateArrays();
		
		boolean insertData = !this.persisted;
		
		try {
			con = mgr.getConnection();
			con.setAutoCommit(false);
			
			String sqlQuery;
			
			if (insertData)
				sqlQuery = new String("INSERT INTO UserModuleSets (pageID, userID, lastModuleUpdate, lastLayoutUpdate) values (?, ?, ?, ?)");
			else
				sqlQuery = new String("UPDATE UserModuleSets SET pageID = ?, userID = ?, lastModuleUpdate = ?, lastLayoutUpdate = ? WHERE pageID = ? AND userID = ?");
			pstmt = con.prepareStatement(sqlQuery);
			
			pstmt.setString(1, this.pageID);
			pstmt.setString(2, this.userID);
			pstmt.setTimestamp(3, new Timestamp(this.lastModuleUpdateTime));
			pstmt.setTimestamp(4, new Timestamp(this.lastLayoutUpdateTime));
			
			if (!insertData) {
				pstmt.setString(5, this.pageID);
				pstmt.setString(6, this.userID);
			}
			
			pstmt.executeUpdate();
			
			// remove all old module entries associated with this UserModuleSet
			dropModuleEntries(con);
			
			// Entries are inserted after the delete above, on the same uncommitted transaction, so
			// a failure rolls both back and the old rows survive.
			saveModuleEntries(con);
			
			con.commit();
			
			// Set only after the commit, so a failed first save still uses INSERT next time.
			this.persisted = true;
			
			// Broadcast an event that this set has been modified.
			eventTable = new Hashtable(3);
			eventTable.put("pageID", this.pageID);
			eventTable.put("pmsID", this.pageModSet.getPageModuleSetID());
			eventTable.put("userID", this.userID);
			mgr.broadcastEvent(UMS_MODIFIED_EVENT, eventTable);
			
		} catch (SQLException se) {
			exception = se;
			if (con != null) {
				try {
					con.rollback();
				} catch (SQLException e) {
					LOG.error("UserModuleSet.delete: caught exception while rolling back (pageID [" + this.pageID + "], userID [" + this.userID + "]): " + e);
				}
			}
			LOG.error("UserModuleSet.save: caught exception while saving UserModuleSet (pageID [" + this.pageID + "], userID [" + this.userID + "]): " + se);
			throw new PagePersistenceException(exception.getMessage());
		} finally {
			DBManagerUtils.closeStatement(pstmt);
			if (con != null) {
				try {
					con.setAutoCommit(true);
				} catch (SQLException e) {
					LOG.error("UserModuleSet.save: caught exception while resetting AutoCommit (pageID [" + this.pageID + "], userID [" + this.userID + "]): " + e);
				}
			}
			mgr.returnConnection(con, exception);
		}
	    
	}
	
	/**
	 * Runs on the caller's connection and transaction; it neither commits nor closes con.
	 */
	private void dropModuleEntries(Connection con) throws SQLException {
		PreparedStatement stmt = null;
		Exception exception = null;
		
		try {
			
			stmt = con.prepareStatement(new String("DELETE FROM UMSModuleEntries WHERE pageID = ? AND userID = ?"));
			stmt.setString(1, this.pageID);
			stmt.setString(2, this.userID);
			stmt.executeUpdate();
			
		} catch (SQLException se) {
			exception = se;
			LOG.error("UserModuleSet.dropModuleEntries: caught exception while deleting module entries associated with UserModuleSet (pageID [" + this.pageID + "], userID [" + this.userID + "]): " + se);
			throw new SQLException(exception.getMessage());
		} finally {
			// clean up
			DBManagerUtils.closeStatement(stmt);			
		}

	}
	
	/**
	 * Deletes the entry rows and the header row, commits on con, resets auto-commit and returns
	 * con to the PageManager. The caller therefore gives up con by calling this.
	 */
	private void removeUnusedModuleEntries(Connection con) throws SQLException {
		PageManager mgr = PageManager.getInstance();
		PreparedStatement pstmt1 = null;
		PreparedStatement pstmt2 = null;
		Exception exception = null;
		
		try {	
			pstmt1 = con.prepareStatement(new String("DELETE FROM UMSModuleEntries WHERE pageID = ? AND userID = ?"));
			pstmt1.setString(1, this.pageID);
			pstmt1.setString(2, this.userID);
			pstmt1.executeUpdate();
			pstmt2 = con.prepareStatement(new String("DELETE FROM UserModuleSets WHERE pageID = ? AND userID = ?"));
			pstmt2.setString(1, this.pageID);
			pstmt2.setString(2, this.userID);
			pstmt2.executeUpdate();
			con.commit();
			
			this.persisted = false;
			
			// Broadcast an event that this set has been modified.
			Hashtable eventTable = new Hashtable(3);
			eventTable.put("pageID", this.pageID);
			eventTable.put("pmsID", this.pageModSet.getPageModuleSetID());
			eventTable.put("userID", this.userID);
			mgr.broadcastEvent(UMS_MODIFIED_EVENT, eventTable);
		} catch (SQLException se) {
			se.printStackTrace();
			exception = se;
			if (con != null) {
				try {
					con.rollback();
				} catch (SQLException e) {
					LOG.error("UserModuleSet.removeUnusedModuleEntries: caught exception while rolling back (pageID [" + this.pageID + "], userID [" + this.userID + "]): " + e);
				}
			}
			LOG.error("UserModuleSet.removeUnusedModuleEntries: caught exception while deleting module entries associated with UserModuleSet (pageID [" + this.pageID + "], userID [" + this.userID + "]): " + se);
			throw new SQLException(exception.getMessage());
		} finally {
			// clean up
			DBManagerUtils.closeStatement(pstmt1);			
			DBManagerUtils.closeStatement(pstmt2);			
			if (con != null) {
				try {
					con.setAutoCommit(true);
				} catch (SQLException e) {
					LOG.error("UserModuleSet.removeUnusedModuleEntries: caught exception while resetting AutoCommit (pageID [" + this.pageID + "], userID [" + this.userID + "]): " + e);
				}
			}
			mgr.returnConnection(con, exception);
		}
	}
	
	/**
	 * Hands out a pooled connection with auto-commit off. Whoever receives it must commit and
	 * return it.
	 */
	private Connection getConnection() throws PagePersistenceException {
		Connection con;
		PageManager mgr = PageManager.getInstance();
		try {
			con = mgr.getConnection();
			con.setAutoCommit(false);
		} catch (SQLException e) {
			LOG.error("UserModuleSet.getConnection: caught exception while getting connection: " + e);
			throw new PagePersistenceException(e.getMessage());
		}
		return con;
	}
	
	private void saveModuleEntries(Connection con) throws SQLException {
	    Exception exception = null;
	    PreparedStatement pstmt = null;
		try {
			
		    // Insert new entries for the all the Modules in this UserModuleSet
			String sqlQueryEntries = new String("INSERT INTO UMSModuleEntries (pageID, userID, dividerIndex, cellIndex, moduleID, ordering, minimized, portletUID) VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
			for (int i = 0; i < this.portletUIDs.length; i++) {
				for (int j = 0; j < this.portletUIDs[i].length; j++) {
					// An empty or null cell is still written as one placeholder row (moduleID -1,
					// ordering -1, UID "-1"). Reloading then still finds the cell, so the
					// following cells do not shift. The loading constructor turns this row back
					// into a null cell.
					if (this.portletUIDs[i][j] == null || this.portletUIDs[i][j].length == 0) {
						try {
							pstmt = con.prepareStatement(sqlQueryEntries);
	
							pstmt.setString(1, this.pageID);
							pstmt.setString(2, this.userID);
							pstmt.setInt(3, i);
							pstmt.setInt(4, j);
							pstmt.setInt(5, -1);
							pstmt.setInt(6, -1);
							pstmt.setString(7, "N");
							pstmt.setString(8, "-1");
							
							pstmt.executeUpdate();
						} finally {
							if (pstmt != null)
								DBManagerUtils.closeStatement(pstmt);
						}
					} else {
						for (int k = 0; k < this.portletUIDs[i][j].length; k++) {
							try {
								pstmt = con.prepareStatement(sqlQueryEntries);
		
								pstmt.setString(1, this.pageID);
								pstmt.setString(2, this.userID);
								pstmt.setInt(3, i);
								pstmt.setInt(4, j);
								pstmt.setInt(5, this.mapper.getModuleIDFromPortletUID(this.portletUIDs[i][j][k]));
								// ordering is the array position, which the load query sorts on to
								// rebuild the cell in the same order.
								pstmt.setInt(6, k);
								pstmt.setString(7, this.minimizedPortletUIDs[i][j][k] ? "Y" : "N");
								pstmt.setString(8, this.portletUIDs[i][j][k]);
								
								pstmt.executeUpdate();
							} finally {
								if (pstmt != null)
									DBManagerUtils.closeStatement(pstmt);
							}
						}
					}
				}
			}
		} catch (SQLException se) {
			exception = se;
			LOG.error("UserModuleSet.saveModuleEntries: caught exception while saving module entries associated with UserModuleSet (pageID [" + this.pageID + "], userID [" + this.userID + "]): " + se);
			throw new SQLException(exception.getMessage());
		} 
	}
	
	/**
	 * Removes the header row and all entry rows in one transaction.
	 */
	protected void delete() throws PagePersistenceException {
		PageManager mgr = PageManager.getInstance();
		Connection con = null;
		PreparedStatement pstmt = null;
		Exception exception = null;
		
		try {
			con = mgr.getConnection();
			con.setAutoCommit(false);
			pstmt = con.prepareStatement(new String("DELETE FROM UserModuleSets WHERE pageID = ? AND userID = ?"));
			pstmt.setString(1, this.pageID);
			pstmt.setString(2, this.userID);
			pstmt.executeUpdate();
			
			// delete all ModuleEntries associated with this UserModuleSet
			dropModuleEntries(con);
			con.commit();
			
			// Broadcast an event that this set has been modified.
			Hashtable eventTable = new Hashtable(3);
			eventTable.put("pageID", this.pageID);
			eventTable.put("pmsID", this.pageModSet.getPageModuleSetID());
			eventTable.put("userID", this.userID);
			mgr.broadcastEvent(UMS_MODIFIED_EVENT, eventTable);
			
		} catch (SQLException se) {
			exception = se;
			if (con != null) {
				try {
					con.rollback();
				} catch (SQLException e) {
					LOG.error("UserModuleSet.delete: caught exception while rolling back (pageID [" + this.pageID + "], userID [" + this.userID + "]): " + e);
				}
			}
			LOG.error("UserModuleSet.delete: unable to delete UserModuleSet (pageID [" + this.pageID + "], userID [" + this.userID + "]): " + se);
			throw new PagePersistenceException(exception.getMessage());
		} finally {
			DBManagerUtils.closeStatement(pstmt);
			if (con != null) {
				try {
					con.setAutoCommit(true);
				} catch (SQLException e) {
					LOG.error("UserModuleSet.delete: caught exception while resetting AutoCommit (pageID [" + this.pageID + "], userID [" + this.userID + "]): " + e);
				}
			}
			mgr.returnConnection(con, exception);
		}
	}
		
	/**
	 * Gives minimizedPortletUIDs the same shape as portletUIDs, with every state false and null
	 * cells left null. Assumes no divider of portletUIDs is null.
	 */
	private void resetMinimizedModuleIDs() {
	    this.minimizedPortletUIDs = new boolean[this.portletUIDs.length][][];
	    for (int i = 0; i < this.portletUIDs.length; i++) {
	        this.minimizedPortletUIDs[i] = new boolean[this.portletUIDs[i].length][];
	        for (int j = 0; j < this.portletUIDs[i].length; j++) {
				if (this.portletUIDs[i][j] != null) {
					this.minimizedPortletUIDs[i][j] = new boolean[this.portletUIDs[i][j].length];
					for (int k = 0; k < this.portletUIDs[i][j].length; k++) {
						this.minimizedPortletUIDs[i][j][k] = false;
					}
				} else
				    this.minimizedPortletUIDs[i][j] = null;
	        }
	    }
	}
	
	/**
	 * Removes every stored set whose user ID no longer resolves through the UID registry, and
	 * returns the removed user IDs. A user that resolves keeps its rows.
	 */
	public static List deleteUnusedUserModuleSets() throws PagePersistenceException {
		PageManager pm = PageManager.getInstance();
		
		Connection con = null;
		PreparedStatement pstmt = null;
		SQLException se = null;
        List deletedUserIDs = new LinkedList();
        // Declared outside the loop so the error log names the user being processed when a
        // statement fails.
        String userID = null;
		UIDRegistry reg = UIDRegistry.getInstance();
		
		try {
		    con = pm.getConnection();
			
			// First query all distinct userIDs in UMSs and delete
			// all UMSs in which the user has been removed from the system.
			pstmt = con.prepareStatement("SELECT DISTINCT userID FROM UserModuleSets");
		    ResultSet rs = pstmt.executeQuery();
		    
		    String deleteUMS = "DELETE FROM UserModuleSets WHERE userID = ?";
    	    String deleteEntries = "DELETE FROM UMSModuleEntries WHERE userID = ?";
	        while (rs.next()) {
	            userID = rs.getString("userID");
		        try {
		            // Only a failed lookup marks the user as gone; the returned object is not
		            // used.
		            reg.getObjectFromUID(userID);
		        } catch (UIDException ue) {
			        // The user doesn't exist in the system
			        // anymore.  Remove it from the database
	    			PreparedStatement ums = con.prepareStatement(deleteUMS);
	    			try {
	    				ums.setString(1, userID);
	    				ums.executeUpdate();
	    			} finally {
	    				DBManagerUtils.closeStatement(ums);
	    			}
	    			
	    			PreparedStatement entries = con.prepareStatement(deleteEntries);
	    			try {
	    				entries.setString(1, userID);
	    				entries.executeUpdate();
	    			} finally {
	    				DBManagerUtils.closeStatement(entries);
	    			}
	    			
	    			deletedUserIDs.add(userID);
		        }
		    }
			
	    } catch (SQLException e) {
			se = e;
			LOG.error("UserModuleSet.deleteUnusedUserModuleSets: Unable to delete UserModuleSet data for non-existant user with userID, " + userID + ".", e);
			throw new PagePersistenceException(e.getMessage());
		} finally {
			DBManagerUtils.closeStatement(pstmt);
			pm.returnConnection(con, se);
		}
		return deletedUserIDs;
	}
	
	/**
	 * Update the <code>UserModuleSet</code> using the corresponding <code>PageLayout</code>
	 * and <code>PageModuleSet</code>.
	 * May have the effect of adding and removing portlets from the <code>UserModuleSet</code>.
	 */
	void updateArrays() {
	   updateArrays(false);
	}
	
	void updateArrays(boolean force) {
		PageManager pageManager = PageManager.getInstance();
		
		Page page = pageManager.getPage(this.pageID);
		if (page == null) {
			LOG.error("UserModuleSet.updateArrays: called to update UserModuleSet for non-existent page (pageID [" + this.pageID + "], userID [" + this.userID + "])!");
			return;
		}
		
		PageLayout pageLayout = page.getPageLayout();
		boolean dirty = false;
		
		// force rebuilds the cells against the layout even when the timestamps agree.
		if (this.lastLayoutUpdateTime < pageLayout.getLastUpdateTime() || force) {
			updateModuleLayout(pageLayout);
			this.lastLayoutUpdateTime = pageLayout.getLastUpdateTime();
			dirty = true;
			if (LOG.willLogAtLevel(LogWrapper.DEBUG))
				LOG.debug("UserModuleSet.updateArrays: updated page layout for UserModuleSet (pageID [" + this.pageID + "], userID [" + this.userID + "]).");
		} else {
			if (LOG.willLogAtLevel(LogWrapper.DEBUG))
				LOG.debug("UserModuleSet.updateArrays: page layout is up-to-date for UserModuleSet (pageID [" + this.pageID + "], userID [" + this.userID + "]).");
		}
		
		try {
		    // Refreshes the page module set by ID. On failure the previous reference stays in use.
		    this.pageModSet = page.getPageModuleSet(this.pageModSet.getPageModuleSetID(), false);
		} catch (PageException e) {
			LOG.error("UserModuleSet.updateArrays: Unable to get current PageModuleSet from Page (pageID [" + this.pageID + "], userID [" + this.userID + "]).", e);
		}
			    
		// && binds tighter than ||, so force alone enters this block.
		if (this.pageModSet != null && this.lastModuleUpdateTime < this.pageModSet.getLastUpdateTime() || force) {
			boolean pageLocked = this.pageModSet.isPageLocked();
			for (int i = 0; i < this.portletUIDs.length; i++) {
				for (int j = 0; j < this.portletUIDs[i].length; j++) {
					// In an unlocked cell the user's order is kept and new page portlets are
					// appended. In a locked cell, the page module set's cell replaces the user's
					// cell.
					boolean cellLocked = this.pageModSet.isCellLocked(i, j);
					if (!pageLocked && !cellLocked) {
						this.portletUIDs[i][j] = mergeCells(i, j);
						updateMinimizedStatesForCell(i, j, false);
					} else {
						String[] newCellUIDs = this.pageModSet.getPortletUIDs(i, j);
						if (newCellUIDs != null) {
							for (int k = 0; k < newCellUIDs.length; k++) {
								// Pulled out of every cell first so that a portlet in a locked
								// cell appears nowhere else. The minimized states of the locked
								// cell then reset.
								removePortlet(newCellUIDs[k]);
							}
						}
						this.portletUIDs[i][j] = newCellUIDs;
						updateMinimizedStatesForCell(i, j, true);
					}
				}						
			}
			this.lastModuleUpdateTime = this.pageModSet.getLastUpdateTime();
			dirty = true;
			if (LOG.willLogAtLevel(LogWrapper.DEBUG))
				LOG.debug("UserModuleSet.updateArrays: updated module set for UserModuleSet (pageID [" + this.pageID + "], userID [" + this.userID + "]).");
		} else {
			if (LOG.willLogAtLevel(LogWrapper.DEBUG))
				LOG.debug("UserModuleSet.updateArrays: module set is up-to-date for UserModuleSet (pageID [" + this.pageID + "], userID [" + this.userID + "]).");
		}
		// Whether synchronisation writes to the database depends on the configured storage
		// pattern.
		if (requiresSaveDuringSynchronization(this.pageModSet, persisted, dirty)) {
			try {
			    save(!this.persisted, false);
			} catch (PagePersistenceException pe) {
				LOG.error("UserModuleSet.updateArrays: unable to save UserModuleSet for page [" + this.pageID + "] and user [" + this.userID + "]: " + pe);
			}
		}
	}
	
	private boolean requiresSaveDuringSynchronization(PageModuleSet pms, boolean persisted, boolean dirty) {
		
		if (storage_pattern == STORAGE_UNDEFINED) {
			String patternStr = Props.getProperty(STORAGE_TYPE_PROPERTY);
			
			// An empty or unparseable property gives STORAGE_ONLY_ON_CHANGE (2), but an
			// out-of-range value gives STORAGE_ALWAYS_WHEN_UNLOCKED (1). For example, "abc"
			// becomes 2, while "3" and "7" both become 1.
			int pattern = STORAGE_ONLY_ON_CHANGE;
			
			if (!StringUtils.isEmpty(patternStr)) {
				try {
					pattern = Integer.parseInt(patternStr);
				} catch (NumberFormatException e) {
					// on failure, use default
				}
				
				if ((pattern < STORAGE_LIMIT_MIN_SUPPORTED) || (pattern > STORAGE_LIMIT_MAX_SUPPORTED)) {
					LOG.warning("Unrecognized UMS storage pattern " + pattern + " requested.  Reverting to default.");
					pattern = STORAGE_ALWAYS_WHEN_UNLOCKED;
				}
			}
			
			// Read once, so later changes to the property have no effect while the class stays
			// loaded.
			storage_pattern = pattern;
			
			LOG.info("Using UMS storage pattern: " + storage_pattern);
		}
		
		switch (storage_pattern) {
			case STORAGE_ALWAYS:
				return dirty;
			// On a locked page, only changes to a set that is already stored are written. On an
			// unlocked page, changes are written, and a set that was never stored is written even
			// if unchanged.
			case STORAGE_ALWAYS_WHEN_UNLOCKED:
				if (pms.isPageLocked()) {
					if (dirty && persisted)
						return true;
					return false;
				}
				// force an initial write
				if (dirty)
					return true;
				if (!persisted)
					return true;
				return false;
			// On a locked page, a changed set that is already stored has its rows deleted instead
			// of written. On an unlocked page, only changes to an already stored set are written,
			// so a new set reaches the database only through save().
			case STORAGE_ONLY_ON_CHANGE:
				if (pms.isPageLocked()) {
					// always remove saved state when switching from user-configurable to locked view
					if (dirty && persisted) {
						try {
							// removeUnusedModuleEntries commits and returns this connection
							// itself.
							removeUnusedModuleEntries(getConnection());
						} catch (Exception e) {
							LOG.error("UserModuleSet.requiresSaveDuringSynchronization: unable to remove UserModuleSet for page [" + this.pageID + "] and user [" + this.userID + "]: " + e);
						}
						return false;
					}
					return false;
				} else {
					if (dirty && persisted)
						return true;
				}
				return false;
			case STORAGE_ONLY_WHEN_DIFFERENT:
				LOG.error("UMS storage pattern of STORAGE_ONLY_WHEN_DIFFERENT is not supported.  Assuming STORAGE_ALWAYS.");
				return dirty;
			default:
				LOG.error("Unrecognized UMS storage pattern (" + storage_pattern + ").  Assuming STORAGE_ALWAYS.");
				return dirty;
		}
	}
	
	private void updateModuleLayout(PageLayout pageLayout) {
		int numDividers = pageLayout.getDividerCount();
		String[][][] newPortletUIDs = new String[numDividers][][];
		boolean[][][] newMinimized = new boolean[numDividers][][];
		for (int i = 0; i < numDividers; i++) {
			int numCells = pageLayout.getCellCount(i);
			newPortletUIDs[i] = new String[numCells][];
			newMinimized[i] = new boolean[numCells][];
			if (i < this.portletUIDs.length) {
				for (int j = 0; j < numCells && j < this.portletUIDs[i].length; j++) {
					newPortletUIDs[i][j] = this.portletUIDs[i][j];
					newMinimized[i][j] = this.minimizedPortletUIDs[i][j];
				}
			}
		}
		
		for (int i = 0; i < numDividers; i++) {
			int numCells = pageLayout.getCellCount(i);
			if (i < this.portletUIDs.length) {
				for (int j = numCells; j < this.portletUIDs[i].length; j++) {
					// For a divider that survives, cells past the new cell count have their
					// portlets moved elsewhere.
					placePortlets(i, j, newPortletUIDs, newMinimized, pageLayout);						
				}
			}
		}
		// Every cell of a removed divider is redistributed too. This reads the old arrays, so it
		// must run before they are replaced below.
		for (int i = numDividers; i < this.portletUIDs.length; i++) {
			for (int j = 0; j < this.portletUIDs[i].length; j++)
				placePortlets(i, j, newPortletUIDs, newMinimized, pageLayout);
		}
		this.portletUIDs = newPortletUIDs;
		this.minimizedPortletUIDs = newMinimized;
	}
	
	/**
	 * Places the portlets of a cell that no longer exists in the layout into
	 * the last cell wide enough for them, or into the first cell.
	 */
	private void placePortlets(int i, int j, String[][][] newPortletUIDs, boolean[][][] newMinimized, PageLayout pageLayout) {
		Portlet p = null;
		int moduleID = -1;
		int moduleWidth = -1;
		boolean addYet = false;
		if (this.portletUIDs[i][j] != null) {				
			for (int k = 0; k < this.portletUIDs[i][j].length; k++) {
				p = null;
				addYet = false;
				try {
					p = (Portlet)PortletManager.getInstance().getObjectFromUID(this.portletUIDs[i][j][k]);
				} catch (UIDException ue) {
					LOG.error("UserModuleSet.addModule: called to add non-existant portlet to portlet set(pageID [" + this.pageID + "], userID [" + this.userID + "])!");
				}
				// Portlets that no longer resolve are dropped from the new layout.
				if (p == null) {
					LOG.error("UserModuleSet.placePortlets: portlet [" + this.portletUIDs[i][j][k] + "] not found; removing it from layout.");
					continue;
				}
				
				// Cells are tried from the last divider and last cell backwards, and a maximum
				// width of 0 means no limit. Example: with new cells [0][0] at max 200 and [0][1]
				// at max 400, a portlet of width 300 goes to [0][1]. A width of 500 fits neither
				// and falls back to [0][0], which must exist.
				moduleWidth = p.getWidth();
				for (int l = newPortletUIDs.length - 1; l >= 0 && !addYet; l--) {
					for (int m = newPortletUIDs[l].length - 1; m >= 0 && !addYet; m--) {
						int maxModuleWidth = pageLayout.getMaxModuleWidth(l, m);
						if (maxModuleWidth == 0 || moduleWidth <= maxModuleWidth) {
							newPortletUIDs[l][m] = ArrayUtils.addElement(newPortletUIDs[l][m], this.portletUIDs[i][j][k]);
							newMinimized[l][m] = ArrayUtils.addElement(newMinimized[l][m], this.minimizedPortletUIDs[i][j][k]);
							addYet = true;
						}
					}
				}
				if (!addYet) {
					newPortletUIDs[0][0] = ArrayUtils.addElement(newPortletUIDs[0][0], this.portletUIDs[i][j][k]);
					newMinimized[0][0] = ArrayUtils.addElement(newMinimized[0][0], this.minimizedPortletUIDs[i][j][k]);
				}
			}
		}
	}
	
	/**
	 * Keeps minimizedPortletUIDs[i][j] the same length as the cell. reset clears every state.
	 * Otherwise states are kept by position and new trailing entries start false, which assumes
	 * entries were only appended since the states were last aligned, as mergeCells does.
	 */
	private void updateMinimizedStatesForCell(int i, int j, boolean reset) {
		boolean[] newStates = null;
		if (this.portletUIDs[i][j] != null) {
			newStates = new boolean[this.portletUIDs[i][j].length];
			if (reset) {
				newStates = ArrayUtils.initializeArray(newStates, false);
			} else {
				int stop = this.minimizedPortletUIDs[i][j] == null ? 0 : this.minimizedPortletUIDs[i][j].length;
				for (int k = 0; k < stop; k++) {
					newStates[k] = this.minimizedPortletUIDs[i][j][k];
				}
				for (int k = stop; k < newStates.length; k++)
					newStates[k] = false;
			}
		}
		this.minimizedPortletUIDs[i][j] = newStates;
	}
	
	/**
	 * Returns a merged view of a given cell that is ready for presentation.
	 * Adds the page module set's portlets for the cell that this set does not
	 * yet hold, limited to locked portlets unless unlocked modules may be added.
	 */
	private String[] mergeCells(int divider, int cell) {
		// Before the first save, every page portlet missing from the cell is added. Afterwards
		// only locked ones are added, unless the page module set allows updating unlocked modules.
		// Example: for a stored set with no unlocked updates, user cell [A, B] and page cell [B,
		// C, D] with only C locked give [A, B, C].
		boolean allowUnLockedModAdd;
		if (this.persisted) {
			allowUnLockedModAdd = this.pageModSet.getUpdateUnlockedModules();
		} else {
			allowUnLockedModAdd = true;
		}
		int numMerged = 0;
		String[] cellUIDs = this.pageModSet.getPortletUIDs(divider, cell);
		String[] merged = this.portletUIDs[divider][cell];
		if (cellUIDs != null) {
			List addedModules = new LinkedList();
			for (int i = 0; i < cellUIDs.length; i++) {
				if (!ArrayUtils.contains(this.portletUIDs[divider][cell], cellUIDs[i]))
					if (allowUnLockedModAdd || this.pageModSet.isPortletLocked(divider, cell, cellUIDs[i])) {
						// Taken out of every other cell first, so the portlet sits in only one
						// place.
						removePortlet(cellUIDs[i]);
						addedModules.add(cellUIDs[i]);
					}
			}
			int newModLength = (this.portletUIDs[divider][cell] == null ? 0 : this.portletUIDs[divider][cell].length) + addedModules.size();
			if (newModLength > 0) {
				merged = new String[newModLength];
				int stop = (this.portletUIDs[divider][cell] != null ? this.portletUIDs[divider][cell].length : 0);
				for (int count = 0; count < stop; count++)
					merged[count] = this.portletUIDs[divider][cell][count];
				for (int idx = 0; idx < addedModules.size(); idx++)
					merged[idx + stop] = (String) addedModules.get(idx);
			}
		}
		return merged;
	}
	
	/** Used to get a UserModuleSet's reference to and underlying PageModuleSet. */
	public PageModuleSet getPageModuleSet() {
		return this.pageModSet;
	}
	
	/**
	 * Get the Array of moduleIDs associated with this UserModuleSet for the given
	 * indices <code>div</code> and <code>cell</code>.
	 *
	 * @param div the divider index of the moduleIDs to retrieve
	 * @param cell the cell index of the moduleIDs to retrieve
	 * @return an Array of moduleIDs associated with the location [<code>div</code>, <code>cell</code>]
	 */
	public int[] getModuleIDs(int div, int cell) {
		String[] uids = getPortletUIDs(div, cell);
		int[] ids = null;
		if (uids != null) {
		    ids = new int[uids.length];
			for (int i = 0; i < uids.length; i++) {
				ids[i] = this.mapper.getModuleIDFromPortletUID(uids[i]);
			}
		}
		return ids;
	}
	
	/**
	 * Get the Array of portletUIDs associated with this UserModuleSet for the given
	 * indices <code>div</code> and <code>cell</code>.
	 *
	 * @param div the divider index of the portletUIDs to retrieve
	 * @param cell the cell index of the portletUIDs to retrieve
	 * @return an Array of portletUIDs associated with the location [<code>div</code>, <code>cell</code>]
	 */
	public String[] getPortletUIDs(int div, int cell) {
		// Returns the stored array itself, not a copy. Changing its length without also changing
		// minimizedPortletUIDs breaks their alignment.
		updateArrays();
		return cellOutOfRange(div, cell) ? null : this.portletUIDs[div][cell];
	}
	
	/**
	 * Set the moduleIDs stored by this UserModuleSet for the location [<code>div</code>, <code>cell</code>] to
	 * the Array <code>moduleIDs</code>.
	 *
	 * @param div the divider index for which the moduleIDs should be set
	 * @param cell the cell index for which the moduleIDs should be set
	 * @param moduleIDs the Array of moduleIDs to associate with location [<code>div</code>, <code>cell</code>]
	 */
	public void setModuleIDs(int div, int cell, int[] moduleIDs) {
	    String[] uids = null;
		if (moduleIDs != null) {
		    uids = new String[moduleIDs.length];
			for (int i = 0; i < moduleIDs.length; i++) {
				uids[i] = this.mapper.getPortletUID(moduleIDs[i]);
			}
		}
		setPortletUIDs(div, cell, uids);
	}
	
	/**
	 * Set the portletUIDs stored by this UserModuleSet for the location [<code>div</code>, <code>cell</code>] to
	 * the Array <code>uids</code>.
	 *
	 * @param div the divider index for which the portletUIDs should be set
	 * @param cell the cell index for which the portletUIDs should be set
	 * @param uids the Array of portletUIDs to associate with location [<code>div</code>, <code>cell</code>]
	 */
	public void setPortletUIDs(int div, int cell, String[] uids) {
		updateArrays();
		if (!cellOutOfRange(div, cell)) {
			// The given array is stored as is. Null empties the cell, and every state in it resets
			// to false.
			this.portletUIDs[div][cell] = uids;
			updateMinimizedStatesForCell(div, cell, true);
		} else
			LOG.warning("UserModuleSet.setModuleIDs: tried to set module IDs for a panel that was out of range [" + div + ", " + cell + "].");
	}
	
	
	/**
	 * Get the minimized state of the <code>Module</code> identified by <code>moduleID</code>
	 * stored in the <code>UserModuleSet</code> at pane [<code>div</code>, <code>cell</code>].
	 *
	 * @param div the divider index into the pane
	 * @param cell the cell index into the pane
	 * @param moduleID the moduleID of the <code>Module</code> whose minimized state should be returned
	 */
	public boolean isModuleMinimized(int div, int cell, int moduleID) {
		return isPortletMinimized(div, cell, this.mapper.getPortletUID(moduleID));
	}
	
	/**
	 * Get the minimized state of the <code>Portlet</code> identified by <code>portletUID</code>
	 * stored in the <code>UserModuleSet</code> at pane [<code>div</code>, <code>cell</code>].
	 *
	 * @param div the divider index into the pane
	 * @param cell the cell index into the pane
	 * @param portletUID the portletUID of the <code>Module</code> whose minimized state should be returned
	 */
	public boolean isPortletMinimized(int div, int cell, String portletUID) {
		updateArrays();
		if (cellOutOfRange(div, cell) || this.portletUIDs[div][cell] == null)
			return false;
		for (int j = 0; j < this.portletUIDs[div][cell].length; j++) {
			if (portletUID != null && portletUID.equals(this.portletUIDs[div][cell][j])) {
				return this.minimizedPortletUIDs[div][cell][j];
			}
		}
		return false;
	}
	
	/**
	 * Set the minimized state of the <code>Module</code> identified by <code>moduleID</code>
	 * to <code>minimized</code> in the <code>UserModuleSet</code> at pane [<code>div</code>, <code>cell</code>].
	 *
	 * @param div the divider index into the pane
	 * @param cell the cell index into the pane
	 * @param moduleID the moduleID of the <code>Module</code> whose minimized state should be set
	 * @param minimized the new minimized state of the <code>Module</code>
	 */
	public void setModuleMinimized(int div, int cell, int moduleID, boolean minimized) {
		setPortletMinimized(div, cell, this.mapper.getPortletUID(moduleID), minimized);
	}
	
	/**
	 * Set the minimized state of the <code>Portlet</code> identified by <code>portletUID</code>
	 * to <code>minimized</code> in the <code>UserModuleSet</code> at pane [<code>div</code>, <code>cell</code>].
	 *
	 * @param div the divider index into the pane
	 * @param cell the cell index into the pane
	 * @param portletUID the portletUID of the <code>Module</code> whose minimized state should be set
	 * @param minimized the new minimized state of the <code>Module</code>
	 */
	public void setPortletMinimized(int div, int cell, String portletUID, boolean minimized) {
		updateArrays();
		if (cellOutOfRange(div, cell) || this.portletUIDs[div][cell] == null)
			return;
		for (int j = 0; j < this.portletUIDs[div][cell].length; j++) {
			if (portletUID != null && portletUID.equals(this.portletUIDs[div][cell][j])) {
				this.minimizedPortletUIDs[div][cell][j] = minimized;
				return;
			}
		}
	}
	
	private boolean cellOutOfRange(int div, int cell) {
		// A null divider also counts as out of range.
		return div < 0 || div > this.portletUIDs.length - 1 || null == this.portletUIDs[div] || cell < 0 || cell > this.portletUIDs[div].length - 1;
	}
	
	/**
	 * Add a new <code>Module</code> to this <code>UserModuleSet</code> to be placed
	 * into the first available pane.  Will only add into available unlocked panes.
	 *
	 * @param moduleID the identifier of the <code>Module</code> to add to the UserModuleSet
	 *
	 * @return <code>true</code> if the <code>Module</code> was successfully added, <code>false</code> otherwise.
	 */
	public boolean addModule(int moduleID) {
		return addPortlet(this.mapper.getPortletUID(moduleID));
	}
	
	/**
	 * Add a new <code>Portlet</code> to this <code>UserModuleSet</code> to be placed
	 * into the first available pane.  Will only add into available unlocked panes.
	 *
	 * @param portletUID the identifier of the <code>Portlet</code> to add to the UserModuleSet
	 *
	 * @return <code>true</code> if the <code>Portlet</code> was successfully added, <code>false</code> otherwise.
	 */
	public boolean addPortlet(String portletUID) {
		Portlet p = null;
		try {
			p = (Portlet)PortletManager.getInstance().getObjectFromUID(portletUID);
		} catch (UIDException ue) {
			LOG.error("UserModuleSet.addModule: called to add non-existant portlet to module set(pageID [" + this.pageID + "], userID [" + this.userID + "])!");
		}
		
		PageManager pageManager = PageManager.getInstance();
		
		Page page = pageManager.getPage(this.pageID);
		
		if (p == null) {
			LOG.error("UserModuleSet.addModule: called to add non-existant portlet to module set(pageID [" + this.pageID + "], userID [" + this.userID + "])!");
			return false;
		}
		
		if (page == null) {
			LOG.error("UserModuleSet.addModule: called to add module to non-existant page (pageID [" + this.pageID + "], userID [" + this.userID + "])!");
			return false;
		}
		
		// Nothing is added to a locked page, whatever the cell locks say.
		if (this.pageModSet.isPageLocked()) {
			if (LOG.willLogAtLevel(LogWrapper.DEBUG))
				LOG.debug("UserModuleSet.addModule: called to add module to locked page (pageID [" + this.pageID + "], userID [" + this.userID + "])!");
			
			return false;
		}
		
		updateArrays(true); // force update to make sure we have latest layout to work off
		
		// Candidate cells are the unlocked ones of the current layout. Cell reads portletUIDs at
		// these indices, which the forced sync above sized to the layout.
		Vector v = new Vector();
		
		PageLayout pageLayout = page.getPageLayout();
		
		int moduleWidth = p.getWidth();
		
		for (int row = 0; row < pageLayout.getDividerCount(); row++) {
			for (int column = 0; column < pageLayout.getCellCount(row); column++) {
				if (LOG.willLogAtLevel(LogWrapper.DEBUG))
					LOG.debug("UserModuleSet.addModule: examining potential panel's lock to place portlet into -- panel [" + row + ", " + column + "] is [" + (this.pageModSet.isCellLocked(row, column) ? "locked" : "unlocked") + "].");
				
				if (!this.pageModSet.isCellLocked(row, column)) {
					v.addElement(new Cell(row, column));
					if (LOG.willLogAtLevel(LogWrapper.DEBUG))
						LOG.debug("UserModuleSet.addModule: added potential panel to place portlet into [" + row + ", " + column + "].");
				}
			}
		}
		LOG.debug("UserModuleSet.addModule: finished adding potential panels to fit portlet into.");

		
		// Fewest portlets first, then lower divider, then lower cell. Example: unlocked cells
		// [0][0] with 3 portlets, [0][1] with 1 and [1][0] with 1 are tried as [0][1], [1][0],
		// [0][0].
		Collections.sort(v, new CellComparator());
		
		Enumeration e = v.elements();
		
		Cell c;
		int maxModuleWidth;
		while (e.hasMoreElements()) {
			c = (Cell)e.nextElement();
			
			maxModuleWidth = pageLayout.getMaxModuleWidth(c.div, c.cell);
			
			if (maxModuleWidth == 0) {
				// Returns true even when that cell already held the portlet and nothing changed.
				addPortlet(c.div, c.cell, portletUID);
				return true;
			}
			
			if (moduleWidth <= maxModuleWidth) {
				addPortlet(c.div, c.cell, portletUID);
				return true;
			}
		}
		if (LOG.willLogAtLevel(LogWrapper.DEBUG))
			LOG.debug("UserModuleSet.addModule: there is no panel that is wide enough to accept the given portlet (pageID [" + this.pageID + "], userID [" + this.userID + "])!");
		return false;
	}
	
	public void addModule(int divider, int cell, int moduleID) {
		addPortlet(divider, cell, this.mapper.getPortletUID(moduleID));
	}
	
	public void addPortlet(int divider, int cell, String portletUID) {
		updateArrays();
		// A UID already in this cell is not added twice; other cells are not checked.
		if (!cellOutOfRange(divider, cell) && !ArrayUtils.contains(this.portletUIDs[divider][cell], portletUID)) {
			this.portletUIDs[divider][cell] = ArrayUtils.addElement(this.portletUIDs[divider][cell], portletUID);
			this.minimizedPortletUIDs[divider][cell] = ArrayUtils.addElement(this.minimizedPortletUIDs[divider][cell], false);
		}
	}
	
	
	public boolean hasModules() {
		updateArrays();
		for (int i = 0; i < this.portletUIDs.length; i++) {
			for (int j = 0; j < this.portletUIDs[i].length; j++) {
				// A zero-length cell counts as holding modules; only null cells count as empty.
				if (this.portletUIDs[i][j] != null)
					return true;
			}
		}
		return false;
	}
	
	public boolean contains(int moduleID) {
		return containsWhere(moduleID) != null;
	}
	public boolean contains(String portletUID) {
		return containsWhere(portletUID) != null;
	}
	
	public int[] containsWhere(int moduleID) {
		return containsWhere(this.mapper.getPortletUID(moduleID));
	}
	
	/**
	 * Returns {divider, cell} of the first occurrence in divider-then-cell order, or null when
	 * absent or when portletUID is null.
	 */
	public int[] containsWhere(String portletUID) {
		updateArrays();
		for (int i = 0; i < this.portletUIDs.length; i++) {
			for (int j = 0; j < this.portletUIDs[i].length; j++) {
				if (this.portletUIDs[i][j] != null) {
					for (int k = 0; k < this.portletUIDs[i][j].length; k++) {
						if (this.portletUIDs[i][j][k] != null && this.portletUIDs[i][j][k].equals(portletUID))
							return new int[] { i, j };
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Removes the <code>Module</code> identified by <code>moduleID</code> from
	 * all available cells.
	 *
	 * @param moduleID the identifier of the Module to remove
	 */
	public void removeModule(int moduleID) {
		// Synchronises before removing. removePortlet does not, because updateArrays and
		// mergeCells call it in the middle of an update.
		updateArrays();
		removePortlet(this.mapper.getPortletUID(moduleID));
	}
	
	/**
	 * Removes the <code>Portlet</code> identified by <code>portletUID</code> from
	 * all available cells.
	 *
	 * @param portletUID the identifier of the Portlet to remove
	 */
	public void removePortlet(String portletUID) {
		// because we don't know where the module may live, we need to loop
		// over all cells in the UMS.
		for (int divIdx = 0; divIdx < this.portletUIDs.length; divIdx++) {
			for (int cellIdx = 0; cellIdx < this.portletUIDs[divIdx].length; cellIdx++) {
				if (this.portletUIDs[divIdx][cellIdx] != null) {
					_removePortlet(divIdx, cellIdx, portletUID);
				}
			}
		}
	}
	
	/**
	 * Removes the <code>Portlet</code> identified by <code>portletUID</code> from
	 * the pane at location [<code>divIdx</code>, <code>cellIdx</code>].
	 *
	 * @param divIdx the divider index
	 * @param cellIdx the cell index
	 * @param portletUID the identifier of the Portlet to remove from the pane
	 */
	private void _removePortlet(int divIdx, int cellIdx, String portletUID) {
		if (portletUID == null || portletUID == " ")
			return;
		// look to see how many times the Portlet appears in the pane at location
		// [divIdx, cellIdx].  If no appearances, do nothing, if all match the portletUID,
		// set the portletUIDs[divIdx][cellIdx] to null.  If some, shrink the Array.
		int foundCount = 0;
		// Every occurrence is removed. A cell left with nothing becomes null rather than zero
		// length, and its states shrink in step.
		for (int i = 0; i < this.portletUIDs[divIdx][cellIdx].length; i++) {
			if (portletUID.equals(this.portletUIDs[divIdx][cellIdx][i]))
				foundCount++;
		}
		if (foundCount == 0)
			return;
		else if (foundCount == this.portletUIDs[divIdx][cellIdx].length) {
			this.portletUIDs[divIdx][cellIdx] = null;
			this.minimizedPortletUIDs[divIdx][cellIdx] = null;
		}
		else {
			int newLength = this.portletUIDs[divIdx][cellIdx].length - foundCount;
			String[] newModuleIDs = new String[newLength];
			boolean[] newMinimizedIDs = new boolean[newLength];

			int idx = 0;
			for (int i = 0; i < this.portletUIDs[divIdx][cellIdx].length; i++) {
				if (!portletUID.equals(this.portletUIDs[divIdx][cellIdx][i])) {
					newModuleIDs[idx] = this.portletUIDs[divIdx][cellIdx][i];
					newMinimizedIDs[idx] = this.minimizedPortletUIDs[divIdx][cellIdx][i];
					idx++;
				}
			}
			this.portletUIDs[divIdx][cellIdx] = newModuleIDs;
			this.minimizedPortletUIDs[divIdx][cellIdx] = newMinimizedIDs;
		}		
	}
	
	public void removeModule(int divider, int cell, int moduleID) {
		updateArrays();
		if (!cellOutOfRange(divider, cell)) {
			_removePortlet(divider, cell, this.mapper.getPortletUID(moduleID));
		}
	}
	
    /**
	 * Get the ID of the <code>Page</code> associated with this UserModuleSet
	 */
	public String getPageID() {
		return this.pageID;
	}
	
	public String getUserID() {
		return this.userID;
	}
	
	private void upgradeTo4_0(Page page, Entity user, PageModuleSet[] origPMSs) {
		String pID = (String)this.idHash.get(COL_PAGE_ID);
		// The legacy key holds the user as an Integer ID.
		String uID = ((Integer)this.idHash.get(COL_USER_ID)).toString();
		LOG.debug(new StringBuffer().append("UserModuleSet.upgradeTo7_0: upgrading UserModuleSet (pageID [").append(pID).append("], userID [").append(uID).append("])to version 4.0...").toString());
		LOG.debug("UserModuleSet.upgradeTo7_0: checking to see if UserModuleSet has already been upgraded...");
		try {
			PageModuleSet pmsForUMS = null;
			if (origPMSs != null && origPMSs.length != 0) {
				for (int i = 0; i < origPMSs.length; i++) {
					// Picks the page module set the legacy record last used. A usergroup_id of -1
					// stands for the page's default module set. Without a match, the page's
					// current default is used.
					if (origPMSs[i].getIntID() == this.lastPageModuleSetID) {
						pmsForUMS = origPMSs[i];
						break;
					}
				}
				String pmsID = "";
				if (pmsForUMS != null) {
					pmsID = ((Integer)pmsForUMS.getIDHash().get("usergroup_id")).toString();
					if (pmsID.equals(String.valueOf(Page.DEFAULT_GROUP_ID)))
						pmsID = "_epi:pages:defaultModuleSet";
					pmsForUMS = page.getPageModuleSet(pmsID, false);
				}
			}
			if (pmsForUMS == null)
				pmsForUMS = page.getPageModuleSet();
			UserModuleSet checkForUMS = loadUserModuleSet(pmsForUMS, user);
			// A set already present in the new tables means this record was upgraded before, and
			// nothing is written.
			if (checkForUMS != null) {
				LOG.debug("UserModuleSet.upgradeTo7_0: UserModuleSet found in 4.0 data model; UserModuleSet already upgraded.");
			} else {
				LOG.debug("UserModuleSet.upgradeTo7_0: UserModuleSet has not yet been upgraded; updating module set fields...");
				this.pageID = page.getID();
				this.userID = user.getUID();
				this.pageModSet = pmsForUMS;
				this.lastModuleUpdateTime = this.pageModSet.getLastUpdateTime();
				if (this.portletUIDs != null) {
					this.minimizedPortletUIDs = new boolean[this.portletUIDs.length][][];
					for (int i = 0; i < this.portletUIDs.length; i++) {
						this.minimizedPortletUIDs[i] = new boolean[this.portletUIDs[i].length][];
						for (int j = 0; j < this.portletUIDs[i].length; j++) {
							if (this.portletUIDs[i][j] == null) {
								this.minimizedPortletUIDs[i][j] = null;
							} else if (this.portletUIDs[i][j].length == 0) {
								// Zero-length cells become null, the form the rest of this class
								// treats as empty.
								this.portletUIDs[i][j] = null;
								this.minimizedPortletUIDs[i][j] = null;
							} else {
								this.minimizedPortletUIDs[i][j] = new boolean[this.portletUIDs[i][j].length];
								for (int k = 0; k < this.portletUIDs[i][j].length; k++)
									this.minimizedPortletUIDs[i][j][k] = ArrayUtils.contains(this.minimizedUIDs, this.portletUIDs[i][j][k]);
							}
						}
					}
				}
				LOG.debug("UserModuleSet.upgradeTo7_0: finished updating module set fields.");
				try {
					LOG.debug("UserModuleSet.upgradeTo7_0: saving UserModuleSet data into 4.0 data model...");
					save(true, true);
					LOG.debug("UserModuleSet.upgradeTo7_0: finished saving UserModuleSet data into 4.0 data model.");
				} catch (PagePersistenceException pe) {
					LOG.error("UserModuleSet.upgradeTo7_0: unable to save UserModuleSet data.", pe);
				}
			}
		} catch (Exception epe) {
			LOG.error("UserModuleSet.upgradeTo7_0: caught exception while upgrading UserModuleSet.", epe);
		}
		LOG.debug(new StringBuffer().append("UserModuleSet.upgradeTo7_0: finished upgrading UserModuleSet (pageID [").append(pID).append("], userID [").append(uID).append("]) to version 4.0. New id for this UserModuleSet is").append(" (pageID [").append(this.pageID).append("], userID [").append(this.userID).append("]).").toString());
	}
	
	public void upgradeTo7_0(Page page, Entity user, PageModuleSet[] origPMSs) {
		// Objects deserialized from a form without this field have a null mapper, since field
		// initializers do not run during deserialization.
		if (this.mapper == null)
			this.mapper = ModuleIDPortletUIDMapper.getInstance();
		// Legacy integer module IDs become portlet UIDs, and an ID with no UID becomes the "-1"
		// placeholder.
		if (this.moduleIDs != null) {
			this.portletUIDs = new String[this.moduleIDs.length][][];
			for (int i = 0; i < this.moduleIDs.length; i++) {
				if (this.moduleIDs[i] == null) {
					this.portletUIDs[i] = null;
				} else {
					this.portletUIDs[i] = new String[this.moduleIDs[i].length][];
					for (int j = 0; j < this.moduleIDs[i].length; j++) {
						if (this.moduleIDs[i][j] == null) {
							this.portletUIDs[i][j] = null;
						} else if (this.moduleIDs[i][j].length == 0) {
							this.portletUIDs[i][j] = new String[0];
						} else {
							this.portletUIDs[i][j] = new String[this.moduleIDs[i][j].length];
							for (int k = 0; k < this.moduleIDs[i][j].length; k++)
								this.portletUIDs[i][j][k] = getLegacyPortletUID(this.moduleIDs[i][j][k]);
						}
					}
				}
			}
		}
		// Legacy minimized states carry over unchanged; upgradeTo4_0 rebuilds them whenever
		// portletUIDs is set.
		this.minimizedPortletUIDs = this.minimizedModuleIDs;
		this.minimizedModuleIDs = null;
		if (this.minimizedIDs == null) {
			this.minimizedUIDs = null;
		} else {
			this.minimizedUIDs = new String[this.minimizedIDs.length];
			for (int i = 0; i < this.minimizedIDs.length; i++)
				this.minimizedUIDs[i] = getLegacyPortletUID(this.minimizedIDs[i]);
		}
		upgradeTo4_0(page, user, origPMSs);
	}
	
	private String getLegacyPortletUID(int moduleID) {
		String portletUID = this.mapper.getPortletUIDForModuleIDFromDatabase(moduleID);
		if (portletUID == null)
			portletUID = "-1";
		return portletUID;
	}
	
	/**
	 * Loads through the serialized map keyed by page ID and numeric user ID. It then re-attaches
	 * the transient page, user and page module set before synchronising, since those are not
	 * restored with the object. A null page or user, or a map failure, gives null.
	 */
	protected static UserModuleSet load(Page page, User user, PageModuleSet pageModSet) {
		if (null == page || null == user)
			return null;
		Hashtable hash = new Hashtable();
		hash.put(COL_PAGE_ID, page.getID());
		hash.put(COL_USER_ID, new Integer(user.getID()));
		try {
			UserModuleSet result = (UserModuleSet)getStaticMap().load(hash);
			if (result != null) {
				result.page = page;
				result.pageID = page.getID();
				result.user = user;
				result.setPageModuleSet(pageModSet);
				result.updateArrays();
			}
			return result;
		} catch (MapException me) {
			LOG.error("UserModuleSet.load: ", me);
			return null;
		}
	}
	
	/**
	 * Always returns null; failures are only logged.
	 */
	public static int[] removeOrphans() {
		try {
		    deleteUnusedUserModuleSets();
		} catch (PagePersistenceException pe) {
			LOG.error("UserModuleSet.removeOrphans: failed to persist changes.", pe);
		}
		return null;
	}
	
	private void setPageModuleSet(PageModuleSet pms) {
		this.pageModSet = pms;
	}
	
	
	/**
	 * Get the minimized state of the <code>Module</code> identified by <code>moduleID</code>
	 * stored in the <code>UserModuleSet</code>;
	 *
	 * @param moduleID the moduleID of the <code>Module</code> whose minimized state should be returned
	 */
	
	public boolean isMinimized(int moduleID) {
		return isMinimized(mapper.getPortletUID(moduleID));
	}
	
	/**
	 * Get the minimized state of the <code>Portlet</code> identified by <code>portletUID</code>
	 * stored in the <code>UserModuleSet</code>;
	 *
	 * @param portletUID the portletUID of the <code>Module</code> whose minimized state should be returned
	 */
	
	boolean isMinimized(String portletUID) {
		updateArrays();
		for (int i = 0; i < this.portletUIDs.length; i++) {
			for (int j = 0; j < this.portletUIDs[i].length; j++) {
				if (this.portletUIDs[i][j] != null) {
					for (int k = 0; k < this.portletUIDs[i][j].length; k++) {
						if (portletUID != null && portletUID.equals(this.portletUIDs[i][j][k]))
							return this.minimizedPortletUIDs[i][j][k];
	 				}
				}
			}
		}	
		return false;
	}
	
	/**
	 * Set the minimized state of the <code>Module</code> identified by <code>moduleID</code>
	 * to <code>minimized</code> in the <code>UserModuleSet</code>;
	 *
	 * @param moduleID the moduleID of the <code>Module</code> whose minimized state should be set
	 * @param minimized the new minimized state of the <code>Module</code>
	 */
	
	public void setMinimized(int moduleID, boolean minimized) {
		setMinimized(mapper.getPortletUID(moduleID), minimized);
	}
	
	/**
	 * Set the minimized state of the <code>Portlet</code> identified by <code>portletUID</code>
	 * to <code>minimized</code> in the <code>UserModuleSet</code>;
	 *
	 * @param portletUID the portletUID of the <code>Module</code> whose minimized state should be set
	 * @param minimized the new minimized state of the <code>Module</code>
	 */
	
	public void setMinimized(String portletUID, boolean minimized) {
		updateArrays();
		for (int i = 0; i < this.portletUIDs.length; i++) {
			for (int j = 0; j < this.portletUIDs[i].length; j++) {
				if (this.portletUIDs[i][j] != null) {
					for (int k = 0; k < this.portletUIDs[i][j].length; k++) {
						if (portletUID != null && portletUID.equals(this.portletUIDs[i][j][k])) {
							this.minimizedPortletUIDs[i][j][k] = minimized;
							return;
						}
	 				}
				}
			}
		}	
	}
	
	class Cell {
		int nMods;
		int div;
		int cell;
		Cell(int div, int cell) {
			this.div = div;
			this.cell = cell;
			// nMods is fixed at construction, and the sort uses these counts rather than later
			// ones.
			this.nMods = (UserModuleSet.this.portletUIDs[div][cell] == null ? 0 : UserModuleSet.this.portletUIDs[div][cell].length);
		}
	}
	
	class CellComparator implements Comparator {
		/**
		 * Cells are ordered by nMods, then divider, then cell. Null sorts after any object, and
		 * other non-Cell pairs compare as -1.
		 */
		public int compare(Object o1, Object o2) {
			if (o1 instanceof Cell && o2 instanceof Cell) {
				Cell c1 = (Cell)o1;
				Cell c2 = (Cell)o2;
				if (c1.nMods == c2.nMods) {
					if (c1.div == c2.div) {
						if (c1.cell == c2.cell) return 0;
						return (c1.cell < c2.cell) ? -1 : 1;
					}
					return (c1.div < c2.div) ? -1 : 1;
				}
				return (c1.nMods < c2.nMods) ? -1 : 1;
			}
			
			if (null == o1 && null == o2)
				return 0;
			else if (null == o1)
				return 1;
			
			return -1;
		}
	}
	
	public PersistenceMap getMap() {
		return getStaticMap();
	}
	
	protected static PersistenceMap getStaticMap() {
		
		// Created once. The class object serves as the lock, and the null check is repeated inside
		// it so only one map is built.
		if (null == map) {
			Class clazzRef = (cachedUserModuleSetClass == null) ? cachedUserModuleSetClass = classForName("com.ixrotia.page.UserModuleSet") : cachedUserModuleSetClass;
			synchronized (clazzRef) {
				if (null == map) {
					map = new SerializedSQLMap(cachedUserModuleSetClass == null ? cachedUserModuleSetClass = classForName("com.ixrotia.page.UserModuleSet") : cachedUserModuleSetClass, "UserModuleSet");
				}
			}
		}
		return map;
	}
	
	public Hashtable getIDHash() {
		// Built lazily from the attached page and user, which must already be set, as load does.
		if (null == this.idHash) {
			synchronized (this) {
				if (null == this.idHash) {
					this.idHash = new Hashtable();
					this.idHash.put(COL_PAGE_ID, this.page.getID());
					this.idHash.put(COL_USER_ID, new Integer(this.user.getID()));
				}
			}
		}
		return this.idHash;
	}
	static Class cachedUserModuleSetClass;
	/**
	 * Turns a missing class into NoClassDefFoundError, so a failure in the LOG initializer fails
	 * class loading.
	 */
	static Class classForName(String clazzName) {
		try {
			return Class.forName(clazzName);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
