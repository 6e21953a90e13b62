package com.ixrotia.user.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrotia.users.PortalInstallFixture;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * user_manager_config -validate on the shipped install, whose users and groups have the legacy SQL
 * managers: the validation passes without data sources to connect.
 */
public class UserManagerValidatorTest {

    @Test
    public void shippedInstallValidates() throws Exception {
        PortalInstallFixture.installTables();
        ByteArrayOutputStream report = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(report, true));
        try {
            user_manager_config.main(new String[] {"-validate"});
        } finally {
            System.setOut(out);
        }
        String text = report.toString("UTF-8");
        assertTrue(text, text.contains("Legacy configuration is used for epi:user.standard"));
        assertTrue(text, text.contains("- Connection test passed"));
        assertTrue(text, text.contains("- Users test passed") && text.contains("- Groups test passed"));
        assertFalse(text, text.contains("Exception") || text.contains("--> ERROR"));
    }

    @Test
    public void unsetAuthenticatorFileIsReportedAsMissing() throws Exception {
        PortalInstallFixture.installTables();
        UserManagerValidator validator = new UserManagerValidator();
        String authFile = System.clearProperty("authentication.default.configfile");
        ByteArrayOutputStream report = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(report, true));
        try {
            assertFalse(validator.runTests());
        } finally {
            System.setOut(out);
            System.setProperty("authentication.default.configfile", authFile);
        }
        assertTrue(report.toString("UTF-8"), report.toString("UTF-8").contains("Authenticator file \"null\" doesn't exists !"));
    }
}
