package com.garderen.portal.website.admin.internal.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garderen.portal.naming.external.PortalInitialContextProxy;
import com.garderen.portal.website.admin.external.component.ComponentException;
import com.garderen.portal.website.admin.external.component.ComponentUninstaller;
import com.garderen.portal.website.admin.external.utils.ComponentUndeployUtil;
import com.ixrotia.deployment.ComponentDeploymentManager;
import com.ixrotia.deployment.file.FileComponentArchiveCarrier;
import com.ixrotia.system.SystemManager;
import com.ixrotia.users.PortalInstallFixture;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import javax.naming.NameNotFoundException;
import javax.tools.ToolProvider;

/**
 * An admin component archive deployed into the started system registers its component;
 * ComponentUndeployUtil undeploys it again. Permission groups are kept without a cache too. The
 * tool shuts the system down, after which this JVM deploys no more archives: the tests run in
 * name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdminComponentDeploymentTest {

    private static final String ID = "4b7e2c9a1d3f4a6b8c0d2e4f6a8b0c1d";

    /** Not undeployable; deployed before any test's undeploy tool run shuts the system down. */
    private static final String KEPT = "5c8f3d0b2e4a4b7c9d1e3f5a7b9c1d2e";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @ClassRule
    public static TemporaryFolder cars = new TemporaryFolder();

    @BeforeClass
    public static void deployAComponentThatIsNotUndeployable() throws Exception {
        deploy(cars, KEPT, " is-undeployable=\"false\"", null);
    }

    @Test
    public void deployedComponentIsRegisteredAndUndeployUtilRemovesIt() throws Exception {
        PortalInstallFixture.installTables();
        SystemManager.startSystemInitialization();
        SystemManager.getSystemManager().waitForInitialization();
        File car = tmp.newFile("notes.car");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(car))) {
            zip.putNextEntry(new ZipEntry("component.xml"));
            zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<epideploy:component xmlns:epideploy=\"http://vendor.example/deployment\""
                + " component-type=\"Admin Component\" component-id=\"" + ID + "\" major-version=\"1\" minor-version=\"0\" build-version=\"1\""
                + " title=\"Notes\" description=\"Console notes\"><epideploy:detail><component id=\"" + ID + "\" title=\"Notes\""
                + " description=\"Console notes\" bundleid=\"notes\" default-display-id=\"list\"><displays>"
                + "<display id=\"list\" class=\"com.garderen.portal.website.admin.external.display.ListDisplay\"/></displays>"
                + "<actions><action id=\"go\" class=\"com.garderen.portal.website.admin.external.action.ListAction\"/></actions>"
                + "</component></epideploy:detail></epideploy:component>").getBytes("UTF-8"));
        }
        ComponentDeploymentManager.getInstance().add(new FileComponentArchiveCarrier(car));
        assertEquals("list", ComponentRegistry.getInstance().getComponent(ID).getDefaultDisplayID());

        ComponentUndeployUtil.main(new String[] {"componentID:" + ID});
        assertNull(ComponentDeploymentManager.getInstance().getDeployedComponentArchive("Admin Component", ID));
    }

    /** Runs first: the group manager is first used on a thread whose context source serves no cache factory. */
    @Test
    public void aPermissionGroupIsAddedAndFoundWithoutACache() throws Exception {
        PortalInitialContextProxy.provideInitialContextProxy(name -> {
            throw new NameNotFoundException(name);
        });
        InternalComponentPermissionGroupManager groups = InternalComponentPermissionGroupManager.getInstance();
        PortalInitialContextProxy.clearInitialContextProxy();
        assertTrue(groups.addComponentPermissionGroup("notes", "Notes", "notes", "notes.title", 1f));
        assertEquals(1f, groups.getComponentPermissionGroup("notes").getWeight(), 0f);
    }

    /** Runs after the test above has shut the system down: its component was deployed before. */
    @Test
    public void undeployUtilKeepsAComponentThatIsNotUndeployable() throws Exception {
        ComponentUndeployUtil.main(new String[] {"componentID:" + KEPT});
        assertNotNull(ComponentDeploymentManager.getInstance().getDeployedComponentArchive("Admin Component", KEPT));
    }

    @Test
    public void anUninstallerPackagedInTheArchiveRunsAtUndeploy() throws Exception {
        String id = "6d9a4e1c3f5b4c8d0e2f4a6b8c0d2e3f";
        File java = new File(tmp.newFolder("src"), "ArchivedUninstaller.java");
        Files.write(java.toPath(), ("public class ArchivedUninstaller extends " + ComponentUninstaller.class.getName()
            + " { public void uninstall() { System.setProperty(\"archived.uninstaller\", \"ran\"); } }").getBytes("UTF-8"));
        ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"), java.getPath());
        deploy(tmp, id, " uninstaller=\"ArchivedUninstaller\"", Files.readAllBytes(new File(java.getParentFile(), "ArchivedUninstaller.class").toPath()));
        ComponentDeploymentManager manager = ComponentDeploymentManager.getInstance();
        manager.remove(manager.getDeployedComponentArchive("Admin Component", id));
        assertEquals("ran", System.getProperty("archived.uninstaller"));
        assertNull(manager.getDeployedComponentArchive("Admin Component", id));
    }

    /** Deploys an admin component archive; attributes go on its component element, uninstaller bytes into the archive. */
    private static void deploy(TemporaryFolder folder, String id, String attributes, byte[] uninstaller) throws Exception {
        PortalInstallFixture.installTables();
        SystemManager.startSystemInitialization();
        SystemManager.getSystemManager().waitForInitialization();
        File car = folder.newFile(id + ".car");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(car))) {
            zip.putNextEntry(new ZipEntry("component.xml"));
            zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<epideploy:component xmlns:epideploy=\"http://vendor.example/deployment\""
                + " component-type=\"Admin Component\" component-id=\"" + id + "\" major-version=\"1\" minor-version=\"0\" build-version=\"1\""
                + " title=\"Notes\" description=\"Console notes\"><epideploy:detail><component id=\"" + id + "\" title=\"Notes\""
                + " description=\"Console notes\" bundleid=\"notes\" default-display-id=\"list\"" + attributes + "><displays>"
                + "<display id=\"list\" class=\"com.garderen.portal.website.admin.external.display.ListDisplay\"/></displays>"
                + "</component></epideploy:detail></epideploy:component>").getBytes("UTF-8"));
            if (uninstaller != null) {
                zip.putNextEntry(new ZipEntry("WEB-INF/classes/ArchivedUninstaller.class"));
                zip.write(uninstaller);
            }
        }
        ComponentDeploymentManager.getInstance().add(new FileComponentArchiveCarrier(car));
        assertEquals("list", ComponentRegistry.getInstance().getComponent(id).getDefaultDisplayID());
    }
}
