/*
 * Connects to a K2 broker for searching and to per-collection indexing services for crawling. init
 * reads the broker host and port, the result limit, the index delay and per-collection indexer
 * settings from the service configuration, and stops at the first part that fails. It then loads
 * the broker's collections into the inherited lists and, for each configured collection, runs a
 * background thread that makes sure the indexing job exists. getVSearch, getVIndex, getIndexerSpec
 * and getJobName build on the state that init leaves behind, so they depend on init having run
 * first.
 */
package com.ixrotia.indexing.verity;

import com.ixrotia.indexing.IndexingException;
import com.ixrotia.indexing.SearchException;
import com.ixrotia.indexing.SearchQuery;
import com.ixrotia.indexing.UnparsableEngine;
import com.ixrotia.indexing.generic.GenericEngineService;
import com.ixrotia.services.ServiceConfig;
import com.verity.index.IdxJob;
import com.verity.index.IdxJobInfoArguments;
import com.verity.index.VIndex;
import com.verity.search.Collection;
import com.verity.search.Collections;
import com.verity.search.VSearch;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Verity Content Manager engine
 */
public class VerityCMEngine extends GenericEngineService implements UnparsableEngine {
    /** Logger object */
    private static final LogWrapper LOG = new LogWrapper(
            VerityCMEngine.engineClass != null ? VerityCMEngine.engineClass
                    : (VerityCMEngine.engineClass = VerityCMEngine
                            .classForName("com.ixrotia.indexing.verity.VerityCMEngine")),
            "com.ixrotia.indexing.verity");

    private HashMap catalogMap = new HashMap();

    /** host configuration mappings */
    private HashMap indexerConfigs;

    /** broker configuration. */
    private String k2BrokerSpec;

    /** Delay with which the indexer will run */
    private int indexDelay;

    /**
     * Caches the Class object used when LOG is built, so classForName is only called while it is
     * still null.
     */
    static Class engineClass;

    /**
     * @param config
     *            config to use for this service
     * @see com.ixrotia.indexing.generic.GenericEngineService#init(com.ixrotia.services.ServiceConfig)
     */
    public void init(ServiceConfig config) {

        // The generic service is set up before any engine-specific parsing, so its state exists
        // even when init returns early below.
        super.init(config);

        String k2BrokerHost = config.getInitParameter("broker.hostname");

        if (StringUtils.isEmpty(k2BrokerHost)) {

            LOG
                    .error("VerityCMEngine::init(): Unable to initialize indexer "
                            + getID() + ". "
                            + "Incomplete configuration data k2.broker.hostname.");
            // Returning here skips the port, delay, collection and indexer setup, so k2BrokerSpec
            // and indexerConfigs stay null.
            return;
        }

        // Integer.parseInt and a range check validate the port, and parsing also throws on a
        // missing value. "9920" gives "host:9920", while "70000" or an absent port stops init.
        try {

            // Validate port and save off spec.
            int k2BrokerPort = Integer.parseInt(config.getInitParameter("broker.port"));
            if (k2BrokerPort > 65535) {
                throw new NumberFormatException("Port out of range: " + k2BrokerPort);
            }
            // The char is appended to a String, so the result is text such as "host:9920", not a
            // sum.
            this.k2BrokerSpec = k2BrokerHost + ':' + k2BrokerPort;

        } catch (NumberFormatException nfe) {
            LOG
                    .error(
                            "VerityCMEngine::init(): Unable to initialize indexer " + getID() + ". "
                                    + "Incomplete configuration data k2.broker.port.", nfe);
            return;
        }

        // Initialize max doc results
        if (config.getInitParameter("maxdocresults") == null) {
            try {
                this.maxDocResults = Integer.parseInt(config.getInitParameter("maxdocresult"));
            } catch (NumberFormatException nfe) {
                // Integer.parseInt throws NumberFormatException on null as well as on non-numeric
                // text, so both fall back to 200.
                this.maxDocResults = 200;
            }
        }

        try {
            // The parameter defaults to "1" when absent, and a non-numeric value such as "abc"
            // also gives 1.
            this.indexDelay = Integer.parseInt(config.getInitParameter("indexdelay", "1"));
        } catch (NumberFormatException nfe) {
            this.indexDelay = 1;
        }

        // initialize native collections
        try {
            // Collections must load before indexer setup; on failure init returns and
            // indexerConfigs stays null.
            refreshCollections();
        } catch (SearchException se) {
            LOG
                    .error(
                            "[Indexing] VerityCMEngine.init() : VerityCMEngine could not be initialized. Could not get all available collections",
                            se);
            return;
        }

        // initialize indexing for each collection.
        this.indexerConfigs = getIndexerConfig(config);
        // Collections are handled one at a time, so a slow collection delays the setup of the next
        // one.
        Iterator iter = this.indexerConfigs.keySet().iterator();
        while (iter.hasNext()) {
            final String collName = (String) iter.next();
            final IndexerConfig indexerConfig = (IndexerConfig) this.indexerConfigs
                    .get(collName);

            // The thread is only built by initializeK2Spider; starting it here lets init bound how
            // long it waits.
            Thread t = initializeK2Spider(collName, indexerConfig);

            t.start();

            try {
                //Wait for 5 seconds for the thread to initialize before giving up
                t.join(5000);
                // The waits total at most 15 seconds; a thread still running after that is logged
                // and left running while the loop moves on.
                if (t.isAlive()) {

                    //Wait for another 10 seconds for the thread to finish
                    t.join(10000);

                    if (t.isAlive()) {

                        LOG
                                .error("[Indexing] VerityCMEngine.init() : VerityCMEngine could not initialize collection "
                                        + collName + " for indexing.");
                        LOG
                                .error("[Indexing] VerityCMEngine.init(): The call to Verity K2 Spider maybe blocking.  Try restarting Verity K2 Spider");
                    }

                }
            } catch (InterruptedException ex) {
                // An interrupted wait is logged and the loop continues with the next collection.
                LOG.error(ex);
            }

        }

        LOG.info("[Indexing] VerityCMEngine.init() : VerityCMEngine has been initialized");
    }

    /**
     * create a new query
     * 
     * @see com.ixrotia.indexing.SearchEngine#createQuery()
     * @return new search query
     * @throws com.ixrotia.indexing.SearchException
     */
    public SearchQuery createQuery() throws SearchException {
        // Each query keeps a reference to this engine, so it can reach the broker through
        // getVSearch.
        return new VerityCMQuery(this);
    }

    /**
     * Updates the list of collections known by this engine.
     * @see com.ixrotia.indexing.generic.GenericEngineService#refreshCollectionsInternal()
     * @throws com.ixrotia.indexing.SearchException
     */
    protected void refreshCollectionsInternal() throws SearchException {
        try {
            // Every refresh asks the broker through a freshly built VSearch for its collection
            // list.
            Collections colls = getVSearch().collectionsInfo();
            Iterator itr = colls.iterator();
            while (itr.hasNext()) {
                Collection nativeColl = (Collection) itr.next();
                // IDs are lower-cased aliases, so an alias "Docs" is stored as "docs".
                String collID = nativeColl.getAlias().toLowerCase();

                VerityCMCollection collection = new VerityCMCollection(nativeColl, this);

                // The wrapper and its ID are appended together, keeping the two inherited lists in
                // step.
                this.collectionList.add(collection);
                this.collectionIDs.add(collID);

                if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                    LOG.debug("Added collection '" + collID + "'");
                }
            }
        } catch (Exception e) {
            if (LOG.willLogAtLevel(LogWrapper.INFO)) {
                LOG.info("Error getting Verity collections: ", e);
            }
            // Any failure, including a runtime one, is rethrown as an IndexingException, which
            // this method can throw as a SearchException.
            throw new IndexingException("Error getting Verity collections:", e);
        }
    }

    /**
     * @see com.ixrotia.indexing.SearchEngine#supportsFiltering()
     * @return whether this engine supports filtering
     */
    public boolean supportsFiltering() {
        return this.supportsFiltering;
    }

    /**
     * @return search object of current engine
     */
    VSearch getVSearch() {
        // A new VSearch is built on every call; it uses whatever broker spec init stored, which is
        // null if init returned early.
        VSearch searchEngine = new VSearch();
        searchEngine.setServerSpec(this.k2BrokerSpec);

        return searchEngine;
    }

    /**
     * @param collName
     *            name of collection
     * @return index for this engine
     * @throws com.ixrotia.indexing.IndexingException
     */
    VIndex getVIndex(String collName) throws IndexingException {
        IndexerConfig indexerConfig = (IndexerConfig) this.indexerConfigs.get(collName);
        // Collections without a configured controller spec cannot be indexed, so callers get an
        // exception instead of an unconnected VIndex.
        if (indexerConfig == null || StringUtils.isEmpty(indexerConfig.getControllerSpec())) {
            throw new IndexingException("Could not find indexer config for collection " + collName);
        }
        try {
            VIndex indexer = new VIndex();
            indexer.setConnection(indexerConfig.getControllerSpec());
            return indexer;
        } catch (Exception e) {
            // The message carries the collection's full indexer, crawler, controller and job
            // settings to help trace a bad connection.
            throw new IndexingException(indexerConfig.toString(), e);
        }
    }

    /**
     * Returns the "host:port" text built by getIndexerConfig; a collection without a config, or
     * with an empty spec, throws.
     */
    String getIndexerSpec(String collName) throws IndexingException {
        IndexerConfig indexerConfig = (IndexerConfig) this.indexerConfigs.get(collName);
        if (indexerConfig == null || StringUtils.isEmpty(indexerConfig.getIndexerSpec())) {
            throw new IndexingException("Could not find indexer config for collection " + collName);
        }
        return indexerConfig.getIndexerSpec();
    }

    /**
     * 
     * @param collName
     * @return Verity job name.
     * @throws IndexingException
     */
    String getJobName(String collName) throws IndexingException {
        IndexerConfig indexerConfig = (IndexerConfig) this.indexerConfigs.get(collName);
        if (indexerConfig == null || StringUtils.isEmpty(indexerConfig.getIndexerSpec())) {
            throw new IndexingException("Could not find indexer config for collection " + collName);
        }
        // The config must exist and have a non-empty indexer spec before the job name is returned.
        return indexerConfig.getJobName();
    }

    /**
     * @param config
     * @return get all gateway config entries.
     */
    private HashMap getIndexerConfig(ServiceConfig config) {

        // Only parameters containing this suffix start a collection entry; the other
        // per-collection parameters are looked up from that prefix.
        final String ENDS_WITH = ".controller.hostname";

        Iterator iter = config.getInitParameters().entrySet().iterator();
        HashMap indexerConfigs = new HashMap();
        while (iter.hasNext()) {
            String name = iter.next().toString();
            // For "docs.controller.hostname" the index is 4, so the text before it, "docs",
            // becomes the collection name.
            int index = name.indexOf(ENDS_WITH);
            if (index > -1) {
                String collName = name.substring(0, index);

                // Each spec is host and port joined with ':'; string concatenation turns a missing
                // parameter into "null", e.g. "null:null".
                indexerConfigs
                        .put(
                                collName,
                                new IndexerConfig(
                                        config.getInitParameter(collName + ".indexer.hostname") + ":"
                                                + config.getInitParameter(collName + ".indexer.port"),
                                        config.getInitParameter(collName + ".crawler.hostname") + ":"
                                                + config.getInitParameter(collName + ".crawler.port"),
                                        config.getInitParameter(collName + ".controller.hostname") + ":"
                                                + config.getInitParameter(collName + ".controller.port"),
                                        config.getInitParameter(collName + ".jobname")));
            }
        }
        // The map is keyed by collection name; a repeated prefix replaces the earlier entry.
        return indexerConfigs;
    }

    /**
     * Returns the delay with which the indexer will run.
     * 
     * @return index delay
     */
    public int getIndexDelay() {
        // Set by init from "indexdelay", so it is 1 when that value is absent or not a number.
        return this.indexDelay;
    }

    /**
     * Encapsulates configuration of collection
     */
    private class IndexerConfig {

        /**
         * @param indexerSpec
         * @param crawlerSpec
         * @param controllerSpec
         * @param jobName
         */
        IndexerConfig(String indexerSpec, String crawlerSpec, String controllerSpec, String jobName) {
            // All four values are stored exactly as given, including any "null" text from missing
            // parameters.
            this.indexerSpec = indexerSpec;
            this.crawlerSpec = crawlerSpec;
            this.controllerSpec = controllerSpec;
            this.jobName = jobName;
        }

        String getIndexerSpec() {
            return this.indexerSpec;
        }

        String getCrawlerSpec() {
            return this.crawlerSpec;
        }

        String getControllerSpec() {
            return this.controllerSpec;
        }

        String getJobName() {
            return this.jobName;
        }

        public String toString() {

            StringBuffer buf = new StringBuffer();
            buf.append("Indexer: ").append(getIndexerSpec()).append(", ");
            buf.append("Crawler: ").append(getCrawlerSpec()).append(", ");
            buf.append("Controller: ").append(getControllerSpec()).append(", ");
            buf.append("JobName: ").append(this.jobName).append(", ");
            // Each part, the last one included, ends with ", ", so the text always has a trailing
            // separator.
            return buf.toString();
        }

        String indexerSpec;

        String crawlerSpec;

        String controllerSpec;

        String jobName;

    }

    /**
     * @param collName
     *            name of collection for the Spider
     * @param indexerConfig
     *            configuration object
     * @return A separate Thread to initialize the K2 Spider
     */
    private Thread initializeK2Spider(final String collName,
            final IndexerConfig indexerConfig) {

        // The thread is returned unstarted; init starts it and decides how long to wait.
        return new Thread(new Runnable() {

            public void run() {
                try {

                    // If no indexer config is found, getVIndex throws and the outer catch logs it,
                    // so no job is probed or created.
                    VIndex indexEngine = getVIndex(collName);
                    IdxJobInfoArguments jobArgs = new IdxJobInfoArguments();
                    jobArgs.addCrawler(indexerConfig.getCrawlerSpec());
                    jobArgs.addIndexer(indexerConfig.getIndexerSpec());
                    jobArgs.jobProp.jobName = indexerConfig.getJobName();
                    // The new job uses the web gateway, trace logging and an empty start list.
                    jobArgs.jobProp.gatewayType = "web";
                    jobArgs.jobProp.logLevel = "trace";
                    jobArgs.jobProp.startArray = new String[0];
                    IdxJob job = indexEngine.getJob(indexerConfig.getJobName());
                    boolean jobCreated = false;
                    try {
                        // The status query is used only as an existence check; any exception from
                        // it leaves jobCreated false.
                        job.getJobStatus().getJobState();
                        //if this works...the job exists. no need to create it.
                        jobCreated = true;

                    } catch (Exception ex) {
                        //the job is not present yet; it is created below.
                    }

                    try {
                        if (!jobCreated) {
                            LOG
                                    .info("[Indexing] VerityCMEngine.init(): About to create indexing job "
                                            + indexerConfig.getJobName());
                            // Sending the arguments to the job handle creates the job; this runs
                            // only when the probe failed, so an existing job is left unchanged.
                            job.send(jobArgs);
                            LOG
                                    .info("[Indexing] VerityCMEngine.init(): Successfully created indexing job "
                                            + indexerConfig.getJobName()
                                            + " "
                                            + indexerConfig.toString());

                        }

                    } catch (Exception ex) {
                        // A failed creation is logged with the collection's settings and the
                        // thread ends; nothing retries it.
                        LOG
                                .error(
                                        "[Indexing] VerityCMEngine.init(): Error encountered while trying to create indexing job "
                                                + indexerConfig.getJobName()
                                                + " for collection "
                                                + collName
                                                + ". ",
                                        ex);
                        LOG
                                .error("[Indexing] VerityCMEngine.init(): Check Indexer, Controller, and Crawler Configuration and make sure that they are correct "
                                        + indexerConfig.toString());

                    }

                } catch (Exception ex) {
                    // Catches failures from getVIndex, the argument setup or getJob, so no
                    // exception escapes the thread.
                    LOG
                            .error(
                                    "[Indexing] VerityCMEngine.init() : VerityCMEngine could not initialize collection "
                                            + collName + " for indexing ",
                                    ex);

                    LOG
                            .error("[Indexing] VerityCMEngine.init(): Check Indexer, Controller, and Crawler Configuration and make sure that they are correct "
                                    + indexerConfig.toString());
                }
            }

        });

    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Class#forName(java.lang.String)
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown as an Error because this runs inside a static field
            // initializer, which cannot throw checked exceptions.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
