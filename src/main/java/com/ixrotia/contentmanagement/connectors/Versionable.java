/*
 * Versioned content on top of Writable's delete and rename: reading content by version name,
 * listing version names, tracking the current and published versions, and storing, creating or
 * deleting named versions. Rights to edit, name and delete versions are each checked separately
 * per context.
 */
package com.ixrotia.contentmanagement.connectors;

import com.ixrotia.contentmanagement.ContentException;

import java.io.InputStream;
import java.util.Set;

public interface Versionable extends Writable {

	public String getCurrentVersion(ConnectorContext context);

	public InputStream getContent(ConnectorContext context, String versionName) throws ContentException;

	public boolean supportsPublishedVersion(ConnectorContext context);

	public String getPublishedVersion(ConnectorContext context);

	public void setPublishedVersion(ConnectorContext context, String versionName) throws ContentException;

	public boolean canDefineVersionName(ConnectorContext context);

	public Set getAllVersionNames(ConnectorContext context) throws ContentException;

	public boolean canEditVersions(ConnectorContext context);

	/**
	 * storeContent and createDocument share one parameter list of stream, MIME type and version
	 * name; both report failure as ContentException.
	 */
	public void storeContent(ConnectorContext context, InputStream content, String mimeType, String versionName) throws ContentException;

	public void createDocument(ConnectorContext context, InputStream content, String mimeType, String versionName) throws ContentException;

	public boolean canDeleteVersions(ConnectorContext context);

	public void deleteVersion(ConnectorContext context, String versionName) throws ContentException;

}
