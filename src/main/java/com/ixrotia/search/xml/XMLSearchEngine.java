/*
 * Search engine service that holds an engine URL, a host URL and a catalog array, and creates
 * XMLQuery objects bound to itself. The constructor sets default identity text. init replaces each
 * value from ServiceConfig init parameters. Setting the engine URL also runs initDefaultCatalogs.
 * Each query picks up the catalog array when it is created and reads the engine URL when it
 * executes.
 */
package com.ixrotia.search.xml;

import com.ixrotia.search.Catalog;
import com.ixrotia.search.Query;
import com.ixrotia.search.generic.GenericSearchEngine;
import com.ixrotia.services.ServiceConfig;
import com.garderen.portal.log.LogWrapper;

import java.io.LineNumberReader;
import java.util.Properties;

public class XMLSearchEngine extends GenericSearchEngine {
    private static final LogWrapper LOG;
    String engine_url = "http://www.default.com/";
    String host_url = "";
    Catalog[] catalogs = null;

    public XMLSearchEngine() {
        setID("xml");
        setServiceInfo("Vignette XML Search Server Driver");
        setName("XML-Filtered Servers");
        setDescription(
                "Search driver for communicating with Search Engines exporting search results in XML format.");
    }

    public void init(ServiceConfig config) {
        // The ID always comes from the config. The other fields keep their current values when a
        // parameter is absent, except host_url, which falls back to "".
        setID(config.getID());
        setServiceInfo(config.getInitParameter("info", getServiceInfo()));
        setName(config.getInitParameter("name", getName()));
        setDescription(config.getInitParameter("description", getDescription()));
        setEngineURL(config.getInitParameter("url", getEngineURL()));
        setHostURL(config.getInitParameter("host_url", ""));
    }

    public Query createQuery() {
        // The engine is shared; the new query takes the current catalog array reference.
        return new XMLQuery(this);
    }

    public String getEngineURL() {
        return engine_url;
    }

    public void setEngineURL(String engine_url) {
        // Changing the URL re-runs catalog initialization on every call, including the one from
        // init.
        this.engine_url = engine_url;
        initDefaultCatalogs();
    }

    public void setHostURL(String host_url) {
        this.host_url = host_url;
    }

    public String getHostURL() {
        return host_url;
    }

    public Catalog[] getCatalogs() {
        // The array itself is returned, so callers and queries share it with this engine.
        return catalogs;
    }

    public synchronized void initDefaultCatalogs() {
    }

    protected static void skipTo(LineNumberReader reader, String stop) {
    }

    protected static Properties getResultProperties(LineNumberReader reader, String stop) {
        return null;
    }

    static {
      LOG = new LogWrapper(XMLSearchEngine.class, "com.ixrotia.search.xml");
    }
}
