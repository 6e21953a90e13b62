package com.ixrotia.indexing.generic;

import com.ixrotia.indexing.SearchCollection;
import com.ixrotia.indexing.SearchContext;
import com.ixrotia.indexing.SearchException;
import com.ixrotia.indexing.SearchQuery;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class implements the com.ixrotia.indexing.SearchQuery interface
 */
public abstract class GenericSearchQuery implements SearchQuery {

  /**
   * Holds value of property field map.
   */
  private Map fields;

  /**
   * Holds value of property filter map.
   */
  private Map filters;

  /**
   * Holds value of property sort by.
   */
  private Integer sortBy;

  /**
   * Holds value of property sort order.
   */
  private Integer sortOrder;

  /**
   * Holds value of property last modified date start.
   */
  private Date startDate;

  /**
   * Holds value of property last modified date end.
   */
  private Date endDate;

  /**
   * Holds value of property search collections.
   */
  private List collections;

  /**
   * Holds value of property search context .
   */
  private SearchContext context;

  /**
   * Holds value of property indexed date start.
   */
  private Date indexedStartDate;

  /**
   * Holds value of property indexed date end.
   */
  private Date indexedEndDate;

  /**
   * Holds value of property protocol .
   */
  private Integer protocols;

  /**
   * Holds value of property protocol modiifier .
   */
  private Integer protocolModifier;

  /**
   * Holds value of property path.
   */
  private String path;

  /**
   * Holds value of property path is recursive.
   */
  private Boolean isRecursive;

  /**
   * Holds value of property results per page.
   */
  private Integer resultsPerPage;

  /**
   * Holds value of property page number.
   */
  private Integer pageNumber;



  /** Creates a new instance of GenericSearchQuery */
  public GenericSearchQuery() {
  }


  /**
   * Add a field to the search query. A field represents a criteria on which the search needs to be performed. Examples of field can be author="smith",
   * locale="en-US", etc. Fields other than document content are expected to be extra fields when creating an index, so that a search can be performed on
   * them.
   * 
   * @param key
   * @param modifier
   */
  public void addField(String key, Object value, int modifier) {
    // The modifier is not stored; only the key and value are kept. A repeated key replaces the
    // earlier value.
    if (fields == null) {
      fields = new HashMap();
    }
    fields.put(key, value);
  }

  /**
   * Define a filter to be applied to the search query. Filters are name/pairs used to filter out query results that may not be appropriate for a specific
   * purpose. For example, Channel IDs, system IDs, are specific filters which can be used in search queries to make sure the results returned belong to the
   * same web site. When querying directly against the search engine, this method is the one allowing the use of the filtering mechanism.
   * 
   * @param key
   * @param modifier
   */
  public void setFilter(String key, Object value, int modifier) {
    // Same rule as addField: the modifier is dropped and a repeated key overwrites the earlier
    // value.
    if (filters == null) {
      filters = new HashMap();
    }
    filters.put(key, value);
  }

  /**
   * Clear the entire query
   */
  public void clear() {
    // Only fields and filters are emptied. Sort settings, dates, collections, context, path,
    // protocols and paging keep their values.
    if (filters != null) {
      filters.clear();
    }
    if (fields != null) {
      fields.clear();
    }
  }


  /**
   * Sets the field used to sort the documents, and airing order. The <code>sortBy</code> identifier can be reused with all <code>SearchManager</code>
   * search sorting method that involve a <code>SearchQuery</code>.
   * 
   * @param sortBy Provide one of the following constants as value for this method:<br>
   * <ul>
   * <li>{@link SearchManager#SORT_BY_DATE} defines to sort comparibales by date (for example Last Modified Date)</li>
   * <li>{@link SearchManager#SORT_BY_RELEVANCE} defines to sort comparibales by relevance (how good a match for a query)</li>
   * <li>{@link SearchManager#SORT_BY_SIZE} defines to sort comparibales by size (document size)</li>
   * <li>{@link SearchManager#SORT_BY_TITLE} defines to sort comparibales by name (document name)</li>
   * <li>{@link SearchManager#SORT_BY_AUTHOR} defines to sort comparibales by name of the author</li>
   * <li>{@link SearchManager#SORT_BY_PATH} defines to sort comparibales by path</li>
   * <li>{@link SearchManager#SORT_BY_EXTENSION} defines to sort comparibales by extension (document extension)</li>
   * </ul>
   */
  public void setSortBy(int sortBy) {
    // Stored boxed so that null, meaning never set, stays distinct from every int value including
    // 0. The other Integer and Boolean properties follow the same rule.
    this.sortBy = new Integer(sortBy);
  }

  /**
   * Defines the ascending/descending order by which the search result set will be sorted. The <code>sortOrder</code> identifier can be reused with all
   * <code>SearchManager</code> search sorting method that involve a <code>SearchQuery</code>.
   * 
   * @param sortOrder Provide one of the following constants as value for this method:<br>
   * <ul>
   * <li>{@link SearchManager#SORT_ASC} defines to sort comparibales ascending</li>
   * <li>{@link SearchManager#SORT_DESC} defines to sort comparibales descending</li>
   * </ul>
   */
  public void setSortOrder(int sortOrder) {
    this.sortOrder = new Integer(sortOrder);
  }


  /**
   * Define a date range for the site item last modification date within which the search will be performed.
   * 
   * @param startDate
   * @param endDate
   */
  public void setLastModifiedDateRange(Date startDate, Date endDate) {
    // Either date may be null, and nothing checks that the start comes before the end.
    this.startDate = startDate;
    this.endDate = endDate;
  }

  /**
   * Define a date value for the site item last modification. The search must return site items matching the search criteria which were modified starting
   * from the date passed in as parameter.
   * 
   * @param startDate
   */
  public void setLastModifiedDateSince(Date startDate) {
    // endDate is left as it was, so an end set by an earlier range call still applies.
    this.startDate = startDate;
  }

  /**
   * Allow to restrict results to the collection argument, if the engine support collection. Collections are opaque objects. The unique mandatory attribute
   * of the collection is the identifier in order to resolve its capabilities and build it correctly. The engine needs to provide ways to build collection
   * object.
   * 
   * @param collection
   */
  public void addCollection(SearchCollection collection) throws SearchException {
    // Collections are kept in insertion order, and the same one can be added more than once.
    // Nothing here throws SearchException.
    if (this.collections == null) {
      this.collections = new LinkedList();
    }
    this.collections.add(collection);
  }

  /**
   * Define the search context, helping the search engine determine on which index to perform the search, based on additional information included in
   * the SearchContext.
   * 
   * @param context
   */
  public void setSearchContext(SearchContext context) {
    this.context = context;
  }

  /**
   * Define an indexed date range within which the search will be performed.
   * 
   * @param startDate Date
   * @param endDate Date
   */
  public void setIndexedDateRange(Date startDate, Date endDate) {
    this.indexedStartDate = startDate;
    this.indexedEndDate = endDate;

  }

  /**
   * This method allows the user to filter the query by one or more of the protocols
   * 
   * @param int protocol
   * @param int modifier
   */
  public void setProtocols(int protocol, int modifier) throws SearchException {
    // Both values are overwritten together, so a second call replaces the first rather than
    // combining with it.
    this.protocols = new Integer(protocol);
    this.protocolModifier = new Integer(modifier);
  }

  /**
   * This method allows the user to filter the query by a path, optionally including its sub paths.
   * 
   * @param String path
   * @param boolean isRecursive
   */
  public void setPath(String path, boolean isRecursive) {
    this.path = path;
    this.isRecursive = new Boolean(isRecursive);
  }

  /**
   * Set the amount of results per page when retrieving result list by batches.
   * 
   * @param pageSize
   */
  public void setResultsPerPage(int pageSize) {
    // There is no range check; 0 or a negative value is stored as given.
    this.resultsPerPage = new Integer(pageSize);
  }

  /**
   * Set the page number when retrieving result list by batches.
   * 
   * @param page
   */
  public void setPage(int page) {
    // The value is stored unchanged, with no bounds check.
    this.pageNumber = new Integer(page);
  }

}
