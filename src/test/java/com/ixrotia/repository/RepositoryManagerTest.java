package com.ixrotia.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.naming.PortalInitialContext;
import com.ixrotia.page.Page;
import com.ixrotia.page.PageManager;
import com.ixrotia.system.SystemManager;
import com.ixrotia.uid.UIDRegistry;
import com.ixrotia.users.PortalInstallFixture;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Repositories of the started system: a page added to one and shared with another is read back
 * once the repository caches are cleared; one that cannot be stored is reported, not created.
 */
public class RepositoryManagerTest {

    @BeforeClass
    public static void start() throws Exception {
        PortalInstallFixture.installTables();
        SystemManager.startSystemInitialization();
        SystemManager.getSystemManager().waitForInitialization();
    }

    @Test
    public void sharedPageIsReadBack() throws Exception {
        RepositoryManager manager = RepositoryManager.getInstance();
        Repository source = manager.createRepository("Source");
        Repository target = manager.createRepository("Target");
        Page page = PageManager.getInstance().createPage("Shared", "a shared page", null);
        source.add(page);
        source.share(page, target);

        CacheFactory caches = (CacheFactory) new PortalInitialContext().lookup(CacheFactory.CONTEXT_URI);
        String[] names = {"repositoryCache", "repositoryElementIndex", "sourceRepositoryIndex", "targetRepositoryIndex"};
        for (int i = 0; i < names.length; i++)
            caches.getCache("com.ixrotia.repository.RepositoryManager." + names[i]).invalidateAll();
        Repository readSource = (Repository) manager.getObjectFromUID(source.getUID());
        Repository readTarget = (Repository) manager.getObjectFromUID(target.getUID());
        assertEquals("Target", readTarget.getTitle());
        assertTrue(readSource.contains(page));
        assertTrue(readTarget.contains(page, readSource));
        assertFalse(readTarget.contains(page, readTarget));

        try {
            readSource.remove(page);
            fail("the page is shared onward from its source");
        } catch (CannotDeleteRepositoryElementReferenceException e) {
        }
        UIDRegistry.getInstance().deregisterUID(page);
        assertFalse(manager.contains(page));
    }

    /** A title longer than its column is not stored, and the caller is told so. */
    @Test
    public void aRepositoryThatCannotBeStoredIsNotCreated() throws Exception {
        StringBuilder title = new StringBuilder();
        while (title.length() < 300)
            title.append("Shared documents of the clinic ");
        try {
            RepositoryManager.getInstance().createRepository(title.toString());
            fail("the row was not stored");
        } catch (CannotCreateRepositoryException e) {
        }
    }
}
