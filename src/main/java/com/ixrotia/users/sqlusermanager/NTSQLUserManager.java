/*
 * Adds Windows domain logins to the SQL user manager. Users are looked up by user name and domain
 * through a query taken from SQLDictionary, and passwords are checked by one NTAuthenticator held
 * in a static field. When a domain check succeeds, validateDomainPassword copies the given
 * password and domain into the stored user if they differ from it.
 */
package com.ixrotia.users.sqlusermanager;

import com.ixrotia.users.User;
import com.garderen.portal.log.LogWrapper;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class NTSQLUserManager extends SQLUserManager {

  // Handle logging
  private static final LogWrapper LOG = new LogWrapper(NTSQLUserManager.class, "com.ixrotia.users.sqlusermanager");

  public static final int LOGON32_LOGON_INTERACTIVE = 2;
  public static final int LOGON32_PROVIDER_DEFAULT = 0;

  public NTSQLUserManager() throws IOException
  {
    super();
  }
  
  /**
   * Returns null when no connection is available, when no row matches or when the query throws.
   * Only the first matching row becomes a user. The statement is closed again in finally, ignoring
   * close errors, and the connection is then returned.
   */
  public User getUserFromUserNameAndDomain(String user_name, String domain)
  {
    SQLUser user = null;
    Connection db_connection = getConnection();

    if (db_connection != null)
    {
      PreparedStatement statement = null;
      try 
      {
        statement = db_connection.prepareStatement(SQLDictionary.getInstance().getSQLStatement("getUserFromUserNameAndDomain"));
        statement.setString(1, user_name);
        statement.setString(2, domain);
        ResultSet rs = statement.executeQuery();
        if (rs.next()) {
          user = new SQLUser(rs, this);
        }
        statement.close();
      } 
      catch (Exception e)
      {
        LOG.error("Error getting user with user_name [" + user_name + "] and domain [" + domain + "]", e);
      }
      finally
      {
        if (statement != null) {
          try { statement.close(); } catch (Exception ce) { }
        }
      }
      
      closeConnection(db_connection);
    }
    
    return user;
  }
  
  public static NTAuthenticator ntAuthenticator = null;
  
  /**
   * Returns the domain check result whether or not the sync runs. The user is saved only after a
   * successful check, and only when the stored password fails to validate or the stored domain
   * differs ignoring case, with null taken as empty. For example, stored "CORP" and given "corp"
   * count as the same.
   */
  public boolean validateDomainPassword(User user, String password, String domain)
  {
    if (null == user)
    {
      LOG.warning("NTSQLUserManager.validateDomainPassword: null user");
      return false;
    }
    boolean nt_validated = authenticate(user.getUserName(), password, domain);
    if (nt_validated) {

      // sync password and/or domain if nt authentication
      // is successful but domain-authentication has something different from DB
      String stored_domain = user.getDomain();
      if (stored_domain == null) stored_domain="";
      if ((!user.validatePassword(password)) || (!stored_domain.equalsIgnoreCase(domain))) {
        user.setPassword(password);
        user.setDomain(domain);
        user.save();
      }
    }
    return nt_validated; 
  }
  
  /**
   * Any null argument gives false without calling the authenticator. Only a result of -1 counts as
   * success. Any other value, a LinkageError or another exception gives false, with the errors
   * logged at info.
   */
  public boolean authenticate(String username, String password, String domain) 
  {
    if ((username==null)||(password==null)||(domain==null)) return false;
    
    int dwLogonType = LOGON32_LOGON_INTERACTIVE;
    int dwLogonProvider = LOGON32_PROVIDER_DEFAULT;

    int[] phToken = new int[1];
    boolean result = false;
    try {
     int res = getNTAuthenticator().Authenticate(username,domain,password);
     if (res == -1) {
      result = true;
     } else {
      result = false;
     }
    } catch (java.lang.LinkageError ule) {
      LOG.info("NTSQLUserManager: error during NT Domain Authentication. Possible cause: {install_dir}/bin/ntauth.dll is not in your system path.");
    } catch (Exception e) {
      LOG.info("NTSQLUserManager: error during NT Domain Authentication; " + e);
    }
    
    return result;    
  }
    
  /**
   * The authenticator is created on the first call and stored in the static field, so every
   * instance shares it.
   */
  public NTAuthenticator getNTAuthenticator()
  {
    if (ntAuthenticator == null) {
      ntAuthenticator = new NTAuthenticator();
    }
    return ntAuthenticator;
  }
  
}
