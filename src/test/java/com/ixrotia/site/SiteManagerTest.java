package com.ixrotia.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;

import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.naming.PortalInitialContext;
import com.ixrotia.common.website.SessionInfo;
import com.ixrotia.common.website.SiteUtils;
import com.ixrotia.navigation.Menu;
import com.ixrotia.navigation.MenuItem;
import com.ixrotia.navigation.MenuManager;
import com.ixrotia.page.Page;
import com.ixrotia.page.PageManager;
import com.ixrotia.system.SystemManager;
import com.ixrotia.template.Template;
import com.ixrotia.template.TemplateManager;
import com.ixrotia.template.Theme;
import com.ixrotia.template.ThemeManager;
import com.ixrotia.template.sqltemplatemanager.SQLTemplateManager;
import com.ixrotia.user.User;
import com.ixrotia.user.UserManager;
import com.ixrotia.users.PortalInstallFixture;

import com.ixrotia.settings.Settings;
import com.ixrotia.uid.UIDRegistry;
import com.ixrotia.uid.UniqueIDFactory;
import com.ixrotia.user.SystemUserGroupManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Test;

/**
 * Sites, pages, menus, templates and themes of the started system, read back after the caches
 * are cleared.
 */
public class SiteManagerTest {

    @Test
    public void siteWithPageAndMenuIsReadBack() throws Exception {
        PortalInstallFixture.installTables();
        SystemManager.startSystemInitialization();
        SystemManager.getSystemManager().waitForInitialization();

        Site site = SiteManager.getInstance().createSite("Sales", "sales.example.org");
        Page page = PageManager.getInstance().createPage("Home", "the front page", null);
        site.add(page);
        Menu menu = site.getMenu();
        menu.createMenuItem("home", "Home", "to the front page", "linktype_page", page.getID());
        menu.save();
        Template template = ((SQLTemplateManager) TemplateManager.getInstance()).createSQLTemplate("Grid", "a grid");
        Theme theme = ThemeManager.getInstance().createTheme("Blue", "a blue theme");

        CacheFactory caches = (CacheFactory) new PortalInitialContext().lookup(CacheFactory.CONTEXT_URI);
        caches.getCache("com.ixrotia.site.SiteManager.siteCache").invalidateAll();
        caches.getCache("com.ixrotia.site.SiteManager.dnsNameIndex").invalidateAll();
        caches.getCache("com.ixrotia.page.PageManager.cache").invalidateAll();
        caches.getCache("com.ixrotia.template.ThemeManager").invalidateAll();

        Site read = SiteManager.getInstance().getSiteFromDNSName("sales.example.org");
        assertEquals(site.getUID(), read.getUID());
        assertEquals("Sales", read.getTitle());
        assertTrue(read.getMainRepository().contains(page));
        Menu readMenu = MenuManager.getInstance().getMenuByID(read.getMenuUID(), true);
        MenuItem readItem = readMenu.getMenuItemByStringID("home");
        assertEquals(page.getID(), readItem.getLinkReference());
        assertEquals("Home", PageManager.getInstance().getPage(readItem.getLinkReference()).getTitle());
        // a new template manager loads every template from the database
        assertEquals("Grid", new SQLTemplateManager().getTemplateByID(template.getUID()).getTitle());
        assertEquals("Blue", ThemeManager.getInstance().getThemeByUID(theme.getUID()).getTitle());
    }

    /**
     * A user's primary site (entity_management.xml's primary_site_id, kept in the user's metastore
     * folder) is the site that a request of that user without a DNS name resolves to.
     */
    @Test
    public void aUsersPrimarySiteIsTheSiteOfTheirRequests() throws Exception {
        PortalInstallFixture.installTables();
        SystemManager.startSystemInitialization();
        SystemManager.getSystemManager().waitForInitialization();
        Site clinic = SiteManager.getInstance().createSite("Clinic", "clinic.example.org");
        com.ixrotia.users.User legacy = com.ixrotia.users.UserManager.getDefaultUserManager().createUser("ida", "secret", "realm1");
        legacy.save();
        User ida = (User) UserManager.getInstance().getObjectFromUID(legacy.getUniqueID());
        ida.setProperty("primary_site_id", clinic.getUID());
        ida.save();
        assertEquals(clinic.getUID(), legacy.getFolder().getStringProperty("primary_site_id"));

        final SessionInfo sessionInfo = new SessionInfo(ida);
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {HttpServletRequest.class}, (proxy, method, args) -> method.getName().equals("getServerName") ? "localhost"
                : method.getName().equals("getSession") ? Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpSession.class},
                    (session, call, callArgs) -> call.getName().equals("getAttribute") ? sessionInfo : null) : null);
        assertEquals(clinic.getUID(), SiteUtils.resolveSite(request).getUID());
    }

    @Test
    public void aBatchWithAClashingDNSNameStoresNoSite() throws Exception {
        PortalInstallFixture.installTables();
        SystemManager.startSystemInitialization();
        SystemManager.getSystemManager().waitForInitialization();
        Site c = SiteManager.getInstance().createSite("Batch", "batch.example.org");
        Site[] batch = new Site[2];
        String[] names = {"fresh.example.org", "batch.example.org"};
        for (int n = 0; n < 2; n++) {
            batch[n] = new Site(UniqueIDFactory.makeUID(), c.getMainRepositoryUID(), c.getSharedRepositoryUID(), c.getMenuUID(),
                c.getRequiredMenuUID(), c.getRequiredMenuPosition(), c.getAdminGroupUID(), c.getNewUsersGroupUID(),
                c.getSelfRegisteredGroupUID(), c.getSettingsUID(), "Copy", names[n], false, "", c.isExclusiveMenuMode(),
                c.getGroupPrecedenceUID(), c.getType(), new Date());
        }
        try {
            SiteManager.getInstance().getDBManager().createSites(Arrays.asList(batch));
            fail("the clashing DNS name was stored");
        } catch (DNSNameAlreadyInUseException expected) {
        }
        assertFalse(SiteManager.getInstance().getDBManager().siteExists(batch[0].getUID()));
    }

    /** Precedence keys are numbers: with eleven groups "10" and "11" come after "9", not after "1". */
    @Test
    public void groupPrecedenceKeepsNumericOrderPastNineGroups() throws Exception {
        PortalInstallFixture.installTables();
        SystemManager.startSystemInitialization();
        SystemManager.getSystemManager().waitForInitialization();
        Site site = SiteManager.getInstance().createSite("Ranks", "ranks.example.org");
        List groups = new ArrayList();
        for (int n = 1; n <= 11; n++) {
            groups.add(SystemUserGroupManager.getInstance().createSystemUserGroup(Collections.singletonMap("title", "Group " + n)).getUID());
        }
        site.setGroupPrecedence(groups);
        site.setGroupPrecedence(groups.subList(10, 11));
        List expected = new ArrayList(groups.subList(10, 11));
        expected.addAll(groups.subList(0, 10));
        assertEquals(expected, site.getGroupPrecedence().subList(0, 11));
    }

    @Test
    public void deletingASiteRemovesItsStoredURLMappings() throws Exception {
        PortalInstallFixture.installTables();
        SystemManager.startSystemInitialization();
        SystemManager.getSystemManager().waitForInitialization();
        Site site = SiteManager.getInstance().createSite("Mapped", "mapped.example.org");
        Settings urlMap = SiteManager.getInstance().getSiteURLMap();
        urlMap.setSetting("www.mapped.example.org", site.getUID());
        urlMap.save();
        UIDRegistry.getInstance().deleteObjectFromUID(site.getUID());
        urlMap.refresh();
        assertNull(urlMap.getSetting("www.mapped.example.org"));
    }
}
