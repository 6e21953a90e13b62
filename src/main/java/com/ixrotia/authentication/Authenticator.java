package com.ixrotia.authentication;

import java.util.Map;
import java.util.Properties;

/**
 * Contract for each realm's authenticator. init receives the owning Realm and its configured
 * properties.
 */
public interface Authenticator {
    /*
     * Initializes the Authenticator.
     * @param realm the Realm this Authenticator belongs to
     * @param props a set of name/value pairs that this Authenticator will use to initialize itself.
     */
    void init(Realm realm, Properties props) throws AuthenticationException;
    
    /*
     * Authenticates a user by logon and password.
     */
    void authenticate(String logon, String password) throws InvalidAccountException, AuthenticationException;
    
    /**
     * The account operations below are optional. GenericAuthenticator makes each one throw
     * FeatureNotSupportedException unless a subclass overrides it.
     */
    void createAccount(String logon, String password, Map attributes) throws AccountExistsException, AuthenticationException;
    
    void removeAccount(String logon) throws AccountDoesNotExistException, AuthenticationException;
    
    void changePassword(String logon, String newPassword) throws AuthenticationException;
    
    String retrieveForgottenPassword(String logon) throws AuthenticationException;
    
    boolean doesAccountExist(String logon) throws AuthenticationException;
    
    /*
     *  Returns the name of the Authenticator
     */
    String getName();
    
    /**
     *  Returns true if a domain argument needs to be passed when authenticating this authenticator.
     * 
     * @return true if a domain argument needs to be passed when authenticating this authenticator.
     * 
     */
    boolean requiresDomain();

    /**
     *  Authenticates a user in the given domain.
     * 
     * @param logon
     * @param password
     * @param domain
     * 
     * @throws AuthenticationException
     */
    void authenticate(String logon, String password, String domain) throws AuthenticationException;
    
    /**
     * Identifier of this authenticator; NTAuthenticator returns its realm's id.
     */
    String getID();
}
