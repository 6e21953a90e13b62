package com.ixrotia.contentmanagement.middleware;

import com.ixrotia.contentmanagement.ContentException;
import com.ixrotia.contentmanagement.Document;
import com.ixrotia.indexing.SearchContext;
import com.ixrotia.indexing.SearchException;
import com.ixrotia.indexing.SearchResult;
import com.ixrotia.indexing.generic.GenericSearchResult;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.util.Date;

/**
 * The result of a Query.
 */
public class CMMSearchResult extends GenericSearchResult {

	/**
	 * Resolved on first successful getDocument and cached; stays null after a failed lookup, so
	 * the next call tries again.
	 */
	Document doc = null;
	SearchResult result = null;
	CMMSearchEngine engine = null;
	SearchContext context = null;

	/**
	 * One LogWrapper per result; the class object is loaded once and shared through the static
	 * field.
	 */
	LogWrapper wrapper = new LogWrapper(cmmSearchResultClass == null ? (cmmSearchResultClass =  loadClass("com.ixrotia.contentmanagement.middleware.CMMSearchResult")) : cmmSearchResultClass, "com.ixrotia.contentmanagement.middleware");

	static Class cmmSearchResultClass;

	/**
	 * Copies the wrapped result's fields at construction; context may be null when the guest
	 * lookup failed.
	 */
	CMMSearchResult(CMMSearchEngine engine, SearchContext context,
			SearchResult result) {
		this.result = result;
		this.engine = engine;
		this.context = context;
		author = result.getAuthor();
		dateIndexed = result.getIndexedDate();
		dateModified = result.getDateLastModified();
		docSize = result.getDocumentSize();
		keywords = result.getKeywords();
		link = result.getLink();
		relevance = result.getRelevance();
		summary = result.getSummary();
		title = result.getTitle();
	}

	/**
	 * Returns the document corresponding to the search result.
	 *
	 * @return the corresponding document, or <code>null</code> if it cannot
	 *         be found
	 * @see com.ixrotia.contentmanagement.Document
	 */
	public Document getDocument() {

		if (doc == null) {
			// check if this is a CMM provider, if not, print out warning
			// message
			String system = (String) result
					.getFilter("filter.system");
			// A wrong or missing system filter only logs a warning; resolving continues.
			if (!"contentmanagementconnector"
					.equals(system)) {
				if (wrapper.willLogAtLevel(LogWrapper.WARNING)) {
					wrapper
							.warning("Not a valid CMM search result, 'System' is empty.");
				}
			}

			// do additional check, if index ID or subsystem is empty, print
			// out warning and bail.
			String path = (String) result
					.getFilter("filter.indexID");
			String connectorID = (String) result
					.getFilter("filter.subsystem");

			// The index ID serves as the document path and the subsystem as the connector ID;
			// without both, no lookup is made and null is returned.
			if ((StringUtils.isEmpty(path)) || (StringUtils.isEmpty(connectorID))) {
				if (wrapper.willLogAtLevel(LogWrapper.WARNING)) {
					wrapper
							.warning("Not a valid CMM search result, 'Index ID' or 'Subsystem' is empty.");
				}
				return null;
			}

			try {
				doc = engine.getDocument(context, connectorID, path);
			} catch (ContentException e) {
				// A lookup failure is logged at debug level only and yields null, which causes
				// unfiltered-engine results to be dropped in findBestResult.
				wrapper
						.debug("Unable to get CMM Document for search result ' "
								+ title + "'", e);
			}
		}

		return doc;
	}

	/**
	 * Returns the list of additional field IDs supported. You can use these IDs
	 * to get the extra information about the search result.
	 *
	 * @return a <code>String</code> <code>Array</code> with extra field IDs
	 * @see #getExtraFieldStringValue
	 * @see #getExtraFieldIntValue
	 * @see #getExtraFieldDateValue
	 */
	public String[] getExtraFieldIDs() {
		return result.getExtraFieldIDs();
	}

	/**
	 * Returns the value of the specified extra field as a String.
	 *
	 * @return the extra field as a <code>String</code>
	 * @see #getExtraFieldIDs
	 * @see #getExtraFieldDateValue
	 * @see #getExtraFieldIntValue
	 */
	public String getExtraFieldStringValue(String fieldID) {
		return result.getExtraFieldStringValue(fieldID);
	}

	/**
	 * Returns the value of the specified extra field as an integer value.
	 *
	 * @return the extra field as an <code>int</code>
	 * @see #getExtraFieldIDs
	 * @see #getExtraFieldStringValue
	 * @see #getExtraFieldDateValue
	 */
	public int getExtraFieldIntValue(String fieldID) throws SearchException {
		return result.getExtraFieldIntValue(fieldID);
	}

	/**
	 * Returns the value of the specified extra field as a <code>Date</code>.
	 *
	 * @return the extra field as a <code>java.util.Date</code>
	 * @see #getExtraFieldIDs
	 * @see #getExtraFieldStringValue
	 * @see #getExtraFieldIntValue
	 */
	public Date getExtraFieldDateValue(String fieldID)
			throws SearchException {
		return result.getExtraFieldDateValue(fieldID);
	}

	/**
	 * Returns the value of the given filter. Not all filters are supported.
	 */
	public Object getFilter(String filterNameNoPrefix) {
		return result.getFilter(filterNameNoPrefix);
	}

	/**
	 * Returns the list of filter IDs.
	 *
	 * @return a <code>String</code> array with extra filter IDs
	 */
	public String[] getFilterIDs() {
		return result.getFilterIDs();
	}

	/**
	 * Returns the modification date of the document when it is available,
	 * otherwise the date from the search result.
	 *
	 * @return the date modified
	 */
	public Date getDateLastModified() {
		// The first call caches the document, so the second getDocument call does no new lookup.
		if (getDocument() != null) {
			return getDocument().getDateModified();
		}

		return super.getDateLastModified();
	}

	/**
	 * Returns the size of the document when it is known, otherwise the size
	 * from the search result.
	 *
	 * @return the document size
	 */
	public int getDocumentSize() {
		Document doc = getDocument();
		// A document size of zero or less falls back to the size from the search result.
		if (doc != null && doc.getSize() > 0) {
			return doc.getSize();
		}

		return super.getDocumentSize();
	}


	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
