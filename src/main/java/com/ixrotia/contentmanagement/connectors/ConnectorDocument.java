/*
 * Read side of one document: name and path, content stream and URL, MIME type, size, modification
 * date, and checks for reading, editing, deleting and renaming. Apart from getName, getPath and
 * supportsWritable, each call takes the caller's ConnectorContext.
 */
package com.ixrotia.contentmanagement.connectors;

import com.ixrotia.contentmanagement.ContentException;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

public interface ConnectorDocument {

	public String getName();

	public String getPath();

	public InputStream getContent(ConnectorContext context) throws ContentException;

	public boolean canRead(ConnectorContext context);

	public String getMimeType(ConnectorContext context);

	public int getSize(ConnectorContext context);

	public Date getDateModified(ConnectorContext context);

	public URL getContentURL(ConnectorContext context, HttpServletRequest request);

	public boolean canEditContent(ConnectorContext context);

	public boolean supportsWritable();

	/**
	 * Declared to return only ConnectorDocument, so a caller must cast to reach
	 * WritableConnectorDocument's methods.
	 */
	public ConnectorDocument getWritable(ConnectorContext context) throws ContentException;

	public boolean canDelete(ConnectorContext context);

	public boolean canRename(ConnectorContext context);

	public boolean isDocumentAlias(ConnectorContext context);

}
