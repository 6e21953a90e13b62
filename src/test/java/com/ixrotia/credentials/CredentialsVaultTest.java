/*
 * Each test starts the system on fresh tables and gets its own user from user, then works through
 * CredentialsVault's static methods: a round trip returns the stored strings, and a resource with
 * nothing stored throws CredentialsNotFoundException.
 */
package com.ixrotia.credentials;

import static org.junit.Assert.assertEquals;

import com.ixrotia.system.SystemManager;
import com.ixrotia.user.User;
import com.ixrotia.users.PortalInstallFixture;
import com.ixrotia.users.UserManager;

import org.junit.Test;

/**
 * A user's credentials for a resource, encrypted with the portal's system key and kept in the
 * user's system folder of the default metastore.
 */
public class CredentialsVaultTest {

    /**
     * Creates and saves the account through the users package's manager in realm1, then fetches it
     * by unique ID from the user package's manager to obtain the User type that CredentialsVault
     * takes.
     */
    private static User user(String name) throws Exception {
        PortalInstallFixture.installTables();
        SystemManager.startSystemInitialization();
        SystemManager.getSystemManager().waitForInitialization();
        com.ixrotia.users.User account = UserManager.getDefaultUserManager().createUser(name, "secret", "realm1");
        account.save();
        return (User) com.ixrotia.user.UserManager.getInstance().getObjectFromUID(account.getUniqueID());
    }

    @Test
    public void storedCredentialsAreReadBackDecrypted() throws Exception {
        User vera = user("vera");
        Credentials credentials = new Credentials();
        credentials.setCredentialString(Credentials.LOGIN, "vera.mail");
        credentials.setCredentialString(Credentials.PASSWORD, "p4ss");
        CredentialsVault.setCredentials("mail", vera, credentials);

        Credentials read = CredentialsVault.getCredentials("mail", vera);
        assertEquals("vera.mail", read.getCredentialString(Credentials.LOGIN));
        assertEquals("p4ss", read.getCredentialString(Credentials.PASSWORD));
    }

    @Test(expected = CredentialsNotFoundException.class)
    public void anUnknownResourceIsNotFound() throws Exception {
        // Nothing was ever stored for walt under "ftp".
        CredentialsVault.getCredentials("ftp", user("walt"));
    }
}
