/*
 * Starts an in-memory LDAP server on a free loopback port, loads its people from a test LDIF, and
 * prepares the copy's properties for a JNDI user manager with a page size of 2 and a context pool
 * named ldaptest. The test builds that pool, hands it to a JNDIUserManager, and reads every user
 * sorted descending by last name, checking the order across pages. After the class, the server is
 * shut down and the previous user manager type is put back.
 */
package com.ixrotia.users.jndiusermanager;

import static org.junit.Assert.assertEquals;

import com.ixrotia.common.Props;
import com.ixrotia.jndi.ContextPoolService;
import com.ixrotia.services.ServiceConfig;
import com.ixrotia.users.PortalInstallFixture;
import com.ixrotia.users.UserQuery;
import com.ixrotia.users.UserSet;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Users of an LDAP directory (UnboundID's in-memory server on localhost) listed through
 * JNDIUserManager: sorted by the server (sort control) and fetched two at a time (paged results
 * control), as against Active Directory.
 */
public class SortedPagedSearchTest {

    private static InMemoryDirectoryServer server;

    /**
     * Previous value of usermanager.default.type, saved for stopDirectory.
     */
    private static String userManagerType;

    @BeforeClass
    public static void startDirectory() throws Exception {
        // All entries live under the base DN o=portal.
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=portal");
        // A null schema turns off schema checking, so the LDIF entries need not fit any schema.
        config.setSchema(null);
        config.addAdditionalBindCredentials("cn=Directory Manager", "secret");
        // Port 0 lets the system pick a free port; getListenPort reads it back for the pool URL.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        server = new InMemoryDirectoryServer(config);
        // The true argument clears any existing entries before the LDIF from the test resources is
        // loaded.
        server.importFromLDIF(true, new File(SortedPagedSearchTest.class.getResource("/portal-people.ldif").toURI()));
        server.startListening();

        // Active Directory is told apart by its password attribute; it pages its results.
        File installDir = PortalInstallFixture.start();
        // Copies the shipped user schema map with its password attribute renamed, and writes it as
        // jndi_users_ad.xml, the map selected below.
        String users = new String(Files.readAllBytes(new File(installDir, "config/jndi_users_netscape.xml").toPath()), StandardCharsets.UTF_8);
        Files.write(new File(installDir, "config/jndi_users_ad.xml").toPath(),
                users.replace("name=\"userpassword\"", "name=\"unicodePwd\"").getBytes(StandardCharsets.UTF_8));
        // Set after the portal's properties are loaded, which would override them.
        Props.load();
        System.setProperty("jndi.user.schema.map", "jndi_users_ad.xml");
        userManagerType = System.setProperty("usermanager.default.type", JNDIUserManager.class.getName());
        // With a page size of 2, the five users below arrive over three pages of 2, 2 and 1.
        System.setProperty("jndi.maxpagesize", "2");
        // The ldaptest pool connects to the in-memory server's port, with base o=portal and a
        // simple bind as the directory manager added in startDirectory.
        System.setProperty("contextpool.ldaptest.naming.provider.url", "ldap://127.0.0.1:" + server.getListenPort() + "/o=portal");
        System.setProperty("contextpool.ldaptest.naming.security.authentication", "simple");
        System.setProperty("contextpool.ldaptest.naming.security.principal", "cn=Directory Manager");
        System.setProperty("contextpool.ldaptest.naming.security.credentials", "secret");
    }

    @AfterClass
    public static void stopDirectory() {
        if (userManagerType != null)
            System.setProperty("usermanager.default.type", userManagerType);
        // The true argument also closes connections still open to the server.
        server.shutDown(true);
    }

    @Test
    public void usersComeSortedAcrossPages() throws Exception {
        Properties props = new Properties();
        // Names the service class for the pool ldaptest in group contextpool, matching the
        // ServiceConfig built below.
        props.setProperty("contextpool.ldaptest.type", ContextPoolService.class.getName());
        ContextPoolService pool = new ContextPoolService();
        pool.init(new ServiceConfig("contextpool", "ldaptest", props));
        pool.start();
        JNDIUserManager manager = new JNDIUserManager();
        // The same pool serves reads and writes.
        manager.contextPool = pool;
        manager.writeContextPool = pool;

        UserQuery query = manager.createQuery();
        query.setPropertyToSortBy("lastname");
        query.setSortOrder("SORT_DESCENDING");
        // Read descending by lastname, so the expected order is Evans, Dunn, Clark, Baker, Adams;
        // a single comparison of the whole list checks both the order and that no page was lost.
        UserSet users = query.getAllUsers();
        List names = new ArrayList();
        while (users.next())
            names.add(users.getUser().getLastName());
        // The user set is closed before the pool it reads from is stopped.
        users.close();
        pool.stop();

        List expected = new ArrayList();
        expected.add("Evans");
        expected.add("Dunn");
        expected.add("Clark");
        expected.add("Baker");
        expected.add("Adams");
        assertEquals(expected, names);
    }
}
