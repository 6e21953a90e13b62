/*
 * Holds the paging and sorting settings for queries on one entity type: the property to sort by,
 * ascending or descending order, page size and a cap on results. The constructor resolves the sort
 * property through the entity type. Each setter checks its input and throws before assigning, so a
 * rejected call leaves the old value in place.
 */
package com.ixrotia.entity;

public class QueryResultsFormatter implements Cloneable {
  public static final String SORT_ASCENDING = "ascending";
  
  public static final String SORT_DESCENDING = "descending";
  
  public static final String DO_NOT_SORT = "do_not_sort";
  
  /**
   * Per formatter, set by the constructor. setSortOrder and canSortDescending
   * see the value given for this formatter.
   */
  private boolean descendingSortOrderEnabled;
  
  private final EntityType entityTypeToQuery;
  
  private EntityProperty propertyToSortBy;
  
  private String sortOrder = "ascending";
  
  private int resultsPerPage = 15;
  
  private int maxResultsSize = -1;
  
  /**
   * Assigns null because the final field must be set on every constructor path; a formatter built
   * this way has no entity type, so setSortBy with a real ID would throw NullPointerException.
   */
  private QueryResultsFormatter() {
    this.entityTypeToQuery = null;
  }
  
  QueryResultsFormatter(EntityType typeToQuery, boolean isDescendingSortOrderEnabled, String propertyToSortByID) throws PropertyNotFoundException {
    if (typeToQuery == null || propertyToSortByID == null) {
      StringBuffer exceptionMessage = new StringBuffer();
      exceptionMessage.append("\nQueryResultsFormatter Constructor: ");
      exceptionMessage.append("One of the following parameters is null: ");
      exceptionMessage.append("typeToQuery: " + typeToQuery);
      exceptionMessage.append("propertyToSortBy: " + propertyToSortByID);
      throw new NullPointerException(exceptionMessage.toString());
    } 
    this.entityTypeToQuery = typeToQuery;
    descendingSortOrderEnabled = isDescendingSortOrderEnabled;
    // The ID is always looked up here, so "do_not_sort" is not special-cased as it is in
    // setSortBy; an unknown ID raises PropertyNotFoundException and no formatter is made.
    this.propertyToSortBy = this.entityTypeToQuery.getProperty(propertyToSortByID);
  }
  
  public EntityType getSupportedEntityType() {
    return this.entityTypeToQuery;
  }
  
  public void setSortBy(String propertyID) throws PropertyNotFoundException {
    // This comparison is exact and case-sensitive, unlike setSortOrder's, and a null ID throws
    // NullPointerException.
    if (propertyID.equals("do_not_sort")) {
      this.propertyToSortBy = null;
    } else {
      this.propertyToSortBy = this.entityTypeToQuery.getProperty(propertyID);
    } 
  }
  
  public EntityProperty getSortBy() {
    return this.propertyToSortBy;
  }
  
  public void setSortOrder(String sortOrder) {
    // Matched ignoring case but stored as given, so getSortOrder may return "ASCENDING".
    // Descending is refused while this formatter's flag is off.
    if (sortOrder.equalsIgnoreCase("ascending") || (sortOrder.equalsIgnoreCase("descending") && descendingSortOrderEnabled)) {
      this.sortOrder = sortOrder;
    } else {
      StringBuffer exceptionMessage = new StringBuffer("The sort order specified, ");
      exceptionMessage.append(sortOrder);
      exceptionMessage.append(", is not supported.");
      throw new IllegalArgumentException(exceptionMessage.toString());
    } 
  }
  
  public String getSortOrder() {
    return this.sortOrder;
  }
  
  public boolean canSortDescending() {
    return descendingSortOrderEnabled;
  }
  
  public void setPageSize(int resultsPerPage) {
    if (resultsPerPage <= 0)
      throw new IllegalArgumentException("The page size must be greater than 0"); 
    this.resultsPerPage = resultsPerPage;
  }
  
  public int getPageSize() {
    return this.resultsPerPage;
  }
  
  public void setMaxResultsSize(int maxResultsSize) {
    // Accepts any positive cap or exactly -1, which is also the default; 0 or -5 are rejected.
    if (maxResultsSize <= 0 && maxResultsSize != -1)
      throw new IllegalArgumentException("The max results size must be greater than 0 or -1"); 
    this.maxResultsSize = maxResultsSize;
  }
  
  public int getMaxResultsSize() {
    return this.maxResultsSize;
  }

/**
 * Object.clone copies fields shallowly, so the copy shares the same EntityType and EntityProperty
 * objects but has its own sort order and size values.
 */
public Object clone() throws CloneNotSupportedException {
  return super.clone();
}
}
