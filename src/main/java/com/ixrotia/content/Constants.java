/*
 * Shared names for content document types and properties, plus two lists that group the property
 * names into a standard set and a hidden set.
 */
package com.ixrotia.content;

import java.util.Arrays;
import java.util.List;

public class Constants {
	public static final int NA = -1;
	public static final String TYPE_DOCUMENT_ALIAS = "java/com.ixrotia.content.DocumentAlias";
	public static final String TYPE_CONTENT_UNKNOWN = "content/unknown";
	/**
	 * These keys match the literals that CategorizationConfiguration writes, among them title,
	 * abstract, stage, author, keywords and size.
	 */
	public static final String PROP_TITLE = "title";
	public static final String PROP_SUBJECT = "subject";
	public static final String PROP_AUTHOR = "author";
	public static final String PROP_CATEGORY = "category";
	public static final String PROP_ABSTRACT = "abstract";
	public static final String PROP_KEYWORDS = "keywords";
	public static final String PROP_IMAGE_URL_STRING = "image_url";
	public static final String PROP_SOURCE_NAME = "source_name";
	public static final String PROP_SOURCE_URL = "source_link";
	public static final String PROP_STAGE = "stage";
	public static final String PROP_SIZE = "size";
	public static final String PROP_PUBLICATION_DATE = "publication_date";
	public static final String PROP_DATE_CREATED = "date_created";
	public static final String PROP_DATE_MODIFIED = "date_modified";
	public static final String PROP_DESCRIPTION = "description";
	public static final String PROP_MODIFIED_BY = "modified_by";
	public static final String PROP_IMAGE_HEIGHT = "image_height";
	public static final String PROP_IMAGE_WIDTH = "image_width";
	public static final String PROP_DATE_IMPORTED = "date_imported";
	/**
	 * Arrays.asList returns a fixed-size list backed by this array: add and remove throw
	 * UnsupportedOperationException, and set writes through to the array.
	 */
	static final String standardProperties[] = { "title", "subject", "author", "category", "abstract", "keywords", "image_url", "source_name", "source_link" };
	public static List standardPropList = Arrays.asList(standardProperties);
	/**
	 * Of the hidden names, stage and size are set by CategorizationConfiguration.execute on each
	 * document it stores.
	 */
	static final String hidden_properties[] = { "stage", "size", "publication_date" };
	public static List hiddenPropList = Arrays.asList(hidden_properties);

}
