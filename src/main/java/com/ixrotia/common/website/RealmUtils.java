/*
 * Static helpers that sit on top of the default AuthenticationManager and the Realm objects it
 * returns. They fetch realms by feature name, list a realm's account properties and their IDs,
 * drop single sign-on realms from a list, check a realm ID remembered in the session, and resolve
 * a single sign-on user while recording that state in the session. getRequiredPropertyIDs builds
 * on getRequiredProperties, and the other methods stand alone.
 */
package com.ixrotia.common.website;

import com.ixrotia.authentication.AccountPropertyDescriptor;
import com.ixrotia.authentication.AccountTypeDescriptor;
import com.ixrotia.authentication.AuthenticationManager;
import com.ixrotia.authentication.Realm;
import com.ixrotia.entity.Entity;
import com.garderen.portal.log.LogWrapper;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Set of utility methods for interacting and manipulating Realms.
 *
 */
public class RealmUtils
{
  /**
   * realmUtilsClass is still null while the class is being set up, so classForName loads this
   * class by name and caches it in the static field.
   */
  private static final LogWrapper LOG = new LogWrapper(RealmUtils.realmUtilsClass == null ? (realmUtilsClass = classForName("com.ixrotia.common.website.RealmUtils")) : RealmUtils.realmUtilsClass, "com.ixrotia.common.website");

  /**
   * Constructor for RealmUtils
   */
  protected RealmUtils()
  {
    
  }
  
  public static List getRequiredProperties(Realm realm)
  {
    if( realm == null )
      throw new IllegalArgumentException( "RealmUtils.getRequiredProperties: realm parameter was null" );
    
    AuthenticationManager.getDefaultAuthenticationManager();
    AccountTypeDescriptor acctDescriptor = realm.getAccountTypeDescriptor();
    
    List props = new LinkedList();
    // A realm without an AccountTypeDescriptor gives an empty list and an error log entry, not an
    // exception.
    if(acctDescriptor != null)
    {
      AccountPropertyDescriptor apd = null;
      Iterator i = acctDescriptor.propertyIterator();
      while( i.hasNext() )
      {
        // Every property from the descriptor's iterator is added in iteration order, with no
        // filtering.
        props.add( i.next() );
      }
    }
    else
    {
      LOG.error( "RealmUtils.getRequiredProperties: Unable to retrieve AccountTypeDescriptor for Realm, " + realm.getTitle() + "." );
    }
    return props;
  }
  
  public static List getRequiredPropertyIDs(Realm realm)
  {
    if( realm == null )
      throw new IllegalArgumentException( "RealmUtils.getRequiredPropertyIDs: realm parameter was null" );
    
    List propIDs = new LinkedList();
    
    Iterator i = getRequiredProperties(realm).iterator();
    while( i.hasNext() )
    {
      // Each element is cast to AccountPropertyDescriptor, so the IDs come out in the same order
      // as getRequiredProperties.
      propIDs.add(((AccountPropertyDescriptor)i.next()).getID());
    }
       
    return propIDs;
    
  }
  
  public static List removeSSORealms(List rlms)
  {
    Realm rlm = null;
    // Null or empty input returns null rather than an empty list, so callers must check for null.
    if (rlms != null && rlms.size() != 0)
    {
      Vector newlist = new Vector(rlms.size());
      for (int i = 0; i < rlms.size(); i++)
      {
        rlm = (Realm)rlms.get(i);
        // Each element is cast to Realm; a null element would throw a NullPointerException at
        // isSSO.
        if (!rlm.isSSO()) newlist.add(rlm);
      }
      // The subList covers the whole new Vector. For example, [A (SSO), B] gives [B].
      return newlist.subList(0, newlist.size());
    }
    
    return null; //return null if param is null or empty
  }    
   
   public static List getLoginRealms()
   {
     AuthenticationManager defaultAuthManager = AuthenticationManager.getDefaultAuthenticationManager();
     // The feature string picks the realms. The password-request and account-creation lookups
     // below work the same way with their own feature names.
     List realms = defaultAuthManager.getRealmsByFeature("authenticate");
      
     return realms;
   }
   
   
   /**
    * Compiles a list of realms that have the retrieve-forgotten-password feature.
    * @return list of realms that have the retrieve-forgotten-password feature
    */
   public static List getPasswordRequestRealms()
   {
     AuthenticationManager defaultAuthManager = AuthenticationManager.getDefaultAuthenticationManager();
     List realms = defaultAuthManager.getRealmsByFeature("retrieve-forgotten-password");
     
     return realms;
   }

   /**
    * Compiles a list of realms that have the create-account feature.
    * @return list of realms that have the create-account feature
    */
   public static List getAccountCreationRealms()
   {
     AuthenticationManager defaultAuthManager = AuthenticationManager.getDefaultAuthenticationManager();
     List realms = defaultAuthManager.getRealmsByFeature("create-account");
     
     return realms;
   }   
   
   
   public static String getLastSelectedRealm( HttpSession session, List realms )
   {
     // Both session and realms must be non-null. The stored attribute is cast to String.
     String lastSelectedRealm = (String) session.getAttribute( "epi_last_selected_realm" );
     
     // just check if realm exists no need to verify realm 
     if(lastSelectedRealm != null)
     {
       boolean realmExist = false;
       // The !realmExist test stops the loop at the first match. A stale ID gives null; for
       // example, "r2" with realms r1 and r3 returns null.
       for(int i = 0; !realmExist && i < realms.size(); i++)
       {
         Realm realm = (Realm) realms.get(i);
         if(lastSelectedRealm.equals(realm.getID()))
         {
           realmExist = true;
         }
       }
       if(!realmExist)
       {
         lastSelectedRealm = null;
       }
     }        
     return lastSelectedRealm;
   }
   /**
     * This tries to get an Entity corresp. to a single sign on user name.
     * @param  request HttpServletRequest
     * @param  session HttpSession
     * @param  realm for which we are checking for single sign on user
     * @return user Entity or null if single sign on user cannot be retrieved
     */
    public static Entity getSSOUser(HttpServletRequest request, HttpSession session, Realm realm)
    {
        AuthenticationManager amgr = AuthenticationManager.getDefaultAuthenticationManager();
        String logon = amgr.getSSOUsername(request, realm);
        String realmid = realm.getID();
        // Both the logon and the realm ID must be present; otherwise the method returns null and
        // leaves the session unchanged.
        if ((logon != null)&&(realmid!=null)) {
            Entity user = EntityUtils.getUserByLogonAndRealmID(logon,realmid);
	    // The single sign-on flag is set whether or not a user profile is found.
	    session.setAttribute("epi:single-sign-on","TRUE");
            if (user == null) {
                // With no profile, the realm and logon are kept in the session while the method
                // still returns null.
                session.setAttribute("epi:remember-realm",realmid);
                session.setAttribute("epi:remember-logon",logon);
                // The level check skips building the message when debug logging is off.
                if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                    LOG.debug(new StringBuffer(128).append( "RealmUtils.getSSOUser: " ).append( "user[" ).append( logon ).append( "] found in SSO, but no user profile." ).toString());
                }
            }
            else {
                if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
                    LOG.debug(new StringBuffer(128).append( "RealmUtils.getSSOUser: " ).append( "user[" ).append( ObjectUtils.getTitle(user) ).append( "] found in SSO." ).toString());
                }
            }
            return user;
        }
        return null;
    }
    
    static Class realmUtilsClass;

    /**
     * The checked ClassNotFoundException becomes an Error, so this can be called from the static
     * LOG initializer.
     */
    static Class classForName(String className) {
      try {
        return Class.forName(className);
      } 
      catch (ClassNotFoundException ex) 
      {
        throw new NoClassDefFoundError(ex.getMessage());
      }
    }
}
