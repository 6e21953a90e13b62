package com.ixrotia.metastore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrotia.metastore.cache.MetaStoreCacheService;
import com.ixrotia.portalbeans.viewutils.GenericViewToPageMapping;
import com.ixrotia.services.ServiceManager;
import com.ixrotia.system.SystemManager;
import com.ixrotia.users.PortalInstallFixture;

import org.junit.Test;

/**
 * Starts the system from a copy of the shipped install folder: its bootstrap component archive
 * deploys the metastore and metastore cache services, which the service framework then serves by
 * their codes.
 */
public class DefaultMetaStoreTest {

    @Test
    public void deployedMetaStoreStoresAFolderAndADocument() throws Exception {
        PortalInstallFixture.installTables();
        SystemManager.startSystemInitialization();

        MetaStore store = MetaStore.getDefaultMetaStore();
        MetaStoreFolder folder = store.getFolder("/services/test", true);
        folder.setStringProperty("owner", "admin");
        folder.storeString("readme", "stored through the default metastore");

        MetaStoreFolder read = MetaStore.getDefaultMetaStore().getFolder("/services/test");
        assertEquals("admin", read.getStringProperty("owner"));
        assertEquals("stored through the default metastore", read.getDocument("readme").getText());
        assertTrue(ServiceManager.getServiceManager("MetaStoreCache").getServiceByID("default") instanceof MetaStoreCacheService);
        // A service configured in portalserver.properties, looked up by its code.
        assertTrue(ServiceManager.getServiceManager("view_to_page_mapping").getDefaultService() instanceof GenericViewToPageMapping);
    }
}
