package com.ixrotia.metastore.tools;

import com.ixrotia.common.internal.CommandLineUsage;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolConfiguration;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.metastore.extended.CannotDeleteFolderException;
import com.ixrotia.metastore.extended.MetaStoreConfigurationValidator;
import com.ixrotia.metastore.sql.DBManager;
import com.ixrotia.metastore.sql.SQLMetaStore;
import com.ixrotia.services.ServiceManager;
import com.ixrotia.system.SystemManager;
import com.ixrotia.uid.UIDRegistry;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;

import java.util.Iterator;
import java.util.Map;

/**
 * Class to delete redundant legacy folders.
 */
public class MetaStoreCleanup {

    private static final LogWrapper LOG = new LogWrapper(MetaStoreCleanup.class, "com.ixrotia.metastore.tools.MetaStoreCleanup");

    private static final String ERROR_MSG = "-> Error: ";
    private static final String CMD_ARG_HELP = "-help";
    private static final String CMD_ARG_RUN = "-run";
    private static final String CMD_ARG_VALIDATE = "-validate";
    private static final String CMD_ARG_VERBOSE = "-verbose";
    private static String toolName = "MetaStoreCleanup";
    private static boolean verboseMode = false;
    /**
     * These flags are set once from the command line in main and read by processFolders.
     */
    private static boolean validateMode = false;


    private static void print(String msg) {
        System.out.println(msg);
    }

    private static void printUsage(String usageMsg) {
        printUsage(usageMsg, null);
    }

    private static void printUsage(String usageMsg, String msg) {
        printToolName();
        if (msg != null) {
            print(msg);
            print("");
        }

        print(usageMsg);
    }

    private static void printToolName() {
        print("\n" + toolName +"\n");
    }

    public static void main(String[] args) throws Exception {
        CommandLineUsage usage = new CommandLineUsage(toolName, ' ');

        try {
            // setup command line arguments
            try {
                usage.addSwitch(CMD_ARG_HELP, "Display Usage message");
                usage.addSwitch(CMD_ARG_RUN, "Execute the cleanup process");
                usage.addSwitch(CMD_ARG_VALIDATE, "Validate cleanup process: does not delete folders or documents, if not accessible");
                usage.addSwitch(CMD_ARG_VERBOSE, "Output progress information");
                usage.parseArgs(args);
            } catch (Exception e) {
                printUsage(usage.toString(), e.getMessage());
                return;
            }

            // -validate alone is enough to run. It reports what would be deleted without deleting
            // anything.
            if (usage.getSwitch(CMD_ARG_VALIDATE)) {
                validateMode = true;
            }

            // Usage is printed for -help, for any unnamed argument, or when neither -run nor
            // -validate is given. -help wins even when combined with -run.
            if (usage.getSwitch(CMD_ARG_HELP) || usage.getUnnamedParams().length > 0 || 
                    ( !(usage.getSwitch(CMD_ARG_RUN) || validateMode) ) ) {
                printUsage(usage.toString());
                return;
            }

            if (usage.getSwitch(CMD_ARG_VERBOSE)) {
                verboseMode = true;
            }

            printToolName();

            // simulate VAP sever
            ImportExportUtils.startVAP();		
            PortalInitialContext context = new PortalInitialContext();

            //get the configuration validator service from JNDI
            MetaStoreConfigurationValidator validator = (MetaStoreConfigurationValidator)context.lookup(MetaStoreConfigurationValidator.CONTEXT_URI);
           
            // Nothing is processed if the validator reports a changed configuration.
            if (! validator.validateConfiguration()) {
            	print("");
	            print(ERROR_MSG+"MetaStore Configuration has changed, can't run the MetaStoreCleanup tool !");		            	
            	return;
            }
            
            // go
            processStores();

            print("");
            print(toolName + " finished successfully");
            print("");

        } catch (Throwable t) {
            LOG.error(t);
            print("Fatal error - please check logs for details");
        } finally {
            // The system that startVAP started is shut down, so that the tool ends.
            if (ImportExportUtils.isImportExport())
                SystemManager.getSystemManager().shutdownSystem();
        }

    }

    static void processStores() throws Exception {

        ServiceManager mgr = ServiceManager.getServiceManager("metastore");
        String[] metaStoreServices = mgr.getServices();

        // Each store is handled independently: a failure in one is logged and the loop moves on.
        for (int idx = 0; idx < metaStoreServices.length; idx++) {
            print("");
            SQLMetaStore metaStore = null;
            try {
                // A non-SQL store shows up as ClassCastException, and a NullPointerException from
                // the lookup means the store could not be retrieved. Both cases skip the store.
                metaStore = (SQLMetaStore) mgr.getServiceByID(metaStoreServices[idx]);
            } catch (ClassCastException e) {
                // not an SQL store
                print("Store " + metaStoreServices[idx].toString() + " not a SQL MetaStore, skip");
                continue;
            } catch (NullPointerException npe) {
                print(" MetaStore could not be retrieved, check logs for errors");
                continue;
            }
            String storeID = metaStore.getServiceController().getServiceConfiguration().getID();
            if (storeID == null) {
                print(" Failed to get MetaStore ID, skip");
                continue;
            }
            print(" Processing \t" + "MetaStore(" + storeID + ")");
            // A null prefix is taken to mean the store is not mounted, and the store is skipped.
            String prefix = metaStore.getPrefix();
            if (prefix == null) {
                print("  Failed to get prefix, it must not be mounted");
                continue;
            }
            try {
                processFolders(metaStore);
            } catch (Exception e) {
                LOG.error(e);
                print("Error processing folders for " + storeID + " - please check logs for details");
            }
        }
    }

    static void processFolders(SQLMetaStore metaStore) throws Exception {

        DBManager manager = metaStore.getDBManager();
        Map folders = manager.getAllFolderPaths();
        Iterator folderIter = folders.keySet().iterator();

        // count covers every folder. countDeleted covers every match, including those only
        // reported in validate mode, but not those whose deletion failed.
        int count = 0;
        int countDeleted = 0;

        while (folderIter.hasNext()) {
            String uid = (String) folderIter.next();
            String path = (String) folders.get(uid);
            count ++;
            // The check uses this store's pool, so a path is redundant here when a store with a
            // different pool serves it.
            boolean deleteFolder = isRedundantLegacyFolder(path, manager.getConnectionPool());
            if (deleteFolder) {
                countDeleted++;
                if (validateMode) {
                    if (verboseMode) print("  folder(" + path + ") would be deleted");
                    continue;
                }
                if (verboseMode) print("  removing folder(" + path + ")");
                try {
                    // CannotDeleteFolderException is logged so the remaining folders are still
                    // processed.
                    metaStore.getDBManager().deleteFolder(uid);
               } catch (CannotDeleteFolderException e) {
                   countDeleted--;
                   LOG.error(e);
                   print("  failed to delete folder(" + path + ") - please check logs for details");
               }
            } else {
                if (verboseMode) print("  leaving folder(" + path + ")");
            }
        }

        if (validateMode) {
            print("  processed \tfolders(" + count + ") would be deleted(" + countDeleted + ")");
        } else {
            print("  processed \tfolders(" + count + ") deleted(" + countDeleted + ")");
        }

    }

    /**
     * Checks whether this folder is a redundant legacy folder, i.e. its path is not served by any
     * SQL MetaStore, or it is served by a MetaStore using a different connection pool configuration.
     * 
     * @see MetaStoreDBFinder
     * 
     * @param path full path to the folder
     * @param connectionPool connection pool for the MetaStore being processed
     * @return true if the folder is redundant
     * @throws Exception if the serving MetaStore or folder cannot be looked up
     */
    static boolean isRedundantLegacyFolder(String path, ConnectionPool connectionPool) throws Exception {

        boolean result = false;

        // This store's user and URL are compared with those of the store that serves the path.
        ConnectionPoolConfiguration poolConfiguration = connectionPool.getConfiguration();
        String user = poolConfiguration.getUser();
        String url = poolConfiguration.getURL();

        SQLMetaStore validStoreForPath = MetaStoreDBFinder.getSQLMetaStoreForPath(path, null);

        if (validStoreForPath != null) {
            // we already have a MetaStore that holds this path, is it a different DB?
            ConnectionPoolConfiguration servingConfiguration = validStoreForPath.getDBManager().getConnectionPool().getConfiguration();
            String servingUser = servingConfiguration.getUser();
            String servingUrl = servingConfiguration.getURL();

            // A folder is kept only when both stores use matching user and URL, i.e. the same
            // database, whether or not they share the same configuration object.
            if ( (!user.equals(servingUser))  || (!url.equals(servingUrl)) ){
                result = true;
            }
        } else {
            // no MetaStore serves this path
            result = true;
        }

        // register the folder served by the default MetaStore with the UID registry
        MetaStoreFolder folderByPath = MetaStore.getDefaultMetaStore().getFolder(path);
        // This runs for every checked path whatever the result, so it also happens in validate
        // mode.
        if (folderByPath != null) {
            UIDRegistry.getInstance().registerUID(folderByPath);
        }
        return result;
    }
}
