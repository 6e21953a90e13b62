package com.nortafen.hef.portal.preferences;

import com.nortafen.hef.portal.PortalModule;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * Keeps preferences as rows, one row per value, in AdminPreferences keyed by module and in
 * UserPreferences keyed by module and user.
 */
public class DBPreferences extends AbstractPreferences {

	/**
	 * JNDI name of the data source, read from the uma.datasourcename system
	 * property
	 */
	protected static String dataSourceName = System
			.getProperty("uma.datasourcename");
	/**
	 * Looked up once and shared by all instances; it stays null until a lookup succeeds, so each
	 * call retries until then.
	 */
	protected static DataSource dataSource = null;
	private static Logger mLogger = Logger.getLogger(DBPreferences.class
			.getName());

	private String moduleId;
	private String userId;

	public DBPreferences(int mode, String userid, String moduleid) {
		super(mode);
		moduleId = moduleid;
		userId = userid;
		HashMap map = getAdminPreferences(moduleid);
		if (map != null) {
			setAdminValues(map);
		} else {
			setAdminValues(new HashMap());
		}
		// User rows are loaded only outside mode 2, which leaves the user map unset in admin mode.
		if (getMode() != PortalModule.ADMIN_MODE) {
		    map = getUserPreferences(moduleid,userId);		    
		    if (map != null) {
				setUserValues(map);
			} else {
				setUserValues(new HashMap());
			}
        }
	}

	/**
	 * @see PreferencesI#store()
	 */
	public void store() throws IOException {
		if (getMode() == PortalModule.ADMIN_MODE) {
			// An empty map deletes every row for the module, or for the module and user, instead
			// of writing nothing.
			if (getAdminValues().isEmpty()) {
				cleanAdminPreferences(moduleId);
			} else {
				saveAdminPreferences(getAdminValues(), moduleId);
			}
		} else {
			if (getUserValues().isEmpty()) {
				cleanUserPreferences(moduleId, userId);
			} else {
				saveUserPreferences(getUserValues(), moduleId, userId);
			}
		}
	}

	/**
	 * getAdminPreferences pull all preferences for specified module from admin
	 * preference table and passed back the result in a Map object.
	 * 
	 * @param moduleid
	 *            - Module Id to pull the admin preferences from and vary for
	 *            each module.
	 * 
	 * @return HashMap - Storing admin preference for all sub-modules embedded
	 *         in main module
	 */
	private HashMap getAdminPreferences(String moduleid) {
		HashMap map = new HashMap();

		// A null module id gives an empty map without querying.
		if (moduleid != null) {
			map = getPreferences(
					"select * from AdminPreferences where moduleId = ? order by pref_name",
					new String[] { moduleid });
		}
		return map;
	}

	/**
	 * getUserPreferences pull all preferences for specified module and user
	 * from user preference table, and passed back the result in a Map object.
	 * 
	 * @param moduleid
	 *            - Module Id to pull the user preferences from and vary for
	 *            each user and module.
	 * @param userId
	 *            Users logged in id to pull preferences for.
	 * @return HashMap - Storing each user's preference for all sub-modules
	 *         embedded in main module.
	 */
	private HashMap getUserPreferences(String moduleid, String userId) {
		HashMap map = new HashMap();

		if (moduleid != null && userId != null) {
			map = getPreferences(
					"select * from UserPreferences where moduleId = ?"
							+ " and username = ? order by pref_name",
					new String[] { moduleid, userId });
		}
		return map;
	}

	/**
	 * Runs the query and collects the values of each preference name into a
	 * map of String arrays.
	 * 
	 * @param sqlString
	 *            query with placeholders
	 * @param params
	 *            values bound to the placeholders in order
	 * @return HashMap - preference names to their values
	 */
	private HashMap getPreferences(String sqlString, String[] params) {
		HashMap map = new HashMap();
		Connection conn = null;
		PreparedStatement s = null;
		try {
			// A PreparedStatement generates an ResultSet, load the returned
			// fields to the map
			conn = getConnection(true);
			s = prepareStatement(conn, sqlString, params);

			mLogger.fine(sqlString);
			ResultSet rs = s.executeQuery();
			String pf_name = null;
			String pf_value = null;
			// Rows with the same pref_name are folded into one array in the order returned, e.g.
			// rows (cols, a) and (cols, b) give "cols" -> {"a", "b"}. The query orders only by
			// pref_name, so the order among one name's values is left to the database.
			while (rs.next()) {
				pf_name = rs.getString("pref_name");
				pf_value = rs.getString("pref_value");
				// check if the preference name exists in the map
				if ((pf_name != null) && (!map.containsKey(pf_name))) {
					String[] values = new String[1];
					values[0] = pf_value;
					map.put(pf_name, values);
				} else { // if the pref_name already exist then add a new value
					// in the array replacing existing array with a new array
					Object obj = map.get(pf_name);
					String[] values = null;
					String[] newValues = null;
					if (obj instanceof String[]) {
						values = (String[]) obj;
					}
					if ((values != null) && (values.length > 0)) {
						newValues = new String[values.length + 1];
						for (int i = 0; i < values.length; i++) {
							newValues[i] = values[i];
						}
						newValues[values.length] = pf_value;
					}
					if (newValues != null) {
						map.put(pf_name, newValues);
					}
				}
			}
			rs.close();
		} catch (SQLException ex) {
			String msg = new StringBuffer().append(
					"Exception has been caught in "
							+ "getAdminPreferences() DBPreferences class ")
					.append(ex.getLocalizedMessage()).toString();
			mLogger.log(Level.SEVERE, msg, ex);
		} finally {
			finalStatement(s, conn);
		}
		// After an SQLException the rows read so far are returned.
		return map;
	}

	/**
	 * cleanAdminPreferences removes all preferences for specified moduleid from
	 * the admin preference table.
	 * 
	 * @param moduleid
	 *            Module Id to remove admin preferences from and vary for each
	 *            module.
	 */
	private void cleanAdminPreferences(String moduleid) throws IOException {
		if (moduleid != null) {
			updatePreferences(
					"delete from AdminPreferences where moduleId = ?",
					new String[] { moduleid });
		}
	}

	/**
	 * savePreferences saves all preferences for a specified module from a Map
	 * object to the appropriate preferences table(s).
	 * 
	 * @param map
	 *            Map object contains the name/value set of preferences to save.
	 * @param moduleid
	 *            Module id.
	 * @param userid
	 *            identifies user id from login principal or <code>null</code>
	 *            if none.
	 * 
	 */
	private void savePreferences(Map map, String moduleid, String userid) throws IOException {
		// Only names in the map are written; rows for names no longer in the map stay in the
		// table.
		Set keys = map.keySet();
		Iterator it = keys.iterator();

		String sql = null;
		String[] keyParams = null;
		String[] insertParams = null;

		Connection conn = null;
		PreparedStatement st = null;

		try {
			// With auto-commit on, each delete and insert commits alone, so a failure part way
			// leaves earlier names saved.
			conn = getConnection(true);

			while (it.hasNext()) {
				String pf_name = (String) it.next();

				// check if this preference name already exists in database
				if (getMode() == PortalModule.ADMIN_MODE) {
					sql = "select * from AdminPreferences where moduleId = ? and pref_name = ?";
					keyParams = new String[] { moduleid, pf_name };
				} else {
					sql = "select * from UserPreferences where moduleId = ?"
							+ " and username = ? and pref_name = ?";
					keyParams = new String[] { moduleid, userid, pf_name };
				}
				st = prepareStatement(conn, sql, keyParams);
				ResultSet rs = st.executeQuery();
				boolean exists = rs != null && rs.next();
				rs.close();
				st.close();
				// Existing rows for the name are deleted first so the inserts replace the whole
				// value array instead of adding to it.
				if (exists) {
					// preference name and value exist already, delete it before
					// updating with new values
					if (getMode() == PortalModule.ADMIN_MODE) {
						sql = "delete from AdminPreferences where moduleId = ? and pref_name = ?";
					} else {
						sql = "delete from UserPreferences where moduleId = ?"
								+ " and username = ? and pref_name = ?";
					}
					// keyParams is reused because the delete has the same placeholders in the same
					// order as the select.
					st = prepareStatement(conn, sql, keyParams);
					st.execute();
					st.close();
				}

				String[] values = (String[]) map.get(pf_name);
				// A null or empty array leaves the name with no rows, which reads back as absent.
				if ((values != null) && (values.length > 0)) {
					for (int i = 0; i < values.length; i++) {
						if (getMode() == PortalModule.ADMIN_MODE) {
							// The inserts bind by column position, so values must follow the
							// table's column order: module, name, value for admin; user, module,
							// name, value for user.
							sql = "insert into AdminPreferences values (?, ?, ?)";
							insertParams = new String[] { moduleid, pf_name,
									values[i] };
						} else {
							sql = "insert into UserPreferences values (?, ?, ?, ?)";
							insertParams = new String[] { userid, moduleid,
									pf_name, values[i] };
						}
						mLogger.fine(sql);

						st = prepareStatement(conn, sql, insertParams);
						st.execute();
						st.close();
					}
				}
			}
		} catch (SQLException ex) {
			String msg = new StringBuffer().append(
					"SQLException has been caught in saveAdminPreferences()"
							+ " DBPreferences class ").append(
					ex.getLocalizedMessage()).toString();
			mLogger.log(Level.SEVERE, msg, ex);
			throw new IOException(msg, ex);
		} finally {
			finalStatement(st, conn);
		}
	}

	private void cleanUserPreferences(String moduleid, String userid) throws IOException {
		if (moduleid != null && userid != null) {
			updatePreferences(
					"delete from UserPreferences where moduleId = ? and username = ?",
					new String[] { moduleid, userid });
		}
	}

	private void saveAdminPreferences(Map map, String moduleid) throws IOException {
		savePreferences(map, moduleid, null);
	}
	
	private void saveUserPreferences(Map map, String moduleid, String userid) throws IOException {
		savePreferences(map, moduleid, userid);
	}

	private void updatePreferences(String sqlString, String[] params) throws IOException {
		Connection conn = null;
		PreparedStatement s = null;
		try {
			conn = getConnection(true);
			s = prepareStatement(conn, sqlString, params);

			mLogger.fine(sqlString);
			s.execute();
		} catch (SQLException ex) {
			String msg = new StringBuffer().append(
					"Exception has been caught in "
							+ "getAdminPreferences() DBPreferences class ")
					.append(ex.getLocalizedMessage()).toString();
			mLogger.log(Level.SEVERE, msg, ex);
			throw new IOException(msg, ex);
		} finally {
			finalStatement(s, conn);
		}
	}

	/**
	 * Prepares the statement and binds the parameters as strings in order.
	 */
	private PreparedStatement prepareStatement(Connection conn,
			String sqlString, String[] params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sqlString);
		// Parameters bind to placeholders 1..n in array order, so the array length must match the
		// placeholder count.
		for (int i = 0; i < params.length; i++) {
			ps.setString(i + 1, params[i]);
		}
		return ps;
	}

	protected static DataSource getDataSource() {
		try {
			if (dataSource == null) {
				Context ctx = new InitialContext();
				dataSource = (DataSource) ctx.lookup(dataSourceName);
			}
			return dataSource;
		} catch (Exception e) {
			mLogger.log(Level.SEVERE, new StringBuffer().append(
					"HPPDataObject getDataSource()").append(
					e.getLocalizedMessage()).toString());
			return null;
		}
	}

	/**
	 * The no-argument form gives a connection with auto-commit off.
	 */
	protected Connection getConnection() {
		return getConnection(false);
	}

	/**
	 * Returns null when the data source or connection cannot be obtained; a failure to set
	 * auto-commit is logged and the connection is still returned.
	 */
	protected Connection getConnection(boolean autoCommit) {
		Connection conn = null;
		try {
			conn = getDataSource().getConnection();
			try {
				conn.setAutoCommit(autoCommit);
			} catch (Exception nac) {
				mLogger.log(Level.SEVERE, new StringBuffer().append(
						"HPPDataObject getConnection()").append(
						nac.getLocalizedMessage()).toString());
			}
		} catch (Exception e) {
			mLogger.log(Level.SEVERE, new StringBuffer().append(
					"HPPDataObject getConnection()").append(
					e.getLocalizedMessage()).toString());
		}
		return conn;
	}

	protected void finalStatement(Statement statement, Connection connection) {
		try {
			if (statement != null) {
				statement.close();
			}
			if (connection != null) {
				connection.close();
			}
		} catch (Exception ex) {
			String msg = new StringBuffer().append(
					"Exception has been caught when close SQL connections"
							+ " in HPPDataObject finalStatement() ").append(
					ex.getLocalizedMessage()).toString();
			mLogger.log(Level.SEVERE, msg, ex);
		}
	}
	
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
