/*
 * Runs a line-oriented SQL console over JDBC. main loads a fixed list of driver classes,
 * optionally connects to a URL given on the command line, and hands control to runInteractive,
 * which reads lines from the shared reader and passes each one to interpretLine. A line that is
 * exactly one command keyword (case and surrounding spaces ignored) runs that command; any other
 * line is appended to the buffer field buf. go, gonow, goparam and runloadtest later join that
 * buffer into one SQL string with getSQL. Most commands need the connection field set by connect
 * first, and everything is printed through the shared writer out, which is flushed before each
 * read.
 */
package com.ixrotia.sql.tools;

import com.ixrotia.sql.SQLConnection;
import com.ixrotia.sql.SQLConnectionManager;
import com.ixrotia.sql.schema.Schema;
import com.ixrotia.sql.schema.changes.SchemaChange;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Interactive SQL interpreter.
 */
public class SQLScript {

  /**
   * Caps how many results go(Statement, ...) walks through for one execution; each result set and
   * each update count counts as one, and when the hundredth has been handled the loop stops and
   * prints a notice.
   */
  static final int maxResults = 100; // maximum number of result sets to read

  /**
   * Command-line entry point. Accepts an optional "-debug" flag followed by an
   * optional JDBC URL to connect to before starting the interactive loop.
   * 
   * @param args
   *          argument from the command line
   */

  public static void main(String[] args) {
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    // The writer is built without autoflush, so every prompt in this class is followed by an
    // explicit flush before input is read.
    PrintWriter out = new PrintWriter(System.out);
    SQLScript s = new SQLScript(in, out);

    // "-debug" is recognised only as the first argument; shift then drops it so the URL check
    // below sees only the rest, for example {"-debug", "jdbc:x"} becomes {"jdbc:x"}.
    if (args.length > 0 && "-debug".equals(args[0])) {
      s.debug = true;
      args = shift(args);
    }

    // Each load is attempted on its own and tryToLoadDriver turns a failure into false, so drivers
    // missing from the classpath are simply skipped.
    s.tryToLoadDriver("com.ms.jdbc.odbc.JdbcOdbcDriver");
    s.tryToLoadDriver("sun.jdbc.odbc.JdbcOdbcDriver");
    s.tryToLoadDriver("oracle.jdbc.driver.OracleDriver");

    // Sybase: fall back to the older driver if the jdbc2 one is missing
    if (!s.tryToLoadDriver("com.sybase.jdbc2.jdbc.SybDriver"))
      s.tryToLoadDriver("com.sybase.jdbc.SybDriver");

    s.tryToLoadDriver("com.inet.tds.TdsDriver");
    s.tryToLoadDriver("org.gjt.mm.mysql.Driver");
    s.tryToLoadDriver("org.hsqldb.jdbcDriver");

    // IBM DB2 drivers
    s.tryToLoadDriver("COM.ibm.db2.jdbc.net.DB2Driver"); // net driver
    s.tryToLoadDriver("COM.ibm.db2.jdbc.app.DB2Driver"); // app driver
    s.tryToLoadDriver("hit.db2.Db2Driver");

    // Zero arguments start the loop unconnected, one argument is taken as a JDBC URL, and more
    // than one prints usage and returns without starting the loop.
    if (args.length == 0) {
      // no URL given; the user can connect interactively
    } else if (args.length == 1) {
      try {
        // connect(String) still prompts for user and password on the reader; if connecting fails
        // the error is shown and the loop starts anyway with connection still null.
        s.connect(args[0]);
      } catch (Exception e) {
        s.showException(e);
      }
    } else {
      s.usage();
      out.flush();
      return;
    }

    out.println("SQLScript - type 'help' for help.");
    s.runInteractive();

    out.println("SQLScript exited");
    out.flush();
  }

  /**
   * When set, non-SQL exceptions and every SQLException print full stack traces, and debug()
   * messages are printed.
   */
  boolean debug = false;
  /**
   * The single open connection; commands check it for null first, and connect(url, user, password)
   * closes the previous one before replacing it.
   */
  Connection connection = null;
  /**
   * Lines of the SQL command typed so far, in entry order; clear swaps in a new empty Vector and
   * getSQL joins the lines.
   */
  Vector buf = new Vector();
  BufferedReader in;
  PrintWriter out;

  /**
   * Takes the reader and writer as parameters, so the interpreter can be driven by streams other
   * than the console.
   */
  SQLScript(BufferedReader in, PrintWriter out) {
    this.in = in;
    this.out = out;
  }

  /**
   * Interact with a user. Reads SQL commands from the user. Stops on the "exit"
   * command or at end of input.
   */
  public void runInteractive() {
    String line;

    // The buffer starts empty so the first prompt is "SQL> ".
    clear();
    while (true) {
      try {
        // The number is that of the line about to be typed: with two lines buffered, lineCount is
        // 3 and the prompt becomes "  3> "; a blank line goes before each new command's "SQL> " to
        // separate it from earlier output.
        int lineCount = getLineCount() + 1;
        String prompt;
        if (lineCount == 1) {
          out.println();
          prompt = "SQL> ";
        } else {
          prompt = "" + lineCount + "> ";
        }

        // Right-aligns short prompts with "SQL> ". For example, "2> " (3 characters) gets "
        // ".substring(2), which is two spaces, giving "  2> ". A prompt here is at least 3
        // characters, so the index is never below 2.
        if (prompt.length() < 5) {
          prompt = "    ".substring(prompt.length() - 1) + prompt;
        }

        out.print(prompt);
        out.flush();

        line = in.readLine();
        // A null line means input has ended, which stops the loop the same way as the exit
        // command.
        if (line == null) {
          break;
        }

        if (interpretLine(line) == false) {
          break;
        }
      } catch (Exception e) {
        // Whatever a command throws is reported here and the buffer is discarded, so a failed
        // statement is not carried into the next go while the loop keeps running.
        showException(e);
        clear();
      }
    }
  }

  /**
   * Method interpretLine
   * 
   * @param: String
   * 
   * @return: boolean
   * 
   * @throws: Exception
   */
  public boolean interpretLine(String line) throws Exception {
    // Matching uses the trimmed lowercase line, so " GO " runs go, but an unmatched line is
    // appended exactly as typed, untrimmed. Commands that execute SQL, run a script or connect
    // clear the buffer afterwards; list, describe and the show commands leave the buffered lines
    // in place.
    String command = line.trim().toLowerCase();
    if ("clear".equals(command)) {
      clear();
    } else if ("columnexists".equals(command)) {
      columnExists();
    } else if ("connect".equals(command)) {
      connect();
      clear();
    } else if ("describe".equals(command)) {
      describe();
    } else if ("describeindexes".equals(command)) {
      describeIndexes();
    } else if ("exit".equals(command)) {
      // Returning false is the only way this method ends a caller's loop; runInteractive and
      // runscript both stop on it.
      return false;
    } else if ("help".equals(command)) {
      help();
    } else if ("list".equals(command)) {
      list();
    } else if ("showcatalogs".equals(command)) {
      showCatalogs();
    } else if ("showconnection".equals(command)) {
      showConnection();
    } else if ("showtables".equals(command)) {
      showTables();
    } else if ("showalltables".equals(command)) {
      showAllTables();
    } else if ("showsystemtables".equals(command)) {
      showSystemTables();
    } else if ("loaddriver".equals(command)) {
      loadDriver();
    } else if ("showdrivers".equals(command)) {
      showDrivers();
    } else if ("go".equals(command)) {
      go();
      clear();
    } else if ("gonow".equals(command)) {
      gonow();
      clear();
    } else if ("goparam".equals(command)) {
      goparam();
      clear();
    } else if ("runloadtest".equals(command)) {
      runloadtest();
      clear();
    } else if ("runscript".equals(command)) {
      runscript();
      clear();
    } else if ("writeschema".equals(command)) {
      writeSchema();
    } else if ("schemadiff".equals(command)) {
      schemaDiff();
    } else {
      append(line);
    }
    return true;
  }

  /**
   * Method showException
   * 
   * @param: Exception
   */
  public void showException(Exception exception) {
    // An SQLException may hold a chain reached through getNextException; every link is printed,
    // and warnings go through showWarnings, which also follows their getNextWarning chain.
    if (exception instanceof SQLException) {
      for (SQLException e = (SQLException) exception; e != null; e = e
          .getNextException()) {
        if (e instanceof SQLWarning) {
          showWarnings((SQLWarning) e);
        } else {
          showSQLException(e);
        }
      }
    } else if (debug) {
      exception.printStackTrace(out);
    } else {
      out.println(exception);
    }
  }

  public void usage() {
    out.println("Usage: java com.ixrotia.test.SQLScript [-debug] [jdbc-url]");
  }

  public void help() {
    // Each entry names a keyword that interpretLine recognises; the array is printed one element
    // per line, and the empty strings give blank lines.
    String[] help = {"The following commands only work on a line by themselves:", "",
                     " clear - start a new SQL command",
                     " columnexists - check if a table has a column",
                     " connect - connect to new JDBC database",
                     " describe - get information about a table",
                     " describeindexes - get information about a table's indexes",
                     " exit - exit SQLScript interpreter", " help - show this messsage",
                     " list - show SQL command so far",
                     " go - execute the SQL command",
                     " gonow - execute the SQL command without using prepared statement",
                     " goparam - prepare and execute with parameters ('?')",
                     " loaddriver - load a JDBC driver",
                     " runloadtest - repeat the SQL command and time how long it takes",
                     " runscript - execute commands from a file",
                     " schemadiff - compare schema in database with XML file",
                     " showcatalogs - list \"catalogs\" (a.k.a. databases)",
                     " showconnection - print information about the current connection",
                     " showdrivers - list loaded JDBC drivers",
                     " showtables - list tables owned by the current user",
                     " showalltables - list tables in current database",
                     " showsystemtables - list system tables",
                     " writeschema - write table definitions to an XML file",
                     "Any other line gets appended to the SQL command.", ""};

    for (int i = 0; i < help.length; i++)
      out.println(help[i]);
  }

  /**
   * Discards the buffered SQL lines, so the next prompt is "SQL> " again.
   */
  public void clear() {
    buf = new Vector();
  }

  public void append(String s) {
    // Lines are stored as given, without separators; getSQL inserts the line breaks when the
    // command is run.
    buf.addElement(s);
  }

  public int getLineCount() {
    // runInteractive uses this count to number the next prompt.
    return buf.size();
  }

  /**
   * Method list
   * 
   */
  public void list() {
    // Each buffered line is indented five spaces, the width of "SQL> ", so the listing lines up
    // with the text as it was typed.
    for (Enumeration e = buf.elements(); e.hasMoreElements();) {
      String s = (String) e.nextElement();
      out.println("     " + s);
    }
  }

  /**
   * Method tryToLoadDriver
   * 
   * @param: String
   * 
   * @return: boolean
   */
  public boolean tryToLoadDriver(String className) {
    // Returns whether loadDriver completed; any Exception, such as a missing class or a class that
    // is not a Driver, gives false instead of propagating.
    try {
      loadDriver(className);
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Method loadDriver - asks for a driver class name and loads it
   */
  public void loadDriver() throws Exception {
    // Reads one line as the class name and trims it before loading.
    out.print("class name: ");
    out.flush();
    String className = in.readLine().trim();
    loadDriver(className);
  }

  /**
   * Method loadDriver
   * 
   * @param: String
   */
  public void loadDriver(String className) throws Exception {
    // Instantiates the class through its no-argument constructor and casts it to Driver, so a
    // class that is not a Driver fails here. Registration is skipped when DriverManager already
    // lists a driver of the same class name, so loading one class twice registers it once; drivers
    // that register themselves while their class initialises are already listed by the time of the
    // check.
    Driver d = (Driver) Class.forName(className).newInstance();
    if (!driverLoaded(className))
      DriverManager.registerDriver(d);
  }

  boolean driverLoaded(String className) {
    // Compares the exact class name of each registered driver with the requested one.
    Enumeration e = DriverManager.getDrivers();
    while (e.hasMoreElements()) {
      Driver d = (Driver) e.nextElement();
      String className2 = d.getClass().getName();
      if (className.equals(className2))
        return true;
    }
    return false;
  }

  /**
   * Method showDrivers
   * 
   */
  public void showDrivers() {
    // Prints one line per registered driver as class name and major.minor version, then a blank
    // line.
    Enumeration e = DriverManager.getDrivers();
    while (e.hasMoreElements()) {
      Driver d = (Driver) e.nextElement();
      String className = d.getClass().getName();
      int major = d.getMajorVersion();
      int minor = d.getMinorVersion();
      out.println(className + " " + major + "." + minor);
    }
    out.println();
  }

  /**
   * Method connect
   * 
   * @throws: IOException, SQLException
   */
  public void connect() throws IOException, SQLException {
    // The sample URLs are only printed; the URL typed is trimmed and passed on unchanged.
    out.println();
    out.println("Sample JDBC URL's:");
    out.println("  MySQL: JDBC:mysql://<host>:3306/<database>");
    out.println("  Oracle: jdbc:oracle:thin:@<host>:1521:<SID>");
    out.println("  Sybase: jdbc:sybase:Tds:<host>:5001/<database>");
    out.println("  SQL Server: jdbc:inetdae:<host>?database=<database>");
    out.println("  DB2 (net): jdbc:db2:<host>:<port>/<database>");
    out.println("  DB2 (app): jdbc:db2:<database>");
    out.println();
    out.print("JDBC URL: ");
    out.flush();
    String url = in.readLine().trim();
    connect(url);
  }

  /**
   * Method connect
   * 
   * @param: String
   * 
   * @throws: IOException, SQLException
   */
  public void connect(String url) throws IOException, SQLException {
    out.print("user: ");
    out.flush();
    // The user name is trimmed but the password is taken as typed, so leading or trailing spaces
    // stay part of it.
    String user = in.readLine().trim();

    out.print("password: ");
    out.flush();
    String password = in.readLine();

    connect(url, user, password);
  }

  public void connect(String url, String user, String password) throws SQLException {

    // The old connection is closed after its pending warnings are printed, and the field is nulled
    // first so that a failing getConnection below leaves the tool disconnected rather than holding
    // a closed connection.
    if (connection != null) {
      out.println("closing old connection");
      showWarnings(connection.getWarnings());
      connection.close();
      connection = null;
    }

    out.println("opening new connection");
    connection = DriverManager.getConnection(url, user, password);
    // Warnings raised while connecting are printed and cleared, so later commands only show their
    // own.
    if (connection != null) {
      showWarnings(connection.getWarnings());
      connection.clearWarnings();
    }
  }

  /**
   * Method showConnection
   * 
   * @throws: SQLException
   */
  public void showConnection() throws SQLException {
    // The metadata commands print "not connected" and return quietly, whereas prepare, gonow and
    // runscript throw so the caller's catch reports the error and clears the buffer.
    if (connection == null) {
      out.println("not connected");
      out.println();
      return;
    }

    DatabaseMetaData meta = connection.getMetaData();

    String driverName = meta.getDriverName();
    String driverVersion = meta.getDriverVersion();
    out.println("Driver: " + driverName + " " + driverVersion);

    String dbName = meta.getDatabaseProductName();
    String dbVersion = meta.getDatabaseProductVersion();
    out.println("Database Product: " + dbName + " " + dbVersion);

    String user = meta.getUserName();
    out.println("User: " + user);

    // getCatalog may return null for drivers without catalogs, in which case "null" is printed.
    String catalog = connection.getCatalog();
    out.println("Catalog: " + catalog);

    // Each metadata command ends by printing and then clearing the connection's warnings.
    showWarnings(connection.getWarnings());
    connection.clearWarnings();
    out.println();
  }

  /**
   * Method showCatalogs Show the "catalogs" (a.k.a. databases) accessible with
   * the current connection.
   * 
   * @throws: SQLException
   */
  public void showCatalogs() throws SQLException {
    if (connection == null) {
      out.println("not connected");
      out.println();
      return;
    }

    DatabaseMetaData meta = connection.getMetaData();
    // The first column of getCatalogs is the catalog name.
    ResultSet r = meta.getCatalogs();
    while (r.next()) {
      String name = r.getString(1);
      out.println(name);
    }
    r.close();

    showWarnings(connection.getWarnings());
    connection.clearWarnings();
    out.println();
  }

  /**
   * Method showTables - show tables owned by the current user
   * 
   * @throws: SQLException
   */
  public void showTables() throws SQLException {
    if (connection == null) {
      out.println("not connected");
      out.println();
      return;
    }

    DatabaseMetaData meta = connection.getMetaData();

    String catalog;
    String schemapattern;

    // Only the "TABLE" type is requested, so views and system tables are excluded.
    String[] types = {"TABLE"};

    // Products whose name starts with "ACCESS" get no catalog or schema filter; DB2 gets the user
    // name uppercased as the schema pattern, so user "dbuser" searches schema "DBUSER"; every
    // other product is filtered by the current catalog and the user name as given.
    if (meta.getDatabaseProductName().startsWith("ACCESS")) {
      catalog = null;
      schemapattern = null;
    } else if (meta.getDatabaseProductName().indexOf("DB2") >= 0) {
      catalog = null;
      schemapattern = meta.getUserName().toUpperCase();
    } else {
      catalog = connection.getCatalog();
      schemapattern = meta.getUserName();
    }

    ResultSet r = meta.getTables(catalog, schemapattern, null, types);

    while (r.next()) {
      String name = r.getString("TABLE_NAME");
      out.println(name);
    }
    r.close();

    showWarnings(connection.getWarnings());
    connection.clearWarnings();
    out.println();
  }

  /**
   * Method showAllTables - shows all tables in the current database
   * 
   * @throws: SQLException
   */
  public void showAllTables() throws SQLException {
    if (connection == null) {
      out.println("not connected");
      out.println();
      return;
    }

    DatabaseMetaData meta = connection.getMetaData();

    String catalog;
    String[] types = {"TABLE"};

    if (meta.getDatabaseProductName().startsWith("ACCESS")) {
      catalog = null;
    } else {
      catalog = connection.getCatalog();
    }

    // A null schema pattern means no schema filtering, so tables of every schema in the catalog
    // are listed.
    ResultSet r = meta.getTables(catalog, null, null, types);

    while (r.next()) {
      String name = r.getString("TABLE_NAME");
      String type = r.getString("TABLE_TYPE");
      String schema = r.getString("TABLE_SCHEM");

      // Rows print as schema.name, for example "APP.ORDERS"; the schema part is left off when it
      // is null, and a "type=" prefix appears only when TABLE_TYPE is not exactly "TABLE".
      if (!"TABLE".equals(type))
        out.print("type=" + type + " ");

      if (schema != null) {
        out.print(schema + ".");
      }
      out.println(name);
    }
    r.close();

    showWarnings(connection.getWarnings());
    connection.clearWarnings();
    out.println();
  }

  /**
   * Method showSystemTables - shows system tables
   * 
   * @throws: SQLException
   */
  public void showSystemTables() throws SQLException {
    if (connection == null) {
      out.println("not connected");
      out.println();
      return;
    }

    DatabaseMetaData meta = connection.getMetaData();

    String catalog;
    // "SYSTEM TABLE" is one of the standard TABLE_TYPE values; a driver that files system tables
    // under another type name returns nothing here.
    String[] types = {"SYSTEM TABLE"};

    if (meta.getDatabaseProductName().startsWith("ACCESS")) {
      catalog = null;
    } else {
      catalog = connection.getCatalog();
    }

    ResultSet r = meta.getTables(catalog, null, null, types);

    while (r.next()) {
      String name = r.getString("TABLE_NAME");
      out.println(name);
    }
    r.close();

    showWarnings(connection.getWarnings());
    connection.clearWarnings();
    out.println();
  }

  /**
   * Method columnExists
   * 
   * @throws: IOException, SQLException
   */
  public void columnExists() throws IOException, SQLException {
    if (connection == null) {
      out.println("not connected");
      out.println();
      return;
    }

    out.print("table name: ");
    out.flush();
    String table_name = in.readLine().trim();

    out.println();

    out.print("column name: ");
    out.flush();
    String column_name = in.readLine().trim();
    out.println();

    // The check itself is done by the SQLConnection obtained for this JDBC connection, and its
    // boolean result is printed.
    SQLConnection c = SQLConnectionManager.getSQLConnection(connection);
    out.println("exists: " + c.columnExists(table_name, column_name));
    out.flush();
  }

  /**
   * Method describe
   * 
   * @throws: IOException, SQLException
   */
  public void describe() throws IOException, SQLException {
    if (connection == null) {
      out.println("not connected");
      out.println();
      return;
    }

    out.print("table name: ");
    out.flush();
    String table_name = in.readLine().trim();

    out.println();

    DatabaseMetaData meta = connection.getMetaData();
    String catalog = connection.getCatalog();

    // For products whose name starts with "Oracle" or "QDB2" the typed name is uppercased before
    // the lookup, so "orders" is searched as "ORDERS"; other products get the name as typed.
    if (meta.getDatabaseProductName().startsWith("Oracle")
        || meta.getDatabaseProductName().startsWith("QDB2")) {
      table_name = table_name.toUpperCase();
    }

    // The table name is passed as a pattern, so "%" or "_" in it can match several tables; JDBC
    // orders the rows by schema and table, and a header is printed whenever either one changes.
    ResultSet r = meta.getColumns(catalog, null, table_name, null);
    String thisSchema = null;
    String thisTable = null;

    while (r.next()) {
      String schema = r.getString("TABLE_SCHEM");
      String table = r.getString("TABLE_NAME");

      // Both trackers start at null, so the first row always prints a header because its table
      // name differs from null.
      if (!equals(schema, thisSchema) || !equals(table, thisTable)) {
        out.println("columns in " + schema + "." + table + ":");
        thisSchema = schema;
        thisTable = table;
      }

      String column = r.getString("COLUMN_NAME");
      String type_name = r.getString("TYPE_NAME");
      out.print(" " + column + " " + type_name);

      int nullable = r.getInt("NULLABLE");
      String isNullable = r.getString("IS_NULLABLE");
      // Consistent answers print " not null" or nothing; when NULLABLE and IS_NULLABLE disagree or
      // are unknown both raw values print, for example a column reported columnNullable with
      // IS_NULLABLE "NO" prints " nullable=Nullable isNullable=NO".
      if (nullable == DatabaseMetaData.columnNoNulls && "NO".equals(isNullable)) {
        out.print(" not null");
      } else if (!(nullable == DatabaseMetaData.columnNullable && "YES"
          .equals(isNullable))) {
        out.print(" nullable=" + nullableToString(nullable) + " isNullable="
            + isNullable);
      }

      out.println();
    }
    r.close();

    out.println();

    // unique=false asks for all indexes, not just unique ones, and approximate=true lets the
    // driver return cached or estimated statistics.
    r = meta.getIndexInfo(catalog, null, table_name, false, true);
    thisSchema = null;
    thisTable = null;
    String thisIndex = null;

    while (r.next()) {
      // Statistic rows describe the table as a whole rather than an index column, so they are left
      // out of the listing.
      if (r.getShort("TYPE") == DatabaseMetaData.tableIndexStatistic) {
        continue;
      }

      String schema = r.getString("TABLE_SCHEM");
      String table = r.getString("TABLE_NAME");

      // Each index starts on a new line with its name and a colon, followed by its columns
      // separated by spaces; JDBC orders index rows by uniqueness, type, index name and column
      // position, so the columns of one index arrive together.
      if (!equals(thisSchema, schema) || !equals(thisTable, table)) {
        out.println();
        out.print("indexes in " + schema + "." + table + ":");
        thisSchema = schema;
        thisTable = table;
        // Resetting the index tracker makes the first index of a new table print its name even if
        // it matches the previous table's last index.
        thisIndex = null;
      }

      String index = r.getString("INDEX_NAME");
      if (!equals(thisIndex, index)) {
        out.println();
        out.print(" " + index + ": ");
        thisIndex = index;
      }

      String column = r.getString("COLUMN_NAME");
      out.print(column + " ");
    }
    out.println();
    r.close();
  }

  /**
   * Method describeIndexes
   * 
   * @throws: IOException, SQLException
   */
  public void describeIndexes() throws IOException, SQLException {
    if (connection == null) {
      out.println("not connected");
      out.println();
      return;
    }

    out.print("table name: ");
    out.flush();
    String table_name = in.readLine().trim();

    out.println();

    DatabaseMetaData meta = connection.getMetaData();
    String catalog = connection.getCatalog();

    if (meta.getDatabaseProductName().startsWith("Oracle")
        || meta.getDatabaseProductName().startsWith("QDB2")) {
      table_name = table_name.toUpperCase();
    }

    ResultSet r = meta.getIndexInfo(catalog, null, table_name, false, true);
    String thisSchema = null;
    String thisTable = null;
    String thisIndex = null;

    while (r.next()) {
      String schema = r.getString("TABLE_SCHEM");
      String table = r.getString("TABLE_NAME");

      // Unlike describe, this loop keeps statistic rows: they open an "index:" heading of their
      // own, but their column is left out below.
      if (!equals(schema, thisSchema) || !equals(table, thisTable)) {
        // A non-null thisIndex means the current output line holds an unfinished index listing, so
        // it is ended before the next table header.
        if (thisIndex != null) {
          out.println();
          thisIndex = null;
        }
        out.println("indexes in " + schema + "." + table + ":");
        thisSchema = schema;
        thisTable = table;
      }

      String index = r.getString("INDEX_NAME");
      if (!equals(index, thisIndex)) {
        if (thisIndex != null) {
          out.println();
        }
        out.print("index: " + index);
        // NON_UNIQUE false marks a unique index.
        if (!r.getBoolean("NON_UNIQUE")) {
          out.print(" (unique)");
        }
        out.print(": ");
        thisIndex = index;
      }

      if (!(r.getInt("TYPE") == DatabaseMetaData.tableIndexStatistic)) {
        out.print(" " + r.getString("COLUMN_NAME"));
      }
    }
    // Ends the last index line, if any index was printed at all.
    if (thisIndex != null) {
      out.println();
    }
    out.println();
    r.close();
  }

  /**
   * Method runscript
   * 
   * @throws: IOException
   */
  public void runscript() throws IOException {
    // Unlike the metadata commands this throws when disconnected, so the caller's catch reports
    // it.
    if (connection == null) {
      out.println("not connected");
      throw new RuntimeException("not connected");
    }

    out.print("script filename: ");
    out.flush();
    String filename = in.readLine().trim();

    runscript(filename);
  }

  public void runscript(String filename) throws IOException {
    if (connection == null) {
      out.println("not connected");
      throw new RuntimeException("not connected");
    }

    // The file is opened before the buffer is cleared, so a missing file throws here and leaves
    // the buffered lines to the caller's handling.
    BufferedReader reader = new BufferedReader(new FileReader(filename));

    int lineno = 0;
    // Each script line goes through interpretLine exactly as if typed, so a script can mix SQL
    // lines with go, clear and other commands; a command that prompts still reads its answers from
    // the reader in, not from the script.
    clear();
    try {
      while (true) {
        String line = reader.readLine();
        if (line == null) {
          // End of file returns directly, so the "script exited" message below prints only when
          // the script stops at an exit line; the finally block still closes the reader.
          return;
        }
        lineno++;
        if (interpretLine(line) == false) {
          break;
        }
      }
      out.println("script exited at line " + lineno);
    } catch (Exception e) {
      // lineno is the 1-based number of the line whose command failed; the rest of the script is
      // skipped.
      out.println("error at line " + lineno);
      showException(e);
    } finally {
      reader.close();
    }
  }

  /**
   * Method go
   * 
   * @throws: IOException, SQLException
   */
  public void go() throws SQLException, IOException {
    // Runs the buffer as a prepared statement and prints its results.
    go(true);
  }

  /**
   * Method gonow
   * 
   * @throws: IOException, SQLException
   */
  public void gonow() throws SQLException, IOException {
    if (connection == null) {
      out.println("not connected");
      throw new RuntimeException("not connected");
    }

    debug("creating statement");
    // A plain Statement makes go(Statement, ...) send the joined SQL text through execute(String)
    // instead of preparing it.
    Statement s = connection.createStatement();
    showWarnings(s.getWarnings());
    s.clearWarnings();

    try {
      go(s, true, null);
    } finally {
      s.close();
    }
  }

  /**
   * Method go
   * 
   * @param: boolean
   * 
   * @throws: IOException, SQLException
   */
  public void go(boolean printResults) throws SQLException, IOException {

    // prepare throws before the try when disconnected, so there is no statement left to close.
    PreparedStatement s = prepare();

    try {
      go(s, printResults, null);
    } finally {
      s.close();
    }
  }

  /**
   * Method goparam
   * 
   * @throws: IOException, SQLException
   */
  public void goparam() throws SQLException, IOException {
    // These names are both the parameter types accepted here and the result column types
    // go(Statement, ...) understands.
    String[] types = {"boolean", "int", "string", "file"};

    PreparedStatement s = prepare();
    Vector streams = new Vector();

    out.print("types available: ");
    for (int i = 0; i < types.length; i++) {
      if (i > 0)
        out.print(", ");
      out.print(types[i]);
    }
    out.println();

    // Parameters are numbered from 1 as JDBC requires; each pass of the outer loop binds the next
    // "?" in order.
    int param = 1;
    while (true) {
      out.println();
      out.println("Parameter " + param);

      // ask for a parameter type until a known one or an empty line is given
      String type;
      while (true) {
        out.print("enter type (return to finish): ");
        out.flush();
        type = in.readLine().trim().toLowerCase();

        // An empty type ends parameter entry and runs the statement; for example typing "int",
        // "42" and then an empty line binds parameter 1 to 42 and executes.
        if (type.equals("")) {
          break;
        }

        int i;
        for (i = 0; i < types.length; i++) {
          if (type.equals(types[i])) {
            break;
          }
        }

        if (i < types.length) {
          break;
        }
        out.println("invalid type, try again");
      }

      if (type.equals("")) {
        out.println();
        out.print("Specify result type (return to skip): ");
        out.flush();
        String resultType = in.readLine().trim().toLowerCase();
        try {
          if (resultType.length() > 0) {
            // Only one result type can be entered, so it applies to the first result column only;
            // the other columns print through getObject.
            String[] resultTypes = {resultType};
            go(s, true, resultTypes);
          } else {
            go(s, true, null);
          }
        } finally {
          // File streams opened for parameters stay open until execution finishes, then are closed
          // along with the statement.
          closeStreams(streams);
          s.close();
        }
        return;
      }

      // ask for a value until one fits the chosen type
      while (true) {
        out.print("enter value: ");
        out.flush();
        // The value is read untrimmed: boolean and int values are trimmed, a string keeps its
        // spaces, and a file value is used as the path exactly as typed.
        String value = in.readLine();

        if ("boolean".equals(type)) {
          value = value.trim().toLowerCase();
          if ("true".equals(value)) {
            s.setBoolean(param, true);
          } else if ("false".equals(value)) {
            s.setBoolean(param, false);
          } else {
            out.println("not a boolean value, try again");
            continue;
          }
        } else if ("int".equals(type)) {
          value = value.trim().toLowerCase();
          try {
            int val = Integer.parseInt(value);
            s.setInt(param, val);
          } catch (NumberFormatException e) {
            out.println("not an integer, try again");
            continue;
          }
        } else if ("string".equals(type)) {
          s.setString(param, value);
        } else if ("file".equals(type)) {
          File f = new File(value);
          if (!f.exists()) {
            out.println("file not found, try again");
            continue;
          }

          InputStream is;
          try {
            is = new FileInputStream(f);
          } catch (IOException e) {
            out.println(e);
            out.println("cannot open file, try again");
            continue;
          }
          streams.addElement(is);
          // The stream is kept in streams so it can be closed after execution, and the file's
          // length is passed as the stream length.
          s.setBinaryStream(param, is, (int) f.length());
        } else {
          throw new RuntimeException("missing type handler");
        }
        // The value loop is left only after a successful bind; each continue above asks again for
        // a value of the same type.
        break;
      }
      param++;
    }
  }

  PreparedStatement prepare() throws SQLException {
    if (connection == null) {
      out.println("not connected");
      throw new RuntimeException("not connected");
    }

    // getSQL joins the buffered lines; an empty buffer gives an empty SQL string, which is handed
    // to the driver as is.
    String sql = getSQL();

    debug("creating statement");
    PreparedStatement s = connection.prepareStatement(sql);
    showWarnings(s.getWarnings());
    s.clearWarnings();

    return s;
  }

  /**
   * Walks every result one execution produced: result sets print as comma-separated rows, while
   * consecutive equal update counts collapse into one line with a repeat count. The loop ends when
   * getUpdateCount returns -1 with no result set pending, which is the JDBC end of results, or
   * after maxResults results.
   */
  void go(Statement s, boolean printResults, String[] resultTypes)
      throws SQLException, IOException {
    debug("calling execute");

    // A plain Statement from gonow executes the typed SQL as it is, without preparing it.
    boolean resultSetIsNext = (s instanceof PreparedStatement) ? ((PreparedStatement) s).execute() : s.execute(getSQL());
    int rowcount;
    showWarnings(s.getWarnings());
    s.clearWarnings();
    // rowsModified holds the last update count seen and rowsModifiedRepeat how many consecutive
    // results had it; a repeat of zero means no update-count line is waiting to be printed.
    int resultCount = 0;
    int rowsModified = 0;
    int rowsModifiedRepeat = 0;

    while (true) {

      if (resultSetIsNext) {
        // A pending update-count line is printed before the result set, so the output stays in
        // execution order.
        if (rowsModifiedRepeat > 0) {
          if (printResults) {
            out.print(rowsModified + " rows modified");
            if (rowsModifiedRepeat > 1) {
              out.print(" (repeated " + rowsModifiedRepeat + " times)");
            }
            out.println();
          }
          rowsModifiedRepeat = 0;
        }

        debug("getting result set");
        ResultSet r = s.getResultSet();
        showWarnings(s.getWarnings());
        s.clearWarnings();

        ResultSetMetaData meta = r.getMetaData();
        int count = meta.getColumnCount();
        if (printResults) {
          // Column names go on one comma-separated line, followed by a "---" separator.
          for (int i = 1; i <= count; i++) {
            out.print(meta.getColumnName(i));
            if (i < count) {
              out.print(",");
            }
          }
          out.println();
          out.println("---");
        }

        // Rows are numbered from 1; the number is used only to name files saved for "file"
        // columns.
        int rowCount = 1;
        while (r.next()) {
          for (int i = 1; i <= count; i++) {

            // Typed reading applies only to the first resultTypes.length columns; any further
            // columns fall through to getObject.
            if (resultTypes != null && i - 1 < resultTypes.length) {
              String type = resultTypes[i - 1];

              if ("boolean".equals(type)) {
                boolean item = r.getBoolean(i);
                if (item) {
                  out.print("true");
                } else {
                  out.print("false");
                }
              } else if ("int".equals(type)) {
                int item = r.getInt(i);
                out.print(item);
              } else if ("string".equals(type)) {
                String item = r.getString(i);
                out.print("'");
                out.print(item);
                out.print("'");
              } else if ("file".equals(type)) {
                InputStream is = r.getBinaryStream(i);
                // Each binary value goes to its own file in the working directory, named by row
                // and column, so row 2, column 1 gives "SQLScript-2-1.dat"; FileOutputStream
                // replaces an existing file of that name.
                String filename = "SQLScript-" + rowCount + "-" + i + ".dat";
                if (is == null) {
                  out.print("NULL");
                } else {
                  try {
                    OutputStream fout = new FileOutputStream(filename);
                    OutputStream bout = new BufferedOutputStream(fout);
                    try {
                      // Copies byte by byte through a buffered stream; both streams are closed in
                      // finally blocks even if the copy fails.
                      int b = is.read();
                      while (b != -1) {
                        bout.write(b);
                        b = is.read();
                      }
                    } finally {
                      bout.close();
                    }
                  } finally {
                    is.close();
                  }
                  out.print("(" + filename + ")");
                }
              } else {
                out.print("(unknown type)");
              }
            } else {
              Object item = r.getObject(i);

              if (printResults) {
                // Null prints as NULL, numbers and booleans print bare, byte arrays print a
                // placeholder, and every other value is quoted using its toString.
                if (item == null) {
                  out.print("NULL");
                } else if (item instanceof Number) {
                  out.print(item.toString());
                } else if (item instanceof Boolean) {
                  out.print(item.toString());
                } else if (item instanceof byte[]) {
                  out.print("(binary)");
                } else {
                  out.print("'");
                  out.print(item.toString());
                  out.print("'");
                }
              }
            }

            if (i < count && printResults) {
              out.print(",");
            }
          }

          if (printResults) {
            out.println();
          }

          // Warnings are printed after each row.
          showWarnings(r.getWarnings());
          rowCount++;
        }

        if (printResults) {
          out.println();
        }
        r.close();
      } else {
        // In this branch the current result is an update count, or -1 when no results remain.
        rowcount = s.getUpdateCount();

        showWarnings(s.getWarnings());
        s.clearWarnings();

        if (rowcount == -1) {
          debug("getUpdateCount returned -1");
          break;
        }

        // A batch of three updates touching 1 row each followed by one touching 4 prints "1 rows
        // modified (repeated 3 times)" and later "4 rows modified". A first count of 0 matches the
        // initial rowsModified and so still counts once.
        if (rowcount == rowsModified) {
          rowsModifiedRepeat++;
        } else {
          if (rowsModifiedRepeat > 0 && printResults) {
            out.print(rowsModified + " rows modified");
            if (rowsModifiedRepeat > 1) {
              out.print(" (repeated " + rowsModifiedRepeat + " times)");
            }
            out.println();
          }
          rowsModified = rowcount;
          rowsModifiedRepeat = 1;
        }
      }

      // Counts every result, set or update count alike; at maxResults the loop stops without
      // calling getMoreResults.
      if (++resultCount == maxResults) {
        break;
      }

      // getMoreResults closes the current result set under JDBC and returns true when the next
      // result is a result set.
      resultSetIsNext = s.getMoreResults();

      showWarnings(s.getWarnings());
      s.clearWarnings();
    }

    // Prints any update-count run still pending after the loop ends.
    if (rowsModifiedRepeat > 0) {
      if (printResults) {
        out.print(rowsModified + " rows modified");
        if (rowsModifiedRepeat > 1) {
          out.print(" (repeated " + rowsModifiedRepeat + " times)");
        }
        out.println();
      }
      rowsModifiedRepeat = 0;
    }

    if (resultCount == maxResults && printResults) {
      out.println("stopped reading after " + maxResults + " result sets");
    }

    showWarnings(s.getWarnings());
    s.clearWarnings();
    debug("closing statement");
    // Callers also close the statement in their finally blocks; under JDBC, closing an already
    // closed Statement has no effect.
    s.close();
  }

  /**
   * Method runloadtest Executes a SQL command repeatedly in a multithreaded
   * environment. For use in performance testing/tuning of a database server.
   * 
   * @throws: IOException, NumberFormatException, InterruptedException,
   *          SQLException
   */
  public void runloadtest() throws IOException, NumberFormatException,
      SQLException, InterruptedException {
    if (connection == null) {
      out.println("not connected");
      out.println();
      return;
    }

    out.print("number of threads: ");
    out.flush();
    // Both numbers are parsed from a whole trimmed line; anything else throws
    // NumberFormatException, which the caller reports.
    int threadCount = Integer.parseInt(in.readLine().trim());

    out.print("number of seconds to run: ");
    out.flush();
    int testDuration = Integer.parseInt(in.readLine().trim());

    String query = getSQL();

    JDBCLoadTester[] t = new JDBCLoadTester[threadCount];

    out.println();
    out.println("starting up...");
    out.flush();
    for (int i = 0; i < threadCount; i++) {
      // Every tester gets the same connection and the same query text, and one is started every
      // 100 ms so they do not all begin at once.
      t[i] = new JDBCLoadTester(connection, query);
      t[i].start();
      Thread.sleep(100);
    }
    out.println("waiting for warmup...");
    out.flush();
    // Two seconds pass before the measured window begins.
    Thread.sleep(2000);

    out.println("starting test...");
    out.flush();
    // Each thread's count is read once before the timed window and again after it; only the later
    // readings are printed and summed.
    for (int i = 0; i < threadCount; i++)
      t[i].getCount();

    Thread.sleep(testDuration * 1000);

    out.println();
    int totalhits = 0;
    for (int i = 0; i < threadCount; i++) {
      int hits = t[i].getCount();
      out.println("thread[" + i + "] got " + hits + " hits");
      totalhits += hits;
    }
    out.println("total hits = " + totalhits);

    NumberFormat f = NumberFormat.getNumberInstance();
    f.setMaximumFractionDigits(1);

    // The rate is total hits divided by the seconds requested and formatted with at most one
    // fraction digit, so 455 hits over 30 seconds prints 15.2.
    double hitrate = (double) totalhits / testDuration;
    out.println("queries/second = " + f.format(hitrate));

    out.println();
    out.println("stopping threads...");
    out.flush();
    // stop is called on every tester in two separate passes.
    for (int i = 0; i < threadCount; i++)
      t[i].stop();
    for (int i = 0; i < threadCount; i++) { // make sure the threads stop
      t[i].stop();
    }
  }

  public void schemaDiff() throws IOException, SQLException {
    if (connection == null) {
      out.println("not connected");
      out.println();
      return;
    }

    out.print("name of XML file to compare to: ");
    out.flush();
    String filename = in.readLine().trim();

    schemaDiff(filename);
  }

  /**
   * Builds a Schema from the XML file, constructs a SchemaChange from the live connection and that
   * schema, and writes its XML to the console writer. This overload, like writeSchema(String),
   * does not check the connection itself; the prompting versions do.
   */
  public void schemaDiff(String filename) throws IOException, SQLException {
    Schema s = new Schema(new File(filename));
    SchemaChange c = new SchemaChange(connection, s);
    c.writeXML(out);
  }

  public void writeSchema() throws IOException, SQLException {
    if (connection == null) {
      out.println("not connected");
      out.println();
      return;
    }

    out.print("file to write XML to: ");
    out.flush();
    String filename = in.readLine().trim();

    writeSchema(filename);
  }

  public void writeSchema(String filename) throws IOException, SQLException {
    // The output file is created or truncated before the schema is read from the connection, and
    // it is closed in finally even if reading or writing fails.
    FileOutputStream fout = new FileOutputStream(filename);
    try {
      Schema s = new Schema(connection);
      s.writeXML(fout);
    } finally {
      fout.close();
    }
  }

  /**
   * Lines are joined with a line break, so "select *" and "from t" become "select *\nfrom t".
   */
  public String getSQL() {
    StringBuffer sql = new StringBuffer();
    for (Enumeration e = buf.elements(); e.hasMoreElements();) {
      String line = (String) e.nextElement();
      // The separator goes only between lines, so one buffered line gives exactly that line and an
      // empty buffer gives an empty string.
      if (sql.length() > 0)
        sql.append('\n');
      sql.append(line);
    }

    return sql.toString();
  }

  /**
   * Follows the getNextWarning chain; a null argument prints nothing, so callers can pass
   * getWarnings() straight in.
   */
  void showWarnings(SQLWarning w) {
    while (w != null) {
      showSQLException(w);
      w = w.getNextWarning();
    }
  }

  /**
   * Prints the exception's toString followed by its SQLState and vendor error code when present,
   * with a code of 0 treated as absent; no line break is added here.
   */
  void showSQLException(SQLException e) {
    if (debug) {
      e.printStackTrace(out);
      return;
    }

    out.print(e);
    String state = e.getSQLState();
    int code = e.getErrorCode();

    if (state != null) {
      out.print(" SQLState: " + state);
    }
    if (code != 0) {
      out.print(" ErrorCode: " + code);
    }
  }

  /**
   * Prints the message with a "debug: " prefix, and only in debug mode.
   */
  void debug(String s) {
    if (debug) {
      out.println("debug: " + s);
    }
  }

  /**
   * Null-safe string comparison: two nulls are equal, while null and non-null never are.
   */
  private static boolean equals(String s1, String s2) {
    if (s1 == null && s2 == null)
      return true;
    if (s1 != null && s1.equals(s2))
      return true;
    return false;
  }

  /**
   * Maps the DatabaseMetaData nullability constants to short names; any other value gives "???".
   */
  private static String nullableToString(int nullable) {
    if (nullable == DatabaseMetaData.columnNoNulls)
      return "NoNulls";
    if (nullable == DatabaseMetaData.columnNullable)
      return "Nullable";
    if (nullable == DatabaseMetaData.columnNullableUnknown)
      return "NullableUnknown";
    return "???";
  }

  /**
   * Closes each stream, ignoring a failed close so the remaining streams are still closed.
   */
  private static void closeStreams(Vector streams) {
    for (Enumeration e = streams.elements(); e.hasMoreElements();) {
      try {
        ((InputStream) e.nextElement()).close();
      } catch (IOException ex) {
        // nothing more can be done with a stream that fails to close
      }
    }
  }

  /**
   * Returns a copy of the arguments without the first one, so {"-debug", "url"} becomes {"url"};
   * main calls it only when at least one argument exists.
   */
  private static String[] shift(String[] args) {
    String[] newargs = new String[args.length - 1];
    System.arraycopy(args, 1, newargs, 0, newargs.length);
    return newargs;
  }
}
