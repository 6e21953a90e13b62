package com.ixrotia.conversion;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.sql.SQLConnection;
import com.ixrotia.sql.SQLConnectionManager;
import com.ixrotia.sql.adapters.SybaseConnection;
import com.ixrotia.sql.schema.Column;
import com.ixrotia.sql.schema.ColumnType;
import com.ixrotia.sql.schema.conversions.Upgradable;
import com.ixrotia.sql.schema.conversions.UpgradeException;
import com.garderen.portal.log.LogWrapper;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * JsrPortletPreferencesPreConversion adds a new column to the JsrPreferences table.
 * This new column represents the order in which multiple preference values are arranged. 
 * The default value is 0 and this conversion updates the DB by numbering the values of each
 * preference in the order they are returned. 
 * While updating we need to check if the DB supports inline updates.
 * We need to check if the DB supports Inline Updates using resultsets by varying concurrency, 
 * which we determine using the DatabaseMetaData.
 */
public class JsrPortletPreferencesPreConversion implements Upgradable { 
  
  private static final LogWrapper LOG = new LogWrapper(JsrPortletPreferencesPreConversion.class, "com.ixrotia.conversion");
  private static final String TABLE_NAME = "JsrPreferences";
  private static final String CURSOR_NAME = "PreferencesCursor";
  private static final String PREFERENCE_UID_COLUMN = "preference_uid";
  private static final String PREFERENCE_ORDER_COLUMN = "preference_order";
  private static final String TEMP_IDENTITY_COLUMN = "temp_identity";
  private static final String SYB_IDENTITY_COLUMN = "SYB_IDENTITY_COL";
  private static final String TEMP_UNIQUE_INDEX = "temp_unique_index";
      
  /**
   * The order is: on Sybase, add an identity column with a unique index; add the order column;
   * read every UID; number each UID's rows; then remove the Sybase helper column. An SQLException
   * stops the remaining steps and becomes an UpgradeException. After a failure on Sybase, the
   * index and identity column stay in place.
   */
  public boolean upgrade(String toVersion, String fromVersion)
      throws UpgradeException {
    try {
      // Sybase is detected through "PortalSystem", while all table work uses "PortletSystem".
      if(isSybaseDB()) {
        // for sybase, we need to have a temporary index column
        addTempIdentityColumn();
      }
      addColumn(); //add column
      LOG.debug("Added a new column to the JsrPreferences table, called PreferenceOrder with default value 0.");
      // UIDs are collected first so each one is queried separately. The HashSet collapses
      // duplicates, and its iteration order is unspecified.
      Set preferenceUIDs = getPreferenceUIDs(); //get the preferenceUIDs in the table so we can pick them out later
      if(supportsInlineUpdates()) {
        LOG.debug("This DB supports inline updates. Therefore conducting an inline update.");
        performInlineUpdate(preferenceUIDs);
        LOG.debug("Conducted an inline update successfully.");
      } else {
        LOG.info("This DB does not support inline updates. Conducting an explicit (cursor) update.");
        performExplicitUpdate(preferenceUIDs); 
        LOG.info("Conducted an explicit update successfully");
      }
      if(isSybaseDB()) {
        // for sybase, we need to delete the temporary index column
        deleteTempIdentityColumn();
      }
    } catch(SQLException sqlex) {
      sqlex.printStackTrace();
      throw new UpgradeException(sqlex.getMessage());
    }
    return true;
  }

  // get the portal system connection and determine if it is a Sybase DB
  private boolean isSybaseDB() throws SQLException {
    Connection conn = UpgradeUtils.getSpecificConnection("PortalSystem");
    try {
      SQLConnection sc = SQLConnectionManager.getSQLConnection(conn);
      if (sc instanceof SybaseConnection) {
        return true;
      }
      return false;
    } finally {
      conn.close();
    }
  }

  // get the preference UIDs in JsrPreferences
  private Set getPreferenceUIDs() throws SQLException {
    Set preferenceUIDs = new HashSet();
    Connection connection = UpgradeUtils.getSpecificConnection("PortletSystem");
    try {
      PreparedStatement statement = connection.prepareStatement("SELECT " +PREFERENCE_UID_COLUMN+ " FROM " +TABLE_NAME);
      ResultSet resultSet = statement.executeQuery();
      while(resultSet.next()) {
        String preferenceUID = resultSet.getString(PREFERENCE_UID_COLUMN);
        preferenceUIDs.add(preferenceUID);
      }
      resultSet.close();
      statement.close();
    } finally {
      connection.close();
    }
    return preferenceUIDs;
  }
    
  // add a temporary Identity column
  private void addTempIdentityColumn() throws SQLException {
    Connection connection = UpgradeUtils.getSpecificConnection("PortletSystem");
    PreparedStatement ps = null;
    try {
      SQLConnection sqlConnection = SQLConnectionManager.getSQLConnection(connection);
      // An existing SYB_IDENTITY_COL is reused as the index key; temp_identity is added only when it
      // is absent.
      boolean autoIdenColExists = sqlConnection.columnExists(TABLE_NAME, SYB_IDENTITY_COLUMN);
      String identityColumn = null;
      if(autoIdenColExists) {
        identityColumn = SYB_IDENTITY_COLUMN;
      } else {
        identityColumn = TEMP_IDENTITY_COLUMN;
        // A numeric(8,0) identity holds values up to 99,999,999.
        String createIdentityColumnSQL = (new StringBuffer()).append("alter table ").append(TABLE_NAME).append(" add ").append(identityColumn).append(" numeric(8,0) identity").toString();
        ps = connection.prepareStatement(createIdentityColumnSQL);
        ps.executeUpdate();
        ps.close();
      }
      
      // The unique index gives every row a distinct key for the row-by-row updates that follow.
      String createUniqueIndexSQL = (new StringBuffer()).append("create unique index ").append(TEMP_UNIQUE_INDEX).append(" on ").append(TABLE_NAME).append(" (").append(identityColumn).append(")").toString();
      
      ps = connection.prepareStatement(createUniqueIndexSQL);
      ps.executeUpdate();
      ps.close();
    } finally {
      if(ps != null) {
        ps.close();
      }
      connection.close();
    }
    
  }
    
  // delete the temporary index column
  private void deleteTempIdentityColumn() throws SQLException {
    Connection connection = UpgradeUtils.getSpecificConnection("PortletSystem");
    
    try {
      // The index is dropped before the column it is built on. The "table.index" form is the Sybase
      // drop-index syntax.
      String delUniqueIndexSQL = "drop index " + TABLE_NAME + "." + TEMP_UNIQUE_INDEX;
      
      PreparedStatement ps = connection.prepareStatement(delUniqueIndexSQL);
      ps.executeUpdate();
      ps.close();
      

      SQLConnection sqlConnection = SQLConnectionManager.getSQLConnection(connection);
      // This repeats the check from addTempIdentityColumn: an existing SYB_IDENTITY_COL was not
      // added by it and stays, so only temp_identity is dropped.
      boolean autoIdenColExists = sqlConnection.columnExists(TABLE_NAME, SYB_IDENTITY_COLUMN);
      if(!autoIdenColExists) {
        String delIdentityColumnSQL = (new StringBuffer()).append("alter table ").append(TABLE_NAME).append(" drop ").append(TEMP_IDENTITY_COLUMN).toString();
        ps = connection.prepareStatement(delIdentityColumnSQL);
        ps.executeUpdate();
        ps.close();
      }
    } finally {
      connection.close();
    }
    
  }
  
  // add a Preference Order column to the JsrPreferences table with default value 0
  private void addColumn() throws SQLException {
    Connection connection = UpgradeUtils.getSpecificConnection("PortletSystem");
    // The new column defaults to 0, so any row the numbering does not reach keeps order 0.
    Column column = new Column(PREFERENCE_ORDER_COLUMN, ColumnType.INTEGER, 0, "0", true, false);
    try {
      DBManagerUtils.addColumn(connection, "JsrPreferences", column);
    } finally {
      connection.close();
    }
    LOG.debug("Successfully added the Preferences_Order column to the JsrPreferences table.");
  }
  
  // perform the explicit update
  private void performExplicitUpdate(Set preferenceUIDs) throws SQLException {
    Connection connection = UpgradeUtils.getSpecificConnection("PortletSystem");
    
    //retrieving the preference order in the ResultSet
    String retrievePreferenceOrderSQL = "SELECT " +PREFERENCE_ORDER_COLUMN+ " FROM " +TABLE_NAME+ " WHERE " +PREFERENCE_UID_COLUMN+ "=? FOR UPDATE";
    PreparedStatement retrievePreferenceOrderStatement = connection.prepareStatement(retrievePreferenceOrderSQL);
    // This name must match the WHERE CURRENT OF clause in updateSQL. Each executeUpdate changes
    // the row the cursor currently points at.
    retrievePreferenceOrderStatement.setCursorName(CURSOR_NAME);
    LOG.debug("Successfully set the cursor name.");
    //updating the preference order
    String updateSQL = "UPDATE " +TABLE_NAME+ " SET " +PREFERENCE_ORDER_COLUMN+ "=?  WHERE CURRENT OF " + CURSOR_NAME;
    PreparedStatement updateStatement = connection.prepareStatement(updateSQL);
    Iterator preferenceUIDIterator = preferenceUIDs.iterator();
    //iterate over all rows with the UID and make them preference order 1,2,3,4.....n
    while(preferenceUIDIterator.hasNext()) {
      String preferenceUID = (String)preferenceUIDIterator.next();
      retrievePreferenceOrderStatement.setString(1, preferenceUID);
      ResultSet resultSet = retrievePreferenceOrderStatement.executeQuery(); //for all preferenceUIDs
      LOG.debug( (new StringBuffer()).append("Executed retrieve preference order statement: ").append(retrievePreferenceOrderSQL).toString());
      // Numbering restarts at 1 for each UID; for example, a UID with three rows gets 1, 2 and 3.
      // With no ORDER BY, the sequence follows the order in which the database returns the rows.
      int i = 1;
      while(resultSet.next()) {
        updateStatement.setInt(1, i);
        updateStatement.executeUpdate();
        i++;
      } 
      resultSet.close();
    }
    retrievePreferenceOrderStatement.close();
    updateStatement.close();
    connection.close();
  }

  // performn the inline update
  private void performInlineUpdate(Set preferenceUIDs) throws SQLException {
    Connection connection = UpgradeUtils.getSpecificConnection("PortletSystem"); 
    String retrievePreferenceOrderSQL = "SELECT " +PREFERENCE_ORDER_COLUMN+ " FROM " +TABLE_NAME+ " WHERE " +PREFERENCE_UID_COLUMN+ "=?";
    // Needs a forward-only, updatable result set, the same combination that supportsInlineUpdates
    // checks.
    PreparedStatement statement = connection.prepareStatement(retrievePreferenceOrderSQL, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
    Iterator preferenceUIDIterator = preferenceUIDs.iterator();
    while(preferenceUIDIterator.hasNext()) {
      String preferenceUID = (String)preferenceUIDIterator.next();
      statement.setString(1, preferenceUID);
      ResultSet resultSet = statement.executeQuery();
      LOG.debug( (new StringBuffer()).append("Executed retrieve preference order statement: ").append(retrievePreferenceOrderSQL).append(" Got ResultSet of Type: ").append(resultSet.getConcurrency()).toString());
      int i = 1;
      while(resultSet.next()) {
        // updateRow must run before next() moves on, or the value set by updateInt is discarded.
        resultSet.updateInt(PREFERENCE_ORDER_COLUMN, i);
        resultSet.updateRow();
        i++;
      }
      resultSet.close();
    }
    statement.close();
    connection.close();
  }

  // check if the DB supports inline updates
  private boolean supportsInlineUpdates() {
    // Any metadata error is logged and treated as no support, which selects the cursor-based path.
    boolean supportsInlineUpdates = false;
    try {
      Connection dbConnection = UpgradeUtils.getSpecificConnection("PortletSystem");
      try {
        DatabaseMetaData dmd = dbConnection.getMetaData();
        supportsInlineUpdates = dmd.supportsResultSetConcurrency(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
      } finally {
        dbConnection.close();
      }
    } catch(SQLException sqlex) {
      LOG.error(sqlex);
      supportsInlineUpdates = false;
    }
    return supportsInlineUpdates;
  }
  

  /**
   * Takes no parameters.
   */
  public void setParameter(String name, String value) {
  }
}
