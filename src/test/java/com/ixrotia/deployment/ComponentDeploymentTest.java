package com.ixrotia.deployment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrotia.common.internal.CarTool;
import com.ixrotia.deployment.file.FileComponentArchiveCarrier;
import com.ixrotia.uid.internal.UIDRegistry;
import com.ixrotia.users.PortalInstallFixture;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Deploys the theme archive that CarTool builds into the database tables, and exports the deployed
 * theme again.
 */
public class ComponentDeploymentTest {

    private static final String THEME = "7c1a5e0b2d9f4e6a8b3c1d2e3f4a5b6c";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void archiveDeployedIntoTheDatabaseExportsBack() throws Exception {
        PortalInstallFixture.installTables();
        File dir = tmp.newFolder();
        CarTool.main(new String[] {"mode:theme", "output:" + dir.getPath()});
        File car = new File(dir, THEME + ".car");

        ComponentDeploymentManager manager = ComponentDeploymentManager.getInstance();
        manager.add(new FileComponentArchiveCarrier(car));
        // the same archive added again updates its stored row, and its logs are found by its ID
        // and its status logs by type beside a failure logged without an archive
        DeploymentLogList logs = manager.add(new FileComponentArchiveCarrier(car));
        logs.add(new DeploymentLog(DeploymentLogger.FAILURE, (AbstractComponentArchive) null, null));
        assertEquals(logs.size() - 1, logs.getLogsByComponentID(THEME.toUpperCase()).size());
        assertEquals(1, ((List) logs.getStatusLogs().get(null)).size());
        List stored = manager.getMatchingComponentArchives(new DescriptorID("Themes", THEME));
        assertEquals(1, stored.size());
        assertTrue(((AbstractComponentArchive) stored.get(0)).isDeployed());

        File out = new File(dir, "export.car");
        manager.exportComponent(UIDRegistry.getInstance().getObjectFromUID(THEME)).export(out);
        List archives = new FileComponentArchiveCarrier(out).getArchivesByType("Themes");
        assertEquals(1, archives.size());
        DescriptorID id = ((AbstractComponentArchive) archives.get(0)).getDescriptor().getDescriptorID();
        assertEquals(THEME, id.getComponentID());
        assertEquals("Standard", id.getTitle());
    }
}
