/*
 * Adds creation to a folder: documents from a stream and MIME type, optionally with a version
 * name, documents aliased to a URL, and subfolders, on top of delete and rename. Each create
 * returns the writable form of the new item.
 */
package com.ixrotia.contentmanagement.connectors;

import com.ixrotia.contentmanagement.ContentException;

import java.io.InputStream;
import java.net.URL;

public interface WritableConnectorFolder extends Writable, ConnectorFolder {

	public WritableConnectorDocument createDocumentAlias(ConnectorContext context, String name, URL url) throws ContentException;

	public WritableConnectorDocument createDocument(ConnectorContext context, String name, InputStream content, String mimeType) throws ContentException;

	public WritableConnectorDocument createDocument(ConnectorContext context, String name, InputStream content, String mimeType, String versionName)
			throws ContentException;

	public WritableConnectorFolder createSubFolder(ConnectorContext context, String name) throws ContentException;

}
