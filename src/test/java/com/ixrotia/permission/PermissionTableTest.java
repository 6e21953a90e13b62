package com.ixrotia.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrotia.conversion.UpgradeUtils;
import com.ixrotia.permission.serializable.SerializablePermissionContext;
import com.ixrotia.system.SystemManager;
import com.ixrotia.users.PortalInstallFixture;

import org.junit.Test;

/**
 * The older permissions of an object that has no authorization counterpart: kept by the installed
 * PermissionsManager in the Permission table, one bit per catalog item and group.
 */
public class PermissionTableTest {

    @Test
    public void groupPermissionIsSavedAndReadBackForItsItemOnly() throws Exception {
        PortalInstallFixture.installTables();
        SystemManager.startSystemInitialization();
        SystemManager.getSystemManager().waitForInitialization();
        GenericPermissionCatalog catalog = new GenericPermissionCatalog("Stage");
        catalog.add("read", "Read", "", false);
        catalog.add("edit", "Edit", "", false);

        PermissionContext context = PermissionsManager.getInstance().getPermissionContext(catalog, "epi:stage:epi", "s1");
        context.getPermission("edit").addGroup(7);
        context.save();

        PermissionContext read = PermissionsManager.getInstance().getPermissionContext(catalog, "epi:stage:epi", "s1");
        assertTrue(read.getPermission("edit").containsGroup(7));
        assertFalse(read.getPermission("read").containsGroup(7));
    }

    @Test
    public void upgradeCopiesEachSerializedPermission() throws Exception {
        PortalInstallFixture.installTables();
        final GenericPermissionCatalog catalog = new GenericPermissionCatalog("Stage");
        catalog.add("read", "Read", "", true);
        catalog.add("edit", "Edit", "", false);
        PermissionContext old = new SerializablePermissionContext(new PermissionCatalogFinder() {
            public PermissionCatalog getCatalog() {
                return catalog;
            }
        });

        PermissionContext converted = UpgradeUtils.convertPermissionContext(old, "epi:stage:epi", "s2");
        assertEquals(2, converted.getPermissions().length);
        assertTrue(converted.getPermission("read").isEveryonePermitted());
    }
}
