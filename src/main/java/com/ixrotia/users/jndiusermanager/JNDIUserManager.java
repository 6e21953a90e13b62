package com.ixrotia.users.jndiusermanager;

import com.ixrotia.common.NotImplementedException;
import com.ixrotia.common.StringUtils;
import com.ixrotia.jndi.ContextPool;
import com.ixrotia.jndi.ContextPoolManager;
import com.ixrotia.jndi.ContextPoolService;
import com.ixrotia.jndi.JNDIUtils;
import com.ixrotia.jndi.TimeoutException;
import com.ixrotia.services.ServiceConfig;
import com.ixrotia.users.User;
import com.ixrotia.users.UserManager;
import com.ixrotia.users.UserQuery;
import com.ixrotia.users.UserSet;
import com.ixrotia.users.jndiusermanager.tools.JNDITest;
import com.ixrotia.users.sqlusermanager.SQLUserManager;
import com.garderen.portal.log.LogWrapper;

import java.util.Date;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;

public class JNDIUserManager extends UserManager {

	/*------------------------- private static constants -------------------------*/
	private static final com.garderen.portal.log.LogWrapper LOG = new com.garderen.portal.log.LogWrapper(JNDIUserManager.jndiUserManagerClass == null ? (JNDIUserManager.jndiUserManagerClass = classForName("com.ixrotia.users.jndiusermanager.JNDIUserManager")) : JNDIUserManager.jndiUserManagerClass, "com.ixrotia.users.jndiusermanager");
	
	/*-------------------------public static constants -------------------------*/
	/**
	 *	Read-only manager type.
	 */
	public static final int MANAGER_TYPE_READ_ONLY = 0;
	/**
	 * 	Mixed manager type.
	 */
	public static final int MANAGER_TYPE_MIXED = 1;
	/**
	 *  Full JNDI manager type.
	 */
	public static final int MANAGER_TYPE_FULL_JNDI = 2;

	/*-------------------------public static final string constants -------------------------*/
	/**
	 *	The name of this service.
	 */
	public static final String SERVICE_NAME = "Vignette JNDIUserManager for LDAP";
	
	/*-------------------------public static variables -------------------------*/
	/**
	 * Whether this UserManager reports support for guest users.
	 */
	public static boolean SUPPORTS_GUEST_USERS = false;
	/*-------------------------protected variables -------------------------*/
	/** The sqlManager for the internal datastore */
	protected SQLUserManager sqlManager = null;
	/** The general purpose context pool for user queries */
	protected ContextPool contextPool = null;
	/** The context pool for writing to user information */
	protected ContextPool writeContextPool = null;
	/**
	 * If debug is "true", the time taken to retrieve a Context from the pool is logged.
	 */
	protected static final boolean debug = JNDIDictionary.getDebug().equals("true");

	/*-------------------------private variables -------------------------*/
	/**
	 * Cached base DN of the directory, lowercased.
	 */
	private String baseDN;

	/*-------------------------initialization -------------------------*/
	public void init(ServiceConfig svcCfg) {
		// The base class is initialized before any pool or SQL store is set up here.
		super.init(svcCfg);
		// SQL user storage for the predefined users
		sqlManager = new SQLUserManager();
		String contextpoolName = JNDIDictionary.getContextpool();
		// The name "default" matches in any case and selects the shared default pool instead of a
		// named one.
		if(contextpoolName.equalsIgnoreCase("default")) {
			contextPool = ContextPoolManager.getDefaultPool();
		} else {
			contextPool = ContextPoolManager.getPool(contextpoolName);
		}
    
        contextpoolName = JNDIDictionary.getWriteContextpool();
        if(contextpoolName.equalsIgnoreCase("default")) {
            writeContextPool = ContextPoolManager.getDefaultPool();
        } else {
            writeContextPool = ContextPoolManager.getPool(contextpoolName);
        }
        
		// Called for its initialization side effects; the result is not used here.
		JNDIDictionary.getUserContexts(); 
		// if we are running tests, then don't call getNumUsers yet;
		// if not running tests, start a thread to call getNumUsers
		if (JNDITest.isRunning()) {
			JNDIUserManager.LOG.debug("JNDIUserManager.init: skip calling getNumUsers()");
		}else{
			// getNumUsers runs in the background so init does not wait on a directory count; its
			// result is discarded, and the thread may still be running after init returns.
			JNDIUserManager.LOG.debug("JNDIUserManager.init: call getNumUsers() in a thread");
			(new NumUsersThread(this)).start();
		}
	}

	/*-------------------------public overridden UserManager  methods -------------------------*/
	/**
	 * The name of the User Manager
	 * 
	 * @return  The name of the User Manager, used to refer to a UserManager
	 */
	public String getName() {
		return SERVICE_NAME;
	}

	/**
	 * Instantiates a query
	 * 
	 * @return	A JNDIUserQuery for this UserManager.
	 */
	public UserQuery createQuery() {
		return new JNDIUserQuery(this);
	}
	
	/**
	 * Whether it's possible to add/edit users and groups through it
	 * 
	 * @return -1 to signify that this UserManager is a master manager, i.e. hybrid, 
	 */
	public int getAccessType() {
		// -1 marks a master (hybrid) manager rather than a read-only or full-access one.
		return -1;
	}

	/*-------------------------public JNDIUserManager methods -------------------------*/
	public DirContext getContext() throws NamingException, TimeoutException {
		return getContext(contextPool);
	}
	
	public DirContext getWriteContext() throws NamingException, TimeoutException {
		return getContext(writeContextPool);
	}

	/**
	 * Returns the base Distinguished Name for the jndi server
	 * @return baseDN (e.g. "dc=myldap")
	 */	
	public String getBaseDN() {

		// The baseDN is cached after the first lookup, so later changes on the server are not reflected.
		if(baseDN == null) {
			// If the lookup fails, baseDN stays null and null is returned, so the next call tries
			// again.
			try {
				DirContext dc = getContext(contextPool);			
				// Stored lowercased, so callers comparing DNs against it must lowercase their side
				// too.
				baseDN = dc.getNameInNamespace().toLowerCase();
				closeContext(dc);
			} catch (Exception e) {
				JNDIUserManager.LOG.error("JNDIUserManager.getBaseDN: error getting baseDN");			
			}
		}
		return baseDN;
	}
	
	/**
	 * Returns a Context from the pool specified.
	 * 
	 * @return The DirContext of the corresponding User Manager/context pool
	 * @throws NamingException if there is an error retrieving a context from the pool	
	 * @throws TimeoutException if there is an error retrieving a context from the pool	
	 */
	public DirContext getContext(ContextPool cp) throws NamingException, TimeoutException {
		// The debug flag is read once when the class loads and matches only the exact lowercase
		// string "true".
		long isTimed = -1L, isTimedEnd = -1L;
		DirContext cnxt = null;
		try {
			// profile performance, and see the time taken to retrieve Context
      if (debug && JNDIUserManager.LOG.willLogAtLevel(LogWrapper.DEBUG))
				isTimed = System.currentTimeMillis();
			cnxt = (DirContext)cp.getContext();
			// A null context is only logged and is returned to the caller as null, so callers must
			// check for it.
			if(cnxt == null) {
				JNDIUserManager.LOG.error("JNDIUserManager.getContext: failed to retrieve a Context from the pool.");
			} else {
				// Ensure the controls of the context are initially set
				LdapContext lCtx = (LdapContext) cnxt;
				// Pooled contexts are reused, so request controls left by an earlier borrower
				// would otherwise apply to this caller's operations; every context handed out
				// starts with an empty control list. A context from the pool that is not an
				// LdapContext fails here with a ClassCastException.
				lCtx.setRequestControls(new Control[0]);
			}
			if (debug && JNDIUserManager.LOG.willLogAtLevel(LogWrapper.DEBUG)) {
				isTimedEnd = System.currentTimeMillis();
			}
		} catch(TimeoutException toe) {
			JNDIUserManager.LOG.error("JNDIUserManager.getContext: pool is unable to retrieve a context in given time.", toe);
			throw toe;
		} catch(NamingException e) {
			JNDIUserManager.LOG.error("JNDIUserManager.getContext: error occurred while retrieving a context from the pool.", e);
			throw e;
		} finally {      
			// Runs on success and on failure, so with debug on, the time until a failure is logged
			// as well. When timing is off, isTimed keeps its -1 sentinel and nothing is logged.
			if (debug && JNDIUserManager.LOG.willLogAtLevel(LogWrapper.DEBUG)) {
				isTimedEnd = System.currentTimeMillis();
				JNDIUserManager.LOG.debug(new StringBuffer().append("JNDIUserManager.getContext: took ").append(isTimedEnd - isTimed).append(" ms").toString());
			}      
		}
		return cnxt;
	}
	
	/**
	 * Returns the Properties for the Environment of the Provider of this manager.
         * 
	 * @return Properties
	 */ 
	public Hashtable getProviderProperties() {
		return ContextPoolService.getProviderProperties();
	}
	/**
	 * Creates a User with a specific domain
	 * 
	 * @param userName
	 * @param password
	 * @param domain
	 * @return The User with the given username, password and domain.
	 */
	public User createUser(String userName, String password, String domain) {
		// A null, empty or whitespace-only name returns null without contacting the directory.
		if (StringUtils.isEmptyIgnoreWhitespace(userName)) 
      return null;
	
		try {
			// An existing name, missing permission and other naming errors all give null, so
			// callers cannot tell these cases apart from the return value alone.
			return new JNDIUser(userName, password, domain, this);
		} catch (NameAlreadyBoundException e) {
			JNDIUserManager.LOG.info(new StringBuffer().append("JNDIUserManager.createUser: user exists with username ").append(userName).toString());
		} catch (NoPermissionException e) {
			JNDIUserManager.LOG.info("JNDIUserManager.createUser: no permission to create user");
		} catch (NamingException e) {
			JNDIUserManager.LOG.error("JNDIUserManager.createUser:", e);
		}
		return null;
	}

	/**
	 * Creates a User 
	 * 
	 * @param userName
	 * @param password
	 * @return The User with the given username and password.
	 */
	public User createUser(String userName, String password) {
		return createUser(userName, password, null);
	}

	/**
	 * This method retrieve all users from the JndiUserManager
	 * 
	 * @return the users
	 */
	public UserSet getAllUsers() {
		return createQuery().getAllUsers();
	}

	/**
	 * Retrieves the number of users managed by the Manager
	 * 
	 * @return The number of users in the user store
	 */
	public int getNumUsers() {
		return createQuery().getNumUsers();
	}

	/**
	 * Validate a password
	 * 
	 * @param user
	 * @param password
	 * @return	true if the user is validated, false otherwise
	 */
	public boolean validatePassword(User user, String password) {
		return user.validatePassword(password);
	}

	/**
	 * Validate a password for a given user and domain. Not implemented.
	 * 
	 * @param user
	 * @param password
	 * @param domain
	 * @return never returns normally
	 */
	public boolean validateDomainPassword(User user, String password, String domain) {
		throw new NotImplementedException();
	}

	/**
         * Validate an username against the system. Not implemented.
         * 
	 * @param username
	 * @param password
	 * @param domain
	 * @return never returns normally
	 */
	public boolean authenticate(String username, String password, String domain) {
		throw new NotImplementedException();
	}

	/**
	 * Search for a User with the given attribute/value pair
	 * 
	 * @param searchKey
	 * @param searchValue
	 * @return The UserSet of all queried users
	 */
	public UserSet search(String searchKey, String searchValue) {
		JNDIUserQuery q = (JNDIUserQuery) createQuery();
		return q.getUsersByField(searchKey, searchValue);
	}
    
	/**
	 * Returns the first user in the UserSet
         * 
	 * @param userSet
	 * @return The first user in this UserSet
	 */
	public User getFirstUser(UserSet userSet) {
		// Advances the set by one row. The caller still owns the set and must close it.
		if (userSet != null && userSet.next())
			return userSet.getUser();
		else
			return null;
	}

	/**
	 * Returns the first user in the UserSet
	 * 
	 * @param userSet
	 * @param domain
	 * @return The first user in this UserSet
	 */
	public User getFirstUser(UserSet userSet, String domain) {
		// Works only with a JNDIUserSet; any other UserSet implementation throws a
		// ClassCastException.
		if (userSet != null && userSet.next())
			return ((JNDIUserSet) userSet).getUser(domain);
		else
			return null;
	}

	/**
	 * Get the User with the given ID
	 * 
	 * @param userID
	 * @return	The User with the given ID
	 */
	public User getUserFromID(int userID) {
		// An ID of -1 never matches a user. Other IDs are searched as decimal text, for example 42
		// becomes "42" against the attribute mapped for "portaluid".
		if (userID == -1) 
      return null;
		User user = null;

		JNDIUserQuery q = (JNDIUserQuery) createQuery();
		UserSet us = q.getUsersByField(JNDIDictionary.getUserAttribute("portaluid"), String.valueOf(userID));
		user = getFirstUser(us);
		// The set is closed only after its first user has been taken out.
		if (us != null) 
      us.close();
		return user;
	}

	/**
	 * Get the User with the given uuid
	 * 
	 * @param uniqueID
	 * @return	The User with the given uuid
	 */
	public User getUserFromUniqueID(String uniqueID) {
		// Only null and the empty string are rejected; a whitespace-only ID is still searched.
		if(uniqueID==null || uniqueID.length()==0)
		return null;

		User user = null;			
			
		JNDIUserQuery q = (JNDIUserQuery) createQuery();
		UserSet us = q.getUsersByField(JNDIDictionary.getUserAttribute("uniqueid"), String.valueOf(uniqueID));
		user = getFirstUser(us);
		if (us != null) 
		us.close();	
		return user;
	}
	/**
	 * Returns a collection of User objects that indicates
	 * who the administrators of this service are
	 * 
	 * @return	The admin users
	 */
	public UserSet getAdminUsers() {
		return createQuery().getAdminUsers();
	}

	/**
	 * Returns an attribute with all administrators in this domain 
	 * 
	 * @return All administrator DNs
	 */
	public javax.naming.directory.Attribute getAdminDNs() throws NamingException {
    
		// Search the admin context subtree for the admin search attribute
		SearchControls ctls = new SearchControls();
		ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		String[] sa = {JNDIDictionary.getAdminSearchAttribute()};
		ctls.setReturningAttributes(sa);
		DirContext dc = null;
		// Decides how the context is returned in finally: a context that saw a timeout or naming
		// error goes back through closeBadContext so it is not lent out again as healthy.
		boolean isBadContext = false;
		try {
			dc = getContext();
			NamingEnumeration ne = JNDIUtils.search(dc,"", JNDIDictionary.getAdminContext(), ctls);
			// A BasicAttribute built this way is unordered, and add() ignores a value it already
			// holds. A DN that appears under several search results is therefore kept once; for
			// example, two results each holding the same DN give an attribute of size 1.
			BasicAttribute ba = new BasicAttribute(JNDIDictionary.getAdminSearchAttribute());
			while (ne.hasMore()) {		
				SearchResult sr = (SearchResult)ne.next();
				Attributes attrs = sr.getAttributes();
				Attribute attr = attrs.get(JNDIDictionary.getAdminSearchAttribute());
				if ((null != attr) && (attr.size()>=1)) {
					for (int j=0; j<attr.size(); j++) {
						ba.add(attr.get(j));
					}
				}
			}
			// No matching entries gives an empty attribute; null is returned only when the lookup
			// itself failed.
			return ba;
		} catch(TimeoutException toe) {
			isBadContext = true;
			JNDIUserManager.LOG.error("JNDIUserManager.getAdminDNs: error occurred while retrieving admin DNs", toe);
			return null;
		} catch (NamingException ne) {
			isBadContext = true;
			JNDIUserManager.LOG.error("JNDIUserManager.getAdminDNs: error occurred while retrieving admin DNs", ne);
			return null;
		} finally {
			if(dc != null) {
				if(!isBadContext) {
					closeContext(dc);
				} else {
					closeBadContext(dc);
				}        
			}
		}
	}

	/**
	 * Returns the User with the given username.
	 * 
	 * Note that it returns the first User that is returned.
	 * 
	 * @param userName
	 * @return The User with the given username
	 */
	public User getUserFromUserName(String userName) {
		return getUserFromUserNameAndDomain(userName, null);
	}

	/**
	 * Returns the User with the given username and domain.
	 * 
	 * Note: it returns the first User that is returned.
	 * 
	 * @param userName
	 * @param domain
	 * @return The User with the given username and domain
	 */
	public User getUserFromUserNameAndDomain(String userName, String domain) {
		if (userName == null || userName.length() == 0) 
      return null;
		JNDIUserQuery q = (JNDIUserQuery) createQuery();
		UserSet us;
		// A null domain uses the search without a domain, and null is then passed on to
		// getFirstUser as the domain.
		if (domain != null) 
		us = q.getUsersByField(JNDIDictionary.getLookupAttribute(), userName, domain);
		else 
		us = q.getUsersByField(JNDIDictionary.getLookupAttribute(), userName);
		User user = getFirstUser(us, domain);
		if (us != null)  
      us.close();
		return user;
	}

	/**
	 * 
	 * @return The predefined Guest User class
	 */
	public User getGuestUser() {
		return sqlManager.getGuestUser();
	}

	/**
	 * 
	 * @return The predefined Guest Preview User
	 */
	public User getGuestPreviewUser() {
		return sqlManager.getGuestPreviewUser();
	}

	/**
	 * 
	 * @return The predefined Admin User 
	 */
	public User getDefaultUser() {
		return sqlManager.getDefaultUser();
	}

	/**
	 * 
	 * @return The predefined Admin Preview User
	 */
	public User getDefaultPreviewUser() {
		return sqlManager.getDefaultPreviewUser();
	}

	//------------------------- Search Methods -------------------------

	public UserSet retrieveUsersByLanguage(String language) {
		return createQuery().retrieveUsersByLanguage(language);
	}

	public UserSet retrieveUsersByAddress1(String address1) {
		return createQuery().retrieveUsersByAddress1(address1);
	}
 
	public UserSet retrieveUsersByAddress2(String address2) {
		return createQuery().retrieveUsersByAddress2(address2);
	}

	public UserSet retrieveUsersByCity(String city) {
		return createQuery().retrieveUsersByCity(city);
	}

	public UserSet retrieveUsersByState(String state) {
		return createQuery().retrieveUsersByState(state);
	}

	public UserSet retrieveUsersByCountry(String country) {
		return createQuery().retrieveUsersByCountry(country);
	}

	public UserSet retrieveUsersByZipCode(String zip_code) {
		return createQuery().retrieveUsersByZipCode(zip_code);
	}

	public UserSet retrieveUsersByEmployer(String employer) {
		// Employer is not searchable; all users are returned.
		return getAllUsers();
	}

	public UserSet retrieveUsersByDayPhone(String day_phone) {
		return createQuery().retrieveUsersByDayPhone(day_phone);
	}

	public UserSet retrieveUsersByNightPhone(String night_phone) {
		return createQuery().retrieveUsersByNightPhone(night_phone);
	}

	public UserSet retrieveUsersByFax(String fax) {
		return createQuery().retrieveUsersByFax(fax);
	}

	public UserSet retrieveUsersByFirstName(String first_name) {
		return createQuery().retrieveUsersByFirstName(first_name);
	}

	public UserSet retrieveUsersByMidName(String middle_name) {
		return createQuery().retrieveUsersByMidName(middle_name);
	}

	public UserSet retrieveUsersByLastName(String last_name) {
		return createQuery().retrieveUsersByLastName(last_name);
	}

	public UserSet retrieveUsersByEMail(String email_address) {
		return createQuery().retrieveUsersByEMail(email_address);
	}

	public UserSet retrieveUsersByCreatedDate(Date date) {
		return createQuery().retrieveUsersByCreatedDate(date);
	}

	public UserSet retrieveUsersByPrimaryGroup(int primaryGroup) {
		return createQuery().retrieveUsersByPrimaryGroup(primaryGroup);
	}

	public UserSet retrieveUsersByOwnerID(int owner) {
		return createQuery().retrieveUsersByOwnerID(owner);
	}
	
	public UserSet retrieveUsersByMultipleFields(String search_expression) {
		return createQuery().retrieveUsersByMultipleFields(search_expression);
	}

	/**
	 * Whether guest users are supported
	 */
	public boolean supportsGuestUsers() {
		// This is a public mutable static, so changing it affects every instance of this manager.
		return SUPPORTS_GUEST_USERS;
	}

	public boolean supportsAdd() {
		return true;
	}
	
	public void cleanUpAfterDeletedGroup(int groupID) {
		// Clear the primary group of users that belonged to the deleted group
		UserSet users = retrieveUsersByPrimaryGroup(groupID);
		if (users != null) {
		// Each user is saved on its own with primary group -1.
		while(users.next()) {
		User user = users.getUser();
		user.setPrimaryGroupID(-1);
		user.save();			
		}
		users.close();
		}			
	}
	/*-------------------------public JNDIUserManager methods -------------------------*/

	public void closeContext(Context cxt) {
		// A context must go back to the pool it came from: getContext contexts here,
		// getWriteContext contexts through closeWriteContext. The two pools are separate objects
		// unless both names resolve to the default pool.
		contextPool.returnContext(cxt);
	}
  
	public void closeBadContext(Context cxt) {
		contextPool.returnBadContext(cxt);
	}
	public void closeWriteContext(Context cxt) {
    writeContextPool.returnContext(cxt);
  }
  
  public void closeBadWriteContext(Context cxt) {
    writeContextPool.returnBadContext(cxt);
  }
  

 
	/*-------------------------static helper methods -------------------------*/
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException ce)
		{
			// Turns the checked exception into an Error so the lookup can be used inside a static
			// field initializer, where checked exceptions cannot be thrown.
			throw new NoClassDefFoundError(ce.getMessage());
		}
	}

	/*------------------------- package classes -------------------------*/
	/**
	 * Calls getNumUsers() on the manager in a separate thread.
	 */
	static class NumUsersThread extends Thread{
		private final JNDIUserManager manager;
		
		NumUsersThread(JNDIUserManager jum){
			manager = jum;
		}
		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
    public void run() {
    	// The count returned is dropped; only the call itself matters here.
    	manager.getNumUsers();
    }
	}
	/**
	 * The LOG initializer fills this field lazily. It must stay without an initializer: static
	 * initializers run in textual order, so an "= null" here would run after LOG's and reset the
	 * field.
	 */
	static Class jndiUserManagerClass;

} // public class JNDIUserManager extends UserManager
