/*
 * Connects the generic search service to an Autonomy server through two connection objects, one
 * for searching and one for indexing. init reads the host, port, timeout, retry, delay, temp-path
 * and cleanup settings, schedules a periodic temp-file cleanup, and then creates the search
 * connection; only if that answers does it run the inherited search setup and create the indexing
 * connection. Queries and collections built here receive this engine and can reach those
 * connections through the package-level getters. Any early return from init leaves one or both
 * connections unset, so init has to complete before searching or refreshing collections can work.
 */
package com.ixrotia.indexing.autonomy;

import com.autonomy.client.aciObject;
import com.autonomy.client.client;
import com.ixrotia.indexing.IndexingException;
import com.ixrotia.indexing.SearchException;
import com.ixrotia.indexing.SearchQuery;
import com.ixrotia.indexing.UnparsableEngine;
import com.ixrotia.indexing.generic.GenericEngineService;
import com.ixrotia.services.ServiceConfig;
import com.ixrotia.task.PeriodicSchedule;
import com.ixrotia.task.TaskException;
import com.ixrotia.task.TaskManager;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;

public class AutonomyCMEngine extends GenericEngineService implements UnparsableEngine {
    private static final LogWrapper LOG = new LogWrapper(AutonomyCMEngine.class, "com.ixrotia.indexing.autonomy");
    /**
     * the Autonomy client object.
     */
    private client aci;
    /**
     * Autonomy objects that performs the actual search.
     * The access is through the Autonomy DRE port.
     */
    private aciObject searchEngine;
    /**
     * Autonomy objects that does the indexing
     * The access is through the Autonomy Autoindexer port.
     */
    private aciObject autoIndexer;
    /**
     * Indexer host.
     * Used if drehost or autoindexerhost is not defined.
     */
    private String host;
    /**
     * Resolved in init: each one falls back to the shared hostname when its own parameter is
     * empty.
     */
    private String dreHost;
    private String autoindexerHost;
    /**
     * Ports stay as strings because they are handed to the connection objects with paramSetString.
     */
    private String autoindexerPort;
    private String aciPort;
    /**
     * A missing or non-numeric value gives 2000 for the timeout and 5 for the retries, both
     * applied to each connection object.
     */
    private int timeoutValue;
    private int retryValue;
    /**
     * Keeps its initial value of 1 when the indexdelay parameter is absent or not a number.
     */
    private int indexDelay = 1; // just one as default
    private boolean searchAnyLanguage = false;
    private boolean fieldTextIncludeAllFilters = false;
    /**
     *  Application temporary directory path (at client side)
     */
    private String clientTempFilePath = "";
    /**
     *  Autonomy application temporary directory path (at server side)
     */
    private String serverTempFilePath = "";
    /** A list of property keys used in search request. */
    private ArrayList searchProperties = null;

    /**
     * The client is the factory for every connection and command object that init and
     * refreshCollectionsInternal create.
     */
    public AutonomyCMEngine() {
        aci = new client();
    }

    /**
     * Initialize the engine
     * @param config a <code>ServiceConfig</code> object containing the
     *               configuration parameters
     */
    public void init(ServiceConfig config) {

        // The superclass setup runs before any checks here, so it still happens when one of the
        // early returns below stops init.
        super.init(config);

        if (LOG.willLogAtLevel(LogWrapper.INFO)) {
            LOG.info("Initializing Autonomy Engine ...");
        }

        host = config.getInitParameter("hostname");

        dreHost = config.getInitParameter("drehost");

        // For example, an empty drehost with hostname "h1" gives dreHost "h1". If both are empty,
        // init returns at once and creates no connection objects.
        if (StringUtils.isEmpty(dreHost)) {
            if (StringUtils.isEmpty(host)) {

                if (LOG.willLogAtLevel(LogWrapper.ERROR)) {
                    LOG.error("Unable to initialize indexer " + getID() + ". Incomplete configuration data - 'drehost' or 'host'.");
                }

                return;
            } else {

                // host is set, use it instead
                if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                    LOG.error("AutonomyCMEngine.init(): 'drehost' not found, will use 'hostname' instead.");
                }
                dreHost = host;
            }
        }

        autoindexerHost = config.getInitParameter("autoindexerhost");

        if (StringUtils.isEmpty(autoindexerHost)) {
            if (StringUtils.isEmpty(host)) {
                if (LOG.willLogAtLevel(LogWrapper.ERROR)) {
                    LOG.error("Unable to initialize indexer " + getID() + ". Incomplete configuration data - 'autoindexerhost' or 'host'.");
                }
                return;
            } else {

                // host is set, use it instead
                if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                    LOG.error("'autoindexerhost' not found, will use 'hostname' instead.");
                }
                autoindexerHost = host;
            }
        }

        // Unlike the hosts, neither port has a fallback, so a missing port stops init.
        aciPort = config.getInitParameter("aciport");

        if (StringUtils.isEmpty(aciPort)) {
            if (LOG.willLogAtLevel(LogWrapper.ERROR)) {
                LOG.error("Unable to initialize indexer " + getID() + ". Incomplete configuration data - aciport.");
            }
            return;
        }

        autoindexerPort = config.getInitParameter("autoindexerport");

        if (StringUtils.isEmpty(autoindexerPort)) {
            if (LOG.willLogAtLevel(LogWrapper.ERROR)) {
                LOG.error("Unable to initialize indexer " + getID() + ". Incomplete configuration data - autoindexerport.");
            }
            return;
        }

        // A missing parameter reaches parseInt as null, which also throws NumberFormatException,
        // so absent and malformed values both take the default.
        try {
            timeoutValue = Integer.parseInt(config.getInitParameter("timeoutvalue"));
        } catch (NumberFormatException nfe) {
            timeoutValue = 2000;
        }

        try {
            retryValue = Integer.parseInt(config.getInitParameter("retryvalue"));
        } catch (NumberFormatException nfe) {
            retryValue = 5;
        }

        try {
            // get init param 'indexdelay', leave default value unchanged if it is not a number.
            indexDelay = Integer.parseInt(config.getInitParameter("indexdelay", "1"));
        } catch (NumberFormatException nfe) {
        }

        // A null becomes an empty string, and a non-empty path gets a trailing slash, so "/tmp/x"
        // becomes "/tmp/x/". An empty path stays empty.
        clientTempFilePath = config.getInitParameter("clienttempfilepath");
        if (clientTempFilePath == null)
            clientTempFilePath = "";
        if (!StringUtils.isEmpty(clientTempFilePath) && !clientTempFilePath.endsWith("/"))
            clientTempFilePath += "/";

        serverTempFilePath = config.getInitParameter("servertempfilepath");
        if (serverTempFilePath == null)
            serverTempFilePath = "";
        if (!StringUtils.isEmpty(serverTempFilePath) && !serverTempFilePath.endsWith("/"))
            serverTempFilePath += "/";

        // Stored in an inherited field; no parsing happens here.
        includePropStr = config.getInitParameter("customproperties");

        // AutonomyCMEngine is responsible for cleaning up temp files
        // default cleanup interval is one day
        int cleanupInterval = 24 * 60;
        // Measured in minutes; a missing or malformed value keeps the default of 24 * 60 = 1440.
        try {
            // this is in minutes
            cleanupInterval = Integer.parseInt(config.getInitParameter("cleanupinterval"));
        } catch (NumberFormatException nfe) {
            // default value is already given
            if (LOG.willLogAtLevel(LogWrapper.WARNING)) {
                LOG.warning("Autonomy cleanup interval not specified in number format in minutes. Default to " + cleanupInterval);
            }
        }

        if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            LOG.debug("Autonomy cleanup interval is " + cleanupInterval);
        }

        // Boolean.valueOf treats only "true", in any letter case, as true. The second flag is
        // trimmed first, so " true " counts for it but would not count for the first.
        searchAnyLanguage = Boolean.valueOf(config.getInitParameter("searchanylanguage", "false")).booleanValue();
        fieldTextIncludeAllFilters = Boolean.valueOf(config.getInitParameter("fieldtext_include_all_filters", "false").trim()).booleanValue();

        // A zero or negative interval turns off scheduling. Removing the named task before adding
        // it keeps a repeated init from registering a second cleanup task under the same name.
        if (cleanupInterval > 0) {
            // We are periodically clearing the temp files
            TaskManager serviceTaskManager = TaskManager.getInstance();
            PeriodicSchedule cleanupScheduler = new PeriodicSchedule("com.garderen.indexing.autonomy.CleanUpTask");
            cleanupScheduler.setExecutionPeriod(cleanupInterval);
            // Only the client-side temp path is handed to the cleanup task; the server-side path
            // is not.
            AutonomyCleanupTask cleanupTask = new AutonomyCleanupTask(clientTempFilePath);
            try {
                serviceTaskManager.removeTask("com.garderen.indexing.autonomy.CleanUpTask");
                serviceTaskManager.addTask(cleanupTask, cleanupScheduler);
                if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                    LOG.debug("Added Autonomy cleanup task at " + cleanupInterval + " interval.");
                }
            } catch (TaskException taske) {
                if (LOG.willLogAtLevel(LogWrapper.WARNING)) {
                    LOG.warning(taske);
                }
            }
        }

        // Both directions of traffic use UTF-8, and the same timeout and retry values are applied
        // later to the indexing connection.
        searchEngine = aci.aciObjectCreate(1);
        searchEngine.paramSetString("ACIO HOST", dreHost);
        searchEngine.paramSetString("ACIO PORT", aciPort);
        searchEngine.paramSetInt("ACIO TIMEOUT", timeoutValue);
        searchEngine.paramSetInt("ACIO RETRIES", retryValue);
        searchEngine.paramSetString("ACIO SENDENCODING", "utf-8");
        searchEngine.paramSetString("ACIO ENCODING", "utf-8");

        if (LOG.willLogAtLevel(LogWrapper.INFO)) {
            LOG.info(" Autonomy client jar version: " + searchEngine.getVersion());
        }

        // The inherited search setup and the indexing connection are created only when the search
        // connection answers.
        if (searchEngine.isAlive()) {
            initSearchEngine();

            // Autoindexer for indexing
            autoIndexer = aci.aciObjectCreate(1);
            autoIndexer.paramSetString("ACIO HOST", autoindexerHost);
            autoIndexer.paramSetString("ACIO PORT", autoindexerPort);
            autoIndexer.paramSetInt("ACIO TIMEOUT", timeoutValue);
            autoIndexer.paramSetInt("ACIO RETRIES", retryValue);
            autoIndexer.paramSetString("ACIO SENDENCODING", "utf-8");
            autoIndexer.paramSetString("ACIO ENCODING", "utf-8");

            // On failure, autoIndexer stays assigned but init returns, and the search connection
            // remains usable.
            if (!autoIndexer.isAlive()) {

                // we could not connect to autoindexer
                if (LOG.willLogAtLevel(LogWrapper.ERROR)) {
                    LOG.error("Unable to initialize AutoIndexer " + getID()
                            + ". a) Service may not be up. Check service. b) Host or port not set correctly, check properties.txt.");
                }
                return;
            }
        } else {
            // we could not connect to search engine
            if (LOG.willLogAtLevel(LogWrapper.ERROR)) {
                LOG.error("Unable to initialize DRE " + getID()
                        + ". a) Service may not be up. Check service. b) Host or port not set correctly, check properties.txt.");
            }
            return;
        }

    }

    public int getIndexDelay() {
        return indexDelay;
    }

    /**
     * Each call returns a new query that holds a reference to this engine.
     */
    public SearchQuery createQuery() throws SearchException {
        return new AutonomyCMQuery(this);
    }

    /**
     * Refresh the list of collection names in this service.
     */
    protected void refreshCollectionsInternal() throws SearchException {
        // Sends a GetStatus command through the search connection; each "database" element in the
        // response, starting with the first one found, is walked through its sibling entries.
        aciObject aciCmd = aci.aciObjectCreate(2);
        aciCmd.paramSetBool("ACIO METHOD", true);
        aciCmd.paramSetString("ACIO COMMAND", "GetStatus");
        aciObject response = searchEngine.aciObjectExecute(aciCmd);
        aciObject dbase = response.findFirstOccurrence("database");

        // Success is detected by comparing the element's last-error text with "No error."; any
        // other text is logged and thrown as an IndexingException.
        if ("No error.".equals(dbase.getLastError())) {
            aciObject vauDbase = null;

            // Iterate through results.
            while (dbase != null) {
                // The database name serves as both the collection's ID and its display name, and
                // it is appended to the inherited collection lists.
                String name = dbase.getTagValue("name");
                AutonomyCMCollection autonomyCMCollection = new AutonomyCMCollection(name, name, this);
                collectionList.add(autonomyCMCollection);
                collectionIDs.add(name);
                if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                    LOG.debug("Added collection '" + name + "'");
                }
                dbase = dbase.aciObjectNextEntry();
            }

        } else {

            if (LOG.willLogAtLevel(LogWrapper.INFO)) {
                LOG.info("Error getting Autonomy collections: " + dbase.getLastError());
            }

            throw new IndexingException("Error getting Autonomy collections: " + dbase.getLastError());
        }

    }

    /**
     * Returns a flag held by the superclass; it is not set in this class.
     */
    public boolean supportsFiltering() {
        return supportsFiltering;
    }

    /**
     * Get the search object.
     */
    aciObject getSearchEngine() {
        return searchEngine;
    }

    /**
     * Get the indexer object.
     */
    aciObject getAutoIndexerEngine() {
        return autoIndexer;
    }

    /**
     * Return client temporary file directory path.
     *
     * @return client temp directory path.
     */
    String getClientTempFilePath() {
        return clientTempFilePath;
    }

    /**
     * Return server temporary file directory path.
     *
     * @return server temp directory path.
     */
    String getServerTempFilePath() {
        return serverTempFilePath;
    }

    /**
     * Get a collection of content fields that will be included in index entries.
     *
     * The returned collection is owned by the engine. The Autonomy specific
     * fields are added to the fields collected by the superclass.
     */
    public Collection getExtractionProperties() {
        // Built lazily, once. The superclass call creates the collection, the Autonomy-specific
        // and filter fields are appended, and later calls return the same instance.
        if (extractionProperties == null) {
            super.getExtractionProperties(); // create the extractionProperties collection

            // Special Autonomy fields
            extractionProperties.add("DREReference");
            extractionProperties.add("DRETitle");
            extractionProperties.add("DBEDBName");
            extractionProperties.add("DREDate");
            extractionProperties.add("ImportBodyLen");
            extractionProperties.add("docsize");

            // Filter fields
            extractionProperties.add("filter.indexID");
            extractionProperties.add("filter.path");
            extractionProperties.add("filter.subsystem");
            extractionProperties.add("filter.system");

        }
        return extractionProperties;
    }

    /**
     * A lazily built fixed list. Unlike the extraction list, it adds title, author, date_modified
     * and description and leaves out DBEDBName and DREDate. Once lowercased, these names match the
     * keys that AutonomyCMDocument's constructor maps to title, size, filters, author, modified
     * date and summary.
     */
    Collection getSearchProperties() {
        if (searchProperties == null) {
            searchProperties = new ArrayList();
            searchProperties.add("DREReference");
            searchProperties.add("DRETitle");
            searchProperties.add("title");
            searchProperties.add("ImportBodyLen");
            searchProperties.add("docsize");

            searchProperties.add("filter.indexID");
            searchProperties.add("filter.subsystem");
            searchProperties.add("filter.system");
            searchProperties.add("filter.path");
            searchProperties.add("author");
            searchProperties.add("date_modified");
            searchProperties.add("description");

        }
        return searchProperties;
    }

    /**
     * Set in init from searchanylanguage and false unless that parameter reads "true".
     */
    public boolean getSearchAnyLanguage() {
        return searchAnyLanguage;
    }

    /**
    * @return <code>boolean</code> that indicates whether fieldtext search should include all
    * filters in the query.
    */
    public boolean getFieldTextIncludeAllFilters() {
        // Set in init from fieldtext_include_all_filters, which is trimmed before it is parsed.
        return fieldTextIncludeAllFilters;
    }
}
