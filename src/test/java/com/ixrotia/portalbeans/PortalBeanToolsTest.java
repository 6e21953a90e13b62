package com.ixrotia.portalbeans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixrotia.metastore.MetaStore;
import com.ixrotia.portalbeans.internal.MetaStoreUserSettingsCleaner;
import com.ixrotia.system.SystemManager;
import com.ixrotia.users.PortalInstallFixture;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The maintenance tools of modules in the started system: PortalBeanDuplicator copies a module
 * under a new identity with its admin folder; MetaStoreUserSettingsCleaner deletes the users'
 * empty settings folders and keeps those that hold something. The list generator finds modules by
 * the day they were created.
 */
public class PortalBeanToolsTest {

    @BeforeClass
    public static void start() throws Exception {
        PortalInstallFixture.installTables();
        SystemManager.startSystemInitialization();
        SystemManager.getSystemManager().waitForInitialization();
    }

    @Test
    public void aDuplicateIsANewModuleWithACopyOfTheAdminFolder() throws Exception {
        PortalBean bean = PortalBeanManager.createFromDescriptorID("hef_sso_toolbar");
        bean.getAdminFolder().setStringProperty("colour", "blue");
        bean.getAdminFolder().getFolder("views", true).storeString("main", "text");

        PortalBean copy = PortalBeanDuplicator.getInstance().duplicate(bean);

        assertFalse(bean.getUID().equals(copy.getUID()));
        assertEquals("hef_sso_toolbar", PortalBeanManager.getBeanByUID(copy.getUID()).getDescriptorID());
        assertEquals("blue", copy.getAdminFolder().getStringProperty("colour"));
        assertEquals("text", copy.getAdminFolder().getFolder("views").getDocument("main").getText());
    }

    @Test
    public void onlyEmptyUserSettingsFoldersAreDeleted() throws Exception {
        MetaStore store = MetaStore.getDefaultMetaStore();
        store.createPath("/users/user_1/empty/deeper/");
        store.getFolder("/users/user_2/", true).setStringProperty("theme", "blue");
        store.getFolder("/users/user_3/notes/", true).storeString("note", "text");
        store.createPath("/users/user_3/empty/");

        MetaStoreUserSettingsCleaner.main(new String[0]);

        assertNull(store.getFolder("/users/user_1/"));
        assertNotNull(store.getFolder("/users/user_2/"));
        assertNotNull(store.getFolder("/users/user_3/notes/"));
        assertNull(store.getFolder("/users/user_3/empty/"));
    }

    @Test
    public void modulesListedByCreationDateAreThoseOfThatDay() throws Exception {
        PortalBean today = PortalBeanManager.createFromDescriptorID("hef_sso_toolbar");
        PortalBean later = PortalBeanManager.createFromDescriptorID("hef_sso_toolbar");
        Connection con = PortalBeanDBManager.getConnectionPool().getConnection();
        PreparedStatement stmt = con.prepareStatement("UPDATE PortalBeans SET created_date=? WHERE another_id=?");
        stmt.setTimestamp(1, new Timestamp(System.currentTimeMillis() + 3 * 24 * 3600 * 1000L));
        stmt.setString(2, later.getUID());
        assertEquals(1, stmt.executeUpdate());
        stmt.close();
        PortalBeanDBManager.getConnectionPool().returnConnection(con);

        PortalBeanListGenerator generator = PortalBeanManager.getPortalBeanListGenerator();
        List listed = generator.getList("sort_by_title", true,
            Collections.singletonList(generator.getCreatedDateFilter(new Date())), 100).nextPage();
        assertTrue(listed.contains(PortalBeanManager.getBeanByUID(today.getUID())));
        assertFalse(listed.contains(PortalBeanManager.getBeanByUID(later.getUID())));
    }
}
