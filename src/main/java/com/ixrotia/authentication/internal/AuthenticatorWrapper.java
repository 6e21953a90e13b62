/*
 * Wraps another Authenticator and adds lockout of a login after repeated failed authentications,
 * passing every other call straight to the wrapped instance. Each authenticate call first runs
 * preAuthenticate, which lazily obtains a shared cache of per-login LoginInformation records
 * through a naming lookup and throws LockedOutException while the login is inside its lockout
 * window. The wrapped authenticator then runs, and postAuthenticate records the outcome back into
 * the cache. init forwards to the wrapped authenticator and may override the failure limit and
 * lockout length; if no cache can be obtained, lockout is skipped.
 */
package com.ixrotia.authentication.internal;

import com.ixrotia.authentication.AccountDoesNotExistException;
import com.ixrotia.authentication.AccountExistsException;
import com.ixrotia.authentication.AuthenticationException;
import com.ixrotia.authentication.Authenticator;
import com.ixrotia.authentication.InvalidAccountException;
import com.ixrotia.authentication.LockedOutException;
import com.ixrotia.authentication.Realm;
import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheAlreadyExistsException;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.cache.TimeToLiveStrategy;
import com.garderen.portal.log.Log;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.util.StringUtils;

import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import javax.naming.NamingException;

/**
 * Used to wrap an Authenticator instance such that access to it can be proxied
 * in order to handle things like account lockout.
 * 
 */
public class AuthenticatorWrapper implements Authenticator 
{
    private Authenticator authenticator;
    /**
     * Created on the first preAuthenticate call and keyed by login; while it stays null,
     * postAuthenticate records nothing and preAuthenticate locks nobody out.
     */
    private Cache loginInformations;
    private String cacheID  = "login.information";
    /**
     * Milliseconds, handed to the TimeToLiveStrategy only when this instance creates the cache; a
     * cache reused under the same ID keeps its own strategy.
     */
    private long   defaultTimeToLive  = 3600000; // 60 * 60 * 1000,  one hour
    /**
     * A value of zero or less turns off the lockout check in preAuthenticate, although failures
     * are still counted.
     */
    private int maxFailures = 3;
    /**
     * Milliseconds of lockout per recorded failure; init sets it from a value given in seconds.
     */
    private int failureLockoutTime = 60000;  // one minute
    
    Realm realm;
    
    public AuthenticatorWrapper(Authenticator authenticator)
    {
        this.authenticator = authenticator;
    }
    
    /**
     * Returns normally when the login may proceed. It throws LockedOutException only when the
     * count has reached maxFailures and the lockout window has not yet passed.
     */
    private void preAuthenticate(String login) throws AuthenticationException
    {
    	if (loginInformations == null)
        {
            try
            {
                PortalInitialContext ctx = new PortalInitialContext();
                CacheFactory factory =
                    (CacheFactory)ctx.lookup(CacheFactory.CONTEXT_URI);
                try
                {
                    // When another wrapper has already registered this ID, creation throws
                    // CacheAlreadyExistsException and the existing cache is used, so all wrappers
                    // in the process share failure counts per login.
                    loginInformations =  factory.createCache(cacheID, 
                        Collections.singletonList(new TimeToLiveStrategy(defaultTimeToLive)));
                }
                catch(CacheAlreadyExistsException cacheExc)
                {
                    // It already exits so just use it
                    loginInformations = factory.getCache(cacheID);
                }
            }
            catch(NamingException e)
            { 
                Log.error(getClass(), LOG_PACKAGE, "[Authentication]AuthenticatorWrapper.preAuthenticate: Could "+ 
                    "not create a Cache to handle login information", e); 
            }
            catch(CacheException e)
            { 
                Log.error(getClass(), LOG_PACKAGE, "[Authentication]AuthenticatorWrapper.preAuthenticate: Could "+ 
                    "not get CacheFactory to create Cache", e); 
            }
        }
        // Reached when the lookup or cache creation failed above; authentication goes ahead with
        // no lockout check.
        if (loginInformations == null)
        {
            return;
        }
        
        LoginInformation loginInformation = null;
        try
        {
            loginInformation = (LoginInformation) loginInformations.get(login);
        }
        catch(CacheException e)
        { Log.debug(getClass(), LOG_PACKAGE, "[Authentication]AuthenticatorWrapper could not get value "+ 
            "from cache for key "+login, e); }
        
        // A login seen for the first time gets a fresh record stored, so the check below starts
        // from its initial count.
        if(loginInformation == null)
        {
            loginInformation = new LoginInformation();
            try
            {
                loginInformations.put(login, loginInformation);
            }
            catch(CacheException cacheExc)
            { Log.warning(getClass(), LOG_PACKAGE, cacheExc); }
        }

        long currentTime = System.currentTimeMillis();
        
        int numFailures = loginInformation.getNumFailures();
        
        // Are they locked out?
        if(maxFailures > 0 && numFailures >= maxFailures)
        {
            // The window grows with each failure. With failureLockoutTime 60000, 3 failures, and
            // the last failure 45000 ms ago: (180000 - 45000) / 1000 = 135 seconds. The long cast
            // keeps the product from overflowing int, and the integer division means a remainder
            // under one second counts as 0 and lets the login through.
            long lockedOutSeconds = (loginInformation.getLastFailureDate() +
                ((long) failureLockoutTime * numFailures) - currentTime) / 1000;
            if(lockedOutSeconds > 0)
            {
                Log.warning(getClass(), LOG_PACKAGE_DEBUG, "AuthenticatorWrapper.preAuthenticate: " + login + " is locked out");
                throw new LockedOutException("Account locked out due to excessive failures", lockedOutSeconds);
            }
        }
    }
    
    /**
     * A failure increments the count and stamps lastFailureDate; a success resets the count to
     * zero but leaves the old date, which has no effect once the count is below maxFailures.
     */
    private synchronized void postAuthenticate(String login, boolean authenticated)
    {
        if (loginInformations == null)
        {
            return;
        }
        LoginInformation loginInformation = null;
        try
        {
            loginInformation = (LoginInformation) loginInformations.get(login);
        }
        catch(CacheException e)
        { 
            Log.debug(getClass(), LOG_PACKAGE, "[Authentication]AuthenticatorWrapper could not get value "+ 
                "from cache for key "+login, e); 
        }
        
        if(loginInformation == null)
        {
            loginInformation = new LoginInformation();
            try
            {
                loginInformations.put(login, loginInformation);
            }
            catch(CacheException cacheExc)
            { Log.warning(getClass(), LOG_PACKAGE, cacheExc); }
        }
        
        long currentTime = System.currentTimeMillis();
        
        if(!authenticated)
        {
            loginInformation.setNumFailures(loginInformation.getNumFailures() + 1);
            loginInformation.setLastFailureDate(currentTime);
        }
        else
        {
            loginInformation.setNumFailures(0);
        }
        
        try
        {
            // Writes the changed record back, so the stored entry holds the new count whether or
            // not get returned the stored object itself.
            loginInformations.put(login, loginInformation);
        }
        catch(CacheException cacheExc)
        { Log.warning(getClass(), LOG_PACKAGE, cacheExc); }
    }

	/**
	 * @see com.ixrotia.authentication.Authenticator#authenticate(java.lang.String,java.lang.String,java.lang.String)
	 */
	public void authenticate(String logon, String password, String domain) throws AuthenticationException 
	{
        // A lockout is thrown from here before the wrapped authenticator runs, so a locked-out
        // attempt adds no further failure.
        preAuthenticate(logon);
        try
        {
            authenticator.authenticate(logon, password, domain);
        }
        catch(AuthenticationException authnExc)
        {
            // Only AuthenticationException counts as a failed attempt; any other exception from
            // the wrapped authenticator passes up without being recorded.
            postAuthenticate(logon, false);
            throw authnExc;
        }
        postAuthenticate(logon, true);
    }
	
	/**
	 * @see com.ixrotia.authentication.Authenticator#getName()
	 */
	public String getName() 
	{
		return authenticator.getName();
	}

	/**
	 * @see com.ixrotia.authentication.Authenticator#requiresDomain()
	 */
	public boolean requiresDomain() 
	{
		return authenticator.requiresDomain();
	}

	/**
	 * @see com.ixrotia.authentication.Authenticator#init(com.ixrotia.authentication.Realm, java.util.Properties)
	 */
	public void init(Realm realm, Properties props) throws AuthenticationException 
	{
        // The wrapped authenticator is initialised before the lockout properties are read, so an
        // exception from it leaves the current limits in place.
        this.realm = realm;
		authenticator.init(realm, props);
		
        // props must not be null, and a non-String value here would fail the cast. An empty or
        // unparseable value keeps the current limit and only logs a warning.
        String maxLoginTimesString = (String) props.get("maximum_login_failures");
        if(!StringUtils.isEmpty(maxLoginTimesString))
        {
            try
            { maxFailures = Integer.parseInt(maxLoginTimesString); }
            catch(NumberFormatException nfExc)
            { Log.warning(getClass(), LOG_PACKAGE, "Could not parse maximum failures number " +
            	maxLoginTimesString); }
        }
        
        String loginTimeoutLengthString = (String) props.get("login_timeout_seconds");
        if(!StringUtils.isEmpty(loginTimeoutLengthString))
        {
            // A value of "30" gives 30000 ms of lockout per failure.
            try
            { failureLockoutTime = Integer.parseInt(loginTimeoutLengthString) * 1000; }
            catch(NumberFormatException nfExc)
            { Log.warning(getClass(), LOG_PACKAGE, "Could not parse maximum failures number " +
                loginTimeoutLengthString); }
        }

        Log.info(getClass(), LOG_PACKAGE, "initialized authenticator, " + authenticator.getName() +
            ", with " + maxFailures + " failures before lockout");
        Log.info(getClass(), LOG_PACKAGE, "initialized authenticator, " + authenticator.getName() +
            ", with " + failureLockoutTime + " seconds delay for each failure");
	}

	/**
	 * @see com.ixrotia.authentication.Authenticator#authenticate(java.lang.String,java.lang.String)
	 */
	public void authenticate(String logon, String password) throws InvalidAccountException, AuthenticationException 
	{
        // The same lockout sequence as the three-argument authenticate, without a domain.
        preAuthenticate(logon);
        try
        { authenticator.authenticate(logon, password); }
        catch(AuthenticationException authExc)
        {
            postAuthenticate(logon, false);
            throw authExc;
        }
        postAuthenticate(logon, true);
	}

	/**
	 * @see com.ixrotia.authentication.Authenticator#createAccount(java.lang.String,java.lang.String,java.util.Map)
	 */
	public void createAccount(String logon, String password, Map attributes) throws AccountExistsException, AuthenticationException 
	{
		// The account management calls below pass straight through; for example, removeAccount
		// leaves any failure record for that login in the cache.
		authenticator.createAccount(logon, password, attributes);
	}

	/**
	 * @see com.ixrotia.authentication.Authenticator#removeAccount(java.lang.String)
	 */
	public void removeAccount(String logon) throws AccountDoesNotExistException, AuthenticationException 
	{
		authenticator.removeAccount(logon);
	}

	/**
	 * @see com.ixrotia.authentication.Authenticator#changePassword(java.lang.String,java.lang.String)
	 */
	public void changePassword(String logon, String newPassword) throws AuthenticationException 
	{
		authenticator.changePassword(logon, newPassword);
	}

	/**
	 * @see com.ixrotia.authentication.Authenticator#retrieveForgottenPassword(java.lang.String)
	 */
	public String retrieveForgottenPassword(String logon) throws AuthenticationException 
	{
		return authenticator.retrieveForgottenPassword(logon);
	}

	/**
	 * @see com.ixrotia.authentication.Authenticator#doesAccountExist(java.lang.String)
	 */
	public boolean doesAccountExist(String logon) throws AuthenticationException 
	{
		return authenticator.doesAccountExist(logon);
	}

	/**
	 * @see com.ixrotia.authentication.Authenticator#getID()
	 */
	public String getID()
    {
        return authenticator.getID();
    }
	
    /**
     * LOG_PACKAGE_DEBUG is used only for the locked-out warning in preAuthenticate; all other log
     * calls use LOG_PACKAGE.
     */
    private final static String LOG_PACKAGE = "com.ixrotia.authentication.internal";
    private final static String LOG_PACKAGE_DEBUG = "com.ixrotia.security.authentication.internal";
}
