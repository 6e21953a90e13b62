package com.ixrotia.indexing.verity;

import com.ixrotia.contentmanagement.ContentUtils;
import com.ixrotia.indexing.IndexEntry;
import com.ixrotia.indexing.SearchEngine;
import com.ixrotia.indexing.SearchException;
import com.ixrotia.indexing.SearchResult;
import com.verity.search.CollFields;
import com.verity.search.Document;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements the {@link com.ixrotia.indexing.IndexEntry} and
 * {@link com.ixrotia.indexing.SearchResult} by wrapping a
 * {@link com.verity.search.Document}
 */
public class VerityCMDocument implements IndexEntry, SearchResult, Serializable {

    /** Logging object */
    private static final LogWrapper LOG = new LogWrapper(
            VerityCMDocument.documentClass != null ? VerityCMDocument.documentClass
                    : (VerityCMDocument.documentClass = VerityCMDocument
                            .classForName("com.ixrotia.indexing.verity.VerityCMDocument")),
            "com.ixrotia.indexing.verity");

    /** k2 document object */
    private Document indexDoc;

    /** is it a search result */
    private boolean isResult;

    // Fields for a new or updated IndexEntry
    private String title;

    private String summary;

    private List keywords = new ArrayList();

    private String author;

    private Date dateLastModified;

    private URL url;

    Map filters = new HashMap();

    Map extraFields = new HashMap();

    Locale locale;

    int size = 0;

    static final String AUTHOR = "Author";
    static final String TITLE = "Title";
    static final String MODIFIED_DATE = "Date";
    static final String SNIPPET = "Snippet";
    static final String KEY = "VdkVgwKey";
    static final String KEYWORDS = "Keywords";
    static final String SCORE = "Score";
    static final String INDEXED_DATE = "custom.indexed_date";
    static final String URL = "URL";
    static final String MIME_TYPE = "MIME-Type";
    // additional k2 fields
    static final String CREATED_DATE = "Created";
    static final String SUBJECT = "Subject";
    // alternate summary
    static final String VDK_SUMMARY = "VDKSUMMARY";

    /**
     * LOG's initializer fills this cache. Because it has no initializer of its own, the value set
     * while LOG is built is not overwritten.
     */
    static Class documentClass;

    /**
     * Creates a VerityDocument from a search result
     * 
     * @param doc
     *            {@link com.verity.search.Document} search result
     * @param engine
     *            search engine that was used to return the doc
     * @param collection
     *            collection containing the result
     */
    VerityCMDocument(Document doc, SearchEngine engine, VerityCMCollection collection) {
        // Builds a read-only view of a search hit. Every later getter reads straight from the
        // native document, and the setters ignore calls because isResult is true.
        this.indexDoc = doc;
        this.isResult = true;

        CollFields nativeFields = collection.getNativeCollection().getFieldNames();
        Iterator iter = nativeFields.iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            // Filter fields are stored under their full native name, so "filter.region" keeps its
            // prefix as the map key. Empty values are dropped.
            if (key.startsWith("filter.")) {
                String value = doc.field(key);
                if (!StringUtils.isEmpty(value)) {
                    this.filters.put(key, value);
                }
            } else if (key.startsWith("custom.") && !key.equals(INDEXED_DATE)) {
                Object value = Constants.getExtraFieldObject(doc.field(key));
                if (value != null) {
                    // The "custom." prefix is stripped, so "custom.region" becomes the extra field
                    // ID "region". Values that Constants.getExtraFieldObject returns as null are
                    // skipped.
                    this.extraFields.put(key.substring("custom.".length(), key.length()),
                            value);
                }
            } else {
                //check all other K2 fields to see if we have a corresponding extra Field.
                Object value = Constants.getExtraFieldObject(doc.field(key));
                if (value != null) {
                    if (key.equals(CREATED_DATE)) {
                        this.extraFields.put("date_created", value);
                    } else if (key.equals(SUBJECT)) {
                        this.extraFields.put("subject", value);
                    } else if (key.equals(MIME_TYPE)) {
                        this.extraFields.put("vign_cam_file_info_mimetype", value);
                    }
                }
            }
        }

        // The level check avoids building the multi-line toString text when debug logging is off.
        if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            LOG.debug("[Indexing] " + this.toString());
        }
    }

    /**
     * Constructor only needs a URL.
     * 
     * @param url
     *            URL of the document.
     */
    VerityCMDocument(URL url) {
        this.url = url;
        this.isResult = false;
        extraFields = new HashMap();
    }

    /** @return returns title of document */
    public String getTitle() {
        if (isResult) {
            return this.indexDoc.getTitle();
        }
        return title;
    }

    /**
     * Attempts to use vgw:snippet over vdk:summary if not available
     * 
     * @return the summary of the document
     */
    public String getSummary() {
        if (isResult) {
            // The snippet is preferred. The VDKSUMMARY field is used only when the snippet is null
            // or empty.
            String summary = this.indexDoc.getSnippet();
            if (StringUtils.isEmpty(summary)) {
                summary = this.indexDoc.field(VDK_SUMMARY);
            }
            return summary;
        }
        return this.summary;
    }

    /**
     * Get keywords for this doc
     * @see com.ixrotia.indexing.IndexEntry#getKeywords()
     * @return list of keywords
     */
    public List getKeywords() {
        if (isResult) {
            // When the native keyword field is absent or empty, this returns the shared immutable
            // empty list.
            String s = this.indexDoc.field(KEYWORDS);
            if (!StringUtils.isEmpty(s)) {
                return ContentUtils.convertKeywordsStringToList(s);
            }
            return Collections.EMPTY_LIST;
        }
        return this.keywords;
    }

    /** @return returns the authors of this document */
    public String getAuthor() {
        if (isResult) {
            return this.indexDoc.field(VerityCMDocument.AUTHOR);
        }
        return this.author;
    }

    /**
     * get relevance of this doc
     * 
     * @see com.ixrotia.indexing.SearchResult#getRelevance()
     * @return relevance
     */
    public double getRelevance() {
        if (isResult) {
            try {
                // Turns the native score string into a 0–100 style number. For example, "0.8734"
                // gives round(87.34) = 87.0. A score that does not parse gives 0, and entries that
                // are not search results always report 0.
                return Math.round(Double.parseDouble(this.indexDoc.getScore()) * 100);
            } catch (NumberFormatException nfe) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Get link for this doc
     * @see com.ixrotia.indexing.IndexEntry#getLink()
     * @return link URL
     */
    public URL getLink() {
        if (isResult) {
            String urlLoc = this.indexDoc.getURL();
            if (!StringUtils.isEmpty(urlLoc)) {
                try {
                    if (urlLoc.startsWith("http://") || urlLoc.startsWith("https://")) {
                        return new URL(urlLoc);
                    }
                    return new URL("file://" + urlLoc);
                } catch (MalformedURLException me) {
                    return null;
                }
            }
            return null;
        }
        return this.url;
    }

    /**
     * Gets the date when this doc was last modified
     * @return date last modifed
     */
    public Date getDateLastModified() {
        if (isResult) {
            return Constants.stringToDate(this.indexDoc.field(VerityCMDocument.MODIFIED_DATE));
        }
        return this.dateLastModified;
    }

    /**
     * Gets the date when this doc was last indexed.
     * @return date last indexed.
     */
    public Date getIndexedDate() {
        if (isResult) {
            // When the custom indexed-date field is missing or cannot be parsed, this falls back
            // to the last-modified date. Entries that are not search results always return null.
            Date indexedDate = Constants.stringToDate(this.indexDoc.field(INDEXED_DATE));
            if (indexedDate == null) {
                indexedDate = getDateLastModified(); //if a custom field isn't present, just return last modified date.
            }
            return indexedDate;
        }
        return null;
    }

    /**
     * Gets the size of the doc.
     * @return size of the doc
     */
    public int getDocumentSize() {
        if (isResult) {
            // The native size is multiplied by 1000. For example, 12 becomes 12000.
            return this.indexDoc.getSize() * 1000; // Bytes.
        }
        return this.size;
    }

    /**
     * Returns a String array of all the field IDs for extra fields
     * 
     * @see com.ixrotia.indexing.IndexEntry#getExtraFieldIDs()
     * @return String array of extra field IDs
     */
    public String[] getExtraFieldIDs() {
        // The array order follows HashMap iteration, so callers must not rely on it.
        String[] fieldIDs = new String[this.extraFields.keySet().size()];
        return (String[]) this.extraFields.keySet().toArray(fieldIDs);
    }

    /**
     * Retrieves 'extra field' by ID in String format
     * 
     * @see com.ixrotia.indexing.IndexEntry#getExtraFieldStringValue(java.lang.String)
     * @param fieldID
     *            extra field ID
     * @return String format representation of the value
     */
    public String getExtraFieldStringValue(String fieldID) {
        // Date values are formatted through Constants.dateToString rather than Date.toString. A
        // missing key or a null value returns null.
        if (this.extraFields.containsKey(fieldID)) {
            Object o = this.extraFields.get(fieldID);
            if (o instanceof Date) {
                return Constants.dateToString((Date) o);
            }
            if (o != null) {
                return o.toString();
            }
        }
        return null;
    }

    /**
     * Retrieves 'extra field' by ID in int format
     * 
     * @see com.ixrotia.indexing.IndexEntry#getExtraFieldIntValue(java.lang.String)
     * @param fieldID
     *            extra field ID
     * @return int format representation of the value
     * @throws com.ixrotia.indexing.SearchException
     */
    public int getExtraFieldIntValue(String fieldID) throws SearchException {
        // Accepts an Integer, or a String that parses as an int. A key holding any other type, or
        // holding null, is reported as "not found" even though the key exists.
        if (this.extraFields.containsKey(fieldID)) {
            Object o = this.extraFields.get(fieldID);
            if (o instanceof Integer) {
                return ((Integer) o).intValue();
            }
            if (o instanceof String) {
                try {
                    return Integer.parseInt(o.toString());
                } catch (NumberFormatException nfe) {
                    throw new SearchException("Extra Field " + fieldID + " is not of type int.");
                }
            }
        }
        throw new SearchException("Extra Field " + fieldID + " was not found.");
    }

    /**
     * Retrieves 'extra field' by ID in Date format
     * 
     * @see com.ixrotia.indexing.IndexEntry#getExtraFieldDateValue(java.lang.String)
     * @param fieldID
     *            extra field ID
     * @return Date format representation of the value
     * @throws com.ixrotia.indexing.SearchException
     */
    public Date getExtraFieldDateValue(String fieldID) throws SearchException {
        // Accepts a Date, or a String that Constants.stringToDate can parse. Other value types and
        // null values are reported as "not found".
        if (this.extraFields.containsKey(fieldID)) {
            Object o = this.extraFields.get(fieldID);
            if (o instanceof Date) {
                return (Date) o;
            }
            if (o instanceof String) {
                Date d = Constants.stringToDate(o.toString());
                if (d != null) {
                    return d;
                }
                throw new SearchException("Extra Field " + fieldID + " is not of type Date.");
            }
        }
        throw new SearchException("Extra Field " + fieldID + " was not found.");
    }

    /**
     * Retrieves filter by name
     * 
     * @see com.ixrotia.indexing.IndexEntry#getFilter(String)
     * @param filterNameNoPrefix
     *            filter name
     * @return Object format representation of the value
     */
    public Object getFilter(String filterNameNoPrefix) {
        return this.filters.get(filterNameNoPrefix);
    }

    /**
     * returns all filter IDs
     * 
     * @see com.ixrotia.indexing.IndexEntry#getFilterIDs()
     * @return all filter IDs
     */
    public String[] getFilterIDs() {
        String[] filterIDs = new String[this.filters.keySet().size()];
        return (String[]) this.filters.keySet().toArray(filterIDs);
    }

    /**
     * set title
     * 
     * @see com.ixrotia.indexing.IndexEntry#setTitle(java.lang.String)
     * @param title
     *            title of doc
     */
    public void setTitle(String title) {
        // Every setter is a no-op on search results, so values set there are silently lost.
        if (!isResult) {
            this.title = title;
        }
    }

    /**
     * set summary
     * 
     * @see com.ixrotia.indexing.IndexEntry#setSummary(java.lang.String)
     * @param summary summary of doc
     */
    public void setSummary(String summary) {
        if (!isResult) {
            this.summary = summary;
        }
    }

    /**
     * set keywords
     * 
     * @see com.ixrotia.indexing.IndexEntry#setKeywords(java.util.List)
     * @param keywords
     *            list of keywords
     */
    public void setKeywords(List keywords) {
        if (!isResult) {
            this.keywords = keywords;
        }
    }

    /**
     * set author
     * 
     * @see com.ixrotia.indexing.IndexEntry#setAuthor(java.lang.String)
     * @param author author
     */
    public void setAuthor(String author) {
        if (!isResult) {
            this.author = author;
        }
    }

    /** @see com.ixrotia.indexing.IndexEntry#setDateLastModified(java.util.Date) */
    public void setDateLastModified(Date date) {
        if (!isResult) {
            this.dateLastModified = date;
        }
    }

    /** @see com.ixrotia.indexing.IndexEntry#setExtraField(java.lang.String, java.lang.Object) */
    public void setExtraField(String fieldID, Object value) {
        if (!isResult) {
            this.extraFields.put(fieldID, value);
        }
    }

    /** @see com.ixrotia.indexing.IndexEntry#removeExtraField(java.lang.String) */
    public void removeExtraField(String fieldID) {
        if (!isResult) {
            this.extraFields.remove(fieldID);
        }
    }

    /** @see com.ixrotia.indexing.IndexEntry#setFilter(java.lang.String, java.lang.Object) */
    public void setFilter(String filterNameNoPrefix, Object value) {
        if (!isResult) {
            this.filters.put(filterNameNoPrefix, value);
        }
    }

    /** @see com.ixrotia.indexing.IndexEntry#setLink(java.net.URL) */
    public void setLink(URL url) {
        if (!isResult) {
            this.url = url;
        }
    }

    /** @see java.lang.Object#toString() */
    public String toString() {
        String sep = "\n";
        StringBuffer buffer = new StringBuffer();
        buffer.append("VerityDocument <<----").append(sep);
        buffer.append("Title : " + getTitle()).append(sep);
        buffer.append("Summary : " + getSummary()).append(sep);
        buffer.append("Keywords : " + getKeywords()).append(sep);
        buffer.append("Author : " + getAuthor()).append(sep);
        buffer.append("Last Modified Date: " + getDateLastModified()).append(sep);
        buffer.append("Indexed Date: " + getIndexedDate()).append(sep);
        buffer.append("Size : " + getDocumentSize()).append(sep);
        if (this.getLink() != null) {
            buffer.append("URL : " + this.getLink().toExternalForm()).append(sep);
        }
        buffer.append("ExtraFields : {");
        // Extra fields and filters are printed in HashMap iteration order.
        Iterator iter = this.extraFields.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next().toString();
            buffer.append(key + "=" + this.extraFields.get(key));
            if (iter.hasNext()) {
                buffer.append(", ");
            }
        }
        buffer.append("}").append(sep);

        buffer.append("filters : {");
        iter = this.filters.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next().toString();
            buffer.append(key + "=" + this.filters.get(key));
            if (iter.hasNext()) {
                buffer.append(", ");
            }
        }
        buffer.append("}").append(sep);
        buffer.append("---->").append(sep);
        return buffer.toString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Class#forName(java.lang.String)
     */
    static Class classForName(String className) {
        // Turns the checked ClassNotFoundException into an Error so this can be called from a
        // static field initializer, where checked exceptions are not allowed.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
