package com.ixrotia.settings;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.common.website.CharacterEncodingUtils;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.sql.SQLConnection;
import com.ixrotia.sql.SQLConnectionManager;
import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheAlreadyExistsException;
import com.garderen.portal.cache.CacheDataSource;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.cache.LiveUntilUnusedStrategy;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

/**
 * SQL-backed SettingsSource implementation for retrieving
 * Settings objects from a JDBC-compliant database.
 */
public class SQLSettingsSource extends GenericSettingsSource {

    /**
     * Transient fields come back null after deserialization. A restored instance then falls back
     * to the default pool and rebuilds its cache on first use.
     */
    private transient Connection        _cachedConnection;
    private transient ConnectionPool    _connectionPool;
    private transient volatile Cache    _cache;

    private static final LogWrapper LOG = new LogWrapper(SQLSettingsSource.class, "com.ixrotia.settings");
    private static final long serialVersionUID = -4725304937283284857L;
    private static final String _SETTINGS_CACHE_NAMESPACE = "com.ixrotia.settings.cache";

    /**
     * Default constructor:
     *
     * Creates a new SQLSettingsSource instance which will
     * create a new database Connection "on-the-fly" from
     * the default ConnectionPool for every Settings
     * retrieval.
     */
    public SQLSettingsSource()
    {
        super();
        // Every constructor turns caching on, so reads go through the shared cache unless it is
        // switched off later.
        setCacheEnabled(true);
    }

    /**
     * Connection-based constructor:
     *
     * Creates a new SQLSettingsSource instance using
     * the specified database java.sql.Connection.
     *
     * @param conn the java.sql.Connection to use
     */
    public SQLSettingsSource(Connection conn)
    {
        super();
        _cachedConnection = conn;
        setCacheEnabled(true);
    }

    /**
     * ConnectionPool-based constructor:
     *
     * Creates a new SQLSettingsSource instance which pulls
     * Connections out of the specified JDBC connection pool
     * when populating Settings objects from the database.
     *
     * @param pool the ConnectionPool to use
     */
    public SQLSettingsSource(ConnectionPool pool)
    {
        super();
        _connectionPool = pool;
        setCacheEnabled(true);
    }


    /**
     * Tells whether caching is enabled for this SettingsSource,
     * initializing the cache when it is.
     */
    public boolean getCacheEnabled()
    {
        // This getter has a side effect: the first call that finds caching enabled also builds the
        // cache. Every cache path checks it before touching _cache.
        boolean cacheEnabled = super.getCacheEnabled();
        if (cacheEnabled)
        {
            _initializeCache();
        }
        return cacheEnabled;
    }

    /**
     * Returns the CacheDataSource for this SettingsSource.
     */
    public CacheDataSource getCacheDataSource()
    {
        // The source is its own loader. A cache miss calls load(Object, Map), which reads the
        // database.
        return this;
    }

    /**
     * Forces a reload of the Settings persisted
     * in the database with the specified Settings UID.
     *
     * @param uid the UID of the Settings object
     * @return the refreshed Settings object
     * @throws SettingsException if the operation is not successful
     */
    public Settings refreshSettings(String uid) throws SettingsException
    {
        // Invalidation must come first. Otherwise getSettings would hand back the cached copy
        // instead of reloading.
        invalidateSettings(uid);
        return getSettings(uid);
    }

    /**
     * Removes the Settings object with the specified UID from the cache,
     * if caching is enabled.
     */
    public void invalidateSettings(String uid)
    {
        if (getCacheEnabled() && (_cache != null))
        {
            try
            {
                // Invalidation is best effort, so a CacheException leaves the call silent.
                _cache.invalidate(uid);
            } catch (CacheException ce) { /* this is an exception in name only */ }
        }
    }

    /**
     * Deserializes a Settings object from the database based
     * on its associated UID.
     *
     * @param uid the UID of the Settings object to retrieve
     *
     * @throws SettingsException if the operation is not successful
     */
    public Settings getSettings(String uid) throws SettingsException
    {
        // check args
        if ((uid == null) || uid.equals(""))
        {
            String message = "Invalid Settings UID";
            LOG.info("SQLSettingsSource.getSettings: " + message);
            throw new SettingsNotFoundException(message);
        }

        // With caching on, the database is read only through the cache's loader and never directly
        // here, unless the cache could not be set up.
        if (getCacheEnabled() && (_cache != null))
        {
            return _getSettingsFromCache(uid);
        }
        else
        {
            return _getSettingsFromDatabase(uid);
        }
    }

    private Settings _getSettingsFromCache(String key) throws SettingsException
    {
        Settings cachedSettings = null;
        try
        {
            // On a miss the cache runs load, which returns null for any SettingsException. A
            // missing row and a database error both end up as the not-found below.
            cachedSettings = (Settings) _cache.get(key);
        } catch (CacheException ce) { /* this is an exception in name only */ }
        if (cachedSettings == null)
        {
            String message = "SQLSettingsSource._getSettingsFromCache: can't find a Settings for uid: \"" + key + "\"";
            LOG.info(message);
            throw new SettingsNotFoundException(message);
        }
        return cachedSettings;
    }

    private Settings _getSettingsFromDatabase(String uid) throws SettingsException
    {

        // get a connection
        Connection conn = _getConnection();
        // A null connection means the pool timed out or failed.
        if (conn == null)
        {
            String message = "Couldn't get a connection";
            LOG.info("SQLSettingsSource.getSettings: " + message);
            throw new SettingsException(message);
        }

        String sql;
        String title, description;
        title = null;
        description = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        // query the config table for the description and title
        sql = "select title, description from Settings where uniqueid = ?";
        try
        {
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, uid);
            rs = pstmt.executeQuery();
            if (rs.next())
            {
                title = rs.getString(1);
                description = rs.getString(2);
            }
            else
            {
                // The connection is returned before throwing, because the catch below handles only
                // SQLException and would not release it.
                String message = "SQLSettingsSource.getSettings: can't find a Settings for uid: " + uid;
                LOG.info(message);
                rs.close();
                pstmt.close();
                _closeConnection(conn, false);
                throw new SettingsNotFoundException(message);
            }
            rs.close();
            pstmt.close();
        } catch (SQLException se)
        {
            LOG.error("SQLSettingsSource.getSettings: caught SQLException", se);
            // After a SQL failure the connection goes back as bad, not through returnConnection.
            DBManagerUtils.closeStatement(pstmt);
            _closeConnection(conn, true);
            throw new SettingsNotFoundException(se.getMessage(), se);
        }

        // This is an inner join, so contents rows whose value1_dictionary has no
        // SettingsDictionary row are left out of the result.
        sql = "select settings_key, value1_dictionary, value_small, ";
        sql += "value_large, value2_small, value2_large ";
        sql += "from SettingsContents s, SettingsDictionary d ";
        sql += "where s.uniqueid = ? and value1_dictionary = d.uniqueid ";

        byte[] buf = null;
        Map settingsData = new HashMap();

        // query the config data table for all the values
        try
        {
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, uid);
            rs = pstmt.executeQuery();
            // The pool is passed when there is one, and the large columns are read as raw bytes
            // through this wrapper.
            SQLConnection sqlConn = (_connectionPool == null) ? SQLConnectionManager.getSQLConnection(conn) : SQLConnectionManager.getSQLConnection(conn, _connectionPool);
            while (rs.next())
            {
                String value1lg = null, value2lg = null,
                key = rs.getString(1),
                dictid = rs.getString(2),
                value1 = rs.getString(3);

                buf = sqlConn.getColumnBytes(rs, "value_large");
                // A large value of 0 or 1 byte counts as absent, so a 1-byte value_large falls
                // back to value_small.
                if ((buf != null) && (buf.length > 1))
                {
                    try
                    {
                        // If decoding fails, value1lg stays null and the small column is used.
                        value1lg = new String(buf, CharacterEncodingUtils.getCharacterEncoding());
                    } catch (UnsupportedEncodingException uee)
                    {
                        LOG.error("SQLSettingsSource.getSettings: UnsupportedEncodingException ", uee);
                    }
                }

                String value2 = rs.getString(5);
                buf = sqlConn.getColumnBytes(rs, "value2_large");
                if (buf != null && (buf.length > 1))
                {
                    try
                    {
                        value2lg = new String(buf, CharacterEncodingUtils.getCharacterEncoding());
                    } catch (UnsupportedEncodingException uee)
                    {
                        LOG.error("SQLSettingsSource.getSettings: UnsupportedEncodingException ", uee);
                    }
                }

                // prefer the _large values over the _small
                String[] values = new String[3];
                // The layout is [0] primary, [1] secondary, [2] dictionary id. SettingsDiff and
                // SettingsManager.duplicate rely on index 2 being the dictionary id.
                values[0] = value1lg != null ? value1lg : value1;
                values[1] = value2lg != null ? value2lg : value2;
                values[2] = dictid;
                // If the join returns the same key twice, the later row wins.
                settingsData.put(key, values);
            }

            rs.close();
            pstmt.close();
            // A pooled connection is held across both queries and handed back only here, on
            // success.
            _closeConnection(conn, false);

        } catch (SQLException se)
        {
            LOG.error("SQLSettingsSource.getSettings: caught SQLException", se);
            DBManagerUtils.closeStatement(pstmt);
            _closeConnection(conn, true);
            throw new SettingsNotFoundException(se.getMessage(), se);
        }

        // A Settings row with no contents still loads, carrying title and description only.
        GenericSettings set = new GenericSettings();
        SettingsManager sm = SettingsManager.getInstance();
        // The manager's default source and sink are attached, which need not be this instance.
        set.setSource(sm.getDefaultSource());
        set.setSink(sm.getDefaultSink());
        set.setUID(uid);
        if (!(settingsData.isEmpty()))
        {
            set.putAll(settingsData);
        }
        set.setTitle(title);
        set.setDescription(description);
        return set;
    }

    /**
     * Returns null instead of throwing, which is how the cache reports a failed load to
     * _getSettingsFromCache.
     */
    private Object load(Object key)
    {
        Settings actualValue = null;
        try
        {
            actualValue = _getSettingsFromDatabase((String) key);
        } catch (SettingsException se)
        {
            LOG.debug("SQLSettingsSource.load: failed to load Settings  " + key);
        }
        return actualValue;
    }

    /**
     * Loads the identified Settings object into the cache.
     * @param key the uid of the Settings object to load
     * @param extraInfo additional load information (ignored)
     * @return the Settings value loaded from the source, or null if an error occurs
     * @throws CacheException if an error occurs during the load
     */
    public Object load(Object key, Map extraInfo) throws CacheException
    {
        return load(key);
    }

    private Connection _getConnection()
    {
        Connection conn = null;
        // The default pool is fetched only when neither a pool nor a connection was given. Once
        // set, it is kept for later calls.
        if ((_connectionPool == null) && (_cachedConnection == null))
        {
            _connectionPool = ConnectionPoolManager.getDefaultPool();
        }
        if (_connectionPool != null)
        {
            try
            {
                conn = _connectionPool.getConnection();
            } catch (TimeoutException toe)
            {
                LOG.error("SQLSettingsSource._getConnection: timed out getting a database connection from pool", toe);
            } catch (SQLException se)
            {
                LOG.error("SQLSettingsSource._getConnection: error getting database connection", se);
            }
        }
        else
        {
            // A supplied connection is reused for every read and is never closed by this class.
            conn = _cachedConnection;
        }
        return conn;
    }


    /**
     * Only pooled connections are handed back. A connection passed to the constructor stays open
     * and remains the caller's to manage.
     */
    private void _closeConnection(Connection conn, boolean bad)
    {
        if (_connectionPool != null)
        {
            if (bad)
                _connectionPool.returnBadConnection(conn);
            else
                _connectionPool.returnConnection(conn);

        }

    }

    /**
     * Closes the statement, and with it its result set, after a SQL failure. A connection passed
     * to the constructor stays open, so its statements would not be released otherwise.
     */
    private void _initializeCache()
    {
        if (_cache == null)
        {
            synchronized (this)
            {
                // This is checked again under the lock so that only one thread creates or fetches
                // the cache.
                if (_cache == null)
                {
                    try
                    {
                        CacheFactory cacheFactory = (CacheFactory) new PortalInitialContext().lookup(CacheFactory.CONTEXT_URI);
                        try
                        {
                            List strats = new ArrayList();
                            // The expiration is multiplied by 1000, so 300 becomes 300000.
                            strats.add(new LiveUntilUnusedStrategy(getCacheExpiration() * 1000));
                            strats.add(cacheFactory.createBroadcastingStrategy());
                            // All instances share one namespace. If it already exists, the
                            // existing cache is reused with the strategies and loader of whichever
                            // instance created it.
                            _cache = cacheFactory.createCache(_SETTINGS_CACHE_NAMESPACE, strats, this);
                        } catch (CacheAlreadyExistsException ce)
                        {
                            _cache = cacheFactory.getCache(_SETTINGS_CACHE_NAMESPACE);
                        }
                    } catch (CacheException ce)
                    {
                        // On failure _cache stays null, and the next getCacheEnabled call tries
                        // again.
                        LOG.error("SQLSettingsSource._initializeCache: could not create cache", ce);
                    } catch (NamingException e)
                    {
                        LOG.error("SQLSettingsSource._initializeCache: could not load cache factory", e);
                    }
                }
            }
        }
    }
}
