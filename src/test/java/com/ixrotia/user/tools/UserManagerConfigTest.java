package com.ixrotia.user.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrotia.users.PortalInstallFixture;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * user_manager_config on the shipped install: -upgrade moves the SQL users and groups to the data
 * source entity manager, and the validation that the administrator then asks for passes.
 */
public class UserManagerConfigTest {

    @Test
    public void upgradedInstallValidates() throws Exception {
        PortalInstallFixture.installTables();
        ByteArrayOutputStream report = new ByteArrayOutputStream();
        PrintStream out = System.out;
        InputStream in = System.in;
        System.setOut(new PrintStream(report, true));
        System.setIn(new ByteArrayInputStream("y\n".getBytes("UTF-8")));
        try {
            user_manager_config.main(new String[] {"-upgrade"});
        } finally {
            System.setOut(out);
            System.setIn(in);
        }
        String text = report.toString("UTF-8");
        assertTrue(text, text.contains("- Datasources validated"));
        assertTrue(text, text.contains("- Users test passed") && text.contains("- Groups test passed"));
        assertFalse(text, text.contains("Exception") || text.contains("--> ERROR"));
    }
}
