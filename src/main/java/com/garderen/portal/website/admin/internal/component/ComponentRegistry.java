package com.garderen.portal.website.admin.internal.component;

import com.ixrotia.i18n.EditableLocalizedBundle;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.settings.SettingsManager;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDRegistry;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UniquelyIdentifiableManager;
import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.cache.LiveUntilUnusedStrategy;
import com.garderen.portal.cache.NoSuchCacheException;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.website.admin.external.component.ComponentException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.naming.NamingException;

/**
 * This class is the centralized store for Admin component instances that are
 * registered. Component data is stored in the DB and components are served
 * from a cache.
 * <p/>
 * Most of the methods take a component ID as a parameter.
 *
 */
public class ComponentRegistry implements ComponentDBConstants, UniquelyIdentifiableManager {
    // PRIVATE attributes
    /**
     * Instance of <code>ComponentRegistry</code>.
     */
    private static volatile ComponentRegistry instance;

    // PROTECTED attributes
    /**
     * A Cache object used to store ComponentImpl objects.
     */
    protected Cache componentCache;

    /**
     * Holds the ID of the default component for server administrators.
     */
    protected String defaultServerAdminComponentID;

    /**
     * Holds the ID of the default component for delegated server administrators.
     */
    protected String defaultDelegatedServerAdminComponentID;

    /**
     * Holds the ID of the default component for site administrators.
     */
    protected String defaultSiteAdminComponentID;

    /**
     * Holds the ID of the default component for delegated site administrators.
     */
    protected String defaultDelegatedSiteAdminComponentID;

    /**
     * Holds the ID of the default component for teamspace administrators.
     */
    protected String defaultTeamspaceAdminComponentID;

    /**
     * Holds the ID of the default server console admin header component.
     */
    protected String defaultServerConsoleAdminHeaderComponentID;

    /**
     * Holds the ID of the default site console admin header component.
     */
    protected String defaultSiteConsoleAdminHeaderComponentID;

    // CONSTANTS
    /**
     * The Cache's region ID to use for <code>ComponentRegistry</code>.
     */
    protected static final String COMPONENT_CACHE_REGION_ID = "ComponentRegistry.component.cache";

    /**
     * Default server admin component ID.
     */
    protected static final String DEFAULT_SERVER_ADMIN_COMPONENT_ID = "com.garderen.portal.website.admin.internal.component.DEFAULT_SERVER_ADMIN_COMPONENT_ID";

    /**
     * Default delegated server admin component ID.
     */
    protected static final String DEFAULT_DELEGATED_SERVER_ADMIN_COMPONENT_ID = "com.garderen.portal.website.admin.internal.component.DEFAULT_DELEGATED_SERVER_ADMIN_COMPONENT_ID";

    /**
     * Default site admin component ID.
     */
    protected static final String DEFAULT_SITE_ADMIN_COMPONENT_ID = "com.garderen.portal.website.admin.internal.component.DEFAULT_SITE_ADMIN_COMPONENT_ID";

    /**
     * Default delegated site admin component ID.
     */
    protected static final String DEFAULT_DELEGATED_SITE_ADMIN_COMPONENT_ID = "com.garderen.portal.website.admin.internal.component.DEFAULT_DELEGATED_SITE_ADMIN_COMPONENT_ID";

    /**
     * Default teamspace admin component ID.
     */
    protected static final String DEFAULT_TEAMSPACE_ADMIN_COMPONENT_ID = "com.garderen.portal.website.admin.internal.component.DEFAULT_TEAMSPACE_ADMIN_COMPONENT_ID";

    /**
     * Default server console admin header component ID.
     */
    protected static final String DEFAULT_SERVER_CONSOLE_ADMIN_HEADER_COMPONENT_ID = "com.garderen.portal.website.admin.internal.component.DEFAULT_SERVER_CONSOLE_ADMIN_HEADER_COMPONENT_ID";

    /**
     * Default site console admin header component ID.
     */
    protected static final String DEFAULT_SITE_CONSOLE_ADMIN_HEADER_COMPONENT_ID = "com.garderen.portal.website.admin.internal.component.DEFAULT_SITE_CONSOLE_ADMIN_HEADER_COMPONENT_ID";

    /**
     * Value (in milliseconds) of the default cache strategy TTL.
     */
    protected static final long DEFAULT_CACHE_TTL = 1800000; // 30 minutes

    /**
     * Holds the time interval (in milliseconds) used to create cache strategies.
     */
    protected static long cacheTTL;

    /**
     * Supported UID types.
     */
    protected static final Collection SUPPORTED_UID_TYPES = Collections
            .unmodifiableCollection(Arrays.asList(new String[] {
                    "Admin Component"
            }));

    /**
     * cached local reference for componentRegistryClass
     */
    static Class componentRegistryClass;

    private static final LogWrapper LOG;

    static {
        // componentRegistryClass is still null the first time this block runs. The class is
        // therefore looked up by name and kept for getInstance to lock on.
        LOG = new LogWrapper(componentRegistryClass == null ? (componentRegistryClass = classForName("com.garderen.portal.website.admin.internal.component.ComponentRegistry")) : componentRegistryClass,
                "com.garderen.portal.website.admin.internal.component");
    }

    // PRIVATE constructor
    /**
     * Prevents instantiation of this class.
     */
    private ComponentRegistry() {
        // determine cache strategy TTL
        try {
            String ttl = System.getProperty(
                    "com.garderen.portal.website.admin.internal.component.ComponentRegistry.caching.ttl");
            // A missing property makes getProperty return null, and Long.parseLong(null) throws
            // NumberFormatException just as a non-numeric value does, so both cases fall back to
            // the default. The property is read in seconds: a value of 600 gives 600 * 1000 =
            // 600000 ms, ten minutes.
            cacheTTL = Long.parseLong(ttl) * 1000;
        } catch (NumberFormatException e) {
            // 1800000 ms is 30 minutes. cacheTTL is static but is assigned only here, so it holds
            // the value read when the single instance was built.
            cacheTTL = DEFAULT_CACHE_TTL;
        }

        // add caching
        try {
            CacheFactory cacheFactory = (CacheFactory) new PortalInitialContext().lookup(CacheFactory.CONTEXT_URI);
            try {
                try {
                    // An existing region is reused as is, with whatever strategies it was created
                    // with. The TTL read above applies only when this instance creates the region.
                    componentCache = cacheFactory.getCache(COMPONENT_CACHE_REGION_ID);
                } catch (NoSuchCacheException e) {
                    // create cache for use by ComponentRegistry
                    List strategyList = new ArrayList();
                    // Entries live until unused for cacheTTL milliseconds, and the broadcasting
                    // strategy is added alongside. The region is created with a
                    // ComponentCacheDataSource as its data source.
                    strategyList.add(new LiveUntilUnusedStrategy(cacheTTL));
                    strategyList.add(cacheFactory.createBroadcastingStrategy());
                    componentCache = cacheFactory.createCache(COMPONENT_CACHE_REGION_ID, strategyList,
                            new ComponentCacheDataSource());
                }
            } catch (CacheException e) {
                // Failures are logged, not thrown, so construction still completes, but
                // componentCache then stays null.
                LOG.error("ComponentRegistry.[constructor]: unable to retrieve cache from factory.", e);
            }
        } catch (NamingException e) {
            LOG.error("ComponentRegistry.[constructor]: unable to access cache factory.", e);
        }

        // set default components
        try {
            // If system settings cannot be read, every default component ID field stays null until
            // a setter succeeds.
            Settings systemSettings = SettingsManager.getInstance().getSystemSettings();
            defaultServerAdminComponentID = systemSettings.getSetting(DEFAULT_SERVER_ADMIN_COMPONENT_ID);
            defaultDelegatedServerAdminComponentID = systemSettings
                    .getSetting(DEFAULT_DELEGATED_SERVER_ADMIN_COMPONENT_ID);
            defaultSiteAdminComponentID = systemSettings.getSetting(DEFAULT_SITE_ADMIN_COMPONENT_ID);
            defaultDelegatedSiteAdminComponentID = systemSettings
                    .getSetting(DEFAULT_DELEGATED_SITE_ADMIN_COMPONENT_ID);
            defaultTeamspaceAdminComponentID = systemSettings.getSetting(DEFAULT_TEAMSPACE_ADMIN_COMPONENT_ID);
            defaultServerConsoleAdminHeaderComponentID = systemSettings
                    .getSetting(DEFAULT_SERVER_CONSOLE_ADMIN_HEADER_COMPONENT_ID);
            defaultSiteConsoleAdminHeaderComponentID = systemSettings
                    .getSetting(DEFAULT_SITE_CONSOLE_ADMIN_HEADER_COMPONENT_ID);
        } catch (SettingsException e) {
            LOG.error("ComponentRegistry.[constructor]: unable to access system settings.", e);
        }

        // register this UIDManager
        UIDRegistry.getInstance().registerUIDManager(this);
    }

    // PUBLIC methods
    /**
     * @return Instance of <code>ComponentRegistry</code>
     */
    public static ComponentRegistry getInstance() {
        Class registryClass;
        if (instance == null) {
            if (componentRegistryClass == null) {
                registryClass = classForName("com.garderen.portal.website.admin.internal.component.ComponentRegistry");
                componentRegistryClass = registryClass;
            } else {
                registryClass = componentRegistryClass;
            }

            // The Class object serves as the lock. The second null check inside it ensures that
            // only one thread constructs the registry when several see a null instance at once.
            synchronized (registryClass) {
                if (instance == null) {
                    instance = new ComponentRegistry();
                }
            }
        }

        return instance;
    }

    /**
     * Returns the <code>Component</code> represented by the specified component ID.
     *
     * @param componentID The ID of the desired <code>Component</code>.
     * @return The requested <code>Component</code> object.
     * @throws ComponentException Upon return of a null object.
     */
    public ComponentImpl getComponent(String componentID) throws ComponentException {
        if (componentID == null) {
            throw new ComponentException("this method cannot be called with a null componentID parameter.");
        }

        if (componentCache == null) {
            throw new ComponentException("component cache is not available.");
        }

        ComponentImpl c = null;
        try {
            // A CacheException reaches the caller as a ComponentException carrying the cause,
            // separate from the "not found" case.
            c = (ComponentImpl) componentCache.get(componentID);
        } catch (CacheException e) {
            throw new ComponentException("unable to load component with component ID [" + componentID + "].", e);
        }

        // Callers never receive null: a component that cannot be found always ends in a
        // ComponentException.
        if (c == null) {
            throw new ComponentException("no component with component ID [" + componentID + "] found.");
        }

        return c;
    }

    /**
     * Returns a list of registered <code>Components</code> of the specified
     * type. The list may be empty, but it is never <code>null</code>.
     *
     * @param componentType A type defined in <code>ComponentTypes</code>.
     * @return A list containing all <code>Component</code> objects of the
     *         specified type.
     * @throws ComponentException if the type is invalid or the components cannot be read.
     */
    public List getComponentsByType(String componentType) throws ComponentException {
        if (componentType == null) {
            throw new ComponentException("this method cannot be called with a null componentType parameter.");
        }
        // Only these two type strings are accepted. Any other value is rejected before the
        // database is touched.
        if (!("VGN:STANDARD_COMPONENT_TYPE".equals(componentType)
                || "VGN:HEADER_COMPONENT_TYPE".equals(componentType))) {
            throw new ComponentException(
                    "the componentType parameter must equal one of the constants defined in com.garderen.portal.website.admin.external.component.ComponentTypes.");
        }

        // Returned empty, never null, when no row matches the type.
        List components = new LinkedList();

        // get a connection
        Connection con = null;
        try {
            ConnectionPool pool = ConnectionPoolManager.getDefaultPool();
            con = pool.getConnection();
        } catch (SQLException e) {
            throw new ComponentException("unable to connect to database", e);
        } catch (TimeoutException e) {
            throw new ComponentException("timeout occured while connecting to database", e);
        }

        // initialize state
        PreparedStatement statement = null;
        ResultSet results = null;

        try {
            // get all components of this type
            statement = con.prepareStatement("SELECT componentID FROM AdminComponents WHERE type = ?");
            statement.setString(1, componentType);
            results = statement.executeQuery();
            // Each row is resolved through getComponent, so a row whose ID cannot be loaded aborts
            // the whole call with a ComponentException. The finally block still closes the result
            // set, the statement and the connection.
            while (results.next()) {
                // create component for this row and add it to list
                components.add(getComponent(results.getString("componentID")));
            }
        } catch (SQLException e) {
            throw new ComponentException("error occured retrieving components of type [" + componentType + "].", e);
        } finally {
            // clean up

            try {
                // Resources are closed in reverse order of opening. A failure closing one is
                // logged and does not stop the others from being closed.
                if (results != null) {
                    results.close();
                }
            } catch (SQLException e) {
                LOG.error("ComponentRegistry.getComponentsByType: unable to close result set.", e);
            }

            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (SQLException e) {
                LOG.error("ComponentRegistry.getComponentsByType: unable to close statement.", e);
            }

            try {
                if (con != null) {
                    con.close();
                }
            } catch (SQLException e) {
                LOG.error("ComponentRegistry.getComponentsByType: unable to close database connection.", e);
            }
        }

        return components;
    }

    /**
     * Returns the <code>Component</code> represented by the specified
     * resource bundle ID.  A list of loaded <code>Component</code> objects may be
     * retrieved by a call to <code>getComponentsByType()</code>.
     *
     * @param bundleID The resource bundle ID of the desired
     *                 <code>Component</code>.
     * @return The requested <code>Component</code> object.
     * @throws ComponentException if no such component exists or it cannot be read.
     */
    public ComponentImpl getComponentByResourceBundleID(String bundleID) throws ComponentException {
        if (bundleID == null) {
            throw new ComponentException("this method cannot be called with a null bundleID parameter.");
        }

        // initialize state
        ComponentImpl component = null;

        // get a connection
        Connection con = null;
        PreparedStatement statement;
        ResultSet results;
        try {
            ConnectionPool pool = ConnectionPoolManager.getDefaultPool();
            con = pool.getConnection();
            // statement and results must be definitely assigned before the finally block below
            // reads them. They are set here, once a connection has been obtained.
            statement = null;
            results = null;
        } catch (SQLException e) {
            throw new ComponentException("unable to connect to database", e);
        } catch (TimeoutException e) {
            throw new ComponentException("timeout occured while connecting to database", e);
        }

        try {
            // get component with matching resource bundle ID
            statement = con
                    .prepareStatement("SELECT componentID FROM AdminComponents WHERE resourceBundleID = ?");
            statement.setString(1, bundleID);
            results = statement.executeQuery();
            // Only the first matching row is used. If several components share a bundle ID the
            // rest are ignored, and since the query has no ORDER BY, which row comes first is up
            // to the database.
            if (results.next()) {
                component = getComponent(results.getString("componentID"));
            } else {
                // Thrown inside the try, so the finally block still releases the database
                // resources.
                throw new ComponentException("no component with resource bundle ID [" + bundleID + "] found.");
            }
        } catch (SQLException e) {
            throw new ComponentException("error occured retrieving component with resource bundle ID [" + bundleID
                    + "].", e);
        } finally {
            // clean up

            try {
                if (results != null) {
                    results.close();
                }
            } catch (SQLException e) {
                LOG.error("ComponentRegistry.getComponentByResourceBundleID: unable to close result set.", e);
            }

            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (SQLException e) {
                LOG.error("ComponentRegistry.getComponentByResourceBundleID: unable to close statement.", e);
            }

            try {
                if (con != null) {
                    con.close();
                }
            } catch (SQLException e) {
                LOG.error("ComponentRegistry.getComponentByResourceBundleID: unable to close database connection.", e);
            }
        }

        return component;
    }

    /**
     * Returns the component ID of the default server administration component.
     *
     * @return The component ID of the default server administration component.
     */
    public String getDefaultServerAdminComponentID() {
        // Returns null when no default is set or when system settings could not be read at
        // construction.
        return defaultServerAdminComponentID;
    }

    /**
     * Sets the default server administration component.
     *
     * @param defaultServerAdminComponentID The component ID of the default server administration
     *                                      component.
     */
    public void setDefaultServerAdminComponentID(String defaultServerAdminComponentID) {
        try {
            // The system setting is written first and the field only afterwards. On a
            // SettingsException the in-memory value therefore stays as it was, and the failure is
            // logged without being reported to the caller. Passing null is how the other methods
            // clear a default.
            SettingsManager.getInstance().getSystemSettings().setSetting(DEFAULT_SERVER_ADMIN_COMPONENT_ID,
                    defaultServerAdminComponentID);
            this.defaultServerAdminComponentID = defaultServerAdminComponentID;
            LOG.debug("ComponentRegistry.setDefaultServerAdminComponentID: default server admin component ID set to ["
                    + defaultServerAdminComponentID + "].");
        } catch (SettingsException e) {
            LOG.error("ComponentRegistry.setDefaultServerAdminComponentID: unable to access system settings.", e);
        }
    }

    /**
     * Returns the component ID of the default delegated server administration component.
     *
     * @return The component ID of the default delegated server administration component.
     */
    public String getDefaultDelegatedServerAdminComponentID() {
        return defaultDelegatedServerAdminComponentID;
    }

    /**
     * Sets the default delegated server administration component.
     *
     * @param defaultDelegatedServerAdminComponentID The component ID of the default delegated server
     *                                               administration component.
     */
    public void setDefaultDelegatedServerAdminComponentID(String defaultDelegatedServerAdminComponentID) {
        try {
            // Same order as the server admin setter: setting first, field only on success.
            SettingsManager.getInstance().getSystemSettings().setSetting(
                    DEFAULT_DELEGATED_SERVER_ADMIN_COMPONENT_ID, defaultDelegatedServerAdminComponentID);
            this.defaultDelegatedServerAdminComponentID = defaultDelegatedServerAdminComponentID;
            LOG
                    .debug("ComponentRegistry.setDefaultDelegatedServerAdminComponentID: default delegated server admin component ID set to ["
                            + defaultDelegatedServerAdminComponentID + "].");
        } catch (SettingsException e) {
            LOG
                    .error(
                            "ComponentRegistry.setDefaultDelegatedServerAdminComponentID: unable to access system settings.",
                            e);
        }
    }

    /**
     * Returns the component ID of the default site administration component.
     *
     * @return The component ID of the default site administration component.
     */
    public String getDefaultSiteAdminComponentID() {
        return defaultSiteAdminComponentID;
    }

    /**
     * Sets the default site administration component.
     *
     * @param defaultSiteAdminComponentID The component ID of the default site administration component.
     */
    public void setDefaultSiteAdminComponentID(String defaultSiteAdminComponentID) {
        try {
            // Same order as the server admin setter: setting first, field only on success.
            SettingsManager.getInstance().getSystemSettings().setSetting(DEFAULT_SITE_ADMIN_COMPONENT_ID,
                    defaultSiteAdminComponentID);
            this.defaultSiteAdminComponentID = defaultSiteAdminComponentID;
            LOG.debug("ComponentRegistry.setDefaultSiteAdminComponentID: default site admin component ID set to ["
                    + defaultSiteAdminComponentID + "].");
        } catch (SettingsException e) {
            LOG.error("ComponentRegistry.setDefaultSiteAdminComponentID: unable to access system settings.", e);
        }
    }

    /**
     * Returns the component ID of the default delegated site administration component.
     *
     * @return The component ID of the default delegated site administration component.
     */
    public String getDefaultDelegatedSiteAdminComponentID() {
        return defaultDelegatedSiteAdminComponentID;
    }

    /**
     * Sets the default delegated site administration component.
     *
     * @param defaultDelegatedSiteAdminComponentID The component ID of the default delegated site
     *                                             administration component.
     */
    public void setDefaultDelegatedSiteAdminComponentID(String defaultDelegatedSiteAdminComponentID) {
        try {
            // Same order as the server admin setter: setting first, field only on success.
            SettingsManager.getInstance().getSystemSettings().setSetting(
                    DEFAULT_DELEGATED_SITE_ADMIN_COMPONENT_ID, defaultDelegatedSiteAdminComponentID);
            this.defaultDelegatedSiteAdminComponentID = defaultDelegatedSiteAdminComponentID;
            LOG
                    .debug("ComponentRegistry.setDefaultDelegatedSiteAdminComponentID: default delegated site admin component ID set to ["
                            + defaultDelegatedSiteAdminComponentID + "].");
        } catch (SettingsException e) {
            LOG
                    .error(
                            "ComponentRegistry.setDefaultDelegatedSiteAdminComponentID: unable to access system settings.",
                            e);
        }
    }

    /**
     * Returns the component ID of the default teamspace administration component.
     *
     * @return The component ID of the default teamspace administration component.
     */
    public String getDefaultTeamspaceAdminComponentID() {
        return defaultTeamspaceAdminComponentID;
    }

    /**
     * Sets the default teamspace administration component.
     *
     * @param defaultTeamspaceAdminComponentID The component ID of the default teamspace administration
     *                                         component.
     */
    public void setDefaultTeamspaceAdminComponentID(String defaultTeamspaceAdminComponentID) {
        try {
            // Same order as the server admin setter: setting first, field only on success.
            SettingsManager.getInstance().getSystemSettings().setSetting(DEFAULT_TEAMSPACE_ADMIN_COMPONENT_ID,
                    defaultTeamspaceAdminComponentID);
            this.defaultTeamspaceAdminComponentID = defaultTeamspaceAdminComponentID;
            LOG
                    .debug("ComponentRegistry.setDefaultTeamspaceAdminComponentID: default teamspace admin component ID set to ["
                            + defaultTeamspaceAdminComponentID + "].");
        } catch (SettingsException e) {
            LOG.error("ComponentRegistry.setDefaultTeamspaceAdminComponentID: unable to access system settings.", e);
        }
    }

    /**
     * Returns the component ID of the default server console admin header component.
     *
     * @return The component ID of the default server console admin header component.
     */
    public String getDefaultServerConsoleAdminHeaderComponentID() {
        return defaultServerConsoleAdminHeaderComponentID;
    }

    /**
     * Sets the component ID of the default server console admin header component.
     *
     * @param defaultServerConsoleAdminHeaderComponentID The component ID of the default server console
     *                                                   admin header component.
     */
    public void setDefaultServerConsoleAdminHeaderComponentID(String defaultServerConsoleAdminHeaderComponentID) {
        try {
            // Same order as the server admin setter: setting first, field only on success.
            SettingsManager.getInstance().getSystemSettings().setSetting(
                    DEFAULT_SERVER_CONSOLE_ADMIN_HEADER_COMPONENT_ID, defaultServerConsoleAdminHeaderComponentID);
            this.defaultServerConsoleAdminHeaderComponentID = defaultServerConsoleAdminHeaderComponentID;
            LOG
                    .debug("ComponentRegistry.setDefaultServerConsoleAdminHeaderComponentID: default site console admin header component ID set to ["
                            + defaultServerConsoleAdminHeaderComponentID + "].");
        } catch (SettingsException e) {
            LOG
                    .error(
                            "ComponentRegistry.setDefaultServerConsoleAdminHeaderComponentID: unable to access system settings.",
                            e);
        }
    }

    /**
     * Returns the component ID of the default site console admin header component.
     *
     * @return The component ID of the default site console admin header component.
     */
    public String getDefaultSiteConsoleAdminHeaderComponentID() {
        return defaultSiteConsoleAdminHeaderComponentID;
    }

    /**
     * Sets the default site console admin header component.
     *
     * @param defaultSiteConsoleAdminHeaderComponentID The component ID of the default site console admin
     *                                                 header component.
     */
    public void setDefaultSiteConsoleAdminHeaderComponentID(String defaultSiteConsoleAdminHeaderComponentID) {
        try {
            // Same order as the server admin setter: setting first, field only on success.
            SettingsManager.getInstance().getSystemSettings().setSetting(
                    DEFAULT_SITE_CONSOLE_ADMIN_HEADER_COMPONENT_ID, defaultSiteConsoleAdminHeaderComponentID);
            this.defaultSiteConsoleAdminHeaderComponentID = defaultSiteConsoleAdminHeaderComponentID;
            LOG
                    .debug("ComponentRegistry.setDefaultSiteConsoleAdminHeaderComponentID: default site console admin header component ID set to ["
                            + defaultSiteConsoleAdminHeaderComponentID + "].");
        } catch (SettingsException e) {
            LOG
                    .error(
                            "ComponentRegistry.setDefaultSiteConsoleAdminHeaderComponentID: unable to access system settings.",
                            e);
        }
    }

    // PROTECTED methods
    /**
     * Adds the specified component to the system.
     *
     * @throws ComponentException An error occured creating the component.
     */
    protected ComponentImpl addComponent(AdminComponentConfiguration config) throws ComponentException {
        // The configuration's UID is the component ID. It is the key in all three tables, in the
        // metastore documents and in the cache.
        String componentID = config.getUID();

        // get a connection
        Connection con = null;
        try {
            ConnectionPool pool = ConnectionPoolManager.getDefaultPool();
            con = pool.getConnection();
            // Auto-commit is off so that the component row, its resources and its breadcrumbs are
            // committed together or not at all. It is switched back on before the connection goes
            // back to the pool.
            con.setAutoCommit(false); // we'll do our own commit at the end
        } catch (SQLException e) {
            if (con != null) {
                try {
                    con.close();
                } catch (SQLException ce) {
                    LOG.error("ComponentRegistry.addComponent: unable to close database connection.", ce);
                }
            }
            throw new ComponentException("unable to connect to database", e);
        } catch (TimeoutException e) {
            throw new ComponentException("timeout occured while connecting to database", e);
        }

        // inverse logic on success so failure is the default
        boolean committed = false;

        // initialize state
        PreparedStatement componentStatement = null;
        PreparedStatement resourceStatement = null;
        PreparedStatement breadcrumbStatement = null;

        try {
            // build component statement
            componentStatement = con.prepareStatement("INSERT INTO AdminComponents"
                    + "(componentID, defaultTitle, titleKey, defaultDescription, descriptionKey, type, resourceBundleID, defaultDisplayID, enabledByDefault, permDefaultName, permNameKey, permNameWeight)"
                    + " VALUES" + " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

            // add values
            componentStatement.setString(1, componentID);
            componentStatement.setString(2, config.getTitle());
            componentStatement.setString(3, config.getTitleKey());
            componentStatement.setString(4, config.getDescription());
            componentStatement.setString(5, config.getDescriptionKey());
            componentStatement.setString(6, config.getComponentType());
            componentStatement.setString(7, config.getBundleID());
            componentStatement.setString(8, config.getDefaultDisplayID());
            // enabledByDefault is stored as "y" or "n". Without a permission the row gets "n",
            // null name fields and a weight of 0.
            if (config.getPermission() != null) {
                componentStatement.setString(9, config.getPermission().getDefaultValue() ? "y" : "n");
                componentStatement.setString(10, config.getPermission().getDisplayConfig().getTitle());
                componentStatement.setString(11, config.getPermission().getDisplayConfig().getI18nKey());
                componentStatement.setFloat(12, config.getPermission().getDisplayConfig().getWeight());
            } else {
                componentStatement.setString(9, "n");
                componentStatement.setString(10, null);
                componentStatement.setString(11, null);
                componentStatement.setFloat(12, 0f);
            }

            // execute the update
            componentStatement.executeUpdate();

            // build resource statement
            resourceStatement = con.prepareStatement("INSERT INTO AdminComponentResources"
                    + "(componentID, resourceType, resourceKey, resourceValue) VALUES" + " (?, ?, ?, ?)");

            // add displays
            Iterator displayIterator = config.getDisplays().iterator();
            // Each display writes one "display" row and, only when present, a "display state" row
            // and a "display helper" row, all keyed by the display ID. A display with both extras
            // gives three rows.
            while (displayIterator.hasNext()) {
                DisplayConfig dc = (DisplayConfig) displayIterator.next();

                // display class name
                resourceStatement.setString(1, componentID);
                resourceStatement.setString(2, "display");
                resourceStatement.setString(3, dc.getID());
                resourceStatement.setString(4, dc.getDisplayClassName());
                resourceStatement.executeUpdate();

                // display state class name
                if (dc.getStateClassName() != null) {
                    resourceStatement.setString(1, componentID);
                    resourceStatement.setString(2, "display state");
                    resourceStatement.setString(3, dc.getID());
                    resourceStatement.setString(4, dc.getStateClassName());
                    resourceStatement.executeUpdate();
                }

                // display helper class name
                if (dc.getHelperClassName() != null) {
                    resourceStatement.setString(1, componentID);
                    resourceStatement.setString(2, "display helper");
                    resourceStatement.setString(3, dc.getID());
                    resourceStatement.setString(4, dc.getHelperClassName());
                    resourceStatement.executeUpdate();
                }
            }

            // add display-refs
            Iterator displayRefIterator = config.getDisplayRefs().iterator();
            // Each display-ref writes two rows with the same key, the ref's ID, which are told
            // apart only by resourceType.
            while (displayRefIterator.hasNext()) {
                DisplayRefConfig drc = (DisplayRefConfig) displayRefIterator.next();

                // component ID
                resourceStatement.setString(1, componentID);
                resourceStatement.setString(2, "display-ref component ID");
                resourceStatement.setString(3, drc.getID());
                resourceStatement.setString(4, drc.getComponentID());
                resourceStatement.executeUpdate();

                // display ID
                resourceStatement.setString(1, componentID);
                resourceStatement.setString(2, "display-ref display ID");
                resourceStatement.setString(3, drc.getID());
                resourceStatement.setString(4, drc.getDisplayID());
                resourceStatement.executeUpdate();
            }

            // add actions
            Iterator actionIterator = config.getActions().iterator();
            while (actionIterator.hasNext()) {
                ActionConfig ac = (ActionConfig) actionIterator.next();

                // action class name
                resourceStatement.setString(1, componentID);
                resourceStatement.setString(2, "action");
                resourceStatement.setString(3, ac.getID());
                resourceStatement.setString(4, ac.getActionClassName());
                resourceStatement.executeUpdate();
            }

            // add icon
            if (config.getIcon() != null) {
                // Icon rows share the resourceType "trail icon" and are told apart by fixed keys.
                // Path, title and file asset type are always written, the i18n key only when set.
                // The asset type is stored as one of two fixed strings rather than as a boolean.
                IconConfig ic = config.getIcon();

                // path
                resourceStatement.setString(1, componentID);
                resourceStatement.setString(2, "trail icon");
                resourceStatement.setString(3, "trail_icon_path");
                resourceStatement.setString(4, ic.getPath());
                resourceStatement.executeUpdate();

                // title
                resourceStatement.setString(1, componentID);
                resourceStatement.setString(2, "trail icon");
                resourceStatement.setString(3, "trail_icon_title");
                resourceStatement.setString(4, ic.getTitle());
                resourceStatement.executeUpdate();

                // title i18n key
                if (ic.getI18nKey() != null) {
                    resourceStatement.setString(1, componentID);
                    resourceStatement.setString(2, "trail icon");
                    resourceStatement.setString(3, "trail_icon_i18n_key");
                    resourceStatement.setString(4, ic.getI18nKey());
                    resourceStatement.executeUpdate();
                }

                // is system file asset?
                resourceStatement.setString(1, componentID);
                resourceStatement.setString(2, "trail icon");
                resourceStatement.setString(3, "trail_icon_file_asset_type");
                resourceStatement.setString(4,
                        ic.isSystemFileAsset() ? "trail_icon_system_file_asset"
                                : "trail_icon_component_file_asset");
                resourceStatement.executeUpdate();

            }

            // add breadcrumbs
            if (!config.getBreadcrumbs().isEmpty()) {
                // build statement
                breadcrumbStatement = con
                        .prepareStatement("INSERT INTO AdminComponentBreadcrumbs"
                                + "(componentID, defaultTitle, titleKey, linkComponentID, linkDisplayID, seq)"
                                + " VALUES" + " (?, ?, ?, ?, ?, ?)");

                // seq starts at 0 and follows the configuration's breadcrumb order, so three
                // breadcrumbs are stored with seq 0, 1 and 2. With no breadcrumbs the statement is
                // never prepared and stays null.
                int sequence = 0;
                Iterator breadcrumbIterator = config.getBreadcrumbs().iterator();
                while (breadcrumbIterator.hasNext()) {
                    BreadcrumbConfig bc = (BreadcrumbConfig) breadcrumbIterator.next();

                    // add values for this breadcrumb
                    breadcrumbStatement.setString(1, componentID);
                    breadcrumbStatement.setString(2, bc.getTitle());
                    breadcrumbStatement.setString(3, bc.getI18nKey());
                    breadcrumbStatement.setString(4, bc.getComponentID());
                    breadcrumbStatement.setString(5, bc.getDisplayID());
                    breadcrumbStatement.setInt(6, sequence++);

                    // execute the update
                    breadcrumbStatement.executeUpdate();
                }
            }

            con.commit();
            // Set only after commit returns. Any earlier failure leaves it false and triggers the
            // rollback in the finally block.
            committed = true;
        } catch (SQLException e) {
            throw new ComponentException("unable to add new component to system.", e);
        } finally {
            // clean up

            // roll back if commit was not called
            if (!committed) {
                try {
                    // Runs for any failure inside the try, including unchecked exceptions. A
                    // rollback failure is logged, and the exception already leaving the method is
                    // kept.
                    con.rollback();
                } catch (SQLException e) {
                    LOG.error("ComponentRegistry.addComponent: unable to roll back failed transaction.", e);
                }
            }

            try {
                if (componentStatement != null) {
                    componentStatement.close();
                }
            } catch (SQLException e) {
                LOG.error("ComponentRegistry.addComponent: unable to close component statement.", e);
            }

            try {
                if (resourceStatement != null) {
                    resourceStatement.close();
                }
            } catch (SQLException e) {
                LOG.error("ComponentRegistry.addComponent: unable to close resource statement.", e);
            }

            try {
                if (breadcrumbStatement != null) {
                    breadcrumbStatement.close();
                }
            } catch (SQLException e) {
                LOG.error("ComponentRegistry.addComponent: unable to close breadcrumb statement.", e);
            }

            try {
                // set this back to true before giving it back
                if (con != null) {
                    // Auto-commit is restored before close so the pooled connection is handed back
                    // in its default mode.
                    con.setAutoCommit(true);
                    con.close();
                }
            } catch (SQLException e) {
                LOG.error("ComponentRegistry.addComponent: unable to close database connection.", e);
            }
        }

        // update default admin component IDs
        if (config.isDefaultForServerAdmins()) {
            setDefaultServerAdminComponentID(componentID);
        }
        if (config.isDefaultForDelegatedServerAdmins()) {
            setDefaultDelegatedServerAdminComponentID(componentID);
        }
        if (config.isDefaultForSiteAdmins()) {
            setDefaultSiteAdminComponentID(componentID);
        }
        if (config.isDefaultForDelegatedSiteAdmins()) {
            setDefaultDelegatedSiteAdminComponentID(componentID);
        }
        if (config.isDefaultForTeamspaceAdmins()) {
            setDefaultTeamspaceAdminComponentID(componentID);
        }
        if (config.isServerConsoleDefaultAdminHeader()) {
            setDefaultServerConsoleAdminHeaderComponentID(componentID);
        }
        if (config.isSiteConsoleDefaultAdminHeader()) {
            setDefaultSiteConsoleAdminHeaderComponentID(componentID);
        }

        // write out the component validation config data
        if (config.getValidationXMLBytes() != null) {
            // The database rows are already committed at this point. A failure writing to the
            // metastore here or below is thrown with those rows left in place.
            try {
                // Called with true here. The removal paths call it with false and check the result
                // for null.
                MetaStoreFolder folder = MetaStore.getDefaultMetaStore().getFolder(
                        "/system/adminconsole/components/validation/", true);
                MetaStoreDocument document = folder.getDocument(config.getUID(), true);
                document.setContents(config.getValidationXMLBytes());
            } catch (Exception e) {
                throw new ComponentException("error occured while writing validation xml to metastore", e);
            }
        }

        // write out the component config data
        try {
            MetaStoreFolder folder = MetaStore.getDefaultMetaStore().getFolder(
                    "/system/adminconsole/components/config/", true);
            MetaStoreDocument document = folder.getDocument(config.getUID(), true);
            document.setContents(config.getConfiguration());
            // The version is stored as properties on the configuration document: major, minor and
            // portal build as integers, build and portal version as strings.
            document.setIntegerProperty("version_major",
                    config.getVersion().getMajor());
            document.setIntegerProperty("version_minor",
                    config.getVersion().getMinor());
            document.setStringProperty("version_build",
                    config.getVersion().getBuild());
            document.setStringProperty("version_portalversion",
                    config.getVersion().getPortalVersion());
            document.setIntegerProperty("version_portalbuild",
                    config.getVersion().getPortalBuild());
        } catch (Exception e) {
            throw new ComponentException("error occured while writing configuration data to metastore", e);
        }

        // get our added component to return
        ComponentImpl component = getComponent(componentID);

        // register UID
        try {
            // A failed UID registration is only logged, and the component stays added.
            UIDRegistry.getInstance().registerUID(component);
        } catch (UIDException e) {
            LOG.error("ComponentRegistry.addComponent: unable to register component with id [" + componentID
                    + "] with UID registry.", e);
        }

        // register component permission group
        if (config.getPermission() != null) {
            PermissionGroupConfig groupConfig = config.getPermission().getGroupConfig();
            // The group is created with this component's bundle ID, and then this component is
            // added to it.
            InternalComponentPermissionGroupManager.getInstance().addComponentPermissionGroup(groupConfig.getID(),
                    groupConfig.getTitle(), config.getBundleID(), groupConfig.getI18nKey(), groupConfig.getWeight());
            InternalComponentPermissionGroupManager.getInstance().addComponentToComponentPermissionGroup(
                    groupConfig.getID(), componentID);
        }

        LOG.info("ComponentRegistry.addComponent: component with ID [" + componentID + "] was successfully added to the system.");

        return component;
    }

    /** UPDATES a previously added component. The component's UID
     *  param must match a previously added component. Otherwise, a
     *  ComponentException is thrown.
     */
    protected void upgradeComponent( AdminComponentConfiguration oldCompConfig,
                                     AdminComponentConfiguration newCompConfig )
            throws ComponentException {

        // The ID comes from the old configuration and is the key for every row, cache entry and
        // default setting. The new configuration's UID is used only for the metastore documents
        // and the permission group membership, so both configurations are expected to carry the
        // same UID.
        String componentID = oldCompConfig.getUID();

        // Check whether we have a matching component
        try {
            // Makes sure the component exists before anything is changed. The original cause is
            // not attached to the rethrown exception.
            getComponent( componentID );
        } catch(ComponentException ce) {
            throw new ComponentException("no component with ID [" + componentID + "] exists to upgrade.");
        }


        // Have to make sure to invalidate the Cache with ID = Component ID.
        // That way, the proper component gets re-loaded from the DB.
        try {
            // A failed invalidation is only logged, and the upgrade continues.
            componentCache.invalidate(componentID);
        } catch(CacheException ce) {
            LOG.warning("[ComponentRegistry] Could not invalidate cache with component ID: " + componentID, ce);
        }

        // Update the component row and recreate its resources and breadcrumbs


        // get a connection
        Connection con = null;
        try {
            ConnectionPool pool = ConnectionPoolManager.getDefaultPool();
            con = pool.getConnection();
            con.setAutoCommit(false); // we'll do our own commit at the end
        } catch (SQLException e) {
            if (con != null) {
                try {
                    con.close();
                } catch (SQLException ce) {
                    LOG.error("ComponentRegistry.upgradeComponent: unable to close database connection.", ce);
                }
            }
            throw new ComponentException("unable to connect to database", e);
        } catch (TimeoutException e) {
            throw new ComponentException("timeout occured while connecting to database", e);
        }

        // inverse logic on success so failure is the default
        boolean committed = false;

        // initialize state
        PreparedStatement componentUpdateStatement = null;
        PreparedStatement resourceDeleteStatement = null;
        PreparedStatement resourceInsertStatement = null;
        PreparedStatement breadcrumbDeleteStatement = null;
        PreparedStatement breadcrumbInsertStatement = null;

        try {
            // Update component statement
            String updateStatementStr = "UPDATE AdminComponents SET "
                + "defaultTitle = ?, titleKey = ?, defaultDescription = ?, "
                + "descriptionKey = ?, type = ?, resourceBundleID = ?, "
                + "defaultDisplayID = ?, enabledByDefault = ?, permDefaultName = ?,"
                + " permNameKey = ?, permNameWeight = ? WHERE componentID = ?";

            componentUpdateStatement = con.prepareStatement(updateStatementStr);

            // add values
            componentUpdateStatement.setString(1, newCompConfig.getTitle());
            componentUpdateStatement.setString(2, newCompConfig.getTitleKey());
            componentUpdateStatement.setString(3, newCompConfig.getDescription());
            componentUpdateStatement.setString(4, newCompConfig.getDescriptionKey());
            componentUpdateStatement.setString(5, newCompConfig.getComponentType());
            componentUpdateStatement.setString(6, newCompConfig.getBundleID());
            componentUpdateStatement.setString(7, newCompConfig.getDefaultDisplayID());
            if (newCompConfig.getPermission() != null) {
                componentUpdateStatement.setString(8, newCompConfig.getPermission().getDefaultValue() ? "y" : "n");
                componentUpdateStatement.setString(9, newCompConfig.getPermission().getDisplayConfig().getTitle());
                componentUpdateStatement.setString(10, newCompConfig.getPermission().getDisplayConfig().getI18nKey());
                componentUpdateStatement.setFloat(11, newCompConfig.getPermission().getDisplayConfig().getWeight());
            } else {
                componentUpdateStatement.setString(8, "n");
                componentUpdateStatement.setString(9, null);
                componentUpdateStatement.setString(10, null);
                componentUpdateStatement.setFloat(11, 0f);
            }
            // componentID is the only key in the WHERE clause. The ID itself is never changed by
            // an upgrade.
            componentUpdateStatement.setString(12, componentID);

            // Execute the update
            componentUpdateStatement.executeUpdate();

            // Delete existing resources statement. We will recreate all of them.
            String delResourceStatement = "DELETE FROM AdminComponentResources WHERE componentID = ?";
            resourceDeleteStatement = con.prepareStatement(delResourceStatement);

            resourceDeleteStatement.setString(1, componentID);
            // Resources are replaced wholesale. Every row for this ID is deleted and the new
            // configuration's rows are inserted in the same transaction, so a failure midway rolls
            // back to the old set.
            resourceDeleteStatement.executeUpdate();


            // build update resource statement
            resourceInsertStatement = con.prepareStatement("INSERT INTO AdminComponentResources"
                    + "(componentID, resourceType, resourceKey, resourceValue) VALUES" + " (?, ?, ?, ?)");

            // add displays
            Iterator displayIterator = newCompConfig.getDisplays().iterator();
            while (displayIterator.hasNext()) {
                DisplayConfig dc = (DisplayConfig) displayIterator.next();

                // display class name
                resourceInsertStatement.setString(1, componentID);
                resourceInsertStatement.setString(2, "display");
                resourceInsertStatement.setString(3, dc.getID());
                resourceInsertStatement.setString(4, dc.getDisplayClassName());
                resourceInsertStatement.executeUpdate();

                // display state class name
                if (dc.getStateClassName() != null) {
                    resourceInsertStatement.setString(1, componentID);
                    resourceInsertStatement.setString(2, "display state");
                    resourceInsertStatement.setString(3, dc.getID());
                    resourceInsertStatement.setString(4, dc.getStateClassName());
                    resourceInsertStatement.executeUpdate();
                }

                // display helper class name
                if (dc.getHelperClassName() != null) {
                    resourceInsertStatement.setString(1, componentID);
                    resourceInsertStatement.setString(2, "display helper");
                    resourceInsertStatement.setString(3, dc.getID());
                    resourceInsertStatement.setString(4, dc.getHelperClassName());
                    resourceInsertStatement.executeUpdate();
                }
            }

            // add display-refs

            Iterator displayRefIterator = newCompConfig.getDisplayRefs().iterator();
            while (displayRefIterator.hasNext()) {
                DisplayRefConfig drc = (DisplayRefConfig) displayRefIterator.next();

                // component ID
                resourceInsertStatement.setString(1, componentID);
                resourceInsertStatement.setString(2, "display-ref component ID");
                resourceInsertStatement.setString(3, drc.getID());
                resourceInsertStatement.setString(4, drc.getComponentID());
                resourceInsertStatement.executeUpdate();

                // display ID
                resourceInsertStatement.setString(1, componentID);
                resourceInsertStatement.setString(2, "display-ref display ID");
                resourceInsertStatement.setString(3, drc.getID());
                resourceInsertStatement.setString(4, drc.getDisplayID());
                resourceInsertStatement.executeUpdate();
            }

            // add actions
            Iterator actionIterator = newCompConfig.getActions().iterator();
            while (actionIterator.hasNext()) {
                ActionConfig ac = (ActionConfig) actionIterator.next();

                // action class name
                resourceInsertStatement.setString(1, componentID);
                resourceInsertStatement.setString(2, "action");
                resourceInsertStatement.setString(3, ac.getID());
                resourceInsertStatement.setString(4, ac.getActionClassName());
                resourceInsertStatement.executeUpdate();
            }

            // add icon
            if (newCompConfig.getIcon() != null) {
                IconConfig ic = newCompConfig.getIcon();

                // path
                resourceInsertStatement.setString(1, componentID);
                resourceInsertStatement.setString(2, "trail icon");
                resourceInsertStatement.setString(3, "trail_icon_path");
                resourceInsertStatement.setString(4, ic.getPath());
                resourceInsertStatement.executeUpdate();

                // title
                resourceInsertStatement.setString(1, componentID);
                resourceInsertStatement.setString(2, "trail icon");
                resourceInsertStatement.setString(3, "trail_icon_title");
                resourceInsertStatement.setString(4, ic.getTitle());
                resourceInsertStatement.executeUpdate();

                // title i18n key
                if (ic.getI18nKey() != null) {
                    resourceInsertStatement.setString(1, componentID);
                    resourceInsertStatement.setString(2, "trail icon");
                    resourceInsertStatement.setString(3, "trail_icon_i18n_key");
                    resourceInsertStatement.setString(4, ic.getI18nKey());
                    resourceInsertStatement.executeUpdate();
                }

                // is system file asset?
                resourceInsertStatement.setString(1, componentID);
                resourceInsertStatement.setString(2, "trail icon");
                resourceInsertStatement.setString(3, "trail_icon_file_asset_type");
                resourceInsertStatement.setString(4,
                        ic.isSystemFileAsset() ? "trail_icon_system_file_asset"
                                : "trail_icon_component_file_asset");
                resourceInsertStatement.executeUpdate();
            }


            // Clean out any existing breadcrumbs
            String delBreadcrumb = "DELETE FROM AdminComponentBreadcrumbs WHERE componentID = ?";
            breadcrumbDeleteStatement = con.prepareStatement(delBreadcrumb);
            breadcrumbDeleteStatement.setString(1, componentID);
            // Breadcrumbs are deleted whether or not the new configuration has any, so an upgrade
            // to a configuration with no breadcrumbs leaves none.
            breadcrumbDeleteStatement.executeUpdate();

            // add breadcrumbs
            if (!newCompConfig.getBreadcrumbs().isEmpty()) {
                // build statement
                breadcrumbInsertStatement = con
                        .prepareStatement("INSERT INTO AdminComponentBreadcrumbs"
                                + "(componentID, defaultTitle, titleKey, linkComponentID, linkDisplayID, seq)"
                                + " VALUES" + " (?, ?, ?, ?, ?, ?)");

                // Numbered as in addComponent: seq restarts at 0 for the new breadcrumbs.
                int sequence = 0;
                Iterator breadcrumbIterator = newCompConfig.getBreadcrumbs().iterator();
                while (breadcrumbIterator.hasNext()) {
                    BreadcrumbConfig bc = (BreadcrumbConfig) breadcrumbIterator.next();

                    // add values for this breadcrumb
                    breadcrumbInsertStatement.setString(1, componentID);
                    breadcrumbInsertStatement.setString(2, bc.getTitle());
                    breadcrumbInsertStatement.setString(3, bc.getI18nKey());
                    breadcrumbInsertStatement.setString(4, bc.getComponentID());
                    breadcrumbInsertStatement.setString(5, bc.getDisplayID());
                    breadcrumbInsertStatement.setInt(6, sequence++);

                    // execute the update
                    breadcrumbInsertStatement.executeUpdate();
                }
            }

            con.commit();
            committed = true;
        } catch (SQLException e) {
            throw new ComponentException("unable to add new component to system.", e);
        } finally {
            // roll back if commit was not called
            if (!committed) {
                // As in addComponent, a rollback failure is logged and the exception already
                // being thrown is kept.
                try {
                    con.rollback();
                } catch (SQLException e) {
                    LOG.error("ComponentRegistry.upgradeComponent: unable to roll back failed transaction.", e);
                }
            }

            try {
                if (componentUpdateStatement != null) {
                    componentUpdateStatement.close();
                }
            } catch (SQLException e) {
                LOG.error("ComponentRegistry.upgradeComponent: unable to close component update statement.", e);
            }

            try {
                if (resourceDeleteStatement != null) {
                    resourceDeleteStatement.close();
                }
            } catch (SQLException e) {
                LOG.error("ComponentRegistry.upgradeComponent: unable to close resource delete statement.", e);
            }

            try {
                if (resourceInsertStatement != null) {
                    resourceInsertStatement.close();
                }
            } catch (SQLException e) {
                LOG.error("ComponentRegistry.upgradeComponent: unable to close resource insert statement.", e);
            }

            try {
                if (breadcrumbDeleteStatement != null) {
                    breadcrumbDeleteStatement.close();
                }
            } catch (SQLException e) {
                LOG.error("ComponentRegistry.upgradeComponent: unable to close breadcrumb delete statement.", e);
            }

            try {
                if (breadcrumbInsertStatement != null) {
                    breadcrumbInsertStatement.close();
                }
            } catch (SQLException e) {
                LOG.error("ComponentRegistry.upgradeComponent: unable to close breadcrumb insert statement.", e);
            }

            try {
                // set this back to true before giving it back
                if (con != null) {
                    con.setAutoCommit(true);
                    con.close();
                }
            } catch (SQLException e) {
                LOG.error("ComponentRegistry.upgradeComponent: unable to close database connection.", e);
            }
        }

        // Invalidate again now that the update is committed, so that a copy reloaded in the
        // meantime is dropped.
        try {
            componentCache.invalidate(componentID);
        } catch(CacheException ce) {
            LOG.warning("[ComponentRegistry] Could not invalidate cache with component ID: " + componentID, ce);
        }

        // update default admin component IDs
        if (newCompConfig.isDefaultForServerAdmins()) {
            // Each default has three cases. If the new configuration claims it, it is set to this
            // ID. If only the old one claimed it, it is cleared to null. If neither claimed it, it
            // is left alone, even when it currently points at another component.
            setDefaultServerAdminComponentID(componentID);
        } else if (oldCompConfig.isDefaultForServerAdmins() && !newCompConfig.isDefaultForServerAdmins() ) {
            setDefaultServerAdminComponentID(null);
        }
        if (newCompConfig.isDefaultForDelegatedServerAdmins()) {
            setDefaultDelegatedServerAdminComponentID(componentID);
        } else if (oldCompConfig.isDefaultForDelegatedServerAdmins() && !newCompConfig.isDefaultForDelegatedServerAdmins()) {
            setDefaultDelegatedServerAdminComponentID(null);
        }
        if (newCompConfig.isDefaultForSiteAdmins()) {
            setDefaultSiteAdminComponentID(componentID);
        } else if (oldCompConfig.isDefaultForSiteAdmins() && !newCompConfig.isDefaultForSiteAdmins()) {
            setDefaultSiteAdminComponentID(null);
        }
        if (newCompConfig.isDefaultForDelegatedSiteAdmins()) {
            setDefaultDelegatedSiteAdminComponentID(componentID);
        } else if (oldCompConfig.isDefaultForDelegatedSiteAdmins() && !newCompConfig.isDefaultForDelegatedSiteAdmins()) {
            setDefaultDelegatedSiteAdminComponentID(null);
        }
        if (newCompConfig.isDefaultForTeamspaceAdmins()) {
            setDefaultTeamspaceAdminComponentID(componentID);
        } else if (oldCompConfig.isDefaultForTeamspaceAdmins() && !newCompConfig.isDefaultForTeamspaceAdmins()) {
            setDefaultTeamspaceAdminComponentID(null);
        }
        if (newCompConfig.isServerConsoleDefaultAdminHeader()) {
            setDefaultServerConsoleAdminHeaderComponentID(componentID);
        } else if (oldCompConfig.isServerConsoleDefaultAdminHeader() && !newCompConfig.isServerConsoleDefaultAdminHeader()) {
            setDefaultServerConsoleAdminHeaderComponentID(null);
        }
        if (newCompConfig.isSiteConsoleDefaultAdminHeader()) {
            setDefaultSiteConsoleAdminHeaderComponentID(componentID);
        } else if (oldCompConfig.isSiteConsoleDefaultAdminHeader() && !newCompConfig.isSiteConsoleDefaultAdminHeader()) {
            setDefaultSiteConsoleAdminHeaderComponentID(null);
        }

        // write out the component validation config data
        if (newCompConfig.getValidationXMLBytes() != null) {
            try {
                MetaStoreFolder folder = MetaStore.getDefaultMetaStore().getFolder(
                        "/system/adminconsole/components/validation/", true);
                MetaStoreDocument document = folder.getDocument(newCompConfig.getUID(), true);
                document.setContents(newCompConfig.getValidationXMLBytes());
            } catch (Exception e) {
                throw new ComponentException("error occured while writing validation xml to metastore", e);
            }
        } else if (oldCompConfig.getValidationXMLBytes() != null) {
            // Upgrading component to one that doesn't have validation config data anymore
            // Need to delete old validation config data from Metastore
            try {
              // Called with false, so a missing folder or document is skipped rather than created.
              MetaStoreFolder folder = MetaStore.getDefaultMetaStore().getFolder(
                                                      "/system/adminconsole/components/validation/", false);
              MetaStoreDocument document = null;
              if (folder != null){
                 document = folder.getDocument(oldCompConfig.getUID(), false);
              }
              if (document != null)  {
                 document.delete();
              }
            }
            catch (Exception e) {
              throw new ComponentException("error occured while deleting validation xml from metastore", e);
            }

        }

        // write out the component config data
        try {
            MetaStoreFolder folder = MetaStore.getDefaultMetaStore().getFolder(
                    "/system/adminconsole/components/config/", true);
            MetaStoreDocument document = folder.getDocument(newCompConfig.getUID(), true);
            document.setContents(newCompConfig.getConfiguration());
            document.setIntegerProperty("version_major",
                    newCompConfig.getVersion().getMajor());
            document.setIntegerProperty("version_minor",
                    newCompConfig.getVersion().getMinor());
            document.setStringProperty("version_build",
                    newCompConfig.getVersion().getBuild());
            document.setStringProperty("version_portalversion",
                    newCompConfig.getVersion().getPortalVersion());
            document.setIntegerProperty("version_portalbuild",
                    newCompConfig.getVersion().getPortalBuild());
        } catch (Exception e) {
            throw new ComponentException("error occured while writing configuration data to metastore", e);
        }

        // The old bundle is deleted when its ID differs from the new one, which includes a new
        // configuration with no bundle ID. An unchanged bundle ID keeps the bundle.
        if ( oldCompConfig.getBundleID() != null &&
             !oldCompConfig.getBundleID().equals( newCompConfig.getBundleID() ) ) {
           // Remove the old resource bundle if the upgraded component no longer uses it.

           EditableLocalizedBundle bundle = EditableLocalizedBundle.getBundle( oldCompConfig.getBundleID() );
           if ( bundle != null ) {
              bundle.delete();
           }
        }

        if ( oldCompConfig.getPermission() != null ) {
            PermissionGroupConfig groupConfig = null;
            groupConfig = oldCompConfig.getPermission().getGroupConfig();
            // The component leaves its old group first, and that group is dropped once it has no
            // components. The block below then calls addComponentPermissionGroup for the new
            // configuration's group, even when both configurations use the same group ID.
            InternalComponentPermissionGroupManager.getInstance().removeComponentFromComponentPermissionGroup(groupConfig.getID(), componentID);
            // Check to see if we need to remove component permission group
            if(InternalComponentPermissionGroupManager.getInstance().getComponentPermissionGroup(groupConfig.getID()).getComponents().isEmpty()){
               InternalComponentPermissionGroupManager.getInstance().removeComponentPermissionGroup(groupConfig.getID());
            }
        }
        // register component permission group
        if (newCompConfig.getPermission() != null) {
            PermissionGroupConfig groupConfig = newCompConfig.getPermission().getGroupConfig();
            InternalComponentPermissionGroupManager.getInstance().addComponentPermissionGroup(groupConfig.getID(),
                    groupConfig.getTitle(), newCompConfig.getBundleID(), groupConfig.getI18nKey(), groupConfig.getWeight());
            InternalComponentPermissionGroupManager.getInstance().addComponentToComponentPermissionGroup(
                    groupConfig.getID(), newCompConfig.getUID());
        }

        LOG.info("ComponentRegistry.upgradeComponent: component with ID [" + componentID + "] was successfully upgraded.");
    }

    /**
     * Removes the specified component from the system.
     *
     * @param config The ComponentConfiguration of the component to be removed
     */
    protected void removeComponent(AdminComponentConfiguration config) throws ComponentException {
        // ensure that this component exists - an exception is thrown if it doesn't
        String componentID = config.getUID();
        // Throws before anything is changed when no such component can be loaded. The returned
        // object is also needed for UID deregistration.
        ComponentImpl component = getComponent(componentID);

        // clear default admin component IDs if necessary
        if (componentID.equals(defaultServerAdminComponentID)) {
            // Defaults are compared against the in-memory fields. Calling equals on componentID
            // also handles fields that are null.
            setDefaultServerAdminComponentID(null);
        }
        if (componentID.equals(defaultDelegatedServerAdminComponentID)) {
            setDefaultDelegatedServerAdminComponentID(null);
        }
        if (componentID.equals(defaultSiteAdminComponentID)) {
            setDefaultSiteAdminComponentID(null);
        }
        if (componentID.equals(defaultDelegatedSiteAdminComponentID)) {
            setDefaultDelegatedSiteAdminComponentID(null);
        }
        if (componentID.equals(defaultTeamspaceAdminComponentID)) {
            setDefaultTeamspaceAdminComponentID(null);
        }
        if (componentID.equals(defaultServerConsoleAdminHeaderComponentID)) {
            setDefaultServerConsoleAdminHeaderComponentID(null);
        }
        if (componentID.equals(defaultSiteConsoleAdminHeaderComponentID)) {
            setDefaultSiteConsoleAdminHeaderComponentID(null);
        }

        // deregister UID
        try {
            // A failed deregistration is only logged, and the removal continues.
            UIDRegistry.getInstance().deregisterUID(component);
        } catch (UIDException e) {
            LOG.error("ComponentRegistry.removeComponent: unable to deregister component with id ["
                    + componentID + "] with UID registry", e);
        }

        // get component permission group and remove component from component permission group
        if (config.getPermission() != null) {
            InternalComponentPermissionGroupManager mgr = InternalComponentPermissionGroupManager.getInstance();
            InternalComponentPermissionGroup group = mgr.getComponentPermissionGroup(config.getPermission().getGroupConfig().getID());
            // A missing group is skipped. A group left with no components is removed together with
            // its last component.
            if (group != null) {
                mgr.removeComponentFromComponentPermissionGroup(group.getID(), componentID);
                if (group.getComponents().isEmpty()) {
                    mgr.removeComponentPermissionGroup(group.getID());
                }
            }
        }

        // delete metastore entry for the validation config for this component if there's any.
        try
        {
          // Both metastore documents are deleted before the database transaction starts. A later
          // database failure therefore leaves the rows in place while these documents are already
          // gone.
          MetaStoreFolder folder = MetaStore.getDefaultMetaStore().getFolder(
                                                  "/system/adminconsole/components/validation/", false);
          MetaStoreDocument document = null;
          if (folder != null){
             document = folder.getDocument( config.getUID() , false );
          }
          if (document != null)  {
             document.delete();
          }
        }
        catch (Exception e) {
          throw new ComponentException("error occured while deleting validation xml from metastore", e);
        }

        // delete metastore entry for this component
        try {
            MetaStoreFolder folder = MetaStore.getDefaultMetaStore().getFolder( 
                                         "/system/adminconsole/components/config/", false );
            MetaStoreDocument document = null;
            if (folder != null){
               document = folder.getDocument( config.getUID(), false );
            }
            if (document != null){
               document.delete();
            }
        } catch (Exception e) {
            throw new ComponentException("error occured while deleting configuration data from metastore", e);
        }

        // get a connection
        Connection con = null;
        try {
            ConnectionPool pool = ConnectionPoolManager.getDefaultPool();
            con = pool.getConnection();
            // Auto-commit is off so the three deletes are committed together or rolled back
            // together.
            con.setAutoCommit(false); // we'll do our own commit at the end
        } catch (SQLException e) {
            if (con != null) {
                try {
                    con.close();
                } catch (SQLException ce) {
                    LOG.error("ComponentRegistry.removeComponent: unable to close database connection.", ce);
                }
            }
            throw new ComponentException("unable to connect to database", e);
        } catch (TimeoutException e) {
            throw new ComponentException("timeout occured while connecting to database", e);
        }

        // inverse logic on success so failure is the default
        boolean committed = false;

        // initialize state
        PreparedStatement breadcrumbStatement = null;
        PreparedStatement resourceStatement = null;
        PreparedStatement componentStatement = null;

        // delete resource bundle (if there is one)
        if (config.getBundleID() != null) {
            // The bundle is deleted outside the transaction, so a rollback below does not bring it
            // back.
            EditableLocalizedBundle bundle = EditableLocalizedBundle.getBundle(config.getBundleID());
            if (bundle != null) {
                bundle.delete();
            }
        }

        try {
            // build delete statements - delete child rows first for integrity
            // breadcrumbs
            breadcrumbStatement = con.prepareStatement("DELETE FROM AdminComponentBreadcrumbs"
                    + " WHERE componentID = ?");
            breadcrumbStatement.setString(1, componentID);
            breadcrumbStatement.executeUpdate();
            // resources
            resourceStatement = con.prepareStatement("DELETE FROM AdminComponentResources"
                    + " WHERE componentID = ?");
            resourceStatement.setString(1, componentID);
            resourceStatement.executeUpdate();
            // component
            componentStatement = con.prepareStatement("DELETE FROM AdminComponents"
                    + " WHERE componentID = ?");
            componentStatement.setString(1, componentID);
            componentStatement.executeUpdate();

            con.commit();
            committed = true;
        } catch (SQLException e) {
            throw new ComponentException("unable to remove component with id [" + componentID
                    + "] from system.", e);
        } finally {
            // clean up

            // roll back if commit was not called
            if (!committed) {
                try {
                    con.rollback();
                } catch (SQLException e) {
                    LOG.error("ComponentRegistry.removeComponent: unable to roll back failed transaction.", e);
                }
            }

            try {
                if (componentStatement != null) {
                    componentStatement.close();
                }
            } catch (SQLException e) {
                LOG.error("ComponentRegistry.removeComponent: unable to close component statement.", e);
            }

            try {
                if (resourceStatement != null) {
                    resourceStatement.close();
                }
            } catch (SQLException e) {
                LOG.error("ComponentRegistry.removeComponent: unable to close resource statement.", e);
            }

            try {
                if (breadcrumbStatement != null) {
                    breadcrumbStatement.close();
                }
            } catch (SQLException e) {
                LOG.error("ComponentRegistry.removeComponent: unable to close breadcrumb statement.", e);
            }

            try {
                // set this back to true before giving it back
                if (con != null) {
                    con.setAutoCommit(true);
                    con.close();
                }
            } catch (SQLException e) {
                LOG.error("ComponentRegistry.removeComponent: unable to close database connection.", e);
            }
        }

        // Make sure to invalidate the cache for components with the same ID as the one being
        // removed. Otherwise, the cache may continue to return the removed component.
        try {
            // Runs only once the transaction has committed. If removal failed earlier, the cached
            // entry is left as it was.
            componentCache.invalidate(componentID);
        } catch(CacheException ce) {
            LOG.warning("[ComponentRegistry] Could not invalidate cache with component ID: " + componentID, ce);
        }

        LOG.info("ComponentRegistry.removeComponent: component with ID [" + componentID + "] was successfully removed from the system.");
    }

    // PUBLIC methods
    /**
     * Retrieves a registered ComponentImpl associated with the passed in UID.
     * UID must be of type "Admin Component"
     *
     * @return The appropriate ComponentImpl.
     * @param uid The UID for which to retrieve the associated UniquelyIdentifiable
     *            object.
     */
    public UniquelyIdentifiable getObjectFromUID(String uid) throws UIDException {
        try {
            // The UID is used directly as the component ID.
            return getComponent(uid);
        } catch (ComponentException ce) {
            // Every ComponentException, including the "not found" case, is wrapped as a
            // UIDException.
            throw new UIDException(ce);
        }
    }

    /**
     * This operation is not supported.
     *
     * @param uid The UID to delete.
     */
    public void deleteObjectFromUID(String uid) throws UIDException {
        // Always throws. Components are removed through removeComponent instead.
        throw new UIDException("This operation is not supported by ComponentRegistry.");
    }

    /**
     * Returns a list of all supported types of UIDs.
     *
     * @return Collection of types of UIDs.
     */
    public Collection getSupportedUIDTypes() {
        // The returned collection is unmodifiable.
        return SUPPORTED_UID_TYPES;
    }

    /** cover for classforname */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // The checked ClassNotFoundException becomes an Error, so callers such as the static
            // initializer need no try block.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
