package com.ixrotia.entity.implementations.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixrotia.entity.Entity;
import com.ixrotia.entity.EntityManager;
import com.ixrotia.entity.UniquePropertyValueConflictException;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.system.SystemManager;
import com.ixrotia.users.PersistificationException;
import com.ixrotia.users.PortalInstallFixture;
import com.ixrotia.users.User;
import com.ixrotia.users.UserGroup;
import com.ixrotia.users.UserGroupManager;
import com.ixrotia.users.UserManager;
import com.ixrotia.users.UserSet;
import com.ixrotia.users.datasource.DataSourceUserManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The system started on the data source configuration in the form FileUpgrader writes it: one
 * DataSourceEntityManager with config-file="entity_datasource.xml", the SQL data source filled in,
 * and the data source user services in properties.txt.
 */
public class DataSourceManagerTest {

    private static final String DATA_SOURCE_SERVICES = "\nusermanager.default.type=com.ixrotia.users.datasource.DataSourceUserManager"
        + "\nusergroupmanager.default.type=com.ixrotia.users.datasource.DataSourceUserGroupManager"
        + "\nsystemusergroupmanager.default.type=com.ixrotia.users.datasource.DataSourceSystemUserGroupManager\n";

    private static File config;

    @BeforeClass
    public static void startOnDataSources() throws Exception {
        config = new File(PortalInstallFixture.start(), "config");
        // The shipped entity types, all served by one data source entity manager.
        File entities = new File(config, "entity_management.xml");
        Files.write(entities.toPath(), read(entities).replaceAll("</entity-manager>\\s*<entity-manager classname=\"[^\"]*\">", "")
                .replaceFirst("classname=\"[^\"]*\"", "classname=\"com.ixrotia.entity.implementations.datasource.DataSourceEntityManager\""
                        + " config-file=\"entity_datasource.xml\"").getBytes("UTF-8"));
        try (InputStream in = DataSourceManagerTest.class.getResourceAsStream("entity_datasource.xml")) {
            Files.copy(in, new File(config, "entity_datasource.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Files.write(new File(config, "properties.txt").toPath(), DATA_SOURCE_SERVICES.getBytes("UTF-8"), StandardOpenOption.APPEND);
        PortalInstallFixture.installTables();
        SystemManager.startSystemInitialization();
    }

    @Test
    public void userIsStoredInTheSqlDataSourceAndFound() throws Exception {
        UserManager users = UserManager.getDefaultUserManager();
        assertTrue(users instanceof DataSourceUserManager);
        User erin = users.createUser("erin", "secret", "realm1");
        erin.setFirstName("Erin");
        assertTrue(erin.save());

        User found = users.getUserFromUserNameAndDomain("erin", "realm1");
        assertEquals("Erin", found.getFirstName());
        assertEquals(erin.getID(), found.getID());
        Connection connection = ConnectionPoolManager.getDefaultPool().getConnection();
        try {
            PreparedStatement statement = connection.prepareStatement("SELECT first_name FROM Users WHERE user_name=?");
            statement.setString(1, "erin");
            ResultSet row = statement.executeQuery();
            assertTrue(row.next());
            assertEquals("Erin", row.getString(1));
        } finally {
            connection.close();
        }
    }

    @Test
    public void groupMembersAndStoredDatesAreReadBack() throws Exception {
        Timestamp created = Timestamp.valueOf("2020-01-02 03:04:05.678");
        User gail = UserManager.getDefaultUserManager().createUser("gail", "secret", "realm1");
        assertTrue(gail.save());
        Connection connection = ConnectionPoolManager.getDefaultPool().getConnection();
        try {
            connection.createStatement().execute("CREATE TABLE GroupMembers (user_uid VARCHAR(255), group_uid VARCHAR(255))");
            PreparedStatement statement = connection.prepareStatement("UPDATE Users SET created_date=? WHERE user_name=?");
            statement.setTimestamp(1, created);
            statement.setString(2, "gail");
            assertEquals(1, statement.executeUpdate());
        } finally {
            connection.close();
        }
        Entity found = (Entity) com.ixrotia.user.UserManager.getInstance().getUsers("username", "gail").next();
        assertEquals(created.getTime(), ((Date) found.getProperty("created_date")).getTime());

        UserGroup nurses = UserGroupManager.getDefaultUserGroupManager().createGroup("nurses", "Nurses");
        nurses.addUser(gail.getID());
        UserSet members = UserManager.getDefaultUserManager().createQuery().retrieveUsersByGroupMembership(nurses.getID());
        assertTrue(members.next());
        assertEquals("gail", members.getUser().getUserName());

        // More members than the query's page of 20: every one comes back.
        UserGroup porters = UserGroupManager.getDefaultUserGroupManager().createGroup("porters", "Porters");
        for (int i = 0; i < 21; i++) {
            User porter = UserManager.getDefaultUserManager().createUser("porter" + i, "secret", "realm1");
            assertTrue(porter.save());
            porters.addUser(porter.getID());
        }
        members = UserManager.getDefaultUserManager().createQuery().retrieveUsersByGroupMembership(porters.getID());
        int count = 0;
        while (members.next()) {
            count++;
        }
        assertEquals(21, count);
    }

    @Test
    public void aSecondGroupWithTheSameTitleIsRefused() throws Exception {
        Map properties = new HashMap();
        properties.put("title", "Midwives");
        com.ixrotia.user.UserGroupManager groups = com.ixrotia.user.UserGroupManager.getInstance();
        groups.createUserGroup(properties);
        try {
            groups.createUserGroup(properties);
            fail("a second group titled Midwives was stored");
        } catch (UniquePropertyValueConflictException expected) {
        }
        try {
            UserGroupManager.getDefaultUserGroupManager().createGroup("Midwives", "");
            fail("a second group titled Midwives gave neither a group nor an error");
        } catch (PersistificationException expected) {
        }
    }

    @Test
    public void mappingToAnUnknownDataSourceIsReported() throws Exception {
        File unknown = new File(config, "entity_datasource_unknown.xml");
        Files.write(unknown.toPath(), read(new File(config, "entity_datasource.xml")).replace(
                "data-source-id=\"vgn:datasource.sql\" entity-type-id=\"epi:user.standard\"",
                "data-source-id=\"vgn:datasource.unknown\" entity-type-id=\"epi:user.standard\"").getBytes("UTF-8"));
        DataSourceManager manager = new DataSourceManager(unknown.getPath());

        ByteArrayOutputStream report = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(report, true));
        try {
            manager.validateConfiguration(EntityManager.getEntityManager("epi:user.standard").getEntityType("epi:user.standard"));
        } finally {
            System.setOut(out);
        }
        assertTrue(report.toString().contains("- epi:user.standard, can't find a data source mapped"));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
