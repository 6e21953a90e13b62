/*
 * Adds content writes to a document: replace its content from a stream with a MIME type, or set a
 * content URL, on top of delete and rename.
 */
package com.ixrotia.contentmanagement.connectors;

import com.ixrotia.contentmanagement.ContentException;

import java.io.InputStream;
import java.net.URL;

public interface WritableConnectorDocument extends Writable, ConnectorDocument {

	public void storeContent(ConnectorContext context, InputStream content, String mimeType) throws ContentException;

	public void setContentURL(ConnectorContext context, URL contentURL) throws ContentException;

}
