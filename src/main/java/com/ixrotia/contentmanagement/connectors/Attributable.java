/*
 * Read-side contract for standard document metadata such as title, author, dates, image size and
 * source, plus a map of custom properties. Each getter takes the caller's ConnectorContext and may
 * fail with ContentException. The can-checks report read, write and delete rights for a given
 * context. The PROP_ constants give the string key of each standard property, and standardProps
 * and standardPropertyNames gather all eighteen keys in one place. WritableAttributable adds the
 * matching setters.
 */
package com.ixrotia.contentmanagement.connectors;

import com.ixrotia.contentmanagement.ContentException;

import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface Attributable {

	public static final String PROP_DESCRIPTION = "description";

	public static final String PROP_TITLE = "title";

	public static final String PROP_SUBJECT = "subject";

	public static final String PROP_AUTHOR = "author";

	public static final String PROP_ABSTRACT = "abstract";

	public static final String PROP_CATEGORY = "category";

	public static final String PROP_MODIFIED_BY = "modified_by";

	public static final String PROP_KEYWORDS = "keywords";

	public static final String PROP_IMAGE_URL_STRING = "image_url";

	public static final String PROP_IMAGE_HEIGHT = "image_height";

	public static final String PROP_IMAGE_WIDTH = "image_width";

	public static final String PROP_SOURCE_NAME = "source_name";

	/**
	 * The key string is "source_link", not "source_url", so anything that matches stored names
	 * must use this value rather than the constant's name.
	 */
	public static final String PROP_SOURCE_URL = "source_link";

	public static final String PROP_DATE_IMPORTED = "date_imported";

	public static final String PROP_PUBLICATION_DATE = "publication_date";
	
	public static final String PROP_SIZE = "size";

	public static final String PROP_DATE_CREATED = "date_created";
	
	public static final String PROP_DATE_MODIFIED = "date_modified";

	/**
	 * Lists all eighteen PROP_ keys; a new standard property has to be added here as well, or it
	 * will not appear in standardPropertyNames.
	 */
	public static final String[] standardProps = { PROP_DESCRIPTION, PROP_TITLE, PROP_SUBJECT, PROP_AUTHOR, PROP_ABSTRACT, PROP_CATEGORY, PROP_MODIFIED_BY, PROP_KEYWORDS,
			PROP_IMAGE_URL_STRING, PROP_IMAGE_HEIGHT, PROP_IMAGE_WIDTH, PROP_SOURCE_NAME, PROP_SOURCE_URL, PROP_DATE_IMPORTED, PROP_PUBLICATION_DATE, PROP_DATE_CREATED, PROP_DATE_MODIFIED, PROP_SIZE };

	/**
	 * Arrays.asList gives a fixed-size view backed by standardProps, so add or remove throws
	 * UnsupportedOperationException and contains compares with String equality.
	 */
	public static final List standardPropertyNames = Arrays.asList(standardProps);	

	/**
	 * Takes no context, so it reports a capability that cannot vary by caller, while
	 * canWriteProperties answers for one context.
	 */
	public abstract boolean supportsWritableAttributable();

	public abstract boolean canReadProperties(ConnectorContext context);

	public abstract Map getCustomProperties(ConnectorContext context) throws ContentException;

	public abstract boolean canWriteProperties(ConnectorContext context);

	public abstract boolean canDeleteProperties(ConnectorContext context);

	public abstract String getDescription(ConnectorContext context) throws ContentException;

	public abstract String getTitle(ConnectorContext context) throws ContentException;

	public abstract String getSubject(ConnectorContext context) throws ContentException;

	public abstract String getAuthor(ConnectorContext context) throws ContentException;

	public abstract String getCategory(ConnectorContext context) throws ContentException;

	public abstract String getModifiedBy(ConnectorContext context) throws ContentException;

	public abstract String getKeywords(ConnectorContext context) throws ContentException;

	public abstract String getAbstract(ConnectorContext context) throws ContentException;

	public abstract Date getPublicationDate(ConnectorContext context) throws ContentException;

	public abstract Date getDateCreated(ConnectorContext context) throws ContentException;

	public abstract Date getDateModified(ConnectorContext context) throws ContentException;

	public abstract String getImageURLString(ConnectorContext context) throws ContentException;

	public abstract int getImageHeight(ConnectorContext context) throws ContentException;

	public abstract int getImageWidth(ConnectorContext context) throws ContentException;

	public abstract Date getDateImported(ConnectorContext context) throws ContentException;

	public abstract URL getSourceURL(ConnectorContext context) throws ContentException;

	public abstract String getSourceName(ConnectorContext context) throws ContentException;

}
