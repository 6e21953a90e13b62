package com.ixrotia.common;

import com.ixrotia.sql.SQLConnection;
import com.ixrotia.sql.SQLConnectionManager;
import com.ixrotia.sql.schema.Column;
import com.ixrotia.uid.UniqueIDFactory;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.Context;

/**
 * Static methods for dealing with DB stuff.
 **/
public class DBManagerUtils
{
	private static final LogWrapper LOG = new LogWrapper(DBManagerUtils.class, "com.ixrotia.common");

	/**
	 * This is the default separator character used in strings generated from arrays of integers.
	 **/
	public static char DEFAULT_SEPARATOR = ',';

	/**
	 * Returns a database Connection for a given database name.
	 * For a database named <code>foo</code>, it will load 
	 * from the properties the following parameters:
	 * <blockquote>
	 * <pre>foo.driver
	 * foo.url
	 * foo.user
	 * foo.password
	 * foo.initial_contextfactory
	 * foo.ldap_providerurl
	 * </pre></blockquote>
	 * and use them to get a database connection.  If foo.ldap_providerurl
	 * isn't defined, then it will use the foo.url,
	 * foo.user, and foo.password values directly.  If foo.ldap_providerurl
	 * is defined, then the value of the URL will be used
	 * to return an object that has the database connection parameters.
	 *
	 * @param	databaseKey	the name of the database to connect to
	 *
	 * @return	a database Connection
	 *
	 * @exception java.sql.SQLException if there's a problem connecting to the database
	 **/
	public static Connection getDBConnection(String databaseKey) throws SQLException
	{
		String db_driver, db_url, db_user, db_password, ldapInitialContextFactory, ldapProviderURL;
		
		// make sure the Properties are loaded
		Props.load("properties.txt");

		// A key made only of whitespace is rejected before any property lookup.
		if (StringUtils.isEmptyIgnoreWhitespace(databaseKey)) {
			throw new SQLException("DBManagerUtils.getDBConnection(): invalid parameter: blank database key.");
		}

		// now get the parameters for the database connection
		Properties props = new Properties();
		
		// allow specification of an actual database name, as in "WORKFLOW", 
		// or a key to the name, as in: "prod.db".  If it's a property name,
		// it's value should be the actual database name.
		String databasePrefix = Props.getProperty(databaseKey, databaseKey);
		// The key may be a property whose value names the database, or the database name itself; a
		// key with no such property is used directly as the prefix.
		LOG.debug("[DBManagerUtils] using databasePrefix: " + databasePrefix);


		// Each value is trimmed so stray whitespace in the properties file never reaches the
		// driver or URL. A missing property stays null.
		db_driver = Props.getProperty(databasePrefix + ".driver");
		if(db_driver != null) db_driver = db_driver.trim();
		db_url = Props.getProperty(databasePrefix + ".url");
		if(db_url != null) db_url = db_url.trim();
		db_user = Props.getProperty(databasePrefix + ".user");
		if(db_user != null) db_user = db_user.trim();
		db_password = Props.getProperty(databasePrefix + ".password");
		if(db_password != null) db_password = db_password.trim();
		// set values in props to setup for jndi, if it was requested
		ldapProviderURL = Props.getProperty(databasePrefix + ".ldap_providerurl");
		if(ldapProviderURL != null) {
			ldapProviderURL = ldapProviderURL.trim();
			props.put(Context.PROVIDER_URL, ldapProviderURL);
		}
		// The LDAP default makes this value never null, so an initial context factory is always
		// passed to the driver here, even without a provider URL.
		ldapInitialContextFactory = Props.getProperty(databasePrefix + ".initial_contextfactory",
													  "com.sun.jndi.ldap.LdapCtxFactory");
		if(ldapInitialContextFactory != null) {
			ldapInitialContextFactory = ldapInitialContextFactory.trim();
			props.put(Context.INITIAL_CONTEXT_FACTORY, ldapInitialContextFactory);
		}
		if (db_user != null) props.put("user", db_user);
		if (db_password != null) props.put("password", db_password);
		
		// The password is masked in the log, so keep it out of any debug output added here.
		LOG.debug("Attempting to connect to [" + databaseKey + "] database: " +
									   "driver = " + db_driver + 
									   ", url = "  + db_url +
									   ", user = " + db_user +
									   ", password = xxxx");

		if(ldapProviderURL != null) {
			LOG.debug("Using the LDAP URL: " + ldapProviderURL + " to get the database connection info");
		}

		// now try to get a db connection
		if (StringUtils.isEmpty(db_driver)) {
			throw new SQLException("Blank DB driver class for database [" + databaseKey + "]");
		}
		try {
			// Loading the class lets a driver that registers itself in a static initializer do so
			// before DriverManager is asked for it.
			Class.forName(db_driver);
        } catch (ClassNotFoundException e) {
			throw new SQLException("DB driver class [" + db_driver +
								   "] not found while attempting to connect to database [" + 
								   databaseKey + "]");
        }

		// try to explicitly register the driver, it may be a local resource
		Driver driver;
		// DriverManager is asked first. If no registered driver accepts the URL, a new instance is
		// created and registered directly, so a driver loaded from a local resource still works.
		try {
			// first check if the driver for the URL is loaded
			// if not, exception will be thrown and we'll reload it
			// in the catch clause
			driver = DriverManager.getDriver(db_url); 
		} catch (SQLException sqle) {
			try {
				// load the new driver into memory
				Driver testDriver = (Driver)Class.forName(db_driver).newInstance();
				DriverManager.registerDriver(testDriver);
			
				// For a URL without "jndi", DriverManager must now accept it or throw. For a
				// "jndi" URL, the new instance is used directly and is never matched against the
				// URL.
				if(db_url.indexOf("jndi") == -1) {
					// if the JNDI url is NOT in the url then we
					// could try to get the driver again
					driver = DriverManager.getDriver(db_url);
				}
				else {
					if(testDriver == null) {
						throw new SQLException("The driver object could not be instantiated");
					}
					else {
						driver = testDriver;
					}
				}
			} catch (SQLException e) {
				// rethrow
				throw e;
			} catch (Exception e) {
				// transform to SQLException and just throw, we need to
				// live with the error we got
				throw new SQLException(e.toString());
			}
		}

    	LOG.debug("[DBManagerUtils.getConnection] getting connection.");
		// The driver gets the user, the password and any JNDI settings from props.
		Connection dbConnection = driver.connect(db_url, props);

		// Warnings are only logged and never stop the connection from being returned.
		checkForWarning(dbConnection.getWarnings());

		DatabaseMetaData dma = dbConnection.getMetaData();

		LOG.debug("Connected to [" + databaseKey + "] database: " +
									"driver = " + dma.getDriverName() + 
									", url = "  + dma.getURL() +
									", version = " + dma.getDriverVersion() );
		return dbConnection;
	}
	
	
	/**
	 * Returns a database Connection for the given property list Properties.
	 * That Properties must contain the following properties:
	 * <blockquote>
	 * <pre>driver
	 * url
	 * user
	 * password
	 * initial_contextfactory
	 * ldap_providerurl
	 * </pre></blockquote>
	 * and use them to get a database connection.  If ldap_providerurl
	 * isn't defined, then it will use the  url,
	 * user, and  password values directly.  If ldap_providerurl
	 * is defined, then the value of the URL will be used
	 * to return an object that has the database connection parameters.
	 *
	 * @param	props	the properties of the database to connect to
	 *
	 * @return	a database Connection
	 *
	 * @exception java.sql.SQLException if there's a problem connecting to the database
	 **/
	public static Connection getDBConnection(Properties props) throws SQLException
	{
		String db_driver, db_url, db_user, db_password, ldapInitialContextFactory, ldapProviderURL;
		
		// The keys here have no prefix; Props is never loaded or consulted by this method.
		db_driver = props.getProperty("driver");
		if (db_driver != null) db_driver = db_driver.trim();
		db_url = props.getProperty("url");
		if (db_url != null) db_url = db_url.trim();
		db_user = props.getProperty("user");
		if (db_user != null) db_user = db_user.trim();
		db_password = props.getProperty("password");
		if (db_password != null) db_password = db_password.trim();
		// set values in props to setup for jndi, if it was requested
		ldapProviderURL = props.getProperty("ldap_providerurl");
		if (ldapProviderURL != null) ldapProviderURL = ldapProviderURL.trim();
		ldapInitialContextFactory = props.getProperty("initial_contextfactory",
													  "com.sun.jndi.ldap.LdapCtxFactory");
		if (ldapInitialContextFactory != null) ldapInitialContextFactory = ldapInitialContextFactory.trim();

		Properties dbProps = new Properties();
		// Unlike getDBConnection(String), JNDI settings reach the driver only when
		// ldap_providerurl is set.
		if (ldapProviderURL != null) {
			dbProps.put(Context.INITIAL_CONTEXT_FACTORY, ldapInitialContextFactory);
			dbProps.put(Context.PROVIDER_URL, ldapProviderURL);
		}
		if (db_user != null) dbProps.put("user", db_user);
		if (db_password != null) dbProps.put("password", db_password);
		
		LOG.debug("Attempting to connect to database: driver = " + db_driver + 
									   ", url = "  + db_url +
									   ", user = " + db_user +
									   ", password = xxxx");

		if(ldapProviderURL != null) {
			LOG.debug("Using the LDAP URL: " + ldapProviderURL + " to get the database connection info");
		}

		// now try to get a db connection
		if (StringUtils.isEmpty(db_driver)) {
			throw new SQLException("Blank DB driver class for database.");
		}
		try {
			Class.forName(db_driver);
		} catch (ClassNotFoundException e) {
			throw new SQLException("DB driver class [" + db_driver +
									   "] not found while attempting to connect to database.");
		}

		// try to explicitly register the driver, it may be a local resource
		Driver driver;
		try {
			// first check if the driver for the URL is loaded
			// if not, exception will be thrown and we'll reload it
			// in the catch clause
			driver = DriverManager.getDriver(db_url); 
		} catch(SQLException sqle) {
			try {
				// load the new driver into memory
				Driver testDriver = (Driver)Class.forName(db_driver).newInstance();
				DriverManager.registerDriver(testDriver);
			
				if(db_url.indexOf("jndi") == -1) {
					// if the JNDI url is NOT in the url then we
					// could try to get the driver again
					driver = DriverManager.getDriver(db_url);
				}
				else {
					if(testDriver == null) {
						throw new SQLException("The driver object could not be instantiated");
					}
					else {
						driver = testDriver;
					}
				}
			} catch (SQLException e) {
				// rethrow
				throw e;
			} catch (Exception e) {
				// transform to SQLException and just throw, we need to
				// live with the error we got
				throw new SQLException(e.toString());
			}
		}

    	LOG.debug("[DBManagerUtils.getConnection] getting connection.");
		Connection dbConnection = driver.connect(db_url, dbProps);

		checkForWarning(dbConnection.getWarnings());

		DatabaseMetaData dma = dbConnection.getMetaData();

		LOG.debug("Connected to database: driver = " + dma.getDriverName() + 
									", url = "  + dma.getURL() +
									", version = " + dma.getDriverVersion() );
		return dbConnection;
	}
	
	/**
	 * Closes a connection to the database.
	 * This method handles exceptions and failed connections (where
	 * <code>conn</code> is null), so it's safe to call this method
	 * with a null value.
	 *
	 * @param	conn	the Connection to close
	 **/
	public static void closeDBConnection(Connection conn)
	{
		// Errors are logged and never rethrown, so this can run in a finally block without
		// replacing an earlier exception.
		try {
			if (conn != null)
				conn.close();
		} catch (SQLException e) {
			dumpSQLExceptions(e);
		} catch (Exception e) {
			LOG.error("Error closing database connection.", e);
		}
	}
	
	/**
	 * Closes a ResultSet.
	 * This method handles exceptions and failed connections (where
	 * <code>rs</code> is null), so it's safe to call this method
	 * with a null value.
	 *
	 * @param	rs	the ResultSet to close
	 **/
	public static void closeResultSet(ResultSet rs)
	{
		if (rs == null) return;
		try {
			rs.close();
		} catch (SQLException e) {
			dumpSQLExceptions(e);
		} catch (Exception e) {
			LOG.error("Error closing SQL statement.", e);
		}
	}

	/**
	 * Closes a statement.
	 * This method handles exceptions and failed connections (where
	 * <code>statement</code> is null), so it's safe to call this method
	 * with a null value.
	 *
	 * @param	statement	the Statement to close
	 **/
	public static void closeStatement(Statement statement)
	{
		if (statement == null) return;
		try {
			statement.close();
		} catch (SQLException e) {
			dumpSQLExceptions(e);
		} catch (Exception e) {
			LOG.error("Error closing SQL statement.", e);
		}
	}

	/**
	 * Log any SQL warnings.
	 *
	 * @param warn	any SQL warnings
	 *
	 * @return	true if warnings were encountered
	 *
	 * @exception java.sql.SQLException if there's a DB problem
	 **/
	public static boolean checkForWarning(SQLWarning warn) throws SQLException
	{
    	boolean warningsExist = false;

	    // The chain is only walked when the log accepts level 5. Otherwise this returns false even
	    // for a non-null warning, so the result tells whether warnings were logged, not whether
	    // they exist.
	    if ( (warn != null) && LOG.willLogAtLevel(LogWrapper.DEBUG) )
			{
				/*
				 * Maybe should get warning text from somewhere else?
				 */
				String warningString = System.getProperties().getProperty("log_severity_text_warning", "");
				warningsExist = true;
			
				while (warn != null)
					{
						StringBuffer buffer = new StringBuffer(128);
						buffer.append(warningString);
						buffer.append(" SQLState: ").append(warn.getSQLState());
						buffer.append(" Message:  ").append(warn.getMessage());
						buffer.append(" Vendor:   ").append(warn.getErrorCode());
						LOG.debug(buffer.toString());
				
						warn = warn.getNextWarning();
					} /* while */

			}
	
		return(warningsExist);
	}
	
	/**
	 * Builds a <code>PreparedStatement</code> for inserting values into the DB.
	 * The PreparedStatement will have parameters placed as indicated in the
	 * values array and col names described in colDescriptors.
	 *
	 * @param	dbConnection		a valid database Connection object
	 * @param	tableName			the name of the table to insert values into
	 * @param	colDescriptors	a Vector of DBColumnDescriptors, which
	 *							describe the columns to insert data into and the values to use
	 *
	 * @return	a PreparedStatement ready to either be executed, or
	 *			to have further variables inserted
	 *
	 * @exception java.sql.SQLException if there's a problem talking with the database
	 **/
	public static PreparedStatement buildInsertStatement(Connection dbConnection,
									 					 String tableName,
									 					 Vector colDescriptors) throws SQLException
	{
		// An empty column list would give invalid SQL, so it is rejected before anything is
		// prepared.
		if (VectorUtils.isEmpty(colDescriptors)) {
			throw new SQLException("DBManagerUtils.buildInsertStatement() got empty column descriptor vector.");
		}
		
		StringBuffer sqlBuf = new StringBuffer("INSERT INTO ");
		sqlBuf.append(tableName);
		sqlBuf.append(" (");
		DBColumnDescriptor colDescrip;
		// The first name is preceded by a space and later ones by a comma. Columns a, b in table t
		// give "INSERT INTO t ( a,b) VALUES (?,?)".
		char valSep = ' '; // separator for column names
		Enumeration descripEnum = colDescriptors.elements();
		while(descripEnum.hasMoreElements()) {
			colDescrip = (DBColumnDescriptor)descripEnum.nextElement();
			sqlBuf.append(valSep);
			valSep = ',';
			sqlBuf.append(colDescrip.getColumnName());
		}
		sqlBuf.append(") VALUES (");
		for (int i = 0; i < colDescriptors.size(); i++) {
			if (i > 0)
				sqlBuf.append(',');
			sqlBuf.append('?');
		}
		sqlBuf.append(')');
		String sql = sqlBuf.toString();
		PreparedStatement statement = dbConnection.prepareStatement(sql);

		// Values are bound in vector order, which matches the placeholder order, starting at 1 as
		// JDBC requires.
		for (int i = 0; i < colDescriptors.size(); i++) {
			colDescrip = (DBColumnDescriptor)(colDescriptors.elementAt(i));
			colDescrip.setStatementParam(statement, i+1);
		}
		
		return statement;
	}
	
	/**
	 * Builds a <code>PreparedStatement</code> for updating values in the DB.
	 * The PreparedStatement will have parameters placed as indicated in the
	 * values array and col names described in colDescriptors.
	 *
	 * @param	dbConnection		a valid database Connection object
	 * @param	tableName			the name of the table to update values into
	 * @param	updateDescriptors	a Vector of DBColumnDescriptors, which
	 *							describe the columns to update data from and the values to use
	 * @param	whereClause			(OPTIONAL) a clause for limiting the scope of the update,
	 *								could be null
	 * @param	whereClauseDescriptors	(OPTIONAL) a Vector of DBColumnDescriptors, which contain all
	 *							of the wildcard params in the whereClause.  they need to be
	 *							in order, as in: <code>buildUpdateStatement(..., "last_name = ? AND first_name = ?", [last_name descriptor], [first_name descriptor]);</code>
	 *
	 * @return	a PreparedStatement ready to either be executed, or
	 *			to have further variables inserted
	 *
	 * @exception java.sql.SQLException if there's a problem talking with the database
	 **/
	public static PreparedStatement buildUpdateStatement(Connection dbConnection,
									 					 String tableName,
									 					 Vector updateDescriptors,
									 					 String whereClause,
									 					 Vector whereClauseDescriptors) throws SQLException
	{
		if (VectorUtils.isEmpty(updateDescriptors)) {
			throw new SQLException("DBManagerUtils.buildUpdateStatement() got empty column descriptor vector.");
		}
		
		StringBuffer sqlBuf = new StringBuffer("UPDATE ");
		sqlBuf.append(tableName);
		sqlBuf.append(" SET ");
		DBColumnDescriptor colDescrip;
		// Columns a, b in table t give "UPDATE t SET  a = ?,b = ?".
		char valSep = ' ';
		Enumeration descripEnum = updateDescriptors.elements();
		while(descripEnum.hasMoreElements()) {
			colDescrip = (DBColumnDescriptor)descripEnum.nextElement();
			sqlBuf.append(valSep);
			valSep = ',';
			sqlBuf.append(colDescrip.getColumnName());
			sqlBuf.append(" = ?");
		}
		// The clause is appended verbatim after a space; no WHERE keyword is added here.
		if (!StringUtils.isEmpty(whereClause)) {
			sqlBuf.append(' ');
			sqlBuf.append(whereClause);
		}
		String sql = sqlBuf.toString();
		PreparedStatement statement = dbConnection.prepareStatement(sql);

		int replacementIdx = 1;
		for (int i = 0; i < updateDescriptors.size(); i++) {
			colDescrip = (DBColumnDescriptor)(updateDescriptors.elementAt(i));
			colDescrip.setStatementParam(statement, replacementIdx++);
		}
		// now set the params for the where clause, if any
		if ( !StringUtils.isEmpty(whereClause) && (whereClauseDescriptors != null) ) {
			for (int i = 0; i < whereClauseDescriptors.size(); i++) {
				colDescrip = (DBColumnDescriptor)(whereClauseDescriptors.elementAt(i));
				colDescrip.setStatementParam(statement, replacementIdx++);
			}
		}
		
		return statement;
	}

	/**
	 * Returns a string that contains the values in the supplied int array.
	 * The string can be later parsed to reform the array, etc.
	 * Used solely to simulate arrays for databases.  They should always
	 * be passed back and forth as strings, much like the version stored
	 * in the DB: <code>intArray = ID1,ID2,ID3,...</code>
	 *
	 * @param	intArray	the array to create a string from
	 *
	 * @return	a string version of the int array
	 **/
	public static String getDBStringFromIntArray(int[] intArray)
	{
		return getDBStringFromIntArray(intArray, DEFAULT_SEPARATOR);
	}
																
	/**
	 * Returns a string that contains the values in the supplied int array.
	 * The string can be later parsed to reform the array, etc.
	 * Uses the supplied <code>separator</code> character to 
	 * separate the elements in the array.
	 * Used solely to simulate arrays for databases.  They should always
	 * be passed back and forth as strings, much like the version stored
	 * in the DB: <code>intArray = ID1,ID2,ID3,...</code>
	 *
	 * @param	intArray	the array to create a string from
	 * @param	separator	the character to use to separate the array elements
	 *
	 * @return	a string version of the int array
	 **/
	public static String getDBStringFromIntArray(int[] intArray, char separator)
	{
		// A null or empty array gives null, not an empty string.
		if (ArrayUtils.isEmpty(intArray))
			return null;
		StringBuffer strBuf = new StringBuffer();
		// There is no trailing separator: {1, 22, 3} with ',' gives "1,22,3".
		for (int i = 0; i < intArray.length; i++) {
			strBuf.append(intArray[i]);
			if (i+1 < intArray.length)
				strBuf.append(separator);
		}
		return strBuf.toString();
	}
	
	/**
	 * Returns an int[] from the given <code>dbString</code>,
	 * which was previous created from <code>getDBStringFromIntArray()</code>.
	 * Uses <code>DEFAULT_SEPARATOR</code> to find items in the <code>dbString</code>.
	 *
	 * @param	dbString				the string to reform the array from
	 *
	 * @return	an array representing the <code>dbString</code>
	 *
	 * @exception java.lang.NumberFormatException if the <code>dbString</code> is malformed
	 **/
	public static int[] getIntArrayFromDBString(String dbString) throws NumberFormatException
	{
		return getIntArrayFromDBString(dbString, DEFAULT_SEPARATOR);
	}
															
	/**
	 * Returns an int[] from the given <code>dbString</code>,
	 * which was previous created from <code>getDBStringFromIntArray()</code>.
	 * Uses the given <code>separator</code> to find items in the <code>dbString</code>.
	 *
	 * @param	dbString				the string to reform the array from
	 * @param	separator			the separator character used in the 
	 *								original <code>dbString</code>
	 *
	 * @return	an array representing the <code>dbString</code>
	 *
	 * @exception java.lang.NumberFormatException if the <code>dbString</code> is malformed
	 **/
	public static int[] getIntArrayFromDBString(String dbString, char separator)
		throws NumberFormatException
	{
		// A null or empty string gives null, matching what the writer produces for an empty array.
		if (StringUtils.isEmpty(dbString))
			return null;
		// StringTokenizer skips empty tokens, so "1,,2" gives {1, 2}. Tokens are not trimmed, so
		// "1, 2" throws NumberFormatException on " 2".
		StringTokenizer st = new StringTokenizer(dbString, ""+separator, false);
		int[] intArray = new int[st.countTokens()];
		int idx = 0;
		while(st.hasMoreTokens()) {
			intArray[idx] = (new Integer(st.nextToken())).intValue();
			idx++;
		}
		return intArray;
	}

	/**
	 * Log messages for the supplied SQLException and any chained exceptions within.
	 *
	 * @param	ex	the SQL exception to dump
	 **/
	public static void dumpSQLExceptions(SQLException ex)
	{
		LOG.error("SQL Exception");
		// Every exception in the getNextException chain is logged, each with its own stack trace.
		while (ex != null) {
			StringBuffer msg = new StringBuffer();
			msg.append(" SQLState:    " + ex.getSQLState());
			msg.append(" Message:     " + ex.getMessage());
			msg.append(" Vendor Code: " + ex.getErrorCode());
			LOG.error(msg.toString(), ex);
			ex = ex.getNextException();
		}
	}

	/**
	 * Set up the SQL table structure for a store.
	 *
	 * @param	store	the name of the store to set up
	 **/
	public static void setupStore(String store)
	{
		LOG.info("[DBManagerUtils].[setupStore] Setting up SQL tables for [" + store + "]");

		// A blank store name would give a ".db" lookup, so it is rejected first.
		if ( StringUtils.isEmptyIgnoreWhitespace(store) )
			throw new RuntimeException("Cannot set up store with blank name.");

		// make sure the Properties are loaded
		Props.load("properties.txt");

		// "<store>.db" names the database. If that property is unset, the key itself is used as
		// the database name, and the ".setup" property of that name gives the SQL file.
		String database_property = store + ".db";
		String database = Props.getProperty(database_property, database_property);
		String setup_file_name = Props.getProperty(database + ".setup");

		// read in the SQL statements in the setup_file_name file
		Vector sql_statements = new Vector();
		File setup_file = new File(setup_file_name == null ? "" : setup_file_name);
		if ( setup_file.exists() ) {
			try {
				LineNumberReader reader = new LineNumberReader(new FileReader(setup_file));
				String line = null;
				String sql_statement = "";

				// Lines are joined with no separator, so a statement split over lines needs its
				// own spaces: "select a" then "from t" gives "select afrom t". A line of only
				// spaces is not empty, so it joins the statement instead of ending it.
				while (true) {
					// get a line
					line = reader.readLine();

					// exit on EOF
					if (line == null) break;

					// the format of the setup file: 

					// line = "" for no line
					// line = "###" for comment
					// other lines  = "[THIS IS A STATEMENT]"

					// blank or # lines separate statements, and everything
					// in a block of statements is regarded as a single
					// statement, and is executed together

					// check for styles
					if ( StringUtils.isEmpty(line) ||   // "" line
					     line.startsWith("#")     ) { // ### line

						// close previous statement
						if (!StringUtils.isEmptyIgnoreWhitespace(sql_statement))
							sql_statements.addElement(sql_statement);

						// start a new statement
						sql_statement = "";

					} else {

						// "other lines" are appended to the current statement as they are
						sql_statement = sql_statement + line;
					}
				}
				// if we have anything left, stuff that in as well
				if (!StringUtils.isEmptyIgnoreWhitespace(sql_statement))
					sql_statements.addElement(sql_statement);

				reader.close();
			} catch (Exception e) {
				LOG.error("DBManagerUtils.setupStore(" + store + "): " +
									   "trying to get SQL statements from DB setup file.", e);
			}

			// This runs even when reading failed part way, so any statements read before the
			// failure are still executed.
			try {
				// now that we have the statements
				// get a connection to execute them on
				Connection conn = DBManagerUtils.getDBConnection(database);
				Statement statement;
				String sql_statement;
				
				Enumeration statement_enum = sql_statements.elements();
				while (statement_enum.hasMoreElements()) {
					sql_statement = (String)statement_enum.nextElement();

					// and possibly do a checkForWarning?
					LOG.debug("[DBManagerUtils].[setupStore] " +
										   "Executing SQL statement: " + sql_statement);

					statement = conn.createStatement();
					// Each statement runs in its own Statement. A failure is logged and the
					// remaining statements still run.
					try {
						statement.executeUpdate(sql_statement);
					} catch (Exception e) {
						// generate meaningfull stack trace
						LOG.error("DBManagerUtils.setupStore(): error executing SQL " +
											   "setting up database named [" + store + "].", e);
					} finally {
						try {
							statement.close();
						} catch (Exception e) {
							LOG.error("DBManagerUtils.setupStore(): " +
												   "trying to close() statement that already executed.", e);
						}
					}
				}

				// always need to close da connection
				DBManagerUtils.closeDBConnection(conn);
			} catch (Exception e) {
				// generate meaningfull stack trace
				LOG.error("DBManagerUtils.setupStore(): " +
									   "error setting up database named [" + store + "].", e);
			}
		} else {
			LOG.warning("[DBManagerUtils].[setupStore " + store + "] " +
								     "Setup file [" + setup_file + "] doesn't exist.");
		}

		LOG.info("[DBManagerUtils].[setupStore] " +
						      "Setting up SQL tables for store [" + store + "]: complete.");
	}

	/**
	 * Check whether a column exists in a table in the DB.
	 * @param	c				a valid DB Connection
	 * @param	tableName		the name of the table to check
	 * @param	columnName		the name of the column to check
	 *
	 * @return	true if the column exists in the table
	 *
	 * @exception java.sql.SQLException if there's a problem with the DB connection
	 **/
	public static boolean columnExists(Connection c, String tableName, String columnName) throws SQLException
	{
		try {
			// The always-false condition returns no rows, so only the table and column names are
			// tested. Any SQLException, including a connection failure, is reported as false.
			String sql = "select " + columnName + " from " + tableName + " where 'a' = 'b'";

			PreparedStatement statement = c.prepareStatement(sql);

			try {
			    statement.executeQuery();
			} finally {
				closeStatement(statement);
			}
		} catch (SQLException e) {
			return false;
		}

		return true;
	}
	
	/**
	 * Add a column to a table.
	 *
	 * @param	c			a database Connection
	 * @param	tableName	the name of the table to add the column to
	 * @param	column		the Column with all of the details
	 **/
	public static void addColumn(Connection c, String tableName, Column column) throws SQLException
	{
		SQLConnection connection = SQLConnectionManager.getSQLConnection(c);
		connection.addColumn(tableName, column);
	}

	
	/**
	 * Add a column to a table.
	 * This handles making sure the column is added as NULL,
	 * which SQL databases typically default to.
	 *
	 * @param	c			a database Connection
	 * @param	tableName	the name of the table to add the column to
	 * @param	columnName	the name of the new column
	 * @param	columnType	the text for the data type as it appears in the SQL 
	 *						<code>create table</code> statement (may be different between
	 *						different databases)
	 **/
	public static void addColumn(Connection c, String tableName, 
		                         String columnName, String columnType) throws SQLException
	{
		// Table t, column c and type "varchar(10)" give "alter table t add c varchar(10) null".
		String sql = "alter table " + tableName + " add " + columnName + " " + columnType + " null";
		Statement statement = c.createStatement();
		try {
			statement.executeUpdate(sql);
		} finally {
			closeStatement(statement);
		}
	}

	/**
	 * Add a Binary Large Object (BLOB) column to a table.
	 * This handles making sure there's a LONG,  LONG BLOB, 
	 * or whatever.  It figures out where it is running from 
	 * the database type.
	 *
	 * @param	c			a database Connection
	 * @param	tableName	the name of the table to add the column to
	 * @param	columnName	the name of the new column
	 **/
	public static void addBLOBColumn(Connection c, String tableName, String columnName)
		throws SQLException
	{
		// Product names are matched by case-sensitive prefix. Products not listed throw rather
		// than fall back to a type.
		String dbname = c.getMetaData().getDatabaseProductName();
		String type;
		if (dbname == null) {
			throw new SQLException("addBLOBColumn: null database name");
		} else if (dbname.startsWith("ACCESS")) {
			type = "longbinary";
		} else if (dbname.startsWith("Oracle")) {
			type = "long raw";
		} else if (dbname.startsWith("Microsoft SQL Server")
				   || dbname.startsWith("Sybase") 
				   || dbname.startsWith("Adaptive")) {
			type = "image";
		} else if (dbname.startsWith("MySQL")) {
			type = "longblob";
		} else {
			throw new SQLException("addBLOBColumn: unknown database");
		}
		addColumn(c,tableName,columnName,type);
	}

	/**
	 * Returns a string for an "almost unique ID".
	 *
	 * @return	an almost unique string ID
	 **/
	public static String makeUniqueID()
	{
		return UniqueIDFactory.makeUID();
	}

	/**
	 * Returns the appropriate "now()"-like SQL string for different
	 * database types.
	 *
	 * @param	c			a database Connection
	 *
	 * @return	the correct "get current date" function for the database
	 *
	 * @exception java.sql.SQLException if there's a problem with the DB connection
	 **/
	public static String getDateFunction(Connection c) throws SQLException
	{
		String dbname = c.getMetaData().getDatabaseProductName();
		String dateFunction;
		// The branches are tried in order. DB2 is matched anywhere in the product name, while the
		// others must match at the start.
		if (dbname == null) {
			throw new SQLException("getDateFunction: null database name");
		} else if (dbname.startsWith("ACCESS")) {
			dateFunction = "now()";
		} else if (dbname.startsWith("Oracle")) {
			dateFunction = "sysdate";
		} else if (dbname.startsWith("Microsoft SQL Server")
				   || dbname.startsWith("Sybase") 
				   || dbname.startsWith("Adaptive")) {
			dateFunction = "getDate()";
		} else if (dbname.startsWith("MySQL")) {
			dateFunction = "now()";
		} else if (dbname.indexOf("DB2") >= 0) {
			dateFunction = "current timestamp";
		} else if (dbname.startsWith("HSQL")) {
			dateFunction = "now()";
		} else {
			throw new SQLException("getDateFunction: unknown database");
		}
		return dateFunction;
	}

	/**
	 * Returns true if the sqlState indicates that the error should be trapped as the error from
	 * an SQL insert violating a unique or referential constraint.
	 */
	public static boolean isIntegrityConstraintViolation(String sqlState) {
		// 23000 is the general integrity constraint class; 23505 and 23503 are the unique and
		// foreign key violation states. Matching is by substring, so a longer state containing one
		// of these also counts.
		return (StringUtils.contains(sqlState, "23000") || StringUtils.contains(sqlState, "23505") || StringUtils.contains(sqlState, "23503"));
	}

   /**
    * Return true if the SQLState string indicates 
    * a transaction deadlock condition, false otherwise
    */
   public static boolean isTransactionDeadlock(String sqlState)
   {
      // Class 40 is transaction rollback, so any state starting with "40" counts as a deadlock.
      // sqlState must not be null.
      if ( sqlState.startsWith("40"))
         return true;

      return false;
   }

   /**
   * Return true if the SQLState string indicates 
   * a "no data found" condition, false otherwise
   */
   public static boolean isNoDataFoundException(String sqlState)
   {
    // 02000 is the SQL state for no data, matched anywhere in the string.
    return 
    (
		StringUtils.contains(sqlState, "02000")// SQLState for NoDataFound
	);
   }

}
