/*
 * Starts the system on fresh tables and writes a component archive whose only entry is a
 * component.xml descriptor. It deploys the archive through ComponentDeploymentManager, checks that
 * ComponentRegistry then answers the component's default display, undeploys it with
 * ComponentUndeployUtil.main, and expects no deployed archive for that type and id. A
 * NamingException from initialization fails this test.
 */
package com.garderen.portal.website.admin.internal.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garderen.portal.website.admin.external.component.ComponentException;
import com.garderen.portal.website.admin.external.utils.ComponentUndeployUtil;
import com.ixrotia.deployment.ComponentDeploymentManager;
import com.ixrotia.deployment.file.FileComponentArchiveCarrier;
import com.ixrotia.system.SystemManager;
import com.ixrotia.users.PortalInstallFixture;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An admin component archive deployed into the started system registers its component;
 * ComponentUndeployUtil undeploys it again.
 */
public class AdminComponentDeploymentTest {

    /**
     * Used in the descriptor as both component-id and the inner component's id, and again for the
     * registry lookup and the undeploy.
     */
    private static final String ID = "4b7e2c9a1d3f4a6b8c0d2e4f6a8b0c1d";

    /**
     * A new folder for each test, deleted by JUnit afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void deployedComponentIsRegisteredAndUndeployUtilRemovesIt() throws Exception {
        PortalInstallFixture.installTables();
        SystemManager.startSystemInitialization();
        SystemManager.getSystemManager().waitForInitialization();
        File car = tmp.newFile("notes.car");
        // try-with-resources closes the zip, writing its central directory, before deployment
        // reads the file.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(car))) {
            zip.putNextEntry(new ZipEntry("component.xml"));
            // The type "Admin Component" and ID are the keys the undeploy check looks up;
            // default-display-id "list" is the value the registry check expects.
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

        // Passes the component as a single componentID:<id> argument, as a command line would.
        ComponentUndeployUtil.main(new String[] {"componentID:" + ID});
        assertNull(ComponentDeploymentManager.getInstance().getDeployedComponentArchive("Admin Component", ID));
    }
}
