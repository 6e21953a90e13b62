/*
 * Runs a command-line health check of a server installation and records the messages its checks
 * produce. main chooses a properties file name, and run then calls the checks in a fixed order:
 * load the properties file, inspect directories under the working directory, query databases and
 * connection pools, probe for library classes, and dump system properties. Every check reports
 * through echoAndCapture, which prints a line and appends it to the shared results vector.
 * getResult and getResultAsHTML join that vector afterwards. Lines beginning with "!" mark
 * failures and "?" mark SQL warnings.
 */
package com.ixrotia.test;

import com.ixrotia.common.Installation;
import com.ixrotia.common.OrderedHashtable;
import com.ixrotia.common.Props;
import com.ixrotia.common.StringUtils;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.garderen.portal.log.LogWrapper;

import java.io.File;
import java.sql.SQLWarning;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Performs a series of diagnostic tests to verify that your Portal
 * Server is running cleanly.  This tests, if possible, a variety of
 * areas including databases, permissions, classpaths, etc.
 *
 */
public class Diagnostics {
	/**
	 * The class comes from classForName on first use and is stored in cachedDiagnosticsClass. That
	 * field has no initializer of its own, so the value assigned here survives static
	 * initialization.
	 */
	private static final LogWrapper LOG = new LogWrapper(Diagnostics.cachedDiagnosticsClass == null ? (Diagnostics.cachedDiagnosticsClass = classForName("com.ixrotia.test.Diagnostics")) : Diagnostics.cachedDiagnosticsClass, "com.ixrotia.test");
	String propertiesFileName;
	/**
	 * Holds every captured line in the order it was produced. Both result getters read it, and it
	 * is created here and never reassigned.
	 */
	java.util.Vector results = new java.util.Vector();

	public static void main(String args[]) {
		String fileName = null;
		// A missing or empty first argument falls back to the relative name "properties.txt".
		if (args.length < 1 || StringUtils.isEmpty(args[0])) {
			System.out.println("Diagnostics was not given a properties file. Will default to (currentDirectory).properties.txt.");
			fileName = "properties.txt";
		} else {
			fileName = args[0];
			System.out.println("Diagnostics given properties file name = [" + fileName + "]");
		}
		try {
			new Diagnostics(fileName).run();
			// Exit status is 0 when run returns and 1 when it throws. loadPropertiesFile can also
			// end the process with status 1 on its own.
			System.exit(0);
		} catch (Exception e) {
			System.out.println("Diagnostics aborted with error.");
			e.printStackTrace();
			System.exit(1);
		}
	}

	/** Creates a new instance of Diagnostics */
	public Diagnostics(String propertiesFileName) {
		this.propertiesFileName = propertiesFileName;
	}

	/**
	 * Invoke the test.  Runs through a series of sanity checks and
	 * echos output to the Results list as it goes.
	 */
	public void run() {
		echoAndCapture("\nDiagnostics run() beginning execution at " + (new java.util.Date()).toString());
		echoAndCapture("\nPortal Server full version number: " + Installation.getVersion());

		// Loading the properties file comes before every other check.
		loadPropertiesFile();
		checkDirPerms();
		testDatabases();
		checkClasspath();
		displaySystemProperties();

		echoAndCapture("\nDiagnostics run() reached end of run at " + (new java.util.Date()).toString());
	}

	/**
	 * Returns the output from the diagnostics as a string, with
	 * newlines separating each echoAndCapture call.
	 */
	public String getResult() {
		// An empty run returns a placeholder text instead of an empty string.
		if (results == null || results.size() == 0) {
			return "(Empty result set)";
		}

		// The initial capacity is only the line count, a sizing hint, and the buffer grows as
		// lines are appended.
		StringBuffer sb = new StringBuffer(results.size());
		for (Enumeration e = results.elements(); e.hasMoreElements();) {
			sb.append( (String) e.nextElement());
			sb.append("\n");
		}
		return sb.toString();
	}

	/**
	 * Returns the output from the diagnostics as an HTML pre block, with
	 * newlines separating each echoAndCapture call.
	 */
	public String getResultAsHTML() {
		if (results == null || results.size() == 0) {
			return "(Empty result set)";
		}

		// Wrapping the lines in a pre block keeps their newlines and tab indents when shown in a
		// browser.
		StringBuffer sb = new StringBuffer("<pre>");
		for (Enumeration e = results.elements(); e.hasMoreElements();) {
			sb.append( (String) e.nextElement());
			sb.append("\n");
		}
		sb.append("</pre>");
		return sb.toString();
	}

	/**
	 * Single reporting channel: each line goes to standard output and is also kept in results for
	 * the getters.
	 */
	private void echoAndCapture(String output) {
		System.out.println(output);
		results.addElement(output);
	}

	private void loadPropertiesFile() {
		echoAndCapture("\nLoading properties file:");
		try {
			// Only NoClassDefFoundError is handled here. Any other unchecked throwable propagates
			// out of run, and main then exits with status 1.
			Props.load(propertiesFileName);
		} catch (NoClassDefFoundError e) {
			echoAndCapture("The class \"" + e.getMessage() + "\" was not found.");
			echoAndCapture("This suggests that your classpath does not include the vignette libraries.");
			echoAndCapture("Make sure your servlet engine has the proper classpath set before running.");
			// This ends the JVM directly, so run never returns and the captured results never
			// reach a getResult caller.
			System.exit(1);
		}
		echoAndCapture("\tloaded.");
	}

	private void displaySystemProperties() {
		Properties props = System.getProperties();
		// The property names are copied into an OrderedHashtable so StringUtils can produce a key
		// array that sortOnKey orders before printing.
		OrderedHashtable oh = new OrderedHashtable();
		for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			oh.put(key, props.getProperty(key));
		}
		String[] propKeys = StringUtils.getArrayOfKeys(oh);
		StringUtils.sortOnKey(propKeys);
		echoAndCapture("\nProperties dump:");
		for (int i = 0; i < propKeys.length; i++) {
			String name = propKeys[i];
			String value = props.getProperty(name);
			// Names are hidden case-insensitively. "default.db.user", "default.db.password" and
			// any name ending in ".password" are skipped, so "Broadcaster.PASSWORD" is hidden but
			// "db.passwords" is printed.
			if (name.equalsIgnoreCase("default.db.password") || name.equalsIgnoreCase("default.db.user")
					|| name.toLowerCase().endsWith(".password")) {
				// credentials are not dumped
			} else echoAndCapture("\t" + name + "=" + value);
		}
	}

	private void checkDirPerms() {
		echoAndCapture("\nExamining directories:");
		String fs = File.separator;
		// Paths are resolved against user.dir, the process working directory.
		String[] dirs = { "lib" + fs + "servlets",
		"logs", "logs" + fs + "events", "logs" + fs + "events" + fs + "archive" };
		String portalHome = System.getProperty("user.dir") + fs;
		for (int i = 0; i < dirs.length; i++) {
			String fullDir = portalHome + dirs[i];
			File f = new File(fullDir);
			// The tests run in order and only the first failing one is reported. For example, an
			// existing but unreadable directory reports "not readable", and writability is never
			// tested.
			if (!f.exists()) {
				echoAndCapture("!\t" + fullDir + " does not exist");
			} else if (!f.isDirectory()) {
				echoAndCapture("!\t" + fullDir + " is a file, not a directory");
			} else if (!f.canRead()) {
				echoAndCapture("!\t" + fullDir + " is not readable");
			} else if (!f.canWrite()) {
				echoAndCapture("!\t" + fullDir + " is not writable");
			} else {
				echoAndCapture("\t" + fullDir + " ok");
			}
		}
	}

	private void testDatabases() {
		// Old databases connect through DriverManager with explicit settings, while the later
		// checks borrow connections from ConnectionPoolManager.
		echoAndCapture("\nVerifying old databases (non-connectionpool):");
		testOldDatabase("broadcaster.default.settings", "Broadcasts");
		echoAndCapture("\nVerifying connection pools:");
		testConnectionPool("sqluser.connectionpool", "Users");
		testConnectionPool("portalbeans.connectionpool", "Page");
		echoAndCapture("\nTesting the metastore....");
		com.ixrotia.metastore.MetaStore metaStore = com.ixrotia.metastore.MetaStore.getDefaultMetaStore();
		// Only an SQLMetaStore exposes a connection to probe. Any other metastore just has its
		// class name reported.
		if (metaStore instanceof com.ixrotia.metastore.sql.SQLMetaStore) {
			java.sql.Connection con = null;
			echoAndCapture("\tIS instance of SQLMetaStore.");
			try {
				com.ixrotia.metastore.sql.SQLMetaStore sqlMS = (com.ixrotia.metastore.sql.SQLMetaStore) metaStore;
				con = sqlMS.getConnection();
			} catch (Exception e) {
				echoAndCapture("\tProblem getting connection: " + e.toString());
				// Returning here ends the whole database check, since there is no connection to
				// query or close.
				return;
			}
			java.sql.PreparedStatement statement = null;
			try {
				String sql = "select count(*) as num from Documents";
				statement = con.prepareStatement(sql);
				java.sql.ResultSet rs = statement.executeQuery();
				if (rs.next()) {
					echoAndCapture("\tsuccess (" + rs.getInt("num") + ")");
				} else {
					echoAndCapture("!\tno results from query.");
				}
			} catch (java.sql.SQLException e) {
				echoAndCapture("!\tSQL error: " + e.getMessage());
			} catch (Exception e) {
				echoAndCapture("!\tNon-SQL error: " + e.getMessage());
			} finally {
				// The statement is closed before the connection. Close failures are ignored so
				// that one failing close does not skip the other.
				try {
					if (statement != null) statement.close();
				} catch (java.sql.SQLException e) {
				}
				try {
					con.close();
				} catch (java.sql.SQLException e) {
				}
			}
		} else {
			echoAndCapture("\n\tIs instance of " + metaStore.getClass().getName());
		}
	}

	private void testOldDatabase(String dbProperty, String tableName) {
		// The property holds a name prefix. For example, with broadcaster.default.settings=bdb the
		// code reads bdb.driver, bdb.url and so on. If it is unset, the property name itself
		// becomes the prefix, as in broadcaster.default.settings.driver.
		String db = System.getProperty(dbProperty);
		if (StringUtils.isEmpty(db)) {
			db = dbProperty; // use db name as prefix
		}
		String driver = System.getProperty(db + ".driver");
		String url = System.getProperty(db + ".url");
		String user = System.getProperty(db + ".user");
		String pass = System.getProperty(db + ".password");
		echoAndCapture("\tdbname=" + dbProperty + ", db=" + db + ", url=" + url + ", driver=" + driver);
		// A missing driver property makes Class.forName throw NullPointerException. Every catch
		// branch reports the same message and returns before any connection attempt.
		try {
			Class.forName(driver);
		} catch (ClassNotFoundException e) {
			echoAndCapture("!\tdriver class not found for " + dbProperty);
			return;
		} catch (NullPointerException e) {
			echoAndCapture("!\tdriver class not found for " + dbProperty);
			return;
		} catch (IllegalArgumentException e) {
			echoAndCapture("!\tdriver class not found for " + dbProperty);
			return;
		} catch (Exception e) {
			echoAndCapture("!\tdriver class not found for " + dbProperty);
			return;
		}
		java.sql.Connection con;
		try {
			con = java.sql.DriverManager.getConnection(url, user, pass);
			// testConnection handles its own SQLExceptions, so close is reached unless
			// getConnection itself fails.
			testConnection(con, tableName);
			con.close();
		} catch (java.sql.SQLException e) {
			echoAndCapture("!\tSQL error: " + e.getMessage());
		}
	}

	private void testConnectionPool(String poolNameProperty, String tableName) {
		String poolName = System.getProperty(poolNameProperty);
		echoAndCapture("\t" + poolNameProperty + "=" + poolName);
		ConnectionPool pool;
		// An empty value or "default" in any case selects the default pool. Anything else is
		// looked up by name.
		if (StringUtils.isEmpty(poolName) || poolName.equalsIgnoreCase("default")) {
			pool = ConnectionPoolManager.getDefaultPool();
		} else {
			pool = ConnectionPoolManager.getPool(poolName);
		}
		java.sql.Connection c;
		try {
			c = pool.getConnection();
		} catch (Exception e) {
			echoAndCapture("!\texception while connecting to pool: " + e);
			return;
		}
		// The query's SQL errors are reported inside testConnection, so the connection is still
		// handed back to the pool afterwards.
		testConnection(c, tableName);
		try {
			pool.returnConnection(c);
		} catch (Exception e) {
			echoAndCapture("!\texception while returning connection: " + e);
		}
	}

	private void testConnection(java.sql.Connection con, String tableName) {
		java.sql.PreparedStatement statement = null;
		try {
			// Warnings already attached to the connection are reported before the test query runs.
			checkForWarning(con.getWarnings());
			String sql = "select count(*) as num from " + tableName;
			statement = con.prepareStatement(sql);
			java.sql.ResultSet rs = statement.executeQuery();
			// A count(*) query yields exactly one row, so reaching the else branch means the
			// driver returned an unusual result.
			if (rs.next()) {
				echoAndCapture("\tsuccess (" + rs.getInt("num") + ")");
			} else {
				echoAndCapture("!\tno results from query.");
			}
		} catch (java.sql.SQLException e) {
			echoAndCapture("!\tSQL error: " + e.getMessage());
		} finally {
			try {
				if (statement != null) statement.close();
			} catch (java.sql.SQLException e) {
			}
		}
	}

	private void checkForWarning(SQLWarning warn) {
		if (warn != null) {
			// The loop walks the whole warning chain through getNextWarning, printing state and
			// message for each warning.
			while (warn != null) {
				echoAndCapture("?\tState: " + warn.getSQLState());
				echoAndCapture("?\tMessage: " + warn.getMessage());
				warn = warn.getNextWarning();
			}
		}
	}

	private void checkClasspath() {
		echoAndCapture("\nTesting classpath for required libraries:");
		echoAndCapture("(NOTE:  Some application servers do not store their " + "classpath information in the classpath system property " + "java.class.path. As a result, the following classpath " + "test may not be accurate.)");
		// Maps a probe class name to the jar file expected to supply it.
		OrderedHashtable classes = new OrderedHashtable();
		classes.put("javax.activation.MimeType", "activation.jar");
		classes.put("com.sun.java.util.collections.Set", "collections.jar");
		classes.put("javax.naming.Reference", "jndi.jar");
		classes.put("com.sun.jndi.ldap.LdapClient", "ldap.jar");
		classes.put("org.apache.xalan.xslt.XSLTProcessor", "xalan.jar");
		classes.put("javax.mail.Address", "mail.jar");
		classes.put("org.apache.oro.text.regex.Perl5Matcher", "oro.jar");
		classes.put("com.sun.mail.pop3.POP3Message", "pop3.jar");
		classes.put("com.sun.jndi.toolkit.dir.DirSearch", "providerutil.jar");
		classes.put("javax.servlet.Servlet", "servlet.jar");
		String classpath = System.getProperty("java.class.path");

		for (Enumeration e = classes.keys(); e.hasMoreElements();) {
			String className = (String) e.nextElement();
			String jarName = (String) classes.get(className);
			// There are four outcomes. ClassNotFoundException means the class is absent.
			// NoClassDefFoundError means it was found but a class it depends on was not. A loaded
			// class whose jar name is missing from java.class.path gets a warning, and otherwise
			// it is ok.
			try {
				Class.forName(className);
			} catch (ClassNotFoundException ex) {
				echoAndCapture("!\t" + jarName + ": " + className + " not found - missing jar?");
				continue;
			} catch (NoClassDefFoundError ex) {
				echoAndCapture("!\t" + jarName + ": class " + ex.getMessage() + " required by " + className + " not found");
				continue;
			}
			// The match is a case-insensitive substring test, so a path entry such as
			// "lib/MAIL.JAR" satisfies "mail.jar".
			if (classpath.toLowerCase().indexOf(jarName.toLowerCase()) < 0) {
				echoAndCapture("!\t" + jarName + ": " + className + " class was found but " + jarName + " was not found in the classpath.");
				continue;
			}
			echoAndCapture("\t" + classes.get(className) + " ok");
		}
	}

	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError so the call can sit in
	 * the static LOG initializer.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Filled by the LOG initializer the first time the class is loaded.
	 */
	static Class cachedDiagnosticsClass;
}
