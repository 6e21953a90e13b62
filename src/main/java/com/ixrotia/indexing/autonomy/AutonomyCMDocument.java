package com.ixrotia.indexing.autonomy;

import com.autonomy.client.aciObject;
import com.ixrotia.indexing.IndexEntry;
import com.ixrotia.indexing.IndexingException;
import com.ixrotia.indexing.SearchException;
import com.ixrotia.indexing.SearchResult;
import com.ixrotia.indexing.generic.SearchUtils;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * An implementation of <code>SearchResult</code> and <code>IndexEntry</code>
 * for Autonomy.  A search result is built from the native Autonomy result
 * object; field values that are not filters or known metadata keys are kept
 * as extra fields.
 */
public class AutonomyCMDocument implements SearchResult, IndexEntry, java.io.Serializable {
	/**
	 * Logger.
	 */
	private static final LogWrapper LOG = new LogWrapper(AutonomyCMDocument.class, "com.ixrotia.indexing.autonomy");

	// --- INSTANCE VARIABLES ---

	/**
	 * The URL of this document.
	 */
	private java.net.URL url;

	/**
	 * The autonomy result document.
	 */
	private aciObject indexDoc;

	/**
	 * A flag to indicate if this was constructed from a search result.
	 */
	private boolean isResult;

	// Instance variables implementing SearchResult and IndexEntry
	private String urlstr = ""; // The value of the DREReference field (string)
	private String title = "";
	private String summary = "";
	private String author = "";
	private List keywords;
	private double relevance;
	private java.util.Date date;
	private java.util.Date indexedDate; // DREDate - date the document was
	                                    // indexed by Autonomy.
	private java.util.Map extraFields = new java.util.HashMap();

	// Filter values, keyed by filter name.
	private java.util.HashMap filters = new java.util.HashMap();

	// size in integer.
	int size = 0;

	// value of the size in the search result as String.
	private String sizestr = "";

	/**
	 * Constructor that takes in a native Autonomy result.
	 */
	AutonomyCMDocument(aciObject result) throws IndexingException {
		
		if(result == null){
			throw new IndexingException("Autonomy native result is null.  Check the Autonomy output XML at Portal Debug log level.");
		}
	
		isResult = true;

		// Relevance comes from the first autn:weight element. A value that does not parse leaves
		// relevance at its default of 0.0.
		aciObject topElement = result.findFirstOccurrence("autn:weight");
		String key = topElement == null ? "" : topElement.paramGetString("ACIO NODE NAME").toLowerCase();
		String value = topElement == null ? "" : topElement.paramGetString("ACIO NODE VALUE");

		try {
			relevance = Double.parseDouble(value);
		} catch (NumberFormatException nfe) {
			// value is already 0, so no need to set it here.
		}

		aciObject docs = result.findFirstOccurrence("document");

		if (docs == null) {
			if (LOG.willLogAtLevel(LogWrapper.DEBUG))
				LOG.debug("AutonomyCMResult is bad.");
			// Returning here leaves every other field at its default: empty strings, and null
			// dates and keywords. Relevance keeps whatever was parsed above.
			return;
		}

		aciObject doc = docs.aciObjectFirstEntry();

		while (doc != null) {
			// Keys are lowercased, so every comparison below uses lowercase names regardless of
			// how the server spells them.
			key = doc.paramGetString("ACIO NODE NAME").toLowerCase();
			value = doc.paramGetString("ACIO NODE VALUE");

			// filter.permissions fails this test and goes through the branches below like any
			// other key, so it is never stored as a filter.
			if (key.startsWith("filter.") && !key.equalsIgnoreCase("filter.permissions")) {
				// Lowercasing turned "filter.indexID" into "filter.indexid", so the mixed-case
				// name used in the engine's property lists is restored. Other filter names stay
				// lowercase, for example "filter.path".
				if (key.equals("filter.indexid"))
					key = "filter.indexID";
				// The filter is stored under its full key, including the "filter." prefix.
				setFilter(key, value);
			} else if (key.startsWith("dre") || key.startsWith("import") || Constants.isMetaKey(key)) {
				if (key.equals("author")) {
					author = value;
				} else if (key.equals("title")) {
					title = value;
				} else if (key.equals("dretitle")) {
					// if there is no value yet
					if (StringUtils.isEmpty(title)) {
						title = value;
					}

				} else if (key.equals("keywords")) {
					keywords = Arrays.asList(SearchUtils.getStringArray(value));
				} else if (key.equals("drereference"))
					urlstr = value;

				// description exists and is not empty
				else if (key.equals("description") && (!StringUtils.isEmpty(value))) {
					summary = value;
				}

				else if (key.equals("date_modified")) {

					// the value is in seconds since the epoch
					try {
						// Seconds are converted to milliseconds in long arithmetic, for example
						// 1000000000 s becomes 1000000000000 ms. An int multiply would overflow
						// here.
						date = new Date(Long.parseLong(value) * 1000);

					} catch (NumberFormatException nfe) {
						if (LOG.willLogAtLevel(LogWrapper.WARNING))
							LOG.warning("NumberFormatException when converting " + value + " to modifiedDate. Use current date.");
						// Once the key is present, date is never null. If the key is absent, date
						// stays null.
						date = new Date(); // show current time
					}
				}

				// only take the docsize if it is neither empty nor 0
				else if (key.equals("docsize")) {

					// Size precedence: a non-zero docsize always wins. importbodylen only fills a
					// size that is empty or "0", so the order of the two keys does not matter.
					if (StringUtils.isEmpty(value)) {

						// do nothing, size will never be populated here

					} else {

						// a docsize of 0 does not replace a size that may already be set
						if (! "0".equals(value)) {
							sizestr = value; // value is docsize
						}

					}

				} else if (key.equals("importbodylen")) {
					// only used if sizestr has not been populated yet, or it is still 0
					if (StringUtils.isEmpty(sizestr) || "0".equals(sizestr)) {
						// This can set sizestr to an empty string. getDocumentSize then fails to
						// parse it and keeps its previous size.
						sizestr = value; // value is importbodylen
					}

				} else if (key.equals("dredate")) {
					// the value is in seconds since the epoch
					try {
						indexedDate = new Date(Long.parseLong(value) * 1000);
					} catch (NumberFormatException nfe) {
						if (LOG.willLogAtLevel(LogWrapper.WARNING))
							LOG.warning("NumberFormatException when converting " + value + " to indexedDate. Use current date.");
						indexedDate = new java.util.Date(); // show current time
					}
				}

			} else {
				// Extra fields taken from a result are always raw strings. The typed getters parse
				// them on demand.
				extraFields.put(key, value);
			}
			doc = doc.aciObjectNextEntry();
		}

	}

	/**
	 * Constructor that takes in the URL of the document.
	 */
	public AutonomyCMDocument(java.net.URL url) {
		this.url = url;
		isResult = false;
	}

	/**
	 * Get the title of the search result.
	 * @return the result title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Get the summary of the search result.
	 * @return the result summary
	 */
	public String getSummary() {
		return summary;
	}

	/**
	 * Get the keywords.
	 * @return a <code>java.util.List</code> of <code>String</code> objects
	 */
	public java.util.List getKeywords() {
		return keywords;
	}

	/**
	 * Get the name of the author
	 * 
	 * @return a name
	 */
	public String getAuthor() {
		return author;
	}

	/**
	 * Get the relevance ranking of this result against other results from the
	 * same search.
	 * @return the relevance ranking.
	 */
	public double getRelevance() {
		return relevance;
	}

	/**
	 * Get the original link to this document.
	 * @return a URL
	 */
	public java.net.URL getLink() {
		if (isResult && !StringUtils.isEmpty(urlstr)) {
			try {
				if (urlstr.startsWith("http://") || urlstr.startsWith("https://"))
					url = new java.net.URL(urlstr);
				else {
					url = new java.net.URL("file://" + urlstr);
				}
			} catch (java.net.MalformedURLException me) {
			}
		}
		return url;
	}

	/**
	 * Get the date this entry was last modified
	 * @return a java.util.Date object.
	 */
	public java.util.Date getDateLastModified() {
		return date;
	}

	/**
	 * Get the date this entry was indexed
	 * @return a java.util.Date object.
	 */
	public java.util.Date getIndexedDate() {
		return indexedDate;
	}

	/**
	 * Get the document size
	 * @return an integer, in bytes.
	 */
	public int getDocumentSize() {
		// For results, the size is re-parsed on every call. An empty, non-numeric or
		// out-of-int-range sizestr keeps the previous size, which starts at 0.
		if (isResult) {
			try {
				size = Integer.parseInt(sizestr);
			} catch (NumberFormatException nfe) {
			}
		}
		return size;
	}

	/**
	 * Get the extra fields' IDs
	 * @return an array with each element being a fieldID.
	 */
	public String[] getExtraFieldIDs() {
		java.util.Set keys = extraFields.keySet();
		return (String[]) keys.toArray(new String[keys.size()]);
	}

	/**
	 * Get the string value of an extra field
	 * @param fieldID the field with this ID
	 * @return the string value of the field
	 */
	public String getExtraFieldStringValue(String fieldID) {

		// field value
		java.lang.Object obj = extraFields.get(fieldID);

		String value = null;

		if (obj != null) {

			// Dates are returned in the same seconds-since-epoch form the constructor parses, so
			// 1500 ms gives "1".
			if (obj instanceof java.util.Date) {
				// dates are given as seconds since the epoch
				value = String.valueOf((((java.util.Date) obj).getTime()) / 1000);
			} else {
				// converts to string and trims whitespace.
				value = String.valueOf(obj).trim();
			}
		}

		return value;
	}

	/**
	 * Get the integer value of an extra field
	 * @param fieldID the field with this ID
	 * @return the integer value of the field
	 * @throws SearchException if the value is not an integer
	 */
	public int getExtraFieldIntValue(String fieldID) throws SearchException {

		// field value
		java.lang.Object obj = extraFields.get(fieldID);

		if (obj != null) {

			// Only Integer and String values can succeed. Any other type, such as Long or Date,
			// falls through to the "not found" exception.
			if (obj instanceof java.lang.Integer) {
				// return the value as an int
				return (((java.lang.Integer) obj).intValue());

			} else if (obj instanceof java.lang.String) {
				// if value is string, even if it is a numeric string value, need to try conversion
				try {
					// A string with surrounding whitespace fails here, because no trim is applied,
					// unlike in getExtraFieldStringValue.
					return java.lang.Integer.parseInt(String.valueOf(obj));
				} catch (NumberFormatException nfe) {
					throw new SearchException("Extra Field " + fieldID + " is not of type int.");
				}

			}

		}

		throw new SearchException("Extra Field " + fieldID + " was not found.");

	}

	/**
	 * Get the date value of an extra field
	 * @param fieldID the field with this ID
	 * @return the Date value of the field
	 * @throws SearchException if the value is not a java.util.Date
	 */
	public java.util.Date getExtraFieldDateValue(String fieldID) throws SearchException {

		// field value
		java.lang.Object obj = extraFields.get(fieldID);

		java.util.Date adate = null;

		if (obj != null) {

			if (obj instanceof java.util.Date) {
				return (java.util.Date) obj;
			}
			else {

				// convert value to string
				String value = String.valueOf(obj);

				// convert string value to date
				try {
					// the value is in seconds since the epoch
					adate = new Date(Long.parseLong(value) * 1000);
					return adate;
				} catch (NumberFormatException nfe) {
					throw new SearchException("Not a date field, value is " + value);
				}

			}

		} else {
			throw new SearchException("Extra Field " + fieldID + " was not found.");
		}

	}

	/**
	 * Get the filter value with the specified filter name.
	 * @param filterNameNoPrefix a filter name.
	 * @return the filter value.
	 */
	public Object getFilter(String filterNameNoPrefix) {
		// Filters built from a result are keyed by their full name including "filter.", so the
		// prefix is needed for lookup despite the parameter name.
		return filters.get(filterNameNoPrefix);
	}

	/**
	 * Get all filter names.
	 * @return the filter names.
	 */
	public String[] getFilterIDs() {
		String[] filterIDs = new String[filters.keySet().size()];
		return (String[]) filters.keySet().toArray(filterIDs);
	}

	// ---INSTANCE METHODS THAT IMPLEMENT THE INDEXENTRY INTERFACE---

	/**
	 * Set the title of the search result
	 * @param title the result title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Set the summary of the search result
	 * @param summary the summary
	 */
	public void setSummary(String summary) {
		this.summary = summary;
	}

	/**
	 * Set the keywords of the search result
	 * @param keywordList the list of keywords
	 */
	public void setKeywords(java.util.List keywordList) {
		this.keywords = keywordList;
	}

	/**
	 * Set the author of the search result
	 * @param publishedBy author of the content
	 */
	public void setAuthor(String publishedBy) {
		this.author = publishedBy;
	}

	/**
	 * Set the date this entry was last modified
	 */
	public void setDateLastModified(java.util.Date date) {
		this.date = date;
	}

	/**
	 * Set the original link to this document.
	 * @param url the URL of the original document
	 */
	public void setLink(java.net.URL url) {
		this.url = url;
	}

	/**
	 * Set the value of an extra field
	 * @param fieldID the field with this ID.
	 * @param value the value associated with the field. If an extra field
	 *              with the given field ID does not exist, a new one is
	 *              created.
	 */
	public void setExtraField(String fieldID, Object value) {
		extraFields.put(fieldID, value);
	}

	/**
	 * Remove the value of an extra field. If an extra field with the given
	 * field ID does not exist, nothing happens.
	 * @param fieldID the field with this ID
	 */
	public void removeExtraField(String fieldID) {
		extraFields.remove(fieldID);
	}

	/**
	 * Stores a filter value under the given name, replacing any earlier value for that name.
	 */
	public void setFilter(String filterNameNoPrefix, Object value) {
		filters.put(filterNameNoPrefix, value);
	}
}
