/*
 * Keeps the set of locales the system recognises, the system-wide default locale, the locales
 * associated with each object, and the console locales for the server and each site. Registered
 * locales live in a RegisteredLocales table and are mirrored in an in-memory id-to-Locale map that
 * broadcast events keep in step across listeners. Per-object associations live in a
 * LocaleAssociation table and are read through a cache for which this manager is the data source;
 * every write to an object's associations invalidates that object's cache entry afterwards.
 * Console locales are kept in system settings and read through a second cache backed by a nested
 * data source.
 */
package com.ixrotia.i18n.locale;

import com.ixrotia.broadcaster.BroadcastEvent;
import com.ixrotia.broadcaster.BroadcastListener;
import com.ixrotia.broadcaster.Broadcaster;
import com.ixrotia.broadcaster.BroadcasterException;
import com.ixrotia.broadcaster.MultiArgEvent;
import com.ixrotia.broadcaster.NoArgEvent;
import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.common.listgenerator.ListGenerator;
import com.ixrotia.common.listgenerator.PagedIterator;
import com.ixrotia.common.listgenerator.SortSpecification;
import com.ixrotia.common.listgenerator.SortSpecificationGenerator;
import com.ixrotia.common.listgenerator.filter.SearchFilter;
import com.ixrotia.common.listgenerator.filter.SearchFilterGenerator;
import com.ixrotia.common.listgenerator.implementations.CollectionFilteredIterator;
import com.ixrotia.common.listgenerator.implementations.CollectionPagedIterator;
import com.ixrotia.common.website.ComparatorFactory;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.services.ServiceManager;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.settings.SettingsManager;
import com.ixrotia.site.Site;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniqueIDFactory;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistry;
import com.ixrotia.uid.internal.UniquelyIdentifiableManager;
import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheAlreadyExistsException;
import com.garderen.portal.cache.CacheDataSource;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.cache.LiveUntilUnusedStrategy;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.util.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.naming.NamingException;

/**
  * The LocaleManager supports three functions:
  *    - declaring and maintaining which locales that an object is associated with
  * <br>
  *    - keeping the default locale associated with an object
  * <br> 
  *    - maintaining the locales that the system is "aware of", and the default locale for the system.
 */


public class LocaleManager extends CacheDataSource implements BroadcastListener, UniquelyIdentifiableManager, ListGenerator, SortSpecificationGenerator, SearchFilterGenerator {
//*************************************************************************
// FIELDS
//*************************************************************************

    private static final LogWrapper LOG = new LogWrapper(LocaleManager.class, "com.ixrotia.i18n.locale");

    // Singleton instance
    static LocaleManager manager = null;
    /**
     * Holds whatever the reflective creation in the static initializer threw, so each call to
     * getInstance can log it; when it is set, the singleton is null.
     */
    static Exception singletonCreateException = null;
    
    // Default implementation; a custom LocaleManager implementation
    // can be specified with -DLocaleManager.type=<classname>
    // on the java command line
    static final String DEFAULT_MANAGER = "com.ixrotia.i18n.locale.LocaleManager";

    /**
     * Used both as the system settings key and as the name of the JVM system property that is
     * consulted when that setting is missing or unreadable.
     */
    static final String SYSTEM_DEFAULT_LOCALE_KEY = "com.ixrotia.i18n.locale.LocaleManager.SystemDefaultLocale";
    // Broadcast messages
    public static final String SYSTEM_WIDE_DEFAULT_LOCALE_CHANGED_EVENT = "com.ixrotia.i18n.locale.LocaleManager.SystemDefaultLocaleChanged";
    /**
     * Sent with a Hashtable whose "uid" entry holds the new locale's id and whose "locale" entry
     * holds the Locale; broadcastReceived reads both to update the local map.
     */
    public static final String ADD_REGISTERED_LOCALE_EVENT = "com.ixrotia.i18n.locale.LocaleManager.AddRegisteredLocale";
    /**
     * Sent with the same "uid" and "locale" arguments as the add event; receivers only need the
     * uid to drop the entry.
     */
    public static final String REMOVE_REGISTERED_LOCALE_EVENT = "com.ixrotia.i18n.locale.LocaleManager.RemoveRegisteredLocale";

    /**
     * Maps each registered locale's database id to its Locale. Most reads and writes synchronize
     * on the map itself, because broadcast handling can change it while other threads are looking
     * up ids.
     */
    private HashMap registeredLocales = new HashMap();// of String --> Locale.
    // String is the locale ID of the locale
    
    static final String SYSTEM_WIDE_DEFAULT_LOCALE = "en";
    
    // database connection pool maintained by the locale manager
    private ConnectionPool connectionPool;
    /**
     * Can be null if the broadcaster service supplies none; the broadcast helpers then log an
     * error instead of sending or installing listeners.
     */
    private Broadcaster broadcaster;
    /**
     * Set from settings during construction, replaced by setSystemWideDefaultLocale, and re-read
     * from settings when a change event arrives; used as the fallback whenever an object has no
     * cached data.
     */
    private Locale systemWideDefaultLocale;
    
    // Convienence
    private List availableLocales;

    // Cache stuff
    private Cache cache = null;
    private static final String LOCALE_CACHE_NAMESPACE = "com.ixrotia.locale.cache";
    /**
     * Time to live for both caches; the constructor multiplies it by 1000 before giving it to the
     * strategy, so 300 becomes 300000.
     */
    private static final int cacheExpiration = 300;  // Default cache time to live

    // Performance stuff
    static final String SERVER_CONSOLE_LOCALE_KEY = "com.ixrotia.i18n.locale.LocaleManager.ServerConsoleLocale";
    /**
     * A site's console locale key is this prefix followed by the site's UID; the nested data
     * source strips the prefix to recover the UID.
     */
    static final String SITE_CONSOLE_LOCALE_KEY_PREFIX = "com.ixrotia.i18n.locale.LocaleManager.SiteConsoleLocale_";
    static final String SERVER_CONSOLE_LOCALE_CHANGED_EVENT = "com.ixrotia.i18n.locale.LocaleManager.ServerConsoleLocaleChanged";
    static final String SITE_CONSOLE_LOCALE_CHANGED_EVENT = "com.ixrotia.i18n.locale.LocaleManager.SiteConsoleLocaleChanged";
    private static final String CONSOLE_LOCALE_CACHE_NAMESPACE = "com.ixrotia.i18n.locale.LocaleManager.consoleLocaleCache";

    /**
     * Null when the cache factory cannot be looked up or the cache cannot be created. The getters
     * then load straight from the data source with no caching.
     */
    private Cache consoleLocaleCache = null;
    /**
     * Created during field initialisation, before the constructor body runs, so the console cache
     * can be built around it.
     */
    private CacheDataSource consoleLocaleCacheDataSource = new ConsoleLocaleCacheDataSource();
    
//*************************************************************************
// Initializer
//*************************************************************************
    // Create the instance via reflection: read the type from a system property,
    // then use Class.forName to create the actual object.
    static {
        try {
            // The class to create can be chosen with the LocaleManager.type system property; it
            // must be LocaleManager or a subclass, because the result is cast to LocaleManager.
            String name = System.getProperty("LocaleManager.type", DEFAULT_MANAGER);
            // Any failure here, including a cast failure or an exception from the constructor, is
            // stored rather than thrown, so loading the class never fails.
            manager = (LocaleManager) Class.forName(name).newInstance();
        }
        catch (Exception e) {
            singletonCreateException = e;
            manager = null;
        }
    }
    
    /**
     * Returns the single instance made at class load. If that failed it logs the stored exception
     * on every call and returns null, so callers must be ready for null.
     */
    public static LocaleManager getInstance() {
        
        if (singletonCreateException != null) {
            LOG.error("ERROR getting default locale manager.", singletonCreateException);
        }
        return manager;
    }

//*************************************************************************
// Constructor
//*************************************************************************

    protected LocaleManager() {

        Connection dbConnection = null;
        String systemDefaultLocale = null;

        Statement stmt = null;
        ResultSet rs = null;
        

        try {
            // The persisted setting wins. The property and the constant are only consulted when no
            // setting exists, and that chosen value is then saved so later starts read it from
            // settings.
            systemDefaultLocale = SettingsManager.getInstance().getSystemSettings().getSetting (SYSTEM_DEFAULT_LOCALE_KEY);
            if (systemDefaultLocale == null) {
                // Looks up the JVM system property named by the settings key and falls back to
                // "en".
                systemDefaultLocale = System.getProperty(SYSTEM_DEFAULT_LOCALE_KEY, SYSTEM_WIDE_DEFAULT_LOCALE);
                SettingsManager.getInstance().getSystemSettings().setSetting(SYSTEM_DEFAULT_LOCALE_KEY, systemDefaultLocale);
                SettingsManager.getInstance().getSystemSettings().save();
            }
        }
        catch (SettingsException se) {
            // If settings cannot be read or saved, the value comes from the property or the
            // constant, and nothing is persisted.
            systemDefaultLocale = System.getProperty(SYSTEM_DEFAULT_LOCALE_KEY, SYSTEM_WIDE_DEFAULT_LOCALE);
        }

        // Must come before addRegisteredLocale below, because registering a new locale broadcasts
        // an event, and that needs the broadcaster field.
        ServiceManager serviceManager = ServiceManager.getServiceManager("broadcaster");
        broadcaster = (Broadcaster) serviceManager.getDefaultService();
                
        // Parsed with getLocaleFromString, so a stored value like "en_US" becomes language en and
        // country US.
        systemWideDefaultLocale = getLocaleFromString(systemDefaultLocale);
        initializeAvailableLocales();
        // Loading the stored locales first lets addRegisteredLocale see that the default is
        // already present and skip the insert. Then only a default missing from the table is added
        // to it.
        loadRegisteredLocales();
        addRegisteredLocale(systemWideDefaultLocale);
        
        // Register broadcasters
        installBroadcastListener(SYSTEM_WIDE_DEFAULT_LOCALE_CHANGED_EVENT, this);
        // Lets this instance keep its registered-locale map and default locale in step with the
        // change events it handles in broadcastReceived.
        installBroadcastListener(ADD_REGISTERED_LOCALE_EVENT, this);
        installBroadcastListener(REMOVE_REGISTERED_LOCALE_EVENT, this);
        LOG.debug("[LocaleManager] Registered broadcasters.");
        
        // register this manager as a UID manager so that we can 
        // get the wrapper classes by UID.
        UIDRegistry.getInstance().registerUIDManager(this);
        
        CacheFactory cacheFactory = null;
        try {
            // If the factory lookup fails, both caches stay null. Per-object lookups then return
            // the empty list or the system default, and console lookups load directly.
            cacheFactory = ((CacheFactory) new PortalInitialContext().lookup(CacheFactory.CONTEXT_URI));
        } catch (NamingException e) {
            LOG.error("LocaleManager.CacheInitializer could not load cache factory", e);
        }

        // Both caches are still null at this point of construction. The check and the lock only
        // matter if this code runs again on the same instance.
        if (cacheFactory != null && this.cache == null) {
            synchronized (this) {
                if (this.cache == null) {
                    LOG.debug("[LocaleManager] LocaleManager.CacheInitializer cache initializion starting");
                    try {
                        try {
                            // Each entry lives until it goes unused for 300 × 1000 = 300000; this
                            // manager is passed as the data source, so its load method supplies
                            // entries.
                            LiveUntilUnusedStrategy strategy = new LiveUntilUnusedStrategy((getCacheExpiration() * 1000));
                            this.cache = cacheFactory.createCache(LOCALE_CACHE_NAMESPACE, Collections.singletonList(strategy), this);
                        } catch (CacheAlreadyExistsException e) {
                            // When another instance already created a cache under this namespace,
                            // that existing cache and its data source are reused.
                            this.cache = cacheFactory.getCache(LOCALE_CACHE_NAMESPACE);
                        }

                        LOG.info("[LocaleManager] LocaleManager.CacheInitializer: Initializion of cache completed successfully");
                    } catch (CacheException e) {
                        LOG.error("LocaleManager.CacheInitializer unable to create cache", e);
                    }
                }
            }
        }

        // Built the same way as the per-object cache, but keyed by console locale keys and backed
        // by the nested ConsoleLocaleCacheDataSource.
        if (cacheFactory != null && this.consoleLocaleCache == null) {
            synchronized (this) {
                if (this.consoleLocaleCache == null) {
                    LOG.debug("[LocaleManager] LocaleManager.CacheInitializer consoleLocaleCache initializion starting");
                    try {
                        try {
                            LiveUntilUnusedStrategy strategy = new LiveUntilUnusedStrategy((getCacheExpiration() * 1000));
                            this.consoleLocaleCache = cacheFactory.createCache(CONSOLE_LOCALE_CACHE_NAMESPACE, Collections.singletonList(strategy), consoleLocaleCacheDataSource);
                        } catch (CacheAlreadyExistsException e) {
                            this.consoleLocaleCache = cacheFactory.getCache(CONSOLE_LOCALE_CACHE_NAMESPACE);
                        }

                        LOG.info("[LocaleManager] LocaleManager.CacheInitializer: Initializion of consoleLocaleCache completed successfully");
                    } catch (CacheException e) {
                        LOG.error("[LocaleManager] LocaleManager.CacheInitializer: unable to create console locale cache.", e);
                    }
                }
            }
        }

    }
    
    /**
     * Wraps every locale the JVM offers in a LocaleWrapper with a freshly made UID. These UIDs are
     * new on each construction and are not stored in the database.
     */
    private void initializeAvailableLocales() {
        Locale[] locales = Locale.getAvailableLocales();
        this.availableLocales = new LinkedList();
        for (int i=0; i<locales.length; i++) {
            this.availableLocales.add(new LocaleWrapper(UniqueIDFactory.makeUID(), locales[i]));
        }
    }
    
    /**
     * Returns the internal list itself, not a copy; getList copies it before sorting so this order
     * is never changed.
     */
    public List getAvailableLocales() {
        return this.availableLocales;
    }
    
    /**
     * Fills the registered map from the RegisteredLocales table, one Locale per row keyed by its
     * locale_id. If no connection is available the map stays as it was.
     */
    private void loadRegisteredLocales() {
        String id = null;
        String language_code = null;
        String country_code = null;
        String variant = null;

        Connection dbConnection = null;
        String systemDefaultLocale = null;

        Statement stmt = null;
        ResultSet rs = null;

        dbConnection = getConnection();
    
        if (dbConnection != null) {
    
            try {
                stmt = dbConnection.createStatement();
                rs = stmt.executeQuery("SELECT locale_id, language_code, country_code, variant FROM RegisteredLocales");
                while (rs.next()) {
                    id = rs.getString(1);
                    language_code = rs.getString(2);
                    
                    country_code = rs.getString(3);
                    // Null columns become empty strings so that trim and the Locale constructors
                    // below get non-null arguments; the language column is used as stored.
                    if (country_code == null) {
                        country_code = "";
                    }
                    
                    variant = rs.getString(4);
                    if (variant == null) {
                        variant = "";
                    }
                    
                    Locale localeToRegister;
                    // A row with language "fr", country "CA" and a blank variant becomes new
                    // Locale("fr", "CA"). The three-argument form is only used when a non-blank
                    // variant is stored.
                    if (variant == null || variant.trim().equals("")) {
                        localeToRegister = new Locale(language_code.trim(), country_code.trim());
                    }
                    else {
                        localeToRegister = new Locale(language_code.trim(), country_code.trim(), variant.trim());
                    }

                    registeredLocales.put(id, localeToRegister);
                }
    
                rs.close();
                stmt.close();
            }
            catch (SQLException sqle) {
                LOG.error ("LocaleManager: SQL Error", sqle);
                // A connection that raised an SQL error goes back to the pool marked bad and the
                // local variable is cleared, so the finally block does not also return it as good.
                returnBadConnection(dbConnection);
                dbConnection = null;
            }
            finally {
                if (rs != null) { try { rs.close(); } catch (SQLException sqle2) {} }
                if (stmt != null) { try { stmt.close(); } catch (SQLException sqle3) {} }
                if (dbConnection != null) {
                    closeConnection(dbConnection);
                }
            }
        }
    }

//*************************************************************************
// Registered Locale methods
//*************************************************************************

    public boolean isLocaleRegistered(Locale locale) {
        // Uses getID, whose lenient matching also counts a locale with the same language and
        // country when neither has a variant.
        return (getID(locale) != null);
    }

    /**
     * Inserts the locale into RegisteredLocales under a new UID, adds it to the local map,
     * broadcasts the addition and registers its wrapper with the UID registry. A locale that
     * already matches leniently is ignored, and so is a null connection.
     */
    public void addRegisteredLocale(Locale locale) {

        if (isLocaleRegistered(locale)) {
            return;
        }

        Connection dbConnection = getConnection();
        String language_code = locale.getLanguage();
        String country_code = locale.getCountry();
        String variant = locale.getVariant();
        String id = null;
        PreparedStatement ps = null;

        if (dbConnection != null) {
            String insertSQL = "INSERT INTO RegisteredLocales(locale_id, language_code, country_code, variant) VALUES(?, ?, ?, ?)";
            
            try {
                ps = dbConnection.prepareStatement(insertSQL);
                
                id = UniqueIDFactory.makeUID();
                ps.setString(1, id);
                // Only the language is always bound. A blank country or variant is stored as SQL
                // NULL, which loadRegisteredLocales turns back into an empty string.
                ps.setString(2, language_code); // language code required
                if (country_code != null && ! country_code.trim().equals("")) {
                    ps.setString(3, country_code);
                }
                else {
                    ps.setNull(3, Types.VARCHAR);
                }
                
                if (variant != null && ! variant.trim().equals("")) {
                    ps.setString(4, variant);
                }
                else {
                    ps.setNull(4, Types.VARCHAR);
                }
                
                // The id is put in the map only after the insert runs. On a duplicate-key error the
                // locale is treated as already registered and the error is not logged.
                ps.executeUpdate();
                synchronized (registeredLocales) { registeredLocales.put(id, locale); }
                ps.close();
            }
            catch (SQLException e) {
                // The SQLSTATE is checked to tell a duplicate row apart from other failures. Only
                // other failures log an error and mark the connection bad.
                if (DBManagerUtils.isIntegrityConstraintViolation(e.getSQLState())) {
                    // already registered; ignore
                }
                else {
                    LOG.error ("LocaleManager: ERROR in addRegisteredLocale", e);
                    returnBadConnection (dbConnection);
                    dbConnection = null;
                }
            }
            finally {
                if (ps != null) { try { ps.close(); } catch (SQLException s) {} }
                if (dbConnection != null) {
                    closeConnection (dbConnection);
                }
            }
        }

        // After a duplicate or any other failed insert, the id is set but never put in the map, so
        // nothing is broadcast or registered. For example, a duplicate-key error returns here.
        if (id == null || getLocaleFromID(id) == null) {
            return;
        }

        // Carries the uid and locale that broadcastReceived needs to add the same entry to its own
        // map.
        Hashtable args = new Hashtable();
        args.put("uid", id);
        args.put("locale", locale);
        broadcastEvent(ADD_REGISTERED_LOCALE_EVENT, args);

        // Register UID to wrapper mapping
        try {
            // A registration failure is swallowed; the locale stays registered in the table and
            // the map.
            UIDRegistry.getInstance().registerUID(getWrapperFromUID(id));
        } catch (UIDException e) {}
    }

    /**
     * Returns the HashMap's live values view, not a copy, so it reflects later adds and removes
     * and is read without holding the map's lock.
     */
    public Collection getRegisteredLocales() {
        return this.registeredLocales.values();
    }

    /**
     * Removes a registered locale, its associations with objects, those objects' cache entries and
     * its map entry, then broadcasts the removal. The system-wide default locale can never be
     * removed.
     */
    public void removeRegisteredLocale(Locale locale) {
     
        Connection dbConnection = getConnection();
        PreparedStatement ps = null;
        ResultSet rs = null;
        String locale_id=null;
        String language_code = locale.getLanguage();
        String country_code = locale.getCountry();
        String variant = locale.getVariant();
        ArrayList aList = new ArrayList();

     // Can't remove system-wide default locale
        if (locale.equals(systemWideDefaultLocale)) {
            // The early return must still give back the connection taken at the top of the method.
            if (dbConnection != null) {
                closeConnection(dbConnection);
            }
            return;
        }

        //remove book-keeping stuff
        try {
            // Runs before the database work, so the UID registry entry is dropped even when no
            // connection is available.
            UIDRegistry.getInstance().deregisterUID(getWrapperFromLocale(locale));
        } catch (UIDException e) {}

        if (dbConnection != null) {
    
            // The id is found with lenient matching, so asking to remove en_US also finds a
            // registered en_US with a blank variant.
            String uidToRemove = getID(locale);

            String deleteSQL = "DELETE FROM RegisteredLocales WHERE locale_id = ?";
            String selectAffectedLocalizables = "SELECT object_id FROM LocaleAssociation WHERE locale_id = ?";
            String deleteAssociationSQL = "DELETE FROM LocaleAssociation where locale_id = ?";
    
            if (uidToRemove != null) {
    
                try {
                    // The registered row is deleted before the associations, and the ids of the
                    // affected objects are collected before their association rows go, so their
                    // cache entries can be invalidated afterwards.
                    ps = dbConnection.prepareStatement(deleteSQL);
                    ps.setString(1, uidToRemove);
                    ps.executeUpdate();
                    ps.close();

                    ps = dbConnection.prepareStatement(selectAffectedLocalizables);
                    ps.setString(1, uidToRemove);
                    rs = ps.executeQuery();
                    while (rs.next()) {
                        aList.add(rs.getString(1));
                    }
                    ps.close();
            
                    ps = dbConnection.prepareStatement(deleteAssociationSQL);
                    ps.setString(1, uidToRemove);
                    ps.executeUpdate();
                    ps.close();
                }
                catch (SQLException e) {
                    returnBadConnection (dbConnection);
                    dbConnection = null;
                    LOG.error ("SQL ERROR: LocaleManager.removeRegisteredLocales", e);
                }
                finally {
                    try { rs.close(); } catch (Exception z) {}
                    try { ps.close(); } catch (Exception zz) {}
            
                    if (dbConnection != null) {
                        closeConnection(dbConnection);
                    }
                }        
            }
            else {
                // When no registered id matches, the connection is returned unused and the steps
                // below find nothing to invalidate or broadcast.
                closeConnection(dbConnection);
            }

            // Invalidate the cache entries
            Iterator i = aList.iterator();
            String uid;
            // Each collected id is an object that had this locale among its associations. Dropping
            // its cache entry makes the next lookup rebuild the object's locale list from the
            // database.
            while (i.hasNext()) {
                uid = (String) i.next();
                // Invalidate the cache entry
                if (cache != null) {
                    try {
                        cache.invalidate(uid);
                    } catch (CacheException e) {}
                }
            }
            
            // The local map is searched by value with exact equals rather than the lenient match,
            // and only the first matching entry is removed.
            synchronized (registeredLocales) {
            i = registeredLocales.entrySet().iterator();
            Map.Entry e;
            
            while (i.hasNext()) {
                e = (Map.Entry)i.next();
                if (((Locale)e.getValue()).equals(locale)) {
                    i.remove();
                    break;
                }
            }
            }
            
            // Only a locale that had an id is announced, so receivers can drop that id from their
            // own maps.
            if (uidToRemove != null) {
                Hashtable args = new Hashtable();
                args.put("uid", uidToRemove);
                args.put("locale", locale);
                broadcastEvent(REMOVE_REGISTERED_LOCALE_EVENT, args);
            }
        }
    }

 //*************************************************************************
 // Connection management
 //*************************************************************************

    private Connection getConnection() {

        // The pool is fetched lazily on first use. closeConnection and returnBadConnection depend
        // on it, so they must only be called after this has run.
        if (this.connectionPool == null) {
            this.connectionPool = ConnectionPoolManager.getDefaultPool();
        }
    
        try {
            return connectionPool.getConnection();
        } catch (TimeoutException e) {
            LOG.error ("LocaleManager: timed out getting a database connection from pool", e);
        } catch (SQLException e) {
            LOG.error("LocaleManager: error getting database connection", e);
        }
    
        // Every caller treats null as no connection available and skips its database work.
        return null;
    }

//*************************************************************************
// System Wide Default Locale
//*************************************************************************

    public Locale getSystemWideDefaultLocale() {
        return this.systemWideDefaultLocale;
    }

    /**
     * Saves the locale as the system setting first and only then updates the field, registers the
     * locale if needed and broadcasts. If the setting cannot be saved, nothing changes.
     */
    public void setSystemWideDefaultLocale(Locale locale) {
        try {

            // The stored form is Locale.toString, for example "en_US", which getLocaleFromString
            // parses back when the change event is handled.
            SettingsManager.getInstance().getSystemSettings().setSetting(SYSTEM_DEFAULT_LOCALE_KEY, locale.toString());
            SettingsManager.getInstance().getSystemSettings().save();

            this.systemWideDefaultLocale = locale;
            if (!isLocaleRegistered(systemWideDefaultLocale)) {
                addRegisteredLocale(systemWideDefaultLocale);
            }

            // Receivers re-read the value from settings instead of from the event, so the setting
            // must be saved before this broadcast.
            broadcastEvent(SYSTEM_WIDE_DEFAULT_LOCALE_CHANGED_EVENT);
            // This is costly in that it means that the default locales
            // for *all* the objects will have to be reloaded from data base.
            try {
                if (cache != null) {
                    // Every cached entry may hold the old default as its fallback, so the whole
                    // per-object cache is dropped.
                    cache.invalidateAll();
                }
            } catch (CacheException e) {
                LOG.debug("LocaleManager: could not invalidate cache", e);
            }
        }
        catch (SettingsException se) {}
    }

//*************************************************************************
// Console specific methods (set/getServer/Site ConsoleLocale)
//*************************************************************************

    public Locale getServerConsoleLocale() {
        // Reads through the console cache when it exists and loads directly from the nested data
        // source otherwise; if either gives null, for example after a cache error, English is
        // returned.
        Locale locale = null;
        if (consoleLocaleCache != null) {
            try {
                locale = (Locale)consoleLocaleCache.get(SERVER_CONSOLE_LOCALE_KEY);
            } catch (CacheException e) {
                LOG.debug("LocaleManager: could not get value with key " + SERVER_CONSOLE_LOCALE_KEY + " from cache");
            }
        }
        else {
            try {
                // A null property map is passed because the nested data source ignores it.
                locale = (Locale)this.consoleLocaleCacheDataSource.load(SERVER_CONSOLE_LOCALE_KEY, null);
            } catch (CacheException e) {
                LOG.debug("LocaleManager: could not load value with key " + SERVER_CONSOLE_LOCALE_KEY);
            }
        }
        if (locale == null) {
            locale = Locale.ENGLISH;
        }
        return locale;
    }

    /**
     * Only a registered locale can become the server console locale. It is saved to settings, its
     * cache entry is dropped and the change is broadcast so other listeners can drop theirs.
     */
    public void setServerConsoleLocale(Locale locale) {
        if (isLocaleRegistered(locale)) {
            try {
                SettingsManager.getInstance().getSystemSettings().setSetting(SERVER_CONSOLE_LOCALE_KEY, locale.toString());
                SettingsManager.getInstance().getSystemSettings().save();

                try {
                    // The cached value must be dropped after the save so the next read loads the
                    // new setting.
                    consoleLocaleCache.invalidate(SERVER_CONSOLE_LOCALE_KEY);
                } catch (CacheException e) {
                    LOG.debug("LocaleManager: could not invalidate cache", e);
                }

                Hashtable args = new Hashtable(3);
                args.put("locale", locale);

                // The event carries only the locale; receivers just invalidate the fixed server
                // console key.
                broadcastEvent(SERVER_CONSOLE_LOCALE_CHANGED_EVENT, args);
            }
            catch (SettingsException e) {
                LOG.error("[LocaleManager] setServerConsoleLocale: unable to save new server console locale.", e);
            }
        }
        else {
            LOG.error(new StringBuffer("[LocaleManager] setServerConsoleLocale: the [").append(locale.toString()).append("] locale is not registered and therefore cannot be")
                                     .append(" set as the server console locale.").toString());
        }
    }

    /**
     * The cache key is the site prefix followed by the site's UID. Any failure or missing value
     * falls back to English, the same as the server console locale.
     */
    public Locale getSiteConsoleLocale(Site site) {
        Locale locale = null;

        if (consoleLocaleCache != null) {
            try {
                locale = (Locale)consoleLocaleCache.get(new StringBuffer().append(SITE_CONSOLE_LOCALE_KEY_PREFIX).append(site.getUID()).toString());
            } catch (CacheException e) {
                LOG.debug("LocaleManager: could not get value with key " + SITE_CONSOLE_LOCALE_KEY_PREFIX + " from cache");
            }
        }
        else {
            try {
                locale = (Locale)consoleLocaleCacheDataSource.load(new StringBuffer().append(SITE_CONSOLE_LOCALE_KEY_PREFIX).append(site.getUID()).toString(), null);
            } catch (CacheException e) {
                LOG.debug("LocaleManager: could not load value with key " + SITE_CONSOLE_LOCALE_KEY_PREFIX);
            }
        }

        if (locale == null) {
            locale = Locale.ENGLISH;
        }

        return locale;
    }

    /**
     * Works like the server console setter, but keys the setting and the cache entry by the site's
     * UID, and sends that UID in the event so receivers invalidate the same key.
     */
    public void setSiteConsoleLocale(Locale locale, Site site) {
        if (isLocaleRegistered(locale)) {
            try {
                SettingsManager.getInstance().getSystemSettings().setSetting(SITE_CONSOLE_LOCALE_KEY_PREFIX + site.getUID(), locale.toString());
                SettingsManager.getInstance().getSystemSettings().save();

                try {
                    consoleLocaleCache.invalidate(SITE_CONSOLE_LOCALE_KEY_PREFIX + site.getUID());
                } catch (CacheException e) {
                    LOG.debug("LocaleManager: could not invalidate cache", e);
                }
                
                Hashtable args = new Hashtable(3);
                args.put("locale", locale);
                args.put("uid", site.getUID());

                broadcastEvent(SITE_CONSOLE_LOCALE_CHANGED_EVENT, args);
            }
            catch (SettingsException e) {
                LOG.error(new StringBuffer().append("[LocaleManager] setSiteConsoleLocale: unable to save new site console locale for site [").append(site.getUID()).append("].").toString(), e);
            }
        }
        else {
            LOG.error(new StringBuffer().append("[LocaleManager] setSiteConsoleLocale: the [").append(locale.toString()).append("] locale is not registered and therefore cannot be")
                                     .append(" set as the site console locale for site [").append(site.getUID()).append("].").toString());
        }
    }

//*************************************************************************
// Object/Default Locale Association Related Methods
//*************************************************************************
    
    public void addLocale(String uid, Locale selectedLocale) throws LocaleException {
        // Values are bound in order with no column list, so the table's columns must be in the
        // order object id, locale id, default flag, which is the order used here and in
        // setDefaultLocale.
        String addLocaleSQL = "INSERT INTO LocaleAssociation VALUES(?,?, ?)";
        String id = getID(selectedLocale);
        PreparedStatement ps = null;
        
        if (id == null) {
            String msg = new StringBuffer().append("Locale: ").append(selectedLocale.toString()).append(" is not a registered locale.").toString();
            // The locale must already be registered; the check uses lenient matching, so the id of
            // a lenient match is the one stored.
            throw new LocaleException(msg);
        }
        Connection dbConnection = getConnection();

        if (dbConnection != null) {
            try {
                ps = dbConnection.prepareStatement(addLocaleSQL);
                ps.setString(1, uid);
                ps.setString(2, id);
                // A plain association never marks the default; setDefaultLocale sets that flag.
                ps.setBoolean(3, false);
                ps.executeUpdate();
                ps.close();
            }
            catch (SQLException e) {
                // A duplicate association is ignored, so adding the same locale twice leaves a
                // single row and no exception.
                if (DBManagerUtils.isIntegrityConstraintViolation(e.getSQLState())) {
                    // already associated; ignore
                }
                else {
                    returnBadConnection (dbConnection);
                    dbConnection = null;
                    throw new LocaleException(new StringBuffer().append("LocaleManager: Database error when adding locale ").append(e.getMessage()).toString());
                }
            }
            finally {
                if (ps != null) { try { ps.close(); } catch (SQLException s) {} }
                if (dbConnection != null) {
                    closeConnection (dbConnection);
                }
                // Invalidate the cache entry
                if (cache != null) {
                    // Runs in the finally block, so the object's cache entry is dropped even when
                    // the insert failed or raised a LocaleException.
                    try {
                        cache.invalidate(uid);
                    } catch (CacheException e) {
                        LOG.debug("LocaleManager: could not invalidate cache", e);
                    }
                }
            }
        }
        else {
            // Unlike removeLocale and removeAllLocales, a missing connection here is reported to
            // the caller.
            throw new LocaleException("LocaleManager: Database error when adding locale.");
        }
    }

    /**
     * Gives the object's associated locales from the cache. If the cache is missing or the get
     * fails, it returns the immutable empty list, not a database read.
     */
    public Collection getLocales(String uid) {
        
        CachedLocale cachedLocale = null;
        if (cache != null) {
            try {
                cachedLocale = (CachedLocale)cache.get(uid);
            } catch (CacheException e) {
                LOG.debug(new StringBuffer().append("LocaleManager.getLocales: could not get value with key ").append(uid).append(" from cache").toString());
            }
        }
        return cachedLocale == null ? Collections.EMPTY_LIST : cachedLocale.getLocales();
    }

    /**
     * Deletes one association between an object and a registered locale. A locale with no
     * registered id, or no available connection, makes this a silent no-op.
     */
    public void removeLocale(String uid, Locale selectedLocale) throws LocaleException {

        String id = getID(selectedLocale);
        PreparedStatement ps = null;

        // The registered id is looked up leniently, so the row removed is the one stored for the
        // matching registered locale.
        if (id != null) {
            String removeLocaleSQL = "DELETE FROM LocaleAssociation WHERE object_id = ? AND locale_id = ?";
            Connection dbConnection = getConnection();
    
            if (dbConnection != null) {
    
                try {
                    ps = dbConnection.prepareStatement(removeLocaleSQL);
                    ps.setString(1, uid);
                    ps.setString(2, id);
                    ps.executeUpdate();
                }
                catch (SQLException e) {
                    returnBadConnection (dbConnection);
                    dbConnection = null;
                    throw new LocaleException("LocaleManager: SQL ERROR in removeLocale.");
                }
                finally {
                    if (ps != null) { try { ps.close(); } catch (SQLException s) {} }
                    if (dbConnection != null) {
                        closeConnection (dbConnection);
                    }
                    // Invalidate the cache entry
                    if (cache != null) {
                        try {
                            cache.invalidate(uid);
                        } catch (CacheException e) {
                            LOG.debug("LocaleManager: could not invalidate cache", e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Deletes every association row for the object, the default flag included. An SQL error only
     * marks the connection bad and is not reported.
     */
    public void removeAllLocales(String uid) {

        String removeAllLocalesSQL = "DELETE FROM LocaleAssociation WHERE object_id = ?";
        Connection dbConnection = getConnection();
        PreparedStatement ps = null;

        if (dbConnection != null) {

            try {
                ps = dbConnection.prepareStatement(removeAllLocalesSQL);
                ps.setString(1, uid);
                ps.executeUpdate();
            }
            catch (SQLException e) {
               // Even after a failure, the finally block still invalidates the cache entry, so the
               // next read reloads whatever the table now holds.
               returnBadConnection (dbConnection);
               dbConnection = null;
            }
            finally {
                if (ps != null) { try { ps.close(); } catch (SQLException s) {} }
                if (dbConnection != null) {
                    closeConnection (dbConnection);
                }
                // Invalidate the cache entry
                if (cache != null) {
                    try {
                        cache.invalidate(uid);
                    } catch (CacheException e) {
                        LOG.debug("LocaleManager: could not invalidate cache", e);
                    }
                }
            }
        }
    }
    
    /**
     * Gets the current default locale for the object with the specified UID.
     * Note that it returns the system-wide default locale if no explicit default
     * locale was set for or associated with the object with id uid.
     * @return the default locale if there is one, or the system-wide default
     * locale 
     */
    public Locale getDefaultLocale(String uid) {
        // If the cache is missing or the lookup fails, the system default is returned.
        CachedLocale cachedLocale = null;
        
        if (cache != null) {
            try {
                cachedLocale = (CachedLocale)cache.get(uid);
            } catch (CacheException e) {
                LOG.debug(new StringBuffer().append("LocaleManager.getDefaultLocale: could not get value with key ").append(uid).append(" from cache").toString());
            }
        }
        // A cached entry always has a default, since getLocaleDataFromDatabase starts each entry
        // with the system default and replaces it only when a row is flagged.
        return cachedLocale == null ? systemWideDefaultLocale : cachedLocale.getDefaultLocale();
    }

    /**
     * Clears only the in-memory map; rows in RegisteredLocales are left untouched.
     */
    protected void clearRegisteredLocales() {
        synchronized (registeredLocales) { this.registeredLocales.clear(); }
    }

    /**
     * Builds an object's cache entry from its LocaleAssociation rows. All associated locales are
     * collected in row order, and a row flagged as default becomes the default and sets the
     * true-default flag.
     */
    private CachedLocale getLocaleDataFromDatabase(String uid) {
        String getDefaultLocaleSQL = "SELECT locale_id, default_locale FROM LocaleAssociation WHERE object_id = ?";
        Locale locale = getSystemWideDefaultLocale();
        boolean trueDefault = false;

        PreparedStatement ps = null;
        ResultSet rs = null;
        ArrayList aList = new ArrayList();
        // Starting from the system default with the flag false means an object with no rows, or a
        // failed query, still gets a usable entry that reports no explicit default.
        CachedLocale cachedLocale = new CachedLocale(locale, false);
        
        Connection dbConnection = getConnection();
    
        if (dbConnection != null) {
    
            try {
                ps = dbConnection.prepareStatement(getDefaultLocaleSQL);
                ps.setString(1, uid);
    
                rs = ps.executeQuery();
                while (rs.next()) {
                    String locale_id = rs.getString(1);
                    boolean isDefault = rs.getBoolean(2); // true if explicitly set to be the default

                    if (locale_id != null) {
                        // Ids are resolved through the in-memory map. Rows (L1, false) and (L2,
                        // true) give locales [L1, L2] with default L2 and the true-default flag
                        // set.
                        locale = getLocaleFromID(locale_id);
                        if (isDefault) {
                            cachedLocale.setDefaultLocale(locale);
                            cachedLocale.setTrueDefault(true);
                        }
                        aList.add(locale);
                    }
                }
            }
            catch (SQLException e) {
                returnBadConnection (dbConnection);
                dbConnection = null;            
            }
            finally {
                if (rs != null) { try { rs.close(); } catch (SQLException s) {} }
                if (ps != null) { try { ps.close(); } catch (SQLException pse) {} }
    
                if (dbConnection != null) {
                    closeConnection (dbConnection);
                }
            }
        }

        // The list is attached even after an SQL error, so whatever rows were read before the
        // failure are kept.
        cachedLocale.setLocales(aList);
        return cachedLocale;
    }

    /**
     * Gives true only when the cached entry came from a row flagged as default; a missing cache or
     * a failed lookup gives false.
     */
    public boolean hasSetDefaultLocale(String uid) {
        CachedLocale cachedLocale = null;
        if (cache != null) {
            try {
                cachedLocale = (CachedLocale)cache.get(uid);
            } catch (CacheException e) {
                LOG.debug(new StringBuffer().append("LocaleManager: could not get value with key ").append(uid).append(" from cache").toString());
            }
        }
        return cachedLocale == null ? false : cachedLocale.isTrueDefault();
    }

    /**
     * <code>setDefaultLocale</code>
     * Sets the default locale for an object to be locale. 
     * If locale is null, then the object will have no default locale set.  i.e.
     * its default locale will be the default system wide locale.
     * This method also adds locale to the set of locales for this object.
     * 
     * @param uid a <code>String</code> value
     * @param locale a <code>Locale</code> value
     * @exception LocaleException if an error occurs
     */
    public void setDefaultLocale(String uid, Locale locale) throws LocaleException {

        // Steps are: clear the default flag on all of the object's rows, then insert the new
        // default row, or on a duplicate key update the existing row to be the default. With a
        // null locale only the clearing runs, which is how clearDefaultLocale works.
        PreparedStatement ps = null;
        String locale_id = null;

        if (locale != null) {
            locale_id = getID(locale);
        }
        // A non-null locale must be registered. A null locale is allowed and means the object
        // falls back to the system-wide default.
        if (locale != null && locale_id == null) {
            throw new LocaleException(new StringBuffer().append("Locale ").append(locale.toString()).append(" is not a system-registered locale.").toString());
        }
    
        String resetDefaultLocaleSQL = "UPDATE LocaleAssociation SET default_locale = ? WHERE object_id = ?";
        String insertDefaultLocaleSQL = "INSERT INTO LocaleAssociation VALUES(?, ?, ?)";
        String updateDefaultLocaleSQL = "UPDATE LocaleAssociation SET default_locale = ? WHERE object_id = ? AND locale_id = ?";

        Connection dbConnection = getConnection();
    
        if (dbConnection != null) {
            
            try {
                // Clearing every row first leaves at most one flagged row, the one set below.
                ps = dbConnection.prepareStatement(resetDefaultLocaleSQL);
                ps.setBoolean(1, false);
                ps.setString(2, uid);
                ps.executeUpdate();
                ps.close();
    
                if (locale_id != null) {
                    try {
                        // Inserting also adds the locale to the object's associations when it was
                        // not there yet.
                        ps = dbConnection.prepareStatement(insertDefaultLocaleSQL);
                        ps.setString(1, uid);
                        ps.setString(2, locale_id);
                        ps.setBoolean(3, true);
                        ps.executeUpdate();
                    }
                    catch (SQLException e) {
                        // A duplicate key means the association already exists, so only its flag
                        // is turned on. Any other error, or a failure of that update, is rethrown
                        // to the outer handler.
                        if (DBManagerUtils.isIntegrityConstraintViolation(e.getSQLState())) {
                            // association already exists, so update the LocaleAssociation table
                            try {
                                ps.close();
                                ps = dbConnection.prepareStatement(updateDefaultLocaleSQL);
                                ps.setBoolean(1, true);
                                ps.setString(2, uid);
                                ps.setString(3, locale_id);
                                ps.executeUpdate();
                            }
                            catch (SQLException e2) {  // something really wrong now. Throw an exception
                                throw e2;
                            }
                        }
                        else {  // a generic database error
                            throw e;
                        }
                    }
                }
            }
            catch (SQLException e) {
                // Database failures reach the caller as a LocaleException carrying the driver's
                // message, after the connection is marked bad.
                returnBadConnection (dbConnection);
                dbConnection = null;
                throw new LocaleException(new StringBuffer().append("LocaleManager: SQL ERROR in setDefaultLocale ").append(e.getMessage()).toString());
            }
            finally {
                if (ps != null) { try { ps.close(); } catch (SQLException z) {} }
                if (dbConnection != null) {
                    closeConnection (dbConnection);
                }

                // Invalidate the cache entry
                if (cache != null) {
                    // The object's cache entry is dropped whether or not the update worked, so the
                    // next read comes from the table.
                    try {
                        cache.invalidate(uid);
                    } catch (CacheException e) {
                        LOG.debug("LocaleManager: could not invalidate cache", e);
                    }
                }
            }
        }
    }

    /**
     * Passing null clears the flag on all the object's rows and adds no new one.
     */
    public void clearDefaultLocale(String uid) throws LocaleException {
        setDefaultLocale(uid, null);
    }

//*************************************************************************
// Helper methods
//*************************************************************************

    void closeConnection(Connection conn) {

        // Uses the pool set by getConnection, so it must only get connections obtained from it.
        this.connectionPool.returnConnection(conn);
    }

    void returnBadConnection(Connection conn) {

        this.connectionPool.returnBadConnection(conn);
    }

    private String getID(String language_code, String country_code, String variant) {
        Locale locale;

        if (variant == null || variant.trim().equals("")) {
            locale = new Locale(language_code, country_code);
        }
        else {
            locale = new Locale(language_code, country_code, variant);
        }

        return getID(locale);
    }

    /**
     * Scans the registered map under its lock and returns the id of the first locale that
     * lenientEquals accepts, or null. HashMap order decides which id wins if more than one
     * matches.
     */
    private String getID(Locale locale) {
        String id = null;
        synchronized (registeredLocales) {
        Iterator i = this.registeredLocales.entrySet().iterator();
        Map.Entry e = null;

        while(i.hasNext()) {
            e = (Map.Entry)i.next();
            Locale curLocale = (Locale) e.getValue();
    
            if (lenientEquals(locale, curLocale)) {
                id = (String) e.getKey();
                break;
            }
        }
        }
        
        return id;
    }

    // Equal locales match, as do locales with the same language and country when neither has a variant
    private boolean lenientEquals(Locale locale1, Locale locale2) {
        // Exact equality matches, and so do two locales with the same language and country when
        // both variants are blank after trimming. For example en_US matches en_US, but en_US_X
        // does not match en_US, because one variant is not blank.
        return ( (locale1.equals(locale2)) || (locale1.getLanguage().equals(locale2.getLanguage()) &&
                    locale1.getCountry().equals(locale2.getCountry()) &&
                        (locale1.getVariant().trim().equals("") && locale2.getVariant().trim().equals(""))) );
    }

    /**
     * Parses strings shaped like Locale.toString output: "en_US" gives new Locale("en", "US") and
     * "fr_CA_x" gives a three-part locale with variant x.
     */
    public static Locale getLocaleFromString(String localeString) {
        String languageCode = "";
        String countryCode = "";
        String variant = "";
        
        if (null==localeString || localeString.trim().equals("")) {
            // Null or blank input returns language "base" with no country rather than failing.
            return new Locale("base","");
        } else {
            // StringTokenizer skips empty tokens, so "en__X" yields language en and country X, not
            // a variant.
            StringTokenizer st = new StringTokenizer(localeString, "_");
    
            languageCode = (st.nextToken()).trim();
    
            if (st.hasMoreTokens()) {
                countryCode = (st.nextToken()).trim();
    
                if (st.hasMoreTokens()) {
                    variant = (st.nextToken()).trim();
                }
            }
    
            // A missing variant uses the two-argument constructor; a single token like "de" gives
            // language de with an empty country.
            if (variant == null || variant.equals("")) {
                return new Locale(languageCode, countryCode);
            }
        }
        return new Locale(languageCode, countryCode, variant);
    }

//*************************************************************************
// Broadcast/Messaging
//*************************************************************************

    protected void broadcastEvent(String type) {
        
        // A null type is a programming error and throws. A missing broadcaster or a failed send is
        // only logged, so callers continue without the event.
        if (type == null) {
            throw new IllegalArgumentException("LocaleManager.broadcastEvent: unable to broadcast event with null type!");
        } else if (broadcaster == null) {
            LOG.error("LocaleManager.broadcastEvent: unable to broadcast event, broadcaster service is unavailable!");
        } else {
            try {
                broadcaster.send(new NoArgEvent(type));
            } catch (BroadcasterException e) {
                LOG.error(new StringBuffer().append("LocaleManager.broadcastEvent: unable to broadcast event: ").append(e).toString());
            }
        }
    }
    
    /**
     * Same checks as the no-argument form, plus a null argument table is rejected; events go out
     * as MultiArgEvent so receivers can read "uid" and "locale".
     */
    protected void broadcastEvent(String type, Hashtable args) {
        
        if (type == null) {
            throw new IllegalArgumentException("LocaleManager.broadcastEvent: unable to broadcast event with null type!");
        } else if (null==args) {
            throw new IllegalArgumentException("LocaleManager.broadcastEvent: unable to broadcast event with null args!");
        } else if (broadcaster == null) {
            LOG.error("LocaleManager.broadcastEvent: unable to broadcast event, broadcaster service is unavailable!");
        } else {
            try {
                broadcaster.send(new MultiArgEvent(type, args));
            } catch (BroadcasterException e) {
                LOG.error(new StringBuffer().append("LocaleManager.broadcastEvent: unable to broadcast event: ").append(e).toString());
            }
        }
    }
    
    /**
     * Listeners can only be installed once the broadcaster field is set, which is why the
     * constructor obtains the broadcaster before installing them.
     */
    protected void installBroadcastListener(String type, BroadcastListener listener) {
        
        if (type == null) {
            throw new IllegalArgumentException("LocaleManager.installBroadcastListener: unable to install listener for null event type!");
        } else if (listener == null) {
            throw new IllegalArgumentException("LocaleManager.installBroadcastListener: unable to install null listener!");
        } else if (broadcaster == null) {
            LOG.error("LocaleManager.installBroadcastListener: unable to install listener, broadcaster service is unavailable!");
        } else {
            broadcaster.addListener(type, listener);
        }
    }
    
    /**
     * Updates this instance's state for the change events it knows; unknown types are ignored. Any
     * exception is caught and logged, for example the NullPointerException raised when the event
     * is neither NoArgEvent nor MultiArgEvent and so has no type.
     */
    public void broadcastReceived(BroadcastEvent broadcastEvent) {
        String args = null;
        String type = null;
        String uid = null;
        Locale locale = null;
        
        try {
            if (broadcastEvent instanceof NoArgEvent) {
                NoArgEvent event = (NoArgEvent)broadcastEvent;
                type = event.getEventType();
            } else if (broadcastEvent instanceof MultiArgEvent) {
                MultiArgEvent event = (MultiArgEvent) broadcastEvent;
                type = event.getEventType();
                uid = (String)event.getArg("uid");
                locale = (Locale)event.getArg("locale");
            }
    
            // Only the cache entry is dropped; the new value is loaded from settings on the next
            // read.
            if (type.equals(SERVER_CONSOLE_LOCALE_CHANGED_EVENT)) {
                this.consoleLocaleCache.invalidate(SERVER_CONSOLE_LOCALE_KEY);
            }
            else if (type.equals(SITE_CONSOLE_LOCALE_CHANGED_EVENT)) {
                this.consoleLocaleCache.invalidate(new StringBuffer().append(SITE_CONSOLE_LOCALE_KEY_PREFIX).append(uid).toString());
            }
            else if (type.equals(SYSTEM_WIDE_DEFAULT_LOCALE_CHANGED_EVENT)) {
                try {
                    // The new default is read back from settings, not from the event. Then the
                    // per-object cache is cleared, because cached entries may hold the old default
                    // as their fallback.
                    systemWideDefaultLocale = getLocaleFromString(SettingsManager.getInstance().getSystemSettings().getSetting(SYSTEM_DEFAULT_LOCALE_KEY));
                    this.cache.invalidateAll();
                }
                catch (SettingsException se) {}
            }
            else if (type.equals(ADD_REGISTERED_LOCALE_EVENT)) {
                // Adds the announced id and locale to this instance's map; putting the same id
                // twice just overwrites the entry.
                synchronized (registeredLocales) { registeredLocales.put(uid, locale); }
            }
            else if (type.equals(REMOVE_REGISTERED_LOCALE_EVENT)) {
                // Removes by id only, so the locale argument is not needed here.
                synchronized (registeredLocales) { registeredLocales.remove(uid); }
            }
        } catch (Exception e) {
            LOG.error(new StringBuffer().append("LocaleManager.broadcastReceived: caught exception while handling broadcast event: ").append(e).toString());
        }
    }

//*************************************************************************
// UID Management
//*************************************************************************

    private Locale getLocaleFromID(String ID) {
        // Exact lookup by id under the map's lock; an unknown id gives null.
        synchronized (registeredLocales) { return (Locale)registeredLocales.get(ID); }
    }

    /**
     * The wrapper's id comes from the lenient lookup and is null for an unregistered locale.
     */
    public LocaleWrapper getWrapperFromLocale(Locale locale) {
        return new LocaleWrapper(getID(locale), locale);
    }

    /**
     * For an unknown uid the wrapper holds a null locale, which deleteObjectFromUID checks for.
     */
    public LocaleWrapper getWrapperFromUID(String uid) {
        return new LocaleWrapper(uid, getLocaleFromID(uid));
    }

    /**
     * Combines getLocaleFromString and the lenient id lookup, so "en_US" wraps a new en_US locale
     * with the id of the matching registered locale.
     */
    public LocaleWrapper getWrapperFromString(String localeString) {
        return getWrapperFromLocale(getLocaleFromString(localeString));
    }

    // Implementation of UniquelyIdentifiableManager interface
    public UniquelyIdentifiable getObjectFromUID(String uid) throws UIDException {
        // Always returns a new wrapper, never null, even when the uid is not registered.
        return  getWrapperFromUID(uid);
    }
    
    /**
     * Unregistered uids give a wrapper with a null locale and are skipped; registered ones go
     * through removeRegisteredLocale, which refuses the system default.
     */
    public void deleteObjectFromUID(String uid) throws UIDException {
        LocaleWrapper lw = (LocaleWrapper)getObjectFromUID(uid);
        if (lw != null && lw.getLocale() != null) {
            // This also does book-keeping.
            removeRegisteredLocale(lw.getLocale());
        }
    }
    
    /**
     * The single type name this manager reports to the UID registry.
     */
    public Collection getSupportedUIDTypes() {
        return Collections.singleton("Languages");
    }
    
//*************************************************************************
// Cache management
//*************************************************************************

    /**
     * <code>load</code>
     * Helper method used by the cache management system.
     * 
     * @param key an <code>Object</code> value
     * @param properties a <code>java.util.Map</code> value
     * @return an <code>Object</code> value
     * @exception CacheException if an error occurs
     */
    public Object load (Object key, Map properties) throws CacheException {
        // The property map is ignored; every key is treated as an object UID string.
        return load(key);
    }

    public Object load(Object key) {
        // Each call reads the database; keys must be object UIDs, since they are cast to String.
        return getLocaleDataFromDatabase((String)key);
    }

    /**
     * Read by the constructor when building both caches' time-to-live strategies.
     */
    private int getCacheExpiration() {
        return LocaleManager.cacheExpiration;
    }

//*************************************************************************
// Implementation of ListGenerator interface
//*************************************************************************
    /**
     *  Returns a Paged iterator for all available locales sorted by a single sort mode (ascending or descending)
     */
    public PagedIterator getList(String fieldToSortOn, boolean sortAscending, Collection filters, int rowsPerPage) {
        // Wraps the single field and direction in a one-element sort list and delegates, so both
        // overloads end up sorting the same way.
        LinkedList sortList = new LinkedList();
        SortSpecification spec = this.getSortSpecification(fieldToSortOn, sortAscending);
        sortList.add(spec);
        return this.getList(sortList, filters, rowsPerPage);
    }
    /**
     * Returns a Paged iterator for all available locales sorted by the first sort mode in the passed collection.
     */
    public PagedIterator getList(Collection sortSpecifications, Collection filters, int rowsPerPage) {
        // With an empty sort collection, the field is "" and the order ascending, which sorts by
        // the natural ordering below.
        boolean sortAscending = true;
        String fieldToSortOn = "";
        Comparator comparator = null;
        if (!sortSpecifications.isEmpty()) {
            SortSpecification spec = (SortSpecification)sortSpecifications.iterator().next();
            fieldToSortOn = spec.getFieldName();
            sortAscending = spec.isAscendingSort();
        }
        
        // List must be a copy
        List list = new LinkedList();
        // Sorting a copy keeps the shared availableLocales list in its original order for other
        // callers.
        ListIterator t = this.availableLocales.listIterator();
        while (t.hasNext()) {
            list.add((LocaleWrapper)t.next());
        }
    
        // Only the "sort_by_title" field gets a factory comparator; any other field leaves the
        // comparator null.
        if (fieldToSortOn.equals("sort_by_title")) {
            comparator = ComparatorFactory.getComparator(1100);
        }

        // With a null comparator, Collections.sort uses the elements' natural ordering.
        Collections.sort(list, comparator);
    
        if (!sortAscending) {
            // Descending order is done by reversing the ascending result, not with a reversed
            // comparator.
            Collections.reverse(list);
        }
    
        // Filters are applied lazily as the paged iterator moves through the sorted copy, so the
        // page size counts only the elements that pass.
        return new CollectionPagedIterator(new CollectionFilteredIterator(list.listIterator(), filters), rowsPerPage);
    }


//*************************************************************************
// Implementation of SortSpecificationGenerator interface
//*************************************************************************
    public SortSpecification getSortSpecification(String sortField, boolean isAscending) {
        // Gives a plain specification that the getList overload taking a field and direction wraps
        // in a one-element list.
        return new SortSpecification(sortField, isAscending);
    }

//*************************************************************************
// Implementation of SearchFilterGenerator interface
//*************************************************************************
    public SearchFilter getSearchFilter(String searchTerm, String searchProperty) {
        // Each call creates a new filter; the search property is stored but accept never reads it.
        return new LocaleSearchFilter(searchTerm, searchProperty);
    }
    
    /**
     * Accepts LocaleWrapper objects whose display name contains the search term, ignoring case. An
     * empty term accepts every wrapper.
     */
    public static class LocaleSearchFilter implements SearchFilter {
        String searchTerm;
        String searchProperty;
        public LocaleSearchFilter(String searchTerm, String searchProperty) {
            this.searchTerm = searchTerm;
            this.searchProperty = searchProperty;
        }
        public String getSearchTerm() {
            return this.searchTerm;
        }
        public String getSearchProperty() {
            return this.searchProperty;
        }
        /**
         * The term "fren" matches a display name of "French (Canada)", because both sides are
         * lowercased before indexOf. The display name comes from Locale.getDisplayName, which uses
         * the JVM's default locale.
         */
        public boolean accept(Object obj) {
            boolean accept = false;
            try {
                LocaleWrapper locale = (LocaleWrapper)obj;
                if (!StringUtils.isEmpty(this.searchTerm)) {
                    String caseInsensitiveSearchTerm = this.searchTerm.toLowerCase();
                    String displayName = locale.getLocale().getDisplayName();
                    if (displayName != null) {
                        displayName = displayName.toLowerCase();
                    } else {
                        displayName = "";
                    }
                    accept = (displayName.indexOf(caseInsensitiveSearchTerm) !=  -1);
                } else {
                    accept = true;
                }
            }
            catch (ClassCastException e) {
                // Objects that are not LocaleWrapper instances are logged and rejected rather than
                // thrown.
                LOG.error(new StringBuffer().append("LocaleManager$LocaleSearchFilter.accept: Unable to cast Object, ").append(obj).append(", to a LocaleWrapper instance.").toString(), e);
            }
            return accept;
        }
    }

    /**
     * Supplies console locale cache entries from system settings. The server key and keys made of
     * the site prefix plus a site UID are recognised; any other key loads null.
     */
    private static class ConsoleLocaleCacheDataSource extends CacheDataSource {

        public Object load (Object key, Map propertyMap) throws CacheException {
            return load(key);
        }

        /**
         * Keys must be Strings, since they are cast without a check.
         */
        private Object load(Object key) {
            final String s = (String) key;
            if (SERVER_CONSOLE_LOCALE_KEY.equals(s)) {
                return loadServerLocale();
            }
            if (s.startsWith(SITE_CONSOLE_LOCALE_KEY_PREFIX)) {
                // For the prefix followed by the site UID "abc", the substring after the prefix is
                // "abc", which rebuilds the same settings key inside loadSiteLocale.
                String siteUID = s.substring(SITE_CONSOLE_LOCALE_KEY_PREFIX.length());
                return loadSiteLocale(siteUID);
            }
            // An unrecognised key gives null, which the console getters then turn into English.
            return null;
        }

        /**
         * A missing setting, or a settings error that is logged, gives English; otherwise the
         * stored string is parsed with getLocaleFromString.
         */
        private Locale loadSiteLocale(String siteUID) {
            Locale locale = null;
            try {
                String localeID = SettingsManager.getInstance().getSystemSettings().getSetting(SITE_CONSOLE_LOCALE_KEY_PREFIX+siteUID);
                if (localeID != null) {
                    locale = LocaleManager.getLocaleFromString(localeID);
                }
            } catch (SettingsException e) {
                LOG.error("[LocaleManager] getSiteConsoleLocale: unable to retrieve site console locale for site ["+siteUID+"] from system settings.", e);
            }
            if (locale == null) {
                locale = Locale.ENGLISH;
            }
            return locale;
        }

        /**
         * Same as the site loader, but reads the single server console setting.
         */
        private Locale loadServerLocale() {
            Locale locale = null;
            try {
                String localeID = SettingsManager.getInstance().getSystemSettings().getSetting(SERVER_CONSOLE_LOCALE_KEY);
                if (localeID != null) {
                    locale = LocaleManager.getLocaleFromString(localeID);
                }
            } catch (SettingsException e) {
                LOG.error("[LocaleManager] getServerConsoleLocale: unable to retrieve server console locale from system settings.", e);
            }
            if (locale == null) {
                locale = Locale.ENGLISH;
            }
            return locale;
        }
    }

}
