/*
 * Write side of Attributable: one setter for each of its seventeen standard getters, plus
 * replacement of the custom property map. Each setter takes a context and may fail with
 * ContentException. commitAllProperties and the auto-commit flag sit alongside the setters; the
 * flag takes no context, unlike isAutoCommit in WritablePropertyAware.
 */
package com.ixrotia.contentmanagement.connectors;

import com.ixrotia.contentmanagement.ContentException;

import java.net.URL;
import java.util.Date;
import java.util.Map;

public interface WritableAttributable extends Attributable {

	/**
	 * Takes a whole Map, the counterpart of Attributable.getCustomProperties.
	 */
	public void setCustomProperties(ConnectorContext context, Map properties) throws ContentException;

	public void commitAllProperties(ConnectorContext context) throws ContentException;

	/**
	 * getAutoCommit and setAutoCommit take no context, yet both can still throw ContentException.
	 */
	public boolean getAutoCommit() throws ContentException;

	public void setAutoCommit(boolean autoCommit) throws ContentException;

	public void setDescription(ConnectorContext context, String value) throws ContentException;

	public void setTitle(ConnectorContext context, String value) throws ContentException;

	public void setSubject(ConnectorContext context, String value) throws ContentException;

	public void setAuthor(ConnectorContext context, String value) throws ContentException;

	public void setCategory(ConnectorContext context, String value) throws ContentException;

	public void setModifiedBy(ConnectorContext context, String value) throws ContentException;

	public void setKeywords(ConnectorContext context, String value) throws ContentException;

	public void setAbstract(ConnectorContext context, String value) throws ContentException;

	public void setPublicationDate(ConnectorContext context, Date value) throws ContentException;

	public void setDateCreated(ConnectorContext context, Date value) throws ContentException;

	public void setDateModified(ConnectorContext context, Date value) throws ContentException;

	public void setImageURLString(ConnectorContext context, String value) throws ContentException;

	/**
	 * Height and width are plain ints, so no null value can be passed here.
	 */
	public void setImageHeight(ConnectorContext context, int value) throws ContentException;

	public void setImageWidth(ConnectorContext context, int value) throws ContentException;

	public void setDateImported(ConnectorContext context, Date value) throws ContentException;

	public void setSourceURL(ConnectorContext context, URL value) throws ContentException;

	public void setSourceName(ConnectorContext context, String value) throws ContentException;

}
