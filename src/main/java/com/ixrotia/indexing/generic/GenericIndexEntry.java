package com.ixrotia.indexing.generic;

import com.ixrotia.common.StringUtils;
import com.ixrotia.indexing.IndexEntry;

import java.io.Serializable;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * This class implements the com.ixrotia.indexing.IndexEntry interface
 */
public class GenericIndexEntry extends GenericSearchResult implements IndexEntry, Serializable {

  /**
   * Adds setters for the inherited GenericSearchResult fields, plus a locale and flags of its own.
   */
  private static final long serialVersionUID = 1L;
  /**
  * Holds value of property locale.
  */
  Locale locale;

  /**
   * Holds value of property flags.
   */
  short flags;

  /** Creates a new instance of IndexEntry */
  public GenericIndexEntry() {
  }

  /**
   * Set the link that will be associated to the indexed resource. This link will be returned by the search when this indexed resource is found.
   * 
   * @param url <code>The String</code> that will be used to reference the content. The link can be in any protocol (file://, http://, ftp://, etc.) of
   * the link's target..
   */
  public void setLink(URL url) {
    this.link = url;
  }

  /**
   * Set the title that will be associated to the indexed resource. This title can be multi-word, like a sentence for example. The title will be returned
   * by the search.
   * 
   * @param title
   */
  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * Set the summary that will be associated to the indexed resource. This summary will be returned by the search. There is no limit in terms of length
   * for this property.
   * 
   * @param summary
   */
  public void setSummary(String summary) {
    this.summary = summary;
  }

  /**
   * Set an <code>List</code> of keywords associated to the indexed resource. The list is made of <code>String</code> objects, and must be defined in
   * order of importance, so that the most relevant keyword is listed first.
   * 
   * @param keywords
   */
  public void setKeywords(List keywords) {
    this.keywords = keywords;
  }

  /**
   * Define the author of the indexed resource store when the <code>IndexEntry</code> was created.
   * 
   * @param publishedBy
   */
  public void setAuthor(String publishedBy) {
    this.author = publishedBy;
  }

  /**
   * Define the date indicating when the indexed resource was last modified. This date will be returned by the search.
   * 
   * @param date
   */
  public void setDateLastModified(Date date) {
    this.dateModified = date;
  }


  /**
   * Create an extra field. The value is passed as an <code>Object</code>. Empty values are ignored. The extra fields are retrieved
   * from the indexed resource on demand, using accessors that are passed the field's identifier.
   * 
   * @param fieldName <code>The String</code> identifier for the field.
   * @param value for the field which can be one of the following values : <code>String</code> <code>int</code> <code>double</code> or
   * <code>java.util.Date</code>.
   */
  public void setExtraField(String fieldName, Object value) {
    // An empty value returns before anything is stored, so an earlier value under the same name
    // stays; removeExtraField is the way to drop it. The map is created on the first non-empty
    // value.
    if (StringUtils.isEmpty(value)) return;
    if (extraFields == null) {
      extraFields = new HashMap();
    }
    extraFields.put(fieldName, value);
  }


  /**
   * Removes an extra field for the document.
   * 
   * @param fieldID <code>The String</code> for the field
   */
  public void removeExtraField(String fieldID) {
    // Does nothing when no extra field has ever been set.
    if (extraFields != null) extraFields.remove(fieldID);
  }


  /**
   * Create a filter value based on a filter name and a filter value. The possible filter names and their values are susceptible to change based on the
   * engine used. Empty values are ignored.
   * 
   * @param filterNameNoPrefix
   * @param value
   */
  public void setFilter(String filterNameNoPrefix, Object value) {
    // Follows the same rules as setExtraField: lazy map creation and empty values skipped. A
    // filter can be replaced but there is no method to remove one.
    if (StringUtils.isEmpty(value)) return;
    if (filters == null) {
      filters = new HashMap();
    }
    filters.put(filterNameNoPrefix, value);
  }

  /**
   * Returns the filter value for the provided <code>filter</code> name.
   * 
   * @param filterNameNoPrefix
   * @return The object that was set with <code>setFilter</code> for the same name.
   */
  public Object getFilter(String filterNameNoPrefix) {
    // Behaves the same as the inherited getFilter.
    if (filters == null) return null;
    return filters.get(filterNameNoPrefix);
  }

  /**
   * Set the size of the document
   * 
   * @param size <code>The integer</code> for the document size
   */
  public void setDocumentSize(int size) {
    this.docSize = size;
  }


  public String toString() {
    String sep = "\n";
    StringBuffer buffer = new StringBuffer();
    buffer.append(sep).append("=============================").append(sep);
    buffer.append("Title: " + getTitle()).append(sep);
    buffer.append("Author: " + getAuthor()).append(sep);
    // Prints "null" when no link has been set.
    buffer.append("URL: " + (getLink() == null ? null : getLink().toExternalForm())).append(sep);
    buffer.append("Summary: " + getSummary()).append(sep);
    buffer.append("Size: " + getDocumentSize()).append(sep);

    buffer.append("Locale: " + getLocale()).append(sep);
    buffer.append("Flags: " + getFlags()).append(sep);

    buffer.append("Last Modified Date: " + getDateLastModified()).append(sep);
    buffer.append("Indexed Date: " + getIndexedDate()).append(sep);
    buffer.append("Keywords: " + getKeywords()).append(sep);
    buffer.append("Extra Fields: ").append(sep);
    String[] extraIDs = getExtraFieldIDs();
    String key;
    String value;
    // getExtraFieldIDs returns null when nothing has been set, which the loop guard allows for.
    for (int i = 0; extraIDs != null && i < extraIDs.length; i++) {
      key = extraIDs[i];
      value = getExtraFieldStringValue(extraIDs[i]);
      buffer.append(" extra key(" + key + ") value(" + value + ")").append(sep);
    }
    buffer.append("Filters: ").append(sep);
    String[] filtersIDs = getFilterIDs();
    for (int i = 0; filtersIDs != null && i < filtersIDs.length; i++) {
      key = filtersIDs[i];
      // String.valueOf prints "null" for a null filter value.
      value = String.valueOf(getFilter(filtersIDs[i]));
      buffer.append(" filter key(" + key + ") value(" + value + ")").append(sep);
    }
    buffer.append(sep).append("=============================").append(sep);
    return buffer.toString();
  }

  /*
   * Set/Get the Locale field, and Get/Set the flags field.
   */


  public void setLocale(Locale locale) {
    this.locale = locale;
  }

  public Locale getLocale() {
    return locale;
  }

  public void setFlags(short flags) {
    this.flags = flags;
  }

  public short getFlags() {
    return flags;
  }


}
