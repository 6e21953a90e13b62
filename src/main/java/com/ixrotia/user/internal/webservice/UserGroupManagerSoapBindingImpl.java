/*
 * Exposes user group search and user group property metadata as a SOAP service built on the user
 * group entity type. getUserGroups turns the web service Query into an EntityQuery. String
 * criteria are converted to each property's Java type, child filter UIDs become User objects for
 * UserMembershipFilter, and site UIDs become RepositoryFilters. The query runs with the
 * formatter's sorting and paging; the code then walks the pages, skips the leading ones and keeps
 * each entity that passes both filters until the requested count is reached. Kept entities are
 * copied into UserGroup beans, and the entity type, entity manager and query manager fetched in
 * the constructor are reused by every call.
 */
package com.ixrotia.user.internal.webservice;

import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.common.listgenerator.filter.RepositoryFilter;
import com.ixrotia.entity.ChildEntity;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityProperty;
import com.ixrotia.entity.EntityQuery;
import com.ixrotia.entity.EntityQueryManager;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.ParentEntity;
import com.ixrotia.entity.QueryOperator;
import com.ixrotia.entity.QueryResultsFormatter;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDRegistry;
import com.ixrotia.user.User;
import com.sun.msv.datatype.xsd.DatatypeFactory;
import com.sun.msv.datatype.xsd.XSDatatype;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.webservices.user.Filter;
import com.garderen.portal.webservices.user.Property;
import com.garderen.portal.webservices.user.PropertyType;
import com.garderen.portal.webservices.user.Query;
import com.garderen.portal.webservices.user.QueryCriteria;
import com.garderen.portal.webservices.user.UserGroup;
import com.garderen.portal.webservices.user.UserGroupManager;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.relaxng.datatype.DatatypeException;

public class UserGroupManagerSoapBindingImpl implements UserGroupManager {
  private final static LogWrapper LOG = new LogWrapper(UserGroupManagerSoapBindingImpl.class, "com.ixrotia.user.internal.webservice");
  private com.ixrotia.user.UserGroupManager groupMgr;
  private EntityType userGroupEntityType;
  private EntityManager userGroupEntityMgr;
  private EntityQueryManager userGroupQueryMgr;

  /**
   * Order matters here: the entity type comes from the group manager and is needed to get the
   * query manager.
   */
  public UserGroupManagerSoapBindingImpl() {
    groupMgr = com.ixrotia.user.UserGroupManager.getInstance();
    userGroupEntityType = groupMgr.getUserGroupEntityType();
    userGroupEntityMgr = EntityManager.getEntityManager("epi:usergroup.standard");
    userGroupQueryMgr = userGroupEntityMgr.getQueryManager(userGroupEntityType);
  }

  public UserGroup[] getUserGroups(Query query) throws RemoteException {
    QueryCriteria[] criteria = query.getQueryCriteria();
    Filter[] childFilters = query.getChildFilters();
    Filter[] siteFilters = query.getSiteFilters();
    String[] propertiesToReturn = query.getPropertiesToReturn();
    EntityQuery entityQuery = userGroupQueryMgr.createQuery(userGroupEntityType);
    if (criteria != null) {
      for (int i = 0; i < criteria.length; i++) {
        QueryCriteria queryTerm = criteria[i];
        String propertyID = queryTerm.getPropertyID();
        if (propertyID != null) {
          String valueAsString = queryTerm.getValue();
          Object valueAsObject = getQueryCriteriaValueAsObject(valueAsString, userGroupEntityType.getProperty(propertyID).getDataType());
          // A value that converts to null, such as an unparseable date, drops this term instead of
          // failing the whole query.
          if (valueAsObject != null) {
            QueryOperator operator = userGroupQueryMgr.getQueryOperator(userGroupEntityType, queryTerm.getOperator());
            entityQuery.addTerm(queryTerm.getPropertyID(), operator, valueAsObject);
          }
        }
      }
    }
    ArrayList childFilterArray = new ArrayList();
    if (childFilters != null) {
      // Declared outside the loop so the catch can name the UID that failed to resolve; null UIDs
      // are skipped.
      String childFilterUID = null;
      try {
        for (int i = 0; i < childFilters.length; i++) {
          childFilterUID = childFilters[i].getUID();
          if (childFilterUID != null) {
            User childEntity = (User) UIDRegistry.getInstance().getObjectFromUID(childFilterUID);
            childFilterArray.add(childEntity);
          }
        }
      } catch (UIDException e) {
        throw new RemoteException("UserGroupManager.getUserGroups: Could not get child filter with uid " + childFilterUID);
      }
    }
    // With no child filters the list stays empty, and the filter then accepts every group.
    UserMembershipFilter userMembershipFilter = new UserMembershipFilter(childFilterArray);
    ArrayList repositoryFilters = new ArrayList();
    // Site filtering is switched on only when the first site filter has a UID; then every entry,
    // including later ones with a null UID, becomes a RepositoryFilter.
    if (siteFilters != null && siteFilters.length > 0 && siteFilters[0].getUID() != null) {
      for (int i = 0; i < siteFilters.length; i++) {
        String siteUID = siteFilters[i].getUID();
        repositoryFilters.add(new RepositoryFilter(siteUID));
      }
    }
    QueryResultsFormatter formatter = userGroupQueryMgr.getDefaultResultsFormatter(userGroupEntityType);
    entityQuery.setResultsFormatter(formatter);
    String sortProperty = query.getSortProperty();
    if (sortProperty != null) {
      formatter.setSortBy(sortProperty);
    }
    boolean sortAscending = query.getSortAscending();
    String sortOrder = sortAscending ? "ascending" : "descending";
    formatter.setSortOrder(sortOrder);
    int pageSize = query.getPageSize();
    int startPage = query.getStartPage();
    int numPages = query.getNumPages();
    // Example: pageSize 10, startPage 2 and numPages 3 cap the query at (2+3)*10 = 50 results, of
    // which up to 3*10 = 30 are returned.
    int numResults = (startPage + numPages) * pageSize;
    formatter.setPageSize(pageSize);
    formatter.setMaxResultsSize(numResults);
    UserGroup[] ret = null;
    try {
      int pageNum = 0;
      int numAdded = 0;
      int numToReturn = numPages * pageSize;
      PagedIterator results = entityQuery.runQuery();
      ArrayList plist = new ArrayList();
      while (results.hasNextPage()) {
        List list = results.nextPage();
        // Skipped pages are counted before any filtering, so startPage counts raw query pages and
        // not pages of groups that passed the filters; with startPage 2 the first two pages are
        // thrown away whole.
        if (pageNum++ < startPage) {
          continue;
        }
        Iterator i = list.iterator();
        while (i.hasNext()) {
          Entity entity = (Entity) i.next();
          // Filtering happens after the result cap, so when groups are rejected, fewer than
          // numToReturn groups may come back.
          if (userMembershipFilter.accept(entity) && isGroupInSite(repositoryFilters, entity)) {
            plist.add(entity);
            numAdded++;
          }
          // Checked after each entity and again after the inner loop, so that reaching the count
          // stops both loops.
          if (numAdded >= numToReturn) {
            break;
          }
        }
        if (numAdded >= numToReturn) {
          break;
        }
      }
      ret = convertUserGroupArray(plist, propertiesToReturn);
    } catch (EntityPersistenceException e) {
      LOG.debug("UserGroupManagerSoapBindingImpl.getUserGroups: Error running query", e);
      throw new RemoteException("Error running user group query: " + e.getMessage());
    }
    return ret;
  }

  private UserGroup[] convertUserGroupArray(List userGroups, String[] propertiesToReturn) {
    // Without an explicit list, every property of the entity type is returned, and "uid" is added
    // at the end if the type does not define it; for example, IDs {name, description} give three
    // properties, with "uid" last and the other two in set order.
    if (propertiesToReturn == null || propertiesToReturn.length == 0) {
      Set propertyIDs = userGroupEntityType.getPropertyIDs();
      int numProperties = propertyIDs.size();
      boolean containsUID = propertyIDs.contains("uid");
      if (!containsUID) {
        numProperties++;
      }
      propertiesToReturn = new String[numProperties];
      int count = 0;
      Iterator i = propertyIDs.iterator();
      while (i.hasNext()) {
        propertiesToReturn[count++] = (String) i.next();
      }
      if (!containsUID) {
        propertiesToReturn[count] = "uid";
      }
    }
    UserGroup[] ret = new UserGroup[userGroups.size()];
    int gcount = 0;
    Iterator i = userGroups.iterator();
    while (i.hasNext()) {
      Entity entity = (Entity) i.next();
      Property[] properties = new Property[propertiesToReturn.length];
      for (int j = 0; j < propertiesToReturn.length; j++) {
        String propertyID = propertiesToReturn[j];
        Property property = new Property();
        Object value;
        // "uid" is read from the entity and typed as String; any other ID is read as a property
        // and typed from the entity type's definition.
        if (propertyID.equals("uid")) {
          value = entity.getUID();
          property.setDataType(String.class.getName());
        } else {
          value = entity.getProperty(propertyID);
          property.setDataType(userGroupEntityType.getProperty(propertyID).getDataType().getName());
        }
        property.setPropertyID(propertyID);
        property.setValue(value);
        properties[j] = property;
      }
      UserGroup wsgroup = new UserGroup();
      wsgroup.setProperties(properties);
      ret[gcount++] = wsgroup;
    }
    return ret;
  }

  private boolean isGroupInSite(List repositoryFilters, Entity entity) {
    // An empty filter list puts the group in every site; otherwise the group must match at least
    // one site filter.
    if (repositoryFilters.size() > 0) {
      for (int j = 0; j < repositoryFilters.size(); j++) {
        RepositoryFilter repositoryFilter = (RepositoryFilter) repositoryFilters.get(j);
        if (repositoryFilter.accept(entity)) {
          return true;
        }
      }
      return false;
    } else {
      return true;
    }
  }

  public PropertyType[] getPropertyTypesForUserGroup() throws RemoteException {
    // Unlike convertUserGroupArray, no extra "uid" entry is added; the order follows the set's
    // iteration order.
    Set propertyIDs = userGroupEntityType.getPropertyIDs();
    PropertyType[] ret = new PropertyType[propertyIDs.size()];
    int index = 0;
    Iterator iter = propertyIDs.iterator();
    while (iter.hasNext()) {
      String propertyID = (String) iter.next();
      EntityProperty property = userGroupEntityType.getProperty(propertyID);
      PropertyType type = new PropertyType();
      type.setAliases(getPropertyTypeAliasesAsString(property.getAliases()));
      type.setDataType(property.getDataType().getName());
      type.setDefaultValue(property.getDefaultValue());
      type.setDescription(property.getDescription());
      type.setDisplayable(property.isDisplayable());
      type.setEditable(property.isEditable());
      type.setId(property.getID());
      type.setMaxSize(property.getMaxSize());
      type.setRequired(property.isRequired());
      type.setSearchable(property.isSearchable());
      type.setTitle(property.getTitle());
      type.setUnique(property.isUnique());
      ret[index++] = type;
    }
    return ret;
  }

  private String[] getPropertyTypeAliasesAsString(Collection aliases) {
    // Each alias is cast to String, so a non-String alias throws ClassCastException.
    String[] ret = new String[aliases.size()];
    int index = 0;
    Iterator iter = aliases.iterator();
    while (iter.hasNext()) {
      ret[index++] = (String) iter.next();
    }
    return ret;
  }

  public Object getQueryCriteriaValueAsObject(String value, Class objectType) {
    // Picks a branch by class name; types other than String, Integer and Date are passed on as the
    // raw string.
    String type = objectType.getName();
    if (type.equals("java.lang.String")) {
      return value;
    } else if (type.equals("java.lang.Integer")) {
      // new Integer throws NumberFormatException for non-numeric text, and it is not caught here.
      return new Integer(value);
    } else if (type.equals("java.util.Date")) {
      try {
        // The value is tried as an XML Schema dateTime first; a null result is treated as a failed
        // parse, and the value is retried as a plain date. If both give null, or parsing throws,
        // null is returned and getUserGroups drops the term.
        XSDatatype dataType = DatatypeFactory.getTypeByName("dateTime");
        Calendar obj = (Calendar) dataType.createJavaObject(value, null);
        if (obj == null) {
          dataType = DatatypeFactory.getTypeByName("date");
          obj = (Calendar) dataType.createJavaObject(value, null);
        }
        return obj == null ? null : obj.getTime();
      } catch (DatatypeException e) {
        LOG.debug("UserManagerSoapBindingImpl.getQueryCriteriaValueAsObject: Error parsing date - " + value, e);
        return null;
      }
    } else {
      return value;
    }
  }

  /**
   * Accepts a group when any user in the collection reports it as a parent through hasParent with
   * false; an empty collection accepts every group. It keeps the caller's collection itself, not a
   * copy.
   */
  public class UserMembershipFilter implements com.ixrotia.common.listgenerator.filter.Filter {
    private Collection usersToFilterBy;

    public UserMembershipFilter(Collection users) {
      if (users == null) {
        throw new NullPointerException("users parameter is null");
      }
      usersToFilterBy = users;
    }

    /**
     * The loop stops at the first user found in the group.
     */
    public boolean accept(Object objectToTest) {

      boolean accept = false;
      if (usersToFilterBy.isEmpty()) {
        accept = true;
      } else {
        ParentEntity entityToTest = (ParentEntity) objectToTest;
        Iterator userIterator = usersToFilterBy.iterator();
        try {
          // for each user, check the membership of the group objectToTest.  If any returns true, return true
          while (userIterator.hasNext() && !accept) {
            ChildEntity nextUserGroup = (ChildEntity) userIterator.next();
            accept = nextUserGroup.hasParent(entityToTest, false);
          }
        } catch (EntityPersistenceException exception) {
          // A persistence error is logged and the group is rejected, instead of making the whole
          // query fail.
          StringBuffer errorMessage = new StringBuffer();
          errorMessage.append("UserMembershipFilter.accept(): ");
          errorMessage.append("Persistence error while filtering by user membership.");
          LOG.error(errorMessage.toString(), exception);
          accept = false;
        }
      }
      return accept;
    }
  }
}
