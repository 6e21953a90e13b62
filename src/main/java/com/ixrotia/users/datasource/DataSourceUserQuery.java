package com.ixrotia.users.datasource;

import com.ixrotia.common.NotImplementedException;
import com.ixrotia.common.listgenerator.ListGeneratorException;
import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityNotFoundException;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.EntityQuery;
import com.ixrotia.entity.EntityQueryManager;
import com.ixrotia.entity.EntityType;
import com.ixrotia.entity.QueryOperator;
import com.ixrotia.entity.QueryResultsFormatter;
import com.ixrotia.user.User;
import com.ixrotia.user.UserGroup;
import com.ixrotia.user.UserGroupManager;
import com.ixrotia.user.UserManager;
import com.ixrotia.users.UserQuery;
import com.ixrotia.users.UserSet;
import com.garderen.portal.log.LogWrapper;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 *
 * DataSourceUserQuery 
 *
 */
public class DataSourceUserQuery implements UserQuery
{
    //=========================================================================
    
    private DataSourceUserManager manager;
    
    /*
     * Current query parameters...
     */
    private int maxNumHits = Integer.MAX_VALUE;
    /**
     * The default of Integer.MAX_VALUE places no practical cap on results. startHit 0 means
     * nothing is skipped.
     */
    private int startHit = 0;
    /**
     * With the default "equals", the single-property lookups are exact matches until
     * setQueryOperator is called.
     */
    private String currentOperator = "equals";
    private String currentSortOrder = "ascending";
    private String currentSortByColumn;
    
    /** Mapping of query operators to the operators used by the entity API */
    private static final Map queryOperatorsToEntityOperators = new HashMap();
    	// Prepopulate the map...
    static
    {
    	// Keys are the names accepted by setQueryOperator, and values are the names passed to the
    	// entity API. They are identical today. The created-date helpers look up "before" and
    	// "after" here, so those two keys must remain.
    	queryOperatorsToEntityOperators.put("equals", "equals");
        queryOperatorsToEntityOperators.put("does-not-equal", "does-not-equal");
        queryOperatorsToEntityOperators.put("like", "like");
        queryOperatorsToEntityOperators.put("start-with", "start-with");
        queryOperatorsToEntityOperators.put("before", "before");
        queryOperatorsToEntityOperators.put("after", "after");
        queryOperatorsToEntityOperators.put("greater-than", "greater-than");
        queryOperatorsToEntityOperators.put("less-than", "less-than");
    }

    
    //The type of all users
    EntityType userEntityType;
    
	//=========================================================================
	// LOG Wrapper
    
    private static final LogWrapper LOG = 
        new LogWrapper(DataSourceUserQuery.class, "com.ixrotia.users.datasource"); 
             
    //=========================================================================
    // External property ids
    
	    //Case sensitivity of the email property- if true then do not convert to lower case
		static final String EMAIL_CASE_SENSITIVITY_PROPERTY_ID = "user.e-mail.casesensitive";
		
		//Case sensitivity of the username property- if true then do not convert to lower case
		static final String USERNAME_CASE_SENSITIVITY_PROPERTY_ID = "user.username.casesensitive";
	//=========================================================================
	// Constructor

	/**
	 * Creates a new DataSourceUserQuery<br>
	 */
	protected DataSourceUserQuery(DataSourceUserManager mgr) {
		
		this.manager = mgr;
		
		// The user entity type is resolved once at construction. Every later query and property
		// mapping uses this instance.
		EntityManager entityMgr = EntityManager.getEntityManager("epi:user.standard");
		userEntityType = entityMgr.getEntityType("epi:user.standard");
		
		//Default sort by last name
		currentSortByColumn = "lastname";

	}
	
	//==================================================================================================
	// Package level get methods
	
	protected DataSourceUserManager getManager() {
		return manager;
	}
	
	//=========================================================================
	// Query parameters
	
	/**
	 * Set the maximum number of users that can be returned by a subsequent call to any
	 * of the retrieveUsers..() methods.
	 * @param maxNumHits The maximum number of users that this query should return.
	 */ 
	public void setMaxNumHits(int maxNumHits) { 
		// Values below -1 are clamped to -1. Both -1 and 0 are kept, make getPageSize return 0,
		// and are passed unchanged to the results formatter.
		if (maxNumHits<-1){ this.maxNumHits=-1; }else{ this.maxNumHits = maxNumHits; }
	}

	
	/**
	 * Get the maximum number of users that can be returned by a subsequent call to any
	 * of the retrieveUsers..() methods.
	 * @return the maximum number of users that this query should return.
	 */ 
	public int getMaxNumHits() { 	
		return  maxNumHits;
	}
	
	/**
	 * Set the index of the first user to return.
	 * @param startHit The index of the first user to return.
	 */ 
	public void setStartHit(int startHit) { 
		// Negative values are clamped to 0, so adjustUserSet never receives a negative skip.
		if (startHit<0){ this.startHit=0; }else{ this.startHit = startHit; }
	}
	
	/**
	 * Get the index of the first user that will be returned.
	 * @return the index of the first user that will be returned.
	 */
	public int getStartHit() { 
		return startHit;
	}
	
	//=========================================================================
	// Common getAll and retrieveUsers... methods
	
	/**
	 * Get the correct page size to be used when building a PagedIterator.
	 * @return The number of users that will be displayed on the page if the
	 * user will be traversing the list normally (ie: the user will traverse the
	 * whole list from start to finish).
	 */
	private int getPageSize(){
	    // The page must hold the skipped rows as well as the returned ones, because adjustUserSet
	    // moves the cursor past startHit entries after the list is built. With maxNumHits 20 and
	    // startHit 40 the page size is 60, so the 20 wanted users still fit on the first page. A
	    // maxNumHits of 0 or -1 gives a page size of 0.
	    if(maxNumHits > 0){
	        int pageSize = maxNumHits;
	        if(startHit > 0){
	            pageSize = (int)Math.min((long)pageSize + startHit, Integer.MAX_VALUE);
	        }
	        return pageSize;
	     }
        return 0;
    }	
	/**
	 * Move a user set cursor to the correct starting position according to the current the start hit
	 * @param userSet The user set whose cursor must be moved
	 */
	private void adjustUserSet(UserSet userSet){
	    // Skips forward from wherever the cursor stands now. Nothing is skipped when startHit is
	    // 0.
	    if (startHit > 0){
	        userSet.next(startHit);
	    }
	    
	}
	
	
	/**
	 * Get a set containing all the users, sorted by the current sort column
	 * and sort order.
	 * 
	 * @return A set containing all the users in the data source.  If an error
	 * occurs in retrieving the users, null will be returned.
     */
	public UserSet getAllUsers() {
		
	    UserSet ret = null;

		Collection filters = null; //no filtering
		// Any order other than "descending" sorts ascending, so the default order and "ascending"
		// behave the same.
		boolean sortAscending = !currentSortOrder.equals("descending");
		
		UserManager mgr = getUserManager(); 
		
		try{
		    // Null filters mean every user is listed. The page size covers the skipped rows plus
		    // maxNumHits.
		    PagedIterator piter = mgr.getList(currentSortByColumn,sortAscending,filters,getPageSize());
		    ret = new DataSourceUserSet(piter, manager);
		    adjustUserSet(ret);
		}catch(ListGeneratorException e){
		    // On failure, null is returned rather than an empty set.
		    LOG.error("DataSourceUserQuery: Error getting all users.", e);
		}
		
		return ret;
	}
	
	/**
	 * Get the total number of users managed by the UserManager.
	 * @return The total number of users, or 0 if an error occurs.
	 */
	public int getNumUsers() {
		
		int count = 0;
		
		UserManager mgr = getUserManager();

		try {
		    count = mgr.getNumUsers();
		} catch (EntityPersistenceException e) {
			// A failure returns 0, which is indistinguishable from an empty data source. It is
			// logged only at info level.
			LOG.info("DataSourceUserQuery: Error getting num users: " + e);
		} 
		
		return count;
	}
	
	/**
	 * Get a set containing all the users plus the guest user. See getAllUsers above.
	 * 
	 * @return A set containing all the users and system users in the data source.  If an error
	 * occurs in retrieving the users, null will be returned
     * @see #getAllUsers
	 */
	public UserSet getAllAndSystemUsers() {
		
	    // getAllUsers builds a DataSourceUserSet, so the cast holds. The cast is needed to reach
	    // addAdditionalUser.
	    DataSourceUserSet users = (DataSourceUserSet)getAllUsers();
	    
	    // A null from getAllUsers is passed straight back to the caller.
	    if (users != null){
		    	
				// Get the guest user and add it to the list of users:
				UserManager mgr = getUserManager();
				User user;
				try {
					// If the guest user cannot be read, null is returned and the users already
					// fetched are dropped.
					user = mgr.getGuestUser();
				} catch (EntityPersistenceException e) {
				    LOG.error("DataSourceUserQuery: Error getting guest user.", e);
				    return null;
				}
				
				/*
				 * The users returned from getAllUsers are backed by a PagedIterator, 
				 * so we must cast to the DataSourceUserSet and add the guest user as 
				 * an additional user.
				 */
				users.addAdditionalUser(user);
				// getAllUsers has already moved the cursor past startHit entries.
	    }
    		
		return users;
	}
	
	/**
	 * Run a user query and return the result as a UserSet. 
	 *
	 * @param legacyPropertyID   The name of the property to be used in the query.  May be null.  
	 * @param value  The operand value used with the query operator.  May be null.
	 * @param groupIDs A collection of integer ids of groups to filter by.  May be null.
	 * @return 	UserSet containing the users satisfying the query
	 */		
	protected UserSet getUsersByPropertyIDAndGroup(String legacyPropertyID, Object value, Collection groupIDs){

        String dsPropertyID=null;
        // A legacy name is mapped to its data source name through the manager. A null name stays
        // null and adds no query term.
        if (legacyPropertyID!=null){ dsPropertyID=manager.getPropertyID(legacyPropertyID,userEntityType); }
        
        return getUsersByDSPropertyIDAndGroup(dsPropertyID,value,groupIDs);
    }	
        
	/**
	 * Run a user query and return the result as a UserSet. 
	 *
	 * @param dsPropertyID   The name of the datasource property to be used in the query.  May be null.  
	 * @param value  The operand value used with the query operator.  May be null.
	 * @param groupIDs A collection of integer ids of groups to filter by.  May be null.
	 * @return 	UserSet containing the users satisfying the query
	 */		
	protected UserSet getUsersByDSPropertyIDAndGroup(String dsPropertyID, Object value, Collection groupIDs){
				
		EntityManager entityManager = EntityManager.getEntityManager("epi:user.standard");
        EntityQueryManager queryMgr = entityManager.getQueryManager(userEntityType);
        
        // The query starts from the current sort property, sort order and maxNumHits, so those
        // setters must be called before the retrieve call.
        EntityQuery query = getUserQuery();

        QueryOperator operator = queryMgr.getQueryOperator(userEntityType, currentOperator); 
        // The term is added only for a non-null property that the user type contains. A null or
        // unknown property adds no term, so the query returns every user allowed by the group
        // filters rather than an empty set. The term uses currentOperator, so the retrieveUsersBy
        // methods do equality matches only while it is "equals".
        if (dsPropertyID!=null && hasProperty(dsPropertyID)){
	        query.addTerm(dsPropertyID, operator, value);
        }
        
        
        addGroupFiltersToQuery(query,groupIDs);
        
        return runUserQuery(query);
	}	

	
	//Build a query object with the current sort and result size settings
	private EntityQuery getUserQuery(){
	    EntityManager entityManager = EntityManager.getEntityManager("epi:user.standard");
	    EntityQueryManager queryMgr = entityManager.getQueryManager(userEntityType);
	    
        EntityQuery query = queryMgr.createQuery(userEntityType);
        QueryResultsFormatter formatter = queryMgr.getDefaultResultsFormatter(userEntityType);
        formatter.setSortBy(currentSortByColumn);
        formatter.setSortOrder(currentSortOrder);
        
        // A maxNumHits of -1 or 0 is handed over as stored. A positive value is widened by
        // getPageSize to cover the rows that adjustUserSet skips.
        formatter.setMaxResultsSize(maxNumHits > 0 ? getPageSize() : maxNumHits);
        
        query.setResultsFormatter(formatter);
        
        return query;
	}
	
	
	
	//Add all necessary filters for user groups defined in a collection to a query.
	private void addGroupFiltersToQuery(EntityQuery query, Collection groupIDs){
	    
	    // A null collection means no group filtering. Elements must be Integer, or the cast throws
	    // ClassCastException. A group that cannot be found or loaded is logged and left out, and
	    // the query still runs with the remaining filters.
	    if (groupIDs != null){
	            
	        UserGroupManager groupManager = UserGroupManager.getInstance();	    
		    UserGroup group;
		    Integer groupID;
		    
		    Iterator iter = groupIDs.iterator();
	        
		    while(iter.hasNext()){
		        groupID = (Integer)iter.next();  
		        
			    try {
			        group = groupManager.getUserGroup("id", groupID);
			        query.addParentRelationshipFilter(group);
			    } catch (EntityPersistenceException e) {
			        LOG.error("DataSourceUserQuery: Error getting group.", e);
			    } catch (EntityNotFoundException e) {
			        LOG.error("DataSourceUserQuery: Could not find group.", e);
			    }
		    }

	    }
	}
	
	
	//Run a query and return the result as a UserSet. 
	private UserSet runUserQuery(EntityQuery query){
	    
		// The result is null when the query fails, so every retrieveUsersBy method that ends here
		// may return null. Callers must check for null before use.
		UserSet res = null;
		
		try {
		    
            PagedIterator iter = query.runQuery();
	        res = new DataSourceUserSet(iter, manager);
	        // The cursor is moved past startHit entries before the set is handed out.
	        adjustUserSet(res);
		    
		} catch (EntityPersistenceException e) {
		    LOG.error("DataSourceUserQuery: Could not run query.", e);
		}
		
		return res;
	}
	
	//=========================================================================
	// User queries -- see the description of each corresponding method in the 
	// UserQuery interface for further information 

	/**
	 * Not supported by this implementation.
	 *
	 * @throws UnsupportedOperationException always
	 */
	public UserSet getAdminUsers() {
		throw new UnsupportedOperationException("DataSourceUserQuery.getAdminUsers");
	}
		
	/**
	 * Retrieve users based on their id.
	 * 
	 * <br>
	 * There should always be only one user returned from 
	 * this call.
	 * 
	 * @param ID   The id of the user to be retrieved from the data source.
	 * @return     A set containing the single user with the specified id.
	 * @see		#retrieveUsersByIDAndGroupMembership 
     */
	public UserSet retrieveUsersByID(int ID) {
		return retrieveUsersByIDAndGroupMembership(ID,null);
	}
	
	/**
	 * Retrieve users based on their id and/or group membership.
	 * 
	 * <br>
	 * There should always be only one user returned from 
	 * this call.
	 * 
	 * @param ID   The id of the user to be retrieved from the data source.
	 * @param groupIDs A collection of integer ids of groups for group membership filtering
	 * @return     A set containing the single user with the specified id.
	 * @see #retrieveUsersByID
     */
	public UserSet retrieveUsersByIDAndGroupMembership(int ID, Collection groupIDs) {
		
		// The id is wrapped as Integer and goes through the same path as the other properties, so
		// currentOperator and group filters apply.
		return getUsersByDSPropertyIDAndGroup("id",new Integer(ID),groupIDs);
	}
	
	/**
	 * Retrieve users based on their language preference.
	 *
	 * @param language     The language to use in 
	 *                          retrieving the user set.
	 * @return          A set containing all the users with the
	 * 					specified language.
	 * @see	 #retrieveUsersByLanguageAndGroupMembership
	 */
	public UserSet retrieveUsersByLanguage(String language) {
		return retrieveUsersByLanguageAndGroupMembership(language, null);
	}
	
	/**
	 * Retrieve users based on their language preference
	 * and/or group membership
	 *
	 * @param language   The language to use in 
	 *                        retrieving the user set.
	 * @param groupIDs A collection of integer ids of groups for group membership filtering
	 * @return           A set containing all the users with the
	 * 					 specified language.
	 * @see #retrieveUsersByLanguage
     */
	public UserSet retrieveUsersByLanguageAndGroupMembership(String language, Collection groupIDs) {
		
		return getUsersByDSPropertyIDAndGroup("language",language,groupIDs);
		
	}
	
	
	
	/**
	 * Retrieve all users that contain the given alt_domain value.
	 *
	 * @param alternateDomain The alternate domain in which the user subscribes to 
	 *                    
	 * @return A set containing the user with the specified domain
     */
	public UserSet retrieveUsersByAlternateDomain(String alternateDomain) {
		return retrieveUsersByAlternateDomainAndGroupMembership(alternateDomain,null);
	}
	
	/**
	 * Retrieve all users that contain the given alt_domain value
	 * and/or group membership
	 *
	 * @param alternateDomain The alternate domain in which the user subscribes to 
     * @param groupIDs A collection of integer ids of groups for group membership filtering
	 * @return A set containing the user with the specified alt domain. 
	 * @see #retrieveUsersByAlternateDomain
     */
	public UserSet retrieveUsersByAlternateDomainAndGroupMembership(String alternateDomain, Collection groupIDs) {
		
		return getUsersByDSPropertyIDAndGroup("alt_domain",alternateDomain,groupIDs);

	}
	
	
	/**
	 * Retrieve all users that contain the given gender value.
	 *
	 * @param gender The gender of the user
	 *                    
	 * @return A set containing the user with the specified gender
	 */
	public UserSet retrieveUsersByGender(String gender) {
		return retrieveUsersByGenderAndGroupMembership(gender,null);
	}
	
	/**
	 * Retrieve all users that contain the given gender value 
	 * and/or group membership
	 *
	 * @param gender The gender of the user
	 * @param groupIDs A collection of integer ids of groups for group membership filtering
	 * @return A set containing the user with the specified gender. 
	 * @see #retrieveUsersByGender
	 */
	public UserSet retrieveUsersByGenderAndGroupMembership(String gender, Collection groupIDs) {
		
		return getUsersByDSPropertyIDAndGroup("gender",gender,groupIDs);
	}
	
	 /**
     * Retrieve all users that contain the given date of birth value
     *
     * @param dateOfBirth The date of birth of the user
     *                    
     * @return A set containing the user with the specified date of birth
     */	
	public UserSet retrieveUsersByDateOfBirth(String dateOfBirth) {
		return retrieveUsersByDateOfBirthAndGroupMembership(dateOfBirth,null);
	}
   
	/**
     * Retrieve all users that contain the given date of birth value
     * and/or group membership
     *
     * @param dateOfBirth The date of birth of the user
     * @param groupIDs A collection of integer ids of groups for group membership filtering     
     * @return A set containing the user with the specified date of birth
	 * @see #retrieveUsersByDateOfBirth
     */
	public UserSet retrieveUsersByDateOfBirthAndGroupMembership(String dateOfBirth, Collection groupIDs) {
		
		return getUsersByDSPropertyIDAndGroup("dob",dateOfBirth,groupIDs);
		
	}
	
	 /**
     * retrieve all users that contain the given mobile phone number
     *
     * @param mobilePhone The mobile phone number of the user
     *                    
     * @return A set containing the user with the specified mobile phone number
     */	
	public UserSet retrieveUsersByMobilePhone(String mobilePhone) {
		return retrieveUsersByMobilePhoneAndGroupMembership(mobilePhone,null);
	}
   
	/**
     * retrieve all users that contain the given mobile phone number
     * and/or group membership
     *
     * @param mobilePhone The mobile phone number of the user
	 * @param groupIDs A collection of integer ids of groups for group membership filtering     
     * @return A set containing the user with the specified mobile phone number
	 * @see #retrieveUsersByMobilePhone
     */ 	
	public UserSet retrieveUsersByMobilePhoneAndGroupMembership(String mobilePhone, Collection groupIDs) {
		return getUsersByDSPropertyIDAndGroup("mobile_phone",mobilePhone,groupIDs);
	}
    
 	 /**
   	 * Retrieve all users that contain the given timezone value 
     *
     * @param timeZone The timezone desired.
     *                    
     * @return A set containing the user with the specified timezone
     */	
	public UserSet retrieveUsersByTimeZone(int timeZone) {
		return retrieveUsersByTimeZoneAndGroupMembership(timeZone,null);
	}
   
			
	/**
   	 * Retrieve all users that contain the given timezone value
	 * and/or group membership
     * @param timeZone The timezone value desired
	 * @param groupIDs A collection of integer ids of groups for group membership filtering     
     * @return A set containing the user with the specified timezone
     */	
	public UserSet retrieveUsersByTimeZoneAndGroupMembership(int timeZone, Collection groupIDs) {
		
		// The time zone value is wrapped as Integer before it is compared with currentOperator.
		return getUsersByDSPropertyIDAndGroup("timezone",new Integer(timeZone),groupIDs);
	}
	
	/**
	 * Retrieve all users that contain the given address1 value 
	 * specified
	 *
	 * @param address1 The first line of the address of the user
	 * @return A set containing the user with the specified address 
     */
	public UserSet retrieveUsersByAddress1(String address1) {
		return retrieveUsersByAddress1AndGroupMembership(address1,null);
	}
	
	/**
	 * Retrieve all users that contain the given address1 value
	 * specified
	 * and/or group membership
	 *
	 * @param address1 The first line of the address of the user
	 * @param groupIDs A collection of integer ids of groups for group membership filtering     
	 * @return A set containing the users with the specified address 
	 * @see #retrieveUsersByAddress1
     */
	public UserSet retrieveUsersByAddress1AndGroupMembership(String address1, Collection groupIDs) {

		return getUsersByDSPropertyIDAndGroup("address1",address1,groupIDs);
	}
	
	/**
	 * Retrieve all users that contain the given address2 value 
	 * specified
	 *
	 * @param address2 The second line of the address of the user
	 * @return A set containing the user with the specified address 
     */
	public UserSet retrieveUsersByAddress2(String address2) {
		return retrieveUsersByAddress2AndGroupMembership(address2,null);
	}
	
	/**
	 * Retrieve all users that contain the given address2 value 
	 * specified
	 * and/or group membership
	 *
	 * @param address2 The second line of the address of the user
	 * @param groupIDs A collection of integer ids of groups for group membership filtering
	 * @return A set containing the user with the specified address 
	 * @see #retrieveUsersByAddress2
     */
	public UserSet retrieveUsersByAddress2AndGroupMembership(String address2, Collection groupIDs) {
		
		return getUsersByDSPropertyIDAndGroup("address2",address2,groupIDs);
	}
	
	/**
	 * Retrieve all users that contain the given city value 
	 * specified
	 *
	 * @param city The city where the user is located
	 * @return A set containing the user from the specified city
     */
	public UserSet retrieveUsersByCity(String city) {
		return retrieveUsersByCityAndGroupMembership(city,null);
	}

	/**
	 * Retrieve all users that contain the given city value
	 * specified
	 * and/or group membership
	 *
	 * @param city The city where the user is located
	 * @param groupIDs A collection of integer ids of groups for group membership filtering     
	 * @return A set containing the user from the specified city
	 * @see #retrieveUsersByCity
     */
	public UserSet retrieveUsersByCityAndGroupMembership(String city, Collection groupIDs) {

		return getUsersByDSPropertyIDAndGroup("city",city,groupIDs);
	}
	
	/**
	 * Retrieve all users that contain the given domain value 
	 * specified
	 *
	 * @param domain The domain of the user
	 * @return A set containing the user with the specified domain
     */
	public UserSet retrieveUsersByDomain(String domain) {
		return retrieveUsersByDomainAndGroupMembership(domain,null);
	}
	
	/**
	 * Retrieve all users that contain the given domain value
	 * specified
	 * and/or group membership
	 *
	 * @param domain The domain of the user
	 * @param groupIDs A collection of integer ids of groups for group membership filtering
	 * @return A set containing the user with the specified domain
     * @see #retrieveUsersByDomain
     */
	public UserSet retrieveUsersByDomainAndGroupMembership(String domain, Collection groupIDs) {
		return getUsersByDSPropertyIDAndGroup("domain",domain,groupIDs);
	}
	
	/**
	 * Retrieve all users that contain the given state/province value 
	 * specified
	 *
	 * @param state The state/province where the user is located 
	 * @return A set containing the user with the specified listed 
	 *        state/province 
     */
	public UserSet retrieveUsersByState(String state) {
		return retrieveUsersByStateAndGroupMembership(state,null);
	}
	
	/**
	 * Retrieve all users that contain the given state/province value
	 * specified
	 * and/or group membership
	 *
	 * @param state The state/province where the user is located 
	 * @param groupIDs A collection of integer ids of groups for group membership filtering     
	 * @return A set containing the user with the specified listed 
	 *        state/province
	 * @see #retrieveUsersByState
     */
	public UserSet retrieveUsersByStateAndGroupMembership(String state, Collection groupIDs) {

		return getUsersByDSPropertyIDAndGroup("state",state,groupIDs);
	}
	
	/**
	 * Retrieve all users that contain the given country value 
	 * specified
	 *
	 * @param country The country where the user is located 
	 * @return A set containing the user with the specified listed country
     */
	public UserSet retrieveUsersByCountry(String country) {
		return retrieveUsersByCountryAndGroupMembership(country,null);
	}
	
	/**
	 * Retrieve all users that contain the given country value
	 * specified
	 * and/or group membership
	 *
	 * @param country The country where the user is located
     * @param groupIDs A collection of integer ids of groups for group membership filtering 
	 * @return A set containing the user with the specified listed country
	 * @see #retrieveUsersByCountry
     */
	public UserSet retrieveUsersByCountryAndGroupMembership(String country, Collection groupIDs) {
		return getUsersByDSPropertyIDAndGroup("country",country,groupIDs);
	}
	
	/**
	 * Retrieves all users with the given zip code. 
	 * 
	 * @param zipCode The zip code that must be matched with the value stored for the user.
	 * @return A set containing the all users with the specified zip code.
     */
	public UserSet retrieveUsersByZipCode(String zipCode) {
		return retrieveUsersByZipCodeAndGroupMembership(zipCode,null);
	}
	
	/**
	 * Retrieves all users with the given zip code
	 * and/or group membership
	 * 
	 * @param zipCode The zip code that must be matched with the value stored for the user.
	 * @param groupIDs A collection of integer ids of groups for group membership filtering      
	 * @return A set containing the all users with the specified zip code.
	 * @see #retrieveUsersByZipCode
     */
	public UserSet retrieveUsersByZipCodeAndGroupMembership(String zipCode, Collection groupIDs) {
		return getUsersByDSPropertyIDAndGroup("zip",zipCode,groupIDs);
	}
	
	/**
	 * Retrieves all users with the given employer value.
	 * 
	 * @param employer The employer that the user works for 
	 * @return A set containing all users with the specified employer
     */
	public UserSet retrieveUsersByEmployer(String employer) {
		return retrieveUsersByEmployerAndGroupMembership(employer,null);
	}
	
	/**
	 * Retrieves all users with the given employer value 
	 * and/or group membership
	 * 
	 * @param employer The employer that the user works for
	 * @param groupIDs A collection of integer ids of groups for group membership filtering  
	 * @return A set containing all users with the specified employer
     * @see #retrieveUsersByEmployer
     */
	public UserSet retrieveUsersByEmployerAndGroupMembership(String employer, Collection groupIDs) {
		return getUsersByDSPropertyIDAndGroup("employer",employer,groupIDs);
	}

	
	/**
	 * Retrieve all users with the given day time phone number.
	 *
	 * @param dayPhone The day time phone number of the user
	 * @return A set containing all the users with the specified day time phone 
	 * number. 
     */
	public UserSet retrieveUsersByDayPhone(String dayPhone) {
		return retrieveUsersByDayPhoneAndGroupMembership(dayPhone,null);
	}
	
	/**
	 * Retrieve all users with the given day time phone number 
	 * and/or group membership
	 *
	 * @param dayPhone The day time phone number of the user
     * @param groupIDs A collection of integer ids of groups for group membership filtering 
	 * @return A set containing all the users with the specified day time phone 
	 * number.
     * @see #retrieveUsersByDayPhone 
     */
	public UserSet retrieveUsersByDayPhoneAndGroupMembership(String dayPhone, Collection groupIDs) {
		return getUsersByDSPropertyIDAndGroup("day_phone",dayPhone,groupIDs);
	}
	
	/**
	 * Retrieve all users with the given night time phone number.
	 *
	 * @param nightPhone The night time phone number of the user
	 * @return A set containing all the users with the specified night time phone 
	 * number. 
     */
	public UserSet retrieveUsersByNightPhone(String nightPhone) {
		return retrieveUsersByNightPhoneAndGroupMembership(nightPhone, null);
	}
	
	/**
	 * Retrieve all users with the given night time phone number
	 * and/or group membership
	 *
	 * @param nightPhone The night time phone number of the user
     * @param groupIDs A collection of integer ids of groups for group membership filtering
	 * @return A set containing all the users with the specified night time phone 
	 * number.
     * @see #retrieveUsersByNightPhone 
     */
	public UserSet retrieveUsersByNightPhoneAndGroupMembership(String nightPhone, Collection groupIDs) {
		return getUsersByDSPropertyIDAndGroup("night_phone",nightPhone,groupIDs);
	}
	
	/**
	 * Retrieve all users with the given fax number.
	 *
	 * @param fax The fax number of the user
	 * @return A set containing all the users with the specified fax number 
     */
	public UserSet retrieveUsersByFax(String fax) {
		return retrieveUsersByFaxAndGroupMembership(fax,null);
	}
	
	/**
	 * Retrieve all users with the given fax number
	 * and/or group membership
	 *
	 * @param fax The fax number of the user
     * @param groupIDs A collection of integer ids of groups for group membership filtering 
	 * @return A set containing all the users with the specified fax number 
     * @see #retrieveUsersByFax
     */
	public UserSet retrieveUsersByFaxAndGroupMembership(String fax, Collection groupIDs) {
		return getUsersByDSPropertyIDAndGroup("fax",fax,groupIDs);
	}
	
	/**
	 * Retrieve all users with the given first name.
	 *
	 * @param firstName The first name of the user
	 * @return A set containing all the users with the specified first name 
     */
	public UserSet retrieveUsersByFirstName(String firstName) {
		return retrieveUsersByFirstNameAndGroupMembership(firstName, null);
	}
	
	/**
	 * Retrieve all users with the given first name
	 * and/or group membership
	 *
	 * @param firstName The first name of the user
     * @param groupIDs A collection of integer ids of groups for group membership filtering
	 * @return A set containing all the users with the specified first name 
     * @see #retrieveUsersByFirstName
     */
	public UserSet retrieveUsersByFirstNameAndGroupMembership(String firstName, Collection groupIDs) {
		return getUsersByDSPropertyIDAndGroup("firstname",firstName,groupIDs);
	}
	
	/**
	 * Retrieve all users that contain the given middle name value 
	 *
	 * @param middleName The middle name of the user.
	 * @return A set containing the users with the specified middle name 
     */
	public UserSet retrieveUsersByMidName(String middleName) {
		return retrieveUsersByMidNameAndGroupMembership(middleName,null);
	}
	
	/**
	 * Retrieve all users that contain the given middle name value
	 * and/or group membership
	 *
	 * @param middleName The middle name of the user.
     * @param groupIDs A collection of integer ids of groups for group membership filtering
	 * @return A set containing the users with the specified middle name  
     * @see #retrieveUsersByMidName
     */
	public UserSet retrieveUsersByMidNameAndGroupMembership(String middleName, Collection groupIDs) {
		return getUsersByDSPropertyIDAndGroup("middlename",middleName,groupIDs);
	}

	/**
	 * Retrieves all users with the given last name.
	 *
	 * @param lastName The last name of the user
	 * @return A set containing the users with the specified last name 
     */
	public UserSet retrieveUsersByLastName(String lastName) {
		return retrieveUsersByLastNameAndGroupMembership(lastName,null);		
	}
	
	/**
	 * Retrieves all users with the given last name 
	 * and/or group membership
	 *
	 * @param lastName The last name of the user
     * @param groupIDs A collection of integer ids of groups for group membership filtering
	 * @return A set containing the users with the specified last name 
     * @see #retrieveUsersByLastName
     */
	public UserSet retrieveUsersByLastNameAndGroupMembership(String lastName, Collection groupIDs) {
		return getUsersByDSPropertyIDAndGroup("lastname",lastName,groupIDs);		
	}
	
	/**
	 * Retrieves all users with the given email address.
	 *
	 * @param emailAddress The email address of the user
	 * @return A set containing the user with the specified email address 
	 */
	public UserSet retrieveUsersByEMail(String emailAddress) {
		return retrieveUsersByEMailAndGroupMembership(emailAddress,null);
	}
	
	/**
	 * Retrieves all users with the given email address and/or group membership
	 *
	 * @param emailAddress The email address of the user
     * @param groupIDs A collection of integer ids of groups for group membership filtering
	 * @return A set containing the user with the specified email address 
	 * @see #retrieveUsersByEMail
     */
	public UserSet retrieveUsersByEMailAndGroupMembership(String emailAddress, Collection groupIDs) {

		/*
		 * See if a property exists as to whether or not the email address should be lowercased.
		 * We will default to NOT lower casing the email address.
		 */
		String caseSensitive = System.getProperty(EMAIL_CASE_SENSITIVITY_PROPERTY_ID, "true").trim();
		String emailToUse;
		// The property defaults to "true", so the address is matched as given. Only a value other
		// than "true" lowercases it. The check ignores case, and surrounding spaces are trimmed
		// first. When lowercasing applies, emailAddress must not be null.
		if(caseSensitive.equalsIgnoreCase("true")){
			emailToUse = emailAddress;
		}else{
			emailToUse = emailAddress.toLowerCase();
		}
		
		return getUsersByDSPropertyIDAndGroup("email",emailToUse,groupIDs);
	}		
	
	/**
	 * Retrieves all users with the given username. 
	 *
	 * @param username The username of the user
	 * @return A set containing the user with the specified username. 
     */
	public UserSet retrieveUsersByUserName(String username) {
		return retrieveUsersByUserNameAndGroupMembership(username,null);
	}
	
	/**
	 * Retrieves all users with the given username
	 * and/or group membership
	 *
	 * @param username The username of the user
     * @param groupIDs A collection of integer ids of groups for group membership filtering
	 * @return A set containing the user with the specified username. 
     * @see #retrieveUsersByUserName
     */
	public UserSet retrieveUsersByUserNameAndGroupMembership(String username, Collection groupIDs) {

		/*
		 * See if a property exists as to whether or not the username should be lowercased.
		 * We will default to NOT lower casing the username.
		 */
		String caseSensitive = System.getProperty(USERNAME_CASE_SENSITIVITY_PROPERTY_ID, "true").trim();
		String usernameToUse;
		// The same rule as for email applies, under the username property. When lowercasing
		// applies, username must not be null.
		if(caseSensitive.equalsIgnoreCase("true")){
			usernameToUse = username;
		}else{
			usernameToUse = username.toLowerCase();
		}
		
		return getUsersByDSPropertyIDAndGroup("username",usernameToUse,groupIDs);
	}
	
	/**
	 * Retrieves all users with the given primary group id. 
	 * 
	 * @param primaryGroup The id of the group.
	 * @return A set containing the users with the specified primary group.
     */
	public UserSet retrieveUsersByPrimaryGroup(int primaryGroup) {
		// Unlike the other lookups, this one maps "primary_group" through the manager's legacy
		// property mapping, and it never applies group filters.
		return getUsersByPropertyIDAndGroup("primary_group",new Integer(primaryGroup),null);
	}

	/** @return all users that are owned by a user with the specified ID */
	public UserSet retrieveUsersByOwnerID(int id) {
		// When the user type has no owner property, the result is an empty set rather than null or
		// an unfiltered query.
		if (!userEntityType.containsProperty("owner")) {
			return new DataSourceUserSet();
		}
		
		// The owner id is wrapped as Integer to match the property type used by the other id
		// lookups.
		return getUsersByDSPropertyIDAndGroup("owner",
				 new Integer(id),null);
	}


	/**Retrieves all users with the given date. 
	 * 
	 * The parameter
	 * will be used to compare the date (created_date) of the user. The comparison 
	 * operator used will be set depending on the operator set in setQueryOperator.
	 * If the user matches the criteria the user will be returned in the set.
	 * 
	 * @param date The date that is used in the comparison.
	 * @return A set containing all users that meet the search criteria.
     * @see #setQueryOperator
	 */
	public UserSet retrieveUsersByCreatedDate(Date date) {
		return retrieveUsersByCreatedDateAndGroupMembership(date,null);	
	}
	
	
	/**Retrieves all users with the given date
	 * and/or group membership
	 * 
	 * The parameter
	 * will be used to compare the date (created_date) of the user. The comparison 
	 * operator used will be set depending on the operator set in setQueryOperator.
	 * If the user matches the criteria the user will be returned in the set.
	 * 
	 * @param date The date that is used in the comparison.
     * @param groupIDs A collection of integer ids of groups for group membership filtering 
	 * @return A set containing all users that meet the search criteria.
	 * @see #retrieveUsersByCreatedDate
     */
	public UserSet retrieveUsersByCreatedDateAndGroupMembership(Date date, Collection groupIDs) {
		
		//The date must be converted to a different format for the entity api.
	    Timestamp startDate = setStartDateForCreatedDateQuery(date);
	    // Both bounds read currentOperator at call time, so changing the operator between queries
	    // changes the range. For any operator other than "before" and "after" both helpers call
	    // Calendar.setTime, so date must not be null.
	    Timestamp endDate = setEndDateForCreatedDateQuery(date);
	    
		EntityManager entityManager = EntityManager.getEntityManager("epi:user.standard");
        EntityQueryManager queryMgr = entityManager.getQueryManager(userEntityType);
        
        EntityQuery query = getUserQuery();
				
		// The two terms below are always "after" the start and "before" the end, joined with AND,
		// whatever currentOperator is. The chosen operator only shapes the range, through the two
		// helper methods.
		query.setOperator("AND");
		
		QueryOperator operator = queryMgr.getQueryOperator(userEntityType,"after");
		query.addTerm("created_date",operator,startDate);
		operator = queryMgr.getQueryOperator(userEntityType,"before");
		query.addTerm("created_date",operator,endDate);
		
		addGroupFiltersToQuery(query,groupIDs);
		
		return runUserQuery(query);
	}
	
	/**
	 * Creates an end date for use in the created date query.  Depending on the
	 * query operator being used, this method will set the end date to the appropriate
	 * date.
	 * @param dateQueryValue the date used in the created date query.
	 * @return the end date/time that will be used to query for users.
	 */
	private Timestamp setEndDateForCreatedDateQuery(Date dateQueryValue){
	    Timestamp timestampToReturn = null;
	    // The test compares against the map value rather than the literal, so it matches whatever
	    // setQueryOperator stored for "after".
	    if(currentOperator.equals(queryOperatorsToEntityOperators.get("after"))){
	        /*
	         * If the operator being used is AFTER, then the end date will be the 
	         * current system time.
	         */
	        timestampToReturn = new Timestamp(System.currentTimeMillis());
	    }else{
		    Calendar calendar = Calendar.getInstance();
		    calendar.setTime(dateQueryValue);
		    
	        if(currentOperator.equals(queryOperatorsToEntityOperators.get("before"))){
	            /*
	             * If the operator being used is BEFORE, then the end date for the 
	             * query will be set to 00:00:00.000 on the given date
	             */
	            calendar.set(Calendar.HOUR_OF_DAY, 0);
	            calendar.set(Calendar.MINUTE, 0);
	            calendar.set(Calendar.SECOND, 0);
	            calendar.set(Calendar.MILLISECOND, 0);
	        }else{
	            /*
	             * If the operator is anything other than BEFORE or AFTER, then the 
	             * end date used by the query should be set to the last millisecond
	             * of the given date. 
	             */
	            calendar.set(Calendar.HOUR_OF_DAY, 23);
	            calendar.set(Calendar.MINUTE, 59);
	            calendar.set(Calendar.SECOND, 59);
	            calendar.set(Calendar.MILLISECOND, 999);
	        }
	        timestampToReturn = new Timestamp(calendar.getTime().getTime());
	    }
	    return timestampToReturn;
	}
	
	/**
	 * Creates an start date for use in the created date query.  Depending on the
	 * query operator being used, this method will set the start date to the appropriate
	 * date.
	 * @param dateQueryValue the date used in the created date query.
	 * @return the start date/time that will be used to query for users.
	 */
	private Timestamp setStartDateForCreatedDateQuery(Date dateQueryValue){
	    Timestamp timestampToReturn = null;
	    // The start and end of the created-date range both depend on currentOperator. For "before"
	    // the range runs from the epoch to 00:00:00.000 on the given day. For "after" it runs from
	    // 23:59:59.999 on the given day to the current time. For any other operator it covers the
	    // given day from its first to its last millisecond. Hours are set in the default time zone
	    // of the JVM.
	    if(currentOperator.equals(queryOperatorsToEntityOperators.get("before"))){
	        /*
	         * If the operator being used is BEFORE, then the start date will be set 
	         * to 00:00:00.000 on January 1, 1970.
	         */
	        timestampToReturn = new Timestamp(0);
	    }else{
		    Calendar calendar = Calendar.getInstance();
		    calendar.setTime(dateQueryValue);
		    
	        if(currentOperator.equals(queryOperatorsToEntityOperators.get("after"))){
	            /*
	             * If the operator being used is AFTER, then the start date for the 
	             * query will be set to the last millisecond of the given date.
	             */
	            calendar.set(Calendar.HOUR_OF_DAY, 23);
	            calendar.set(Calendar.MINUTE, 59);
	            calendar.set(Calendar.SECOND, 59);
	            calendar.set(Calendar.MILLISECOND, 999);
	        }else{
	            /*
	             * If the operator is anything other than BEFORE or AFTER, then the 
	             * start date used by the query should be set to 00:00:00.000 on 
	             * the given date. 
	             */
	            calendar.set(Calendar.HOUR_OF_DAY, 0);
	            calendar.set(Calendar.MINUTE, 0);
	            calendar.set(Calendar.SECOND, 0);
	            calendar.set(Calendar.MILLISECOND, 0);
	        }
	        timestampToReturn = new Timestamp(calendar.getTime().getTime());
	    }
	    return timestampToReturn;
	}
	
	/**Maps an operator name.
	 * 
	 * In case of the start with operator it uses the like operator instead.
	 * @param operator The operator to map.
	 * @return The equivalent operator. 
     */
	private String getOperator(String operator){
		
		String operatorSet=null;
		
		if (operator.equalsIgnoreCase ("START_WITH") )
		{
			operatorSet = "LIKE";   
		}
		else 
		{
			operatorSet = operator;
		}
		return operatorSet;
	}
	
	/**
	 * Retrieves all users that match the parameter. 
	 * 
	 * The parameter
	 * will be matched with the 'like' operator against any of the following fields of
	 * the user: first name, middle name, last name and email address.
	 * If the user matches any of the fields the user will be returned in the set.
	 *  
	 * 
	 * @param fieldValue The string to be matched
	 * @return A set containing the users that match the parameters.
     */
	public UserSet retrieveUsersByMultipleFields(String fieldValue) {
		// Integer.MIN_VALUE tells the overload to add no group filter.
		return retrieveUsersByMultipleFieldsAndGroupMembership(fieldValue,Integer.MIN_VALUE);
	}
	
	/**
	 * Retrieves all users that match the parameters. 
	 * 
	 * The parameter
	 * will be matched with the 'like' operator against any of the following fields of
	 * the user: first name, middle name, last name and email address.
	 * If the user matches any of the fields the user will be returned in the set.
	 * 
	 * @param fieldValue The string to be matched
     * @param groupID The group ID that must be matched with the users
	 * @return A set containing the users that match the parameters.
     * @see #retrieveUsersByMultipleFields
     */
	public UserSet retrieveUsersByMultipleFieldsAndGroupMembership(String fieldValue, int groupID) {
		
		EntityManager entityManager = EntityManager.getEntityManager("epi:user.standard");
        EntityQueryManager queryMgr = entityManager.getQueryManager(userEntityType);
        
        EntityQuery query = getUserQuery();

		String attributeValue = fieldValue;
		
		// A user matches if any one of the four name and email terms matches. The value is passed
		// to "like" unchanged, and currentOperator is not used here.
		query.setOperator("OR");
		
		QueryOperator operator = queryMgr.getQueryOperator(userEntityType,"like");
		query.addTerm("firstname",operator,attributeValue);
		query.addTerm("middlename",operator,attributeValue);
		query.addTerm("lastname",operator,attributeValue);
		query.addTerm("email",operator,attributeValue);
		
		
		
		// Integer.MIN_VALUE is the no-group value passed by retrieveUsersByMultipleFields. Both it
		// and -2147483647, one above it, skip the group filter. Any other id, including 0 and
		// other negative values, is looked up as a group.
		if (groupID!=Integer.MIN_VALUE && groupID!=-2147483647)
		{
			//Add group filter
		    LinkedList groupIDs = new LinkedList();
		    groupIDs.add(new Integer(groupID));
		    addGroupFiltersToQuery(query,groupIDs);
		}
		
		return runUserQuery(query);

	}
	
	/**
	 * Retrieves all users created on the given day
	 * and/or group membership
	 * 
	 * @param date The day on which the users were created.
     * @param groupID The group ID that must be matched with the users
	 * @return A set containing all users that meet the search criteria.
     */
	public UserSet retrieveUsersByCreatedDateAndGroupMembership(Date date, int groupID) {
		
		//Span the whole given day
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// This overload ignores currentOperator and always spans the given day in the default time
		// zone, from 00:00:00 to 23:59:59. It takes a single group id, with the same no-group
		// values as retrieveUsersByMultipleFieldsAndGroupMembership.
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		cal.set(Calendar.MILLISECOND, 0);
		Timestamp startDate = new Timestamp(cal.getTime().getTime());
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
		Timestamp endDate = new Timestamp(cal.getTime().getTime());
		
		EntityManager entityManager = EntityManager.getEntityManager("epi:user.standard");
        EntityQueryManager queryMgr = entityManager.getQueryManager(userEntityType);
        
        EntityQuery query = getUserQuery();
				
		query.setOperator("AND");
		
		QueryOperator operator = queryMgr.getQueryOperator(userEntityType,"after");
		query.addTerm("created_date",operator,startDate);
		operator = queryMgr.getQueryOperator(userEntityType,"before");
		query.addTerm("created_date",operator,endDate);
		
		// Integer.MIN_VALUE and -2147483647 both mean no group filter, as in
		// retrieveUsersByMultipleFieldsAndGroupMembership.
		if (groupID!=Integer.MIN_VALUE && groupID!=-2147483647)
		{
			//Add group filter
		    LinkedList groupIDs = new LinkedList();
		    groupIDs.add(new Integer(groupID));
		    addGroupFiltersToQuery(query,groupIDs);
		}
		
		return runUserQuery(query);
	}
	
	/**
	 * Retrieves all users that are in the given group.
	 * 
	 *
	 * @param groupID the id of the group. 
	 * @return A set containing all users that are in the given group.
     */
	public UserSet retrieveUsersByGroupMembership(int groupID) {
		LinkedList groupIDs = new LinkedList();
		groupIDs.add(new Integer(groupID));
		// With a null property and value, only the group filter restricts the result.
		return getUsersByPropertyIDAndGroup(null,null,groupIDs);
	}
	
    /**
     * <br>Retrieves all users that are in the given groups.<br>
     * <br>
     *
     * @param groupIDs the ids of the groups to accept 
     * @return A set containing the users that match the given group filters
     */
    public UserSet retrieveUsersByMultipleGroupMembership(Collection groupIDs) {
		// A null collection adds no filter, so every user is returned.
		return getUsersByPropertyIDAndGroup(null,null,groupIDs);
    }
	
    
	/**
	 * Not implemented.
	 *
	 * @throws NotImplementedException always
     */
	public UserSet retrieveUngroupedUsers() {
		throw new NotImplementedException();
	}


	/**Sets the name of the property which will be used for sorting the returned user set.
	 * 
	 * @param propertyID The property to sort by
	 * @see #setSortOrder
     */
	public void setPropertyToSortBy(String propertyID) {
		
		// A public property name is mapped through the manager before being stored.
		// setDSPropertyToSortBy below stores a data source name unchanged.
		currentSortByColumn = manager.getPropertyID(propertyID,userEntityType);
	}
	
	//Set the property to sort by directly to the datasource property name
	protected void setDSPropertyToSortBy(String propertyID) {	
	    currentSortByColumn = propertyID;
	}
	
	/**Sets the sort order for users.
	 * 
	 * @param sortOrder The sort order to set.
	 * @see #setPropertyToSortBy
     */
	public void setSortOrder(String sortOrder) {
		
		// Only the two constant names are accepted. Null and any other string throw, and the
		// previous order is kept. The stored values "ascending" and "descending" are what
		// getAllUsers and the results formatter read.
		if (sortOrder==null)
			throw new IllegalArgumentException("Invalid sort order, " + sortOrder);
			
		if (sortOrder.equals("SORT_ASCENDING") ){
			currentSortOrder = "ascending";
		}else if (sortOrder.equals("SORT_DESCENDING") ){
			currentSortOrder = "descending";
		}else{
			throw new IllegalArgumentException("Invalid sort order, " + sortOrder);
		}
		
	}
	
	/**Sets the operator that is to be used when running queries.
	 * 
	 * @param queryOperator The operator to set.
	 * 
     */
	public void setQueryOperator(String queryOperator) {
		
	    // The name is matched case-sensitively against the eight supported operators. Null or any
	    // other name throws, and the previous operator stays in force.
	    if((queryOperator != null) && 
	            (queryOperator.equals("equals") ||
	            queryOperator.equals("does-not-equal") ||
	            queryOperator.equals("like") ||
	            queryOperator.equals("start-with") ||
	            queryOperator.equals("before") ||
	            queryOperator.equals("after") ||
	            queryOperator.equals("greater-than") ||
	            queryOperator.equals("less-than"))){
	        		    
	        // The operator is stored through the map, so the entity-API name can differ from the
	        // public one. The created-date helpers compare against these stored values.
	        currentOperator = (String)queryOperatorsToEntityOperators.get(queryOperator); 
	    }else{
	        throw new IllegalArgumentException("Query operator not supported, " + queryOperator);
	    }
	}
	
		
	/**
	 * Retrieves all users with the given first and last names. 
	 * 
	 * If the user matches both parameters, the user will be returned.
	 * 
	 * @param firstName The first name that is to be matched.
	 * @param lastName The last name that is to be matched.
	 * @return A set containing all users that match the first and last names.
     */
	public UserSet retrieveUsersByFirstAndLastName(String firstName,
												   String lastName){
		
		String columnNameFirstName = "firstname";
		String columnNameLastName = "lastname";
		
		return getUsersByFirstAndLastName(columnNameFirstName,
										  columnNameLastName,
										  firstName,lastName);
			
	}
	
	/**
	 * Retrieves all users whose two given properties equal the given values. 
	 * 
	 * @param field_name1       The name of the first column 
	 * @param field_name2  		The name of the second column 
	 * @param value1		The first value to match 
	 * @param value2  		The second value to match 
	 * @return A set containing all users that match both values.
     */
	private UserSet getUsersByFirstAndLastName(String field_name1,
			 								   String field_name2,
			 								   Object value1,
			 								   Object value2	){

		
		EntityManager entityManager = EntityManager.getEntityManager("epi:user.standard");
        EntityQueryManager queryMgr = entityManager.getQueryManager(userEntityType);
        
        EntityQuery query = getUserQuery();
		
		
		// Both names must match exactly. The operator is always "equals", joined with AND,
		// regardless of currentOperator.
		query.setOperator("AND");
		QueryOperator operator = queryMgr.getQueryOperator(userEntityType,"equals");
		query.addTerm(field_name1,operator,value1);
		query.addTerm(field_name2,operator,value2);

		
		return runUserQuery(query);
		
		
	}	
	
	/**
	 * Return the (Singleton) user manager instance.
	 * 
	 * @return UserManager The (Singleton) user manager instance.
     */
	private UserManager getUserManager(){
		return UserManager.getInstance();
	}
	
	//Determine if the datasource contains the property id
	private boolean hasProperty(String propertyID){
	    
	    UserManager userManager = getUserManager();
	    // The check uses the entity type from UserManager, not the userEntityType field that
	    // builds the query.
	    EntityType type = userManager.getUserEntityType();

	    return type.containsProperty(propertyID);
	}
	
}
