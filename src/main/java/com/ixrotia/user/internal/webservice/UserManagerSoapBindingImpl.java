/*
 * Serves the SOAP user web service by turning a web-service Query into an EntityQuery on the
 * "epi:user.standard" entity manager and returning matching entities as User objects. getUsers
 * builds the query in stages: value criteria (each value parsed by getQueryCriteriaValueAsObject),
 * then parent filters resolved from UIDs, then site filters turned into group parents through
 * UserGroupManagerSoapBindingImpl. It then sets sorting and paging on the formatter, walks the
 * result pages and hands the chosen entities to convertUserArray. getPropertyTypesForUser
 * describes each property of the user entity type. All methods share the user manager, entity type
 * and query manager held in the fields.
 */
package com.ixrotia.user.internal.webservice;

import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityProperty;
import com.ixrotia.entity.EntityQuery;
import com.ixrotia.entity.EntityQueryManager;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.QueryOperator;
import com.ixrotia.entity.QueryResultsFormatter;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDRegistry;
import com.sun.msv.datatype.xsd.DatatypeFactory;
import com.sun.msv.datatype.xsd.XSDatatype;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.webservices.user.Filter;
import com.garderen.portal.webservices.user.Property;
import com.garderen.portal.webservices.user.PropertyType;
import com.garderen.portal.webservices.user.Query;
import com.garderen.portal.webservices.user.QueryCriteria;
import com.garderen.portal.webservices.user.User;
import com.garderen.portal.webservices.user.UserGroup;
import com.garderen.portal.webservices.user.UserManager;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.relaxng.datatype.DatatypeException;

public class UserManagerSoapBindingImpl implements UserManager
{

    private static final LogWrapper LOG = new LogWrapper(UserManagerSoapBindingImpl.class, "com.ixrotia.user.internal.webservice");

    /**
     * These fields are set in declaration order when each instance is created, and the order
     * matters: userEntityType needs userMgr, and userQueryMgr needs both userEntityMgr and
     * userEntityType.
     */
    private com.ixrotia.user.UserManager userMgr = com.ixrotia.user.UserManager.getInstance();
    private EntityType                      userEntityType = userMgr.getUserEntityType();
    private EntityManager userEntityMgr = EntityManager.getEntityManager("epi:user.standard");
    private EntityQueryManager userQueryMgr = userEntityMgr.getQueryManager(userEntityType);


    public UserManagerSoapBindingImpl() {
    }
    
    /**
      Returns the users matching the given <code>Query</code>, restricted to the requested pages.
      A RemoteException is thrown if a filter cannot be resolved or the query fails.
    */
    public User[] getUsers(Query query) throws RemoteException 
    {
        // Any of these arrays may be null, and the stage that uses it is then skipped.
        QueryCriteria[] queryTerms          = query.getQueryCriteria();
        Filter[]        parentFilters       = query.getParentFilters();
        Filter[]        siteFilters         = query.getSiteFilters();
        String[]        propertiesToReturn  = query.getPropertiesToReturn();

        //get query
        EntityQuery entityQuery            = userQueryMgr.createQuery(userEntityType);
        Object      value                  = null;
        
        if(queryTerms!=null)
        {
            for(int i=0;i<queryTerms.length;i++)
            {
                QueryCriteria termQuery = queryTerms[i];
                String propertyID = termQuery.getPropertyID();
                
                if(propertyID!=null)
                {                    
                    //look up property type in current set of user properties
                    String valueAsString = termQuery.getValue();
                    // The criterion's string value is converted to the declared data type of the
                    // named property; criteria with no property ID, or whose value converts to
                    // null, such as an unparseable date, are left out of the query without any
                    // error.
                    value = getQueryCriteriaValueAsObject(valueAsString, userEntityType.getProperty(propertyID).getDataType());
                    if(value!=null)
                    {
                        // The operator named in the request is mapped to a QueryOperator by the
                        // query manager before the term is added.
                        QueryOperator operator = userQueryMgr.getQueryOperator(userEntityType, termQuery.getOperator());
                        entityQuery.addTerm(termQuery.getPropertyID(), operator, value);
                    }
                }
            }
        }
        //add parent filters to query
        UIDRegistry reg  = UIDRegistry.getInstance();
        if(parentFilters!=null)
        {            
            // Declared outside the loop so that the catch blocks can report the UID that was being
            // resolved when the failure happened; filters without a UID are skipped.
            String parentFilterUID = null;
            try 
            {
                for(int i=0;i<parentFilters.length;i++)
                {
                    parentFilterUID = parentFilters[i].getUID();
                    if(parentFilterUID!=null)
                    {
                        Entity userParent = (Entity) reg.getObjectFromUID(parentFilterUID);
                        entityQuery.addParentRelationshipFilter(userParent);
                    }                    
                }
            } catch (UIDException ex)
            {
                throw new RemoteException("UserManager.getUsers: Could not get parent filter with uid "+parentFilterUID);
            } catch(EntityPersistenceException epe)
            {
                throw new RemoteException("UserManager.getUsers: Could not get User with  uid "+parentFilterUID);
            } catch(UnsupportedOperationException uso)
            {
                throw new RemoteException("UserManager.getUsers: The configured user manager does not support this query -  "+uso.getMessage());
            }
        }
        
        //add site filters to query
        if(siteFilters!=null && siteFilters.length>0 && siteFilters[0].getUID()!=null)
        { 
            // Site filters are used only when the first one carries a UID; the UID that was being
            // resolved is kept here for the error messages.
            String parentUID = null;
            try 
            {
                // The site filters are resolved into the user groups of those sites, and each
                // group entity becomes a parent relationship filter, so the results are limited by
                // the groups' parent relationships.
                UserGroupManagerSoapBindingImpl gm = new UserGroupManagerSoapBindingImpl();
                Query gq = new Query();
                gq.setSiteFilters(siteFilters);
                UserGroup[] groupsInSite = gm.getUserGroups(gq);
                for(int i=0;i<groupsInSite.length;i++)
                {
                    Property[] properties = groupsInSite[i].getProperties();
                    // The group's entity UID is read from its property list under the ID "uid";
                    // getPropertyFromProperties returns null when no such property exists.
                    parentUID = (String) getPropertyFromProperties(properties, "uid");
                    
                    Entity groupParent = (Entity) reg.getObjectFromUID(parentUID);
                    entityQuery.addParentRelationshipFilter(groupParent);
                }
            } catch (UIDException ex)
            {
                throw new RemoteException("UserManager.getUsers: Could not get parent with uid "+parentUID);
            } catch(EntityPersistenceException epe)
            {
                throw new RemoteException("UserManager.getUsers: Could not get parent with  uid "+parentUID);
            } catch(UnsupportedOperationException uso)
            {
                throw new RemoteException("UserManager.getUsers: The configured user manager does not support this query -  "+uso.getMessage());
            }
        }
        
        // The sort and paging settings below are made on this same formatter object after it has
        // been attached to the query.
        QueryResultsFormatter formatter = userQueryMgr.getDefaultResultsFormatter(userEntityType);
        entityQuery.setResultsFormatter(formatter);
        
        String sortProperty = query.getSortProperty();
        if(sortProperty!=null)
        {
            formatter.setSortBy(sortProperty);
        }
        boolean sortAscending = query.getSortAscending();
        // The formatter takes the sort direction as the string "ascending" or "descending".
        String sortOrder = sortAscending ? "ascending" : "descending";
        formatter.setSortOrder(sortOrder);
        
        int pageSize = query.getPageSize();
        int startPage = query.getStartPage();
        int numPages = query.getNumPages();
        // The cap covers every page up to the last one requested, counting pages from zero; for
        // example startPage 2, numPages 3 and pageSize 10 give (2+3)*10 = 50 results, which covers
        // pages 0 to 4.
        int numResults = (startPage + numPages)*pageSize;
        
        formatter.setPageSize(pageSize);
        formatter.setMaxResultsSize(numResults);
        
        User[] ret =  null;
        try
        {
            int pageNum = 0;
            PagedIterator results = entityQuery.runQuery();
            List list = null;
            Entity entity = null;
            ArrayList plist = new ArrayList();
            while(results.hasNextPage())
            {
                list = results.nextPage();
                // The post-increment skips pages 0 to startPage-1; with startPage 2, pages 0 and 1
                // are skipped, and page 2 is the first collected, with pageNum then at 3.
                if(pageNum++<startPage) continue;
                Iterator i = list.iterator();                
                while(i.hasNext())
                {
                    entity = (Entity) i.next();
                    plist.add(entity);
                }
                // pageNum counts the pages read so far; continuing the example, collection stops
                // after page 4, when pageNum reaches 5, or earlier if the iterator runs out of
                // pages.
                if(pageNum>=(startPage+numPages)) break;
            }
            ret = convertUserArray(plist, propertiesToReturn);            
        }catch(EntityPersistenceException epe)
        {
            // A failed query is logged only at debug level and is passed to the SOAP caller as a
            // RemoteException carrying the persistence error's message.
            LOG.debug("UserManagerSoapBindingImpl.getUsers: Error running query",epe);
            throw new RemoteException("Error running user query: "+epe.getMessage());
        }
        return ret;    
    }
    
    /**
     * Builds one User per entity, in list order, each with one Property per requested ID in the
     * order the IDs were requested. When no IDs are requested, every property ID of the entity
     * type is used, with "uid" appended if the type lacks it; for example three property IDs
     * without "uid" give an array of four, with "uid" last.
     */
    private User[] convertUserArray(List users, String[] propertiesToReturn)
    {        
        if(propertiesToReturn==null || propertiesToReturn.length==0)
        {
            //return all properties when none are specified
            Set propertyIDs = userEntityType.getPropertyIDs();
            int numProperties = propertyIDs.size();
            
            //if UID is not part of the entity type, add it to the array
            boolean containsUID = propertyIDs.contains("uid");
            if(!containsUID) numProperties++;           
            propertiesToReturn = new String[numProperties];
            
            int count = 0;
            Iterator i = propertyIDs.iterator();
            while(i.hasNext())
            {
                String propertyID = (String) i.next();
                propertiesToReturn[count++] = propertyID;
            }
            if(!containsUID) propertiesToReturn[count] = "uid";            
        }
        User[] ret = new User[users.size()];
        int gcount = 0;
        
        String propertyID = null;
        Object value = null;
        User wsuser = null;
        
        Property[] properties = null;
        Property property = null;
        
        Iterator i = users.iterator();
        while(i.hasNext())        
        {
            Entity umuser = (Entity) i.next();            
            properties = new Property[propertiesToReturn.length];
            for(int j=0;j<propertiesToReturn.length;j++)
            {
                propertyID = propertiesToReturn[j];
                property = new Property();
                //check to see whether this is the UID field or a field in the entity type
                value = null;                
                // "uid" is always served from the entity's own UID with data type String, even
                // when the entity type defines a property of that name; any other ID is read from
                // the entity and typed by the entity type's declaration of that property.
                if(propertyID.equals("uid"))
                {
                    value = umuser.getUID();
                    property.setDataType(String.class.getName());
                }
                else 
                {                    
                    value = umuser.getProperty(propertyID);
                    property.setDataType(userEntityType.getProperty(propertyID).getDataType().getName());
                }                
                property.setPropertyID(propertyID);                
                property.setValue(value);
                properties[j] = property;                
            }
            wsuser = new User();
            wsuser.setProperties(properties);
            ret[gcount++] = wsuser;
        }    
        return ret;
    }
                
    /**
     * Linear search that returns the value of the first property whose ID matches, or null when
     * none matches; properties must not be null.
     */
    private Object getPropertyFromProperties(Property[] properties, String propertyID)
    {       
        for(int i=0;i<properties.length;i++)
        {
            if(properties[i].getPropertyID().equals(propertyID)) return properties[i].getValue();
        }
        return null;
    }

    /**
     * Copies the metadata of each property of the user entity type into a PropertyType, in the
     * iteration order of the property ID set; the entity type is fetched again from userMgr here
     * instead of using the field.
     */
    public PropertyType[] getPropertyTypesForUser() throws RemoteException {
        
        EntityType userEntityType = userMgr.getUserEntityType();
        Set propertyIDs = userEntityType.getPropertyIDs();
        PropertyType[] ret = new PropertyType[propertyIDs.size()];
        
        Iterator iter = propertyIDs.iterator();
        int index = 0;
        EntityProperty property = null;
        PropertyType type = null;
        String propertyID = null;
        while(iter.hasNext())
        {
            propertyID = (String) iter.next();
            property = userEntityType.getProperty(propertyID);
            type = new PropertyType();            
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
            ret[index++]=type;
        }
        return ret;
    }
    
    /**
     * Copies the aliases into an array in iteration order; each element must be a String or the
     * cast fails; an empty collection gives an empty array.
     */
    private String[] getPropertyTypeAliasesAsString(Collection aliases) 
    {
        String[] ret = new String[aliases.size()];
        Iterator iter = aliases.iterator();
        int index = 0;
        while(iter.hasNext())
        {
            ret[index++] = (String) iter.next();
        }
        return ret;
    }
    /**
     * Converts a criterion's string value to the class named by objectType. String values are
     * returned as they are. Integer values go through new Integer, so a non-numeric value throws
     * NumberFormatException to the caller. Date values are parsed as XML Schema dateTime or date
     * and return null when neither parses.
     */
    public Object getQueryCriteriaValueAsObject(String value, Class objectType)
    {        
        String type = objectType.getName();
        if(type.equals(String.class.getName()))
        {
            return value;
        }
        if(type.equals(Integer.class.getName())) return new Integer(value);
        if(type.equals(Date.class.getName()))
        {
            try
            {
                //try a full dateTime first, then fall back to a plain date
                XSDatatype dataType = DatatypeFactory.getTypeByName("dateTime");
                // When dateTime yields null, the plain XML Schema date type is tried, which covers
                // a value with no time part such as "2004-05-01".
                Object obj = dataType.createJavaObject(value, null);
                if(obj==null)
                {
                    dataType = DatatypeFactory.getTypeByName("date");
                    obj = dataType.createJavaObject(value, null);
                }
                // The XSD date types give a Calendar, which is turned into a Date by getTime.
                Calendar date = (Calendar)obj;
                if(date==null)
                {
                    LOG.debug("UserManagerSoapBindingImpl.getQueryCriteriaValueAsObject: Error parsing date - "+value);
                    return null;
                }
                return date.getTime();
            }catch(DatatypeException de)
            {
                LOG.debug("UserManagerSoapBindingImpl.getQueryCriteriaValueAsObject: Error parsing date - "+value,de);            
                return null;
            }
        }
        // Any other data type is passed to the query as the unconverted string.
        return value;
    }
}
