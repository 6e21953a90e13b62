package com.ixrotia.indexing;

import java.net.URL;
import java.util.Date;
import java.util.List;

/**
 * An IndexEntry is the object that an engine will use to index to the
 * underlying collection. Since IndexEntry extends SearchResult, setter methods
 * take parameters of the same type in order to ensure consistency.
 * Setters should throw an IllegalArgumentException if called with a null
 * parameter, but will accept a parameter which is of empty String length
 * or contains no elements. One exception to this rule is
 * {@link #setExtraField(String, Object)}, wherein passing a null Object is
 * equivalent to calling {@link #removeExtraField(String) }.
 */
public interface IndexEntry extends SearchResult {
    /**
    * Sets the URL from which this document is fetched.
    * @param link URL from which the document contents can be fetched.
    * @throws IllegalArgumentException if param is null
    */
    public void setLink(URL link);

    /**
    * Sets the title of the document.
    * @param title title to set
    * @throws IllegalArgumentException if param is null
    */
    public void setTitle(String title);

    /**
    * Sets the summary of the document.
    * @param summary summary to set
    * @throws IllegalArgumentException if param is null
    */
    public void setSummary(String summary);

    /**
    * Sets the keywords associated with the document.
    * @param keywords keywords to set
    * @throws IllegalArgumentException if param is null
    */
    public void setKeywords(List keywords);

    /**
    * Sets the author(s) of the document
    * @param author author to set
    * @throws IllegalArgumentException if param is null
    */
    public void setAuthor(String author);

    /**
    * Sets the date that the document was last modified.
    * @param date date last modified to set
    * @throws IllegalArgumentException if param is null
    */
    public void setDateLastModified(Date date);

    /*
    * These methods are harder to validate, and there is no normal return
    * value. Therefore, they will silently accept the param, and only if the
    * engine implementation chooses to do so will it perform any validation.
    */

    /**
    * Sets an extra field to be indexed in an IndexCollection.
    * If this is used to create a new field to be indexed, the type of the
    * value object passed in will determine the indexing data type.
    * @param id name of extra field to set
    * @param value of extra field to set. Passing a null Object will cause the field to be removed.
    */
    public void setExtraField(String id, Object value);

    /**
    * Removes an extra field from this IndexEntry.
    * @param id name of extra field to remove
    */
    public void removeExtraField(String id);

    /**
    * Sets a filter value.
    * @param id name of filter to set
    * @param filter value of filter to set. Passing a null Object will cause the filter to be removed.
    */
    public void setFilter(String id, Object filter);

}
