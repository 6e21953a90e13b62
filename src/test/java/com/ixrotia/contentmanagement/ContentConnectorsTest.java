package com.ixrotia.contentmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrotia.authentication.AuthenticationManager;
import com.ixrotia.common.internal.AdminTool;
import com.ixrotia.system.SystemManager;
import com.ixrotia.user.SystemUserGroupManager;
import com.ixrotia.user.User;
import com.ixrotia.user.UserManager;
import com.ixrotia.users.PortalInstallFixture;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The running portal's content manager stores a document through the file-system connector and
 * through the metastore connector, lists it in its folder and reads its content back.
 */
public class ContentConnectorsTest {

    private static ContentManager manager;

    private static File files;

    private static File nested;

    @BeforeClass
    public static void startPortalAndSignInAdmin() throws Exception {
        File install = PortalInstallFixture.start();
        files = new File(install, "content-test");
        files.mkdirs();
        nested = new File(install, "content-nested");
        nested.mkdirs();
        Files.write(new File(install, "config/properties.txt").toPath(), ("\ncontentmanagementconnector.files.type=com.ixrotia.contentmanagement.connectors.file.FileSystemConnector"
            + "\ncontentmanagementconnector.files.rootpath=" + files.getAbsolutePath()
            + "\ncontentmanagementconnector.nested.type=com.ixrotia.contentmanagement.connectors.file.FileSystemConnector"
            + "\ncontentmanagementconnector.nested.rootpath=" + nested.getAbsolutePath()
            + "\ncontentmanagementconnector.store.type=com.ixrotia.contentmanagement.connectors.metaStoreCM.MetaStoreCMConnector"
            + "\ncontentmanagementconnector.store.rootpath=/"
            + "\ncontentmanagement.default.type=com.ixrotia.contentmanagement.middleware.ContentManagementMiddleware"
            + "\ncontentmanagement.default.0.connectorid=files\ncontentmanagement.default.0.mountpath=/files/"
            + "\ncontentmanagement.default.1.connectorid=store\ncontentmanagement.default.1.mountpath=/store/"
            + "\ncontentmanagement.default.2.connectorid=nested\ncontentmanagement.default.2.mountpath=/files/nested/\n").getBytes("UTF-8"),
            StandardOpenOption.APPEND);
        PortalInstallFixture.installTables();

        // The first admin account, as an administrator types it into AdminTool before the start.
        InputStream in = System.in;
        System.setIn(new ByteArrayInputStream("admin\nsecret\n".getBytes("UTF-8")));
        try {
            new AdminTool().initializeAdminAccountViaCLI(null);
        } finally {
            System.setIn(in);
        }
        SystemManager.startSystemInitialization();
        SystemManager.getSystemManager().waitForInitialization();
        AuthenticationManager authentication = AuthenticationManager.getDefaultAuthenticationManager();
        authentication.authenticate("admin", "secret", authentication.getDefaultRealm());
        User admin = (User) SystemUserGroupManager.getInstance().getAdminSystemUserGroup()
            .getChildren(UserManager.getInstance().getUserEntityType(), true).iterator().next();
        manager = ContentManager.getContentManager(admin);
    }

    @Test
    public void fileSystemConnectorListsAndReadsBackAStoredFile() throws Exception {
        // The file-system connector is read-only: a document is stored by writing it into its folder.
        Files.write(new File(files, "note.txt").toPath(), "The zebra migrates north.".getBytes("UTF-8"));
        assertListsAndReadsBack("/files/");
    }

    @Test
    public void connectorMountedInsideAnotherLeavesBothReachable() throws Exception {
        // /files/nested/ lies inside /files/: each connector still serves its own folder.
        Files.write(new File(files, "note.txt").toPath(), "The zebra migrates north.".getBytes("UTF-8"));
        Files.write(new File(nested, "note.txt").toPath(), "The zebra migrates north.".getBytes("UTF-8"));
        assertListsAndReadsBack("/files/");
        assertListsAndReadsBack("/files/nested/");
    }

    @Test
    public void metaStoreConnectorStoresListsAndReadsBack() throws Exception {
        WritableFolder folder = (WritableFolder) manager.getFolder("/store/").getWritable();
        folder.createDocument("note.txt", new ByteArrayInputStream("The zebra migrates north.".getBytes("UTF-8")), "text/plain");
        assertListsAndReadsBack("/store/");
    }

    private void assertListsAndReadsBack(String mount) throws Exception {
        assertTrue(manager.getFolder(mount).getDocumentNames().contains("note.txt"));
        Document document = manager.getDocument(mount + "note.txt");
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        InputStream stream = document.getContent();
        for (int c; (c = stream.read()) != -1;)
            content.write(c);
        stream.close();
        assertEquals("The zebra migrates north.", content.toString("UTF-8"));
    }
}
