package com.ixrotia.portalbeans.categories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrotia.page.PageManager;
import com.ixrotia.site.SiteManager;
import com.ixrotia.system.SystemManager;
import com.ixrotia.users.PortalInstallFixture;

import org.junit.Test;

/**
 * Display categories of the started system: a category keeps the friendly ID and description it
 * is created with, and a page cleared of its categories has none when they are read again.
 */
public class DisplayCategoryManagerTest {

    @Test
    public void aCategoryKeepsItsFriendlyIDAndAPageClearedOfCategoriesHasNone() throws Exception {
        PortalInstallFixture.installTables();
        SystemManager.startSystemInitialization();
        SystemManager.getSystemManager().waitForInitialization();
        DisplayCategoryManager manager = DisplayCategoryManager.getInstance();
        DisplayCategory category = manager.createCategory("Tools", "handy tools", "tools");
        assertEquals("tools", category.getID());
        assertEquals("handy tools", category.getDescription());

        String site = SiteManager.getInstance().getSystemAdminSiteUID();
        String page = PageManager.getInstance().createPage("Tools page", "a page", null).getUID();
        assertTrue(manager.addCategoryToPage(category.getUID(), page, site));
        manager.removeAllCategoriesFromPage(page, site);
        assertFalse(manager.listCategoriesOnPage(page, site).hasNext());
    }
}
