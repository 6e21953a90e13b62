package com.garderen.portal.portlet.management.internal.implementation.provider.jsr.preferences.implementation.sql;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.jdbc.TimeoutException;
import com.garderen.portal.cache.Cache;
import com.garderen.portal.cache.CacheDataSource;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.cache.CacheFactory;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;
import com.garderen.portal.portlet.management.external.PortletException;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.invocationspi.PreferenceScope;
import com.garderen.portal.portlet.management.internal.implementation.cache.TwoElementCacheKey;
import com.garderen.portal.portlet.management.internal.implementation.cache.TwoElementWildcardInvalidationCacheStrategy;
import com.garderen.portal.portlet.management.internal.implementation.provider.jsr.preferences.PreferenceEntity;
import com.garderen.portal.portlet.management.internal.implementation.transaction.Transaction;
import com.garderen.portal.portlet.management.internal.implementation.transaction.TransactionManager;
import com.garderen.portal.portlet.management.internal.implementation.util.PortletManagementSizeBasedStrategy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

/**
 * Persistence manager for PreferenceEntitys. Saves entities to the database.
 * Each entity joins a userID and a portletID to the UID of entity specific preferences.
 * When an entity has no preferences yet, they are created as a copy of the
 * resource preferences of the portlet.
 */
public class SQLEntityPreferenceFactory extends CacheDataSource {

    //Static Logger
    private static final LogWrapper LOG = new LogWrapper(SQLEntityPreferenceFactory.class,
            "com.garderen.portal.portlet.management.internal.implementation.provider.jsr.preferences.implementation.sql");

    /** Name of the preference entity cache */
    private static final String    JSR_PREFERENCE_ENTITY_CACHE = "jsr-preference-entity-cache";

    /** Cache of preference UIDs keyed by userID and portletID */
    private Cache                  preferenceEntityCache;

    /** internal reference to our only SQLEntityPreferenceFactory instance */
    private static SQLEntityPreferenceFactory instance;

    private SQLPreferencesFactory sqlPreferencesManager;

    private SQLResourcePreferenceFactory sqlPreferenceResourceFactory;

    /**
     * The Static Facet for this Factory, to make it behave like a Singleton.
     */
    public synchronized static SQLEntityPreferenceFactory getInstance() {

        // Lazy creation is guarded by the synchronized method, so at most one instance and one
        // named cache are created.
        if (instance == null) {
            instance = new SQLEntityPreferenceFactory();
        }
        return instance;
    }

    /**
     * Constructor creates the cache which will store
     * preference UIDs by their userID and portletID.
     * The cache implements a TwoElementInvalidation Strategy
     * which allows for the invalidation of all elements maintained
     * by either their userID or their portletID.
     * The cache implements a Broadcasting Invalidation Strategy
     * so cached entries can be invalidated across a cluster.
     * The cache implements a size based strategy
     * so the cache size can be controlled.
     */
    private SQLEntityPreferenceFactory() {
        // Failures here are logged and rethrown unchecked, so getInstance keeps no instance with
        // a null cache and a later call tries again.
        try {
            initializeCache();
            sqlPreferencesManager = SQLPreferencesFactory.getInstance();
            sqlPreferenceResourceFactory = SQLResourcePreferenceFactory.getInstance();
        } catch (NamingException nex) {
            LOG.error("Cannot initialize manager because the cache could not be looked up.", nex);
            throw new RuntimeException("Cannot initialize manager because the cache could not be looked up.", nex);
        } catch (CacheException cex) {
            LOG.error(new StringBuffer().append("Cannot initialize manager because the cache specified already exists. Caused By: ").append(cex).toString());
            throw new RuntimeException("Cannot initialize manager because the cache could not be created.", cex);
        }
    }

    /**
     * Simple helper method to create and initialize the cache, will
     * initialize a series of invalidation strategies.
     */
    private void initializeCache() throws CacheException, NamingException{
        // look up the cachefactory
        PortalInitialContext context = new PortalInitialContext();
        CacheFactory cacheFactory = (CacheFactory) context.lookup(CacheFactory.CONTEXT_URI);

        // The factory registers this class as the cache's data source, so misses are filled
        // through load and loadAll.
        List strategyList = new ArrayList();

        // create the invalidation strategy which invalidates entries
        // by either their userID or their portletID
        TwoElementWildcardInvalidationCacheStrategy twoElementWildcardInvalidationCacheStrategy = new TwoElementWildcardInvalidationCacheStrategy();
        strategyList.add(twoElementWildcardInvalidationCacheStrategy);
        strategyList.add(cacheFactory.createBroadcastingStrategy());
        // Limits the number of cached user and portlet pairs.
        strategyList.add(new PortletManagementSizeBasedStrategy());

        // create the cache with these strategies
        this.preferenceEntityCache = cacheFactory.createCache(JSR_PREFERENCE_ENTITY_CACHE, strategyList, this);
    }

    /**
     * Returns the preferences joined to this user and portlet. If no join row exists, it copies
     * the portlet's resource preferences, saves the copy and stores a new join row. Returns null
     * when the cache lookup fails for a cause other than the two portlet exceptions.
     */
    public SQLPreferences getOrCreate(PreferenceEntity preferenceEntity) throws PortletPersistenceException {
        
        if (preferenceEntity == null) {
            throw new NullPointerException("SQLResourcePreferenceFactory.getPreferenceID(preferenceEntity==NULL){}");
        }

        // Every exit path, including the early return of null, ends this transaction in the
        // finally. create and loadPreferenceID begin and end their own transactions obtained from
        // the same TransactionManager.
        Transaction t = TransactionManager.getInstance().getTransaction();
        t.begin();

        SQLPreferences sqlPreferences = null;
        String sqlPreferencesUID = null;

        try {
            // Throws IllegalArgumentException unless the entity carries both a user and a portlet
            // ID.
            TwoElementCacheKey twoElementCacheKey = this.getCacheKey(preferenceEntity);

            try {
                //get the uid for the preferences, stored on the entity
                sqlPreferencesUID =  (String)this.preferenceEntityCache.get(twoElementCacheKey);
            } catch (CacheException cex) {
                // The cache wraps any failure from load() in a CacheException, so the cause tells
                // the cases apart. A PortletResourceNotFoundException means no join row exists
                // yet, and the preferences get created below. A PortletPersistenceException is
                // rethrown as is. Any other cause is logged and the method returns null, with the
                // finally still ending the transaction.
                Throwable cause = cex.getCause();
                if (cause instanceof PortletPersistenceException) {
                    throw (PortletPersistenceException)cause;
                } else if (cause instanceof PortletResourceNotFoundException) {
                    sqlPreferencesUID = null;
                } else {
                    LOG.error(cex);
                    return null;
                }
            }

            // A non-null UID comes from an existing join row, either cached or loaded through
            // load.
            if (sqlPreferencesUID != null) {
                //the entity already has its own preferences
                sqlPreferences = this.sqlPreferencesManager.getPreferencesByUID(sqlPreferencesUID);
            } else {
                //there are no preferences yet for this entity
                //create them from a source preference
                String userID = preferenceEntity.getProperty(PreferenceScope.USER);
                String portletID = preferenceEntity.getProperty(PreferenceScope.PORTLET);

                //get the uid of the resource preferences of the portlet
                sqlPreferencesUID = sqlPreferenceResourceFactory.retrievePreference(portletID);

                // and then load the preferences with this uid
                sqlPreferences = this.sqlPreferencesManager.getPreferencesByUID(sqlPreferencesUID);

                //now create new entity specific preferences from the source preference
                sqlPreferences = new SQLPreferences(sqlPreferences);
                // save must run before getUID. The UID it yields is the value written into the
                // join row by create.
                sqlPreferences.save();
                String preferencesUID = sqlPreferences.getUID();

                //now store the joining data
                this.create(userID, portletID, preferencesUID);
            }

        } catch (PortletResourceNotFoundException prnfex) {
            // Only the message is carried over, into an unchecked exception; the original
            // exception is just logged.
            LOG.error(prnfex);
            throw new IllegalStateException(prnfex.getMessage());
        } finally {
            t.end();
        }
        return sqlPreferences;
    }

    private TwoElementCacheKey getCacheKey(PreferenceEntity preferenceEntity) {
        if (preferenceEntity == null) {
            throw new NullPointerException("SQLEntityPreferenceFactory.getCacheKey(preferenceEntity==NULL){}");
        }

        String userID = preferenceEntity.getProperty(PreferenceScope.USER);
        String portletID = preferenceEntity.getProperty(PreferenceScope.PORTLET);

        if (userID == null || portletID == null) {
            throw new IllegalArgumentException("Must receive both the userID and the portletID to retrieve preference data.");
        }

        // The order is user then portlet, and load reads it back the same way, as getKey1 and
        // getKey2.
        return new TwoElementCacheKey(userID, portletID);
    }

    /**
     * Persists a joining between the specified userID, portletID and preferenceID.
     */
    private void create(String userID, String portletID, String preferenceID) throws PortletPersistenceException{
        // Each insert runs in its own begin and end on the transaction returned by the
        // TransactionManager.
        Transaction t = TransactionManager.getInstance().getTransaction();
        t.begin();

        Connection connection = null;
        PreparedStatement statement = null;
        try {
            connection = t.getConnection();
            if (connection == null) {
                throw new PortletPersistenceException("retrieved a null connection from the transaction. cannot go to the database.");
            }
            // The parameter order follows the column order of CREATE_JSR_PREFERENCE_ENTITY: user,
            // portlet, preference.
            statement = connection.prepareStatement(DBDictionary.CREATE_JSR_PREFERENCE_ENTITY);
            statement.setString(1, userID);
            statement.setString(2, portletID);
            statement.setString(3, preferenceID);
            statement.executeUpdate();
        } catch (SQLException sqlex) {
            //only mark the transaction corrupt if it is not an integrity constraint violation
            if (!DBManagerUtils.isIntegrityConstraintViolation(sqlex.getSQLState())) {
                t.setToCorrupt();
                throw new PortletPersistenceException(sqlex);
            } else{
                //it is an integrity constraint violation
                throw new PortletPersistenceException(sqlex);
            }
        } catch (TimeoutException toex) {
            throw new PortletPersistenceException(toex);
        } finally {
            // Closing the statement may fail; that is only logged as a warning, so t.end() still
            // runs.
            try {
                //make sure to close the statement, to release the connection
                if (statement != null) {
                    statement.close();
                }
            } catch (SQLException sqlex) {
                LOG.warning(sqlex);
            }
            t.end();
        }
    }

    /**
     * Loads the preference UID matching the given userID/portletID key.
     */
    public Object load(Object key, Map properties)throws CacheException{
        // Cache data source entry point: it is called on a cache miss with a TwoElementCacheKey
        // and returns the preference UID as a String.
        if (key == null) {
            throw new NullPointerException("SQLEntityPreferenceFactory.load(key=NULL){}");
        }
        if (!(key instanceof TwoElementCacheKey)) {
            throw new IllegalArgumentException("SQLEntityPreferenceFactory.load(key,properties(){}Key is not an instance of PreferenceEntity.");
        }

        TwoElementCacheKey twoElementCacheKey = (TwoElementCacheKey)key;
        String userID = (String)twoElementCacheKey.getKey1();
        String portletID = (String)twoElementCacheKey.getKey2();

        // A wildcard key with a null element cannot be loaded, since the query needs both IDs.
        if (userID == null || portletID == null) {
            throw new CacheException("Must receive both the userID and the portletID to retrieve preference data.");
        }

        String preferenceID = null;
        try {
            preferenceID = this.loadPreferenceID(userID, portletID);

        } catch (PortletException pex) {
            throw (new CacheException(pex));
        }
        return preferenceID;
    }

    /**
     * Keys are loaded one at a time, each with its own query. The first failing key aborts the
     * whole call and no partial map is returned.
     */
    public Map loadAll(Collection keys, Map properties) throws CacheException{

        Map map = new HashMap();
        for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
            Object o = iterator.next();
            map.put(o, this.load(o, properties));
        }
        return map;
    }

    private String loadPreferenceID(String userID, String portletID) throws PortletPersistenceException, PortletResourceNotFoundException {
        if (userID == null) {
            throw new NullPointerException("SQLEntityPreferenceFactory.loadPreferenceID(userID==NULL,preferenceID){}");
        }
        if (portletID == null) {
            throw new NullPointerException("SQLEntityPreferenceFactory.loadPreferenceID(userID,preferenceID==NULL){}");
        }

        Transaction t = TransactionManager.getInstance().getTransaction();
        t.begin();

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet result = null;
        try {
            connection = t.getConnection();
            if (connection == null) {
                throw new PortletPersistenceException("retrieved a null connection from the transaction. cannot go to the database.");
            }
            // The query selects all columns; only the preference UID column is read.
            statement = connection.prepareStatement(DBDictionary.RETRIEVE_JSR_PREFERENCE_ENTITY_BY_USER_AND_PORTLET);
            statement.setString(1, userID);
            statement.setString(2, portletID);
            result = statement.executeQuery();

            // An absent row is reported as PortletResourceNotFoundException rather than null.
            // getOrCreate relies on this through the cache to decide that the entity's preferences
            // must be created.
            if(!result.next()) {
                //There is no matching entry, throw an exception
                throw new PortletResourceNotFoundException(new StringBuffer().append("jsr preference entity with userID ").append(userID).append(" and portletID ").append(portletID).append(" not found in the database.").toString());
            }
            // Only the first matching row is read; any further rows for the same user and portlet
            // are ignored.
            return result.getString(DBDictionary.TABLE_JSR_PREFERENCE_ENTITY_COLUMN_PREFERENCE_UID);
        } catch (SQLException sqlex) {
            t.setToCorrupt();
            throw new PortletPersistenceException(sqlex);
        } catch (TimeoutException toex) {
            throw new PortletPersistenceException(toex);
        } finally {
            try{
                //make sure to close the statement, to release the connection
                if (statement != null) {
                    statement.close();
                }
            } catch (SQLException sqlex){
                LOG.warning(sqlex);
            }
            t.end();
        }
    }

    /**
     * Deletes a preference association entity by its userID, its portletID or both.
     * When deleting by userID or by both IDs, the related preferences are removed as well.
     * @param preferenceEntity
     */
    public void deletePreferenceEntity(PreferenceEntity preferenceEntity) throws PortletPersistenceException{
        if (preferenceEntity == null) {
            throw new NullPointerException("SQLEntityPreferenceFactory.deletePreferenceEntity(preferenceEntity==NULL){}");
        }

        Transaction t = TransactionManager.getInstance().getTransaction();
        t.begin();

        Connection connection = null;
        PreparedStatement statement = null;
        Exception e = null;
        try {
            PreparedStatement queryStatement;
            String userID = preferenceEntity.getProperty(PreferenceScope.USER);
            // Cache entries are invalidated before the database is touched and before the argument
            // check. A null element in the key acts as a wildcard for
            // TwoElementWildcardInvalidationCacheStrategy, so every entry for this user is
            // dropped.
            if (userID != null) {
                //invalidate the related items in the cache by user id
                TwoElementCacheKey twoElementCacheKey = new TwoElementCacheKey(userID, null);
                this.preferenceEntityCache.invalidate(twoElementCacheKey);
            }
            String portletID = preferenceEntity.getProperty(PreferenceScope.PORTLET);
            if (portletID != null) {
                //invalidate the related items in the cache by portlet id
                TwoElementCacheKey twoElementCacheKey = new TwoElementCacheKey(null, portletID);
                this.preferenceEntityCache.invalidate(twoElementCacheKey);
            }

            connection = t.getConnection();
            if (connection == null) {
                throw new PortletPersistenceException("retrieved a null connection from the transaction. cannot go to the database.");
            }

            // Both IDs null is rejected only after the cache invalidations and the connection
            // fetch. Being unchecked, it is not collected into e, but the finally still closes the
            // statement and ends the transaction.
            if (userID == null && portletID == null) {
                throw new IllegalArgumentException("SQLEntityPreferenceFactory.deletePreferenceEntity(){userID==null,portletID==null}");
            }

            // portletID only: just the join rows are removed; the preferences they reference are
            // not deleted here.
            if (userID == null) {
                //now delete rows that have the portletID
                statement = connection.prepareStatement(DBDictionary.DELETE_JSR_PREFERENCE_ENTITY_PORTLET);
                statement.setString(1, portletID);
                statement.executeUpdate();
            }
            // userID only: the referenced preferences are deleted first, because their UIDs are
            // read from the very join rows that the following statement removes.
            if (portletID == null) {
                //delete the preferences referenced by the rows of the userID
                this.deletePreferences(connection, DBDictionary.RETRIEVE_JSR_PREFERENCE_ENTITY_BY_USER, userID);

                //now delete the rows from the jsr bridging table that have the userID
                statement = connection.prepareStatement(DBDictionary.DELETE_JSR_PREFERENCE_ENTITY_USER);
                statement.setString(1, userID);
                statement.executeUpdate();
            }
            // Both IDs: the referenced preferences must exist. A missing one surfaces as
            // PortletResourceNotFoundException and becomes an IllegalStateException, whereas
            // deletePreferences skips missing ones.
            if (portletID != null && userID != null) {

                //get the preference for this user ID and portlet ID and delete
                queryStatement = connection.prepareStatement(DBDictionary.RETRIEVE_JSR_PREFERENCE_ENTITY_BY_USER_AND_PORTLET);
                queryStatement.setString(1, userID);
                queryStatement.setString(2, portletID);
                ResultSet result = queryStatement.executeQuery();
                String preferenceUID = null;
                if (result.next()) {
                    preferenceUID = result.getString(DBDictionary.TABLE_JSR_PREFERENCE_ENTITY_COLUMN_PREFERENCE_UID);
                    SQLPreferencesFactory sqlPreferencesFactory = SQLPreferencesFactory.getInstance();
                    SQLPreferences sqlPreferences = sqlPreferencesFactory.getPreferencesByUID(preferenceUID);
                    sqlPreferences.delete();
                }
                queryStatement.close();

                //delete bridging table rows that have the userID and are the specified portletID
                statement = connection.prepareStatement(DBDictionary.DELETE_JSR_PREFERENCE_ENTITY_USER_AND_PORTLET);
                statement.setString(1, userID);
                statement.setString(2, portletID);
                statement.executeUpdate();
            }
        } catch (CacheException cex) {
            e = cex;
        } catch (SQLException sqlex) {
            t.setToCorrupt();
            e = sqlex;
        } catch (TimeoutException toex) {
            e = toex;
        } catch (PortletResourceNotFoundException prnfex) {
            //shouldnt be here
            LOG.error("Cannot remove entity related preferences because they are not present in the database.");
            LOG.error(prnfex);
            throw new IllegalStateException("Preference Entity has a reference to a Preference that no longer exists.");
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (SQLException sqlex) {
                //suppress the exception
                LOG.warning(sqlex);
            }
            t.end();
            if (e != null) {
                throw new PortletPersistenceException(e);
            }
        }
    }

    // Deletes the preferences referenced by the rows the query returns for the parameter,
    // using the connection passed in.
    private PreparedStatement deletePreferences(Connection connection, String queryToExecure, String queryParameter) throws SQLException, PortletPersistenceException{
        // Used only while deleting by user. A preference that is already gone is skipped rather
        // than treated as an error.
        PreparedStatement statement = connection.prepareStatement(queryToExecure);

        statement.setString(1, queryParameter);

        ResultSet result = statement.executeQuery();
        //loop through rows of the result set
        while (result.next()) {
            //get the preferenceUID out of here, load the preferences from the SQLPreferencesFactory
            String preferenceUID = result.getString(DBDictionary.TABLE_JSR_PREFERENCE_ENTITY_COLUMN_PREFERENCE_UID);
            SQLPreferencesFactory sqlPreferencesFactory = SQLPreferencesFactory.getInstance();
            SQLPreferences sqlPreferences = null;
            try {
                sqlPreferences = sqlPreferencesFactory.getPreferencesByUID(preferenceUID);
            } catch(PortletResourceNotFoundException prnfex) {
                //it's ok the preference has been removed
            }
            if (sqlPreferences != null) {
                sqlPreferences.delete();
            }
        }
        // This closes its own query statement, which is separate from the caller's statement; the
        // returned statement is already closed.
        statement.close();
        return statement;
    }

    /**
     * SQL names and statements for the join table that links a user and a portlet to a preference
     * UID.
     */
    static public final class DBDictionary{
        //==============================================================
        //Table constants
        //==============================================================

        //==========================================================
        //JsrPreferenceEntity related columns
        //==========================================================
        //The table to retrieve the jsr preference entities
        public static final String TABLE_JSR_PREFERENCE_ENTITY = "JsrEntityPreferences";
        //The user_id column for the jsr preference entity table
        public static final String TABLE_JSR_PREFERENCE_ENTITY_COLUMN_USER_UID = "user_uid";
        //The portlet_id column for the jsr preference entity table
        public static final String TABLE_JSR_PREFERENCE_ENTITY_COLUMN_PORTLET_UID = "jsr_portlet_uid";
        //The preference_id column for the jsr preference entity table
        public static final String TABLE_JSR_PREFERENCE_ENTITY_COLUMN_PREFERENCE_UID = "preference_uid";

        //column sizes
        public static final int    SIZE_OF_TABLE_JSR_PREFERENCE_ENTITY_COLUMN_USER_UID      = 64;
        /**
         * Each ID column holds at most 64 characters.
         */
        public static final int    SIZE_OF_TABLE_JSR_PREFERENCE_ENTITY_COLUMN_PORTLET_UID   = 64;
        public static final int    SIZE_OF_TABLE_JSR_PREFERENCE_ENTITY_COLUMN_PREFERENCE_UID = 64;

        //==============================================================
        //Select, delete and insert queries
        //==============================================================
        //Create a new jsr preference entity row
        public static String CREATE_JSR_PREFERENCE_ENTITY = "INSERT INTO " +
                                                                  TABLE_JSR_PREFERENCE_ENTITY +
                                                                  " (" +
                                                                  TABLE_JSR_PREFERENCE_ENTITY_COLUMN_USER_UID + "," +
                                                                  TABLE_JSR_PREFERENCE_ENTITY_COLUMN_PORTLET_UID + "," +
                                                                  TABLE_JSR_PREFERENCE_ENTITY_COLUMN_PREFERENCE_UID +
                                                                  ") VALUES (?, ?, ?)";

        //Retrieve a JSR preference entity by its 2 element cache key
        public static String RETRIEVE_JSR_PREFERENCE_ENTITY_BY_USER_AND_PORTLET = "SELECT * FROM " +
                                                                              TABLE_JSR_PREFERENCE_ENTITY +
                                                                              " WHERE " +
                                                                              TABLE_JSR_PREFERENCE_ENTITY_COLUMN_USER_UID + "=? AND " +
                                                                              TABLE_JSR_PREFERENCE_ENTITY_COLUMN_PORTLET_UID + "=?";

        public static String RETRIEVE_JSR_PREFERENCE_ENTITY_BY_USER = "SELECT * FROM " +
                                                                 TABLE_JSR_PREFERENCE_ENTITY +
                                                                 " WHERE " +
                                                                 TABLE_JSR_PREFERENCE_ENTITY_COLUMN_USER_UID + "=?";

        public static String RETRIEVE_JSR_PREFERENCE_ENTITY_BY_PORTLET = "SELECT * FROM " +
                                                                 TABLE_JSR_PREFERENCE_ENTITY +
                                                                 " WHERE " +
                                                                 TABLE_JSR_PREFERENCE_ENTITY_COLUMN_PORTLET_UID + "=?";

        //Remove the jsr preference entity associated with a user
        public static String DELETE_JSR_PREFERENCE_ENTITY_USER = "DELETE FROM " +
                                                                    TABLE_JSR_PREFERENCE_ENTITY +
                                                                    " WHERE " +
                                                                    TABLE_JSR_PREFERENCE_ENTITY_COLUMN_USER_UID + "=?";

        //Remove the jsr preference entity associated with a portlet
        public static String DELETE_JSR_PREFERENCE_ENTITY_PORTLET = "DELETE FROM " +
                                                                    TABLE_JSR_PREFERENCE_ENTITY +
                                                                    " WHERE " +
                                                                    TABLE_JSR_PREFERENCE_ENTITY_COLUMN_PORTLET_UID + "=?";

        //Remove the jsr preference entity associated with the given user/portlet pairing
        public static String DELETE_JSR_PREFERENCE_ENTITY_USER_AND_PORTLET = "DELETE FROM " +
                                                                    TABLE_JSR_PREFERENCE_ENTITY +
                                                                    " WHERE " +
                                                                    TABLE_JSR_PREFERENCE_ENTITY_COLUMN_USER_UID + "=? AND " +
                                                                    TABLE_JSR_PREFERENCE_ENTITY_COLUMN_PORTLET_UID + "=?";

    }
}
