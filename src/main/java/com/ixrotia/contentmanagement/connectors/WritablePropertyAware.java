/*
 * Property writes by name: set standard or custom values, delete custom ones, and commit them.
 * Here the auto-commit flag is read and set per context.
 */
package com.ixrotia.contentmanagement.connectors;

import com.ixrotia.contentmanagement.ContentException;

public interface WritablePropertyAware extends PropertyAware {

	public void setProperty(ConnectorContext context, String propertyName, Object value) throws ContentException;

	public void setCustomProperty(ConnectorContext context, String propertyName, Object value) throws ContentException;

	public void deleteCustomProperty(ConnectorContext context, String propertyName) throws ContentException;

	public void commitAllProperties(ConnectorContext context) throws ContentException;

	/**
	 * Reading the flag may itself throw ContentException.
	 */
	public boolean isAutoCommit(ConnectorContext context) throws ContentException;

	public void setAutoCommit(ConnectorContext context, boolean autoCommit) throws ContentException;

}
