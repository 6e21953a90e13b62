package com.ixrotia.indexing;

import java.net.URL;
import java.util.Date;
import java.util.List;

/**
 * Represents a single result from a search on a given engine.
 * One wouldn't necessarily use this class directly in order to obtain a result, but rather to view
 * the result through the <code>SearchResult</code> view of the object instance. For example,
 * it is possible to instantiate a view to a
 * {@link com.ixrotia.indexing.autonomy.AutonomyCMDocument AutonomyCMDocument}, and this would
 * be the view used by this class.
 *
 * Note that getMethods in this class will never throw an exception, and will work in the case of fields not
 * existing by returning a null String.
 */
public interface SearchResult {
    /**
     * Retrieves the title of this document. Matches the title of the document embedded as metadata.
     * @return Title of the document
     * @see IndexEntry#setTitle(String)
     */
    public String getTitle();

    /**
    * Retrieves the summary (or "description") of this document. Matches the description of
    * the document embedded as metadata.
    * @return Summary of the document
    * @see IndexEntry#setSummary(String)
    */
    public String getSummary();

    /**
    * Retrieves the keywords of this document. Matches the keywords of
    * the document embedded as metadata, but only if this list is not empty.
    * @return Keywords of the document
    * @see IndexEntry#setKeywords(List)
    */
    public List getKeywords();

    /**
    * Retrieves the author of this document. Matches the author of
    * the document embedded as metadata.
    * @return Author of the document
    * @see IndexEntry#setAuthor(String)
    */
    public String getAuthor();

    /**
    * Retrieves the relevance of this particular match in relation to other hits.
    * A value of less than 0 means this was not used in computing relevance. The only guarantee
    * in this value is that a result with a relevance of .50 is better than that of .40, and
    * will not be defined outside of a valid query object. That is, you wont find two people
    * with the exact same query instance object but different relevance values for the same
    * result.
    * @return relevance of this result, or -1 for none
    */
    public double getRelevance();

    /**
    * Retrieves URL where this contents of this document are located.
    * @return URL of the document or Note that never is this value guaranteed to return a functioning
    * contents of the document. Return value may not correspond to a created document (or guaranteed
    * to continue existing). If one actually needs the contents of this, convert it to a
    * {@link com.ixrotia.common.WebData WebData} object.
    */
    public URL getLink();

    /**
    * Get the date that this document was last modified on this search result.
    * This date is not necessarily the date returned from the file system, but may reflect
    * an underlying application-layer notion of date of modification.
    * @return date last modified for this document
    */
    public Date getDateLastModified();

    /**
    * Get the date that this document into the search engine.
    * @return date the document was last indexed
    */
    public Date getIndexedDate();

    /**
    * Get the size of this document as presented the last time this document was
    * indexed by the underlying search module.
    * @return size of this document, in bytes. May return -1 if not available
    */
    public int getDocumentSize();

    /**
    * Retrieves the IDs of the extra fields of this document contained in the underlying
    * collection. Note: This is a disambiguation measure in order to differentiate
    * data retrieval from CM engine, versus document metadata.
    * @return IDs of extra fields in this document, or null if none
    * @see #getExtraFieldStringValue(String)
    * @see #getExtraFieldIntValue(String)
    * @see #getExtraFieldDateValue(String)
    * @see IndexEntry#setExtraField(String, Object)
    */
    public String[] getExtraFieldIDs();

    /**
    * Retrieve the String value of an extra field, or null if type could not
    * be converted to a String.
    * @param id ID of the extra field to get, as returned by {@link #getExtraFieldIDs()}
    * @return value of the extra field as a String, or null if could not convert
    */
    public String getExtraFieldStringValue(String id);

    /**
    * Retrieve the integer value of an extra field. This should be used only if
    * the extra field value returned is known to be of the type required.
    * @param id ID of the extra field to get, as returned by {@link #getExtraFieldIDs()}
    * @throws SearchException if value could not be converted to integer value
    * @return value of the extra field as an int
    */
    public int getExtraFieldIntValue(String id) throws SearchException;

    /**
    * Retrieve the valued of an extra field as a java.util.Date.
    * This should be used only if
    * the extra field value returned is known to be of the type required.
    * @param id ID of the extra field to get, as returned by {@link #getExtraFieldIDs()}
    * @throws SearchException if value could not be converted to Date value
    * @return value of the extra field as a Date
    */
    public Date getExtraFieldDateValue(String id) throws SearchException;

    /**
    * Retrieves a filter value. For publishers that only support a small subset
    * of filters, the value retrieved should primarily be used for non-strings only. For
    * example, to not provide a DateModifiedFilter object while providing a IDFilter object.
    * @param id constant representing the filter to retrieve
    * @return value of the filter, or null if not filter with this ID
    * @see IndexEntry#setFilter(String, Object)
    * @see PermissionAwareEngine#getIndexFilterIDs()
    */
    public Object getFilter(String id);

    /**
    * Retrieves a list of the filters present for this search result.
    * @return array of available filterIDs. Guaranteed non-null.
    */
    public String[] getFilterIDs();
}
