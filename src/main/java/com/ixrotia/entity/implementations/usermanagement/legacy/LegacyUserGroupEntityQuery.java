package com.ixrotia.entity.implementations.usermanagement.legacy;

import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityManagementException;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityProperty;
import com.ixrotia.entity.EntityQueryResults;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.IllegalEntityRelationshipException;
import com.ixrotia.entity.QueryResultsFormatter;
import com.ixrotia.entity.QueryTerm;
import com.ixrotia.entity.implementations.generic.CollectionQueryResults;
import com.ixrotia.users.UserGroup;
import com.ixrotia.users.UserGroupManager;
import com.garderen.portal.log.LogWrapper;

import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Answers user group queries against the legacy UserGroupManager. Only an "id" equals term is a
 * direct lookup. Every other term loads all groups and filters them in memory, so its cost grows
 * with the total number of groups.
 */
public abstract class LegacyUserGroupEntityQuery extends LegacyUMEntityQuery {
  
  /////////////////////////////////////////////////////////////////////
  // static
  /////////////////////////////////////////////////////////////////////
  private static final LogWrapper LOG = new LogWrapper(LegacyUserGroupEntityQuery.class,
                                                       "com.ixrotia.entity.implementations.usermanagement.legacy");

  /////////////////////////////////////////////////////////////////////
  // constants
  /////////////////////////////////////////////////////////////////////
  private static final String EQUALS_OPERATOR_ID = "equals";
  private static final String DOES_NOT_EQUAL_OPERATOR_ID = "does-not-equal";
  private static final String LIKE_OPERATOR_ID = "like";
  private static final String START_WITH_OPERATOR_ID = "start-with";
  private static final String GREATER_THAN_OPERATOR_ID = "greater-than";
  private static final String LESS_THAN_OPERATOR_ID = "less-than";
  private static final String BEFORE_OPERATOR_ID = "before";
  private static final String AFTER_OPERATOR_ID = "after";
  
  /**
   * These IDs are matched case-insensitively when filtering. The sort-by check in
   * getLegacyGroupComparator compares them with an exact equals.
   */
  private static final String USER_GROUP_CREATED_DATE    = "created_date";
  private static final String USER_GROUP_DESCRIPTION     = "description";
  
  /////////////////////////////////////////////////////////////////////
  // member data
  /////////////////////////////////////////////////////////////////////
  private UserGroupManager legacyUserGroupManager;

  /////////////////////////////////////////////////////////////////////
  // constructor
  /////////////////////////////////////////////////////////////////////
  private LegacyUserGroupEntityQuery() {
    // Private, so subclasses must use the protected constructor.
    this(null, null, null);
  }
  
  /**
   * Create a LegacyUserGroupEntityQuery. This is intended for use by LegacyUserGroupEntityManager
   * implementations.
   *
   * @param entityTypeToQuery  the type of user entity to query
   * @param resultsFormatter  the formatter used to sort and limit query results
   * @param legacyUserGroupManager  the <code>UserGroupManager</code> to wrap.
   */
  protected LegacyUserGroupEntityQuery(EntityType entityTypeToQuery,
                                       QueryResultsFormatter resultsFormatter,
                                       UserGroupManager legacyUserGroupManager) {
    super(entityTypeToQuery, resultsFormatter);
    this.legacyUserGroupManager = legacyUserGroupManager;
  }

  /////////////////////////////////////////////////////////////////////
  // implement EntityQuery interface
  /////////////////////////////////////////////////////////////////////

  /**
   * Run the query represented by this object and return results.
   * Results are returned unprocessed as encountered in a lookup to the
   * underlying data store. If no query terms are set this will return
   * a complete list of all user groups.
   *
   * @return a collection-like object that represents the query results.
   */
  public EntityQueryResults runQueryRawResults() throws EntityPersistenceException {
    
    List queryResultsList = new LinkedList();
    Collection queryTerms = super.queryTerms();
    EntityQueryResults queryResults;
    
    // Each term runs on its own and yields its own result set. processQueryResultsList receives
    // one entry per term, or a single all-groups entry when there are no terms.
    if(!queryTerms.isEmpty()) {
      Iterator iter = super.queryTerms().iterator();
      while(iter.hasNext()) {
        QueryTerm nextQueryTerm = (QueryTerm) iter.next();
        queryResults = runSingleQueryTerm(nextQueryTerm);
        queryResultsList.add(queryResults);
      }
    }
    else {
      queryResults = runGetAllUserGroupsQuery();
      queryResultsList.add(queryResults);
    }
    
    return processQueryResultsList(queryResultsList);
  }

  /**
   * Add a parent relationship filter for the user groups. Not supported. Throws
   * UnsupportedOperationException exception.
   *
   * @param parentEntity  the parent entity
   * @throws UnsupportedOperationException always
   */
  public void addParentRelationshipFilter(Entity parentEntity)
    throws EntityPersistenceException,
           IllegalEntityRelationshipException,
           UnsupportedOperationException {
    
    // Always throws. Building the message reads parentEntity's type, so a null parentEntity ends
    // in a NullPointerException instead.
    StringBuffer exceptionMessage = new StringBuffer();
    exceptionMessage.append("[Entity Management] LegacyUserGroupEntityQuery.addParentRelationshipFilter(): ");
    exceptionMessage.append("The legacy system doesn't support filtering by ");
    exceptionMessage.append(parentEntity.getEntityType().getID());
    exceptionMessage.append(" for entity type ");
    exceptionMessage.append(getEntityTypeToQuery().getID());
    throw new UnsupportedOperationException(exceptionMessage.toString());
  }

  /**
   * Set the parent relationship filter operator for the user groups.
   * Not supported.
   *
   * @param operator  operator to use in evaluating the parent filter
   * @throws UnsupportedOperationException always
   */
  public void setParentRelationshipFilterOperator(String operator) throws UnsupportedOperationException {
    
    StringBuffer exceptionMessage = new StringBuffer();
    exceptionMessage.append("[Entity Management] LegacyUserGroupEntityQuery.setParentRelationshipFilterOperator: ");
    exceptionMessage.append("operator ").append(operator).append(" not supported");
    throw new UnsupportedOperationException(exceptionMessage.toString());
  }
  
  /**
   * Run the get all User Groups query
   *
   * @return EntityQueryResults
   */
  private EntityQueryResults runGetAllUserGroupsQuery() {
    
    // Sorting is done by the legacy manager, so the enumeration already arrives in result order.
    Comparator groupSortInstructions = getLegacyGroupComparator();
    
    Enumeration allGroups = legacyUserGroupManager.getAllGroups(groupSortInstructions);
    
    return wrapUserGroupEnumerationInQueryResults(allGroups);
  }

  /**
   * Return the appropriate comparator that will sort User Groups based on the query results formatter.
   *
   * @return Comparator
   */
  private Comparator getLegacyGroupComparator() {
    
    Comparator comparatorToReturn;
    // Any sort property other than created_date, including title, falls back to sorting by name.
    String propertyToSortByID = resultsFormatter.getSortBy().getID();
    
    if (propertyToSortByID.equals(USER_GROUP_CREATED_DATE)) {
      comparatorToReturn = new UserGroupManager.GroupFormattedCreatedDateComparator();
    } else {
      comparatorToReturn = new UserGroupManager.GroupNameComparator();
    }
    
    // Only the exact string "descending" reverses the order. Any other value sorts ascending.
    if (resultsFormatter.getSortOrder().equals("descending")) {
      comparatorToReturn = new ReverseComparator(comparatorToReturn);
    }
    
    return comparatorToReturn;
  }
  
  /**
   * Runs a single query term within this query.
   *
   * @param queryTermToRun The query term to run
   * @return a EntityQueryResults object containing the results of the run query term.
   */
  EntityQueryResults runSingleQueryTerm(QueryTerm queryTermToRun) {
    
    String propertyID = queryTermToRun.getProperty().getID();
    String operatorID = queryTermToRun.getOperator().getID();
    
    // Only an equals term on "id" is answered by a single lookup. Its value must be an Integer, or
    // the cast throws.
    if (propertyID.equalsIgnoreCase("id") 
        && operatorID.equalsIgnoreCase(EQUALS_OPERATOR_ID)) {
          
        Integer propertyValue = (Integer) queryTermToRun.getValue();
        UserGroup groupFound = legacyUserGroupManager.getGroup(propertyValue.intValue());
        
        return wrapSingleUserGroupInQueryResults(groupFound);
    } else {
      QueryResultsFormatter resultsFormatter = getResultsFormatter();
      EntityProperty propertyToSortBy = resultsFormatter.getSortBy();
      return searchForGroupsInMemory(queryTermToRun, propertyToSortBy, resultsFormatter.getSortOrder());
    }
  }
  
  /**
   * Wrap the results from the legacy <code>UserGroupManager</code> call in an EntityQueryResults collection
   * @param userGroupsEnumeration that contain the <code>UserGroup</code>'s result set.
   * @return <code>EntityQueryResults</code> collection of results.
   */
  protected abstract EntityQueryResults wrapUserGroupEnumerationInQueryResults(Enumeration userGroupsEnumeration);
  
  /**
   * Wraps its results in an EntityQueryResults list .
   * @param singleUserGroup that contains the results to be wrapped
   * @return EntityQueryResults list of results
   */
  abstract protected EntityQueryResults wrapSingleUserGroupInQueryResults(UserGroup singleUserGroup);
  
  /**
   * Create the appropriate new implementation of entity object for the specified type.
   *
   * @param entityType  the type of entity to create
   * @param legacyGroup the legacy {@link UserGroup} that will back this entity.
   * @param initialPropertySettings  optional initial settings for the entity to create
   * @return a newly created and initialized <code>Entity</code> object.
   * @exception EntityManagementException is thrown if entity can not be created from specified parameters.
   */
  protected abstract Entity createSingleGroupEntity(EntityType entityType,
                                                    UserGroup legacyGroup,
                                                    Map initialPropertySettings)
      throws EntityManagementException;
  
  /**
   * Search for groups by retrieving all groups and testing each one against the query term in memory.
   * 
   * @param queryTermToRun The query term to run
   * @param propertyToSortBy The property to sort by
   * @param sortOrder The sort order
   * @return An EntityQueryResults collection of the matching groups
   */
  private EntityQueryResults searchForGroupsInMemory(QueryTerm queryTermToRun, EntityProperty propertyToSortBy, String sortOrder) {
    
    List groupsMatchingQuery = new LinkedList();
    
    // Matches are collected in the order the legacy manager returns them, so this comparator fixes
    // the order of the results.
    Comparator groupSortInstructions = getLegacyGroupComparator();
    
    Enumeration groupsToSearch = legacyUserGroupManager.getAllGroups(groupSortInstructions);
    
    while (groupsToSearch.hasMoreElements()) {
      
      UserGroup nextGroupToTest = (UserGroup) groupsToSearch.nextElement();
      if (doesGroupMatchQueryTerm(nextGroupToTest, queryTermToRun)) {
        Entity matchingUserGroupEntity;
        try {
          // Entities are built with no initial settings.
          matchingUserGroupEntity = createSingleGroupEntity(super.getEntityTypeToQuery(), nextGroupToTest, null);
          groupsMatchingQuery.add(matchingUserGroupEntity);
        } catch (EntityManagementException e) {
          // A group whose entity cannot be built is logged and left out, while the query still
          // returns the other matches.
          LOG.error("Error creating legacy user group entity for query results", e);
        } 
      }
    }
    
    return new CollectionQueryResults(groupsMatchingQuery);
  }
  
  /**
   * Compare a given Group's property to apply the relevant operator to determine a match for the query.
   * 
   * @param groupToTest The group to test
   * @param queryTerm The QueryTerm to check
   * @return boolean True if the Group matches the query term, else false
   */
  private boolean doesGroupMatchQueryTerm(UserGroup groupToTest, QueryTerm queryTerm) {
    
    String queryPropertyID = queryTerm.getProperty().getID();
    Object queryPropertyValue = queryTerm.getValue();
    // Unknown property IDs give null here.
    Object groupPropertyValueToCompare = getGroupPropertyValue(groupToTest, queryPropertyID);
    
    // Dates are compared by day only. Both sides are truncated, so a group created at 14:35 on
    // some day equals a query date of 09:00 on that same day.
    if (queryPropertyValue instanceof Date) {
      groupPropertyValueToCompare = adjustDateToZeroTime((Date) groupPropertyValueToCompare);
      queryPropertyValue = adjustDateToZeroTime((Date) queryPropertyValue);
    }
    
    //make our comparisons case insensitive for Strings
    if (queryPropertyValue instanceof String) {
      queryPropertyValue = ((String) queryPropertyValue).toLowerCase();
      groupPropertyValueToCompare = ((String) groupPropertyValueToCompare).toLowerCase();
    }
    
    String queryOperatorID = queryTerm.getOperator().getID();

    if (queryOperatorID.equalsIgnoreCase(LIKE_OPERATOR_ID)) {
      // LIKE is a substring test on the lowercased values. For example, "admin" matches a group
      // named "SysAdmins".
      return ((String) groupPropertyValueToCompare).indexOf((String) queryPropertyValue) != -1;
    }
    if (queryOperatorID.equalsIgnoreCase(START_WITH_OPERATOR_ID)) {
      // A prefix test on the lowercased values: "sys" matches a group named "SysAdmins".
      return ((String) groupPropertyValueToCompare).startsWith((String) queryPropertyValue);
    }
    
    // The query value is the receiver, so a positive result means the group's value is smaller
    // than the query value. doesPropertyComparisonDenoteQueryMatch reads the sign that way round.
    int compareResult = ((Comparable) queryPropertyValue).compareTo(groupPropertyValueToCompare);
    
    return doesPropertyComparisonDenoteQueryMatch(compareResult, queryOperatorID);
  }

  /**
   * Set the time of the supplied date object to zero.
   *
   * @param dateToAdjust  the date to adjust
   * @return a date with a zero time.
   */
  private Date adjustDateToZeroTime(Date dateToAdjust) {

    // Calendar.getInstance uses the default time zone, so the zeroed time is midnight in that
    // zone.
    Calendar calendar = Calendar.getInstance();

    calendar.setTime(dateToAdjust);

    // roll changes one field without carrying into larger ones, so zeroing each field keeps the
    // day. For example, 14:35:20.500 becomes 00:00:00.000 on the same day.
    calendar.roll(Calendar.HOUR_OF_DAY, -calendar.get(Calendar.HOUR_OF_DAY));
    calendar.roll(Calendar.MINUTE, -calendar.get(Calendar.MINUTE));
    calendar.roll(Calendar.SECOND, -calendar.get(Calendar.SECOND));
    calendar.roll(Calendar.MILLISECOND, -calendar.get(Calendar.MILLISECOND));

    return calendar.getTime();
  }
  
  /**
   * Get the value of the group's property that matches the supplied property ID.
   *
   * @param groupToTest  the group containing the property
   * @param propertyID  the ID of the property
   * @return the value of the property or <code>null</code> if no matching property was found.
   */
  private Object getGroupPropertyValue(UserGroup groupToTest, String propertyID) {
    
    if (propertyID.equalsIgnoreCase("id")) {
      // Wrapped as an Integer so it can be compared with the Integer value an "id" term carries.
      return new Integer(groupToTest.getID());
    } else if (propertyID.equalsIgnoreCase("title")) {
      return groupToTest.getName();
    } else if (propertyID.equalsIgnoreCase(USER_GROUP_DESCRIPTION)) {
      return groupToTest.getDescription();
    } else if (propertyID.equalsIgnoreCase(USER_GROUP_CREATED_DATE)) {
      return groupToTest.getCreatedDate();
    } else {
      return null;
    }
  }

  /**
   * Process the result of the comparison of two property values, given the specified operator.
   * 
   * @param compareResult The result of comparing one property value to another
   * @param queryOperatorID The operator ID specified in the query
   * @return true if a match is determined, else false
   */
  private boolean doesPropertyComparisonDenoteQueryMatch(int compareResult, String queryOperatorID) {
    
    // NOTE: The LIKE and START-WITH comparisons are handled in the calling code since their argument/value types differ from other operator cases
    
    if (queryOperatorID.equalsIgnoreCase(EQUALS_OPERATOR_ID)) {
      return (compareResult == 0);
    }
    else if (queryOperatorID.equalsIgnoreCase(DOES_NOT_EQUAL_OPERATOR_ID)) {
      return (compareResult != 0);
    }
    else if (queryOperatorID.equalsIgnoreCase(LESS_THAN_OPERATOR_ID) || queryOperatorID.equalsIgnoreCase(BEFORE_OPERATOR_ID)) {
      // Example: with a query value of 10 and a group value of 5, compareResult is positive, so
      // "less-than 10" matches. "before" follows the same rule for dates.
      return (compareResult > 0);
    }
    else if (queryOperatorID.equalsIgnoreCase(GREATER_THAN_OPERATOR_ID) || queryOperatorID.equalsIgnoreCase(AFTER_OPERATOR_ID)) {
      // This mirrors the case above: a group value larger than the query value makes compareResult
      // negative.
      return (compareResult < 0);
    }
    
    // An unrecognised operator never matches, so such a term returns no groups.
    return false;
    
  }
  
  /**
   * Reverse the order of a comparator for sort descending queries
   */
  private static class ReverseComparator implements Comparator {

    Comparator comparatorToReverse;

    private ReverseComparator(Comparator comparatorToReverse) {
      this.comparatorToReverse = comparatorToReverse;
    }

    public int compare(Object objectOne, Object objectTwo) {
      // Swapping the arguments, rather than negating the result, avoids trouble when the wrapped
      // comparator returns Integer.MIN_VALUE, whose negation is itself.
      return comparatorToReverse.compare(objectTwo, objectOne);
    }
  }
}
