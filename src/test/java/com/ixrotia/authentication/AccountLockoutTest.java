/*
 * Builds one SQL-backed realm for the class, with a logon and a password property and a limit of
 * two login failures, and creates the account carol in it. The test shows that after two wrong
 * passwords the right password is refused with LockedOutException.
 */
package com.ixrotia.authentication;

import static org.junit.Assert.fail;

import com.ixrotia.users.PortalInstallFixture;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SQL realm as AuthenticationManager builds it: a Realm wrapping a SQLAuthenticator, which
 * Realm puts behind the lockout of AuthenticatorWrapper.
 */
public class AccountLockoutTest {

    /**
     * Built once in buildRealm and shared, so the account exists before the test method runs.
     */
    private static Realm realm;

    @BeforeClass
    public static void buildRealm() throws Exception {
        PortalInstallFixture.installTables();
        AccountTypeDescriptor descriptor = new AccountTypeDescriptor();
        descriptor.addProperty(new AccountPropertyDescriptor("logon", "Logon", "", String.class, 255, "user_name"));
        descriptor.addProperty(new AccountPropertyDescriptor("password", "Password", "", String.class, 255, "password"));
        List features = new ArrayList();
        features.add("authenticate");
        features.add("create-account");
        realm = new Realm("ou=lockout", "Lockout", "", "", features, true, true, true,
                new SQLAuthenticator(), descriptor, null, null);
        Properties props = new Properties();
        props.setProperty("connectionpool", "default");
        props.setProperty("tablename", "Users");
        props.setProperty("passwordencryptor", "MD5");
        // The test makes exactly two wrong attempts to reach this limit.
        props.setProperty("maximum_login_failures", "2");
        props.setProperty("login_timeout_seconds", "60");
        realm.getAuthenticator().init(realm, props);
        realm.getAuthenticator().createAccount("carol", "secret", null);
    }

    @Test
    public void wrongPasswordsLockTheAccountOut() throws Exception {
        Authenticator authenticator = realm.getAuthenticator();
        // A successful login comes first, so the refusal at the end follows from the wrong
        // passwords and not from a bad account or password.
        authenticator.authenticate("carol", "secret");
        for (int i = 0; i < 2; i++) {
            try {
                authenticator.authenticate("carol", "wrong");
                fail("a wrong password is refused");
            } catch (InvalidAccountException expected) {
            }
        }
        // The correct password now fails with LockedOutException, not with InvalidAccountException
        // as the wrong ones did.
        try {
            authenticator.authenticate("carol", "secret");
            fail("the right password is refused while locked out");
        } catch (LockedOutException expected) {
        }
    }
}
