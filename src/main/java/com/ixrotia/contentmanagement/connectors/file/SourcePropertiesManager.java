package com.ixrotia.contentmanagement.connectors.file;

import com.ixrotia.contentmanagement.ContentException;
import com.ixrotia.services.ServiceConfig;
import com.ixrotia.services.ServiceConfiguration;

import java.util.List;
import java.util.Map;

/**
 * PropertiesManager creates implementations by reflection from the sourcepropertiesmanager
 * setting, so they need a public no-argument constructor. It calls init(ServiceConfig) once before
 * any lookup. The getProperties map must be keyed by ConnectorPropertyDefinition, because
 * PropertiesManager casts its keys.
 */
public interface SourcePropertiesManager
{	
	/**
	 * Initalizes SourcePropertiesManager with the ServiceConfiguration section.
	 * @param configuration The ServiceConfiguration to use.
	 */	
	public void init(ServiceConfiguration configuration);

	/**
	 * Initalizes SourcePropertiesManager with the ServiceConfig section.
	 * @param config The ServiceConfig to use.
	 */
	public void init(ServiceConfig config);

	/**
	 * Return the definitions for the exteral source. 
	 * @return List of definitions
	 */
	public List getDefinitions() throws ContentException;
	
	/**
	 * Returns the definitions based on an absolutepath
	 * @param absolutepath The path of the document
	 * @return List of definitions
	 */
	public List getDefinitions(String absolutepath) throws ContentException;
	
	/**
	 * Returns the value of an spsecific property
	 * @param absolutepath path information
	 * @param propertyID ID of the property in question
	 * @return Object in question
	 */
	public Object getProperty(String absolutepath, String propertyID) throws ContentException;

	/**
	 * Return a Map of (ConnectorPropertyDefinition, Object) name-value pairs
	 * based off the external source. 
	 * @param absolutepath The path of the document
	 * @return properties passed in the Map.
	 */
	public Map getProperties(String absolutepath) throws ContentException;
}
