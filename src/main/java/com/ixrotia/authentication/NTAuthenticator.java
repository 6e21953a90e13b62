/*
 * Authenticates users against a Windows NT domain through native methods from the ntauth library,
 * and can check through a domain controller whether an account exists. init must run first: it
 * stores the realm that getID and getName read, the default domain, and the controller name. The
 * two-argument authenticate uses the configured domain, and the three-argument form uses the
 * caller's. Both reject empty input, report a native linking failure as AuthenticationException,
 * and report a false native result as InvalidAccountException.
 */
package com.ixrotia.authentication;

import com.garderen.portal.log.Log;
import com.garderen.portal.util.StringUtils;

import java.util.Properties;

public class NTAuthenticator extends GenericAuthenticator
{
  private String domain;
  private String controller;
  private Realm realm;

  static 
  {
    // If the library is missing, UnsatisfiedLinkError surfaces when the class is first
    // initialised. The catch blocks below only handle a native method that cannot be linked later.
    System.loadLibrary("ntauth");
  }

  /**
   * Takes logon, domain, password in that order, unlike the public authenticate methods, which put
   * the password before the domain.
   */
  private native boolean Authenticate(String logon, String domain, String password);

  private native boolean DoesAccountExist(String logon, String controller);
  
  public String getName()
  {
    return getID();
  }

  public String getID()
  {
    return this.realm.getID();
  }

  /**
   * Uses the caller's domain instead of the one read in init.
   */
  public void authenticate(String logon, String password, String domain) throws AuthenticationException
  {
    if (StringUtils.isEmpty(logon)) 
      throw new AuthenticationException("Invalid logon length.");
    
    if (StringUtils.isEmpty(password)) 
      throw new AuthenticationException("Invalid new password length.");
    
    if (StringUtils.isEmpty(domain)) 
      throw new AuthenticationException("Invalid domain length.");

    boolean result = false;

    try
    {
      result = Authenticate(logon, domain, password);
    }
    catch (UnsatisfiedLinkError ule)
    {
      Log.error(this.getClass(), "com.ixrotia.authentication", "NTAuthenticator.authenticate(String,String,Realm): Error during NT Domain Authentication.  Check that ntauth.dll is in your path", ule);
      throw new AuthenticationException("Error during NT Domain Authentication.  Check that ntauth.dll is in your path");
    }

    // A false native result becomes InvalidAccountException. Bad input and linking errors raise
    // plain AuthenticationException instead, so callers can tell wrong credentials apart.
    if (!result)
    {
      Log.debug(this.getClass(), "com.ixrotia.authentication", "NTAuthenticator.authenticate(String,String,Realm) : The logon [" + logon + "] and password are incorrect.");
      throw new InvalidAccountException("The logon and password are incorrect. Please try again.");
    }
  }

  public boolean requiresDomain() {
    return true;
  }

  public void init(Realm realm, Properties props) throws AuthenticationException
  {
    this.realm = realm;
    this.domain = props.getProperty(AuthenticationDictionary.DOMAIN);
    
    // An empty domain fails init, because the two-argument authenticate depends on it.
    if (StringUtils.isEmpty(domain))
    {
      Log.error(this.getClass(), "com.ixrotia.authentication", "NTAuthenticator.init(): NTAuthenticator could not be initialized because domain was not set for Realm " + getID());
      throw new AuthenticationException("domain was not set for Realm " + getID());
    }

    this.controller = props.getProperty(AuthenticationDictionary.DOMAIN_CONTROLLER);
    // A controller is required only when the realm advertises DOES_ACCOUNT_EXIST; otherwise it may
    // be absent.
    if (StringUtils.isEmpty(controller) && realm.supportsFeature(AuthenticationDictionary.DOES_ACCOUNT_EXIST))
    {
      Log.error(this.getClass(), "com.ixrotia.authentication", "NTAuthenticator.init(): NTAuthenticator could not be initialized because domain-controller was not set for Realm " + getID() + " and DOES_ACCOUNT_EXIST feature was set to true");
      throw new AuthenticationException("domain-controller was not set for Realm " + getID() + " and DOES_ACCOUNT_EXIST feature was set to true");
    }

    // Prefixes two backslashes, so "dc01" becomes "\\dc01". init always reads the raw property, so
    // calling it again does not double the prefix.
    controller = "\\\\" + controller;
  }

  public void authenticate(String logon, String password) throws InvalidAccountException, AuthenticationException
  {
    if (StringUtils.isEmpty(logon)) 
      throw new AuthenticationException("Invalid logon length.");
    
    if (StringUtils.isEmpty(password)) 
      throw new AuthenticationException("Invalid new password length.");

    boolean result = false;

    try
    {
      result = Authenticate(logon, domain, password);
    }
    catch (UnsatisfiedLinkError ule)
    {
      Log.error(this.getClass(), "com.ixrotia.authentication", "NTAuthenticator.authenticate(String,String,Realm): Error during NT Domain Authentication.  Check that ntauth.dll is in your path", ule);
      throw new AuthenticationException("Error during NT Domain Authentication.  Check that ntauth.dll is in your path");
    }

    if (!result)
    {
      Log.debug(this.getClass(), "com.ixrotia.security.authentication", "NTAuthenticator.authenticate(String,String,Realm) : The logon [" + logon + "] and password are incorrect.");
      throw new InvalidAccountException("The logon and password are incorrect. Please try again.");
    }
  }

  
  /**
   * Passes the prefixed controller from init, so init must run first. A linking failure is logged
   * and rethrown as AuthenticationException.
   */
  public boolean doesAccountExist(String logon) throws AuthenticationException
  {
    if (StringUtils.isEmpty(logon)) 
      throw new AuthenticationException("Invalid account logon length.");
    
    try
    {
      return DoesAccountExist(logon, controller);
    }
    catch (UnsatisfiedLinkError ule)
    {
      Log.error(this.getClass(), "com.ixrotia.authentication", "NTAuthenticator.authenticate(String,String,Realm): Error during NT Domain Authentication.  Check that ntauth.dll is in your path");
      throw new AuthenticationException("Error during NT Domain Authentication.  Check that ntauth.dll is in your path");
    }
  }
  
}
