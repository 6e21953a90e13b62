/*
 * Property access by name instead of fixed getters: property definitions, single or all values,
 * and custom properties with their names and supported types. Read, write and delete rights are
 * checked per context, while supportsWritablePropertyAware takes none.
 */
package com.ixrotia.contentmanagement.connectors;

import com.ixrotia.contentmanagement.ContentException;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface PropertyAware {

	public Collection getPropertyDefinitions(ConnectorContext context) throws ContentException;

	/**
	 * Values come back as Object; ConnectorPropertyDefinition.getType gives the class to cast to.
	 */
	public Object getProperty(ConnectorContext context, String propertyName) throws ContentException;

	public Map getProperties(ConnectorContext context) throws ContentException;

	public boolean canReadProperties(ConnectorContext context);

	public boolean canWriteProperties(ConnectorContext context);

	public boolean canDeleteCustomProperties(ConnectorContext context);

	public Map getCustomProperties(ConnectorContext context) throws ContentException;

	public Set getCustomPropertyNames(ConnectorContext context) throws ContentException;

	public Collection getSupportedCustomPropertyTypes(ConnectorContext context) throws ContentException;

	public Object getCustomProperty(ConnectorContext context, String propertyName) throws ContentException;

	public boolean supportsWritablePropertyAware();

}
