/*
 * Builds authentication realms from an XML configuration file and sends account operations to each
 * realm's Authenticator. `init` checks the configured file path, then `initAuthentication` parses
 * the file with `AuthenticationHandler`. The handler fills `realmHolders` with one `RealmHolder`
 * per realm element, and `initAuthentication` turns each holder into a `Realm`, then picks the
 * default and SSO realms. Each public account method first rejects a null realm, then checks that
 * the realm lists the matching feature string, and only then calls the realm's Authenticator.
 * Feature and ID lookups are cached on first use, so they give correct results only once `init`
 * has filled `realms`.
 */
package com.ixrotia.authentication;

import com.ixrotia.authentication.autologin.AutoLoginManager;
import com.ixrotia.authentication.internal.AdminSetup;
import com.ixrotia.common.Installation;
import com.ixrotia.services.GenericService;
import com.ixrotia.services.ServiceConfig;
import com.ixrotia.services.ServiceManager;
import com.ixrotia.xml.sax.VAPDefaultHandler;
import com.garderen.portal.log.Log;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Runs as a `GenericService` that `ServiceManager` finds under the "authentication" service code;
 * the realm lists and caches below are shared by all callers of one instance.
 */
public class AuthenticationManager extends GenericService {
    
    //AuthenticationManager constants
    private static final java.lang.String SERVICE_INFO = "Portal Authentication Manager";
	private static final java.lang.String SERVICE_NAME = "Portal Authentication Manager";
	private static final java.lang.String SERVICE_DESCRIPTION = "Manages user authentication events.";
    /**
     * Key that `getDefaultAuthenticationManager` passes to `ServiceManager` to find the registered
     * instance.
     */
    private final static String AUTHENTICATION_SERVICE_CODE = "authentication";
    
    // Log categories
    private static final String LOG_AUTH = "com.ixrotia.security.authentication";
    /**
     * `LOG_AUTH` carries per-user events such as logins and account changes, while this category
     * carries configuration problems and unsupported-feature errors.
     */
    private static final String LOG_AUTHENTICATION = "com.ixrotia.authentication";
    
    private AutoLoginManager autoLoginMgr = null;
    /**
     * Realms in the order the configuration file declares them; that order decides which realm
     * `authenticate` tries first and which realm is the fallback default. `initAuthentication`
     * replaces it with an unmodifiable view once building ends.
     */
    private List realms = new ArrayList();
	/**
	 * Holds only the authenticators whose realm finished initialising; SSO-only realms add nothing
	 * here.
	 */
	private List authenticators = new ArrayList();
	
	/**
	 * Cache filled by `getRealmByID` on each successful lookup; IDs that match nothing are never
	 * stored.
	 */
	private Map realmsLookupByID = Collections.synchronizedMap(new HashMap());
	/**
	 * Maps a feature name such as "authenticate" to the unmodifiable list of realms supporting it,
	 * built once per feature by `getRealmsByFeature`.
	 */
	private Map realmsLookupByFeature = Collections.synchronizedMap(new HashMap());
	/**
	 * Filled by the SAX handler each time a realm element closes, then read once by
	 * `initAuthentication` to build `realms`.
	 */
	private List realmHolders = new ArrayList();
	
	/**
	 * First realm flagged as default, otherwise the first realm built; stays null when no realm
	 * could be created.
	 */
	private Realm defaultRealm;
	/**
	 * First realm whose `isSSO()` is true, or null when there is none.
	 */
	private Realm ssoRealm;
	
	/**
	 * Stays null until `init` runs to its end, and the realm-specific `authenticate` refuses every
	 * call while it is null.
	 */
	private AdminSetup adminSetup = null;
	
	/**
	 * Follows the same three-way check as the other account methods: a null realm, a realm without
	 * the "change-password" feature, or a call to the realm's authenticator.
	 */
	public void changePassword(String username, String newPassword, Realm realm) throws AuthenticationException {
	    if (realm == null) {
	        throw new AuthenticationException("Realm was null");
	    } else if (realm.supportsFeature("change-password")) {
    	    if (Log.willLogAtLevel(LogWrapper.INFO, LOG_AUTH)) 
    	            Log.info(this.getClass(), LOG_AUTH,
    	                    "AuthenticationManager.changePassword(String,String,Realm) : Changing " + username + "'s password in realm " + realm.getID());
    	    
    	    Authenticator auth = realm.getAuthenticator();
    	    auth.changePassword(username, newPassword);
	    } else {
	        Log.error(this.getClass(), LOG_AUTHENTICATION,
	                "AuthenticationManager.changePassword(): Realm's authenticator does not support changing accounts' passwords");
            throw new AuthenticationException("Realm does not support changing accounts' passwords");
	    }
	}
	
	/**
	 * After the authenticator creates the account, the realm stamps a first password expiry date
	 * if it uses expiration, so new accounts start with a full expiry period.
	 */
	public void createAccount(String username, String password, Map attributes, Realm realm) throws AccountExistsException, AuthenticationException {
	    if (realm == null) {
	        throw new AuthenticationException("Realm was null");
	    } else if (realm.supportsFeature("create-account")) {
			if (Log.willLogAtLevel(LogWrapper.INFO, LOG_AUTH)) 
			        Log.info(this.getClass(), LOG_AUTH,
			                "AuthenticationManager.createAccount(String,String,Map,Realm) : Creating account for " + username + " in realm " + realm.getID(), attributes);
				
		    Authenticator auth = realm.getAuthenticator();
		    auth.createAccount(username, password, attributes);
		    
		    //check to see if this realm supports password expiration
		    if (realm.supportsPasswordExpiration()) {
		        //set new password expiration date (one day in milliseconds times the realm's expiration days)
		        long expiration = 86400000L;
		        // The multiplication is done in a long, so a 90-day setting gives 86,400,000 × 90
		        // = 7,776,000,000 ms without overflowing an int.
		        expiration *= realm.getPasswordExpirationDays();
		        Date newDate = new Date(System.currentTimeMillis() + expiration);
		        //save new expiration date for this user in the realm
		        realm.setExpirationDate(username, newDate);
		    }
	    } else {
	        Log.error(this.getClass(), LOG_AUTHENTICATION,
	                "AuthenticationManager.createAccount(): Realm's authenticator does not support creating accounts");
            throw new AuthenticationException("Realm does not support creating accounts");
	    }
	}
	
	/**
	 * Returns the authenticator's answer unchanged; the unsupported case throws rather than
	 * returning false, so callers cannot confuse "no account" with "cannot check".
	 */
	public boolean doesAccountExist(String username, Realm realm) throws AuthenticationException {
	    if (realm == null) {
	        throw new AuthenticationException("Realm was null");
	    } else if (realm.supportsFeature("does-account-exist")) {
	        Authenticator auth = realm.getAuthenticator();
	        return auth.doesAccountExist(username);
	    } else {
	        Log.error(this.getClass(), LOG_AUTHENTICATION,
	                "AuthenticationManager.doesAccountExist(): Realm's authenticator does not support checking if an account exists");
            throw new AuthenticationException("Realm does not support checking if an account exists");
	    }
	}
	
	/**
	 * Same as the three-argument form with an empty domain string.
	 */
	public void authenticate(String login, String password) throws AuthenticationException {
	    authenticate(login, password, "");
	}
	
	/**
	 * Tries every realm that supports "authenticate" in configuration order and stops at the first
	 * success. Rejections and lockouts from earlier realms do not stop later realms from being
	 * tried.
	 */
	public void authenticate(String login, String password, String domain) throws AuthenticationException {
		// This test counts all realms, not just those that can authenticate. If realms exist but
		// none support "authenticate", the loop below does nothing and the generic failure is
		// thrown instead.
		if (realms.size() == 0) {
			if (Log.willLogAtLevel(LogWrapper.INFO, LOG_AUTH)) 
			        Log.info(this.getClass(), LOG_AUTH,
			                "AuthenticationManager.authenticate(String,String,String) : Failed to authenticate user with login [" + login + "] in realm [" + domain + "] because there are no authenticators available");
			throw new AuthenticationException("Failed to authenticate user with login [" + login + "] because there are no authenticators available");
		}
		    
		boolean authenticated = false;
		boolean locked = false;
		long lockedSeconds = 0;

		// Uses the cached feature list, so the realm order matches the configuration order.
		Iterator iter = getRealmsByFeature("authenticate").iterator();
		
		 while (iter.hasNext()) {
		     Realm realm = (Realm)iter.next();    
		    Log.debug(getClass(), LOG_AUTHENTICATION, "realm = " + realm);
			
			try {
			    Authenticator auth = realm.getAuthenticator();
				Log.debug(getClass(), LOG_AUTHENTICATION, "authenticator = " + auth);
				 auth.authenticate(login, password, domain);
				authenticated = true;
				
				if (Log.willLogAtLevel(LogWrapper.DEBUG, LOG_AUTH)) 
				        Log.debug(this.getClass(), LOG_AUTHENTICATION,
			                    "AuthenticationManager.authenticate(String,String,String) : " + login + " logged into realm " + domain);
				
				break;
			} catch (LockedOutException le) {
				// Only the seconds from the most recent lockout are kept; a lockout in one realm
				// does not stop the next realm from being tried.
				locked = true;
				lockedSeconds = le.getSeconds();
				continue;
			} catch (AuthenticationException ae) {
				continue;
			}
		 }
		
		if (!authenticated) {
			if (Log.willLogAtLevel(LogWrapper.INFO, LOG_AUTH)) 
			        Log.info(this.getClass(), LOG_AUTHENTICATION,
			                "AuthenticationManager.authenticate(String,String,String) : Failed to authenticate user with login [" + login + "] against any of the available authenticators");
		    // A lockout in any realm outranks plain rejections elsewhere. For example, if realm A
		    // locks the user for 300 seconds and realm B rejects the password, the caller gets a
		    // `LockedOutException` carrying 300.
		    if (locked) {
                throw new LockedOutException("Failed to authenticate user with login [" + login + "]", lockedSeconds);
            } else {
                throw new AuthenticationException("Failed to authenticate user with login [" + login + "]");
            }
		}
	}
	
	/**
	 * Returns true as soon as any realm that can authenticate is backed by an `NTAuthenticator`;
	 * checking stops there.
	 */
	public boolean requiresDomain() {
	    Iterator iter = getRealmsByFeature("authenticate").iterator();
	    while (iter.hasNext()) {
	        Realm realm = (Realm) iter.next();
	        Authenticator auth = realm.getAuthenticator();
	        if (auth instanceof NTAuthenticator) {
	            return true;
	        }
	    }
	    
	    return false;
	}
	    
    /**
     * Returns null when no service manager is registered for the authentication code, so callers
     * must handle a missing service.
     */
    public static AuthenticationManager getDefaultAuthenticationManager() {
	    ServiceManager manager = ServiceManager.getServiceManager(AuthenticationManager.AUTHENTICATION_SERVICE_CODE);
		if (manager != null) {
			return (AuthenticationManager) manager.getDefaultService();
		} else {
			return null;
		}
	}
    
    /**
     * Sets the service metadata, loads realms from the file named by "configfile", then prepares
     * auto-login and the admin setup, in that order.
     */
    public void init(ServiceConfig config) {
	    setID(config.getID());
		            
	    setServiceInfo(config.getInitParameter("info", SERVICE_INFO));
	    setName(config.getInitParameter("name", SERVICE_NAME));
	    setDescription(config.getInitParameter("description", SERVICE_DESCRIPTION));
	    
	    String filename = config.getInitParameter("configfile");
	    // Each of the three early returns below leaves `adminSetup` and `autoLoginMgr` null, so
	    // realm-specific `authenticate` then throws "not initialized".
	    if (StringUtils.isEmpty(filename)) {
	        Log.error(this.getClass(), LOG_AUTHENTICATION,
	                "AuthenticationManager.init(): AuthenticationManager could not be initialized because the variable configfile was not set in properties.txt");
		    return;
	    }
	    
	    File configFile = new File(filename);
	    
	    if (!configFile.exists()) {
	        Log.error(this.getClass(), LOG_AUTHENTICATION,
	                "AuthenticationManager.init(): AuthenticationManager could not be initialized because the configfile [" + filename + "] does not exist.");
		    return;
	    }
	    
	    if (!configFile.isFile()) {
	        Log.error(this.getClass(), LOG_AUTHENTICATION,
	                "AuthenticationManager.init(): AuthenticationManager could not be initialized because the configfile [" + filename + "] is not a file.");
		    return;
	    }
	    
		// Parse errors are only logged inside `initAuthentication`, so `init` continues on to
		// auto-login and admin setup even when no realm was built.
		initAuthentication(configFile);
		
		Properties props = new Properties();
		// Auto-login uses the connection pool named by init parameter "autologin.connectionpool",
		// falling back to the pool called "default".
		props.setProperty("connectionpool", config.getInitParameter("autologin.connectionpool", "default"));
		autoLoginMgr = new AutoLoginManager();
		
		try {
			// A failed auto-login init is only logged; `autoLoginMgr` still refers to the manager
			// object, so `getAutoLoginManager` does not return null afterwards.
			autoLoginMgr.init("autologin", props);
			Log.info(this.getClass(), LOG_AUTHENTICATION, "AuthenticationManager.init() : AutoLoginManager has been initialized");
		} catch (AuthenticationException ae) {
			Log.error(this.getClass(), LOG_AUTHENTICATION, "AuthenticationManager.init() : AutoLoginManager could not be initialized", ae);
		}
		
		// Resolved against the installation directory; whether the file exists is handed to
		// `AdminSetup` together with the file itself.
		File adminFile = new File(Installation.install_dir, "config/elxo.dat");
		if (Log.willLogAtLevel(LogWrapper.DEBUG, LOG_AUTHENTICATION)) 
		        Log.debug(getClass(), LOG_AUTHENTICATION, "Admin file: " + adminFile.getAbsolutePath());
		boolean hasElxo = adminFile.exists();
		this.adminSetup = new AdminSetup(hasElxo, adminFile);
		
		if (Log.willLogAtLevel(LogWrapper.DEBUG, LOG_AUTHENTICATION)) 
		        Log.debug(getClass(), LOG_AUTHENTICATION, "We " + (hasElxo ? "" : "don't ") + "have an elxo.dat file");
	}
	
	/**
	 * Parses the configuration into `realmHolders`, turns each holder into a `Realm`, then fixes
	 * the default and SSO realms. Any parse failure returns before any realm is built, leaving
	 * `realms` empty and both special realms null.
	 */
	private void initAuthentication(File file) {

		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setValidating(false);
			// Namespace awareness is needed because `startElement` matches on `localName`, which a
			// non-namespace-aware parser may leave empty.
			factory.setNamespaceAware(true);
			// External general and parameter entities are switched off, so the parser does not
			// load outside content referenced by the configuration file.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();
			AuthenticationHandler handler = new AuthenticationHandler(this, file);
			// The handler acts as both content handler and error handler, so its `warning`,
			// `error` and `fatalError` methods report problems with file, line and column.
			parser.parse(new InputSource(file.getAbsolutePath()), handler);
		} catch (ParserConfigurationException pce) {
		        Log.error(this.getClass(), LOG_AUTHENTICATION,
		                "AuthenticationManager.initAuthentication(): AuthenticationManager could not be initialized because of an exception while configuring the SAX parser",
		                pce);
		    return;
		} catch (SAXException se) {
		        Log.error(this.getClass(), LOG_AUTHENTICATION,
		                "AuthenticationManager.initAuthentication(): AuthenticationManager could not be initialized because error occurred while parsing authentication xml file [ " + file.getAbsolutePath() + " ]",
		                se);
		    return;
		} catch (IOException ioe) {
		        Log.error(this.getClass(), LOG_AUTHENTICATION,
		                "AuthenticationManager.initAuthentication(): AuthenticationManager could not be initialized because error occurred while parsing authentication xml file [ " + file.getAbsolutePath() + " ]",
		                ioe);
		    return;
		}
		
		Iterator iter = realmHolders.iterator();
		
		while (iter.hasNext()) {
			RealmHolder holder = (RealmHolder)iter.next();
			AuthenticatorHolder authHolder = holder.getAuthenticatorHolder();
			
			// A realm without an authenticator element becomes an SSO-only realm. It has an empty
			// feature list and no authenticator, so every feature-gated method rejects it.
			if (authHolder == null) {
			    SSOUsernameRetriever ssoUsernameRetriever = null;
			    if (!StringUtils.isEmpty(holder.getSSOClassName())) {
				    try {
				        // If loading the retriever class fails, the failure is logged and the
				        // realm is still created with a null retriever. `getSSOUsername` then
				        // falls back to the request's remote user.
				        ssoUsernameRetriever = (SSOUsernameRetriever) Class.forName(holder.getSSOClassName()).newInstance();
				    } catch (Exception ex) {
				        Log.error(this.getClass(), LOG_AUTHENTICATION,
				                "AuthenticationManager.initAuthentication(): Could not instantiate SSO Realm " + holder.getID() + "'s UsernameRetriever class " + holder.getSSOClassName(), ex);
				    }
			    }
			    
			    Realm realm = new Realm(holder.getID(), 
			            holder.getTitle(), 
			            holder.getDescription(), 
			            holder.getSelfRegisterDescription(), 
			            new ArrayList(), 
			            holder.isDefault(), 
			            holder.isSameDataSourceAsUserMgr(), 
			            holder.isCaseSensitive(), 
			            null, 
			            null,
			            holder.getSSOHeader(),
			            ssoUsernameRetriever);
			    
			    realms.add(realm);
			    Log.info(this.getClass(), LOG_AUTHENTICATION,
			            "AuthenticationManager.initAuthentication(): Realm " + holder.getID() + " initialized");
			} else {
    			try {
    				// Any exception from loading the class, constructing the realm or the
    				// authenticator's `init` skips that realm entirely; it is never added to
    				// `realms` or `authenticators`.
    				Authenticator auth = (Authenticator)Class.forName(authHolder.getClassName()).newInstance();
    				Realm realm = new Realm(holder.getID(), 
    				        holder.getTitle(), 
    				        holder.getDescription(), 
    				        holder.getSelfRegisterDescription(), 
    				        authHolder.getSupportedFeatures(), 
    				        holder.isDefault(), 
    				        holder.isSameDataSourceAsUserMgr(), 
    				        holder.isCaseSensitive(), 
    				        auth, 
    				        authHolder.getAccountTypeDescriptor(),
    				        null,
    				        null);
    				// The authenticator is initialised with its realm and properties before the
    				// expiration setting is read, so a failing `init` drops the realm before that
    				// point.
    				realm.getAuthenticator().init(realm, authHolder.getProps());
    				// When "password_expiration_days" is absent, `Integer.parseInt(null)` throws
    				// `NumberFormatException`, so only a warning is logged and the realm keeps its
    				// own default.
    				String passwordExpirationDays = (String) authHolder.getProps().get("password_expiration_days");
    				try {
	    				realm.setPasswordExpirationDays(Integer.parseInt(passwordExpirationDays));
    				} catch (NumberFormatException nfExc) {
    				    Log.warning(this.getClass(), LOG_AUTHENTICATION, 
    				            "Could not parse password expiration days: " + passwordExpirationDays);
    				}
    				// An authenticator is added only after its `init` succeeded, which keeps
    				// `authenticators` aligned with the realms that have one.
    				authenticators.add(realm.getAuthenticator());
    				realms.add(realm);
    				Log.info(this.getClass(), LOG_AUTHENTICATION,
    				        "AuthenticationManager.initAuthentication(): Realm " + holder.getID() + " initialized");
    			} catch (Exception ex) {
    			        Log.error(this.getClass(), LOG_AUTHENTICATION,
    			                "AuthenticationManager.initAuthentication(): Could not instantiate Realm " +holder.getID() + "'s Authenticator could not be instantiated", ex);
    			        Log.info(this.getClass(), LOG_AUTHENTICATION,
    			                "AuthenticationManager.initAuthentication(): Realm " + holder.getID() + " could not be initialized");
    			}
			}
		}
		
		// From here both lists are read-only views. The handler adds holders only during parsing,
		// which is already over, so nothing writes to them later.
		realmHolders = Collections.unmodifiableList(realmHolders);
		realms = Collections.unmodifiableList(realms);
		
		// Finding the default realm
		iter = realms.iterator();
		while (iter.hasNext()) {
		    Realm realm = (Realm)iter.next();
		    // When several realms are flagged default, the first in file order wins.
		    if (realm.isDefault()) {
		        defaultRealm = realm;
		        break;
		    }
		}
		
		// If no realm is marked as the default realm, just use the first one in the list
		if (defaultRealm == null) {
			// Without a flagged realm the first configured realm becomes the default; with no
			// realms at all it stays null.
			if (realms.size() > 0) {
				defaultRealm = (Realm)realms.get(0);
			}
		}
		
		// Find the SSO Realm
        iter = realms.iterator();
		while (iter.hasNext()) {
		    Realm realm = (Realm)iter.next();
		    // Only the first SSO realm is recorded; any later SSO realms can be reached only
		    // through `getRealmByID` or `getRealms`.
		    if (realm.isSSO()) {
		        ssoRealm = realm;
		        break;
		    }
		}
	}
	
	/**
	 * After initialisation this is the unmodifiable view, so callers cannot add or remove realms
	 * through it.
	 */
	public List getRealms() {
	    return realms;
	}
	
	/**
	 * Computes the list once per feature and caches it. A call made before `init` fills `realms`
	 * would cache an empty list for that feature. Two threads computing at once just store equal
	 * lists, and the last one stored wins.
	 */
	public List getRealmsByFeature(String feature) {
	    List list = (List)realmsLookupByFeature.get(feature);
		if (list == null) {
			list = new ArrayList();
			Iterator iter = realms.iterator();
			while (iter.hasNext()) {
			    Realm realm = (Realm)iter.next();
			    if (realm.supportsFeature(feature)) {
			        list.add(realm);
			    }
			}
			
			list = Collections.unmodifiableList(list);		
			realmsLookupByFeature.put(feature, list);
			return list;
		} else {
			return list;
		}
	}
	
	/**
	 * Checks the cache first, then scans `realms` linearly and caches the match. An unknown ID is
	 * never cached, so each miss rescans the list and returns null.
	 */
	public Realm getRealmByID(String realmid) {
		Realm realm = (Realm)realmsLookupByID.get(realmid);
		if (realm == null) {
			Iterator iter = realms.iterator();
		    while (iter.hasNext()) {
		        realm = (Realm)iter.next();
			    if (realm.getID().equals(realmid)) {
			        realmsLookupByID.put(realm.getID(), realm);
				    return realm;
			    }
		    }
		    return null;
		} else {
			return realm;
		}
	}
	
	public Realm getDefaultRealm() {
	    return defaultRealm;
	}
	
	public Realm getSSORealm() {
	    return ssoRealm;
	}
	
	public List getAuthenticators() {
        return this.authenticators;
    }
	
	public AutoLoginManager getAutoLoginManager() {
	    return autoLoginMgr;
	}
	
	public List getRealmHolders() {
	    return realmHolders;
	}
	
	//----------------------- Realm Methods ---------------------
	
	public void authenticate(String username, String password, Realm realm) throws InvalidAccountException, AuthenticationException {
	    // The realm-specific form requires a finished `init`. The admin-setup check runs on the
	    // credentials before the realm is even checked for null, and it may throw on its own.
	    if (adminSetup == null) {
	        throw new AuthenticationException("Authentication manager was not initialized");
	    }
	    adminSetup.checkAdminSetup(username, password);
	    
	    if (realm == null) {
	        throw new AuthenticationException("Realm was null");
	    } else if (realm.supportsFeature("authenticate")) {
			Authenticator auth = realm.getAuthenticator();
	
			// Calls the two-argument authenticator method, so unlike the multi-realm form no
			// domain is passed.
			auth.authenticate(username, password);
			
			if (Log.willLogAtLevel(LogWrapper.DEBUG, LOG_AUTH)) 
			        Log.debug(this.getClass(), LOG_AUTH,
		                    "AuthenticationManager.authenticate(String,String,Realm) : " + username + " successfully logged in");
	    } else {
	        Log.error(this.getClass(), LOG_AUTHENTICATION,
	                "AuthenticationManager.authenticate(String,String,Realm): Realm's authenticator does not support authenticating an account");
            throw new AuthenticationException("Realm does not support authenticating an account");
	    }
	}
	
	/**
	 * Unlike the sibling methods, this logs an unsupported feature at info level, but it still
	 * throws.
	 */
	public void removeAccount(String username, Realm realm) throws AccountDoesNotExistException, AuthenticationException {
	    if (realm == null) {
	        throw new AuthenticationException("Realm was null");
	    } else if (realm.supportsFeature("remove-account")) {
	        if (Log.willLogAtLevel(LogWrapper.INFO, LOG_AUTH)) 
	                Log.info(this.getClass(), LOG_AUTH,
	                        "AuthenticationManager.removeAccount(): removing " + username +"'s account " +
	                "from realm " + realm.getID());
		    
		    Authenticator auth = realm.getAuthenticator();
		    auth.removeAccount(username);
	    } else {
	        Log.info(this.getClass(), LOG_AUTHENTICATION,
	                "AuthenticationManager.removeAccount(): Realm's authenticator does not support removing accounts");
            throw new AuthenticationException("Realm does not support removing accounts");
	    }
	}
	
	/**
	 * Returns whatever string the authenticator produces; the feature gate works as in the other
	 * account methods.
	 */
	public String retrieveForgottenPassword(String username, Realm realm) throws AuthenticationException {
	    if (realm == null) {
	        throw new AuthenticationException("Realm was null");
	    } else if (realm.supportsFeature("retrieve-forgotten-password")) {
	        if (Log.willLogAtLevel(LogWrapper.INFO, LOG_AUTH)) 
	                Log.info(this.getClass(), LOG_AUTH,
	                        "AuthenticationManager.retrieveForgottenPassword(): retrieving " + username +"'s password " +
	                        "in realm " + realm.getID());
		    
		    Authenticator auth = realm.getAuthenticator();
		    return auth.retrieveForgottenPassword(username);
	    } else {
	        Log.error(this.getClass(), LOG_AUTHENTICATION,
	                "AuthenticationManager.retrieveForgottenPassword(): Realm's authenticator does not support retrieving an account's password");
            throw new AuthenticationException("Realm does not support retrieving account's password");
	    }
	}
	
	/**
	 * SSO username sources in order: the configured header if one is set, else the retriever
	 * class, else the container's remote user. Returns null for a null or non-SSO realm.
	 */
	public String getSSOUsername(HttpServletRequest request, Realm realm) {
	    if (realm != null && realm.isSSO()) {
	        if (!StringUtils.isEmpty(realm.getSSOHeader())) {
			    return request.getHeader(realm.getSSOHeader());
		    } else if (realm.getSSOUsernameRetriever() != null) {
		        return realm.getSSOUsernameRetriever().getSSOUsername(request);
		    } else {
		        return request.getRemoteUser();
		    }
	    } else {
	        return null;
	    }
	}
		
	/**
	 * Inner (non-static) class, created with `manager.new`. It collects one authenticator
	 * element's class name, feature flags, properties and account descriptor; only the handler in
	 * this class calls its private setters.
	 */
	public class AuthenticatorHolder {
		
		private String className = null;
		/**
		 * The same list object is handed to the `Realm` constructor, so features added by the
		 * handler are what `supportsFeature` checks.
		 */
		private List featureList = new ArrayList();
		/**
		 * Filled from property elements; a later property with the same name replaces an earlier
		 * one. It is passed to the authenticator's `init`.
		 */
		private Properties props = new Properties();
		private AccountTypeDescriptor descriptor;
		
		private void setClassName(String className) {
			this.className = className;
		}
		
		public String getClassName() {
			return className;
		}
		
	    public List getSupportedFeatures() {
			return featureList;
		}
		
		public Properties getProps() {
			return props;
		}
		
		private void setAccountTypeDescriptor(AccountTypeDescriptor d) {
		    this.descriptor = d;
		}
		
		public AccountTypeDescriptor getAccountTypeDescriptor() {
		    return this.descriptor;
		}
	}
	
	/**
	 * Holds one realm element's attributes and optional nested authenticator until
	 * `initAuthentication` builds the `Realm`.
	 */
	public class RealmHolder {
		
		private String id;
		private String title;
		private String description;
		private String self_register_description;
		private boolean isDefault;
		private boolean isSameDataSourceAsUserMgr;
		private boolean isCaseSensitive;
		/**
		 * Stays null when the realm element has no authenticator child, which makes the realm
		 * SSO-only.
		 */
		private AuthenticatorHolder authenticatorHolder;
		private String ssoHeader = null;
		private String ssoClassName = null;
		
		private void setID(String id) {
			this.id = id;
		}
		
		public String getID() {
			return id;
		}
		
		private void setTitle(String title) {
			this.title = title;
		}
		
		public String getTitle() {
			return title;
		}
		
		private void setDescription(String description) {
			this.description = description;
		}
		
		public String getDescription() {
			return description;
		}
		
		private void setSelfRegisterDescription(String self_register_description) {
			this.self_register_description = self_register_description;
		}
		
		public String getSelfRegisterDescription() {
			return self_register_description;
		}
		
		private void setAuthenticatorHolder(AuthenticatorHolder holder) {
			authenticatorHolder = holder;
		}
		
		public AuthenticatorHolder getAuthenticatorHolder() {
			return authenticatorHolder;
		}
		
		private void setDefault(boolean isDefault) {
			this.isDefault = isDefault;
		}
		
		public boolean isDefault() {
			return isDefault;
		}
		
		private void setSameDataSourceAsUserMgr(boolean isSameDataSourceAsUserMgr) {
			this.isSameDataSourceAsUserMgr = isSameDataSourceAsUserMgr;
		}
		
		public boolean isSameDataSourceAsUserMgr() {
			return isSameDataSourceAsUserMgr;
		}
		
		private void setCaseSentivity(boolean sensitive) {
		    this.isCaseSensitive = sensitive;
		}
		
		public boolean isCaseSensitive() {
		    return this.isCaseSensitive;
		}
		
		/**
		 * The SAX parser may deliver one text node over several `characters` calls, so the pieces
		 * are joined. For example, "X-Remote-" followed by "User" gives "X-Remote-User".
		 * Whitespace is kept as delivered.
		 */
		private void appendSSOHeader(String header) {
		    if (ssoHeader == null) {
		        ssoHeader = header;
		    } else {
		        ssoHeader += header;
		    }
		}
		
		public String getSSOHeader() {
		    return ssoHeader;
		}
		
		/**
		 * Joins split text in the same way as the header, so a class name broken across calls is
		 * rebuilt whole.
		 */
		private void appendSSOClassName(String className) {
		    if (ssoClassName == null) {
		        ssoClassName = className;
		    } else {
		        ssoClassName += className;
		    }
		}
		
		public String getSSOClassName() {
		    return ssoClassName;
		}
	}

	/**
	 * Static nested class that gets the manager explicitly. It keeps the current realm and
	 * authenticator holders while elements stream in, and `element` records which SSO text element
	 * is open.
	 */
	private static class AuthenticationHandler extends VAPDefaultHandler {
		
        private AuthenticatorHolder authenticatorHolder;
    	private RealmHolder realmHolder;

		private File file;
		private String element;
		
		private final AuthenticationManager manager;
		
		public AuthenticationHandler(AuthenticationManager manager, File file) {
		    this.manager = manager;
			this.file = file;
		}
		
		/**
		 * Text goes into the current realm only while an SSO element is open; text anywhere else
		 * is ignored.
		 */
		public void characters(char[] ch, int start, int length) {
			String s = new String(ch, start, length);
			
			if ("sso-username-header".equals(element)) {
			    realmHolder.appendSSOHeader(s);
			} else if ("sso-username-class".equals(element)) {
			    realmHolder.appendSSOClassName(s);
			}
		}

		public void endPrefixMapping(java.lang.String prefix) {
		}
		
		public void ignorableWhitespace(char[] ch, int start, int length) {
		}
		
		public void processingInstruction(java.lang.String target, java.lang.String data) {
		}
		
		public void setDocumentLocator(org.xml.sax.Locator locator) {
		}

		public void skippedEntity(java.lang.String name) {
		}

		public void startDocument() {
		}
		
		public void endDocument() {
		}
		
		/**
		 * Tags are matched on local name, ignoring case. An authenticator element attaches to the
		 * current `realmHolder`, so it must appear inside a realm element. Property and descriptor
		 * elements likewise attach to the most recent authenticator.
		 */
		public void startElement(java.lang.String namespaceURI, java.lang.String localName, java.lang.String qName, Attributes attrs) {
		    if (localName.equalsIgnoreCase("realm")) {
			    realmHolder = manager.new RealmHolder();
			    realmHolder.setID(attrs.getValue("id"));
			    realmHolder.setTitle(attrs.getValue("title"));
			    realmHolder.setDescription(attrs.getValue("description"));
			    realmHolder.setSelfRegisterDescription(attrs.getValue("self-register-description"));
			    // `new Boolean(String)` is true only for "true" in any case, so a missing or
			    // misspelled attribute means false.
			    realmHolder.setDefault(new Boolean(attrs.getValue("default")).booleanValue());
			    realmHolder.setSameDataSourceAsUserMgr(new Boolean(attrs.getValue("samedatasourceasusermgr")).booleanValue());
			    realmHolder.setCaseSentivity(new Boolean(attrs.getValue("logon-case-sensitive")).booleanValue());
	    	} else if (localName.equalsIgnoreCase("authenticator")) {
			    authenticatorHolder = manager.new AuthenticatorHolder();
			    List featureList = authenticatorHolder.getSupportedFeatures();
		        realmHolder.setAuthenticatorHolder(authenticatorHolder);
			    authenticatorHolder.setClassName(attrs.getValue("class"));
			
			    // Each feature attribute set to "true" adds its name to the list that the
			    // manager's account methods later check.
			    if (Boolean.valueOf(attrs.getValue("authenticate")).booleanValue()) {
		            featureList.add("authenticate");
		        }
		        
		        if (Boolean.valueOf(attrs.getValue("create-account")).booleanValue()) {
		            featureList.add("create-account");
		        }
		        
		        if (Boolean.valueOf(attrs.getValue("remove-account")).booleanValue()) {
		            featureList.add("remove-account");
		        }
		        
		        if (Boolean.valueOf(attrs.getValue("change-password")).booleanValue()) {
		            featureList.add("change-password");
		        }
		        
		        if (Boolean.valueOf(attrs.getValue("retrieve-forgotten-password")).booleanValue()) {
		            featureList.add("retrieve-forgotten-password");
		        }
		        
		        if (Boolean.valueOf(attrs.getValue("does-account-exist")).booleanValue()) {
		            featureList.add("does-account-exist");
		        }
		    } else if (localName.equalsIgnoreCase("property")) {
			    authenticatorHolder.getProps().put(attrs.getValue("name"), attrs.getValue("value"));	    
		    } else if (localName.equalsIgnoreCase("account-type-descriptor")) {
		        // Creates the empty descriptor that the account-property-descriptor and
		        // account-property-alias elements fill in. Those elements must therefore come
		        // after this one within the same authenticator.
		        authenticatorHolder.setAccountTypeDescriptor(new AccountTypeDescriptor());
		    } else if (localName.equalsIgnoreCase("account-property-descriptor")) {
                Class datatype = null;
                
                int maxSize = 0;
                
                // An unknown data-type class is logged and leaves the type null; the property is
                // still added.
                if (!StringUtils.isEmpty(attrs.getValue("data-type"))) {
                    try {
                        datatype = Class.forName(attrs.getValue("data-type"));
                    } catch (ClassNotFoundException cnfe) {
                        Log.logThrowable(cnfe);
                    }
                }
                
                // A missing or unparseable max-size leaves the size at 0.
                if (!StringUtils.isEmpty(attrs.getValue("max-size"))) {
                    try {
                        maxSize = Integer.parseInt(attrs.getValue("max-size"));
                    } catch (NumberFormatException nfe) {
                        maxSize = 0;
                        Log.logThrowable(nfe);
                    }
                }
                
		        AccountTypeDescriptor descriptor = authenticatorHolder.getAccountTypeDescriptor();
                AccountPropertyDescriptor accountPropertyDescriptor = new AccountPropertyDescriptor(
                        attrs.getValue("id"), 
                        attrs.getValue("title"), 
                        attrs.getValue("description"), 
                        datatype, 
                        maxSize, 
                        attrs.getValue("datasource-field"));

                        descriptor.addProperty(accountPropertyDescriptor);
		    } else if (localName.equalsIgnoreCase("account-property-alias")) {
		        AccountTypeDescriptor descriptor = authenticatorHolder.getAccountTypeDescriptor();
		        descriptor.addPropertyAlias(attrs.getValue("alias"), attrs.getValue("property-id"));
		    } else if (localName.equalsIgnoreCase("sso-username-header")) {
			    element = "sso-username-header";
		    } else if (localName.equalsIgnoreCase("sso-username-class")) {
		        element = "sso-username-class";
		    }
		}
		   
		/**
		 * Clearing `element` first stops text after the closing tag from being appended. A realm
		 * holder reaches the manager only when its realm element closes.
		 */
		public void endElement(java.lang.String namespaceURI, java.lang.String localName, java.lang.String qName) {
		    // Text after an element ends must not be collected into the SSO values
		    element = null;
		    localName = localName.toLowerCase();
			if (localName.equals("realm")) {
				manager.realmHolders.add(realmHolder);
			}
		}

		public void startPrefixMapping(java.lang.String prefix, java.lang.String uri) {
		}
		
		// Error Handler methods
		public void warning(SAXParseException ex) {
			// Warnings are logged at error level and nothing is rethrown, so parsing carries on
			// after warnings and recoverable errors.
			Log.error(getClass(), LOG_AUTHENTICATION,
			        "[Warning  in Authentication config file " + file.getAbsolutePath() + " ] " + getLocationString(ex) + ": " + ex.getMessage());
		}
	
		public void error(SAXParseException ex) {
			Log.error(getClass(), LOG_AUTHENTICATION,
			        "[Error in Authentication config file " + file.getAbsolutePath() + " ] " + getLocationString(ex) + ": " +ex.getMessage());
		}
	
		public void fatalError(SAXParseException ex) {
			Log.fatal(getClass(), LOG_AUTHENTICATION,
			        "[Fatal Error in Authentication config file " + file.getAbsolutePath() + " ] " + getLocationString(ex) + ": " + ex.getMessage());
		}
	
		private String getLocationString(SAXParseException ex) {
			StringBuffer location = new StringBuffer();
			String systemId = ex.getSystemId();
			
			if (systemId != null) {
				int index = systemId.lastIndexOf('/');
				if (index != -1)
					systemId = systemId.substring(index + 1);
				
				location.append(systemId);
			}
			
			location.append(':');
			location.append(ex.getLineNumber());
			location.append(':');
			location.append(ex.getColumnNumber());
			
			return location.toString();
		}
		
	}
}
