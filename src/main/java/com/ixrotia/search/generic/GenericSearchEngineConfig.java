/*
 * Holds one engine's id, a type string and its init parameters in a Properties table. Lookups,
 * defaults and the name enumeration all read from that table.
 */
package com.ixrotia.search.generic;

import com.ixrotia.search.SearchEngineConfig;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

public class GenericSearchEngineConfig implements SearchEngineConfig {

    Properties props = new Properties();
    String engine_id;
    String type;

    public GenericSearchEngineConfig( String engine_id ) {
        this.engine_id = engine_id;
    }

    public String getID() {
        return engine_id;
    }
    
    public String getType() {
        return type;
    }   
    public void setType(String type) {
        this.type = type;
    }
    
    public String getInitParameter(String name) {
        return props.getProperty( name );
    }

    public String getInitParameter(String name, String default_value) {
        return props.getProperty( name, default_value );
    }

    /**
     * Properties is a Hashtable, so a null name or value makes put throw.
     */
    public void setInitParameter(String name, String value) {
        props.put( name, value );
    }

    public Enumeration getInitParameterNames() {
        return props.propertyNames();
    }

    /**
     * Parses the text in properties-file format into a fresh table that replaces every earlier
     * parameter, using the platform default charset. Null text fails before the replacement, so
     * the old table stays. A failure inside load leaves the new, partly filled table in place.
     */
    public void setInitParameters(String parameters) {
        try {
            InputStream in = new ByteArrayInputStream( parameters.getBytes() );
            props = new Properties();
            props.load( in );
        }
        catch ( Exception ex ) {
        }
    }
}
