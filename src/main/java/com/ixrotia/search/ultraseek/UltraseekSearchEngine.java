/*
 * Search engine service that talks to a remote server at the engine URL and parses its line-based
 * text replies. catalogs stays null until init or setEngineURL runs. Either call fetches the URL
 * and rebuilds the list from the reply's Collections section, and each query created here copies
 * that list. skipTo and getResultProperties are the line parsers that UltraseekQuery.execute also
 * uses.
 */
package com.ixrotia.search.ultraseek;

import com.ixrotia.common.StringUtils;
import com.ixrotia.common.WebData;
import com.ixrotia.search.Catalog;
import com.ixrotia.search.Query;
import com.ixrotia.search.generic.GenericSearchEngine;
import com.ixrotia.services.ServiceConfig;
import com.garderen.portal.log.LogWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Properties;
import java.util.Vector;

public class UltraseekSearchEngine extends GenericSearchEngine {

    String engine_url = "http://newsfeed.example/saquery.spy";
    Catalog[] catalogs = null;

    public UltraseekSearchEngine() {
        setID( "ultraseek" );
        setServiceInfo( "Acme Infoseek Ultraseek Server Driver" );
        setName( "Infoseek Ultraseek Server" );
        setDescription( "Search driver for communicating with the Infoseek Ultraseek Server." );
    }

    /**
     * Unlike the base init, this also reads url, defaulting to the built-in one. Because
     * setEngineURL fetches catalogs, init makes a network request.
     */
    public void init( ServiceConfig config ) {
        setID( config.getID() );
        setServiceInfo( config.getInitParameter("info", getServiceInfo()) );
        setName( config.getInitParameter("name", getName()) );
        setDescription( config.getInitParameter("description", getDescription()) );
        setEngineURL( config.getInitParameter("url", getEngineURL()) );
    }

    public Query createQuery() {
        return new UltraseekQuery( this );
    }

    public String getEngineURL() {
        return engine_url;
    }

    /**
     * Every call refetches the catalog list. If the fetch returns no stream, the previous catalogs
     * remain.
     */
    public void setEngineURL( String engine_url ) {
        this.engine_url = engine_url;
        initDefaultCatalogs();
    }

    public Catalog[] getCatalogs() {
        return catalogs;
    }

    public synchronized void initDefaultCatalogs() {
        // Catalog blocks follow the first line starting with Collections and end at a line
        // starting with Terms or at the end of the stream. Each block's Id, Name and Language set
        // one new catalog.
        InputStream result_stream = WebData.getStream( engine_url );
        if ( result_stream == null ) {
            return;
        }
        LineNumberReader reader = new LineNumberReader( new BufferedReader( new InputStreamReader( result_stream ) ) );
        Vector cols = new Vector();
        skipTo( reader, "Collections" );
        Properties info = getResultProperties( reader, "Terms" );
        while ( info != null ) {
            UltraseekCatalog catalog = new UltraseekCatalog();
            catalog.setID( info.getProperty("Id") );
            catalog.setName( info.getProperty("Name") );
            catalog.setLanguage( info.getProperty("Language") );
            cols.addElement( catalog );
            info = getResultProperties( reader, "Terms" );
        }
        try { result_stream.close(); } catch ( IOException ex ) {}
        catalogs = new Catalog[cols.size()];
        cols.copyInto( catalogs );
    }

    /**
     * Consumes lines up to and including the first one that starts with stop. At end of stream or
     * on a read error, it simply returns.
     */
    protected static void skipTo( LineNumberReader reader, String stop ) {
        try {
            String line = reader.readLine();
            while ( line != null ) {
                if ( line.startsWith( stop ) ) {
                    return;
                }
                line = reader.readLine();
            }
        }
        catch ( IOException ex ) {
        }
    }

    /**
     * Reads one block of "name: value" lines. One leading empty line is skipped, and the block
     * ends at the next empty line or at end of stream. A line starting with stop returns null and
     * drops any partly read block, which callers use as their end marker. For "Title: Home", the
     * value begins two characters after the colon, giving Home. Lines with no colon, a leading
     * colon or nothing after the colon are ignored, and a block with none of these lines yields
     * null.
     */
    protected static Properties getResultProperties( LineNumberReader reader, String stop ) {
        Properties block = null;
        try {
            String line = reader.readLine();
            if ( line != null ) {
                if ( StringUtils.isEmpty( line ) ) {
                    line = reader.readLine();
                }
            }
            if ( line == null ) {
                return null;
            }
            int delimiter;
            while ( line != null ) {
                if ( line.startsWith( stop ) ) {
                    return null;
                }
                if ( StringUtils.isEmpty( line ) ) {
                    return block;
                }
                delimiter = line.indexOf( ':' );
                if ( delimiter > 0 && line.length() > delimiter + 1 ) {
                    if ( block == null ) {
                        block = new Properties();
                    }
                    String name = line.substring( 0, delimiter );
                    String value = line.substring( delimiter + 2 );
                    block.put( name, value );
                }
                line = reader.readLine();
            }
            return block;
        }
        catch ( IOException ex ) {
            return null;
        }
    }

    static Class ultraseekSearchEngineClass;
    private static final LogWrapper LOG = new LogWrapper(ultraseekSearchEngineClass == null ? (ultraseekSearchEngineClass = loadClass("com.ixrotia.search.ultraseek.UltraseekSearchEngine")) : ultraseekSearchEngineClass, "com.ixrotia.search.ultraseek");
    static Class loadClass(String className) {
	 try {
	     return Class.forName(className);
	   } catch (ClassNotFoundException ex) {
	     throw new NoClassDefFoundError(ex.getMessage());
        }
    }
	
}
