/*
 * Base search engine service holding id, name, description and info strings, each starting empty.
 * init overwrites them from a ServiceConfig. The query helpers are all built on createQuery, which
 * returns null here. Until a subclass supplies a query type, those helpers return null and never
 * throw.
 */
package com.ixrotia.search.generic;

import com.ixrotia.search.Catalog;
import com.ixrotia.search.Query;
import com.ixrotia.search.ResultSet;
import com.ixrotia.search.SearchEngine;
import com.ixrotia.services.ServiceConfig;

public class GenericSearchEngine implements SearchEngine {

    String info = "";
    String id = "";
    String name = "";
    String description = "";
    protected GenericSearchEngine() {
    }

    /**
     * The id is taken from the config unconditionally. The other three pass their current values
     * as defaults, so values a subclass constructor set survive when the config omits those
     * parameters.
     */
    public void init(ServiceConfig config) {
        setID( config.getID() );
        setServiceInfo( config.getInitParameter("info", getServiceInfo()) );
        setName( config.getInitParameter("name", getName()) );
        setDescription( config.getInitParameter("description", getDescription()) );
    }

    public void start() {
    }

    public void stop() {
    }

    public void restart() {
    }

    public String getServiceInfo() {
        return info;
    }

    protected void setServiceInfo( String info ) {
        this.info = info;
    }

    public String getID() {
        return id;
    }

    protected void setID( String id ) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    protected void setName( String name ) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    protected void setDescription( String description ) {
        this.description = description;
    }

    public Query createQuery() {
        return null;
    }

    /**
     * Guarding against null keeps this and the helpers below usable on an engine without query
     * support.
     */
    public Query createQuery(String query_text) {
        Query query = this.createQuery();
        if ( query != null ) {
            query.setQueryText( query_text );
        }
        return query;
    }

    public Query createQueryFromQueryString(String query_string) {
        Query query = this.createQuery();
        if ( query != null ) {
            query.setQueryString( query_string );
        }
        return query;
    }

    public ResultSet executeQuery(String query_text) {
        Query query = createQuery();
        if ( query != null ) {
            return query.execute( query_text );
        }
        return null;
    }

    public Catalog[] getCatalogs() {
        return null;
    }

    /**
     * Ignores the requested ids and returns every catalog that getCatalogs() returns.
     */
    public Catalog[] getCatalogs(String[] catalog_ids) {
        return getCatalogs();
    }

    public Catalog getCatalog(String catalog_id) {
        return null;
    }
    
    public Catalog makeCatalog() {
        return new GenericCatalog();
    }
}
