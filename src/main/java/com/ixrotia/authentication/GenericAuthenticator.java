/*
 * Abstract base that gives Authenticator implementations default behavior: no domain is required,
 * and account creation, removal, password change, forgotten-password retrieval and existence
 * checks each throw FeatureNotSupportedException. Subclasses supply init, both authenticate forms,
 * getName and getID. They override only the operations they support, as NTAuthenticator does for
 * doesAccountExist and requiresDomain.
 */
package com.ixrotia.authentication;

import com.ixrotia.common.FeatureNotSupportedException;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

public abstract class GenericAuthenticator implements Authenticator {
    private static final LogWrapper LOG;

	static
    {
		LOG = new LogWrapper(GenericAuthenticator.class, "com.ixrotia.authentication");
    }

    public boolean requiresDomain()
    {
        return false;
    }

    public void createAccount(String logon, String password, Map attributes)
        throws AccountExistsException, AuthenticationException
    {
        // The message names the concrete class and calls getID, so a subclass's getID must already
        // work when these methods run. NTAuthenticator's getID reads the realm that init sets.
        throw new FeatureNotSupportedException((new StringBuffer()).append(getClass().getName()).append(" ").append(getID()).append(" does not support create account").toString());
    }

    public void removeAccount(String logon)
        throws AccountDoesNotExistException, AuthenticationException
    {
        throw new FeatureNotSupportedException((new StringBuffer()).append(getClass().getName()).append(" ").append(getID()).append(" does not support remove account").toString());
    }

    public void changePassword(String logon, String newPassword)
        throws AuthenticationException
    {
        throw new FeatureNotSupportedException((new StringBuffer()).append(getClass().getName()).append(" ").append(getID()).append(" does not support change password").toString());
    }

    public String retrieveForgottenPassword(String logon)
        throws AuthenticationException
    {
        throw new FeatureNotSupportedException((new StringBuffer()).append(getClass().getName()).append(" ").append(getID()).append(" does not support retrieve forgotten password").toString());
    }

    public boolean doesAccountExist(String logon)
        throws AuthenticationException
    {
        throw new FeatureNotSupportedException((new StringBuffer()).append(getClass().getName()).append(" ").append(getID()).append(" does not support checking whether an Account exists").toString());
    }
}
