package com.ixrotia.sql.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrotia.common.Props;
import com.ixrotia.sql.adapters.OracleScriptMaker;
import com.ixrotia.sql.schema.Column;
import com.ixrotia.sql.schema.ConnectionConfig;
import com.ixrotia.sql.schema.ColumnBuilder;
import com.ixrotia.sql.schema.ColumnType;
import com.ixrotia.sql.schema.changes.ChangeTolerences;
import com.ixrotia.sql.schema.changes.ColumnAlteredChange;
import com.ixrotia.sql.schema.conversions.ConversionManager;
import com.ixrotia.users.PortalInstallFixture;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;

import org.junit.Test;

/**
 * Installs the shipped tables.xml in in-memory HSQLDB databases with TableInstaller, upgrades a
 * table to a newer schema, and copies rows between two of them with ExportDB and ImportDB.
 */
public class TableInstallerTest {

    private static final String DRIVER = "org.hsqldb.jdbcDriver";

    private static String createTables(String url, boolean expectCreated) throws Exception {
        File install = PortalInstallFixture.start();
        TableInstaller installer = new TableInstaller(DRIVER, url, "sa", "",
                new File(install, "system/dbSetup/tables.xml").getPath());
        StringWriter text = new StringWriter();
        assertEquals(expectCreated, installer.createTables(new PrintWriter(text, true)));
        return text.toString();
    }

    @Test
    public void createThenVerifyFindsNoChange() throws Exception {
        String url = "jdbc:hsqldb:mem:tableinstaller";
        assertTrue(createTables(url, true).contains("done installing tables"));
        // A second create refuses to touch a database that already has the tables.
        createTables(url, false);

        File install = PortalInstallFixture.start();
        TableInstaller installer = new TableInstaller(DRIVER, url, "sa", "",
                new File(install, "system/dbSetup/tables.xml").getPath());
        StringWriter text = new StringWriter();
        installer.verifyTables(new PrintWriter(text, true));
        assertTrue(text.toString(), text.toString().contains("Table definitions are up to date!"));
        assertTrue(text.toString(), !text.toString().contains("are different"));
    }

    private static String install(String url, String schema, boolean upgrade) throws Exception {
        File dir = Files.createTempDirectory("schema").toFile();
        File file = new File(dir, "tables.xml");
        String dtd = "sql-schema-1-1.dtd";
        Files.copy(new File(PortalInstallFixture.start(), "system/dbSetup/" + dtd).toPath(), new File(dir, dtd).toPath());
        Files.write(file.toPath(), ("<!DOCTYPE schema SYSTEM \"" + dtd + "\">" + schema).getBytes("UTF-8"));
        TableInstaller installer = new TableInstaller(DRIVER, url, "sa", "", file.getPath());
        StringWriter text = new StringWriter();
        PrintWriter out = new PrintWriter(text, true);
        if (upgrade)
            installer.upgradeTables(out, true);
        else
            installer.createTables(out);
        return text.toString();
    }

    @Test
    public void upgradeAddsAndWidensColumnsOverRowsThatStay() throws Exception {
        String url = "jdbc:hsqldb:mem:upgrade";
        String schema = "<schema version=\"7.2.1\"><table name=\"Notes\"><column name=\"id\" type=\"integer\"/>"
                + "<column name=\"title\" type=\"varchar\" size=\"10\"/></table>"
                + "<table name=\"Version\"><column name=\"version_id\" type=\"varchar\"/>"
                + "<column name=\"last_update\" type=\"timestamp\"/></table></schema>";
        install(url, schema, false);
        Connection c = DriverManager.getConnection(url, "sa", "");
        c.createStatement().executeUpdate("INSERT INTO Notes VALUES (1, 'first')");
        String text = install(url, schema.replace("7.2.1", "7.2.2").replace("size=\"10\"/>", "size=\"50\"/><column name=\"author\" type=\"varchar\"/>"), true);
        assertTrue(text, text.contains("Tables upgraded successfully"));
        c.createStatement().executeUpdate("UPDATE Notes SET title = 'longer than ten', author = 'me'");
        ResultSet rows = c.createStatement().executeQuery("SELECT id, title, author FROM Notes");
        assertTrue(rows.next());
        assertEquals(1, rows.getInt(1));
        assertEquals("longer than ten", rows.getString(2));
        c.close();
    }

    @Test
    public void createTakesTheLargestLobSize() throws Exception {
        String text = install("jdbc:hsqldb:mem:lob", "<schema><table name=\"Files\">"
                + "<column name=\"data\" type=\"longvarbinary\" size=\"2G\"/></table></schema>", false);
        assertTrue(text, text.contains("done installing tables"));
    }

    @Test
    public void oracleUpgradeQuotesAChangedTextDefault() {
        ColumnBuilder column = new ColumnBuilder();
        column.setName("title");
        column.setType(ColumnType.VARCHAR);
        column.setSize(10);
        Column old = column.getColumn();
        column.setDefault("none");
        String sql = new OracleScriptMaker().makeModifyColumnStatement("Notes",
                new ColumnAlteredChange(old, column.getColumn(), new ChangeTolerences()));
        assertTrue(sql, sql.contains(" default('none')"));
    }

    @Test
    public void upgradeFromAVersionHoldingZeroZeroRunsItsOwnConversions() throws Exception {
        File file = File.createTempFile("conversion", ".xml", new File(PortalInstallFixture.start(), "system/dbSetup"));
        Files.write(file.toPath(), ("<!DOCTYPE conversions SYSTEM \"conversion.dtd\"><conversions><conversion from=\"10.0.1\" to=\"10.1\">"
                + "<validator name=\"v\" code=\"no.such.Validator\"/></conversion></conversions>").getBytes("UTF-8"));
        ConversionManager manager = new ConversionManager(Collections.singletonMap("default",
                new ConnectionConfig("jdbc:hsqldb:mem:conversion", DRIVER, "sa", "")));
        manager.init(file.getPath(), "10.0.1");
        assertFalse(manager.executeValidation());
    }

    @Test
    public void verifyOnAnEmptyDatabaseListsTheMissingTables() throws Exception {
        File install = PortalInstallFixture.start();
        TableInstaller installer = new TableInstaller(DRIVER, "jdbc:hsqldb:mem:empty", "sa", "",
                new File(install, "system/dbSetup/tables.xml").getPath());
        StringWriter text = new StringWriter();
        installer.verifyTables(new PrintWriter(text, true));
        assertTrue(text.toString(), text.toString().contains("The following tables are missing:\n Accounts"));
        assertTrue(text.toString(), !text.toString().contains("Exception"));
    }

    @Test
    public void mainShowsItsLastLines() throws Exception {
        PortalInstallFixture.start();
        PrintStream out = System.out;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        System.setOut(new PrintStream(text, true));
        try {
            TableInstaller.main(new String[] {"--jdbc-url=jdbc:hsqldb:mem:main", "create", "no-such-tables.xml"});
        } finally {
            System.setOut(out);
        }
        assertTrue(text.toString(), text.toString().contains("no-such-tables.xml (No such file"));
    }

    @Test
    public void exportThenImportKeepsTheRows() throws Exception {
        String from = "jdbc:hsqldb:mem:exportfrom";
        String to = "jdbc:hsqldb:mem:importto";
        createTables(from, true);
        createTables(to, true);
        Class.forName(DRIVER);
        Connection source = DriverManager.getConnection(from, "sa", "");
        PreparedStatement insert = source.prepareStatement(
                "INSERT INTO DocumentContents(document_uid, document_type, document_size, contents) VALUES (?, ?, ?, ?)");
        insert.setString(1, "doc-1");
        insert.setString(2, "text/plain");
        insert.setInt(3, 3);
        insert.setBytes(4, new byte[] {1, 2, 3});
        insert.executeUpdate();
        // A decimal column: the time in milliseconds that ResponseTimeJDBCHandler writes.
        insert = source.prepareStatement("INSERT INTO ResponseTimeLog(source, event, enddatetime) VALUES (?, ?, ?)");
        insert.setString(1, "portal");
        insert.setString(2, "view");
        insert.setLong(3, 1765770000123L);
        insert.executeUpdate();
        source.createStatement().executeUpdate(
                "INSERT INTO UIDRegistry(uniqueid, uidtype, is_system, is_visible) VALUES ('doc-1', 'MetaStoreDocument', false, true)");
        source.close();
        // The rows of the export go into empty tables, the version row included.
        Connection target = DriverManager.getConnection(to, "sa", "");
        target.createStatement().executeUpdate("DELETE FROM Version");
        target.close();

        File dir = new File(Files.createTempDirectory("exportdb").toFile(), "export");
        // The settings of properties.txt are loaded before the URL is pointed at each database.
        Props.justLoadProperties("properties.txt", false);
        String url = System.getProperty("default.db.url");
        try {
            System.setProperty("default.db.url", from);
            new ExportDB(new String[] {dir.getPath()}).run();
            System.setProperty("default.db.url", to);
            new ImportDB(new String[] {dir.getPath()}).run();
        } finally {
            System.setProperty("default.db.url", url);
        }

        target = DriverManager.getConnection(to, "sa", "");
        Statement statement = target.createStatement();
        ResultSet rows = statement.executeQuery("SELECT document_type, document_size, contents FROM DocumentContents WHERE document_uid = 'doc-1'");
        assertTrue(rows.next());
        assertEquals("text/plain", rows.getString(1));
        assertEquals(3, rows.getInt(2));
        assertEquals(3, rows.getBytes(3)[2]);
        rows = statement.executeQuery("SELECT uidtype, is_visible FROM UIDRegistry");
        assertTrue(rows.next());
        assertEquals("MetaStoreDocument", rows.getString(1));
        assertTrue(rows.getBoolean(2));
        rows = statement.executeQuery("SELECT enddatetime FROM ResponseTimeLog WHERE event = 'view'");
        assertTrue(rows.next());
        assertEquals(1765770000123L, rows.getLong(1));
        rows = statement.executeQuery("SELECT version_id FROM Version");
        assertTrue(rows.next());
        assertEquals("7.2.2", rows.getString(1));
        target.close();
    }
}
