/*
 * Delete and rename, shared by WritableConnectorDocument, WritableConnectorFolder and Versionable;
 * both may throw ContentException.
 */
package com.ixrotia.contentmanagement.connectors;

import com.ixrotia.contentmanagement.ContentException;

public interface Writable {	

	public void delete(ConnectorContext context) throws ContentException;

	public void rename(ConnectorContext context, String newName) throws ContentException;

}
