package com.ixrotia.metastore.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.metastore.extended.MetaStoreConfigurationTracker;
import com.ixrotia.metastore.extended.MetaStoreConfigurationValidator;
import com.ixrotia.services.ServiceConfiguration;
import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsManager;
import com.ixrotia.users.PortalInstallFixture;

import java.io.File;

import org.junit.Test;

/**
 * MetaStoreExport writes the default metastore to a file; after the metastore configuration has
 * changed, MetaStoreImport loads it back.
 */
public class MetaStoreExportImportTest {

    @Test
    public void exportedFolderComesBackAfterAConfigurationChange() throws Exception {
        File dir = PortalInstallFixture.start();
        PortalInstallFixture.installTables();
        ImportExportUtils.startVAP();
        MetaStoreFolder folder = MetaStore.getDefaultMetaStore().getFolder("/roundtrip", true);
        folder.setStringProperty("owner", "admin");
        folder.storeString("readme", "kept by the export");
        String file = new File(dir, "export/metastore.xml").getPath();

        MetaStoreExport.main(new String[] {"-file", file});
        // The export shut the system down, its pool too: the folder is found again through the
        // system that the next lookup starts.
        MetaStore.getDefaultMetaStore().getFolder("/roundtrip").delete();
        assertNull(MetaStore.getDefaultMetaStore().getFolder("/roundtrip"));
        // The last correct configuration names another pool, as after the metastore was moved.
        SettingsManager manager = SettingsManager.getInstance();
        Settings last = manager.getSettings(manager.getSystemSettings().getSetting(
                MetaStoreConfigurationValidator.LAST_CORRECT_METASTORE_CONFIGURATION_VALIDATION_SETTINGS_ID));
        last.setSetting("SQL_METASTORE:connectionpool:default", "olddb");
        last.save();
        MetaStoreImport.main(new String[] {"-file", file});

        MetaStoreFolder read = MetaStore.getDefaultMetaStore().getFolder("/roundtrip");
        assertEquals("admin", read.getStringProperty("owner"));
        assertEquals("kept by the export", read.getDocument("readme").getText());
    }

    @Test
    public void aChangedMountBeforeTheLastIsAConfigurationChange() throws Exception {
        PortalInstallFixture.start();
        PortalInstallFixture.installTables();
        ImportExportUtils.startVAP();
        // The default metastore is configured as a mounting one with two mounts.
        ServiceConfiguration config = MetaStoreConfigurationTracker.getInstance().getDefaultMetaStoreConfiguration();
        Settings stored = SettingsManager.getInstance().getSettings(config.getServiceKey());
        String implID = stored.setSetting("implID", "com.ixrotia.metastore.mounting");
        String[] keys = {".default_store", ".mount.0.id", ".mount.0.path", ".mount.1.id", ".mount.1.path"};
        String[] values = {"store", "a", "/a", "b", "/b"};
        for (int i = 0; i < keys.length; i++)
            stored.setSetting(keys[i], values[i]);
        stored.save();
        MetaStoreConfigurationValidator validator = new MetaStoreConfigurationValidator();
        validator.markConfigurationAsGood();
        stored.setSetting(".mount.0.path", "/c");
        stored.save();
        try {
            assertFalse(validator.validateConfiguration());
        } finally {
            stored.setSetting("implID", implID);
            for (int i = 0; i < keys.length; i++)
                stored.removeSetting(keys[i]);
            stored.save();
            validator.markConfigurationAsGood();
        }
    }
}
