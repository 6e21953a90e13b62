/*
 * Upgrades the SQL user realm's user group tables in three chained stages, run through upgrade in
 * order 3.0, 3.5, 4.0, where each stage runs only if the one before it returned true. Stage 3.0
 * adds an INTEGER owner column, sets NULL owners to -1 and adds a TIMESTAMP created date column.
 * Stage 3.5 creates the GroupRelationship table with a unique index on its child and parent pair.
 * Stage 4.0 adds a 64-character unique id column and fills it row by row. The add steps check for
 * existence first and treat an existing column or table as success. The JDBC helpers share the
 * connection and statement fields and close them in doDatabaseCleanup, while column additions go
 * through an SQLConnection wrapper.
 */
package com.ixrotia.conversion;

import com.ixrotia.broadcaster.tools.BroadcastWrapper;
import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.common.Props;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.permission.Permission;
import com.ixrotia.sql.SQLConnection;
import com.ixrotia.sql.SQLConnectionManager;
import com.ixrotia.sql.schema.Column;
import com.ixrotia.sql.schema.ColumnType;
import com.ixrotia.sql.schema.conversions.Upgradable;
import com.ixrotia.sql.schema.conversions.UpgradeException;
import com.ixrotia.users.sqlusermanager.SQLDictionary;
import com.ixrotia.users.sqlusermanager.SQLSchemaMap;
import com.garderen.portal.log.LogConfiguration;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Upgrades the user group tables of the SQL user realm to the 3.0, 3.5 and 4.0
 * schemas.
 */
public class UserGroupsConversion implements Upgradable {

    private static final LogWrapper LOG = new LogWrapper(UserGroupsConversion.class, "com.ixrotia.conversion");

    private ConnectionPool connectionPool;

    /**
     * Shared by every JDBC helper: each one reassigns it at its start and closes it through
     * doDatabaseCleanup in its finally block, so helpers must run one at a time and must not call
     * each other while it is open.
     */
    private Connection connection;

    /**
     * Holds the last statement prepared by a helper; doDatabaseCleanup closes only what this field
     * holds when it runs.
     */
    private PreparedStatement statement;

    /**
     * Command-line entry: the optional first argument is a properties file path, and with none the
     * empty string makes the constructor fall back to Props.load(). The version strings passed
     * here are not read by upgrade.
     */
    public static void main(String[] args) throws Exception {
	UserGroupsConversion ugc = null;
	if (args.length > 0) {
	    ugc = new com.ixrotia.conversion.UserGroupsConversion(args[0]);
	} else {
	    ugc = new com.ixrotia.conversion.UserGroupsConversion("");
	}

	ugc.upgrade("4.0", "3.0");
    }

    /**
     * Properties are loaded here, before any schema map lookup or connection request made by the
     * upgrade steps; a null or empty path (StringUtils.isEmpty) selects the no-argument load, and
     * log echo is switched on so progress messages are echoed.
     */
    public UserGroupsConversion(String propsFile) {

	if (StringUtils.isEmpty(propsFile)) {
	    Props.load();
	} else {
	    Props.load(propsFile);
	}

	LogConfiguration.getInstance().setEcho(true);
    }

    /**
     * Delegates with an empty path, so the default property load is used.
     */
    public UserGroupsConversion() {
	this("");
    }

    /**
     * Both version arguments are ignored; every call attempts all three stages in fixed order
     * after enabling broadcast gagging, and returns false at the first stage that fails.
     */
    public boolean upgrade(String toVersion, String fromVersion) throws UpgradeException {
	BroadcastWrapper.enableGagging();

	if (upgradeTo3_0()) {
	    if (upgradeTo3_5()) {
		if (upgradeTo4_0()) {
		    
		    try {
			LOG.info("[Conversion] UserGroupsConversion.upgrade() Cleaning up SQL threads; please wait...");
			// Sleeps ten seconds through the static Thread.sleep before reporting success; an
			// interruption is swallowed and true is still returned.
			Thread.currentThread().sleep(10000);
		        LOG.info("[Conversion] UserGroupsConversion.upgrade() Cleanup done, exiting.");
		    } catch (InterruptedException ie) {
		    }
		    return true;
		} else {
		    return false;
		}
	    } else {
		return false;
	    }
	} else {
	    return false;
	}
    }

    /**
     * Accepts and ignores every parameter.
     */
    public void setParameter(String name, String value) {
    }

    /*
     * Change the schema to reflect the updated model objects for 3.0
     */
    protected boolean upgradeTo3_0() {

	// Order matters here: the owner column must exist before it is populated, and the created date
	// column is added only after population succeeds.
	LOG.info("[Conversion] UserGroupsConversion.upgradeTo3_0: upgrading UserGroups to version 3.0...");

	boolean b_addedOwnerColumn = addOwnerColumnToUserGroupsTable();
	if (b_addedOwnerColumn) {
	    // populate the newly added column
	    boolean ownerIdPopuated = populateOwnerColumnInUserGroupTable();
	    if (ownerIdPopuated) {
		LOG.info("[Conversion] UserGroupsConversion.upgradeTo3_0: finished populating ownerid in UserGroups table.");

		// add created date column
		if (addCreatedDateColumnToUserGroupsTable()) {
		    LOG.info("[Conversion] UserGroupsConversion.upgradeTo3_0: finished adding created date column to UserGroups table.");
		    return true;
		} else {
		    LOG.info("[Conversion] UserGroupsConversion.upgradeTo3_0: failed adding created date column to UserGroups table.");
		    return false;
		}
	    } else {
		LOG.info("[Conversion] UserGroupsConversion.upgradeTo3_0: failed to populate ownerid in UserGroups table.");
		return false;
	    }
	} else {
	    LOG.info("[Conversion] UserGroupsConversion.upgradeTo3_0: failed adding ownerid column to UserGroups table.");
	    return false;
	}
    }

    /**
     * Single step; an already existing relationship table counts as success, so a rerun just skips
     * it.
     */
    protected boolean upgradeTo3_5() {
	LOG.info("[Conversion] UserGroupsConversion.upgradeTo3_5: upgrading UserGroups to version 3.5...");

	// Add GroupRelationship table.
	boolean b_addedGroupRelationshipTable = addGroupRelationshipTable();
	if (b_addedGroupRelationshipTable) {
	    LOG.info("[Conversion] UserGroupsConversion.upgradeTo3_5: finished adding UserGroupRelationship table.");
	} else {
	    LOG.info("[Conversion] UserGroupsConversion.upgradeTo3_0: failed adding UserGroupRelationship table.");
	    return false;
	}

	LOG.info("[Conversion] UserGroupsConversion.upgradeTo3_5: finished upgrading UserGroups to version 3.5.");
	return true;
    }

    protected boolean upgradeTo4_0() {
	// The unique id column must exist before populateUniqueIDColumn can write to it.
	LOG.info("[Conversion] UserGroupsConversion.upgradeTo4_0: upgrading UserGroups to version 4.0...");
	
	// Add a unique_id
	boolean uniqueID = addUniqueIDColumn();
	if (uniqueID) {
	    // populate the newly added column
	    boolean uniqueIDPopuated = populateUniqueIDColumn();
	    if (uniqueIDPopuated) {
		return true;
	    }else{
		LOG.info("[Conversion] UserGroupsConversion.upgradeTo4_0: failed populating uniqueid on UserGroups table.");
		return false;
	    }
	} else {
	    LOG.info("[Conversion] UserGroupsConversion.upgradeTo4_0: failed adding uniqueid column to UserGroups table.");
	    return false;
	}

    }

    /**
     * Table and column names are looked up in the UserGroups schema map by their logical keys
     * rather than written as literals. A column found by columnExists returns true without any
     * change.
     */
    protected boolean addOwnerColumnToUserGroupsTable() {
	SQLSchemaMap schemaMap = SQLDictionary.getInstance().getSchemaMap("UserGroups");
	String colName = schemaMap.getColumnName("owner");
	String tableName = schemaMap.getTableName();
	LOG.info("[Conversion] UserGroupsConversion.addOwnerColumnToUserGroupsTable: adding [" + colName + "] column to [" + tableName + "] table...");

	if (!columnExists(tableName, colName)) {
	    if (addColumn(tableName, colName, ColumnType.INTEGER)) {
		LOG.info("[Conversion] UserGroupsConversion.addOwnerColumnToUserGroupsTable: [" + colName + "] column added to [" + tableName + "] successfully.");
		return true;
	    } else {
		LOG.error("[Conversion] UserGroupsConversion.addOwnerColumnToUserGroupsTable: failed trying to add [" + colName + "] column to [" + tableName + "] table.");
		return false;
	    }
	} else {
	    LOG.info("[Conversion] UserGroupsConversion.addOwnerColumnToUserGroupsTable: [" + colName + "] column already exists in [" + tableName + "] table.");
	    return true;
	}
    }

    /**
     * Only rows whose owner is NULL receive -1, so rows that already hold an owner, including
     * those set by an earlier run, keep their value.
     */
    protected boolean populateOwnerColumnInUserGroupTable() {
	SQLSchemaMap schemaMap = SQLDictionary.getInstance().getSchemaMap("UserGroups");
	String owner = schemaMap.getColumnName("owner");
	String tableName = schemaMap.getTableName();
	LOG.info("[Conversion] UserGroupsConversion.populateOwnerColumnInUserGroupTable: setting owner id to -1 for all existing UserGroups.");

	try {
	    this.connection = getConnection();
	    if (this.connection == null) {
		throw new SQLException("No connection available");
	    }

	    // Names from the schema map are concatenated into the SQL text; there are no bind
	    // parameters.
	    this.statement = this.connection.prepareStatement("UPDATE " + tableName + " SET " + owner + " = -1" + " WHERE " + owner + " IS NULL");
	    this.statement.executeUpdate();
	    LOG.info("[Conversion] UserGroupsConversion.populateOwnerColumnInUserGroupTable: finished setting null owner id to -1 for all existing UserGroups.");
	    return true;
	} catch (SQLException e) {
	    LOG.error("[Conversion] UserGroupsConversion.populateOwnerColumnInUserGroupTable: failed setting null owner id for all existing UserGroups: " + e);
	    return false;
	} finally {
	    doDatabaseCleanup();
	}
    }

    /**
     * Same existence-then-add pattern as the owner column, using a TIMESTAMP column type.
     */
    protected boolean addCreatedDateColumnToUserGroupsTable() {
	SQLSchemaMap schemaMap = SQLDictionary.getInstance().getSchemaMap("UserGroups");
	String colName = schemaMap.getColumnName("created_date");
	String tableName = schemaMap.getTableName();
	LOG.info("[Conversion] UserGroupsConversion.addCreatedDateColumnToUserGroupsTable: adding [" + colName + "] column to [" + tableName + "] table...");
	if (!columnExists(tableName, colName)) {
	    if (addColumn(tableName, colName, ColumnType.TIMESTAMP)) {
		LOG.info("[Conversion] UserGroupsConversion.addCreatedDateColumnToUserGroupsTable: [" + colName + "] column added to [" + tableName + "] successfully.");
		return true;
	    } else {
		LOG.error("[Conversion] UserGroupsConversion.addCreatedDateColumnToUserGroupsTable: failed trying to add [" + colName + "] column to [" + tableName
			+ "] table.");
		return false;
	    }
	} else {
	    LOG.info("[Conversion] UserGroupsConversion.addCreatedDateColumnToUserGroupsTable: [" + colName + "] column already exists in [" + tableName + "] table.");
	    return true;
	}
    }

    /**
     * Creates a table of two INT columns plus a unique index named after the table with an "_PK"
     * suffix over (child, parent), so the same pair of ids can be stored only once.
     */
    protected boolean addGroupRelationshipTable() {
	SQLSchemaMap schema = SQLDictionary.getInstance().getSchemaMap("GroupRelationship");
	String tableName = schema.getTableName();
	String childColName = schema.getColumnName("child_id");
	String parentColName = schema.getColumnName("parent_id");
	LOG.info("[Conversion] UserGroupsConversion.addGroupRelationshipTable: adding [" + tableName + "] (GroupRelationship) table to database...");
	if (!tableExists(tableName)) {
	    try {
		this.connection = getConnection();
		if (this.connection == null) {
		    throw new SQLException("No connection available");
		}

		// Create the table.
		this.statement = this.connection.prepareStatement("CREATE TABLE " + tableName + " (" + childColName + " INT, " + parentColName + " INT)");
		this.statement.executeUpdate();
		// Closes the CREATE TABLE statement before the field is reassigned, since the cleanup in
		// finally closes only the statement the field holds at that point.
		DBManagerUtils.closeStatement(this.statement);

		// Create a unique index for the table.
		this.statement = this.connection.prepareStatement("CREATE UNIQUE INDEX " + tableName + "_PK ON " + tableName + " (" + childColName + ", " + parentColName
			+ ")");
		this.statement.executeUpdate();
		LOG.info("[Conversion] UserGroupsConversion.addGroupRelationshipTable: [" + tableName + "] (GroupRelationship) table added successfully.");
		return true;
	    } catch (SQLException e) {
		LOG.error("[Conversion] UserGroupsConversion.addGroupRelationshipTable: failed adding [" + tableName + "] (GroupRelationship) table to database: " + e);
		return false;
	    } finally {
		doDatabaseCleanup();
	    }
	} else {
	    LOG.info("[Conversion] UserGroupsConversion.addGroupRelationshipTable: [" + tableName + "] (GroupRelationship) table already exists; skipping step.");
	    return true;
	}
    }

    /**
     * Adds the unique id as a VARCHAR of size 64 through addVarcharColumn; an existing column
     * counts as success.
     */
    protected boolean addUniqueIDColumn() {
	SQLSchemaMap schemaMap = SQLDictionary.getInstance().getSchemaMap("UserGroups");
	String colName = schemaMap.getColumnName("unique_id");
	String tableName = schemaMap.getTableName();
	LOG.info("[Conversion] UserGroupsConversion.addUniqueIDColumn: adding [" + colName + "] column to [" + tableName + "] table...");

	if (!columnExists(tableName, colName)) {
	    if (addVarcharColumn(tableName, colName, 64)) {
		LOG.info("[Conversion] UserGroupsConversion.addUniqueIDColumn: [" + colName + "] column added to [" + tableName + "] successfully.");
		return true;
	    } else {
		LOG.error("[Conversion] UserGroupsConversion.addUniqueIDColumn: failed trying to add [" + colName + "] column to [" + tableName + "] table.");
		return false;
	    }
	} else {
	    LOG.info("[Conversion] UserGroupsConversion.addUniqueIDColumn: [" + colName + "] column already exists in [" + tableName + "] table.");
	    return true;
	}
    }

    /**
     * Reads every id with a plain statement and, for each row, runs the prepared UPDATE on the
     * same connection, one update per row. The value is the prefix "epi:usergroup.standard;"
     * followed by UpgradeUtils.getDeterministicUID called with that prefix without the semicolon
     * and the id as a decimal string; for id 7 the second argument is "7".
     */
    protected boolean populateUniqueIDColumn() {
	SQLSchemaMap schemaMap = SQLDictionary.getInstance().getSchemaMap("UserGroups");
	String id = schemaMap.getColumnName("id");
	String unique_id = schemaMap.getColumnName("unique_id");
	String tableName = schemaMap.getTableName();
	java.sql.Statement st = null;
	java.sql.ResultSet rs = null;
	// Holds the id of the row being processed so the error log can name it; it stays -1 if the
	// failure happens before the first row is read.
	int rid = -1;
	LOG.info("[Conversion] UserGroupsConversion.populateUniqueIDColumn: setting unique_id to id for all existing UserGroups.");
	try {
	    this.connection = getConnection();
	    if (this.connection == null) {
		throw new SQLException("No connection available");
	    }
	    st = this.connection.createStatement();
	    String selectIDs = "SELECT " + id + " from " + tableName;
	    this.statement = this.connection.prepareStatement("UPDATE " + tableName + " SET " + unique_id + " = ? WHERE " + id + " = ?");
	    rs = st.executeQuery(selectIDs);
	    String uid = null;
	    while (rs.next()) {
		rid = rs.getInt(1);
		uid = "epi:usergroup.standard;" + UpgradeUtils.getDeterministicUID("epi:usergroup.standard", new Integer(rid).toString());
		this.statement.setString(1, uid);
		this.statement.setInt(2, rid);
		this.statement.executeUpdate();
	    }
	    LOG.info("[Conversion] UserGroupsConversion.populateUniqueIDColumn: finished setting unique_id to id for all existing UserGroups.");
	    return true;
	} catch (SQLException e) {
	    LOG.error("[Conversion] UserGroupsConversion.populateUniqueIDColumn: failed setting unique_id for UserGroup: [" + rid + "]", e);
	    return false;
	} finally {
	    // rs and st are still null when the connection could not be opened; the resulting
	    // NullPointerException is caught here so the connection cleanup below still runs.
	    try {
		rs.close();
	    } catch (Exception e) {
	    }
	    try {
		st.close();
	    } catch (Exception e) {
	    }
	    doDatabaseCleanup();
	}
    }

    /**
     * Adds each group id of oldPerm to newPerm and returns newPerm itself rather than a copy; a
     * null group array adds nothing.
     */
    protected Permission copyGroups(Permission oldPerm, Permission newPerm) {
	int[] oldGrps = oldPerm.getGroupIDs();
	int i = 0;

	while ((oldGrps != null) && (i < oldGrps.length)) {
	    newPerm.addGroup(oldGrps[i]);
	    i++;
	}

	return newPerm;
    }

    /**
     * Probes by selecting the column and never reads the rows; any SQLException, including a
     * missing connection, is reported as "not found", which makes the caller try to add the
     * column.
     */
    protected boolean columnExists(String tableName, String columnName) {
	boolean b = false;
	try {
	    LOG.info("[Conversion] UserGroupsConversion.columnExists: checking for existence of column [" + columnName + "] in table [" + tableName + "]...");
	    this.connection = getConnection();
	    if (this.connection == null) {
		throw new SQLException("No connection available");
	    }
	    this.statement = this.connection.prepareStatement("SELECT " + columnName + " FROM " + tableName);
	    this.statement.executeQuery();
	    b = true;
	    LOG.info("[Conversion] UserGroupsConversion.columnExists: column [" + columnName + "] found in table [" + tableName + "]");
	} catch (SQLException e) {
	    LOG.info("[Conversion] UserGroupsConversion.columnExists: column [" + columnName + "] not found in table [" + tableName + "]");
	} finally {
	    doDatabaseCleanup();
	}

	return b;
    }

    /**
     * Same probe as columnExists but with SELECT *, so any query failure, not only a missing
     * table, reads as absent.
     */
    protected boolean tableExists(String tableName) {
	boolean b = false;
	try {
	    LOG.info("[Conversion] UserGroupsConversion.tableExists: checking for existence of table [" + tableName + "]...");
	    this.connection = getConnection();
	    if (this.connection == null) {
		throw new SQLException("No connection available");
	    }
	    this.statement = this.connection.prepareStatement("SELECT * FROM " + tableName);
	    this.statement.executeQuery();
	    b = true;
	    LOG.info("[Conversion] UserGroupsConversion.tableExists: table [" + tableName + "] found.");
	} catch (SQLException e) {
	    LOG.info("[Conversion] UserGroupsConversion.tableExists: table [" + tableName + "] not found.");
	} finally {
	    doDatabaseCleanup();
	}

	return b;
    }

    /**
     * Closes whatever the shared fields hold at the moment; they are not cleared, so the next
     * helper must assign them before relying on this method again.
     */
    protected void doDatabaseCleanup() {
	if (this.statement != null) {
	    DBManagerUtils.closeStatement(this.statement);
	}

	if (this.connection != null) {
	    DBManagerUtils.closeDBConnection(this.connection);
	}
    }

    /**
     * Asks UpgradeUtils for the connection named "sqluser"; a failure is logged and turned into
     * null, which each caller converts into an SQLException of its own.
     */
    protected Connection getConnection() {
	try {
	    return UpgradeUtils.getSpecificConnection("sqluser");
	} catch (SQLException e) {
	    LOG.error("[Conversion] UsersConversion.getConnection " + e);
	    return null;
	}
    }

    /**
     * Any SQLException is returned as false without being logged here; the caller logs the
     * failure. done() is called whenever a wrapper was obtained, whether the add succeeded or not.
     */
    protected boolean addColumn(String tableName, String colName, ColumnType tInt) {
	Column column = new Column(colName, tInt, 0, null, false, false);

	SQLConnection sqlConn = null;
	try {
	    sqlConn = getSQLConnection();
	    sqlConn.addColumn(tableName, column);
	    return true;
	} catch (SQLException e) {
	    return false;
	} finally {
	    if (sqlConn != null) {
		sqlConn.done();
	    }
	}
    }

    /**
     * Same as addColumn but builds a VARCHAR column with the given size, for example 64 for the
     * unique id.
     */
    protected boolean addVarcharColumn(String tableName, String colName, int size) {
	Column column = new Column(colName, ColumnType.VARCHAR, size, null, false, false);

	SQLConnection sqlConn = null;
	try {
	    sqlConn = getSQLConnection();
	    sqlConn.addColumn(tableName, column);
	    return true;
	} catch (SQLException e) {
	    return false;
	} finally {
	    if (sqlConn != null) {
		sqlConn.done();
	    }
	}
    }

    /**
     * Wraps a fresh result of getConnection(); a null from that method is handed to
     * SQLConnectionManager as is.
     */
    protected SQLConnection getSQLConnection() throws SQLException {
	return SQLConnectionManager.getSQLConnection(getConnection());
    }
}
