package com.ixrotia.indexing;

import com.ixrotia.services.ServiceManager;
import com.garderen.portal.log.LogWrapper;

import java.util.ArrayList;

/**
 * Entry point for searching services. Through this class, one may obtain references to the
 * indexing engines available (that is, whose implementation is available and can be instantiated
 * by this and other components), and the search engines currently instantiated.
 */
public class SearchManager
{
    /**
     * searchManagerClass has no initializer of its own, so the value assigned here while LOG is
     * initialised is not reset later in static initialisation.
     */
    private static final LogWrapper LOG = new LogWrapper(SearchManager.searchManagerClass == null ? SearchManager.searchManagerClass = loadClass("com.ixrotia.indexing.SearchManager") : SearchManager.searchManagerClass, "com.ixrotia.indexing");
    public static final String SERVICE_TYPE_STRING = "indexing_engine";

    /**
     * Get the default engine defined to this module explicitely in the registry. "Default" can
     * either be a concept associated with the implementation itself, or the framework. In any case,
     * this returns a "default" SearchEngine if it exists
     *
     * @return default engine, or null if the user has not specified a default engine using this abstraction's
     * ServiceManager
     */
    public static SearchEngine getDefaultEngine() {
        // No service manager of this type means no default engine, so this returns null.
        ServiceManager m = ServiceManager.getServiceManager(SERVICE_TYPE_STRING);
        if (m != null)
        {
            return (SearchEngine) m.getServiceByID(m.getDefaultServiceID());
        }
        return null;
    }


    /**
     * Retrieves the engine with the specified engine ID.
     *
     * @param id ID of the engine desired
     * @return SearchEngine instance, or null if it is unavailable or could not be initialized
     */
    public static SearchEngine getEngine(String id) {
        ServiceManager m = ServiceManager.getServiceManager(SERVICE_TYPE_STRING);
        if (m != null)
        {
            try {
                // Any Throwable raised while the engine is looked up or instantiated is logged and
                // turned into a null return, so callers must check for null.
                return (SearchEngine) m.getServiceByID(id);
            }
            catch (Throwable t) {
                if (LOG.willLogAtLevel(LogWrapper.ERROR))
                    LOG.error("Could not intialize Search Engine ID " + id, t);
            }
        }
        return null;
    }


    /**
     * Retrieve all of the configured engines.
     *
     * @return array of SearchEngine instances configured; empty if there is no service manager,
     * null if no services are registered
     */
    public static SearchEngine[] getAllEngines() {
        ServiceManager m = ServiceManager.getServiceManager(SERVICE_TYPE_STRING);
        if (m != null)
        {
            String[] ids = m.getServices();
            // Null or empty ids fall through to the final null return. This differs from a missing
            // service manager, which yields an empty array.
            if (ids != null && ids.length != 0) {
                ArrayList l = new ArrayList(ids.length);
                for (int i = 0; i < ids.length; i++) {
                    try {
                        SearchEngine eng = (SearchEngine) m.getServiceByID(ids[i]);
                        // Engines whose getCollections() returns null are left out. An engine that
                        // throws there is logged and skipped like one that fails to load.
                        if (eng != null && eng.getCollections() != null)
                            l.add(eng);
                    }
                    catch (Throwable t) {
                        if (LOG.willLogAtLevel(LogWrapper.ERROR))
                            LOG.error("Could not intialize Search Engine ID " + ids[i], t);
                    }
                }
                // The array holds only the engines that loaded, so it can be shorter than ids or
                // empty.
                return (SearchEngine[]) l.toArray(new SearchEngine[l.size()]);
            }
        }
        else {
            return new SearchEngine[0];
        }
        return null;
    }

    /** Used by the static initializer to load a loaded class by the class name.
      * @param className name of the class to load
      * @return java.lang.Class for the loaded class
      */
    static java.lang.Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            // Rethrown as an Error so a failed lookup during static initialisation aborts class
            // loading instead of leaving LOG unset.
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
    static Class searchManagerClass;
}
