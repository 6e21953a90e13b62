package com.ixrotia.entity.datasource.internal.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.EntityType;
import com.ixrotia.system.SystemManager;
import com.ixrotia.users.PortalInstallFixture;
import com.ixrotia.users.User;
import com.ixrotia.users.UserManager;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.SearchScope;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Users in an LDAP directory (UnboundID's in-memory server on localhost) through the data source
 * entity manager: entity_datasource.xml maps epi:user.standard to LDAPDataSource on the context
 * pool ldaptest.
 */
public class LDAPDataSourceTest {

    private static InMemoryDirectoryServer server;

    @BeforeClass
    public static void startOnTheDirectory() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=portal");
        config.setSchema(null);
        config.addAdditionalBindCredentials("cn=Directory Manager", "secret");
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        server = new InMemoryDirectoryServer(config);
        server.importFromLDIF(true, new File(LDAPDataSourceTest.class.getResource("/portal-people.ldif").toURI()));
        server.startListening();

        File configDir = new File(PortalInstallFixture.start(), "config");
        File entities = new File(configDir, "entity_management.xml");
        Files.write(entities.toPath(), new String(Files.readAllBytes(entities.toPath()), "UTF-8")
                .replaceAll("</entity-manager>\\s*<entity-manager classname=\"[^\"]*\">", "")
                .replaceFirst("classname=\"[^\"]*\"", "classname=\"com.ixrotia.entity.implementations.datasource.DataSourceEntityManager\""
                        + " config-file=\"entity_datasource.xml\"").getBytes("UTF-8"));
        try (InputStream in = LDAPDataSourceTest.class.getResourceAsStream("entity_datasource.xml")) {
            Files.copy(in, new File(configDir, "entity_datasource.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        String settings = "\nusermanager.default.type=com.ixrotia.users.datasource.DataSourceUserManager"
            + "\ncontextpool.ldaptest.type=com.ixrotia.jndi.ContextPoolService"
            + "\ncontextpool.ldaptest.naming.provider.url=ldap://127.0.0.1:" + server.getListenPort() + "/o=portal"
            + "\ncontextpool.ldaptest.naming.security.authentication=simple"
            + "\ncontextpool.ldaptest.naming.security.principal=cn=Directory Manager"
            + "\ncontextpool.ldaptest.naming.security.credentials=secret\n";
        Files.write(new File(configDir, "properties.txt").toPath(), settings.getBytes("UTF-8"), StandardOpenOption.APPEND);
        PortalInstallFixture.installTables();
        SystemManager.startSystemInitialization();
    }

    @AfterClass
    public static void stopDirectory() {
        server.shutDown(true);
    }

    @Test
    public void userIsStoredInTheDirectoryAndFound() throws Exception {
        UserManager users = UserManager.getDefaultUserManager();
        User erin = users.createUser("erin", "secret", "people");
        erin.setFirstName("Erin");
        erin.setLastName("Reyes");
        assertTrue(erin.save());

        Entry entry = server.getEntry("uid=erin,ou=People,o=portal");
        assertEquals("Reyes", entry.getAttributeValue("sn"));
        assertTrue(entry.hasObjectClass("inetOrgPerson"));
        User found = users.getUserFromUserNameAndDomain("erin", "people");
        assertEquals("Erin", found.getFirstName());
        assertEquals(erin.getID(), found.getID());
    }

    @Test(timeout = 20000)
    public void usersInTheDirectoryAreCounted() throws Exception {
        EntityManager entities = EntityManager.getEntityManager("epi:user.standard");
        EntityType type = entities.getEntityType("epi:user.standard");
        int people = server.search("ou=People,o=portal", SearchScope.ONE, "(objectClass=inetOrgPerson)").getEntryCount();
        assertEquals(people, entities.getQueryManager(type).getNumEntitiesOfType(type));
    }
}
