/*
 * Authenticates users and manages their accounts in an LDAP directory through JNDI, on behalf of
 * one realm. init must run first: it checks the realm's account descriptor, picks a context pool,
 * and derives an absolute base DN from the provider URL and the user.context property. Login,
 * removal and password change find the user's entry by searching under the base DN for the logon
 * attribute, then make that DN relative to a pooled context before acting on it. Login binds a
 * fresh context with the found DN and the password, while the other operations borrow pooled
 * contexts and return them flagged good or bad. When the password attribute is unicodePwd,
 * password writes go over a separate SSL context carrying a quoted two-byte-per-character value.
 */
package com.ixrotia.authentication;

import com.ixrotia.jndi.ContextFactory;
import com.ixrotia.jndi.ContextPool;
import com.ixrotia.jndi.ContextPoolManager;
import com.ixrotia.jndi.ContextPoolService;
import com.ixrotia.jndi.JNDIUtils;
import com.ixrotia.jndi.TimeoutException;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.DigestUtils;
import com.garderen.portal.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.CommunicationException;
import javax.naming.CompoundName;
import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;
import javax.naming.directory.Attribute;
import javax.naming.directory.AttributeInUseException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Rdn;

/**
 * Holds per-realm configuration set by init; the other public methods depend on fields that stay
 * null until init succeeds.
 */
public class JNDIAuthenticator extends GenericAuthenticator {

    private static final LogWrapper LOG =
        new LogWrapper(JNDIAuthenticator.class, "com.ixrotia.authentication");

    /**
     * Realm whose ID, account descriptor, case-sensitivity flag and feature flags drive the
     * operations; assigned once in init.
     */
    private Realm realm;

    /**
     * Pool that supplies contexts for searches and writes; login does not use it for the bind,
     * building its own context from environment instead.
     */
    private ContextPool pool;

    /**
     * Per-instance copy of the pool's provider properties holding the URL-decoded provider URL;
     * authenticate clones it under a lock before adding credentials, so credentials never land in
     * this table.
     */
    Hashtable environment;

    /**
     * Name syntax shared by every CompoundName built here; filled once by the static block below.
     */
    private static Properties syntaxProperties = new Properties();

    // used by jndi to reference a CompoundName
    public static final String JNDI_SEPARATOR = ",";

    /**
     * Multi-valued objectclass attribute given to new entries; stays null when the objectclass
     * property is empty.
     */
    private Attribute objectClass;

    /**
     * Absolute base DN made of user.context followed by the organization part of the provider URL;
     * readers clone it before trimming, so it is not altered after init.
     */
    private CompoundName baseDN;

    /**
     * Descriptor whose data-source field is matched against the logon in every search filter and
     * written on account creation.
     */
    private AccountPropertyDescriptor logonProperty;

    /**
     * Descriptor naming the RDN attribute of new entries; it falls back to logonProperty when the
     * realm defines no rdn property.
     */
    private AccountPropertyDescriptor rdnProperty;

    /**
     * Descriptor of the password attribute; a field name of unicodePwd, in any letter case,
     * switches password writes to the SSL path with encoded bytes.
     */
    private AccountPropertyDescriptor pwdProperty;

    /**
     * True when RDN and logon share a data-source field, which lets createAccount use the logon as
     * the RDN value instead of reading it from the attribute map.
     */
    private boolean logonSameAsRDN = false;
    
	/**
	 * Value written to userAccountControl after a unicodePwd write; init replaces it with the
	 * system property named below when that property is set.
	 */
	private String userAccountControlDefaultValue = "66048";
	private static final String USER_ACCOUNT_CONTROL_VALUE_PROPERTY = 
			"jndi.userAccountControl.value";

	/**
	 * Total bind attempts authenticate makes while each one fails with a CommunicationException.
	 */
	private static final int COMMUNICATION_EXCEPTION_RETRIES = 3;

    //
    // JNDI Syntax constants to be inserted into a syntax properties
    //

    static {
        // With right_to_left, component 0 of a name is its rightmost part, so remove(0) drops the
        // most general component and addAll(0, parent) prefixes a parent; in cn=a,o=b, o=b sits at
        // index 0.
        syntaxProperties.put("jndi.syntax.direction", "right_to_left");
        syntaxProperties.put("jndi.syntax.separator", JNDI_SEPARATOR);
        // Ignoring case and trimming blanks makes components that differ only in letter case or
        // surrounding spaces compare equal.
        syntaxProperties.put("jndi.syntax.ignorecase", "true");
        syntaxProperties.put("jndi.syntax.escape", "\\");
        syntaxProperties.put("jndi.syntax.trimblanks", "true");
        syntaxProperties.put("jndi.syntax.separator.typeval", "=");
    }

	public String getName() {
		return getID();
	}
	
    /**
     * The domain argument is ignored; the realm alone decides where the lookup happens.
     */
    public void authenticate(String logon, String password, String domain) throws AuthenticationException {
		authenticate( logon, password );
	}
	
    public String getID() {
        return realm.getID();
    }

    /**
     * Fails with AuthenticationException on the first missing piece of configuration, leaving any
     * fields assigned before that point in place.
     */
    public void init(Realm newRealm, Properties props) throws com.ixrotia.authentication.AuthenticationException {
        if ( newRealm == null ) {
			LOG.error("init(): could not be initialized because Realm was null");
            throw new AuthenticationException("Realm was null");
        }
        realm = newRealm;

        String poolname = props.getProperty("contextpool");
        if ( poolname == null ) {
			LOG.error("init(): could not be initialized because contextpool was not set for realm " + getID());
            throw new AuthenticationException("contextpool was not set for realm " + getID());
        } 
        
        // The value default, in any letter case, selects the manager's default pool; any other
        // value is looked up by name.
        if (poolname.equalsIgnoreCase("default"))
       	 pool =  ContextPoolManager.getDefaultPool();
        else
       	 pool =  ContextPoolManager.getPool(poolname); 
        if ( pool == null ) {
			LOG.error("init(): could not be initialized because ContextPool " + poolname + " for Realm " + getID() + 
				" could not be retrieved from the ContextPoolManager");
            throw new AuthenticationException("Can not get connectionpool " + poolname + " for realm " + getID());
        }

		environment = ContextPoolService.getProviderProperties(poolname);

		// Hashtable.clone gives a new table with the same values, so the provider URL rewrite
		// below stays in this instance.
		environment = (Hashtable) environment.clone();
		
		// use the provider url with a URL-decoded base DN
		String encodedProviderURL = (String) environment.get(Context.PROVIDER_URL);
		if(encodedProviderURL != null) {
			LDAPURLDecoder ldapUrlDecoder = new LDAPURLDecoder(encodedProviderURL);
			String decodedLDAPURL = ldapUrlDecoder.getDecodedURL();
			if(decodedLDAPURL != null)
				environment.put(Context.PROVIDER_URL, decodedLDAPURL);
		}

		AccountTypeDescriptor accDescriptor = realm.getAccountTypeDescriptor();
        if ( accDescriptor == null ) {
			LOG.error("init(): could not be initialized because AccountTypeDescriptor was not set for realm " + getID());
            throw new AuthenticationException("AccountTypeDescriptor was not set for realm " + getID());
        }

        // The logon property is mandatory and must name a data-source field, because every search
        // filter is built from that field.
        logonProperty = accDescriptor.getPropertyByID("logon");
        if ( logonProperty == null ) {
			LOG.error("init(): could not be initialized because no logon Account Property was set for realm " + getID());
            throw new AuthenticationException("No logon Account Property was not set for realm " + getID());
        }
        
 
 		if (StringUtils.isEmpty(logonProperty.getDataSourceField())) {
			LOG.error("init(): could not be initialized because AccountType's property: " + logonProperty.getDataSourceField() +	" was not set for realm " + getID());
			throw new AuthenticationException("AccountType's property: " + logonProperty.getID() +	" was not set for realm " + getID());
		 }
 
        // Without an rdn property, new entries are named by the logon attribute.
        rdnProperty = accDescriptor.getPropertyByID("rdn");
        if ( rdnProperty == null ) {
            rdnProperty =  logonProperty;
        } else { 
			if (StringUtils.isEmpty(rdnProperty.getDataSourceField())) {
				LOG.error("init(): could not be initialized because AccountType's property: " + rdnProperty.getDataSourceField() +	" was not set for realm " + getID());
				throw new AuthenticationException("AccountType's property: rdn was not set for realm " + getID());
			}
		}

        if (rdnProperty.getDataSourceField().equals(logonProperty.getDataSourceField())) {
            logonSameAsRDN = true;
        }

        // A password field is mandatory even for realms that never write passwords, since init
        // refuses to finish without it.
        pwdProperty = accDescriptor.getPropertyByID("password");
 		if (pwdProperty == null || StringUtils.isEmpty(pwdProperty.getDataSourceField())) {
 			LOG.error("init(): could not be initialized because AccountType's property: password was not set for realm " + getID());
 			throw new AuthenticationException("AccountType's property: password was not set for realm " + getID());
 		}
 
        // Values are separated by spaces or commas, so top, person gives the two values top and
        // person; when empty, a warning is logged only for realms offering create-account.
        String objectclass = props.getProperty("objectclass");
        if ( !StringUtils.isEmpty(objectclass) ) {
            objectClass = new BasicAttribute("objectclass");
            StringTokenizer st = new StringTokenizer(objectclass, " ,");
            while ( st.hasMoreTokens() ) {
                objectClass.add(st.nextToken());
            }
        } else if ( realm.supportsFeature("create-account") ) {
            LOG.warning("init(): objectclass was not set for realm " + getID());
        }

		//
		// Start parsing the provider url and user context information to get 
		// the base DN. 
		String usercontext = props.getProperty("user.context");

		// Read back after the decode above, so the base DN is built from the decoded organization.
		String providerurl = (String) environment.get(Context.PROVIDER_URL);
		
		if ( StringUtils.isEmpty(providerurl) ) {
			LOG.error("init(): could not be initialized because java.naming.provider.url was not set for realm " + getID() + 
			 "'s context pool" + poolname );
			throw new AuthenticationException("java.naming.provider.url was not set for realm " + getID() + 
				"'s context pool" + poolname);
		}

		int lastSlash = providerurl.lastIndexOf('/');
		int firstSlash = providerurl.indexOf('/');

		if(lastSlash != -1 && (lastSlash-firstSlash) > 1) {
			// block containing org
			String org = providerurl.substring(lastSlash + 1, providerurl.length());
			StringBuffer buffer = new StringBuffer();
			// A URL ending in a slash gives an empty org; the separator is then skipped and the
			// base DN is user.context alone.
			if (!StringUtils.isEmpty(usercontext)) {
				buffer.append(usercontext);
				if (!StringUtils.isEmpty(org)) {
					buffer.append(JNDI_SEPARATOR);
				}
			}
			buffer.append(org);
			try {
				baseDN = new CompoundName(buffer.toString(), syntaxProperties);
				if (LOG.willLogAtLevel(LogWrapper.DEBUG)) LOG.debug("JNDIAuthenticator.init(): baseDN(" + baseDN + ")");
			} catch (NamingException ne) {
			    LOG.error("init(): could not be initialized because an error occurred finding base DN", ne);
				throw new AuthenticationException("Error finding base DN");
			}
		} else {
			LOG.error("init(): could not be initialized because Can not find the organization in java.naming.provider.url");
			throw new AuthenticationException("Can not find the organization in java.naming.provider.url");
		}
		userAccountControlDefaultValue = 
			System.getProperty(
				USER_ACCOUNT_CONTROL_VALUE_PROPERTY, 
				userAccountControlDefaultValue);

	}

    /**
     * Starts the retry budget at COMMUNICATION_EXCEPTION_RETRIES.
     */
    public void authenticate(String logon, String password) throws InvalidAccountException, AuthenticationException {
		authenticate( logon, password, COMMUNICATION_EXCEPTION_RETRIES );
	}
	
	private void authenticate(String logon, String password, int retries) throws InvalidAccountException, AuthenticationException {
		// Decremented before the attempt, so a budget of 3 runs attempts with 2, 1 and 0 left; the
		// third CommunicationException in a row is reported as a wrong logon or password.
		retries--;
		if (StringUtils.isEmpty(logon)) throw new AuthenticationException("Invalid account logon length.");
		if (StringUtils.isEmpty(password)) throw new AuthenticationException("Invalid account password length.");
		// Runs again on each recursive attempt, where lowercasing an already lowercased logon
		// changes nothing.
		if (!realm.isLogonCaseSensitive()) {
			logon = logon.toLowerCase();
		}
		DirContext bindContext = null;
		CompoundName dn = null;
		try {
			// Borrows a pooled context for the search; a missing or duplicate logon raises the
			// package's AuthenticationException, caught below and answered like a wrong password.
			dn = getDestinguishedName(logon);
			Hashtable env = null;
			// The clone is made under the lock so the credentials go into a private table and
			// concurrent logins never share a principal or password.
			synchronized (environment){
				env = (Hashtable) environment.clone();
			}
			env.put(Context.SECURITY_PRINCIPAL, dn.toString());
			env.put(Context.SECURITY_CREDENTIALS, password);
			// Creating the context with these credentials is the whole check; the context is never
			// used and is closed in finally.
			bindContext = new InitialDirContext(env);
		} catch (CommunicationException e) {
		    if (retries > 0) {
				// If the retry succeeds the method returns normally; if it fails, its exception
				// propagates unchanged.
				authenticate(logon, password, retries);
			} else {
			    if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
					String errorDn = null;
					if (dn != null) errorDn = dn.toString();
					LOG.debug("authenticate(String,String,Realm): Failed to authenticate user with login [" + logon + "] and dn ["
							+ errorDn + "] after " + COMMUNICATION_EXCEPTION_RETRIES + " retries \n" + e);
				}
				throw new InvalidAccountException("The account logon and password are incorrect. Please try again.");		
			}
		}catch (NamingException ne) {
		    // A rejected password raises javax.naming.AuthenticationException, which is a
		    // NamingException and lands here, unlike the package's own AuthenticationException
		    // caught next; every cause gets the same message and the details go only to the debug
		    // log.
		    if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
				String errorDn = null;
				if (dn != null) errorDn = dn.toString();
				LOG.debug("authenticate(String,String,Realm): Failed to authenticate user with login [" + logon + "] and dn ["
						+ errorDn + "] \n" + ne);
			}
			throw new InvalidAccountException("The account logon and password are incorrect. Please try again.");
		} catch (AuthenticationException ae) {
			// An unknown or ambiguous logon gets the same answer as a wrong password.
			throw new InvalidAccountException("The account logon and password are incorrect. Please try again.");
		} finally {
			// Close errors are ignored so they cannot replace the login outcome.
			if (bindContext != null) try {
				bindContext.close();
			} catch (NamingException ne) {
			}
		}
	}

    /*
     * This method uses the rdn to create an entry in a directory.
     */
    public void createAccount(String logon, String password, Map attributes) throws AccountExistsException, AuthenticationException {
		// The new entry's DN is built from the RDN value rather than found by search, so an
		// existing entry shows up only as NameAlreadyBoundException from the directory.
		if ( StringUtils.isEmpty(logon) ) {
	   		throw new AuthenticationException("Invalid account logon length.");
		}

		if ( StringUtils.isEmpty(password) ) {
	  		throw new AuthenticationException("Invalid account password length.");
		}

		if (!realm.isLogonCaseSensitive()) {
	  		logon = logon.toLowerCase();
		}

		DirContext context = null;
		DirContext sslContext = null;
		boolean goodContext = true;
		try {
	    	String rdnvalue;
	    	// attributes is keyed by account property IDs, so a separate RDN value is read under
	    	// rdnProperty's ID.
	    	if (logonSameAsRDN) {
	       		rdnvalue = logon;
	    	} else {
		 		rdnvalue = (String) attributes.get(rdnProperty.getID());
				if ( StringUtils.isEmpty(rdnvalue) ) {
		    		LOG.error("createAccount(): The displayable AccountPropertyDescriptor ID " + "rdn" + 
				" was not passed in the attributes");
		    		throw new AuthenticationException("AccountPropertyDescriptor ID " + "rdn" + " was not passed in the attributes");
				}
	    	}
// a CompoundName for the relative part of the ldap path
	    	CompoundName rdn = createDestinguishedName(rdnvalue);
	    	// The absolute DN is trimmed next so it is relative to this pooled context.
	    	context = (DirContext) getContext(pool);
// a relative path within the namespace of Context object obtained earlier
			CompoundName namespaceName = new CompoundName(JNDIUtils.getNameInNamespace(context), syntaxProperties);
// this should match our base context
		
	// remove trailing parts of the rdn that are in ctx's namespace
			for (int i = 0; i < namespaceName.size(); i++) {
				// Example: DN cn=jo,ou=people,o=example and a context whose name in namespace is
				// o=example; its size is 1, so one remove(0) drops o=example and leaves
				// cn=jo,ou=people.
				rdn.remove(0);
	   		}


	   		// Attribute IDs are case-insensitive; each map key is translated to its descriptor's
	   		// data-source field before being stored.
	   		Attributes attrs = new BasicAttributes(true);
	    	Iterator keys = attributes.keySet().iterator();
	    	while (keys.hasNext()) {
				String key = (String) keys.next();
				AccountPropertyDescriptor propDescriptor = realm.getAccountTypeDescriptor().getPropertyByID(key.toString());
				String datasourceField = propDescriptor.getDataSourceField();
				if (StringUtils.isEmpty(datasourceField)) {
		    		LOG.error("createAccount(): AccountPropertyDescriptor ID " + key + " " + 
				"passed does not have datasource field specified.");
		    		throw new AuthenticationException("AccountPropertyDescriptor ID " + key + " " + 
				"passed does not have datasource field specified.");
				}
				
				attrs.put(datasourceField, attributes.get(key));
			
	    	}

	    	// Put after the map's entries, so the logon replaces any value the map gave for the
	    	// same field; the password puts below behave the same way.
	    	attrs.put(logonProperty.getDataSourceField(), logon);

		// for active directory
	    	if (pwdProperty.getDataSourceField().equalsIgnoreCase("unicodePwd")) {
// password needs to be on unicode format 
	        	attrs.put(pwdProperty.getDataSourceField(), encryptPassword(password));
	    	} else {
	        	attrs.put(pwdProperty.getDataSourceField(), password);
	    	}

	    	attrs.put(objectClass);

	    	// For unicodePwd the entry is created over an SSL context built from the pooled
	    	// context's environment, and userAccountControl is then set over the pooled context;
	    	// the create must come first because the modify targets the new entry.
	    	if (pwdProperty.getDataSourceField().equalsIgnoreCase("unicodePwd")) {
// creating subcontext using ssl context--since password is on unicode
					sslContext = getSslContext(context.getEnvironment());
// password is on unicode
					JNDIUtils.createSubcontext(sslContext, rdn, attrs);

// send a second modify request that sets userAccountControl to activate the account
					ModificationItem[] mods = new ModificationItem[1];
					Attribute mod = new BasicAttribute("userAccountControl", userAccountControlDefaultValue);
					mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, mod);
					JNDIUtils.modifyAttributes(context, rdn, mods);
	    	} else {
// creating subcontext using normal context
	        	JNDIUtils.createSubcontext(context, rdn, attrs);
	    	}

		} catch (NameAlreadyBoundException nabe) {
	    	// NameAlreadyBoundException is a NamingException, so this catch must stay ahead of the
	    	// general one; the context still goes back as good.
	    	if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
	        	LOG.debug("createAccount(): " + "The Account could not be created because one with this logon " + logon +
		" already exists on this Realm " + getID() + ".\n" + nabe);
	    	}
	    	throw new AccountExistsException("An account with this logon already exists on this realm.");
		} catch (NamingException ne) {
			// its not a good context
		 	goodContext = false;
	    	// Only directory errors mark the context bad; the AuthenticationException for a
	    	// missing rdn value or data-source field leaves it good.
	    	LOG.error("createAccount(): " + "The Account with logon " + logon + " could not be created due to jndi errors.", ne);
	   		throw new AuthenticationException("The Account could not be created due to directory server errors.");
		} finally {
// closing subcontext for ssl used only
				closeSslContext(sslContext);
				// The SSL context is closed and never pooled, while the pooled context goes back
				// with its good or bad flag.
				if (context != null) returnContext(context, goodContext);
		}
	}

    /**
     * Removal resolves the DN by search before deleting it; NameNotFoundException from the delete
     * itself becomes AccountDoesNotExistException.
     */
    public void removeAccount(String logon) throws AccountDoesNotExistException, AuthenticationException {
		if (logon == null || logon.length() == 0) {
	    	throw new AuthenticationException("Invalid account logon length.");
		}

		if (!realm.isLogonCaseSensitive()) {
	 		logon = logon.toLowerCase();
		}

		DirContext context = null;
		boolean goodContext = true;
		try {
	    	context = (DirContext) getContext(pool);
			CompoundName dn = null;
			try {
		    	dn = getDestinguishedName(logon, context);
			} catch (AuthenticationException e) {
		    	// A missing and a duplicate logon both end here as AuthenticationException, not
		    	// AccountDoesNotExistException; since it is not a NamingException, the context
		    	// goes back as good.
		    	throw new AuthenticationException("The account does not exist");
			}
	
			CompoundName namespaceName = new CompoundName(JNDIUtils.getNameInNamespace(context), syntaxProperties);
	// this should match our base context

	// remove trailing parts of the rdn that are in ctx's namespace
			for (int i = 0; i < namespaceName.size(); i++) {
		   		// Same namespace trimming as createAccount, so destroySubcontext gets a name
		   		// relative to context.
		   		dn.remove(0);
	    	}
	    	JNDIUtils.destroySubcontext(context, dn);
		} catch (NameNotFoundException nnfe) {
	    	if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
				LOG.debug("removeAccount(): " + 
		    	"The Account with logon " + logon + "could not be removed because it does not exist");
	    	}
	    	throw new AccountDoesNotExistException("The account does not exist");
		} catch (NamingException ne) {
	    	goodContext = false;
			LOG.error("removeAccount(): " +"The Account with logon " + logon + 
		"could not be remove due to jndi errors.", ne);
	    	throw new AuthenticationException("The Account could not be removed due to directory server errors.");
		} finally {
	    	if (context != null) returnContext(context, goodContext);
		}
	}

    /**
     * The logon must match exactly one entry; otherwise the lookup's AuthenticationException
     * passes straight through and the context goes back as good.
     */
    public void changePassword(String logon, String password) throws AuthenticationException {
		if (StringUtils.isEmpty(logon)) throw new AuthenticationException("Invalid account logon length.");
		if (StringUtils.isEmpty(password)) throw new AuthenticationException("Invalid new account password length.");

		if (!realm.isLogonCaseSensitive()) {
	    	logon = logon.toLowerCase();
		}

		DirContext context = null;
		DirContext sslContext = null;
		boolean goodContext = true;
		try {
	    	context = (DirContext) getContext(pool);
	    	CompoundName dn = getDestinguishedName(logon, context);

			CompoundName namespaceName = new CompoundName(JNDIUtils.getNameInNamespace(context), syntaxProperties);
	// this should match our base context

	// remove trailing parts of the rdn that are in ctx's namespace
			for (int i = 0; i < namespaceName.size(); i++) {
		   		dn.remove(0);
	    	}
	    	Attribute mod = null;
	    	// unicodePwd takes the byte array from encryptPassword; any other field takes the
	    	// password string as given.
	    	if (pwdProperty.getDataSourceField().equalsIgnoreCase("unicodePwd")) {
				mod = new BasicAttribute(pwdProperty.getDataSourceField(), encryptPassword(password));

	    	} else {
				mod = new BasicAttribute(pwdProperty.getDataSourceField(), password);
	    	}

	    	ModificationItem[] mods = new ModificationItem[1];
	    	mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, mod);

	     	// For unicodePwd the first attempt is an ADD of the password over SSL, followed by a
	     	// REPLACE of userAccountControl over the pooled context.
	     	if (pwdProperty.getDataSourceField().equalsIgnoreCase("unicodePwd")) {
// Active Directory: add the password over SSL, then set userAccountControl
					sslContext = getSslContext(context.getEnvironment());

					try{
						mods[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE, mod);
						JNDIUtils.modifyAttributes(sslContext, dn, mods);
						mod = new BasicAttribute("userAccountControl", userAccountControlDefaultValue);
						mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, mod);
						JNDIUtils.modifyAttributes(context, dn, mods);

					} catch (NoPermissionException e) {
	   	  				// mod holds whichever attribute was built last: the password if the first
	   	  				// modify failed, or userAccountControl if the second one did, and that
	   	  				// attribute is retried as a REPLACE over SSL. A failure of the retry goes
	   	  				// to the outer catch.
	   	  				mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, mod);
// retry as a replace over the ssl context
								JNDIUtils.modifyAttributes(sslContext, dn, mods);

					} catch (AttributeInUseException e) {
	   	  				mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, mod);
// retry as a replace over the ssl context
								JNDIUtils.modifyAttributes(sslContext, dn, mods);

					} catch (NamingException e) {
	  	  				mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, mod);
// retry as a replace over the ssl context
							JNDIUtils.modifyAttributes(sslContext, dn, mods);
					}
	    	} else {
// changing password using normal context
					JNDIUtils.modifyAttributes(context, dn, mods);
	    	}

		} catch (NamingException ne) {
		 	// Any directory error, including one from the SSL retry, marks the pooled context bad
		 	// and is reported without its cause.
		 	goodContext = false;
	   		if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
	    		LOG.debug("changePassword(): " + "The "+ "Account" +	" with logon " + logon + " on Realm " + getID() + 
		 "" + " password could not be changed " );
	    	}
	   		throw new AuthenticationException("The account password could not be changed.");

		} finally {
// closing subcontext for ssl used only
				closeSslContext(sslContext);
				if (context != null) returnContext(context, goodContext);
		}
	}

    /**
     * Sets a new random password through changePassword and returns it in clear to the caller;
     * every failure inside changePassword becomes one generic AuthenticationException.
     */
    public String retrieveForgottenPassword(String logon) throws com.ixrotia.authentication.AuthenticationException {
		if (StringUtils.isEmpty(logon)) {
	   		throw new AuthenticationException("Invalid account logon length.");
		}
// create a 10 character password
		String newPassword = DigestUtils.createRandomString(10);

		// The random value is generated before this check and is simply dropped when the realm
		// lacks change-password.
		if (!realm.supportsFeature("change-password")) {
	 		throw new AuthenticationException("A new password can not be generated\n"
		 + " since the change password feature is not supported");
		}
		try {
	   		changePassword(logon, newPassword);
		} catch (AuthenticationException ae) {
	    	if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
				LOG.debug("retrieveForgottenPassword(): " +
		    	"The account" + " with logon " + logon + "'s password could not be retrieved");
	    	}
	    	throw new AuthenticationException("The account password could not be retrieved");
		}
		return newPassword;
	}

    /**
     * Searches only the entries directly under the base DN, unlike the subtree search used to
     * resolve a DN, and returns true for one or more matches.
     */
    public boolean doesAccountExist(String logon) throws AuthenticationException {
		if (StringUtils.isEmpty(logon)) throw new AuthenticationException("Invalid account logon length.");

		if (!realm.isLogonCaseSensitive()) {
	    	logon = logon.toLowerCase();
		}

		Context context = null;
		boolean goodContext = true;
		try {
	   		context = getContext(pool);
			CompoundName userContext = (CompoundName) baseDN.clone();

			CompoundName namespaceName = new CompoundName(JNDIUtils.getNameInNamespace(context), syntaxProperties);

	// this should match our base context

	// remove trailing parts of the rdn that are in ctx's namespace
			for (int i = 0; i < namespaceName.size(); i++) {
	      		userContext.remove(0);
	   		}
	    	SearchControls controls = new SearchControls();
	    	controls.setSearchScope(SearchControls.ONELEVEL_SCOPE);
	    	// Only the RDN attribute is requested; the answer depends only on whether any result
	    	// exists.
	    	controls.setReturningAttributes(new String[] { rdnProperty.getDataSourceField() });
			String ldap = "(" + logonProperty.getDataSourceField() + "=" + escapeFilterValue(logon) + ")";
	    	NamingEnumeration searchResults =
		JNDIUtils.search((DirContext) context, userContext.toString(), ldap, controls);
	    	boolean result = searchResults.hasMore();
	    	searchResults.close();
	    	return result;
		} catch (NamingException ne) {
			goodContext = false;
		   LOG.error("doesAccountExist(): " + "The check for whether an account with logon " + logon +
		 "exists failed due to jndi errors.", ne);
	       throw new AuthenticationException("The check for whether the account exists failed " +
		 "due to directory server errors.");
		} finally {
		    if (context != null) returnContext(context, goodContext);
		}
	}

    /**
     * Borrows a pooled context for one lookup; only a NamingException marks it bad, while an
     * AuthenticationException for a missing or duplicate logon returns it as good.
     */
    private CompoundName getDestinguishedName(String logon) throws InvalidNameException, NamingException, AuthenticationException {
		Context context = null;
		boolean goodContext = true;
		try {
	    	context = getContext(pool);
	    	return getDestinguishedName(logon, context);
		} catch (NamingException ne) {
	   		goodContext = false;
// the context is returned to the pool as bad
	    	throw ne;
		} finally {
	    	if (context != null) returnContext(context, goodContext);
		}

	}

    /**
     * Resolves a logon to an absolute DN: search under the base DN made relative to context,
     * require exactly one match, then prefix the full base DN to the match's relative name.
     */
    private CompoundName getDestinguishedName(String logon, Context context) throws InvalidNameException, NamingException, AuthenticationException {
		String rdn = null;
		CompoundName userContext = (CompoundName) baseDN.clone();

		CompoundName namespaceName = new CompoundName(JNDIUtils.getNameInNamespace(context), syntaxProperties);

// this should match our base context

// remove trailing parts of the rdn that are in ctx's namespace
		for (int i = 0; i < namespaceName.size(); i++) {
	      	userContext.remove(0);
	   	}

	   	// search the subtree below the specified userContext compound name in string format
        SearchControls controls = new SearchControls();
        // SUBTREE scope finds the entry at any depth under the base DN; an empty attribute list
        // keeps replies to names only.
        controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        controls.setReturningAttributes(new String[0]);

		// add the idar attribute when support.idar is true
		if(System.getProperty("jndi.support.idar", "false").equals("true")) {
	        // When jndi.support.idar is true, the idar attribute is requested instead of none; its
	        // value is not read here.
	        controls.setReturningAttributes(new String[] { "idar" });
		}

		// The logon is escaped so filter characters match literally; with a logon field of uid,
		// logon a*b gives the filter (uid=a\2ab).
		String ldap = "(" + logonProperty.getDataSourceField() + "=" + escapeFilterValue(logon) + ")";
        NamingEnumeration searchResults =
			JNDIUtils.search((DirContext) context, userContext.toString(), ldap, controls);
		
        if (searchResults.hasMore()) {
			SearchResult result = (SearchResult) searchResults.next();
			// A second result means the logon is not unique, and the lookup is rejected rather
			// than choosing one.
			if (searchResults.hasMore()) {
		        LOG.info("getDestinguishedName(): Cannot identify user due to more than one user having the same logon");
		        searchResults.close();
		        throw new AuthenticationException("The account logon is not unique more than one exist on the directory server");
			} else {
// creating a compound name from the search result's name. A result.getName() obtained rdn is relative to the user context.
				rdn = result.getName();
				// A name longer than two characters that starts and ends with a double quote loses
				// both quotes, so "cn=x" becomes cn=x.
				if ((rdn!=null) && (rdn.length()>2) && 
					(rdn.charAt(0)=='\"') && (rdn.charAt(rdn.length()-1)=='\"')){
					if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
						LOG.debug("getDistinguishedName(): Removing outer quotes from rdn(" + rdn + ")");
					}
					rdn = rdn.substring(1, rdn.length()-1);
				}
			searchResults.close();
			// Example: match name cn=jo relative to the search base and base DN
			// ou=people,o=example give cn=jo,ou=people,o=example.
			CompoundName dn = new CompoundName(rdn, syntaxProperties);
// prepend the current context to the name of the entry to get full dn
			dn.addAll(0, baseDN);
			return dn;
		}
	} 
// while the logon (key criterion) does not exists.
	LOG.info( "getDestinguishedName(): The account logon [" + logon + "] is incorrect.");
    throw new AuthenticationException("The account logon is incorrect");
	}

	// escape the characters that have a special meaning in an LDAP search filter
	private static String escapeFilterValue(String value) {
		// Each special character becomes a backslash plus its two hex digits, so (x) becomes
		// \28x\29; every other character passes through unchanged.
		StringBuffer escaped = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '\\': escaped.append("\\5c"); break;
				case '*': escaped.append("\\2a"); break;
				case '(': escaped.append("\\28"); break;
				case ')': escaped.append("\\29"); break;
				case '\0': escaped.append("\\00"); break;
				default: escaped.append(c);
			}
		}
		return escaped.toString();
	}

   /**
    * Builds an absolute DN for a new entry; Rdn.escapeValue escapes DN special characters, so a
    * value such as a,b becomes a\,b and stays one component.
    */
   private CompoundName createDestinguishedName(String rdn) throws InvalidNameException, NamingException {
		realm.getAccountTypeDescriptor();

		CompoundName dn = new CompoundName(rdnProperty.getDataSourceField() + "=" + Rdn.escapeValue(rdn), syntaxProperties);

// prepend the current context to the name of the entry to get full dn
		dn.addAll(0, baseDN);
		return dn;
	}

	/**
	 * Close errors are ignored so they cannot mask the outcome of the operation that used the
	 * context.
	 */
	private void closeSslContext(DirContext sslContext) {
		if (sslContext != null) {
	    	try {
				sslContext.close();
	    	} catch (NamingException ne) {
	    	// eat
	    	}
		}
	}

	private DirContext getSslContext(Hashtable env) throws NamingException {
		boolean retry = true;
		return getSslContext(env, retry);
	}

	/**
	 * Changes the given table: it sets the SSL protocol and replaces the text 389 with 636
	 * throughout the provider URL, then builds a fresh context outside the pool.
	 */
	private DirContext getSslContext(Hashtable env, boolean retry) throws NamingException {
		DirContext sslContext = null;
		env.put(Context.SECURITY_PROTOCOL, "ssl");
		String oldConnectInfo = (String)env.get(Context.PROVIDER_URL);
		String newConnectInfo = StringUtils.replace(oldConnectInfo, "389", "636");
		env.put(Context.PROVIDER_URL, newConnectInfo);
					
		if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
	    	LOG.debug("getSslContext: trying to connect to " + newConnectInfo);
		}
		try {
	    	ContextFactory factory = new ContextFactory(env);
	    	sslContext = (DirContext) factory.getNewContext();
		} catch (CommunicationException e) {
		    // One immediate retry is allowed; the retry reruns the URL replacement, which changes
		    // nothing since 636 contains no 389. A second CommunicationException, or any other
		    // NamingException, surfaces as a plain NamingException without its cause.
		    if (!retry) {
				LOG.error("getSslContext: CommunicationException occurred twice, while getting an SSL context",e);
				throw new NamingException("getSslContext: CommunicationException occurred twice, while getting an SSL context");	
			}
		    if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
				LOG.debug("getSslContext: CommunicationException(" + e.getMessage() + "), try again right away");	
			}
			sslContext = getSslContext(env,false);
		} catch (NamingException e) {
		    LOG.error("getSslContext: error occurred while getting an SSL context" ,e);
			throw new NamingException("getSslContext: error occurred while getting an SSL context");	
		}
		return sslContext;
	}

	/**
	 * Pool failures surface as AuthenticationException rather than NamingException, so they skip
	 * callers' directory-error catches and leave no context to return.
	 */
	private Context getContext(ContextPool pool) throws AuthenticationException {
		try {
			return pool.getContext();
		} catch (TimeoutException te) {
			throw new AuthenticationException("System too busy for directory server contexts");
		} catch (NamingException ne) {
			throw new AuthenticationException("Error getting directory server context");
		}
	}

	  
    /**
     * The good flag set by each caller picks between the pool's normal and bad-context return
     * paths.
     */
    private void returnContext(Context context, boolean goodContext) {
		if (goodContext) {
	   		pool.returnContext(context);
		} else {
	    	pool.returnBadContext(context);
		}
    }


	/**
	 * Builds the unicodePwd value: the password wrapped in double quotes, two bytes per character,
	 * with no byte order mark. Example: ab becomes four quoted characters, 10 bytes with the mark
	 * and 8 after it is dropped. Any exception returns null.
	 */
	protected Object encryptPassword(String password) {
		try {
			String newVal = new String("\"" + password + "\"");
			// Java's Unicode charset writes big-endian with a leading FE FF mark, so the first
			// test below normally holds; the two bytes skipped in the copy are that mark.
			byte[] encodedBytes = newVal.getBytes("Unicode");
/* remove the first 2 bytes, the byte order mark that precedes the Unicode encoded rest of the array */
			byte[] bytes = new byte[encodedBytes.length - 2 ];
			System.arraycopy(encodedBytes, 2, bytes, 0, encodedBytes.length - 2);
			String unicodeEncoding = System.getProperty("sun.io.unicode.encoding", "UnicodeLittle");
			String jndiUnicodeEncoding = System.getProperty("jndi.unicode.encoding", "little");
			// A big-endian byte order mark, or either property set to big, swaps every byte pair.
			// The length is always even, so i+1 stays in range.
			if (encodedBytes[0] == (byte) 0xFE || unicodeEncoding.equals("UnicodeBig") || jndiUnicodeEncoding.equals("big")) { 
				for (int i = 0 ; i < bytes.length;) {
					byte temp = bytes[i];
					bytes[i] = bytes[i+1];
					bytes[i+1] = temp;
					i += 2;
				}
				if (LOG.willLogAtLevel(LogWrapper.DEBUG)) { 
					LOG.debug( "encryptPassword() Unicode encoding Big Endian");
				}
				return bytes;
			} else {
				if (LOG.willLogAtLevel(LogWrapper.DEBUG)) { 
					LOG.debug( "encryptPassword() Unicode encoding Little Endian");
				}
				return bytes;
			}
		} catch (Exception e) {
			LOG.error("encryptPassword() Unicode encoding not supported");
			return null;
		}
	}
	


/**
 * Splits a provider URL at its last slash and URL-decodes only the tail as UTF-8, leaving scheme
 * and host untouched; a plus sign in the tail becomes a space.
 */
private static class LDAPURLDecoder {
	
	private LDAPURLDecoder(String ldapURLToEncode) {
		
		if(ldapURLToEncode == null)
			throw new NullPointerException("LDAPURLDecoder::LDAPURLToEncode(ldapURLToDecode=NULL)");
		
		// With no slash, lastIndexOf gives -1, the base part is empty and the whole string is
		// decoded.
		int endOfBaseURL = ldapURLToEncode.lastIndexOf("/"); // the "/" before the base DN
		int startOfOrganization = endOfBaseURL + 1;
		
		String baseURL = ldapURLToEncode.substring(0, startOfOrganization);
		String baseDN = ldapURLToEncode.substring(startOfOrganization, ldapURLToEncode.length());
		
		try {
			// If UTF-8 were unavailable, the tail would be kept undecoded and the URL rebuilt
			// unchanged.
			baseDN = URLDecoder.decode(baseDN, "UTF-8");
		} catch(UnsupportedEncodingException uneex) {
			LOG.error("The Server does not support the UTF=8 encoding, therefore could not encode the LDAP URL correctly. Proceeding with unencoded URL" + uneex);
		}
		
		decodedURL = baseURL + baseDN;
	}
	
	private String getDecodedURL() {
		return decodedURL;
	}
	
	private String decodedURL;

}
}
