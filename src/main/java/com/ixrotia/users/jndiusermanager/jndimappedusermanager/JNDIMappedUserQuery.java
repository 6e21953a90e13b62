package com.ixrotia.users.jndiusermanager.jndimappedusermanager;

import com.ixrotia.jndi.JNDIUtils;
import com.ixrotia.jndi.TimeoutException;
import com.ixrotia.users.User;
import com.ixrotia.users.UserGroupManager;
import com.ixrotia.users.UserManager;
import com.ixrotia.users.UserSet;
import com.ixrotia.users.VectorUserSet;
import com.ixrotia.users.jndiusermanager.JNDIDictionary;
import com.ixrotia.users.jndiusermanager.JNDIQuery;
import com.ixrotia.users.jndiusermanager.JNDIUserGroup;
import com.ixrotia.users.jndiusermanager.JNDIUserQuery;
import com.ixrotia.users.jndiusermanager.JNDIUserSet;
import com.ixrotia.users.sqlusermanager.SQLUserQuery;
import com.garderen.portal.log.LogWrapper;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;

/**
 * Mapped JNDI implementation of the user query.
 * Attribute queries are run against the query of the mapped SQL user manager,
 * and the users found there are resolved to their LDAP users.
 */
public class JNDIMappedUserQuery extends JNDIUserQuery {
  /**
   * Logger
   */
  private static final LogWrapper LOG = new LogWrapper(JNDIMappedUserQuery.class, "com.ixrotia.users.jndiusermanager.jndimappedusermanager");

  /**
   * Created lazily by getSQLQuery and then kept for the life of this query, so sort order,
   * operator and sort property forwarded to it earlier still apply when an attribute query runs.
   */
  private SQLUserQuery SQLQuery = null;
  
  protected JNDIMappedUserQuery() {
   
  }
/**
 *  Creates a query for the given mapped user manager.
 * @param userManager The JNDIMappedUserManager
 */  
  public JNDIMappedUserQuery(UserManager userManager) {
    // The cast throws ClassCastException for any other manager type; getSQLQuery relies on the
    // manager being a JNDIMappedUserManager.
    super((JNDIMappedUserManager)userManager);
  }
  /** Get the SQL Query of the mapped user manager, created on first use */
  protected SQLUserQuery getSQLQuery() {
    // Null until the first call; every later call returns the same instance.
    if (SQLQuery == null) {
      SQLQuery = (SQLUserQuery) ((JNDIMappedUserManager) getUserManager()).getMappedUserManager().createQuery();
    }
    return SQLQuery;
  }
  
 /**
 * Sets the order of sorting for this query and for the SQL query.
 * @param sortOrder the sort order
 */
  public void setSortOrder(String sortOrder) {
    // This query is set first, then the SQL one; both must stay in step because the attribute
    // queries run on the SQL side and their order becomes the order of the returned set.
    super.setSortOrder(sortOrder);
    getSQLQuery().setSortOrder(sortOrder);
  }
  
 /**
 * Sets the query operator for this query and for the SQL query.
 */
  public void setQueryOperator(String queryOperator) {
    super.setQueryOperator(queryOperator);
    getSQLQuery().setQueryOperator(queryOperator);
  }

 /**
 * Sorts the users based on the specified property.
 * @param propertyID the property to sort by
 */
  public void setPropertyToSortBy(String propertyID) {
    super.setPropertyToSortBy(propertyID);
    getSQLQuery().setPropertyToSortBy(propertyID);
  }

 /**
 * Queries the SQL users by alternate domain and resolves them to LDAP users.
 * @param alternateDomain Alternate domain of user
 * @return a user set
 */
  public UserSet retrieveUsersByAlternateDomain(final String alternateDomain) {
    LOG.debug("JNDIMappedUserQuery.retrieveUsersByAlternateDomain: alternateDomain(" + alternateDomain + ")");
    // Like every attribute query below, the SQL manager does the matching; users missing from LDAP
    // are left out and a null SQL result comes back as null.
    return makeJNDIUserSet(getSQLQuery().retrieveUsersByAlternateDomain(alternateDomain));
  }

 /**
 * Queries the SQL users by alternate domain and group membership and resolves
 * them to LDAP users.
 * @param alternateDomain Alternate domain of user
 * @param groupIDs Collection of group IDs
 * @return a user set
 */
  public UserSet retrieveUsersByAlternateDomainAndGroupMembership(final String alternateDomain, final Collection groupIDs) {
    LOG.debug("JNDIMappedUserQuery.retrieveUsersByAlternateDomainAndGroupMembership: alternateDomain(" + alternateDomain + ")");
  	return makeJNDIUserSet(getSQLQuery().retrieveUsersByAlternateDomainAndGroupMembership(alternateDomain, groupIDs));
  }
  
 /**
 * Queries the SQL users by country and resolves them to LDAP users.
 * 
 * @param country Country of Residence of user
 * @return all mapped LDAP users UserSet
 */
  public UserSet retrieveUsersByCountry(final String country) {
    LOG.debug("JNDIMappedUserQuery.retrieveUsersByCountry: country(" + country + ")");
    return makeJNDIUserSet(getSQLQuery().retrieveUsersByCountry(country));
  }

 /**
  * Queries user by country and a group.
  * @param country Country of Residence of user
  * @param groupIDs Collection of group IDs
  * @return a user set
  */
  public UserSet retrieveUsersByCountryAndGroupMembership(final String country, final Collection groupIDs) {
    LOG.debug("JNDIMappedUserQuery.retrieveUsersByCountryAndGroupMembership: country(" + country + ")");
    return makeJNDIUserSet(getSQLQuery().retrieveUsersByCountryAndGroupMembership(country, groupIDs));

  }

  /**
  * Queries the SQL users by date of birth and resolves them to LDAP users.
  * 
  * @param DOB The date of birth of User
  * @return all mapped LDAP users UserSet
  */
  public UserSet retrieveUsersByDateOfBirth(final String DOB) {
    LOG.debug("JNDIMappedUserQuery.retrieveUsersByDateOfBirth: DOB(" + DOB + ")");
  	return makeJNDIUserSet(getSQLQuery().retrieveUsersByDateOfBirth(DOB));

  }
  /*
   * see above implementation
   */
  public UserSet retrieveUsersByDateOfBirthAndGroupMembership(final String DOB, final Collection groupIDs) {
    LOG.debug("JNDIMappedUserQuery.retrieveUsersByDateOfBirthAndGroupMembership: DOB(" + DOB + ")");
    return makeJNDIUserSet(getSQLQuery().retrieveUsersByDateOfBirthAndGroupMembership(DOB,groupIDs));
  }

 /**
  * Queries users by the domain.
  * @param domain User domain
  * @return a user set
  */
  public UserSet retrieveUsersByDomain(final String domain) {
    LOG.debug("JNDIMappedUserQuery.retrieveUsersByDomain: domain(" + domain + ")");
  	return makeJNDIUserSet(getSQLQuery().retrieveUsersByDomain(domain));
  }

  public UserSet retrieveUsersByDomainAndGroupMembership(final String domain, final Collection groupIDs) {
    LOG.debug("JNDIMappedUserQuery.retrieveUsersByDomainAndGroupMembership: domain(" + domain + ")");
  	return makeJNDIUserSet(getSQLQuery().retrieveUsersByDomainAndGroupMembership(domain, groupIDs));
  }
 
 /**
  * Queries the SQL users by employer and resolves them to LDAP users.
  * 
  * @param employer User's employer
  * @return all mapped LDAP users UserSet
  */
  public UserSet retrieveUsersByEmployer(final String employer) {
    LOG.debug("JNDIMappedUserQuery.retrieveUsersByEmployer: employer(" + employer + ")");
  	return makeJNDIUserSet(getSQLQuery().retrieveUsersByEmployer(employer));
	
  }

  /*
   * see above implementation
   */

  public UserSet retrieveUsersByEmployerAndGroupMembership(final String employer, final Collection groupIDs) {
    LOG.debug("JNDIMappedUserQuery.retrieveUsersByEmployerAndGroupMembership: employer(" + employer + ")");
  	return makeJNDIUserSet(getSQLQuery().retrieveUsersByEmployerAndGroupMembership(employer, groupIDs));
  }
 
  /**
   * Queries the SQL users by gender and resolves them to LDAP users.
   * 
   * @param gender User's gender
   * @return all mapped LDAP users UserSet
   */
   public UserSet retrieveUsersByGender(final String gender) {
     LOG.debug("JNDIMappedUserQuery.retrieveUsersByGender: gender(" + gender + ")");
     return makeJNDIUserSet(getSQLQuery().retrieveUsersByGender(gender));
    }

  
  /*
   * see above implementation
   */

  public UserSet retrieveUsersByGenderAndGroupMembership(final String gender, final Collection groupIDs) {
     LOG.debug("JNDIMappedUserQuery.retrieveUsersByGenderAndGroupMembership: gender(" + gender + ")");
     return makeJNDIUserSet(getSQLQuery().retrieveUsersByGenderAndGroupMembership(gender, groupIDs));
  }
  
  /**
   * Queries the SQL users by middle name and resolves them to LDAP users.
   * 
   * @param middleName User's Mid Name
   * @return all mapped LDAP users UserSet
   */
  public UserSet retrieveUsersByMidName(final String middleName) {
     LOG.debug("JNDIMappedUserQuery.retrieveUsersByMidName: middleName(" + middleName + ")");
     return makeJNDIUserSet(getSQLQuery().retrieveUsersByMidName(middleName));
	   
	  
  }
  
  /*
   * see above implementation
   */
  public UserSet retrieveUsersByMidNameAndGroupMembership(final String middleName, final Collection groupIDs) {
     LOG.debug("JNDIMappedUserQuery.retrieveUsersByMidNameAndGroupMembership: middleName(" + middleName + ")");
     return makeJNDIUserSet(getSQLQuery().retrieveUsersByMidNameAndGroupMembership(middleName, groupIDs));
  }
 
 /**
  * Queries users by create date.
  * @param date Date of User creation
  * @return a user set
  */
  public UserSet retrieveUsersByCreatedDate(Date date) {
    LOG.debug("JNDIMappedUserQuery.retrieveUsersByCreatedDate: date(" + date + ")");
    return makeJNDIUserSet(getSQLQuery().retrieveUsersByCreatedDate(date));
  		
  }
  
  /*
   * see above implementation
   */
  public UserSet retrieveUsersByCreatedDateAndGroupMembership(final Date date, final Collection groupIDs) {
    LOG.debug("JNDIMappedUserQuery.retrieveUsersByCreatedDateAndGroupMembership: date(" + date + ")");    
  	return makeJNDIUserSet(getSQLQuery().retrieveUsersByCreatedDateAndGroupMembership(date, groupIDs));
  }
  /**
   * Queries users by user ID that created them.
   * @param id ID of user responsible for User creation relationship.
   * @return a user set 
   */
  public UserSet retrieveUsersByOwnerID(final int id) {
    LOG.debug("JNDIMappedUserQuery.retrieveUsersByOwnerID: id(" + id + ")");
  	return makeJNDIUserSet(getSQLQuery().retrieveUsersByOwnerID(id));
  }

  /*
   * see above implementation
   */
  public UserSet retrieveUsersByID(final int ID) {
    LOG.debug("JNDIMappedUserQuery.retrieveUsersByID: ID(" + ID + ")");
  	return makeJNDIUserSet(getSQLQuery().retrieveUsersByID(ID));

  }
  /**
   * Queries the SQL users by ID and group membership and resolves them to LDAP users.
   */
  public UserSet retrieveUsersByIDAndGroupMembership(final int ID, final Collection groupIDs) {
    LOG.debug("JNDIMappedUserQuery.retrieveUsersByIDAndGroupMembership: ID(" + ID + ")");
  	return makeJNDIUserSet(getSQLQuery().retrieveUsersByIDAndGroupMembership(ID, groupIDs));
  }

  /**
   * Queries the SQL users by primary group and resolves them to LDAP users.
   * 
   * @param primaryGroup ID of the primary group
   * @return a user set   
   * 
   */

  public UserSet retrieveUsersByPrimaryGroup(final int primaryGroup) {
    LOG.debug("JNDIMappedUserQuery.retrieveUsersByPrimaryGroup: primaryGroup(" + primaryGroup + ")");
  	return makeJNDIUserSet(getSQLQuery().retrieveUsersByPrimaryGroup(primaryGroup));
  }
 
 /**
  * Queries users by time zone.
  * @param timeZone User's timeZone
  * @return a user set
  */
  public UserSet retrieveUsersByTimeZone(int timeZone) {
    LOG.debug("JNDIMappedUserQuery.retrieveUsersByTimeZone: timeZone(" + timeZone + ")");
  	return makeJNDIUserSet(getSQLQuery().retrieveUsersByTimeZone(timeZone));

  }
  /*
   * see above implementation
   */

  public UserSet retrieveUsersByTimeZoneAndGroupMembership(final int timeZone, final Collection groupIDs) {
    LOG.debug("JNDIMappedUserQuery.retrieveUsersByTimeZoneAndGroupMembership: timeZone(" + timeZone + ")");
  	return makeJNDIUserSet(getSQLQuery().retrieveUsersByTimeZoneAndGroupMembership(timeZone, groupIDs));
  } 
 
  /**
 * Retrieves the users that belong to the given groups, either through the SQL
 * user group manager, the group cache, the user membership attribute or an
 * LDAP search for the group entries.
 */
  public UserSet retrieveUsersByMultipleGroupMembership(Collection groupIDs) {
    long start = System.currentTimeMillis();
    LOG.debug("JNDIMappedUserQuery.retrieveUsersByMultipleGroupMembership: group id " + groupIDs);
    // Stays an empty set if no branch below replaces it, for example when none of the group IDs
    // resolves to a group name.
    UserSet resultSet = new JNDIUserSet();
    // no groups, or the marker ID for all users
    if (groupIDs == null || groupIDs.isEmpty() || groupIDs.contains(new Integer(Integer.MIN_VALUE))) {
      resultSet = getAllUsers();
    } else if (groupIDs.size() == 1 && groupIDs.contains(new Integer(-2147483647))) {
      // only the marker ID for ungrouped users
      LOG.debug("JNDIMappedUserQuery.retrieveUsersByMultipleGroupMembership: calling retrieveUngroupedUsers");
	 resultSet = retrieveUngroupedUsers();
    } else {
		Vector users = new Vector();
		int count = 0;
        // Source precedence is SQL group manager, then group cache RDN, then user membership
        // attribute, and only then an LDAP search of the group entries; reordering these changes
        // which store answers.
        if (JNDIDictionary.isUserGroupManagerSQL()) {
	  	 // use SQL user group manager to get list of users that belong to groups
         LOG.debug("JNDIMappedUserQuery.retrieveUsersByMultipleGroupMembership: use SQL User Group Manager");
		// check for the user name in SQL and LDAP, and filter out invalid ones
		  JNDIMappedUserManager userManager = (JNDIMappedUserManager) getUserManager();
		  UserSet SQLUsers = getSQLQuery().retrieveUsersByMultipleGroupMembership(groupIDs);
                  if (!JNDIDictionary.getGroupSQLUserSet().equals("true")) {
		      while (SQLUsers.next()) {
		          User sqlUser = SQLUsers.getUser();
		          String username = sqlUser.getUserName();
		          String domain = sqlUser.getDomain();
		          // With filtering off, the lookup ignores the SQL domain and matches on user name
		          // only.
		          if (!JNDIDictionary.getFilterUser()) {
		              domain = null;
		          }   
		          User jndiUser = getUserManager().getUserFromUserNameAndDomain(username, domain);
		          if (jndiUser != null) {
			      users.addElement(jndiUser);
                              count++;
			   } else {
		              LOG.debug("JNDIMappedUserQuery.retrieveUsersByMultipleGroupMembership: username(" +
				       username + ") domain(" + domain + ") not found in LDAP, run jndicleanupsql.bat to remove it from SQL");
		          }
		       }
	               SQLUsers.close();
	               resultSet = new VectorUserSet(users);
                 }else {
                     resultSet = new JNDIMappedSQLUserSet(SQLUsers,userManager);
	        }
			    // Applied to either form of the result, but only in this SQL branch.
			    adjustUserSet(resultSet);
		    LOG.debug("JNDIMappedReadOnlyUserQuery.retrieveUsersByMultipleGroupMembership(SQL): done (" + count + " users) with group id " + groupIDs.toString());
        } else if (JNDIDictionary.getGroupCacheRdn()) {
	    resultSet = retrieveUsersByMultipleGroupMembershipUsingGroupCacheRdn(groupIDs);
        } else if (JNDIDictionary.isUserGroupMembershipAttributeSet()) {
            resultSet = getUsersByMultipleGroupMembershipWithUserAttribute(groupIDs);
        } else {
	        // A HashSet, so two IDs naming the same group add one name to the filter.
	        Collection groupNames = new HashSet();
	        for (Iterator it = groupIDs.iterator(); it.hasNext();) {
	            int groupID = ((Integer)it.next()).intValue();
	            UserGroupManager ugm = UserGroupManager.getDefaultUserGroupManager();
	            // Group IDs unknown to the default group manager are logged and skipped; the
	            // search then runs on the remaining names.
	            JNDIUserGroup g = (JNDIUserGroup) ugm.getGroup(groupID);
	            if (g != null) {
		            String groupName = g.getName();
		            groupNames.add(new String(groupName));
	            } else {
		            LOG.debug("JNDIMappedUserQuery.retrieveUsersByMultipleGroupMembership: group with id(" + groupID + ") not found in default UserGroup Manager");
	            }
	        }
	        LOG.debug("JNDIMappedUserQuery.retrieveUsersByMultipleGroupMembership: group names " + groupNames.toString());
	        if (groupNames.size() > 0) {
	            SearchControls ctrl = new SearchControls();
	            ctrl.setSearchScope(SearchControls.SUBTREE_SCOPE);
	            // For Microsoft AD no attribute list is set, so every attribute of each group
	            // entry is returned.
	            if (!JNDIDictionary.isMicrosoftAD()) {
	                String idAttrName = JNDIDictionary.getGroupSearchAttribute();
	                String[] returnAttrs = new String[] {idAttrName};
	                ctrl.setReturningAttributes(returnAttrs);
	            }
	            // if looking for only one group,
	            // only need to find the first one
	            if (groupIDs.size() == 1) {
	                // With a single group ID at most one group entry is needed, so the search
	                // stops after the first match.
	                ctrl.setCountLimit(1);
	            }

	            // Decides at the finally block whether the context goes back through closeContext
	            // or closeBadContext.
	            boolean isBadContext = false;
	            DirContext context = null;
	            String baseDN = null;
	            NamingEnumeration enumeration = null;
	            try {
		            context = getUserManager().getContext();
		            // Lower-cased here before being passed on to
		            // getUsersByMultipleGroupMembership.
		            baseDN = JNDIUtils.getNameInNamespace(context).toLowerCase();
		            // The filter is built from the "loadUserNames" statement with every collected
		            // group name in a single search.
		            String formatFilter = JNDIDictionary.getStatementForMultipleGroups("loadUserNames", groupNames);
		            String groupContext = JNDIDictionary.getGroupContext();
		            enumeration = JNDIUtils.search(context, groupContext, formatFilter, ctrl);
	            } catch (TimeoutException te) {
	                isBadContext = true;
		            LOG.error("JNDIMappedUserQuery.retrieveUsersByMultipleGroupMembership: timeout", te);
	            } catch (NamingException ne) {
	                isBadContext = true;
	                LOG.error("JNDIMappedUserQuery.retrieveUsersByMultipleGroupMembership: error.", ne);

	            } finally {
	                // Runs on every path; a context that raised a timeout or naming error is
	                // released through closeBadContext.
	                if (context != null) {
		                if (!isBadContext) {
		                    getUserManager().closeContext(context);
		                } else {
		                    getUserManager().closeBadContext(context);
		                }
	                }
	            }
	            // After a timeout or naming error the enumeration is still null here, and the
	            // empty set is returned.
	            if (enumeration != null)
	                resultSet = getUsersByMultipleGroupMembership(baseDN, enumeration, groupIDs);
            }	
        }
	}
    // Measured across whichever branch ran, including the all-users and ungrouped paths.
    long elapsed = System.currentTimeMillis()-start;
    LOG.debug("JNDIMappedUserQuery.retrieveUsersByMultipleGroupMembership: done with group id " + groupIDs + " took " + elapsed + " ms");
    return resultSet;
}

	  
  /**
   * Admins come from the mapped SQL manager and each is replaced by the user returned by
   * getUserFromLocalEntry; a null SQL set yields an empty result.
   */
  public UserSet getAdminUsers() {
   JNDIMappedUserManager userManager = (JNDIMappedUserManager) getUserManager();
    UserManager mappedManager = userManager.getMappedUserManager();
    UserSet users = mappedManager.getAdminUsers();
    Vector admins = new Vector();
    if (users != null) {
      while (users.next()) {
        User localUser = users.getUser();
        User localEntryUser = userManager.getUserFromLocalEntry(localUser);
        LOG.debug("JNDIMappedUserQuery.getAdminUsers: admin(" + localEntryUser.getUserName() + ") user(" + localEntryUser + ")");
        admins.addElement(localEntryUser);
      }
      // Closed after the loop; it is reached only when the set was not null.
      users.close();
    }
    return new VectorUserSet(admins);
  }
  
  /**
   *  Makes a user set from the results of a JNDIQuery.
   * @param query : JNDIQuery 
   * @return UserSet : JNDIMappedUserSet
   */
 protected UserSet makeUserSet(JNDIQuery query) {
    // Overrides the LDAP result set so users built from search results are mapped users.
    return new JNDIMappedUserSet(query, getUserManager());
  }
/*
 * sorted variant of the above
 */
  protected UserSet makeUserSet(JNDIQuery query, String sortColumn, boolean ascending) {
    return new JNDIMappedUserSet(query, sortColumn, ascending, getUserManager());
  }
 

  /** 
   * Resolves each user of the given SQL user set to its LDAP user by user name
   * and domain; users not found in LDAP are left out. If the dictionary asks
   * for a SQL user set, the given set is wrapped instead.
   */
  protected UserSet makeJNDIUserSet(UserSet SQLQuery) {
    // A null SQL set gives null, not an empty set, so every retrieve method that delegates here
    // can return null.
    if (SQLQuery == null) {
     return null;
    }

  	// The flag must equal "true" exactly, case included. On this path the SQL set is handed over
  	// still open and no LDAP lookup happens here.
  	if (JNDIDictionary.getGroupSQLUserSet().equals("true")) {
		JNDIMappedUserManager userManager = (JNDIMappedUserManager) getUserManager();
		return new JNDIMappedSQLUserSet(SQLQuery, userManager);
	}
        Vector vector = new Vector();
        // One LDAP lookup per SQL row: 100 SQL matches with 3 absent from LDAP give a set of 97
        // users, in SQL order.
        while (SQLQuery.next()) {
            User sqlUser = SQLQuery.getUser();
            String username = sqlUser.getUserName();
            String domain = sqlUser.getDomain();
            // Without user filtering the domain is dropped, so the LDAP lookup matches on user
            // name alone.
            if (!JNDIDictionary.getFilterUser()) {
                domain = null;
            }
             User jndiUser = getUserManager().getUserFromUserNameAndDomain(username, domain);
            if (jndiUser != null) {
				vector.addElement(jndiUser);
            } else {
              LOG.debug("JNDIMappedUserQuery.makeJNDIUserSet: username(" +
			  username + ") domain(" + domain + ") not found in LDAP, run jndicleanupsql.bat to remove it from SQL");
            }
	}
        // Closed only on this path, after the last row has been read.
        SQLQuery.close();
        return new VectorUserSet(vector);	
  }
 
/**
 * Retrieves all users of the mapped SQL user manager, wrapped in a JNDIMappedSQLUserSet.
 * 
 * @return UserSet
 */
	
public UserSet getAllSqlUsers() {
  	// Builds a fresh SQL query instead of using getSQLQuery, so sort settings made on this query
  	// do not affect this result.
  	JNDIMappedUserManager userManager = (JNDIMappedUserManager) getUserManager();
    UserManager SqlUserManager = userManager.getMappedUserManager();
    UserSet rawUserSet = SqlUserManager.createQuery().getAllUsers();
    return new JNDIMappedSQLUserSet(rawUserSet,userManager);
  }
  
}
