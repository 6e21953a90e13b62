/*
 * Creates, upgrades, verifies, dumps, drops or scripts the database tables described by an XML
 * schema file, across one or more connection pools. At construction it builds a map of
 * ConnectionConfig objects keyed by service name from properties.txt and system properties, and
 * that map always holds a "default" entry. Each public operation first calls configureSchemas so
 * that every config has a schema path. It then visits each config in turn: it connects, loads the
 * file schema, adapts it to the database dialect, and acts on it. An upgrade runs in a fixed
 * order: references, conversion validation, new tables, preconversions, table alterations, post
 * conversions, and finally the schema version write. main lets the constructor consume the leading
 * --options, then reads a command word and an optional schema file argument.
 */
package com.ixrotia.sql.tools;

import com.ixrotia.common.Installation;
import com.ixrotia.common.Props;
import com.ixrotia.sql.SQLConnection;
import com.ixrotia.sql.SQLConnectionManager;
import com.ixrotia.sql.SQLScriptMaker;
import com.ixrotia.sql.adapters.GenericConnection;
import com.ixrotia.sql.schema.Column;
import com.ixrotia.sql.schema.ColumnBuilder;
import com.ixrotia.sql.schema.ConnectionConfig;
import com.ixrotia.sql.schema.Schema;
import com.ixrotia.sql.schema.SchemaBuilder;
import com.ixrotia.sql.schema.SchemaBuilderException;
import com.ixrotia.sql.schema.SchemaConfig;
import com.ixrotia.sql.schema.Table;
import com.ixrotia.sql.schema.TableBuilder;
import com.ixrotia.sql.schema.XMLTableFilter;
import com.ixrotia.sql.schema.changes.ColumnAlteredChange;
import com.ixrotia.sql.schema.changes.SchemaChange;
import com.ixrotia.sql.schema.changes.TableAlteredChange;
import com.ixrotia.sql.schema.conversions.ConversionException;
import com.ixrotia.sql.schema.conversions.ConversionManager;
import com.garderen.portal.log.LogWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

public class TableInstaller {
    /**
     * Only initConversions writes to this logger; every other message goes to the PrintWriter
     * passed into each operation.
     */
    private static final LogWrapper LOG = new LogWrapper(TableInstaller.class, "com.ixrotia.sql.tools");
    /**
     * Path of the master schema XML. It stays null after the command-line constructor until main
     * calls setSchemaFile. configureSchemas derives each pool's schema path from it, and
     * loadArchivedSchema looks for the archive directory next to it.
     */
    private String fullSchemaFilename;
    /**
     * Keys are service names such as "default", "sqluser" or names found in system properties, and
     * values are their ConnectionConfig objects. The map is built once per instance, and the JDBC
     * setters below change only its "default" entry.
     */
    private final Map connectionConfigMap;
    /**
     * Set after loadDistributedSchema has split the master file, so the split runs at most once
     * per instance even though every operation calls configureSchemas.
     */
    private boolean distributedSchemaLoaded;

    /**
     * Thrown for a bad command line or a bad upgrade answer; main catches it and prints the
     * message followed by the usage text.
     */
    static class UsageException extends Exception {
        UsageException(String msg) {
            super(msg);
        }
        /**
         * Flushes at the end because main's writer wraps System.out without auto-flush.
         */
        void printUsage(PrintWriter out) {
            out.println(this.getMessage());
            out.println();
            out.println("Usage: java TableInstaller OPTIONS " +
                        "(create|upgrade|verify|dump|drop|makescript) schema");
            out.println("Options:");
            out.println("  --jdbc-url=URL");
            out.println("  --driver=CLASSNAME");
            out.println("  --user=USERNAME");
            out.println("  --password=PASSWORD");
            out.println("  (If --jdbc-url is not specified, options "+
                        "default to properties.txt)");
            out.println();
            out.flush();
        }
    }

    /**
     * Resolves to dbSetup/tables.xml under Installation.system_dir, with the platform file
     * separator; main falls back to it when no schema file argument is given.
     */
    private static String getDefaultSchemaFilename() {
            return Installation.system_dir + File.separator + "dbSetup" + File.separator + "tables.xml";
    }

    /**
     * Uses the pool settings from properties as they are and points at the default schema file.
     */
    public TableInstaller() {

        this.connectionConfigMap = loadConnectionConfigMap();
        this.distributedSchemaLoaded = false;

        // The ConversionManager built here is not kept; upgrades build their own in
        // initConversions.
        new ConversionManager(this.connectionConfigMap);

        setSchemaFilename(getDefaultSchemaFilename());
    }

    /**
     * Consumes leading --options from the mutable args list so that main then finds the command at
     * index 0. Recognised options are removed, which shifts the next element into slot i, so i
     * advances only past unknown options; the loop stops at the first element without "--".
     * Example: ["--user=sa","--foo","create"] sets the user, keeps "--foo" at index 0 and stops at
     * "create". main then reads "--foo" as the command and reports an unknown option.
     */
    TableInstaller(List args) throws UsageException {
        this.connectionConfigMap = loadConnectionConfigMap();
        this.distributedSchemaLoaded = false;
        int i = 0;
        while (i < args.size()) {
            String arg = (String) args.get(i);
            if (!arg.startsWith("--")) {
                break;
            }
            String key = null;
            String value = null;
            int eq = arg.indexOf("=");
            // eq > 2 demands at least one key character before "=". "--=x" therefore becomes key
            // "=x", and "--driver" with no "=" passes a null value to its setter.
            if (eq > 2) {
                key = arg.substring(2, eq);
                value = arg.substring(eq + 1);
            } else {
                key = arg.substring(2);
                value = null;
            }
            if ("driver".equals(key)) {
                setDriverClassName(value);
                args.remove(i);
            } else if ("jdbc-url".equals(key)) {
                setJDBCURL(value);
                args.remove(i);
            } else if ("user".equals(key)) {
                setJDBCUsername(value);
                args.remove(i);
            } else if ("password".equals(key)) {
                setJDBCPassword(value);
                args.remove(i);
            } else {
                i++;
            }
        }
        // getJDBCURL reads the default pool's config, so a URL loaded from properties.txt
        // satisfies this check even without --jdbc-url, which matches the usage note.
        if (this.getJDBCURL() == null ||
            this.getJDBCURL().trim().equals("")) {
            throw new UsageException("--jdbc-url not specified");
        }
    }

    public TableInstaller(String driverClassName, String jdbcURL,
                          String jdbcUsername, String jdbcPassword,
                          String schemaFilename)
        throws SQLException, IOException
    {
        // The four values given here override only the default pool's loaded settings; other pools
        // keep their values from properties.
        this.connectionConfigMap = loadConnectionConfigMap();
        this.distributedSchemaLoaded = false;
        this.setDriverClassName(driverClassName);
        this.setJDBCURL(jdbcURL);
        this.setJDBCUsername(jdbcUsername);
        this.setJDBCPassword(jdbcPassword);
        this.setSchemaFilename(schemaFilename);
    }

    public String getSchemaFilename() {
        return this.fullSchemaFilename;
    }

    public synchronized void setSchemaFilename(String filename) {
        this.fullSchemaFilename = filename;
    }

    /**
     * Builds a Schema from the file only so that an unreadable file raises IOException now; the
     * built schema is not kept.
     */
    public synchronized void openSchema(String filename) throws IOException {
        this.setSchemaFilename(filename);
        new Schema(filename);
    }

    /**
     * Each JDBC getter and setter below delegates to the "default" entry of connectionConfigMap,
     * so none of them affects the other pools.
     */
    public String getDriverClassName() {
        return this.getDefaultConfig().getDriver();
    }

    public void setDriverClassName(String name) {
        this.getDefaultConfig().setDriver(name);
    }

    public String getJDBCURL() {
        return this.getDefaultConfig().getUrl();
    }

    public void setJDBCURL(String url) {
        this.getDefaultConfig().setUrl(url);
    }

    public String getJDBCUsername() {
        return this.getDefaultConfig().getUser();
    }

    public void setJDBCUsername(String username) {
        this.getDefaultConfig().setUser(username);
    }

    public String getJDBCPassword() {
        return this.getDefaultConfig().getPassword();
    }

    public void setJDBCPassword(String password) {
        this.getDefaultConfig().setPassword(password);
    }

    /**
     * Prints progress, loads the driver class only when the config names one, then opens the
     * connection. On SQLException it prints "failed" and rethrows, so the caller's catch reports
     * the cause. The caller owns the returned connection and calls done() on it, usually in a
     * finally block.
     */
    private SQLConnection connect(ConnectionConfig config, PrintWriter out)
        throws SQLException
    {
        try {
            out.print("connecting to database " + config.getUrl() +
                      "...");
            out.flush();
            if (config.getDriver() != null) {
                SQLConnectionManager.loadDriver(config.getDriver());
            }
            SQLConnection result =
                SQLConnectionManager.getSQLConnection(config.getUrl(),
                                                      config.getUser(),
                                                      config.getPassword());
            out.println("done");
            out.flush();
            return result;
        } catch (SQLException e) {
            out.println("failed");
            out.flush();
            throw e;
        }
    }

    /**
     * The argument list is not read; the call is the same as createTables(out).
     */
    void createTables(List args, PrintWriter out) throws UsageException {
        this.createTables(out);
    }

    /**
     * Always requires the version write, unlike the package-level overload.
     */
    public boolean createTables(PrintWriter out) {
        return this.createTables(out, true);
    }


    /**
     * Runs in three passes. It first checks every pool for existing tables and stops before
     * creating anything if any pool has some. It then creates tables for each pool whose schema
     * file exists, stopping at the first failure. Finally it writes the schema version into the
     * default pool. With requireVersion false the version write is skipped but still connects and
     * loads the schema.
     */
    boolean createTables(PrintWriter out, boolean requireVersion) {
        try {
            this.configureSchemas();
        } catch (Exception e) {
            out.println(e);
            return(false);
        }

        Iterator it = this.connectionConfigMap.values().iterator();
        while (it.hasNext()) {
            ConnectionConfig config = (ConnectionConfig) it.next();
            // anyExistingTables returns false when it cannot connect, so a connection problem does
            // not stop this pass; the error shows up again in the creation pass.
            if (this.anyExistingTables(config, out)) {
                return false;
            }
        }

        Iterator i = this.connectionConfigMap.values().iterator();
        while (i.hasNext()) {
            ConnectionConfig config = (ConnectionConfig) i.next();
            // Only pools whose schema file exists on disk are touched, so a service whose filtered
            // file was not produced is skipped, not failed.
            if (new File(config.getSchemaPath()).exists()) {
                if (!this.createTables(config, out)) {
                    return false;
                }
            }
        }

        // The version goes only to the default pool, which holds the version table named by the
        // schema.
        if(!this.saveSchemaVersion(this.getDefaultConfig(),out,requireVersion)) {
            return false;
        }

        out.println("done installing tables");
        out.flush();
        return true;
    }

    /**
     * With more than one pool the master file is split per service; with only the default pool,
     * that pool uses the master file directly. This must run before any step reads getSchemaPath,
     * which is why every public operation starts with it.
     */
    private void configureSchemas() throws IOException, SchemaBuilderException {
        if (this.connectionConfigMap.size() > 1) {
            this.loadDistributedSchema(this.fullSchemaFilename);
        } else {
            this.getDefaultConfig().setSchemaPath(this.fullSchemaFilename);
        }
    }

    private ConnectionConfig getDefaultConfig() {
        return (ConnectionConfig) this.connectionConfigMap.get("default");
    }

    /**
     * Connects, loads and adapts the schema, creates all tables, then adds foreign keys. The keys
     * come last so every referenced table already exists. Any exception is printed with its stack
     * trace and gives false, and done() runs in finally either way.
     */
    private boolean createTables(ConnectionConfig config, PrintWriter out) {
        Schema schema = null;
        SQLConnection conn = null;
        try {
            conn = this.connect(config, out);
            schema = this.loadSchema(config.getSchemaPath(), out);
            out.print("adapting file schema to database...");
            out.flush();
            schema = this.adaptSchemaToDatabase(conn, schema);
            out.println("done");
            this.createTables(schema.getTables(), conn, out);
            this.addKeyReferences(schema, conn, out);
        } catch (Exception e) {
            out.println();
            e.printStackTrace(out);
            return false;
        } finally {
            out.flush();
            if (conn != null) {
                conn.done();
            }
        }
        return(true);
    }

    /**
     * Tables are created in array order; an SQLException stops the loop and leaves the tables
     * already created in place.
     */
    private void createTables(Table[] tables,
                              SQLConnection connection,
                              PrintWriter out)
        throws SQLException
    {
        out.println("Creating tables:");
        out.flush();
        for (int i = 0; i < tables.length; i++) {
            out.print(" " + tables[i].getName() + "...");
            out.flush();
            connection.createTable(tables[i]);
            out.println("done");
            out.flush();
        }
        out.println("table creation done");

        out.flush();
    }

    /**
     * Prints the DDL instead of running it. It still connects to each pool because both the script
     * maker and the adapted schema depend on the live connection's dialect.
     */
    void makeCreateTablesScript(PrintWriter out) {
        try {
            this.configureSchemas();
        } catch (Exception e) {
            out.println(e);
            return;
        }

        Iterator i = this.connectionConfigMap.values().iterator();
        while (i.hasNext()) {
            ConnectionConfig config = (ConnectionConfig) i.next();
            if (new File(config.getSchemaPath()).exists()) {
                this.makeCreateTablesScript(config, out);
            }
        }
    }

    private void makeCreateTablesScript(ConnectionConfig config,
                                        PrintWriter out) {
        Schema schema = null;
        SQLConnection con = null;
        try {
            schema = this.loadSchema(config.getSchemaPath(),out);
            con = this.connect(config,out);
            out.print("adapting file schema to database...");
            out.flush();
            schema = this.adaptSchemaToDatabase(con, schema);
            out.println("done");
            SQLScriptMaker maker = con.getScriptMaker();
            out.print(maker.makeCreateAllScript(schema));
            out.flush();
        } catch (Exception e) {
            out.println();
            e.printStackTrace(out);
        } finally {
            out.flush();
            if (con != null) {
                con.done();
            }
        }
    }

    /**
     * A non-blank system property com.garderen.portal.tableupgrade.flag answers the prompt: YES or
     * NO, in any case. Any other value is a usage error. At the prompt, "cancel" does nothing.
     */
    void upgradeTables(BufferedReader in, PrintWriter out)
        throws UsageException, IOException
    {
        // The property is trimmed before the blank test and before the YES/NO comparison, so " yes
        // " counts as YES.
        String saveCustomerSchemaStr = System.getProperty("com.garderen.portal.tableupgrade.flag");
        if (saveCustomerSchemaStr != null && !"".equals(saveCustomerSchemaStr.trim())) {
            if ("YES".equalsIgnoreCase(saveCustomerSchemaStr.trim())) {
                upgradeTables(out, true);
            } else if ("NO".equalsIgnoreCase(saveCustomerSchemaStr.trim())){
                upgradeTables(out, false);
            } else {
                throw new UsageException("upgrade: wrong property for [com.garderen.portal.tableupgrade.flag] :" + saveCustomerSchemaStr);
            }
        } else {
            String msg = " Installer will upgrade existing tables to the new version. All custom \n modifications to the existing version schema will be lost. Do you \n want to save these modifications in the new schema?  (yes or no or cancel) > ";
            out.print(msg);
            out.flush();
            String response = in.readLine();
            // End of input at the prompt (readLine returns null) ends the command quietly, like
            // "cancel".
            if (response == null) {
                return;
            }
            // Answers are lower-cased and trimmed, so "Yes " counts as yes; any answer other than
            // the three words is a usage error.
            if ("yes".equals(response.toLowerCase().trim())) {
                upgradeTables(out, true);
            } else if ("no".equals(response.toLowerCase().trim())) {
                upgradeTables(out, false);
            } else if ("cancel".equals(response.toLowerCase().trim())) {
                ;
            } else {
                throw new UsageException("upgrade: wrong arguments");
            }
        }
    }

    /**
     * Each step must succeed before the next runs, and the first failure returns false. Steps
     * already applied to some pools stay applied. false is also returned when nothing needs
     * upgrading, so a caller cannot tell that case from a failure by the result alone.
     * keepCustomerColumns decides whether extra database columns not dropped by the product's own
     * schema change survive the alteration.
     */
    public boolean upgradeTables(PrintWriter out, boolean keepCustomerColumns) {
        try {
            this.configureSchemas();
        } catch (Exception e) {
            out.println(e);
            return(false);
        }

        String oldVersion;
        try {
            // The old version comes from the default pool. It is read from the version table, or
            // deduced from the database when the table yields no config.
            oldVersion = this.readOldSchemaVersion(this.getDefaultConfig(),out);
        } catch (Exception e) {
            out.println(e.getMessage());
            return false;
        }
       
        Schema newSchema = null;
        try {
            // A null writer suppresses loadSchema's progress output; the schema is loaded here
            // only to read the target version.
            newSchema = this.loadSchema(this.getDefaultConfig().getSchemaPath(),null);
        } catch (Exception e) {
            out.println(e.getMessage());
            return false;
        }

        String newVersion = newSchema.getSchemaConfig().getVersion();
        Iterator it = this.connectionConfigMap.values().iterator();
        while (it.hasNext()) {
            ConnectionConfig config = (ConnectionConfig) it.next();
            try {
                // References are upgraded on every pool before any conversion or table change.
                this.upgradeReferences(config, out);
            } catch (Exception e) {
                out.println(e);
                return false;
            }
        }

        // initConversions returns null both when conversion.xml is missing and when init fails,
        // and the upgrade stops in either case.
        ConversionManager cman = this.initConversions(out, oldVersion);
        if (cman == null) return false;		
		
        // Validation runs before any table is created or altered.
        if (!cman.executeValidation()) {
            return false;
        }
		
        boolean hasModifiedTables = false;
        Iterator i = this.connectionConfigMap.values().iterator();
        while (i.hasNext()) {
            ConnectionConfig config = (ConnectionConfig) i.next();
            // Uses |= and not ||, so createNewTables runs for every pool even after one has
            // already reported changes. Missing tables are therefore created on all pools before
            // preconversions.
            hasModifiedTables |= this.createNewTables(config, oldVersion, out);
        }

        // Example: if no pool has altered tables or new tables carrying references, and the file
        // version equals the database version, the upgrade ends here. Tables created just above
        // stay created.
        if (!hasModifiedTables && newVersion.equals(oldVersion)) {
            out.println("No table to modify. Rest of upgrade NOT REQUIRED");
            return false;
        }

        try {
            // Preconversions run after new tables exist but before any existing table is altered.
            if (!cman.executePreConversions()) {
                out.println("preconversion FAILED");
                return false;
            }
        } catch (ConversionException ce) {
            out.println(ce.getMessage());
            out.println("preconversion FAILED");
            return false;
        }

        Iterator it1 = this.connectionConfigMap.values().iterator();
        while (it1.hasNext()) {
            ConnectionConfig config = (ConnectionConfig) it1.next();
            // Pools are altered one after another; a failure on one pool leaves the pools already
            // altered as they are.
            if (!this.upgradeModifiedTables(config,oldVersion,keepCustomerColumns,out)) {
                out.println("automatic table conversions FAILED");
                return false;
            }
        }

        if (cman.hasPostConversions()) {
            try {
		// A false result here only prints a message; the startup property below is set only when a
		// ConversionException is thrown.
		if (!cman.executePostConversions()) {
                    out.println("post conversions FAILED");
                    return false;
                }
            } catch (ConversionException ce) {
                out.println(ce);
                Throwable cause = ce.getCause();
                if (cause != null) out.println("caused by: " + cause);
                out.println("post conversions FAILED");
                // Sets this system property to "false" before returning, but only on this
                // exception path.
                System.setProperty(ConversionManager.PORTAL_UPGRADE_SYSTEM_STARTUP_ENABLED, "false");
                return false;
            }
        }
        
        // Written last and only after every step succeeded, so after a failed upgrade the database
        // still reports the old version on the next attempt.
        if (!this.saveSchemaVersion(this.getDefaultConfig(),out,true)) {
            return false;
        }
        
        out.println("Tables upgraded successfully");
        out.flush();
        return true;
    }

    void upgradeReferences(ConnectionConfig config, PrintWriter out)
        throws SQLException
    {
        // An SQLException from connect propagates before the try block, since there is then no
        // connection to hand back.
        SQLConnection conn = this.connect(config,out);
        out.print("upgrading references...");
        out.flush();
        try {
            conn.upgradeReferences();
        } finally {
            conn.done();
        }
        out.println("done");
    }

    /**
     * Loads the file schema only to learn the version table's name, then reads the version stored
     * in the database.
     */
    private String readOldSchemaVersion(ConnectionConfig config, PrintWriter out)
        throws SQLException, IOException
    {
        SQLConnection conn = this.connect(config,out);
        try {
            Schema schema = this.loadSchema(config.getSchemaPath(),out);
            out.print("Reading the old schema version from the database...");
            out.flush();
            SchemaConfig sconfig = conn.getSchemaConfig(schema.getVersionTableName());
            if (sconfig == null) {
                sconfig = conn.deduceSchemaConfig();
            }
            
            String version = sconfig.getVersion();
            out.println(version);
            out.flush();
            // Example: a database whose version row reads "0.0", or one whose deduced config gives
            // no version, fails here; the caller prints the message and stops the upgrade.
            if (version==null ||version.trim().equals("")||"0.0".equals(version)){
                throw new SQLException("Could not identify existing DB version in the database. It could be because of some old 'INCOMPLETE' upgrade.");
            }
            return version;
        } finally {
            conn.done();
        }
    }

    /**
     * Diffs the adapted file schema against the live database and creates the tables the database
     * lacks. It returns true when existing tables differ, or when a new table imports or exports
     * key references. On an exception it prints the error and returns the flag computed so far, so
     * the upgrade carries on.
     */
    boolean createNewTables(ConnectionConfig config, String oldVersion, PrintWriter out) {
        boolean hasModifiedTables = false;
        Schema newSchema = null;
        SQLConnection connection = null;
        try {
            newSchema = this.loadSchema(config.getSchemaPath(),out);
            connection = this.connect(config,out);
            out.print("adapting file schema to database...");
            out.flush();
            newSchema = this.adaptSchemaToDatabase(connection, newSchema);
            out.println("done");
            out.print("loading database schema...");
            out.flush();
            SchemaChange change = new SchemaChange(connection, newSchema);
            out.println("done");
            out.flush();
            Table[] newTables = change.getNewTables();
            // The result of this call is not kept.
            change.getOldTables();
            List alteredTables = change.getOldAlteredTables();
            if(alteredTables.size()>0) hasModifiedTables = true;

            if (newTables.length == 0) {
                out.println("There are no new tables.");
            } else {
                // Checked only when no existing table is altered. A new table that references, or
                // is referenced by, other tables counts as a modification, so the upgrade
                // continues even when the versions match.
                if (!hasModifiedTables) {
                    for(int i=0;i<newTables.length;i++) {
                        List tempList1 = newTables[i].getExportedReferences();
                        List tempList2 = newTables[i].getReferences();
                        if(tempList1.size()>0 || tempList2.size()>0){
                            hasModifiedTables = true;
                            break;
                        }
                    }
                }
            }
            this.createTables(newTables, connection, out);
            // set version number
            Table versionTable = newSchema.getTable(newSchema.getVersionTableName());
            // When the version table itself has just been created, it is seeded with the old
            // version. The database then records the version it actually holds until
            // saveSchemaVersion writes the new one at the end.
            if (versionTable != null && Arrays.asList(newTables).contains(versionTable)) {
                SchemaConfig oldConfig = new SchemaConfig();
                oldConfig.setVersion(oldVersion);
                connection.setSchemaConfig(oldConfig, newSchema.getVersionTableName());
            }
        } catch (Exception e) {
            out.println(e);
            e.printStackTrace(out);
        } finally {
           out.flush();
            if (connection != null) {
                connection.done();
                out.println("Connection closed");
            }
        }
        return hasModifiedTables;
    }

    /**
     * Reads dbSetup/conversion.xml under Installation.system_dir and prepares conversions from the
     * old version onward. A missing file logs a warning and any other error is logged; both give
     * null. The writer is attached only to a manager that initialised without error.
     */
    private ConversionManager initConversions(PrintWriter out, String oldVersion) {
        ConversionManager conversionManager = null;
        conversionManager = new ConversionManager(this.connectionConfigMap);
        try {
            File file = new File(Installation.system_dir,
                                 "dbSetup" + File.separator + "conversion.xml");

            conversionManager.init(file.getPath(), oldVersion);
        } catch (FileNotFoundException fnfe) {
            LOG.warning("[SQL] TableInstaller.initConversions conversion.xml file not found.");
            out.println("conversion.xml file not found, no custom conversions");
            out.flush();
            conversionManager = null;
        } catch (Exception e) {
            LOG.error("[SQL] TableInstaller.initConversions error initializing ConversionManager.", e);
            out.println(e.getMessage());
            out.flush();
            conversionManager = null;
        }
        if (conversionManager != null) conversionManager.setPrintWriter(out);
        return conversionManager;
     }

    /**
     * Builds two diffs. databaseChanges compares the live database with the new file schema and
     * says what must change. officialChanges compares the archived schema for the old version with
     * the new one and says what the product itself changed; it is null when no archive exists.
     * assertCanUpgrade runs before anything is altered. The method returns true when no table
     * needs altering and false on any exception.
     */
    boolean upgradeModifiedTables(ConnectionConfig config,
                                String oldSchemaVersion,
                                boolean keepCustomerColumns,
                                PrintWriter out)
    {
        Schema newSchema = null;
        Schema archivedSchema = null;
        SQLConnection connection = null;
        try {
            newSchema = this.loadSchema(config.getSchemaPath(),out);
            connection = this.connect(config,out);
            out.print("adapting file schema to database...");
            out.flush();
            newSchema = this.adaptSchemaToDatabase(connection, newSchema);
            out.println("done");
            // With no archive, officialChanges stays null and getOfficiallyDroppedColumns returns
            // an empty list. Every extra database column then counts as a customer column when
            // columns are kept.
            archivedSchema = this.loadArchivedSchema(out, oldSchemaVersion);
            if (archivedSchema != null) {
            out.print("adapting archived schema to database...");
                out.flush();
                archivedSchema =
                    this.adaptSchemaToDatabase(connection, archivedSchema);
                out.println("done");
            }
            out.print("Calculating schema differences...");
            out.flush();
            SchemaChange databaseChanges =
                new SchemaChange(connection, newSchema);
            SchemaChange officialChanges = null;
            if (archivedSchema != null) {
                officialChanges =
                    new SchemaChange(archivedSchema, newSchema,
                                     connection.getChangeTolerences());
            }
            out.println("done");
            out.flush();
            // Throws when any planned alteration is refused, so no table on this pool is touched
            // unless all of them can be altered.
            this.assertCanUpgrade(connection,databaseChanges, out);
            
            TableAlteredChange[] altered =
                databaseChanges.getTableAlteredChanges();
            if (altered.length == 0) {
                out.println("No tables to modify.");
                return true;
            }
             
            return(this.upgradeModifiedTables(connection,
                                        databaseChanges, officialChanges,
                                        keepCustomerColumns,
                                        out));
        } catch (Exception e) {
            out.println(e);
            e.printStackTrace(out);
            return(false);
        } finally {
            out.flush();
            if (connection != null) {
                connection.done();
            }
            out.println("Connection closed");
        }
    }

    /**
     * Asks the connection about every alteration and prints all the refusal reasons before
     * throwing, so the user sees every blocking table at once.
     */
    private void assertCanUpgrade(SQLConnection conn,
                                  SchemaChange schemaChange,
                                  PrintWriter out)
        throws SQLException
    {
        TableAlteredChange[] changes =
            schemaChange.getTableAlteredChanges();
        boolean failed = false;
        for (int i = 0; i < changes.length; i++) {
            String reason = conn.getAlterTableError(changes[i]);
            if (reason != null) {
                out.println("can't upgrade " + changes[i].getOldName() + ": " +
                            reason);
                failed = true;
            }
        }
        if (failed) {
            throw new SQLException("assertCanUpgrade: failed");
        }
    }

    void verifyTables(List args, PrintWriter out) throws UsageException {
        this.verifyTables(out);
    }

    /**
     * The per-pool result of verifyTables is printed but not returned here; callers that need it
     * use the table-group overload.
     */
    public void verifyTables(PrintWriter out) {
        try {
            this.configureSchemas();
        } catch (Exception e) {
            out.println(e);
            return;
        }

        Iterator i = this.connectionConfigMap.values().iterator();
        while (i.hasNext()) {
            ConnectionConfig config = (ConnectionConfig) i.next();
            if (new File(config.getSchemaPath()).exists()) {
                this.verifyTables(config, out);
            }
        }
    }

    /** Returns true if there is no schema difference found else false */
    private boolean verifyTables(ConnectionConfig config, PrintWriter out) {
        // Starts false so that any exception reports the schema as incorrect.
        Schema newSchema = null;
        SQLConnection connection = null;
        boolean isSchemaCorrect = false;
        try {
            newSchema = this.loadSchema(config.getSchemaPath(),out);
            connection = this.connect(config,out);
            out.print("adapting file schema to database...");
            out.flush();
            newSchema = this.adaptSchemaToDatabase(connection, newSchema);
            out.println("done");
            out.print("loading schema from database...");
            out.flush();
            SchemaChange change = new SchemaChange(connection, newSchema);
            out.println("done");
            out.flush();
            out.flush();
            // printSchemaChanges returns true when differences exist, so its result is negated.
            isSchemaCorrect = !(this.printSchemaChanges(change, out));
        }catch (Exception e) {
            out.println(e.getMessage());
            e.printStackTrace(out);
        }finally{
            out.flush();
            if (connection != null) {
                connection.done();
                out.println("Connection closed");
            }
        }
    return isSchemaCorrect;
    }

    public void dumpTables(PrintWriter out) {
        try {
            this.configureSchemas();
        } catch (Exception e) {
            out.println(e);
            return;
        }

        Iterator i = this.connectionConfigMap.values().iterator();
        while (i.hasNext()) {
            ConnectionConfig config = (ConnectionConfig) i.next();
            if (new File(config.getSchemaPath()).exists()) {
                this.dumpTables(config, out);
            }
        }
    }

    /**
     * Reads the schema from the database, not from the file, and writes it as XML. The file's
     * existence only decides which pools are visited.
     */
    private void dumpTables(ConnectionConfig config, PrintWriter out) {

        SQLConnection connection = null;
        try {
            connection = this.connect(config, out);
            out.print("loading database schema...");
            out.flush();
            Schema oldSchema = new Schema(connection);
            out.println("done");
            out.flush();
            oldSchema.writeXML(out);
        } catch (Exception e) {
            out.println();
            e.printStackTrace(out);
        } finally {
            out.flush();
            if (connection != null) {
                connection.done();
            }
        }
    }

    void dropTables(BufferedReader in, PrintWriter out, boolean promptBeforeDrop) throws UsageException, IOException {

        // Anything other than "yes" after trimming and lower-casing, including end of input,
        // cancels without dropping.
        if (promptBeforeDrop) {
            String msg = "This command will *DELETE* Vignette Portal tables in your\n" +
            "database.  This action cannot be undone.  Are you sure you\n" +
            "want to do this?  (yes or no) > ";
            out.print(msg);
            out.flush();
            String response = in.readLine();
            if (response == null || !"yes".equals(response.toLowerCase().trim())) {
                out.println("Tables not deleted.");
                return;
            }
        }

        this.dropTables(out);
    }

    public void dropTables(PrintWriter out) {
        try {
            this.configureSchemas();
        } catch (Exception e) {
            out.println(e);
            return;
        }

        Iterator i = this.connectionConfigMap.values().iterator();
        while (i.hasNext()) {
            ConnectionConfig config = (ConnectionConfig) i.next();
            if (new File(config.getSchemaPath()).exists()) {
                this.dropTables(config, out);
            }
        }
    }

    /**
     * Only tables that are named in the adapted file schema and also exist in the database are
     * dropped, so other tables in the database are left alone.
     */
    private void dropTables(ConnectionConfig config, PrintWriter out) {

        Schema newSchema = null;
        SQLConnection con = null;
        try {
            newSchema = this.loadSchema(config.getSchemaPath(),out);
            con = this.connect(config,out);
            out.print("adapting file schema to database...");
            out.flush();
            newSchema = this.adaptSchemaToDatabase(con, newSchema);
            out.println("done");
            String[] tablesToDrop = con.listExistingTables(newSchema);
            if (tablesToDrop.length == 0) {
                out.println("No tables exist.  (Nothing to do.)");
                return;
            }
            this.dropTables(tablesToDrop, con, out);
        } catch (Exception e) {
            out.println();
            e.printStackTrace(out);
        } finally {
            out.flush();
            if (con != null) {
                con.done();
            }
        }
    }


    /**
     * All names go to the connection in a single dropTables call; the count is printed first.
     */
    private void dropTables(String[] tableNames,
                            SQLConnection connection,
                            PrintWriter out)
        throws SQLException
    {
        out.println("Dropping " + tableNames.length + " tables:");
        out.flush();
        connection.dropTables(Arrays.asList(tableNames));
        out.println("Done dropping tables");
        out.flush();
    }


    /**
     * Returns true when any table is missing, any table differs, or reference constraints need
     * upgrading; otherwise it prints that the definitions are up to date. Example: no missing
     * tables and two altered ones prints the table changes and returns true.
     */
    private boolean printSchemaChanges(SchemaChange change, PrintWriter out) {
        boolean schemaChanges = false;
            Table[] newTables = change.getNewTables();
            TableAlteredChange[] altered = change.getTableAlteredChanges();
            if ((newTables.length == 0) && (altered.length == 0)
                && !(change.referencesNeedUpgrade())) {
                out.println("Table definitions are up to date!");
            } else {
                    if (newTables.length > 0) {
                        schemaChanges = true;
                        out.println("The following tables are missing:");
                        out.print(" ");
                        for (int i = 0; i < newTables.length; i++) {
                            if (i > 0) {
                                out.print(", ");
                            }
                            out.print(newTables[i].getName());
                        }
                        out.println();
                        out.flush();
                    }
                    if (altered.length > 0) {
                        schemaChanges = true;
                        this.printTableChanges(altered, out);
                    }
                    if (change.referencesNeedUpgrade() ) {
                        schemaChanges = true;
                        out.println("reference constraints "+
                                "implementation is out of date");
                    }
            }

        return schemaChanges;
    }

    /**
     * Prints one line per table. "Missing columns" are in the file schema but not in the database.
     * "Extra columns" are in the database but not in the file schema. Altered columns are listed
     * by their old names, followed by flags for index and key-reference changes.
     */
    private void printTableChanges(TableAlteredChange[] changes,
                                   PrintWriter out)
    {
        out.println("The following tables are different:");
        for (int i = 0; i < changes.length; i++) {
            TableAlteredChange c = changes[i];
            out.print(" " + c.getOldName() + ": ");
            if (c.nameChanged()) {
                out.print("(new name is: " + c.getNewName() + ")");
            }
            Column[] added = c.getNewColumns();
            if (added.length > 0) {
                out.print("(missing columns: ");
                for (int j = 0; j < added.length; j++) {
                    if (j > 0) {
                        out.print(", ");
                    }
                    out.print(added[j].getName());
                }
                out.print(")");
            }
            Column[] dropped = c.getOldColumns();
            if (dropped.length > 0) {
                out.print("(extra columns: ");
                for (int j = 0; j < dropped.length; j++) {
                    if (j > 0) {
                        out.print(", ");
                    }
                    out.print(dropped[j].getName());
                }
                out.print(")");
            }
            ColumnAlteredChange[] altered = c.getColumnAlteredChanges();
            if (altered.length > 0) {
                out.print("(altered columns: ");
                for (int j = 0; j < altered.length; j++) {
                    if (j > 0) {
                        out.print(", ");
                    }
                    out.print(altered[j].getOldName());
                }
                out.print(")");
            }
            if (c.anyIndexChanged()) {
                out.print("(indexes have changed)");
            }
            if (c.anyKeyReferenceChanged()) {
                out.print("(Key-References have changed)");
            }
            out.println();
        }
    }

    /**
     * References are dropped for every table that will be altered before any alteration starts,
     * then each table is altered, then references are recreated from the new definitions. The
     * TreeSet sorts the old names and drops duplicates. An alteration failure is rethrown and
     * stops the remaining tables.
     */
    private boolean upgradeModifiedTables(SQLConnection conn,
                                       SchemaChange databaseChanges,
                                       SchemaChange officialChanges,
                                       boolean keepCustomerColumns,
                                       PrintWriter out)
        throws Exception
    {
        TableAlteredChange[] changes = databaseChanges.getTableAlteredChanges();
        // Build a sorted set of old table names (for dropping references).
        Set oldTableNames = new TreeSet();
        for (int i = 0; i < changes.length; i++) {
            oldTableNames.add(changes[i].getOldName());
        }

        // Drop references for all tables that will be modified.
        out.print("Dropping references...");
        out.flush();
        boolean anyDropped = conn.dropTableReferences(oldTableNames);
        if (anyDropped) {
            out.println("done");
            out.flush();
        } else {
            out.println("nothing to do");
            out.flush();
        }

        // Now alter the tables themselves.
        out.println("Modifying the tables:");
        out.flush();

        // Collect the new table definitions.
        Set newTables = new HashSet();

        /* if connection connects to UTF-8 DB, utf-8 multiplier will be reset to 0 -
        for each altered table in the XML schema supplied which needs to be kept unmodified
        with changes in this upgrade */
        boolean isUTF8 = false;
        try {
            // If the UTF-8 check fails, the database is treated as not UTF-8.
            isUTF8 = conn.supportsUTF8();
        } catch (SQLException ePost) {
             //do nothing.
        }

        for (int i = 0; i < changes.length; i++) {
            TableAlteredChange tableChange = changes[i];
            out.print(" " + tableChange.getOldName() + "... ");
            if (tableChange.nameChanged()) {
                out.print("(new name is: " + tableChange.getNewName() + ")");
                out.flush();
            }
            boolean hasCustomerColumns = false;
            // A table has customer columns when some database column that is missing from the new
            // schema was not officially dropped. Example: the database holds extra columns A and B
            // and the official diff drops only A; B is a customer column, and customizeTable keeps
            // it.
            if (keepCustomerColumns) {
                List officiallyDroppedColumns = 
                    this.getOfficiallyDroppedColumns(tableChange.getNewTable(),
                                                officialChanges);
                Column[] oldColumns = tableChange.getOldColumns();
                for (int j = 0; j < oldColumns.length; j++) {
                    if (!officiallyDroppedColumns.contains(oldColumns[j])) {
                        hasCustomerColumns = true;
                        break;
                    }
                }
                if (hasCustomerColumns) {
                    tableChange = this.customizeTable(conn, tableChange, officialChanges);
                }
            }

            Table newTable = tableChange.getNewTable();
            newTables.add(newTable);

            try {
                out.print("Modifying...");
                out.flush();
                // A fresh TableAlteredChange is built from the database's old table and the target
                // table, which may have been customized, using the connection's tolerances.
                conn.alterTable(new TableAlteredChange(
                                    tableChange.getOldTable(),
                                    newTable, conn.getChangeTolerences()));
                out.println("done");
                out.flush();
            } catch (Exception e) {
                out.println("failed");
                out.flush();
                throw e;
            } finally {
                // reset UTF8Multiplier to default value in connection for utf-8 db.
                if (isUTF8 && hasCustomerColumns && keepCustomerColumns) {
                    // Runs even when the alteration fails, and sets the shared multiplier to 0
                    // after each customized table on a UTF-8 database, undoing the 1 that
                    // customizeTable set.
                    GenericConnection.setUTF8Multiplier(0);
                }
            }
        }

        out.print("defining reference constraints (if any) for modified tables...");
        out.flush();
        // References are recreated from the altered tables' new definitions returned by
        // databaseChanges.
        conn.createTableReferences(databaseChanges.getNewAlteredTables());
        out.println("done");

        return(true);
    }

    /**
     * Returns true only when the listing finds tables from the schema, after printing their names.
     * If it cannot connect or list, it prints the error and returns false.
     */
    private boolean anyExistingTables(ConnectionConfig config, PrintWriter out) {
        SQLConnection conn = null;
        try {
            conn = this.connect(config,out);
            Schema newSchema = this.loadSchema(config.getSchemaPath(),out);
            out.print("checking for existing tables...");
            out.flush();
            String[] existing = conn.listExistingTables(newSchema);
            out.println("done");
            out.flush();
            if (existing.length > 0) {
                out.print("Tables already exist: ");
                for (int i = 0; i < existing.length; i++) {
                    if (i > 0) {
                        out.print(", ");
                    }
                    out.print(existing[i]);
                }
                out.println();
                out.println("Perhaps upgrade instead?");
                out.flush();
                return true;
            }
            return(false);
        } catch (Exception e) {
            out.println("cannot verify that database ("+config.getUrl()+") is empty: "+e);
            return(false);
        }
        finally {
            if ( conn != null ){
                conn.done();
            }
        }
    }
    
     public static void main(String[] argsArray){
        // The list is copied into an ArrayList because the constructor and the command handling
        // remove elements, which the fixed-size list from Arrays.asList does not allow.
        List args = new ArrayList(Arrays.asList(argsArray));
        PrintWriter out = new PrintWriter(System.out);
        try {
            TableInstaller ti = new TableInstaller(args);
            // get the command to operate on
            if (args.size() == 0) {
                String msg = "Specify one of: create, upgrade, verify, dump, drop, makescript";
                throw new UsageException(msg);
            }
            // After the constructor has consumed the options, the first remaining element is the
            // command and the next one, if any, is the schema file.
            String command = (String) args.get(0);
            args.remove(0);
            if (command.startsWith("--")) {
                throw new UsageException("unknown option: " + command);
            }
    
            if ("create".equals(command)) {
                setSchemaFile(ti, args, out);
                ti.createTables(out);
            } else if ("upgrade".equals(command)) {
                setSchemaFile(ti, args, out);
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                ti.upgradeTables(in, out);
            } else if ("verify".equals(command)) {
                setSchemaFile(ti, args, out);
                ti.verifyTables(out);
            } else if ("dump".equals(command)) {
                setSchemaFile(ti, args, out);
                ti.dumpTables(out);
            } else if ("drop".equals(command)) {
    
                boolean promptBeforeDrop = true;
                // "noprompt" may come before or after the schema file name. It is removed first so
                // setSchemaFile never takes it for a file name; for example, "drop noprompt
                // my.xml" still uses my.xml.
                if (!args.isEmpty() && args.contains("noprompt")) {
                    args.remove("noprompt");
                    promptBeforeDrop = false;
                }
                setSchemaFile(ti, args, out);
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                ti.dropTables(in, out, promptBeforeDrop);
            } else if ("makescript".equals(command)) {
                setSchemaFile(ti, args, out);
                ti.makeCreateTablesScript(out);
             } else {
                throw new UsageException("unknown command: " + command);
            }
         } catch (UsageException e) {
            e.printUsage(out);
        } catch (IOException e) {
            e.printStackTrace(out);
        } finally {
            out.flush();
        }
    }

    /**
     * Takes the first remaining argument as the schema file and removes it. A missing or blank
     * argument selects the default path, and any further arguments are ignored.
     */
    private static void setSchemaFile(TableInstaller ti, List args, PrintWriter out) {
        String filename = null;
        if (!args.isEmpty()) {
            filename = (String) args.get(0);
        }
        if ((filename == null) || (filename.trim().equals(""))) {
            out.println("no schema file specified, using "+getDefaultSchemaFilename()+" by default");
            filename = getDefaultSchemaFilename();
        } else {
                args.remove(0);
        }
        ti.setSchemaFilename(filename);
    }



    /**
     * Builds the target table as the new table plus every database column that was not officially
     * dropped. On a UTF-8 database it first reads the current multiplier and sets the shared one
     * to 1. It then uses the database's copy of the table as the old side, and the new table with
     * its string sizes scaled by the multiplier read earlier as the new side. The caller sets the
     * shared multiplier to 0 after the alteration.
     */
    private TableAlteredChange customizeTable(SQLConnection conn,
                                        TableAlteredChange databaseTableChange,
                                        SchemaChange officialChanges)
        throws SchemaBuilderException, SQLException
    {
        // Drop any columns that are no longer official.
        boolean isUTF8 = false;
        try {
            isUTF8 = conn.supportsUTF8();
        } catch (SQLException e) {
            // just let it pass -- not an utf-8 related problem
        }
        if ( isUTF8){
            // set UTF8Multipler to 1 so that last customized table's longest colun doesn't get multiplied further.
            int multiplier = GenericConnection.getUTF8Multiplier();
            if (multiplier != 1) {
                GenericConnection.setUTF8Multiplier(1);
            }
            // tables have not got upgraded at this stage. So get the customer modified table and its columns  from the database
            // for proper column size comparison with official newtable
            Table customerModifiedTable = null;
            customerModifiedTable = conn.getTable(databaseTableChange.getNewTable().getName());
            // The database copy is needed for size comparison on UTF-8 databases, so a table
            // missing from the database is an error here.
            if(customerModifiedTable == null) {
               throw new SchemaBuilderException("There is no table with name: "+databaseTableChange.getNewTable().getName() + " in database");
            }
            Table newModifiedTable = this.buildModifiedTable(databaseTableChange.getNewTable(), multiplier);
            // build the new changes
            databaseTableChange = new TableAlteredChange(customerModifiedTable, newModifiedTable, conn.getChangeTolerences());
        }    
        // The builder starts from the target table. Old columns, meaning database columns absent
        // from it, are added unless the official diff dropped them; the contains check relies on
        // Column equality.
        TableBuilder builder = new TableBuilder(databaseTableChange.getNewTable(), false);
        List officiallyDroppedColumns = 
            this.getOfficiallyDroppedColumns(
                                      databaseTableChange.getNewTable(),
                                      officialChanges);
        Column[] oldColumns = databaseTableChange.getOldColumns();
        for (int i = 0; i < oldColumns.length; i++) {
            if (officiallyDroppedColumns.contains(oldColumns[i])) {
                // do nothing
            } else {
                builder.addColumn(oldColumns[i]);
            }
        }
        databaseTableChange = new TableAlteredChange(
                                 databaseTableChange.getOldTable(),
                                 builder.buildTable(),
                                 conn.getChangeTolerences());
        return(databaseTableChange);
    }

    /**
     * This method builds a new table (using TableBuilder functionality), copying
     * the existing one and replacing all sized string columns with
     * columns of the same type but with the multiplied size. This is done for further
     * processing of tables which contain UTF-8 data.
     * @param table original table, the presumable source of the data
     * @param multiplier the multiplier value to use in producing the new char-like columns
     * @return the newly created instance of the Table class which contains columns of increased size
     * @throws SchemaBuilderException
     */
    private Table buildModifiedTable(Table table, int multiplier) throws SchemaBuilderException {
        TableBuilder builder = new TableBuilder(false);
        // set the table name.
        builder.setName(table.getName());
        Column[] allColumns = table.getColumns();
        for (int i = 0; i < allColumns.length; i++) {
            if (allColumns[i].getType().needSize() && allColumns[i].getType().isStringType()) {
                ColumnBuilder columnBuilder = new ColumnBuilder(allColumns[i]);
                // Example: a sized string column of 50 with multiplier 3 becomes 150, while
                // numeric and unsized columns are copied unchanged.
                columnBuilder.setSize(allColumns[i].getSize() * multiplier);
                builder.addColumn(columnBuilder.getColumn());
            } else {
                builder.addColumn(allColumns[i]);
            }
        }

        //now add indexes and key references
        builder.addIndexes(table);
        // Indexes and both directions of key references are copied, so the rebuilt table keeps the
        // original's constraints.
        builder.addKeyReferences(table);
        builder.addExportedKeyReferences(table);
        return(builder.buildTable());
    }


    /**
     * Looks up the official diff by the table's new name and returns that change's old columns,
     * meaning columns the archived schema had and the new schema lacks. It returns an empty list
     * when there is no official diff or the product did not change the table.
     */
    private List getOfficiallyDroppedColumns(Table newTable,
                                             SchemaChange diffs) {
        if (diffs == null) {
            return Collections.EMPTY_LIST;
        }
        TableAlteredChange change =
            diffs.getTableAlteredChangeByNewName(newTable.getName());
        if (change != null) {
            return Arrays.asList(change.getOldColumns());
        } else {
            return Collections.EMPTY_LIST;
        }
    }         

    /**
     * update the schema version number in db
     */
    boolean saveSchemaVersion(ConnectionConfig config, PrintWriter out, boolean versionRequired) {
        // Writes the file schema's version only when versionRequired is true and the version table
        // exists. A missing table is not an error and still gives true; only an exception gives
        // false.
        Schema newSchema = null;
        SQLConnection conn = null;
    
        try {
            conn = this.connect(config,out);
            newSchema = this.loadSchema(config.getSchemaPath(),out);            
            if(versionRequired && conn.tableExists(newSchema.getVersionTableName())) {
                out.print("updating schema version number...");
                out.flush();
                conn.setSchemaConfig(newSchema.getSchemaConfig(), newSchema.getVersionTableName());
                out.println("done");
                out.flush();
            }
            return(true);
        } catch (Exception e) {
            out.println("exception updating schema version number");
            e.printStackTrace(out);
            out.flush();
            return(false);
        } finally {
            if (conn != null) {
                conn.done();
            }
        }
    }

    /**
     * Reads all the pool names from the properties.txt file
     */
    private static synchronized Map loadConnectionConfigMap() {
        // Loads properties.txt first, since loadConnectionConfig reads pool settings through
        // Props. For one specific product identifier only the builder.db pool is used, stored as
        // "default". Otherwise each service's pool name is resolved and loaded, and a missing
        // "default" entry is a RuntimeException. It is static and synchronized because it reads
        // shared system properties during construction.
        Props.justLoadProperties("properties.txt", false);

        // VAB requires special handling
        String productIdentifier = Installation.getProductIdentifier();
        if ("VAB".equalsIgnoreCase(productIdentifier)) {
            ConnectionConfig config = loadConnectionConfig("builder.db");
            if (config == null) {
                throw new RuntimeException("can't load builder.db connection pool settings");
            }
            Map result = new HashMap();
            result.put("default", config);
            return(result);
        }

        // find all connection pools
        Map poolNamesByService = loadPoolNames();

        // load connection configs
        Map result = loadConnectionPoolConfigs(poolNamesByService);
        if (!result.containsKey("default")) {
            throw new RuntimeException("failed to load default connection pool");
        }
        return(result);
    }

    /**
     * Returns null for a service name that has no loaded pool.
     */
    public ConnectionConfig getConnectionConfig(String key) {
        return (ConnectionConfig) this.connectionConfigMap.get(key);
    }

    /**
     * Builds the map from service name to pool name. A service in the grouped system properties
     * gets an entry when its "default" properties name a connectionpool ID and the system property
     * connectionpool.<ID>.db is non-empty. Example: ID p2 with connectionpool.p2.db set to
     * "searchdb" maps that service to "searchdb".
     */
    private static Map loadPoolNames() {

        // find service-specific databases
        Map poolNamesByService = new HashMap();
        Map firstPass = Props.enrichDataStructure(System.getProperties());
        Set entrySet = firstPass.entrySet();
        Iterator i = entrySet.iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            Properties tempProperty = (Properties) entry.getValue();
            Properties defaultProperties = Props.filter(tempProperty, "default");
            String dbPoolID =
                defaultProperties.getProperty("connectionpool");
            if (dbPoolID != null) {
                String dbPoolString =
                    System.getProperty("connectionpool." + dbPoolID + ".db");
                if ((dbPoolString != null) && !"".equals(dbPoolString)) {
                    poolNamesByService.put((String) entry.getKey(), dbPoolString);
                }
            }
        }

        // find "default" database
        poolNamesByService.put("default", "default.db");

        // find "sqluser" database: the pool ID comes from
        // sqluser.connectionpool (default is "default")
        String userConnectionpoolID =
            System.getProperty("sqluser.connectionpool", "default");
        // With no sqluser.connectionpool set, the ID is "default", so "sqluser" is added only when
        // connectionpool.default.db is non-empty.
        if (userConnectionpoolID != null) {
            String dbPoolString =
                        System.getProperty("connectionpool." + userConnectionpoolID + ".db");
            if ((dbPoolString != null) && !"".equals(dbPoolString)) {
                poolNamesByService.put("sqluser", dbPoolString);
            }
        }

        // the metastore pool is only kept for schema versions up to 4.1
        if (poolNamesByService.containsKey("metastore")) {
            String schemaVersion = Installation.getSchemaVersion();
            // Only installations whose schema version starts with one of these prefixes keep the
            // metastore pool.
            if (!schemaVersion.startsWith("0.0") &&
                !schemaVersion.startsWith("3.0") &&
                !schemaVersion.startsWith("3.5") &&
                !schemaVersion.startsWith("4.0") &&                    
                !schemaVersion.startsWith("4.1")) {
                poolNamesByService.remove("metastore");
            }
        }

        return(poolNamesByService);
    }

    /**
     * A pool with no settings or only partial settings is skipped; a RuntimeException is thrown
     * only when no pool at all could be loaded.
     */
    private static Map loadConnectionPoolConfigs(Map poolNamesByService) {

        // load connection config data
        Map connectionConfigMap = new HashMap();
        Iterator i = poolNamesByService.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            ConnectionConfig config = loadConnectionConfig((String) entry.getValue());
            if (config != null) {
                connectionConfigMap.put((String) entry.getKey(), config);
            }
        }

        if (connectionConfigMap.size() == 0) {
            throw new RuntimeException("couldn't load any connection pools");
        }
        return(connectionConfigMap);
    }

    private static ConnectionConfig loadConnectionConfig(String poolName) {
        // URL, driver and user are read through Props under "<pool>.url", "<pool>.driver" and
        // "<pool>.user". Example: pool "default.db" reads default.db.url.
        String jdbcURL = Props.getProperty(poolName + ".url");
        String driverClassName = Props.getProperty(poolName + ".driver");
        // the user comes from properties.txt (or system properties as a fallback),
        // the password from system properties
        String jdbcUserName = Props.getProperty(poolName + ".user");
        if (jdbcUserName == null) {
            jdbcUserName = System.getProperty(poolName + ".username");
        }
        String jdbcPassword = System.getProperty(poolName + ".password");
        // All four absent means the pool is simply not configured and gives null silently; some
        // but not all absent prints which pool is incomplete and also gives null.
        if ((jdbcURL == null) &&
            (driverClassName == null) &&
            (jdbcUserName == null) &&
            (jdbcPassword == null)) {
            // no config defined for this db
            return(null);
        }
        if ((jdbcURL == null) ||
            (driverClassName == null) ||
            (jdbcUserName == null) ||
            (jdbcPassword == null)) {
            System.out.println("one of the properties for connection pool "
                               + "\""+poolName+"\" is missing");
            return(null);
        }
        return(new ConnectionConfig(jdbcURL, driverClassName, jdbcUserName,jdbcPassword));
    }

    private void loadDistributedSchema(String schemaFilePath)
        throws IOException, SchemaBuilderException
    {
        // Each non-default service gets its own filtered file from XMLTableFilter, and the default
        // pool gets tables1.xml beside the master file. Because of the flag, later calls with
        // another path do not change the paths. An IOException while filtering one service leaves
        // that service's path as it was.
        if (!this.distributedSchemaLoaded) {
            XMLTableFilter filter = new XMLTableFilter(schemaFilePath);
            Set entrySet = connectionConfigMap.entrySet();
            Iterator i = entrySet.iterator();
            while (i.hasNext()) {
                Map.Entry entry = (Map.Entry) i.next();
                String key = (String) entry.getKey();
                if (!"default".equals(key)) {
                    try {
                        String schemaPath = filter.filterXMLTables(key);
                        ((ConnectionConfig) entry.getValue()).setSchemaPath(schemaPath);
                    } catch(IOException ix) {
                    }
                } else {
                    ((ConnectionConfig) entry.getValue()).setSchemaPath(
                        new File(schemaFilePath).getParent() + File.separator + "tables1.xml");
                }
            }
            this.distributedSchemaLoaded = true;
        }
    }

    private void addKeyReferences(Schema schema,
                                  SQLConnection connection,
                                  PrintWriter out)
        throws SQLException
    {
        // All tables in the schema go to the connection in one call, and its result says whether
        // any reference was created.
        out.print("creating foreign key references...");
        out.flush();
        boolean anyReferences = connection.createTableReferences(Arrays.asList(schema.getTables()));
        if (anyReferences) {
            out.println("done");
            out.flush();
        } else {
            out.println("nothing to do");
            out.flush();
        }
    }

    private Schema adaptSchemaToDatabase(SQLConnection connection,Schema file)
        throws SchemaBuilderException, SQLException
    {
        // The dialect's schema builder copies the file schema and builds a new one, so column
        // types and sizes match what this connection expects.
        SchemaBuilder schemaBuilder = connection.getScriptMaker().makeSchemaBuilder();
        schemaBuilder.copyFrom(file);
        return schemaBuilder.buildSchema();
    }

    /**
     * A null writer suppresses the progress messages. An IOException is reported as "failed" and
     * rethrown.
     */
    private synchronized Schema loadSchema(String fileName,PrintWriter out) throws IOException {
        Schema newSchema = null;
        try {
            if(out != null) {
                out.print("loading schema from file : "+fileName+"...");
                out.flush();
            }
            newSchema = new Schema(fileName);
            
            if(out != null) {

                out.println("done");
                out.flush();
            }
	         return newSchema;
        } catch (IOException e) {
            if(out != null) {
                out.println("failed");
                out.flush();
            }
            throw e;
        }
    }

    /**
     * Example: new file /x/dbSetup/tables.xml with version 5.0 resolves to
     * /x/dbSetup/archive/tables_5.0.xml, and a missing archive raises FileNotFoundException.
     */
    String getOldSchemaFilename(String newFileLocation, String version) throws IOException {
        File dbsetupDir = (new File(newFileLocation)).getParentFile();
        File archiveDir = new File(dbsetupDir, "archive");
        File archiveFile = new File(archiveDir, "tables_"+version+".xml");
        if(archiveFile.exists()) {
            return archiveFile.getAbsolutePath();
        }else{
            throw new FileNotFoundException("old schema file not found: "+archiveFile.getAbsolutePath());
        }
    }

    private Schema loadArchivedSchema(PrintWriter out,String version) {

        String filename;
        try {
            // Uses the master file's location, not the pool's own schema path, so every pool looks
            // in the same archive directory.
            filename = this.getOldSchemaFilename(this.fullSchemaFilename,version);
        } catch (IOException e) {
            System.out.println("Couldn't find the old schema file for version (" + version + ")");
            // A missing or unreadable archive gives null, which makes the caller treat every extra
            // column as a customer column.
            return null;
        }
        try {
            return this.loadSchema(filename,out);
        } catch (IOException e) {
            return null;
            }
        }


    /**
     * Re-defines schema for the tabel group
     */
    public boolean createTables(String tableGroupName, String poolID,PrintWriter out){

        // Builds the pool's config straight from system properties, not from connectionConfigMap,
        // and filters the master schema down to one table group. If filtering fails, the stack
        // trace is printed and the unfiltered master file is used. It then calls the per-config
        // createTables, which neither checks for existing tables nor writes the version.
        boolean result = true;
        if(tableGroupName != null && poolID != null) {
            String connectionID = System.getProperty("connectionpool."+poolID+".db");
            ConnectionConfig config = null;
            if(connectionID != null) {
                config = loadConnectionConfig(connectionID);
            }
            // config stays null both when the pool ID has no connectionpool.<ID>.db property and
            // when that pool's settings are incomplete.
            if(config == null) {
                result = false;
                out.println("Could not load connection properties for conenctionPool: "+poolID);
            }else{
                String defaultSchemaFileName = this.fullSchemaFilename;
                String tableGroupSchemaPath = this.fullSchemaFilename;
                if (this.connectionConfigMap.size() > 1) {
                    
                   File file = new File(this.fullSchemaFilename);
                 File newDefaultFile = new File(file.getParentFile(),"tables1.xml");
                 // When tables1.xml exists it is renamed to tables1_backup.xml around the filter
                 // call and renamed back afterwards, but only if the first rename succeeded.
                 if(newDefaultFile.exists()){
                     File backupFile = new File(file.getParentFile(),"tables1_backup.xml");
                     boolean success = newDefaultFile.renameTo(backupFile);
                     //call the filter method to create for tablegroup
                        try{
                            XMLTableFilter filter = new XMLTableFilter(this.fullSchemaFilename);
                            tableGroupSchemaPath = filter.filterXMLTables(tableGroupName);
                        }catch(Exception e){
                         e.printStackTrace(out);
                        }finally{
                         if(success){
                             backupFile.renameTo(newDefaultFile);
                         }
                        }
                 }else{
                     //call the filter method to create for tablegroup
                        try{
                            XMLTableFilter filter = new XMLTableFilter(defaultSchemaFileName);
                            tableGroupSchemaPath = filter.filterXMLTables(tableGroupName);
                        }catch(Exception e){
                         e.printStackTrace(out);
                        }
                    }
            }else{

                    //call the filter method to create for tablegroup
                     try{
                         XMLTableFilter filter = new XMLTableFilter(defaultSchemaFileName);
                         tableGroupSchemaPath = filter.filterXMLTables(tableGroupName);
                     }catch(Exception e){
                         e.printStackTrace(out);
                     }
                }
                // The filtered path, or the master path after a filter failure, becomes this
                // config's schema.
                config.setSchemaPath(tableGroupSchemaPath);
                result = this.createTables(config,out);
            }
        } else {
            result = false;
            out.println("Could not create tables for tablegroup: "+tableGroupName+" in connectionPool: "+poolID);
        }
    return result;

    }

    /**
     * Re-defines schema for the tabel group and verify
     */
    public boolean verifyTables( String tableGroupName, String poolID, PrintWriter out){

        // Resolves the pool and filters the schema the same way as the table-group createTables,
        // then returns the per-config verify result: true only when no differences were found. A
        // missing pool config or a null argument gives false.
        boolean result = true;
        if(tableGroupName != null && poolID != null) {
            String connectionID = System.getProperty("connectionpool."+poolID+".db");
            ConnectionConfig config = null;
            if(connectionID != null) {
                config = loadConnectionConfig(connectionID);
            }
            if(config == null) {
                result = false;
                out.println("Could not load connection properties for connectionPool: "+poolID);
            }else{
                String defaultSchemaFileName = this.fullSchemaFilename;
                String tableGroupSchemaPath = this.fullSchemaFilename;
                if (this.connectionConfigMap.size() > 1) {
                        File file = new File(this.fullSchemaFilename);
                     File newDefaultFile = new File(file.getParentFile(),"tables1.xml");
                     if(newDefaultFile.exists()){
                         File backupFile = new File(file.getParentFile(),"tables1_backup.xml");
                         // If this rename fails, the finally block leaves tables1.xml where it is.
                         boolean success = newDefaultFile.renameTo(backupFile);
                         //call the filter method to create for tablegroup
                            try{
                                XMLTableFilter filter = new XMLTableFilter(this.fullSchemaFilename);
                                tableGroupSchemaPath = filter.filterXMLTables(tableGroupName);
                            }catch(Exception e){
                             e.printStackTrace(out);
                            }finally{
                             if(success){
                             backupFile.renameTo(newDefaultFile);
                             }
                         }
                      }else{

                     //call the filter method to create for tablegroup
                        try{
                              XMLTableFilter filter = new XMLTableFilter(defaultSchemaFileName);
                              tableGroupSchemaPath = filter.filterXMLTables(tableGroupName);
                        }catch(Exception e){
                         e.printStackTrace(out);
                     }
                      }
                 }else{
                     //call the filter method to create for tablegroup
                     try{
                          XMLTableFilter filter = new XMLTableFilter(defaultSchemaFileName);
                          tableGroupSchemaPath = filter.filterXMLTables(tableGroupName);
                      }catch(Exception e){
                         e.printStackTrace(out);
                         }
               }
                config.setSchemaPath(tableGroupSchemaPath);
                // The result is true only when the filtered schema matches the database and no
                // exception occurred.
                result = this.verifyTables(config,out);
             }
        } else {
            result = false;
            out.println("Could not verify tables for tablegroup: "+tableGroupName+" in connectionPool: "+poolID);
        }
    return result;

    }
}
