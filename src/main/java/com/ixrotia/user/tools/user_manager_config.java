package com.ixrotia.user.tools;

import com.ixrotia.common.Props;
import com.ixrotia.conversion.PostDataSourceConversion;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityQueryResults;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.datasource.DataSource;
import com.ixrotia.entity.datasource.internal.aggregate.AggregateDataSource;
import com.ixrotia.entity.datasource.internal.ldap.LDAPDataSource;
import com.ixrotia.entity.datasource.internal.sql.SQLDataSource;
import com.ixrotia.entity.implementations.datasource.DataSourceEntityManager;
import com.ixrotia.metastore.tools.ImportExportUtils;
import com.garderen.portal.conversion.Version;
import com.garderen.portal.conversion.file.DataSourceUpgrader;
import com.garderen.portal.conversion.file.FileUpgradeException;
import com.garderen.portal.log.LogConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Command-line tool that helps set up and test user management configurations
 */
public class user_manager_config {

    // Modes
    private static final String GENERATE = "-generate";
    private static final String DEBUG = "-debug";
    private static final String VALIDATE = "-validate";
    private static final String UPGRADE = "-upgrade";
    private static final String CLEANUP = "-cleanup";
    private static final String UPGRADE_TABLES = "-tables";


    // Diagnostics
    private static PrintWriter out = new PrintWriter(System.out);
    private String mode;
    private boolean validate;
    private boolean debug;
    private boolean startPortal;
    private static boolean diag;
    
    private static boolean help; // Set to true if the -h option is used
    private static final String APP_NAME = "user_manager_config";
    
    private static final String HELP_FLAG = "-h";
    private static final String HELP2_FLAG = "-?";
    private static final String HELP_LONG_FLAG = "-help";


    /**
     * Main entry point
     * @param argsArray list of arguments for the configuration task
     */
    public static void main(String[] argsArray) {
        // Arrays.asList returns a fixed-size list, so the arguments are copied into an ArrayList.
        // The mode is set before the help scan, so the mode line below is printed even when help
        // is shown.
        user_manager_config tool = new user_manager_config();

        // Parse the arguments     
        List args = new ArrayList(Arrays.asList(argsArray));
        tool.setMode(args);

        // Ensure that the user hasn't used the help option
        for (int i=0; i < args.size(); i++) {
            String param = (String) args.get(i);
            // Help flags are matched ignoring case, while mode flags are matched exactly by
            // List.contains.
            if (param.equalsIgnoreCase(HELP_FLAG) 
                || param.equalsIgnoreCase(HELP2_FLAG)
                || param.equalsIgnoreCase(HELP_LONG_FLAG)) {
                help = true;
            }
        }

        // Output it
        user_manager_config.println("");
        user_manager_config.println(APP_NAME + " " + tool.getMode());
        user_manager_config.println("");

        // Process the requests - if help requested then print the help menu and exit
        if (help) { printHelp(); } 
        else {
            // Run the tool as normal
            user_manager_config.println("");            
            tool.run();
        }
        
    }    


    /*
     * Prints the command-line help to the screen
     */
    private static void printHelp() {
        // Display command-line help
        user_manager_config.println("Usage: " + APP_NAME + " [option]...");
        user_manager_config.println("");
        user_manager_config.println("= Helps set up and test user management configurations.");        
        user_manager_config.println("");
        user_manager_config.println(" " + GENERATE + "\tHelps in the process of generating datasource configurations");
        user_manager_config.println(" " + VALIDATE + "\tValidates that the datasources are configured correctly (default option)");
        user_manager_config.println(" " + UPGRADE + "\tUpgrades legacy user manager to datasource configurations");
        user_manager_config.println(" " + CLEANUP + "\tCleans up orphan users from the SQL database that have been removed from LDAP");
        user_manager_config.println("");
    }

    /*
     * Prints status to the screen
     * @param str the string to print
     */
    private static void println(String str) {
        // When diag is set, all output through this method is suppressed.
        if (diag) {
            // do nothing
        } else {
            out.print(str + "\n");
            out.flush();
        }
    }

    /**
     * Default constructor
     */
    public user_manager_config() {
        // Validate is the default mode. The validate flag starts false so that run() does not
        // execute validation a second time.
        mode = "-validate";
        validate = false;
        debug = false;
        startPortal = true;
    }
    
    /**
     * Sets up the mode from argument list
     * @param args list of args - default to validate if no mode is provided
     */
    private void setMode(List args) {
        // Only one primary mode is taken, in the precedence generate, upgrade, cleanup, tables.
        // For example, "-upgrade -cleanup" runs only the upgrade.
        if (args.contains(GENERATE)) { 
            mode = GENERATE;
        } else if (args.contains(UPGRADE)) {
            mode = UPGRADE;
        } else if (args.contains(CLEANUP)) {
            mode = CLEANUP;
        } else if (args.contains(UPGRADE_TABLES)) {
            mode = UPGRADE_TABLES;
            // Table migration runs without the portal startup steps in startPortal().
            startPortal = false;
        }

        // Debug can be run as a mode or as a post-process
        if (args.contains(DEBUG)) {
            if (mode.equals(VALIDATE)) { mode = DEBUG; } else { debug = true; }
        }
        
        // Validate cannot be run as a mode only as a post-process
        if (args.contains(VALIDATE)) { validate = true; }
    }
    
    /**
     * Returns the current mode
     * @return String holding the mode
     */
    public String getMode() {
        return mode;
    }

    /**
     * Runs the configuration tool 
     */
    public void run() {
        // Portal setup happens before any mode, so every mode sees import/export enabled and log
        // echo off.
        startPortal();
        
        // At most one branch matches, because mode holds exactly one of the constants.
        if (mode.equals(GENERATE)) { generate(); } else 
        if (mode.equals(DEBUG)) { debug(); } else 
        if (mode.equals(VALIDATE)) { validate(); } else 
        if (mode.equals(UPGRADE)) { upgrade(); } else 
        if (mode.equals(CLEANUP)) { cleanup(); } else 
        if (mode.equals(UPGRADE_TABLES)) { upgradeTables(); }

        // If the debug flag was set and not already in debugging mode
        if (!mode.equals(DEBUG)&&debug) { debug(); }
        
        // If the validate flag was set and not already in validation mode
        if (!mode.equals(VALIDATE)&&validate) { validate(); }
        
    }    

    /**
     * This generates the datasource configuration and can optionally validate the configuration
     */
    private void generate() {
        // The prompt appears only when generation reports success. A null readLine at end of input
        // skips validation.
        DataSourceConfigGenerator generator = new DataSourceConfigGenerator();
        if (generator.generate()) {
            // And re-validate
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            out.println();
            out.println("Would you like to validate the new configuration?");
            out.println("Hit y/Y for yes or any other key to exit");
            out.flush();
            try {
                // This local variable shadows the mode field, so the field is unchanged by the
                // reply.
                String mode = in.readLine();
                if (mode != null && mode.toLowerCase().equals("y")) { validate(); }
            }
            catch (IOException e) {
                // do nothing, just exit
            }
        }
        
    }
    
    /**
     * Prints debug version of the configuration to the screen
     */
    public static void debug() {
        // Manually validate user/group configurations 
        String[] entityTypes = {"epi:user.standard","epi:usergroup.standard",};
        for (int i = 0; i < entityTypes.length; i++) {
            String entityTypeID = entityTypes[i];
            EntityManager entityManager = EntityManager.getEntityManager(entityTypeID);
            EntityType entityType = entityManager.getEntityType(entityTypeID);
            if (entityManager instanceof DataSourceEntityManager) {
                DataSourceEntityManager dsem = (DataSourceEntityManager) entityManager;
                dsem.validateConfiguration(entityType);
            } 
            else {
                System.out.println("\nLegacy configuration is used for "+entityTypeID);
            }
        }
    }

    /**
     * Validates the configuration from the command line
     */
    private void validate() { 
        // Each call builds a new validator, so system property overrides are read again every
        // time.
        UserManagerValidator validator = new UserManagerValidator();
        validator.runTests();
    }

    /**
     * Runs a syncronization cleanup procedure on the database
     */
    private void cleanup() {
        String entityTypeID;
        
        // Clean up users and user groups
        entityTypeID = "epi:user.standard";
        cleanup(entityTypeID, "users");
        entityTypeID = "epi:usergroup.standard";
        cleanup(entityTypeID, "groups");
     }

    /**
     * Runs a syncronization cleanup procedure on the database for the giving entity type
     * @param entityTypeID the ID of the entity type
     * @param msg the label of the entity type to display (e.g. users)
     */
    private void cleanup(String entityTypeID, String msg) {
        // Validate that the configuration is one for which cleanup can be done
        EntityManager entityManager = EntityManager.getEntityManager(entityTypeID);
        if (entityManager instanceof DataSourceEntityManager) {
            DataSourceEntityManager dsem = (DataSourceEntityManager) entityManager;
            DataSource aggrDS = dsem.getDataSource("vgn:datasource.aggregate");
            DataSource sqlDS = dsem.getDataSource("vgn:datasource.sql");
            DataSource ldapDS = dsem.getDataSource("vgn:datasource.ldap");
            // Cleanup proceeds only when all three datasource IDs resolve to the LDAP, SQL and
            // aggregate implementations.
            if (ldapDS != null && ldapDS instanceof LDAPDataSource 
                 && sqlDS != null && sqlDS instanceof SQLDataSource 
                 && aggrDS != null && aggrDS instanceof AggregateDataSource) { 
                // Do the work - first print out the status
                System.out.println("Will cleanup " + msg + " (this might take a while)");            
                
                // Get the users
                EntityType entityType = dsem.getEntityType(entityTypeID);
                // The returned results must be read to the end and then closed. Stopping early
                // leaves the remaining entities unprocessed.
                EntityQueryResults results = ((AggregateDataSource) aggrDS).cleanup(entityType);
                
                // Empty the list to ensure that all of the users are reconciled
                
                try {
                    while(results.hasNext()) {
                        results.next();
                    }
                } finally {
                    // Done
                    results.close();
                }
            } else {
                System.out.println("No " + msg + " to cleanup for this configuration");
            }
        } else { 
            System.out.println("Legacy configuration, use JNDICleanupsql"); 
        }
    }


    /**
     * Runs the upgrade routines to change the legacy user/group configuration information 
     */
    private void upgrade() {
        // Get the current version
        String fileSeparator = System.getProperty("file.separator");
        // The path is built by string concatenation. With an install dir of /opt/portal and
        // separator "/", it is /opt/portal/system/vfn.dat, and an unset property yields a path
        // starting with "null".
        String installDirPath = System.getProperty("com.garderen.portal.installdir.path");
        String systemPath = installDirPath + fileSeparator + "system";
        String vfnPath = systemPath + fileSeparator + "vfn.dat";
        Version version = new Version(new File(vfnPath));
        // Only the target version comes from vfn.dat, and the source version is passed as null.
        String fromVersion = null;
        String toVersion = version.getVersion();        
        
        // Run the file upgrades
        String entityManagementPath = System.getProperty("entity_management.definition.file");
        // An unset entity_management.definition.file makes new File(null) throw
        // NullPointerException.
        File entityManagement = new File(entityManagementPath);
        DataSourceUpgrader fileUpgrader = new DataSourceUpgrader();
        fileUpgrader.setConfigToolMode(true);
        try {
            fileUpgrader.upgrade(entityManagement, version);
        }
        catch (FileUpgradeException e) {
            System.out.println("Error during file upgrade: " + e.getMessage());
        }
        
        // Run the database upgrades
        PostDataSourceConversion databaseUpgrader = new PostDataSourceConversion();
        databaseUpgrader.setConfigToolMode(true);
        if (databaseUpgrader.upgrade(fromVersion, toVersion)) {
            // And re-validate
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            out.println();
            out.println("Would you like to validate the new configuration?");
            out.println("Hit y/Y for yes or any other key to exit");
            out.flush();
            try {
                String mode = in.readLine();
                if (mode != null && mode.toLowerCase().equals("y")) { validate(); }
            }
            catch (IOException e) {
                // do nothing, just exit
            }
        }         
    }


    /**
     * Runs the table migration
     */
    private void upgradeTables() {
        // Get the current version
        String fileSeparator = System.getProperty("file.separator");
        // This is the same version lookup as upgrade(), but it runs only the database migration,
        // with no file upgrade and no validation prompt.
        String installDirPath = System.getProperty("com.garderen.portal.installdir.path");
        String systemPath = installDirPath + fileSeparator + "system";
        String vfnPath = systemPath + fileSeparator + "vfn.dat";
        Version version = new Version(new File(vfnPath));
        String fromVersion = null;
        String toVersion = version.getVersion();        
        
        // Run the table migration
        PostDataSourceConversion databaseUpgrader = new PostDataSourceConversion();
        databaseUpgrader.setConfigToolMode(true);
        if (databaseUpgrader.upgrade(fromVersion, toVersion)) {
           System.out.println("Table data migrated successfuly");
        } else {
           System.out.println("Table data migration failed");            
        }
        
    }


    /**
     * Starts the portal: loads its properties into the system properties that the modes read
     */
    private void startPortal() {
        // This is false only in -tables mode, where these portal setup steps are skipped.
        if (startPortal) {
            Props.load();
            ImportExportUtils.setImportExportEnabled();
            
            // Turn the logging off on startup
            LogConfiguration logConfig = LogConfiguration.getInstance();
            logConfig.setEcho(false);        
        }  
    }
    
}
