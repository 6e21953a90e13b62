package com.ixrotia.uid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.naming.PortalInitialContext;
import com.ixrotia.page.Page;
import com.ixrotia.page.PageManager;
import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsManager;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteManager;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.system.SystemManager;
import com.ixrotia.uid.internal.SQLDBManager;
import com.ixrotia.uid.internal.UIDPersistenceException;
import com.ixrotia.uid.internal.alias.AliasException;
import com.ixrotia.uid.internal.alias.AliasManager;
import com.ixrotia.users.PortalInstallFixture;

import java.lang.reflect.Proxy;
import java.sql.SQLException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The UID registry and the alias manager of the started system, and the registry's database
 * manager when the database refuses a connection.
 */
public class UIDRegistryTest {

    @BeforeClass
    public static void start() throws Exception {
        PortalInstallFixture.installTables();
        SystemManager.startSystemInitialization();
        SystemManager.getSystemManager().waitForInitialization();
    }

    @Test
    public void aRegisteredObjectIsFoundThroughItsManagerAndDeleted() throws Exception {
        Settings settings = SettingsManager.getInstance().createSettings();
        com.ixrotia.uid.internal.UIDRegistry registry = UIDRegistry.getInstance();
        registry.setVisible(settings, false);

        ((CacheFactory) new PortalInitialContext().lookup(CacheFactory.CONTEXT_URI)).getCache("com.ixrotia.uid.cache").invalidateAll();
        assertEquals("Settings", registry.getTypeFromUID(settings.getUID()));
        assertEquals(settings, registry.getObjectFromUID(settings.getUID()));
        assertFalse(registry.isVisible(settings));

        registry.deleteObjectFromUID(settings.getUID());
        assertNull(registry.getTypeFromUID(settings.getUID()));
        try {
            registry.getObjectFromUID(settings.getUID());
            fail();
        } catch (UIDException e) {
        }
    }

    @Test
    public void aliasesResolveInTheirScopeAndGoWithTheirSite() throws Exception {
        Site site = SiteManager.getInstance().createSite("Aliased", "aliased.example.org");
        Page page = PageManager.getInstance().createPage("Home", "the front page", null);
        AliasManager aliases = AliasManager.getInstance();
        aliases.setAlias(null, page.getUIDType(), page.getUID(), " home ");
        aliases.setAlias(site.getUID(), "Pages", "page-2", "start");
        assertEquals(page.getUID(), aliases.getUIDFromAlias(null, "Pages", "home"));
        assertEquals("home", page.getFriendlyID(null));
        assertEquals("start", aliases.getAliasFromUID(site.getUID(), "Pages", "page-2"));
        try {
            aliases.setAlias(site.getUID(), "Pages", "page-3", "home");
            fail("a site may not reuse a system alias");
        } catch (AliasException e) {
        }

        site.deleteSiteAndEverythingInIt();
        ((CacheFactory) new PortalInitialContext().lookup(CacheFactory.CONTEXT_URI)).getCache("AliasManagerCache").invalidateAll();
        assertNull(aliases.getUIDFromAlias(site.getUID(), "Pages", "start"));
        assertEquals(page.getUID(), aliases.getUIDFromAlias(null, "Pages", "home"));
        aliases.deleteAlias(null, "Pages", page.getUID());
        assertNull(page.getFriendlyID(null));
    }

    @Test
    public void aRefusedConnectionIsReportedAsTheRegistrysOwnError() throws Exception {
        SQLDBManager db = new SQLDBManager((ConnectionPool) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {ConnectionPool.class}, (proxy, method, args) -> { throw new SQLException("refused"); }));
        try {
            db.save("uid-1", "Pages");
            fail();
        } catch (UIDPersistenceException e) {
        }
        try {
            db.getUniquelyIdentifiable("uid-1");
            fail();
        } catch (UIDNotFoundException e) {
            assertEquals("uid-1", e.getSource().getUID());
        }
    }
}
