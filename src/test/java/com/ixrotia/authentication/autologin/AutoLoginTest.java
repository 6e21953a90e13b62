/*
 * Starts the system and takes the auto-login manager from the default authentication manager. It
 * issues a token for erin in realm1 and checks that authenticating with it gives back that login
 * and realm. The expiration interval is then set to zero, and the auto-login ID from the response
 * must be refused with InvalidAutoLoginException.
 */
package com.ixrotia.authentication.autologin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ixrotia.authentication.AuthenticationManager;
import com.ixrotia.system.SystemManager;
import com.ixrotia.users.PortalInstallFixture;

import org.junit.Test;

/**
 * Auto-login tokens of the started system's authentication service (the AutoLogin table, the
 * "autologin" metastore document).
 */
public class AutoLoginTest {

    @Test
    public void tokenIsAcceptedOnceAndRefusedOnceExpired() throws Exception {
        PortalInstallFixture.installTables();
        SystemManager.startSystemInitialization();
        SystemManager.getSystemManager().waitForInitialization();
        AutoLoginManager manager = AuthenticationManager.getDefaultAuthenticationManager().getAutoLoginManager();

        // The token is the only input autoLoginAuthenticate gets, so the login and realm asserted
        // below are recovered through it.
        String token = manager.generateAutoLoginID("erin", "realm1");
        AutoLoginResponse response = manager.autoLoginAuthenticate(token);
        assertEquals("erin", response.getLogin());
        assertEquals("realm1", response.getRealmID());

        // An expiration of 0 hours refuses every token.
        manager.setExpirationInterval(0);
        try {
            manager.autoLoginAuthenticate(response.getAutoLoginID());
            fail("an expired token is accepted");
        } catch (InvalidAutoLoginException expected) {
        }
    }
}
