/*
 * Connector-level property support: definitions for documents and folders, and flags for document,
 * folder, custom and writable custom properties. The flags take no context, so they describe the
 * connector rather than a user.
 */
package com.ixrotia.contentmanagement.connectors;

import com.ixrotia.contentmanagement.ContentException;

import java.util.Collection;

public interface PropertyAwareConnector extends Connector {


	public Collection getSupportedDocumentPropertyDefinitions(ConnectorContext context) throws ContentException;

	public Collection getSupportedFolderPropertyDefinitions(ConnectorContext context) throws ContentException;

	public boolean supportsDocumentProperties();

	public boolean supportsFolderProperties();

	public boolean supportsCustomProperties();

	public boolean supportsWritableCustomProperties();
	
}
