package com.ixrotia.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.naming.PortalInitialContext;
import com.ixrotia.broadcaster.StringEvent;
import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsManager;
import com.ixrotia.system.SystemManager;
import com.ixrotia.users.PortalInstallFixture;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;

/**
 * Categories of the started system: a path of categories made from a URL holds an item, and is
 * read back and searched once the category cache is cleared.
 */
public class CategoryManagerTest {

    @Test
    public void categorizedItemIsReadBackAndFound() throws Exception {
        PortalInstallFixture.installTables();
        SystemManager.startSystemInitialization();
        SystemManager.getSystemManager().waitForInitialization();
        CategoryManager manager = CategoryManager.getInstance();
        Settings item = SettingsManager.getInstance().createSettings();
        Category apples = manager.createCategoryFromURL("epicategory://test/fruit/apples");
        apples.add(item);
        apples.save();

        ((CacheFactory) new PortalInitialContext().lookup(CacheFactory.CONTEXT_URI)).getCache("epiCategoryManager").invalidateAll();
        Category read = manager.getCategoryFromURL("epicategory://test/fruit/apples");
        assertTrue(read.contains(item));
        assertEquals("fruit", read.getParent().getTitle());
        CategorySearch search = new CategorySearch();
        search.setUids(new String[] {item.getUID()});
        assertEquals(Collections.singletonList(read), new ArrayList(manager.getCategories(search)));
    }

    @Test
    public void categoryRenamedOnAnotherNodeMovesToItsNewUID() throws Exception {
        PortalInstallFixture.installTables();
        SystemManager.startSystemInitialization();
        SystemManager.getSystemManager().waitForInitialization();
        CategoryManager manager = CategoryManager.getInstance();
        Category pears = manager.createCategoryFromURL("epicategory://test/fruit/pears");
        Category williams = manager.createCategoryFromURL("epicategory://test/fruit/pears/williams");
        String newUID = manager.generateUID(manager.getURL(pears.getParent().getUID()) + "/nashi");

        // The event that Category.setTitle sends when another node renames pears to nashi.
        manager.broadcastReceived(new StringEvent(Category.CATEGORY_TITLE_CHANGED_EVENT, newUID + pears.getUID() + "nashi"));
        assertEquals("nashi", manager.getCategoryFromUID(newUID).getTitle());
        assertEquals(newUID, manager.getCategoryFromUID(williams.getUID()).getParent().getUID());
        try {
            manager.getCategoryFromUID(pears.getUID());
            fail();
        } catch (CategoryNotFoundException e) {
        }
    }
}
