package com.ixrotia.users.jndiusermanager.jndimappedusermanager;

import com.ixrotia.common.StringUtils;
import com.ixrotia.entity.implementations.usermanagement.legacy.LegacyUMUniqueIDFactory;
import com.ixrotia.services.ServiceConfig;
import com.ixrotia.users.User;
import com.ixrotia.users.UserManager;
import com.ixrotia.users.UserQuery;
import com.ixrotia.users.UserSet;
import com.ixrotia.users.generic.GenericUser;
import com.ixrotia.users.jndiusermanager.JNDIDictionary;
import com.ixrotia.users.jndiusermanager.JNDIUserManager;
import com.ixrotia.users.sqlusermanager.SQLUserManager;
import com.garderen.portal.log.LogWrapper;

import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;

/**
 * This class enhances the JNDIUserManager to also have a local instance of
 * SqlUserManager and to map fields between the JndiUser and SqlUser.
 */
public class JNDIMappedUserManager extends JNDIUserManager {

   /**
    * The logger's class is looked up by name once and cached in jndiMappedUserManagerClass. If the
    * lookup fails, loadClass throws NoClassDefFoundError, so loading this class fails rather than
    * building a logger for a null class.
    */
   private static final LogWrapper LOG = new LogWrapper(JNDIMappedUserManager.jndiMappedUserManagerClass == null ? JNDIMappedUserManager.jndiMappedUserManagerClass = JNDIMappedUserManager.loadClass("com.ixrotia.users.jndiusermanager.jndimappedusermanager.JNDIMappedUserManager") : JNDIMappedUserManager.jndiMappedUserManagerClass, "com.ixrotia.users.jndiusermanager.jndimappedusermanager");
   
   /**
    * Name of this service implementation.
    */
   public static final String SERVICE_NAME = "Vignette JNDIMappedUserManager for LDAP";
   
   /** SQL user manager used to handle mapping fields */
   private SQLUserManager mappedManager = null;
   
   /** cached class of this manager, used for the logger */
   static Class jndiMappedUserManagerClass;
   
   /**
    * Initialize the service.
    *
    * @param config ServiceConfig - service establishment parameters.
    */
   public void init(ServiceConfig config) {
      super.init(config);
      // The SQL manager survives repeated init calls, so the same instance serves all mapping
      // lookups.
      if (mappedManager == null) {
         mappedManager = new SQLUserManager();
      }
   }

   /**
    * Returns the <strong>service name</strong> of this implementation.
    *
    * @return Name of the service.
    */
   public String getName() {
      return JNDIMappedUserManager.SERVICE_NAME;
   }

   /**
    * Returns an instance of <code>com.ixrotia.users.UserQuery</code>.
    *
    * @return UserQuery query with which to initiate a search.
    */
   public UserQuery createQuery() {
      return new JNDIMappedUserQuery(this);
   }
   
   public UserManager getMappedUserManager() {
      return mappedManager;
   }
   
   /**
    * creates new user based upon login info.
    * only creates if login is successfull.
    * doesn't create lcoal mapping yet.
    *
    * @param userName - username use to login
    * @param password - password use to login (not saved)
    * @param domain - domain if use to login
    *
    * @return created user, if any
    */
   public User createUser(String userName, String password, String domain) {
      // A blank or whitespace-only name returns null before the directory is contacted.
      if (StringUtils.isEmptyIgnoreWhitespace(userName)) {
         return(null);
      }
      try { 
         JNDIMappedUser user = new JNDIMappedUser(userName, password, domain, this);
         return(user);
      } catch (NameAlreadyBoundException e) {
         JNDIMappedUserManager.LOG.info("JNDIMappedUserManager.createUser: user exists with username " + userName);
      } catch (NoPermissionException e) {
         JNDIMappedUserManager.LOG.info("JNDIMappedUserManager.createUser: no permission to create user");
      } catch (NamingException ne) {
         JNDIMappedUserManager.LOG.error("JNDIMappedUserManager.createUser:", ne);
      }
      return(null);
   }

   /**
    * creates new user based upon login info.
    * only creates if login is successfull.
    * doesn't create lcoal mapping yet.
    *
    * @param userName - username use to login
    * @param password - password use to login (not saved)
    *
    * @return created user, if any
    */
   public User createUser(String userName, String password) {
      return(createUser(userName, password, null));
   }

   /**
    * Search for the user by a key-value pair attribute and value.
    *
    * @param searchKey The attribute which we are searching upon.
    * @param searchValue The value of the attribute.
    *
    * @return UserSet a set in which the search results are to be kept
    */
   public UserSet search(String searchKey, String searchValue) {
      // Searches run through the mapped query, not directly against SQL.
      JNDIMappedUserQuery query = (JNDIMappedUserQuery)this.createQuery();

      UserSet users = query.getUsersByField(searchKey, searchValue);
      return(users);
   }

   /**
    * Retrieves the User object associated with the userID passed in.
    *
    * @param userID the ID of a User stored in the UserManager
    *
    * @return User object with the specified ID
    */
   public User getUserFromID(int userID) {
      // -1 is the "no ID" value, so it is rejected before any SQL query.
      if (userID == -1) {
         return(null);
      }

      User user = null;
      // The ID is resolved in SQL, then the user is reloaded from the directory by name and
      // domain. A SQL row with no directory entry yields null.
      com.ixrotia.users.User localUser = mappedManager.getUserFromID(userID);
      if(localUser != null) {
         user = getUserFromLocalEntry(localUser);
      }
      return(user);
   }

   /**
    * Retrieves the User object associated with the uniqueID passed in.
    *
    * @param uniqueID the uniqueID of a User stored in the UserManager
    *
    * @return User object with the specified ID
    */
   public User getUserFromUniqueID(String uniqueID) {

      if (uniqueID == null || uniqueID.length() == 0) {
         return(null);
      }

      User user = null;
      com.ixrotia.users.User localUser = mappedManager.getUserFromUniqueID(uniqueID);
      if(localUser != null) {
         user = getUserFromLocalEntry(localUser);
      }
      return(user);
   }

   /**
    * Retrieves the User object associated with the userName passed in.
    * will grab first match if duplicate users across realms.
    *
    * @param userName the userName of a User stored in the UserManager
    *
    * @return User object with the specified userName
    */
   public User getUserFromUserName(String userName) {
      return(getUserFromUserNameAndDomain(userName, null));
   }


   /**
    * Retrieves the User object associated with the userName  and domain passed in.
    *
    * @param userName the userName of a User stored in the UserManager
    * @param domain the domain of a User stored in the UserManager
    *
    * @return User object with the specified userName
    */
   public User getUserFromUserNameAndDomain(String userName, String domain) {
      if(userName == null || userName.length() == 0) {
         return(null);
      }
      
      JNDIMappedUserQuery query = (JNDIMappedUserQuery)this.createQuery();
      UserSet users;
      if (domain != null) {
         users = query.getUsersByField(JNDIDictionary.getLookupAttribute(),userName, domain);
      } else {
         users = query.getUsersByField(JNDIDictionary.getLookupAttribute(),userName);
      }
      
      User user = getFirstUser(users, domain);
      
      // The result set is released once the first user is taken, whether or not one matched.
      if (users != null) {
         users.close();
      }
      
      if (user != null) {
         // Passing false fetches the SQL fields but never creates a row for a directory user that
         // has none.
         fetchLocalMapping((JNDIMappedUser)user, false);
      }
      
      return(user);
   }

   /**
    * Retrieves the User object associated with the RDN passed in.
    * will grab first match if duplicate users across realms.
    *
    * @param rdn the rdn of a User stored in the UserManager
    *
    * @return User object with the specified rdn
    */
   public User getUserFromRdn(String rdn) {
      return(getUserFromRdn(rdn, null));
   }


   /**
    * Retrieves the User object associated with the RDN  and domain passed in.
    *
    * @param rdn the RDN of a User stored in the UserManager
    * @param domain the domain of a User stored in the UserManager
    *
    * @return User object with the specified userName
    */
   public User getUserFromRdn(String rdn, String domain) {
      if(rdn == null || rdn.length() == 0) {
         return(null);
      }

      JNDIMappedUserQuery query = (JNDIMappedUserQuery)this.createQuery();
      UserSet users;
      if (domain != null) {
         users = query.getUsersByField(JNDIDictionary.getRDNAttribute(),rdn, domain);
      } else {
         users = query.getUsersByField(JNDIDictionary.getRDNAttribute(),rdn);
      }

      User user = getFirstUser(users, domain);
      
      if (users != null) {
         users.close();
      }
      
      if (user != null) {
         fetchLocalMapping((JNDIMappedUser)user, false);
      }
      
      return(user);
   }


   /**
    * gets admin users
    */
   public UserSet getAdminUsers() {
      UserSet userSet = null;
      userSet = createQuery().getAdminUsers();
      return(userSet);
   }

   /**
    * gets LDAP user for given SQL user
    */
   protected User getUserFromLocalEntry(User localUser) {
      String username = localUser.getUserName();
      String domain = localUser.getDomain();
      // With user filtering off, the lookup is by name only and takes the first match across
      // realms.
      if (! JNDIDictionary.getFilterUser()) {
         domain = null;
      }
      
      //get jndi user for id
      JNDIMappedUser jndiUser = (JNDIMappedUser)getUserFromUserNameAndDomain(username, domain);
      // A SQL row whose user is gone from the directory is reported and ignored here, not deleted.
      if (jndiUser == null) {
         JNDIMappedUserManager.LOG.error("JNDIMappedUserManager.getUserFromLocalEntry: username(" + username
               + ") domain(" + domain + ") not found in LDAP, run jndicleanupsql.bat to remove it from SQL");
         return(null);
      }
      
      return(jndiUser);
   }

   /**
    * gets local SQL mapping for user
    *
    * @param user user.
    * @param okToCreate if true creates user if local mapped user not found
    */
   public void fetchLocalMapping(JNDIMappedUser user, boolean okToCreate) {
      if (user == null) {
         JNDIMappedUserManager.LOG.error("JNDIMappedUserManager.fetchLocalMapping: null user");
         return;
      }
      
      String userName = user.directGetUserName();
      if (userName == null) {
         return;
      }
      
      String msg = "JNDIMappedUserManager.fetchLocalMapping: user(" + userName + ") isNew(" + user.isNewUser() + ")";
      // An ID other than -1 means the SQL mapping is already on this user, so it is not looked up
      // again. A user with ID -1 goes through the whole lookup on every call.
      if (user.directGetID() != -1) {
         return;
      }
      
      // The lowercased context is what is passed both to getRealmID and, as the fallback domain,
      // to getUserFromSQL. saveToLocalMapping lowercases it the same way so both methods find the
      // same row.
      String userContext = user.getUserContext().toLowerCase();
      String userDomain = JNDIDictionary.getRealmID(userContext);
            
      // When no realm is found for the context, nothing is loaded from SQL and the user keeps ID
      // -1.
      if (userDomain == null) {
         JNDIMappedUserManager.LOG.error("JNDIMappedUserManager.fetchLocalMapping: null userDomain, something is wrong");
         return;
      }
      
      if (JNDIUserManager.debug) {
         if (! userDomain.equalsIgnoreCase(user.getDomain())) {
            JNDIMappedUserManager.LOG.debug(msg + " domain(" + user.getDomain() + ") mapped domain(" + userDomain + ") userContext (" + userContext + ")");
         }
      }
      
      JNDIMappedUserManager.LOG.debug(msg + " getting user from SQL");
      com.ixrotia.users.User localUser = getUserFromSQL(userName, userContext, userDomain);
      if (localUser == null) {
         // Plain lookups pass false, so reading a user never creates a SQL row. Only a caller
         // passing true can create one.
         if (! okToCreate) {
            return;
         }
         
         //create user locally if not found
         localUser = mappedManager.createUser(userName, "");
         if (localUser == null) {
            JNDIMappedUserManager.LOG.debug(msg + " SQL create failed");
            return;
         }
         
         String mappedDomain = userDomain;
         localUser.setDomain(mappedDomain);
         
         // The unique ID is derived from the directory user and must be set before save, so the
         // stored row carries it from the start.
         String uniqueID = LegacyUMUniqueIDFactory.makeUID(user);
         ((GenericUser)localUser).setUniqueID(uniqueID);
         
         boolean ret = localUser.save();
         JNDIMappedUserManager.LOG.debug(msg + " created user in SQL with domain(" + mappedDomain + ") return " + ret);
      }
      
      JNDIMappedUserManager.LOG.debug(msg + " loading Vignette Portal fields from SQL");
      
      //map uneditable fields
      user.setID(localUser.getID());
      user.setUniqueID(localUser.getUniqueID());
      user.setType(SQLUserManager.getTypeForUser(localUser));
      user.setAlternateDomain(localUser.getAlternateDomain());
      user.setCountry(localUser.getCountry());
      user.setCreatedDate(localUser.getCreatedDate());
      user.setDOB(localUser.getDOB());
      // A domain already set on the directory user is kept. The SQL domain only fills in a missing
      // one.
      if (user.getDomain() == null) {
         user.setDomain(localUser.getDomain());
      }
      user.setEmployer(localUser.getEmployer());
      user.setGender(localUser.getGender());
      user.setMidName(localUser.getMidName());
      user.setOwnerID(localUser.getOwnerID());
      user.setPrimaryGroupID(localUser.getPrimaryGroupID());
      user.setTimeZone(localUser.getTimeZone());
   }
   
   /*
    * sets standard fields
    */
   private void setStandardFields(JNDIMappedUser user, User localUser) {
      JNDIMappedUserManager.LOG.debug("JNDIMappedUserManager.setStandardFields:");
      //map creatable and editable fields
      localUser.setAddress1(user.getAddress1());
      localUser.setAddress2(user.getAddress2());
      localUser.setCity(user.getCity());
      localUser.setDayPhone(user.getDayPhone());
      localUser.setEmail(user.getEmail());
      localUser.setFirstName(user.getFirstName());
      localUser.setFax(user.getFax());
      localUser.setLanguage(user.getLanguage());
      localUser.setLastName(user.getLastName());
      localUser.setMobilePhone(user.getMobilePhone());
      localUser.setNightPhone(user.getNightPhone());
      localUser.setState(user.getState());
      localUser.setZipCode(user.getZipCode());
   }
   
   /**
    * Writes the new new attributes to the local mapping table.
    */
   public boolean saveToLocalMapping(JNDIMappedUser user, boolean okToCreate) {
      boolean createdInSQL = false;
      
      String userName = user.directGetUserName();
      String msg = "JNDIMappedUserManager.saveToLocalMapping: user(" + userName + ") isNew(" + user.isNewUser() + ")";
      JNDIMappedUserManager.LOG.debug(msg);
      
      //determine userContex & jndiDomainID
      String userContext = user.getUserContext().toLowerCase();
      String userDomain = JNDIDictionary.getRealmID(userContext);
      if (userDomain == null) {
         JNDIMappedUserManager.LOG.error("JNDIMappedUserManager.saveToLocalMapping: null userDomain, something is wrong");
         return(false);
      }
      if (JNDIUserManager.debug) {
         if (! userDomain.equalsIgnoreCase(user.getDomain())) {
            JNDIMappedUserManager.LOG.debug(msg + " domain(" + user.getDomain() + ") mapped domain(" + userDomain + ") userContext (" + userContext + ")");
         }
      }
      
      //get local mapping
      User localUser = getUserFromSQL(userName, userContext, userDomain);
      if (localUser == null) {
         if (! okToCreate) {
            return(false);
         }
         
         
         //create user locally if not found
         localUser = mappedManager.createUser(userName, "");
         if (localUser == null) {
            JNDIMappedUserManager.LOG.debug(msg + " SQL create failed");
            return(false);
         }
         
         // This flag marks a new row, so its IDs are copied back onto the user only after a
         // successful save.
         createdInSQL = true;
         
         String uniqueID = LegacyUMUniqueIDFactory.makeUID(user);
         ((GenericUser)localUser).setUniqueID(uniqueID);
      }
      
      //map user fields to SQL user
      SQLUserManager.setTypeOnUser(localUser, user.directGetType());
      localUser.setAlternateDomain(user.getAlternateDomain());
      localUser.setCountry(user.getCountry());
      localUser.setCreatedDate(user.getCreatedDate());
      localUser.setDOB(user.getDOB());
      //store user domain mapped to realm
      localUser.setDomain(userDomain);
      localUser.setEmployer(user.getEmployer());
      localUser.setGender(user.getGender());
      localUser.setMidName(user.getMidName());
      localUser.setOwnerID(user.getOwnerID());
      localUser.setPrimaryGroupID(user.getPrimaryGroupID());
      localUser.setTimeZone(user.getTimeZone());
      // Standard fields are copied only when the setting is exactly "true". The comparison is
      // case-sensitive.
      if (JNDIDictionary.getUserSynchSql().equals("true")) {
         setStandardFields(user, localUser);
      }
      
      //save
      boolean ret = localUser.save();
      if (! ret) {
         JNDIMappedUserManager.LOG.debug(msg + " save to SQL failed");
      } else if (createdInSQL) {
         JNDIMappedUserManager.LOG.debug(msg + " created user in SQL with domain(" + userContext + ")");
         // Existing rows keep the IDs already on the user. A failed save copies nothing back.
         user.setUniqueID(localUser.getUniqueID());
         user.setID(localUser.getID());
      } else {
         JNDIMappedUserManager.LOG.debug(msg + " saved user in SQL");
      }
      return(ret);
   }
   
   /**
    * grabs user from SQL based upon username and domain/userContext and jndiDomainID
    */
   private com.ixrotia.users.User getUserFromSQL(String username, String userContext, String jndiDomainID) {
      com.ixrotia.users.User sqlUser = null;
      if (JNDIDictionary.getFilterUser()) {
         // The stored domain may be either the realm ID or the user context, so both are tried,
         // realm ID first. If neither matches, null is returned and the caller treats the user as
         // unmapped.
         sqlUser = mappedManager.getUserFromUserNameAndDomain(username, jndiDomainID); //will be jndiDomainID if store uses it
         if (sqlUser == null) {
            sqlUser = mappedManager.getUserFromUserNameAndDomain(username, userContext); //will be userContext if store uses it
         }
         if (sqlUser == null) {
            JNDIMappedUserManager.LOG.debug("JNDIMappedUserManager.getUserFromSQL(): skip user(" + username + ") because domain doesn't match userContext(" + userContext + ") or userDomain(" + jndiDomainID + ")");
         }
      } else {
         // Without user filtering the domain is ignored, and the name alone selects the SQL row.
         sqlUser = mappedManager.getUserFromUserName(username);
      }
      return(sqlUser);
   }

   /**
    * Remove users from SQL if user isn't found in LDAP
    * @param echo if true also reports users that are kept in SQL
    */
   public void cleanupSQLUsers(boolean echo) {
      com.ixrotia.users.UserSet sqlUserSet = mappedManager.createQuery().getAllUsers();
      // Every SQL user is checked against the directory. Any that is not found is deleted, so a
      // wrong filter setting or an unreachable directory can remove many rows.
      while (sqlUserSet.next()) {
         com.ixrotia.users.User sqlUser = sqlUserSet.getUser();
         String username = sqlUser.getUserName();
         String domain = sqlUser.getDomain();
         String saveDomain = domain;
         // The same rule applies here. saveDomain keeps the stored value so the messages still
         // show it.
         if (! JNDIDictionary.getFilterUser()) {
            domain = null;
         }
         
         //get jndi user for id
         com.ixrotia.users.User jndiUser = getUserFromUserNameAndDomain(username, domain);
         if (jndiUser == null) {
            sqlUser.delete();
            String msg = " User(" + username + ") domain(" + saveDomain + ") not found in LDAP, deleted from SQL";
            JNDIMappedUserManager.LOG.info("cleanupSQLUsers:" + msg);
            System.out.println(msg);
         } else if (echo) {
            String msg = " User(" + username + ") domain(" + saveDomain + ") found in LDAP, leave in SQL";
            JNDIMappedUserManager.LOG.info("cleanupSQLUsers:" + msg);
            System.out.println(msg);
         }
      }
      sqlUserSet.close();
   }
   
   /*
    * loads class
    */
   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      }
      catch (ClassNotFoundException classnotfoundexception) {
         // A static field initializer cannot throw the checked ClassNotFoundException, so it is
         // rethrown as an Error.
         throw new NoClassDefFoundError(classnotfoundexception.getMessage());
      }
   }
}
