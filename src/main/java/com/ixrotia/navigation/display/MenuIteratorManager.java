/*
 * Keeps one MenuIterator per menu UID in a portal cache region so that menus are not re-flattened
 * on every request. A lazily created singleton fetches or creates the region when it is
 * constructed. getMenuIterator returns the cached iterator unless it is missing or its menus have
 * changed, and in that case builds and stores a new one. Callers share the cached instance,
 * including its cursor and expansion state, until it is replaced.
 */
package com.ixrotia.navigation.display;

import com.ixrotia.navigation.Menu;
import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.cache.LiveUntilUnusedStrategy;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;

import java.util.Collections;

import javax.naming.NamingException;

/**
 * Saves parsed menu data for speed.
 */
public class MenuIteratorManager {
    private static final LogWrapper LOG;

    /**
     * Volatile so that the double-checked initialization in getInstance publishes a fully built
     * instance.
     */
    private static volatile MenuIteratorManager instance;

    private static final String CACHE_REGION_ID = "epi:MenuIteratorManager:cache_region_id";
    /**
     * Passed to LiveUntilUnusedStrategy only when the region has to be created.
     */
    private static final long CACHE_REGION_TTL = 1200000L;

    /**
     * Set by the constructor. If lookup and creation both fail it stays null, and each call then
     * builds a fresh iterator without caching.
     */
    private static Cache cache;

    private MenuIteratorManager() {
        MenuIteratorManager.cache = this.getCache();
    }

    public static MenuIteratorManager getInstance() {
        if (MenuIteratorManager.instance == null) {
            synchronized ((MenuIteratorManager.menuIteratorManagerClass == null) ? (MenuIteratorManager.menuIteratorManagerClass = classForName("com.ixrotia.navigation.display.MenuIteratorManager")) : MenuIteratorManager.menuIteratorManagerClass) {
                if (MenuIteratorManager.instance == null) {
                    MenuIteratorManager.instance = new MenuIteratorManager();
                }
            }
        }
        return MenuIteratorManager.instance;
    }

    /**
     * A CacheException from getCache is treated as "no region yet", which leads to creation. A
     * NamingException returns null.
     */
    private Cache getCache() {
        CacheFactory factory = null;
        Cache resultingCache = null;
        try {
            final PortalInitialContext ic = new PortalInitialContext();
            factory = (CacheFactory)ic.lookup(CacheFactory.CONTEXT_URI);
            try {
                resultingCache = factory.getCache("epi:MenuIteratorManager:cache_region_id");
            }
            catch (CacheException ex) {}
            if (resultingCache == null) {
                try {
                    final LiveUntilUnusedStrategy strategy = new LiveUntilUnusedStrategy(1200000L);
                    resultingCache = factory.createCache("epi:MenuIteratorManager:cache_region_id", Collections.singletonList(strategy));
                }
                catch (CacheException e) {
                    MenuIteratorManager.LOG.error("MenuIteratorManager.getMenuIterator: unable to create cache.", e);
                }
            }
        }
        catch (NamingException e2) {
            MenuIteratorManager.LOG.error("MenuIteratorManager.getMenuIterator: unable to retrieve CacheFactory.", e2);
        }
        return resultingCache;
    }

    public MenuIterator getMenuIterator(final Menu i_menu) {
        if (i_menu == null) {
            return null;
        }
        final String cacheKey = i_menu.getUID();
        MenuIterator result = null;
        try {
            if (MenuIteratorManager.cache != null) {
                result = (MenuIterator)MenuIteratorManager.cache.get(cacheKey);
            }
        }
        catch (CacheException e) {
            MenuIteratorManager.LOG.debug("MenuIteratorManager.getMenuIterator: unable to get MenuIterator with key [" + cacheKey + "].", e);
        }
        // Rebuilds when nothing was cached or the cached copy is stale; the check is repeated
        // after taking the class lock.
        if (result == null || result.wasMenuUpdated()) {
            synchronized ((MenuIteratorManager.menuIteratorManagerClass == null) ? (MenuIteratorManager.menuIteratorManagerClass = classForName("com.ixrotia.navigation.display.MenuIteratorManager")) : MenuIteratorManager.menuIteratorManagerClass) {
                if (result == null || result.wasMenuUpdated()) {
                    try {
                        // Built without page elements.
                        result = new MenuIterator(i_menu);
                        if (MenuIteratorManager.cache != null) {
                            // If the put fails, the error is logged and the freshly built iterator
                            // is still returned.
                            MenuIteratorManager.cache.put(cacheKey, result);
                        }
                    }
                    catch (CacheException e) {
                        MenuIteratorManager.LOG.error("MenuIteratorManager.getMenuIterator: unable to cache MenuIterator with key [" + cacheKey + "].", e);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same helper as in MenuIterator: fills menuIteratorManagerClass, which serves as the logger
     * class and the lock object.
     */
    static Class classForName(final String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException x) {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }

    static {
        LOG = new LogWrapper((MenuIteratorManager.menuIteratorManagerClass == null) ? (MenuIteratorManager.menuIteratorManagerClass = classForName("com.ixrotia.navigation.display.MenuIteratorManager")) : MenuIteratorManager.menuIteratorManagerClass, "com.ixrotia.navigation.display");
    }

    static Class menuIteratorManagerClass;
}
