/*
 * Maps one user row of a SQL users table onto the generic user model, loading it from a result set
 * or by ID, and writing it back with an insert or an update chosen by whether the ID is still
 * zero. Real column and table names come from the "Users" schema map, statements from the shared
 * SQL dictionary, and connections from the owning SQLUserManager, which each database method
 * obtains and releases itself. When the user.db.schema.extension system property is "true",
 * columns outside the core set are read into properties and written back from them, inside the
 * same transaction as the core fields. Group membership is read through a shared, lazily built
 * cache keyed by user ID, whose loader runs the loadGroupIDs statement on its own connection pool.
 */
package com.ixrotia.users.sqlusermanager;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.common.StringUtils;
import com.ixrotia.conversion.UpgradeUtils;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.users.User;
import com.ixrotia.users.UserGroup;
import com.ixrotia.users.UserGroupManager;
import com.ixrotia.users.UserManager;
import com.ixrotia.users.generic.GenericUser;
import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheAlreadyExistsException;
import com.garderen.portal.cache.CacheDataSource;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.cache.TimeToLiveStrategy;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.naming.NamingException;

/**
 * Adds persistence to GenericUser; the password held in the parent is the encrypted form, since
 * setPassword encrypts and reload copies the stored value straight into the parent.
 */
public class SQLUser extends GenericUser {

  private static final LogWrapper LOG = new LogWrapper(SQLUser.class, "com.ixrotia.users.sqlusermanager");
  private static final long serialVersionUID = 3230052826117635264L;

  static final String EMAIL_CASE_SENSITIVITY_PROPERTY_ID = "user.e-mail.casesensitive";
  static final String USERNAME_CASE_SENSITIVITY_PROPERTY_ID = "user.username.casesensitive";

  private static final String GROUP_ID_CACHE_REGION_NAME = "epi:com.ixrotia.users.sqlusermanager.sqluser.group_id_cache";
  /**
   * Upper bound on insert attempts in persistBasicFields; each integrity-constraint failure draws
   * a new unique id and counts as one attempt.
   */
  private static final int MAX_SAVE_ATTEMPTS = 10;

  /**
   * Raw value of the usertype column; isGuest treats 4 and 5 as guests and upgradeTo4_0 treats 1
   * as an admin.
   */
  int usertype;
  /**
   * Code set by delete, saveUser and updateUser when they fail, turned into text by
   * UserManager.getResultMessage; no shown path resets it to zero on success, so read it only
   * after a false return.
   */
  int result_code = 0;

  /**
   * Resolved once at class load and used for every column and table name in this class, including
   * the static block below.
   */
  private final static SQLSchemaMap USER_SCHEMA_MAP = SQLDictionary.getInstance().getSchemaMap("Users");
  /**
   * Shared by all instances and built lazily by createGroupIDCacheRegion; it stays null if the
   * factory lookup or cache creation fails, and callers then treat the user as having no groups.
   */
  private static Cache groupIDCache = null;

  // Columns of the core user schema; any other column is treated as an additional field
  private static final Set STANDARD_FIELDS = new HashSet();

  /**
   * Delegates with an empty domain.
   */
  protected SQLUser(String user_name, String password, SQLUserManager mgr) {
    this(user_name, password, "", mgr);
  }

  /**
   * An empty password is passed on as null; every text field starts as an empty string and the ID
   * as 0, so a later save() takes the insert path.
   */
  protected SQLUser(String user_name, String password, String domain, SQLUserManager mgr) {
    super(mgr, user_name, (password.equals("")) ? null : password, domain);
    setID(0);
    setAlternateDomain("");
    setFirstName("");
    setMidName("");
    setLastName("");
    setLanguage("");
    setGender("");
    setDOB("");
    setAddress1("");
    setAddress2("");
    setCity("");
    setState("");
    setZipCode("");
    setCountry("");
    setEmployer("");
    setEmail("");
    setDayPhone("");
    setNightPhone("");
    setMobilePhone("");
    setFax("");
  }

  /**
   * Builds a user from the current row of rs, so the caller must already have moved the cursor
   * onto a row with next().
   */
  protected SQLUser(ResultSet rs, SQLUserManager umgr) throws SQLException {
    super(umgr);
    reload(rs);
    return;
  }

  // Reloads the user from the DB. The user must
  // have an ID.
  public boolean reload() {
    // Looks up the current ID with the reloadUser statement and overwrites the fields from the
    // first matching row; returns false when no connection is available, no row matches, or the
    // query fails.
    Connection db = getSQLUserManager().getConnection();
    if (db == null)
      return (false);

    PreparedStatement statement = null;
    ResultSet rs = null;
    try {
      statement = db.prepareStatement(SQLDictionary.getInstance().getSQLStatement("reloadUser"));
      statement.setInt(1, getID());

      rs = statement.executeQuery();

      // Load the user with this ID, if there is one.
      if (rs.next()) {
        reload(rs);
        return (true);
      } else
        return (false);
    } catch (SQLException e) {
      // Special bad connection handling.
      getSQLUserManager().closeBadConnection(db);
      // Nulled after being handed back as bad so the finally block does not also return it as a
      // good connection.
      db = null;
      // Could not get data.
      LOG.error("SQLUser.reload() failed", e);
      return (false);
    } finally {
      if (rs != null)
        DBManagerUtils.closeResultSet(rs);

      if (statement != null)
        DBManagerUtils.closeStatement(statement);

      if (db != null)
        getSQLUserManager().closeConnection(db);
    }
  }

  /**
   * Copies each core column by its mapped name; the password goes to super.setPassword so the
   * stored encrypted value is kept as is instead of being encrypted a second time, while user name
   * and e-mail still pass through the case-folding overrides below.
   */
  private void reload(ResultSet rs) throws SQLException {
    setID(rs.getInt(USER_SCHEMA_MAP.getColumnName("user_id")));
    setUniqueID(rs.getString(USER_SCHEMA_MAP.getColumnName("unique_id")));
    setUserName(rs.getString(USER_SCHEMA_MAP.getColumnName("user_name")));
    super.setPassword(rs.getString(USER_SCHEMA_MAP.getColumnName("password")));
    setDomain(rs.getString(USER_SCHEMA_MAP.getColumnName("domain")));
    setAlternateDomain(rs.getString(USER_SCHEMA_MAP.getColumnName("alt_domain")));
    setFirstName(rs.getString(USER_SCHEMA_MAP.getColumnName("first_name")));
    setMidName(rs.getString(USER_SCHEMA_MAP.getColumnName("middle_name")));
    setLastName(rs.getString(USER_SCHEMA_MAP.getColumnName("last_name")));
    setLanguage(rs.getString(USER_SCHEMA_MAP.getColumnName("language")));
    setGender(rs.getString(USER_SCHEMA_MAP.getColumnName("gender")));
    setDOB(rs.getString(USER_SCHEMA_MAP.getColumnName("dob")));
    setAddress1(rs.getString(USER_SCHEMA_MAP.getColumnName("address1")));
    setAddress2(rs.getString(USER_SCHEMA_MAP.getColumnName("address2")));
    setCity(rs.getString(USER_SCHEMA_MAP.getColumnName("city")));
    setState(rs.getString(USER_SCHEMA_MAP.getColumnName("state")));
    setZipCode(rs.getString(USER_SCHEMA_MAP.getColumnName("zip")));
    setCountry(rs.getString(USER_SCHEMA_MAP.getColumnName("country")));
    setEmployer(rs.getString(USER_SCHEMA_MAP.getColumnName("employer")));
    setEmail(rs.getString(USER_SCHEMA_MAP.getColumnName("email_address")));
    setDayPhone(rs.getString(USER_SCHEMA_MAP.getColumnName("day_phone")));
    setNightPhone(rs.getString(USER_SCHEMA_MAP.getColumnName("night_phone")));
    setMobilePhone(rs.getString(USER_SCHEMA_MAP.getColumnName("mobile_phone")));
    setFax(rs.getString(USER_SCHEMA_MAP.getColumnName("fax")));
    setTimeZone(rs.getInt(USER_SCHEMA_MAP.getColumnName("timezone")));
    setType(rs.getInt(USER_SCHEMA_MAP.getColumnName("usertype")));
    setOwnerID(rs.getInt(USER_SCHEMA_MAP.getColumnName("owner")));
    // A null created_date stays null here; setSomeStatementFields substitutes the current time
    // only when it writes.
    final Timestamp createdTimestamp = rs.getTimestamp(USER_SCHEMA_MAP.getColumnName("created_date"));
    if (createdTimestamp == null) {
      setCreatedDate(null);
    } else {
      setCreatedDate(new Date(createdTimestamp.getTime()));
    }
    setPrimaryGroupID(rs.getInt(USER_SCHEMA_MAP.getColumnName("primary_group")));

    // Process additional schema
    String extended_schema = System.getProperty("user.db.schema.extension");
    // Extra columns are read only when the property is exactly "true"; any other value, including
    // "TRUE", skips them.
    if ((extended_schema != null) && extended_schema.equals("true")) {
      retrieveAdditionalFields(rs);
    }
  }

  /**
   * @param rs the result set returned from the findUser(s) call.
   * @throws SQLException throws an exception if it cannot access the result set.
   */
  private void retrieveAdditionalFields(ResultSet rs) throws SQLException {
    // Walks every column of the row and copies each non-core, non-null value into the user's
    // properties under the column name the driver reports; core columns are recognised by
    // lower-casing that name and looking it up in STANDARD_FIELDS.
    ResultSetMetaData rsmd = rs.getMetaData();
    String colName = null;
    Object temp = null;
    for (int i = 1; i <= rsmd.getColumnCount(); i++) {
      colName = rsmd.getColumnName(i);

      // Skip columns the driver reports without a name.
      if (colName == null) {
        LOG.warning("SQLUser.retrieveAdditionalFields(): user(" + getUserName() + "), ResultSet has null column at index(" + i + ")");
        continue;
      }
      // If the column is a core schema column we don't want to set it as an additional field.
      if (STANDARD_FIELDS.contains(colName.toLowerCase())) {
        continue;
      }
      // Null values are not set, so a property already held on this object keeps its previous
      // value when the column is null.
      temp = rs.getObject(colName);
      // If there is a value stored in this field
      if (temp != null) {
        // If the retrieved value is a Timestamp convert it to a Date format.
        if (temp instanceof Timestamp) {
          Timestamp value = (Timestamp) temp;
          // Timestamps become plain Dates here; persistAdditionalFields turns Dates back into
          // Timestamps on write, so the millisecond value survives a round trip.
          temp = new Date(value.getTime());
        }
        setProperty(colName, temp);
      }
    }
  }

  /**
   * The cast holds because every constructor takes a SQLUserManager.
   */
  protected SQLUserManager getSQLUserManager() {
    return ((SQLUserManager) getUserManager());
  }

  public int getResultCode() {
    return (result_code);
  }
  /**
   * Looks up the text for result_code in the table kept by UserManager.
   */
  public String getResultMessage() {
    return (UserManager.getResultMessage(result_code));
  }

  // Sets the first 27 fields on the statement. Order is important!
  private void setSomeStatementFields(PreparedStatement statement) throws SQLException {

    // Binds parameters 1 to 27 in the order both the saveUser and updateUser statements expect;
    // both callers then bind the user ID as parameter 28, so adding or moving a column means
    // changing both SQL statements and this order together.
    statement.setString(1, getUniqueID());
    statement.setString(2, getUserName());
    statement.setString(3, getDomain());
    statement.setString(4, getAlternateDomain()); // Alternate Domain
    statement.setString(5, getFirstName()); // First Name
    statement.setString(6, getMidName()); // Middle Name
    statement.setString(7, getLastName()); // Last Name
    statement.setString(8, getLanguage()); // Language
    statement.setString(9, getGender()); // Gender
    statement.setString(10, getDOB()); // DOB
    statement.setString(11, getAddress1()); // Address 1
    statement.setString(12, getAddress2()); // Address 2
    statement.setString(13, getCity()); // City
    statement.setString(14, getState()); // State
    statement.setString(15, getZipCode()); // ZipCode
    statement.setString(16, getCountry()); // Country
    statement.setString(17, getEmployer()); // Employer
    statement.setString(18, getEmail()); // Email
    statement.setString(19, getDayPhone()); // DayPhone
    statement.setString(20, getNightPhone()); // NightPhone
    statement.setString(21, getMobilePhone()); // MobilePhone
    statement.setString(22, getFax()); // Fax
    statement.setInt(23, getTimeZone()); // TimeZone
    statement.setInt(24, getType()); // Usertype
    statement.setInt(25, getOwnerID()); // Owner
    // A user without a created date is written with the current time, but the field itself stays
    // null on this object until a reload.
    if (getCreatedDate() == null) {
      statement.setTimestamp(26, new Timestamp(System.currentTimeMillis()));
    } else {
      statement.setTimestamp(26, new Timestamp(getCreatedDate().getTime()));
    }
    statement.setInt(27, getPrimaryGroupID());
  }

  public boolean delete() {
    // The user must be findable by name and domain; otherwise result code 3 is set and nothing is
    // deleted.
    User userByUserNameAndDomain = getUserManager().getUserFromUserNameAndDomain(getUserName(), getDomain());
    if (userByUserNameAndDomain == null) {
      result_code = 3;
      return false;
    }

    // Runs before the SQL delete, so the manager's clean-up has already happened even if the
    // delete below fails.
    getUserManager().cleanUpAfterDeletedUser(this);
    PreparedStatement statement = null;
    Connection db_connection = null;
    try {
      db_connection = getSQLUserManager().getConnection();
      // The row is deleted by unique id, not by the numeric ID.
      statement = db_connection.prepareStatement(SQLDictionary.getInstance().getSQLStatement("deleteUser"));
      statement.setString(1, getUniqueID());
      statement.executeUpdate();
      // ID 0 marks the object as unsaved again, so a later save() would insert it as a new row.
      setID(0);
      return true;
    } catch (Exception se) {
      getSQLUserManager().closeBadConnection(db_connection);
      db_connection = null;
      LOG.error("Error deleting User with unique_id [" + getUniqueID() + "]", se);
      result_code = 1;
      return false;
    } finally {
      if (statement != null)
        DBManagerUtils.closeStatement(statement);
      if (db_connection != null)
        getSQLUserManager().closeConnection(db_connection);
    }
  }

  /**
   * Same as delete().
   */
  public boolean remove() {
    return delete();
  }

  public boolean save() {
    // ID 0 means never stored, as set by the constructors and by delete(), so it picks the insert;
    // any other ID updates the row with that ID.
    if (getID() == 0) {
      return saveUser();
    } else {
      return updateUser();
    }
  }

  /**
   * Save a new user.
   *
   * @return whether the save was successful
   */
  private boolean saveUser() {
    // Refuses with result code 2 when a user with the same name and domain already exists, then
    // inserts the core row and, if enabled, the extra columns in one transaction, so a failure in
    // either rolls both back.
    boolean success = false;
    PreparedStatement statement = null;
    Connection db_connection = null;
    boolean isBadConnection = false;

    User userByUserNameAndDomain = null;

    userByUserNameAndDomain = getUserManager().getUserFromUserNameAndDomain(getUserName(), getDomain());
    if (userByUserNameAndDomain != null) {
      result_code = 2;
      System.out.println("Tried to create duplicate users...");
      return false;
    }

    // Without a connection the method returns false and leaves result_code untouched.
    if ((db_connection = getSQLUserManager().getConnection()) != null) {
      try {
        // Disable auto commit on this connection.
        db_connection.setAutoCommit(false);
        statement = db_connection.prepareStatement(SQLDictionary.getInstance().getSQLStatement("saveUser"));
        // A false return means every unique id tried collided; nothing is committed and success
        // stays false.
        if (persistBasicFields(db_connection, statement)) {
          // persist any additional fields.
          String extended_schema = System.getProperty("user.db.schema.extension");
          if ((extended_schema != null) && extended_schema.equals("true")) {
            persistAdditionalFields(db_connection);
          }

          db_connection.commit();
          success = true;
        }
      } catch (SQLException dbe) {
        // Any SQL failure marks the connection bad so it is released with closeBadConnection
        // instead of closeConnection.
        isBadConnection = true;
        result_code = 1;
        LOG.error("Error saving new User with unique_id [" + getUniqueID() + "]", dbe);
        try {
          db_connection.rollback();
        } catch (SQLException sqle) {
          LOG.error("Error rolling back when saving new User.", sqle);
        }
      } finally {
        if (statement != null) {
          try {
            statement.close();
          } catch (SQLException ignore) {
            // ignore
          }
        }
        try {
          // Auto commit is switched back on before release so the connection does not leave in
          // manual-commit mode; if that fails, the connection is released as bad.
          db_connection.setAutoCommit(true);
        } catch (SQLException e) {
          // Treat the connection as bad.
          LOG.error("Error setting auto commit to connection.", e);
          isBadConnection = true;
        }
        if (!isBadConnection) {
          getSQLUserManager().closeConnection(db_connection);
        } else {
          getSQLUserManager().closeBadConnection(db_connection);
        }
      }
    }
    return success;
  }

  // Inserts the basic fields, generating a new unique id after each unique id conflict.
  private boolean persistBasicFields(Connection db_connection, PreparedStatement statement) throws SQLException {
    // Each pass rebinds all 28 parameters on the same statement, derives the numeric ID from the
    // hash of the current unique id and runs the insert; for example, a unique id whose hashCode()
    // is 12345 gets ID 12345, which later updates and extra-field writes then key on.
    boolean success = false;
    int attempts = 0;
    while (!success && (attempts < MAX_SAVE_ATTEMPTS)) {
      // Set first 27 fields.
      try {
        setSomeStatementFields(statement);
        // The ID is set before executeUpdate, so the extra-field update that saveUser runs next
        // finds the row under this same value.
        this.setID(this.uniqueID.hashCode());
        statement.setInt(28, getID());
        statement.executeUpdate();
        success = true;
      } catch (SQLException dbe) {
        // Special handling for unique_id conflicts.
        if (DBManagerUtils.isIntegrityConstraintViolation(dbe.getSQLState())) {
          // Only integrity-constraint violations are retried, each with a freshly generated unique
          // id; any other SQL error propagates to saveUser, which rolls back.
          setUniqueID(); // reset unique_id
          attempts++;
        } else {
          throw dbe;
        }
      }
    }
    // False only after MAX_SAVE_ATTEMPTS collisions in a row.
    return success;
  }

  /**
   * Update an existing user.
   * 
   * @return whether the update was successful
   */
  private boolean updateUser() {
    // Writes all core fields to the row whose user_id equals getID(), then the extra columns if
    // enabled, and commits them together or rolls both back on any SQL failure.
    boolean success = false;
    PreparedStatement statement = null;
    Connection db_connection = null;
    boolean isBadConnection = false;
    // Without a connection the method returns false and leaves result_code untouched.
    if ((db_connection = getSQLUserManager().getConnection()) == null)
      return (false);

    try {
      // Disable auto commit on this connection.
      db_connection.setAutoCommit(false);
      statement = db_connection.prepareStatement(SQLDictionary.getInstance().getSQLStatement("updateUser"));
      setSomeStatementFields(statement);
      statement.setInt(28, getID());
      statement.executeUpdate();

      // Process additional schema
      String extended_schema = System.getProperty("user.db.schema.extension");
      if ((extended_schema != null) && extended_schema.equals("true")) {
        persistAdditionalFields(db_connection);
      }

      db_connection.commit();
      success = true;
    } catch (SQLException e) {
      isBadConnection = true;
      result_code = 1;
      LOG.error("Error saving existing User with unique_id [" + getUniqueID() + "]", e);
      try {
        db_connection.rollback();
      } catch (SQLException sqle) {
        LOG.error("Error rolling back when updating new User.", sqle);
      }
    } finally {
      if (statement != null) {
        try {
          statement.close();
        } catch (SQLException ignore) {
          // ignore
        }
      }
      try {
        db_connection.setAutoCommit(true);
      } catch (SQLException e) {
        // Treat the connection as bad.
        LOG.error("Error setting auto commit to connection.", e);
        isBadConnection = true;
      }
      if (!isBadConnection) {
        getSQLUserManager().closeConnection(db_connection);
      } else {
        getSQLUserManager().closeBadConnection(db_connection);
      }
    }
    return success;
  }

  /**
   * Shared map from extra-field name to its JDBC type code, filled on demand by
   * loadCustomFieldDataType when a null must be bound; entries are never removed.
   */
  private static final Map addlFieldsColumnDataType = new HashMap();

  /**
   * Loads the user table meta data information for the given additional field. NOTE: this assumes the field exists in the db
   * 
   * @param fieldName the name of the additional field to get the column data type from the DB
   */
  private void loadCustomFieldDataType(String fieldName) throws SQLException {
    // Selects just that column with an always-false WHERE clause, so no rows come back but the
    // result metadata still carries the column's SQL type, which is stored under the field name;
    // it uses its own connection from the manager, outside the caller's transaction.
    Connection dbConnection = null;
    PreparedStatement metaStatement = null;
    ResultSet results = null;
    try {
      dbConnection = getSQLUserManager().getConnection();
      StringBuffer metaSql = new StringBuffer("SELECT ");
      metaSql.append(fieldName);
      metaSql.append(" FROM ");
      metaSql.append(USER_SCHEMA_MAP.getTableName());
      metaSql.append(" WHERE 0=1"); // matches no rows; only the metadata is needed
      metaStatement = dbConnection.prepareStatement(metaSql.toString());
      results = metaStatement.executeQuery();
      ResultSetMetaData metaData = results.getMetaData();
      addlFieldsColumnDataType.put(fieldName, new Integer(metaData.getColumnType(1)));
    } finally {

      if (results != null) {
        DBManagerUtils.closeResultSet(results);
      }

      if (metaStatement != null) {
        DBManagerUtils.closeStatement(metaStatement);
      }

      if (dbConnection != null) {
        getSQLUserManager().closeConnection(dbConnection);
      }

    }
  }

  /**
   * Adds additional (non-generic) fields stored for the user using property calls.
   * 
   * @param db_connection A connection to the sql server - associated with the caller's transaction
   * @throws SQLException if thrown by the JDBC driver
   */
  private void persistAdditionalFields(Connection db_connection) throws SQLException {
    // Builds one UPDATE setting every property held in addlFields, in key iteration order, with
    // the user ID bound last; for example, properties a and b give SET a = ?, b = ? WHERE user_id
    // = ? with the ID as parameter 3, and the names list keeps that order so each value lands on
    // its placeholder.
    if (addlFields.isEmpty()) {
      return;
    }

    StringBuffer sql = new StringBuffer();
    sql.append("UPDATE ");
    sql.append(USER_SCHEMA_MAP.getTableName());
    sql.append(" SET ");

    String name = null;
    Vector names = new Vector();
    boolean isFirst = true;
    for (Iterator e = addlFields.keySet().iterator(); e.hasNext();) {
      name = (String) e.next();
      names.addElement(name);

      if (isFirst) {
        sql.append(name + " = ?");
        isFirst = false;
      } else {
        sql.append(", " + name + " = ?");
      }
    }
    sql.append(" WHERE ");
    sql.append(USER_SCHEMA_MAP.getColumnName("user_id"));
    sql.append(" = ?");

    PreparedStatement statement = null;
    try {
      statement = db_connection.prepareStatement(sql.toString());
      int count = 0;
      while (count < names.size()) {
        name = (String) names.elementAt(count);
        Object fieldValue = addlFields.get(name);
        // setNull needs the column's SQL type, so it is fetched once per field name and then
        // reused from the static map.
        if (fieldValue == null) {
          if (!addlFieldsColumnDataType.containsKey(name)) {
            loadCustomFieldDataType(name);
          }

          Integer dataType = (Integer) addlFieldsColumnDataType.get(name);

          statement.setNull(count + 1, dataType.intValue());
        } else {
          // JDBC setObject has no standard mapping for java.util.Date, so the value is sent as a
          // Timestamp, which also keeps the time of day.
          if (fieldValue instanceof Date) {
            fieldValue = new Timestamp(((Date) fieldValue).getTime());
          }

          // A Character becomes a one-character String, since setObject has no standard mapping
          // for Character either.
          if (fieldValue instanceof Character) {
            char[] chars = new char[1];
            chars[0] = ((Character) fieldValue).charValue();
            fieldValue = new String(chars);
          }

          statement.setObject(count + 1, fieldValue);
        }
        count++;
      }
      // After the loop count equals the number of fields, so the ID takes the final placeholder.
      statement.setInt(count + 1, getID());
      statement.executeUpdate();

    } finally {
      if (statement != null) {
        DBManagerUtils.closeStatement(statement);
      }
    }
  }

  /**
   * Stores the manager's encrypted form of the new password; an empty string clears it to null
   * instead.
   */
  public void setPassword(String newPassword) {
    if ("".equals(newPassword)) {
      super.setPassword(null);
    } else {
      super.setPassword(getSQLUserManager().encrypt(newPassword));
    }
  }

  /**
   * Encrypts the candidate the same way and compares strings with the stored value, so this relies
   * on encrypt giving the same output for the same input; a user with no stored password never
   * validates.
   */
  public boolean validatePassword(String testPass) {
    String encryptedTestPass;

    if (StringUtils.isEmpty(getEncryptedPassword())) {
      LOG.error("SQLUser.validatePassword() user " + getID() + " has empty password.");
      return false;
    } else {
      encryptedTestPass = getSQLUserManager().encrypt(testPass);
      return getEncryptedPassword().equals(encryptedTestPass);
    }
  }

  int getType() {
    return (usertype);
  }

  void setType(int usertype) {
    this.usertype = usertype;
  }

  /**
   * Guest status comes from usertype alone: only types 4 and 5 count.
   */
  public boolean isGuest() {
    return ((this.usertype == 4) || (this.usertype == 5));
  }
  public boolean isAdmin() {
    return super.isAdmin();
  }

  public void setAdmin(boolean admin) {
    super.setAdmin(admin);
  }

  /**
   * Reads the ids for this user's numeric ID from the shared cache, whose data source loads them
   * on a miss; an empty array comes back when no cache exists or the lookup throws.
   */
  public int[] getGroupIDs() {
    int[] result = new int[0];
    Cache cache = getGroupIDCache();
    if (cache == null) {
      return result;
    }
    try {
      // Keyed by the Integer ID, the same key invalidateGroupIDsCache and the data source's load
      // use.
      result = (int[]) cache.get(new Integer(getID()));
    } catch (CacheException e) {
      LOG.warning("Could not get Group IDs for user " + getID() + " from cache", e);
    }
    return result;
  }

  public void setEmail(String email) {
    // Lowercase the e-mail unless the user.e-mail.casesensitive property is "true" (the default).
    String caseSensitive = System.getProperty(EMAIL_CASE_SENSITIVITY_PROPERTY_ID, "true").trim();

    // The property is read on every call, so a change affects only values set afterwards,
    // including those loaded by reload; a null e-mail stays null either way.
    String emailToSet;
    if (caseSensitive.equalsIgnoreCase("true"))
      emailToSet = email;
    else
      emailToSet = (email != null) ? email.toLowerCase() : null;

    super.setEmail(emailToSet);
  }

  public void setUserName(String userName) {
    // Lowercase the user name unless the user.username.casesensitive property is "true" (the default).
    String caseSensitive = System.getProperty(USERNAME_CASE_SENSITIVITY_PROPERTY_ID, "true").trim();

    // With case folding on, a null user name throws NullPointerException from toLowerCase; with it
    // off, null is passed through.
    String usernameToSet;
    if (caseSensitive.equalsIgnoreCase("true"))
      usernameToSet = userName;
    else
      usernameToSet = userName.toLowerCase();

    super.setUserName(usernameToSet);
  }

  /**
   * Linear scan of the cached ids; false when no cache is available, because getGroupIDs then
   * returns an empty array.
   */
  public boolean isInGroupID(int groupID) {
    boolean bReturn = false;
    int[] group_ids = getGroupIDs();
    for (int i = 0; i < group_ids.length; i++)
      if (group_ids[i] == groupID) {
        bReturn = true;
        break;
      }
    return (bReturn);
  }
  /**
   * Resolves each cached id through UserGroupManager and compares names case-sensitively, stopping
   * at the first match, so it costs one getGroup call per id until found.
   */
  public boolean isInGroupName(String groupName) {
    boolean bReturn = false;
    UserGroupManager ugm = UserGroupManager.getInstance();
    UserGroup tempGroup;

    int[] group_ids = getGroupIDs();
    for (int i = 0; i < group_ids.length; i++) {
      tempGroup = ugm.getGroup(group_ids[i]);
      if (tempGroup.getName().equals(groupName)) {
        bReturn = true;
        break;
      }
    }
    return (bReturn);
  }

  public String toString() {
    return "SQLUser[name=" + getUserName() + ",user_id=" + getID() + "]";
  }

  /**
   * Always assigns a fresh unique id, replaces any domain lacking "ou=" (null and empty included)
   * with the default realm ID, warning only when a non-empty domain is overwritten, and adds
   * usertype 1 users to the admin system group; the closing save() updates the existing row when
   * the ID is non-zero and inserts when it is 0.
   */
  public void upgradeTo4_0() {
    setUniqueID();

    // SetDomain
    String domain = getDomain();
    if (domain == null || domain.indexOf("ou=") == -1) {
      String newDomain = UpgradeUtils.getDefaultRealmID();
      if (domain != null && !domain.equals("")) {
        LOG.warning("SQLUser: " + getUserName() + " had domain(" + domain + ") but we will change it with the default realm ID(" + newDomain + ")");
      }
      setDomain(newDomain);
    }

    // Add to the correct groups
    if (usertype == 1) {
      UpgradeUtils.addAdminsToAdminSystemUserGroup(getID());
    }

    save();
  }

  static {
    // Fills the 29 mapped core column names, the same columns reload(rs) reads; it runs after
    // USER_SCHEMA_MAP is set because static initialisers execute in textual order.
    STANDARD_FIELDS.add(USER_SCHEMA_MAP.getColumnName("user_id"));
    STANDARD_FIELDS.add(USER_SCHEMA_MAP.getColumnName("unique_id"));
    STANDARD_FIELDS.add(USER_SCHEMA_MAP.getColumnName("user_name"));
    STANDARD_FIELDS.add(USER_SCHEMA_MAP.getColumnName("password"));
    STANDARD_FIELDS.add(USER_SCHEMA_MAP.getColumnName("domain"));
    STANDARD_FIELDS.add(USER_SCHEMA_MAP.getColumnName("alt_domain"));
    STANDARD_FIELDS.add(USER_SCHEMA_MAP.getColumnName("email_address"));
    STANDARD_FIELDS.add(USER_SCHEMA_MAP.getColumnName("usertype"));
    STANDARD_FIELDS.add(USER_SCHEMA_MAP.getColumnName("first_name"));
    STANDARD_FIELDS.add(USER_SCHEMA_MAP.getColumnName("middle_name"));
    STANDARD_FIELDS.add(USER_SCHEMA_MAP.getColumnName("last_name"));
    STANDARD_FIELDS.add(USER_SCHEMA_MAP.getColumnName("language"));
    STANDARD_FIELDS.add(USER_SCHEMA_MAP.getColumnName("gender"));
    STANDARD_FIELDS.add(USER_SCHEMA_MAP.getColumnName("dob"));
    STANDARD_FIELDS.add(USER_SCHEMA_MAP.getColumnName("address1"));
    STANDARD_FIELDS.add(USER_SCHEMA_MAP.getColumnName("address2"));
    STANDARD_FIELDS.add(USER_SCHEMA_MAP.getColumnName("city"));
    STANDARD_FIELDS.add(USER_SCHEMA_MAP.getColumnName("state"));
    STANDARD_FIELDS.add(USER_SCHEMA_MAP.getColumnName("zip"));
    STANDARD_FIELDS.add(USER_SCHEMA_MAP.getColumnName("country"));
    STANDARD_FIELDS.add(USER_SCHEMA_MAP.getColumnName("employer"));
    STANDARD_FIELDS.add(USER_SCHEMA_MAP.getColumnName("day_phone"));
    STANDARD_FIELDS.add(USER_SCHEMA_MAP.getColumnName("night_phone"));
    STANDARD_FIELDS.add(USER_SCHEMA_MAP.getColumnName("mobile_phone"));
    STANDARD_FIELDS.add(USER_SCHEMA_MAP.getColumnName("fax"));
    STANDARD_FIELDS.add(USER_SCHEMA_MAP.getColumnName("timezone"));
    STANDARD_FIELDS.add(USER_SCHEMA_MAP.getColumnName("owner"));
    STANDARD_FIELDS.add(USER_SCHEMA_MAP.getColumnName("created_date"));
    STANDARD_FIELDS.add(USER_SCHEMA_MAP.getColumnName("primary_group"));
  }

  /**
   * Synchronized with a null re-check so concurrent first callers build the region once; the cache
   * is named by the MD5 of the region name and gets a time-to-live strategy plus the factory's
   * broadcasting strategy. If the name is already registered the existing cache is reused, and
   * naming or cache errors are logged and leave the field null, so the next call tries again.
   */
  private static synchronized void createGroupIDCacheRegion() {
    if (groupIDCache == null) {
      try {
        String cacheName = StringUtils.getMD5(GROUP_ID_CACHE_REGION_NAME);
        CacheFactory factory = (CacheFactory) new PortalInitialContext().lookup(CacheFactory.CONTEXT_URI);
        try {
          final long defaultTTL = 900000L;
          List strats = new ArrayList();
          strats.add(new TimeToLiveStrategy(defaultTTL));
          strats.add(factory.createBroadcastingStrategy());
          groupIDCache = factory.createCache(cacheName, strats, new SQLUser.SQLUserGroupIDCacheDataSource());
        } catch (CacheAlreadyExistsException exception) {
          groupIDCache = factory.getCache(cacheName);
        }
      } catch (NamingException e) {
        LOG.error("Could not load cache factory.", e);
      } catch (CacheException e) {
        LOG.error("Could not create cache.", e);
      }
    }
  }

  /**
   * Unsynchronized check first; when the field is null it goes through the synchronized creator,
   * which checks again.
   */
  private static Cache getGroupIDCache() {
    if (groupIDCache == null) {
      createGroupIDCacheRegion();
    }
    return groupIDCache;
  }

  /**
   * Drops this user's entry so the next getGroupIDs loads from the database again; failures are
   * logged at debug level only.
   */
  public void invalidateGroupIDsCache() {
    Cache cache = getGroupIDCache();
    if (cache == null) {
      return;
    }
    try {
      cache.invalidate(new Integer(getID()));
    } catch (CacheException e) {
      LOG.debug("Could not invalidate user " + getID() + " from group ID cache", e);
    }
  }

  /**
   * Cache loader turning an Integer user ID into that user's group ids, using its own connection
   * pool rather than the user manager's connections.
   */
  public static class SQLUserGroupIDCacheDataSource extends CacheDataSource {

    /**
     * Static but assigned in the constructor, so it holds the pool chosen by the most recently
     * created data source.
     */
    private static ConnectionPool sqlConnectionPool;

    private SQLUserGroupIDCacheDataSource() {
      // The sqluser.connectionpool property names a pool; "default" in any letter case, or an
      // empty value, selects the default pool.
      String poolID = System.getProperty("sqluser.connectionpool", "default");
      if (poolID.equalsIgnoreCase("default") || (poolID.length() == 0)) {
        sqlConnectionPool = ConnectionPoolManager.getDefaultPool();
      } else {
        sqlConnectionPool = ConnectionPoolManager.getPool(poolID);
      }
    }

    /**
     * The properties map is not used.
     */
    public Object load(Object key, Map properties) throws CacheException {
      return load(key);
    }

    /**
     * The key must be an Integer user ID; on a timeout or SQL error the ids read so far, possibly
     * none, are still returned as the loaded value.
     */
    public Object load(Object key) {
      LOG.debug("SQLUser: reloading user group id cache for user with id, " + key);
      List groupIDList = new LinkedList();
      Connection con = null;
      PreparedStatement userGroupStatement = null;
      ResultSet rs = null;
      try {
        con = sqlConnectionPool.getConnection();
        userGroupStatement = con.prepareStatement(SQLDictionary.getInstance().getSQLStatement("loadGroupIDs"));
        userGroupStatement.setInt(1, ((Integer) key).intValue());
        rs = userGroupStatement.executeQuery();
        while (rs.next()) {
          int next_group_ID = rs.getInt(1);
          groupIDList.add(new Integer(next_group_ID));
        }

      } catch (TimeoutException exception) {
        LOG.error("Could not get connection.  System busy.", exception);
      } catch (SQLException e) {
        LOG.debug("SQLUser.getGroupIDs: " + e);
        if (con != null) {
          // A failing connection goes back as bad and is nulled so the finally block does not
          // return it a second time.
          sqlConnectionPool.returnBadConnection(con);
          con = null;
        }
      } finally {
        if (rs != null)
          DBManagerUtils.closeResultSet(rs);
        if (userGroupStatement != null)
          DBManagerUtils.closeStatement(userGroupStatement);
        if (con != null)
          sqlConnectionPool.returnConnection(con);
      }
      return listToIntArray(groupIDList);
    }

    /**
     * Convert a list of Integers to an int[]
     */
    private int[] listToIntArray(List listToConvert) {
      // Copies in list order, so [3, 7] becomes {3, 7}; a null list gives null, though load always
      // passes a non-null list.
      int[] arrayToReturn = null;
      if (listToConvert != null) {
        int count = 0;
        arrayToReturn = new int[listToConvert.size()];
        Iterator listIterator = listToConvert.iterator();
        while (listIterator.hasNext()) {
          arrayToReturn[count] = ((Integer) listIterator.next()).intValue();
          count++;
        }
        return arrayToReturn;
      } else {
        return arrayToReturn;
      }
    }

  }

}
