/*
 * Wraps a metastore document for display, adding a download URL, a properties URL and a collation
 * key. The key lets arrays of documents sort by name in the default locale's order. Alias
 * documents, recognised by their type string, take their type from the URL's MIME type and their
 * size from the "size" property.
 */
package com.ixrotia.content.presentation;

import com.ixrotia.content.ContentManager;
import com.ixrotia.content.ContentUtils;
import com.ixrotia.metastore.MetaStoreDocument;
import com.garderen.portal.util.StringUtils;

import java.text.CollationKey;
import java.text.Collator;
import java.text.DateFormat;
import java.util.Date;

public class Document implements Comparable {
	/**
	 * Shared collator for the default locale. ckey is made once in the constructor, so a later
	 * rename of the underlying document leaves the sort order unchanged.
	 */
	private static Collator collator = Collator.getInstance();
	private CollationKey ckey;

	protected MetaStoreDocument doc;
	private String url;
	private String propertyurl;
	private long pub_time;

	public Document(MetaStoreDocument doc) {
		this.doc = doc;
		ckey = collator.getCollationKey(doc.getName());
	}

	public String getName() {
		return doc.getName();
	}

	public String getTitle() {
		return doc.getTitle();
	}

	/**
	 * Fallback order is title, then name, then URL, each skipped when empty or only whitespace,
	 * ending with "New Document".
	 */
	public String getDocumentName() {
		if (!StringUtils.isEmptyIgnoreWhitespace(doc.getTitle())) {
			return doc.getTitle();
		}

		if (!StringUtils.isEmptyIgnoreWhitespace(doc.getName())) {
			return doc.getName();
		}

		if (!StringUtils.isEmptyIgnoreWhitespace(this.getURL())) {
			return this.getURL();
		}
		return "New Document";
	}

	public boolean isInternalTypeDocumentAlias() {
		String type = doc.getType();
		if (StringUtils.isEmpty(type))
			return false;
		return type.equalsIgnoreCase("java/com.ixrotia.content.DocumentAlias");
	}

	/**
	 * For aliases the result depends on the URL set through setURL.
	 */
	public String getType() {
		if (isInternalTypeDocumentAlias()) {
			return ContentUtils.getMimeType(url);
		} else {
			return doc.getType();
		}
	}

	public String getAbstract() {
		return doc.getAbstract();
	}

	public String getCreationDate(DateFormat formatter) {
		return formatter.format(doc.getDateCreated());
	}

	public String getModificationDate(DateFormat formatter) {
		return formatter.format(doc.getDateModified());
	}

	/**
	 * A "size" property that cannot be parsed as a long leaves the size at 0.
	 */
	public long getSize() {
		long size = 0;
		if (isInternalTypeDocumentAlias()) {
			try {
				size = new Long(doc.getProperty("size")).longValue();
			} catch (NumberFormatException e) {
			}
		} else {
			size = doc.getSize();
		}
		return size;
	}

	public String getPath() {
		return doc.getPath();
	}

	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public String getPropertyURL() {
		return propertyurl;
	}

	public void setPropertyURL(String propertyurl) {
		this.propertyurl = propertyurl;
	}

	public MetaStoreDocument getMetaStoreDocument() {
		return doc;
	}

	public String[] getStandardProperties() {
		return ContentManager.getStandardProperties();
	}

	public String[] getCustomProperties() {
		return ContentManager.getCustomProperties(doc);
	}

	public Date getPubDate() {
		return ContentManager.getDateProperty(doc, "publication_date", doc.getDateModified());
	}

	/**
	 * 0 marks "not yet computed", and the time is cached after the first call. A publication time
	 * of 0 or less is recomputed on every call.
	 */
	public long getPubTime() {
		if (pub_time > 0) {
			return pub_time;
		} else {
			pub_time = getPubDate().getTime();
			return pub_time;
		}
	}

	/**
	 * Compares collation keys of names; an argument that is not a Document throws
	 * ClassCastException.
	 */
	public int compareTo(Object o) {
		return ckey.compareTo(((Document) o).ckey);
	}
}
