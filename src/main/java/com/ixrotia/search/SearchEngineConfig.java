/*
 * Search driver configuration: an ID, a settable type, and string init parameters read by key with
 * an optional default, listed by name, or set from an XML string.
 */
package com.ixrotia.search;

import java.util.Enumeration;

/**
 * Configuration for a search engine driver.
 *
 */

public interface SearchEngineConfig{

	public String getID();
	

	public String getType();


	public void setType( String type );


	public String getInitParameter( String key );


	public String getInitParameter( String key, String default_value );


	public void setInitParameter( String key, String value );


	public Enumeration getInitParameterNames();


	public void setInitParameters( String xml );
}
