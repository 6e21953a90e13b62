package com.ixrotia.user.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrotia.authentication.AuthenticationManager;
import com.ixrotia.common.website.EntityUtils;
import com.ixrotia.user.User;
import com.nortafen.hef.util.user.UserImportUtilTest;
import com.nortafen.hef.util.user.VAPGroupController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * user_manager_config on the shipped install with users in a group: -upgrade moves the SQL users
 * and groups to the data source entity manager, the validation that the administrator then asks
 * for finds each user's group, and a user signs in on the upgraded configuration.
 */
public class UserManagerConfigTest {

    @Test
    public void upgradedInstallFindsTheUsersGroupsAndSignsThemIn() throws Exception {
        // The users come in as an administrator imports them, with UserImportUtil in its own JVM
        // on the legacy SQL managers.
        UserImportUtilTest.importUsers("nurses\tnjones/secret1\tJones\tNina\tnurse\tclinical/NJ01\n");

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
        assertTrue(text, text.contains("--- 1 parents for user njones") && text.contains("- Users test passed"));
        assertTrue(text, text.contains("- Groups test passed"));
        assertFalse(text, text.contains("Exception") || text.contains("--> ERROR"));

        // The sign-in, as the site's sign-in page makes it.
        AuthenticationManager manager = AuthenticationManager.getDefaultAuthenticationManager();
        manager.authenticate("njones", "secret1", manager.getDefaultRealm());
        User user = EntityUtils.getUserByLogonAndRealmID("njones", manager.getDefaultRealm().getID());
        assertEquals("nurse", user.getProperty("role"));
        assertTrue(user.hasParent(new VAPGroupController().getUserGroup("nurses"), false));
    }
}
