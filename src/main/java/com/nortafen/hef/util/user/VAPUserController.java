/*
 * Creates and updates portal users. The login account lives in the authentication realm "realm1"
 * via AuthenticationManager, and the user's properties live in a user entity via UserManager. A
 * 32-character password is treated as already encrypted and written straight into the Accounts
 * table through the default JDBC connection pool. updateOrCreateUser is the entry point: a missing
 * user goes through createUser, while an existing one has its properties overwritten and, when a
 * password is given, goes through setPassword.
 */
package com.nortafen.hef.util.user;

import com.ixrotia.authentication.AccountExistsException;
import com.ixrotia.authentication.AuthenticationException;
import com.ixrotia.authentication.AuthenticationManager;
import com.ixrotia.authentication.Realm;
import com.ixrotia.entity.EntityNotFoundException;
import com.ixrotia.entity.EntityPersistenceException;
import com.ixrotia.entity.UniquePropertyValueConflictException;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.services.ServiceManager;
import com.ixrotia.user.User;
import com.ixrotia.user.UserManager;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>Class to maintain Vignette users.</p>
 */

public class VAPUserController {

    private AuthenticationManager authManager = null;
    /**
     * Realm "realm1", fetched once and used for every account creation and password change.
     */
    private Realm realm = null;
    private UserManager userManager = null;
    /**
     * Default pool, used only by setEncryptedPassword.
     */
    private ConnectionPool pool = null;
    private static Logger logger = null;

    public VAPUserController() {
        
        logger = Logger.getLogger(getClass().getName());

        if(logger.getLevel()==null){
            logger.setLevel(Level.INFO);
        }

        ServiceManager.getServiceManager("usermanager");
        userManager = UserManager.getInstance();
        authManager = AuthenticationManager.getDefaultAuthenticationManager();
        realm = authManager.getRealmByID("realm1");
        pool = ConnectionPoolManager.getDefaultPool();

    }
    
    /**
     * Creates the realm account first and the user entity second. It adds logon to the caller's
     * map, plus a default email and domain when absent; logon "jdoe" with no email gets a
     * placeholder address built from "jdoe".
     */
    private User createUser(String logon, String password, Map attributes)
    throws 
        AccountExistsException,
        AuthenticationException,
        UniquePropertyValueConflictException,
        EntityPersistenceException
    {
        logger.fine("Creating User: " + logon);
        //Without a password the account gets a random one.
        if (password==null) {
            // BigInteger(130, ...) is below 2^130 and base 32 uses 5 bits per digit, so the text
            // has at most 26 characters and never reaches the 32 that would mark it as encrypted.
            password = new BigInteger(130,new SecureRandom()).toString(32);
        }
        //For an encrypted (32 character) password the account is
        //created with a junk password, then the encrypted password
        //is written directly into the Vignette database.
        if (password.length()==32) {
            logger.fine(logon + "'s password is 32 characters. Assuming" +
                          "encrypted.");
            // Any 32-character value takes this branch, plain or not; the random account password
            // set here is then overwritten by the direct database write.
            authManager.createAccount(logon,new BigInteger(130,new SecureRandom()).toString(32),new HashMap(),realm);
            setEncryptedPassword(logon,password);
        } else {
            authManager.createAccount(logon,password,new HashMap(),realm);
        }
        
        attributes.put("logon",logon);
        if(attributes.get("email")==null){
            attributes.put("email",logon+"@nowhere.nodomain");
        }
        if(attributes.get("domain")==null){
            attributes.put("domain","realm1");
        }

        return userManager.createUser(attributes);
    }

    /**
     * Decides by the "logon" user property. When the realm already has the account but no user
     * entity exists, createUser throws AccountExistsException and this returns null instead of
     * throwing.
     */
    public User updateOrCreateUser(String logon, String password, Map attributes)
    throws
        AuthenticationException,
        UniquePropertyValueConflictException,
        EntityPersistenceException,
        EntityNotFoundException
    {
        if(!userManager.userExists("logon",logon)){
            try{
                return createUser(logon,password,attributes);
            } catch(AccountExistsException aee){
                logger.severe(aee + " " + logon);
                System.out.println(aee + " " + logon);
                aee.printStackTrace();
                return null;
            }
        } else {
            logger.fine("User: " + logon + " exists. Updating with new " +
                          "attributes.");
            User user = getUser(logon);
            // Every map entry overwrites the matching property, and values must be Strings. Email
            // and domain defaults are not applied on update. The user is saved before the password,
            // when one is given, is set.
            Iterator i=attributes.keySet().iterator();
            while(i.hasNext()){
                String userprop=(String)i.next();
                user.setProperty(userprop,(String)attributes.get(userprop));
            }
            user.save();
            // A null password leaves the existing one unchanged.
            if(password!=null) setPassword(logon,password);
            return user;
        }
    }

    /**
     * Builds a fresh map, so the defaults createUser adds land in that map and not in caller data.
     */
    public User updateOrCreateUser(
            String logon,
            String password,
            String firstname,
            String lastname,
            String email,
            String role
            )
    throws 
        AuthenticationException,
        UniquePropertyValueConflictException,
        EntityPersistenceException,
        EntityNotFoundException
    {
        // Null arguments are left out of the map.
        HashMap userMap = new HashMap();
        if(firstname!=null) userMap.put("firstname",firstname);
        if(lastname!=null) userMap.put("lastname",lastname);
        if(email!=null) userMap.put("email",email);
        if(role!=null) userMap.put("role",role);

        return updateOrCreateUser(logon,password,userMap);
    }

    /**
     * Passes no email or role, so a new user gets the default email and an existing user keeps
     * both.
     */
    public User updateOrCreateUser(
            String logon,
            String password,
            String firstname,
            String lastname
            )
    throws 
        AccountExistsException,
        AuthenticationException,
        UniquePropertyValueConflictException,
        EntityPersistenceException,
        EntityNotFoundException
    {
        return updateOrCreateUser(logon,password,firstname,lastname,null,null);
    }

    public User getUser(String logon)
    throws
        EntityPersistenceException,
        EntityNotFoundException
    {
        return userManager.getUser("logon",logon);
    }


    /**
     * password must not be null. The 32-character rule matches createUser, so any 32-character
     * text is stored as an encrypted value.
     */
    public void setPassword(String logon, String password)
    throws
        AuthenticationException,
        EntityPersistenceException
    {
        //Since this can accept encrypted or unencrypted passwords
        //we need to check and handle it accordingly
        if (password.length()==32) {
            logger.fine(logon + "'s password is 32 characters, assuming" +
                          "encrypted password.");
            setEncryptedPassword(logon,password);
        } else {
            logger.fine("Changing password for user " + logon + ".");
            authManager.changePassword(logon, password, realm);
        }
    }


    /**
     * Writes the value straight into the Accounts table: an UPDATE by user name, then an INSERT
     * when no row matched. With no connection from the pool, nothing is written and no error is
     * raised.
     */
    public void setEncryptedPassword(String logon, String encryptedPassword)
    throws
        EntityPersistenceException
    {
        boolean errorsql = false;
        boolean errorto = false;
        String errorText = "";

        Connection connection = null;
        PreparedStatement statement = null;

        logger.fine("Setting encrypted password in database for user: " + logon);
        logger.fine("Changing the user's login to lower-case for update/insert." +
                    "See Vignette ticket for Example Corp #92810 for more information.");
        // The row is matched on the lower-cased logon, so "JDoe" updates the row for "jdoe".
        logon = logon.toLowerCase();
        try {
                connection = pool.getConnection();
                if (connection != null) {
                    logger.finer ("Got VAP Connection Pool");
                    statement = connection.prepareStatement("UPDATE Accounts SET password = ? WHERE user_name = ?");
                    statement.setString(1, encryptedPassword);
                    statement.setString(2, logon);
                    int count = statement.executeUpdate();
                    // Zero updated rows means no Accounts row for this name yet, so one is
                    // inserted with the same value.
                    if (count == 0) {
                        statement.close();
                        statement = connection.prepareStatement("INSERT INTO Accounts (user_name, password) VALUES (?, ?)");
                        statement.setString(1, logon);
                        statement.setString(2, encryptedPassword);
                        statement.executeUpdate();
                    }
                }

        } catch (SQLException sqle) {
            errorsql = true;
            errorText = sqle.toString();
            logger.severe(errorText);
        } catch (TimeoutException te) {
            errorto = true;
            errorText = "Connection Timed Out getting VAP Pool.";
            logger.severe(errorText);
        }
        //Cleanup
        if (statement != null) {
            try {
                statement.close();
            }
            catch (Exception fe) {
            }
        }
        if (connection != null) {
            try {
                connection.close();
            }
            catch (Exception fe) {
            }
            pool.returnConnection(connection);
        }

        // SQL and pool-timeout failures are reported as an EntityPersistenceException carrying the
        // user's UID, or "unknown uid" when that lookup also fails.
        if ((errorsql)||(errorto)) {
            String entityUID=null;
            try {
                entityUID = getUser(logon).getUID();
            } catch (Exception e) {
                entityUID="unknown uid";
            }
            throw new EntityPersistenceException(entityUID,"Error changing password! " + errorText);        }
    }
}
