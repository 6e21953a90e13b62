package com.ixrotia.indexing.generic;

import com.ixrotia.indexing.SearchException;
import com.ixrotia.indexing.SearchResult;

import java.io.Serializable;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * This bean implements the A documents to be searched/returned in result sets (current implementation is simple one page text), once indexing is done, in
 * such a way that meta-searching is allowed. This interface provides with accessors that can be used to retrieve the meta-data information (title,
 * summary, keywords, url, etc.) for the resource.
 */
public class GenericSearchResult implements SearchResult, Serializable {

  /**
   * A plain holder whose protected fields are filled by subclasses such as GenericIndexEntry.
   * relevance and dateIndexed have no setter in this class.
   */
  private static final long serialVersionUID = 1L;
  /**
   * Holds value of property title for the document .
   */
  protected String title;

  /**
   * Holds value of property summary for the document .
   */
  protected String summary;

  /**
   * Holds value of property query fields for the document.
   */
  protected Map queryFields;

  /**
   * Holds value of property list of keywords for the document.
   */
  protected List keywords;

  /**
   * Holds value of property the author of the document.
   */
  protected String author;

  /**
   * Holds value of property date modified of the document .
   */
  protected Date dateModified;

  /**
   * Holds value of property extra fields of the document.
   */
  protected Map extraFields;

  /**
   * Holds value of property filters of the document.
   */
  protected Map filters;

  /**
   * Holds value of property relevance .
   */
  protected double relevance;

  /**
   * Holds value of property link for the document.
   */
  protected URL link;

  /**
   * Holds value of property dateindexed for the document.
   */
  protected Date dateIndexed;

  /**
   * Holds value of property document size.
   */
  protected int docSize;


  /** Creates a new instance of GenericSearchResult */
  public GenericSearchResult() {
  }

  /**
   * This method returns the title of the indexed resource
   * 
   * @return title - type <code>String</code>
   */
  public String getTitle() {
    return title;
  }


  /**
   * This method returns the summary of the indexed resource
   * 
   * @return summary - type <code>String</code>
   */
  public String getSummary() {
    return summary;
  }


  /**
   * This method returns the keywords of the indexed resource
   * 
   * @return keywords - type <code>List</code>
   */
  public List getKeywords() {
    return keywords;
  }


  /**
   * This method returns the author of the indexed resource
   * 
   * @return author - type <code>String</code>
   */
  public String getAuthor() {
    return author;
  }

  /**
   * Returns the relevance of the search result.
   * 
   * @return double - relevance value
   */
  public double getRelevance() {
    return relevance;
  }

  /**
   * This method returns the link to the indexed resource
   * 
   * @return link - type <code>URL</code>
   */
  public URL getLink() {
    return link;
  }


  /**
   * This method returns the document size
   * 
   * @return int
   */
  public int getDocumentSize() {
    return docSize;
  }


  /**
   * This method returns an array of <code>String</code> objects, which are the names of the extra fields defined for this search result
   * extension.
   * 
   * @return an array of <code>String</code> objects
   */
  public String[] getExtraFieldIDs() {
    // Returns null rather than an empty array when no extra field has ever been set. With a
    // HashMap the key order is unspecified.
    String[] result = null;
    if (extraFields != null) {
      result = (String[]) extraFields.keySet().toArray(new String[extraFields.keySet().size()]);
    }
    return result;
  }


  /**
   * Retrieve the value represented by the extra field ID, as <code>String</code>. All real or integer fields are returned as <code>String</code>.
   * 
   * @param fieldID <code>The String</code> that is used as a key to the extra field
   * @return <code>The String</code> representing the extra field
   */
  public String getExtraFieldStringValue(String fieldID) {
    String result = null;
    if (extraFields != null) {
      // When the map exists, a missing key yields the text "null" through String.valueOf. When
      // there is no map, the result is null.
      result = String.valueOf(extraFields.get(fieldID));
    }
    return result;
  }


  /**
   * Retrieve an extra field's value, which needs to be represented as an int value. For example a port number, an ID, etc.
   * 
   * @param fieldID <code>The String</code> that is used as a key to the extra field
   * @return <code>The int</code> representing the extra field value
   * @throws SearchException In value is not of appropriate type
   */
  public int getExtraFieldIntValue(String fieldID) throws SearchException {
    Object object;
    int result = 0;
    if (extraFields != null) {
      object = extraFields.get(fieldID);
      // An Integer is used directly, and any other value is parsed from its string form. For
      // example, Long 42 becomes "42" and then 42, while a Double 3.5 or a missing key ("null")
      // throws SearchException. The result is 0 when no extra fields exist.
      if (object instanceof Integer) {
        result = ((Integer) object).intValue();
      } else {
        try {
          result = Integer.parseInt(String.valueOf(object));
        } catch (NumberFormatException e) {
          throw new SearchException("Extra field value is not of appropriate type", e);
        }
      }
    }
    return result;
  }


  /**
   * Retrieve the value represented by the extra field ID, as a <code>Date</code>.
   * 
   * @param fieldID <code>The String</code> that is used as a key to the extra field
   * @return <code>The Date</code> representing the extra field value
   * @throws SearchException In value is not of appropriate type
   */
  public Date getExtraFieldDateValue(String fieldID) throws SearchException {
    Object object;
    Date result = null;
    if (extraFields != null) {
      object = extraFields.get(fieldID);
      // A missing key counts as the wrong type and throws, since null is not a Date. Null is
      // returned only when no extra fields exist at all.
      if (!(object instanceof Date)) {
        throw new SearchException("Extra field value is not of appropriate type");
      }
      result = (Date) object;
    }
    return result;
  }



  /**
   * Returns the date the IndexEntry was last modified. This date is either the original date or the date set when setDateLastModified was invoked.
   * 
   * @return <code>The Date</code> object
   */
  public Date getDateLastModified() {
    return dateModified;
  }

  /**
   * Returns the date the IndexEntry was last updated.
   * 
   * @return <code>The Date</code> object
   */
  public Date getIndexedDate() {
    return dateIndexed;
  }

  /**
   * Returns a filter's value for the provided <code>filterNameNoPrefix</code>. Filters are applied at the query level.
   * 
   * @return object - the filter value.
   */
  public Object getFilter(String filterNameNoPrefix) {
    if (filters != null) {
      return filters.get(filterNameNoPrefix);
    }
    return null;
  }


  /**
   * Same rule as getExtraFieldIDs: null, not an empty array, when no filter has been set.
   */
  public String[] getFilterIDs() {
    String[] result = null;
    if (filters != null) {
      result = (String[]) filters.keySet().toArray(new String[filters.keySet().size()]);
    }
    return result;
  }



}
