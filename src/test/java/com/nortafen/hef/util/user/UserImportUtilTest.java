package com.nortafen.hef.util.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixrotia.authentication.AuthenticationException;
import com.ixrotia.authentication.AuthenticationManager;
import com.ixrotia.user.User;
import com.ixrotia.users.PortalInstallFixture;
import com.nortafen.hef.context.ContextData;
import com.nortafen.hef.context.UserMappingAgent;
import com.nortafen.hef.context.users.PortalServices;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * UserImportUtil run from its main() in its own JVM, as an administrator runs it, on the tests'
 * copy of the install; the portal then finds the imported user in the group of its line.
 */
public class UserImportUtilTest {

    @Test
    public void importsUsersIntoTheirGroups() throws Exception {
        importUsers("nurses\tnjones/secret1\tJones\tNina\tnurse\tclinical/NJ01\n");

        User user = new VAPUserController().getUser("njones");
        assertEquals("Jones", user.getProperty("lastname"));
        assertEquals("nurse", user.getProperty("role"));
        assertTrue(user.hasParent(new VAPGroupController().getUserGroup("nurses"), false));
    }

    /** A file whose header names no mappings column keeps its last column, the role, as user data. */
    @Test
    public void aHeaderWithoutMappingsKeepsItsLastField() throws Exception {
        importUsers("#@group\tlogon\tlastname\tfirstname\trole\nnurses\tnjones/secret1\tJones\tNina\tnurse\n");

        assertEquals("nurse", new VAPUserController().getUser("njones").getProperty("role"));
    }

    /**
     * A logon column without a password part sets no password that anyone knows: an existing user
     * keeps his and a new one cannot sign in until he is given one.
     */
    @Test
    public void aLogonWithoutPasswordSetsNoKnownPassword() throws Exception {
        importUsers("nurses\tnjones/secret1\tJones\tNina\tnurse\tclinical/NJ01\n"
                + "nurses\tnjones\tJones\tNina\tnurse\tclinical/NJ01\n"
                + "nurses\tpmorris\tMorris\tPia\tnurse\tclinical/PM01\n");

        AuthenticationManager manager = AuthenticationManager.getDefaultAuthenticationManager();
        manager.authenticate("njones", "secret1", manager.getDefaultRealm());
        try {
            manager.authenticate("pmorris", "123", manager.getDefaultRealm());
            fail("pmorris signed in with a password that the import made up");
        } catch (AuthenticationException expected) {
        }
    }

    /** The mapping of an imported logon with an at sign is found as a sign-in looks it up. */
    @Test
    public void aLogonWithAnAtSignIsMapped() throws Exception {
        File install = importUsers("nurses\tn.jones@ward46/secret1\tJones\tNina\tnurse\tclinical/NJ01\n");
        new PortalServices(new File(install, "config/config.xml").getPath());
        ContextData pending = new ContextData();
        pending.setItem("user.id.logon.portal", "n.jones@ward46");
        ContextData mapped = new ContextData();
        new UserMappingAgent().contextChangesPending(pending, mapped);
        assertEquals("NJ01", mapped.getItemValue("user.id.logon.clinical"));
    }

    /**
     * A fresh copy of the install with the portal's tables, into which UserImportUtil's main(), in its
     * own JVM, has imported the lines of a users file; the copy's folder.
     */
    public static File importUsers(String lines) throws Exception {
        File install = PortalInstallFixture.start();
        PortalInstallFixture.installTables();
        // The tool ends with System.exit: each commit is written at once, and this JVM lets go
        // of the database for the tool's.
        Connection connection = DriverManager.getConnection("jdbc:hsqldb:file:" + new File(install, "db/portal").getAbsolutePath(), "sa", "");
        connection.createStatement().execute("SET WRITE_DELAY FALSE");
        connection.createStatement().execute("SHUTDOWN");
        connection.close();
        File config = new File(install, "config/config.xml");
        Files.write(config.toPath(), new String(Files.readAllBytes(config.toPath()), "UTF-8")
                .replace("file:install/db", "file:" + install.getAbsolutePath() + "/db").getBytes("UTF-8"));
        File users = new File(install, "users.txt");
        Files.write(users.toPath(), lines.getBytes("UTF-8"));

        String classPath = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
                .map(path -> new File(path).getAbsolutePath()).collect(Collectors.joining(File.pathSeparator));
        Process tool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Dcom.garderen.portal.installdir.path=" + install.getAbsolutePath(),
                "-Dhorizonwp.domain.config.xml=" + config.getAbsolutePath(), "-Duma.datasourcename=jdbc/portal",
                "-cp", classPath, UserImportUtil.class.getName(), users.getPath())
                .directory(install).redirectErrorStream(true).redirectOutput(new File(install, "import.out")).start();
        assertEquals(0, tool.waitFor());
        return install;
    }
}
