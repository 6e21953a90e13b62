package com.ixrotia.users;

import com.ixrotia.sql.tools.TableInstaller;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Iterator;
import java.util.stream.Stream;

/**
 * Points the portal at a copy of install/ in a temporary folder, so that the tests' database
 * (HSQLDB, in the copy's db/ folder) starts empty; the copy keeps using this tree's web
 * application folder. Done once per JVM.
 */
public final class PortalInstallFixture {

    /**
     * The tables of the SQL user and group managers (config/sql_*.xml maps them), for a database
     * made without installTables.
     */
    public static final String[] USER_TABLES = {
        "CREATE TABLE Users (user_id INTEGER, unique_id VARCHAR(255), user_name VARCHAR(255), password VARCHAR(255),"
            + " domain VARCHAR(255), alt_domain VARCHAR(255), first_name VARCHAR(255), middle_name VARCHAR(255),"
            + " last_name VARCHAR(255), language VARCHAR(255), gender VARCHAR(255), dob VARCHAR(255), address1 VARCHAR(255),"
            + " address2 VARCHAR(255), city VARCHAR(255), state VARCHAR(255), zip VARCHAR(255), country VARCHAR(255),"
            + " employer VARCHAR(255), email_address VARCHAR(255), day_phone VARCHAR(255), night_phone VARCHAR(255),"
            + " mobile_phone VARCHAR(255), fax VARCHAR(255), timezone INTEGER, usertype INTEGER, owner INTEGER,"
            + " created_date TIMESTAMP, primary_group INTEGER)",
        "CREATE TABLE UserGroups (id INTEGER, unique_id VARCHAR(255), name VARCHAR(255), description VARCHAR(255),"
            + " owner INTEGER, created_date TIMESTAMP, permissions LONGVARBINARY)",
        "CREATE TABLE UserGroupMembership (user_id INTEGER, group_id INTEGER)",
        "CREATE TABLE GroupRelationship (child_id INTEGER, parent_id INTEGER)" };

    /**
     * The portal's user and group services, added to the copy's config/properties.txt.
     */
    private static final String USER_SERVICES = "\nusermanager.default.type=com.ixrotia.users.sqlusermanager.SQLUserManager"
        + "\nusergroupmanager.default.type=com.ixrotia.users.sqlusermanager.SQLUserGroupManager"
        + "\nsystemusergroupmanager.default.type=com.ixrotia.users.system.SystemUserGroupManager\n";

    private static File installDir;

    private static boolean tablesInstalled;

    private PortalInstallFixture() {
    }

    public static synchronized File start() throws IOException {
        if (installDir == null) {
            File dir = Files.createTempDirectory("portal-install").toFile();
            copy(new File("install/config").toPath(), new File(dir, "config").toPath());
            copy(new File("install/system").toPath(), new File(dir, "system").toPath());
            copy(new File("install/var").toPath(), new File(dir, "var").toPath());
            Files.write(new File(dir, "config/properties.txt").toPath(),
                    ("\ncom.garderen.portal.webappdir.path=" + new File("src/main/webapp").getAbsolutePath() + USER_SERVICES).getBytes("UTF-8"),
                    StandardOpenOption.APPEND);
            System.setProperty("com.garderen.portal.installdir.path", dir.getAbsolutePath());
            installDir = dir;
        }
        return installDir;
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Iterator i = paths.iterator(); i.hasNext();) {
                Path path = (Path) i.next();
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path))
                    Files.createDirectories(target);
                else
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * Creates the portal's tables (system/dbSetup/tables.xml) in the copy's database, once.
     */
    public static synchronized void installTables() throws Exception {
        File dir = start();
        if (!tablesInstalled) {
            new TableInstaller("org.hsqldb.jdbcDriver", "jdbc:hsqldb:file:" + new File(dir, "db/portal").getAbsolutePath(), "sa", "",
                    new File(dir, "system/dbSetup/tables.xml").getPath()).createTables(new PrintWriter(new StringWriter(), true));
            tablesInstalled = true;
        }
    }
}
