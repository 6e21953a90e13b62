package com.ixrotia.metastore.sql;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolConfiguration;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.metastore.internal.DocumentContents;
import com.ixrotia.metastore.internal.GenericDocumentContents;
import com.ixrotia.sql.tools.TableInstaller;
import com.ixrotia.users.PortalInstallFixture;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Date;
import java.util.Map;

import org.junit.Test;

/**
 * Writes a metastore folder and document, with contents and properties, to the tables of the
 * shipped tables.xml in HSQLDB, and reads them back.
 */
public class SQLDBManagerTest {

    private static final String URL = "jdbc:hsqldb:mem:metastore";

    /** Hands out a new connection each time; the metastore code closes what it takes. */
    private static class DriverManagerPool implements ConnectionPool {
        public Connection getConnection() throws SQLException {
            return DriverManager.getConnection(URL, "sa", "");
        }
        public Connection getConnection(long timeout) throws SQLException {
            return getConnection();
        }
        public Connection getConnection(long timeout, long lease) throws SQLException {
            return getConnection();
        }
        public void returnConnection(Connection connection) {
        }
        public void returnBadConnection(Connection connection) {
        }
        public int getPoolSize() {
            return 0;
        }
        public int getConnectionState(int index) {
            return STATE_FREE;
        }
        public long getConnectionLastUsed(int index) {
            return 0;
        }
        public long getConnectionLease(int index) {
            return 0;
        }
        public ConnectionPoolConfiguration getConfiguration() {
            return null;
        }
    }

    @Test
    public void documentWrittenIsReadBack() throws Exception {
        File install = PortalInstallFixture.start();
        TableInstaller installer = new TableInstaller("org.hsqldb.jdbcDriver", URL, "sa", "",
                new File(install, "system/dbSetup/tables.xml").getPath());
        installer.createTables(new PrintWriter(new StringWriter()));
        SQLDBManager manager = new SQLDBManager(new SQLMetaStore(), new DriverManagerPool());

        MetaStoreFolder root = manager.createFolder("root-uid", "root-uid", "/");
        MetaStoreFolder folder = manager.createFolder("folder-uid", root.getUID(), "/docs");
        MetaStoreDocument document = manager.createDocument(folder.getUID(), "readme");
        ((GenericDocumentContents) manager.loadDocumentContents(document.getUID(), 4096))
                .setContents("text/plain", "héllo".getBytes("UTF8"));
        Date date = new Date(1234567890000L);
        manager.updateDocumentProperty(document.getUID(), "title", "Read me", 1);
        manager.updateDocumentProperty(document.getUID(), "count", new Integer(7), 2);
        manager.updateDocumentProperty(document.getUID(), "due", date, 3);
        manager.updateDocumentProperty(document.getUID(), "notes", "long é text", 4);
        manager.updateFolderProperty(folder.getUID(), "owner", "admin", 1);

        assertEquals("/docs", manager.getFolderByPath("/docs").getPath());
        MetaStoreDocument read = manager.getDocumentByName(folder.getUID(), "readme");
        assertEquals(document.getUID(), read.getUID());
        DocumentContents contents = manager.loadDocumentContents(read.getUID(), 4096);
        assertEquals("text/plain", contents.getType());
        assertArrayEquals("héllo".getBytes("UTF8"), contents.getData());
        // Above the threshold the contents stream from the database.
        assertArrayEquals("héllo".getBytes("UTF8"), manager.loadDocumentContents(read.getUID(), 1).getData());
        Map properties = manager.loadDocumentProperties(read.getUID());
        assertEquals("Read me", properties.get("title"));
        assertEquals(new Integer(7), properties.get("count"));
        assertEquals(date, properties.get("due"));
        assertEquals("long é text", properties.get("notes"));
        assertEquals("admin", manager.loadFolderProperties(folder.getUID()).get("owner"));
    }

    @Test
    public void folderPathsAreReadPastOnePage() throws Exception {
        File install = PortalInstallFixture.start();
        new TableInstaller("org.hsqldb.jdbcDriver", URL, "sa", "",
                new File(install, "system/dbSetup/tables.xml").getPath()).createTables(new PrintWriter(new StringWriter()));
        SQLDBManager manager = new SQLDBManager(new SQLMetaStore(), new DriverManagerPool());
        int count = PaginatedPreparedStatement.PAGE_SIZE * 2 + 1;
        for (int i = 0; i < count; i++) {
            manager.createFolder("paged-" + i, "paged-parent", "/paged/" + i);
        }
        Map paths = manager.getAllFolderPaths();
        assertEquals("/paged/" + (count - 1), paths.get("paged-" + (count - 1)));
        assertEquals(count, manager.getChildFolders("paged-parent").size());
    }

    @Test
    public void renamingAFolderLeavesItsNameInsideDescendantPaths() throws Exception {
        File install = PortalInstallFixture.start();
        new TableInstaller("org.hsqldb.jdbcDriver", URL, "sa", "",
                new File(install, "system/dbSetup/tables.xml").getPath()).createTables(new PrintWriter(new StringWriter()));
        SQLDBManager manager = new SQLDBManager(new SQLMetaStore(), new DriverManagerPool());
        manager.createFolder("rename-uid", "rename-uid", "/rename/");
        manager.createFolder("x-uid", "rename-uid", "/rename/x/");
        manager.createFolder("child-uid", "x-uid", "/rename/x/rename/");
        manager.renameFolder("rename-uid", "/rename/", "moved");
        assertEquals("/moved/x/rename/", manager.getAllFolderPaths().get("child-uid"));
    }
}
