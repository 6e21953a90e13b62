/*
 * Stores Settings in three database tables: Settings holds one row per uid with title and
 * description, SettingsContents holds one row per key with the secondary value and a dictionary
 * id, and SettingsDictionary holds the primary value under that dictionary id. saveSettings loads
 * the stored version, diffs it against the new one and, in one transaction, either deletes and
 * rewrites every row or applies only the inserts, updates and deletes the diff reports. Values
 * longer than MAX_KEY_LENGTH characters go to a binary column as bytes in the site character
 * encoding instead of the VARCHAR column. Connections come from a pool or from one cached
 * connection, and closeConnection returns only pooled ones. After a committed save or a delete,
 * the source is told to invalidate its copy.
 */
package com.ixrotia.settings;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.common.website.CharacterEncodingUtils;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniqueIDFactory;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.cache.CacheException;
import com.garderen.portal.log.LogWrapper;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <code>SQLSettingsSink</code> implements the <code>SettingsSink</code>
 * interface and provides an interface for saving, deleting, and creating
 * <code>Settings</code> information in a database.
 */

public class SQLSettingsSink extends GenericSettingsSink implements SettingsSink {
    
    private static final LogWrapper LOG = new LogWrapper(SQLSettingsSink.class, "com.ixrotia.settings");
    private static final long serialVersionUID = -141914757505146530L;
    
    /**
     * Also the character threshold above which a primary or secondary value is written to the
     * binary large column instead of the VARCHAR small column; as a non-final static, changing it
     * affects every instance.
     */
    public static int MAX_KEY_LENGTH = 255;
    /**
     * These limits are reported through the getters below; the save code here does not check
     * values against them.
     */
    public static int MAX_SETTING_LENGTH = 2000000;
    public static int MAX_SECONDARY_SETTING_LENGTH = 2000000;
    
    /**
     * Transient, so after deserialization both are null and getConnection falls back to the
     * default pool.
     */
    private transient Connection _cachedConnection;
    private transient ConnectionPool _connectionPool;
    
    public SQLSettingsSink() {
        super();
    }
    
    /**
     * Every operation then uses this one connection, and closeConnection never closes or returns
     * it.
     */
    public SQLSettingsSink(Connection connection) {
        super();
        _cachedConnection = connection;
    }
    
    public SQLSettingsSink(ConnectionPool connectionPool) {
        super();
        _connectionPool = connectionPool;
    }
    
    /**
     * See {@link SettingsSink#createSettings()}
     */
    
    public Settings createSettings() throws SettingsException {
        // Only the uid row is inserted here; title, description and contents are written later by
        // saveSettings.
        Connection connection = getConnection();
        String error = null;
        
        if (connection == null) {
            error = "Couldn't get a connection";
            LOG.info((new StringBuffer()).append("SQLSettingsSource.createSettings: ").append(error).toString());
            throw new SettingsException(error);
        }
        
        GenericSettings settings = new GenericSettings();
        SettingsManager manager = SettingsManager.getInstance();
        // The new object's source and sink come from the SettingsManager defaults, not from this
        // sink.
        settings.setSource(manager.getDefaultSource());
        settings.setSink(manager.getDefaultSink());
        String uid = settings.getUID();
        String sql = "insert into Settings (uniqueid) values (?)";
        
        try {
            PreparedStatement ps = connection.prepareStatement(sql);
            ps.setString(1, uid);
            ps.executeUpdate();
            ps.close();
            // The insert runs in whatever commit mode the connection already has; no transaction
            // is opened here.
            closeConnection(connection, false);
        } catch (SQLException se) {
            LOG.error("SQLSettingsSource.createSettings: caught SQLException", se);
            // Passing true hands the connection back to the pool as bad.
            closeConnection(connection, true);
            throw new SettingsException(se.getMessage(), se);
        }
        
        try {
            // Registration failures are ignored, so the settings are returned even if the uid is
            // not registered.
            UIDRegistry.getInstance().registerUID(settings);
        } catch (UIDException uide) {
        }
        
        return settings;
    }
    
    /**
     * See {@link SettingsSink#saveSettings(Settings)}
     */
    
    public void saveSettings(Settings settings) throws SettingsException {
        if (settings == null) {
            String error = "Settings object must not be null to save in a SQLSettingsSink";
            LOG.info((new StringBuffer()).append("SQLSettingsSink.saveSettings: ").append(error).toString());
            throw new SettingsException(error);
        }
        
        // The stored version is taken from the source's cache data source when caching is on,
        // otherwise straight from the source; any failure leaves EMPTY_SETTINGS, treated as
        // nothing stored yet.
        String uid = settings.getUID();
        String title = settings.getTitle();
        String description = settings.getDescription();
        // The source must be non-null, since its cache flag is read before any other check.
        SettingsSource source = settings.getSource();
        Settings oldSettings = SettingsUtils.EMPTY_SETTINGS;
        
        try {
            if ((source.getCacheEnabled()) && (source.getCacheDataSource() != null)) {
                try {
                    oldSettings = (Settings)source.getCacheDataSource().load(uid, null);
                } catch (CacheException ce) {
                    LOG.debug("SQLSettingsSink.saveSettings: Could not get old Settings from CacheDataSource", ce);
                }
            } else {
                oldSettings = source.getSettings(uid);
            }
        } catch (SettingsException se1) {
        }
        
        if (oldSettings == null) {
            oldSettings = SettingsUtils.EMPTY_SETTINGS;
        }
        
        // Only when the old version came from an SQLSettingsSource and has entries are its value
        // arrays expected to carry a dictionary id at index 2, which the update and delete paths
        // read.
        boolean hasDictionaryIDs = ((source instanceof SQLSettingsSource) && (oldSettings.size() > 0));
        SettingsDiff diff = SettingsUtils.diffSettings(oldSettings, settings);
        
        // With no difference nothing is written, no connection is taken and the source is not
        // invalidated.
        if (diff == SettingsDiff.NO_DIFF) {
            return;
        } else {
            Settings additions = diff.getAddedSettings();
            Settings modifications = diff.getModifiedSettings();
            Settings removals = diff.getRemovedSettings();
            Settings metadataChanges = diff.getModifiedMetadata();
            String insertContentsSQL = null;
            String insertDictionarySQL = null;
            String updateSettingsSQL = null;
            String updateContentsSQL = null;
            String updateDictionarySQL = null;
            String deleteContentsSQL = null;
            String deleteDictionarySQL = null;
            String[] updateSettingsValues = null;
            Connection connection = getConnection();
            boolean oldAutoCommit = true;
            
            if (connection == null) {
                String error = "Couldn't get a connection";
                LOG.info((new StringBuffer()).append("SQLSettingsSink.saveSettings: ").append(error).toString());
                throw new SettingsException(error);
            }
            
            // Manual commit makes every statement below, including the nested deleteSettings call,
            // commit or roll back as one unit.
            try {
                oldAutoCommit = connection.getAutoCommit();
                connection.setAutoCommit(false);
            } catch (SQLException sqle) {
                LOG.error("SQLSettingsSink.saveSettings: couldn't start a new transaction", sqle);
                
                try {
                    // Restores the previous mode before giving the connection back as bad.
                    connection.setAutoCommit(oldAutoCommit);
                } catch (SQLException inner_sqle) {
                    LOG.error("SQLSettingsSink.saveSettings: couldn't start new transaction", inner_sqle);
                }
                
                closeConnection(connection, true);
                throw new SettingsException(sqle);
            }
            
            // A full rewrite is chosen when the stored rows lack usable dictionary ids and
            // something was modified or removed, or when nothing was stored before. Example: old
            // version without dictionary ids, key "a" changed; the diff is rebuilt against
            // EMPTY_SETTINGS, so "a" and every unchanged key become additions after all rows for
            // the uid are deleted.
            if ((!(hasDictionaryIDs)) && ((modifications != SettingsUtils.EMPTY_SETTINGS) || (removals != SettingsUtils.EMPTY_SETTINGS) || (oldSettings == SettingsUtils.EMPTY_SETTINGS))) {
                diff = new SettingsDiff(SettingsUtils.EMPTY_SETTINGS, settings);
                additions = diff.getAddedSettings();
                modifications = diff.getModifiedSettings();
                removals = diff.getRemovedSettings();
                metadataChanges = diff.getModifiedMetadata();
                // Passing the connection runs the delete inside this transaction, so it is neither
                // committed nor released there.
                deleteSettings(settings, connection);
                // Positional insert in column order uniqueid, title, description; it still runs
                // only if the rebuilt diff reports metadata changes.
                updateSettingsSQL = "insert into Settings values (?, ?, ?)";
                updateSettingsValues = new String[]{ uid, title, description };
            } else if (metadataChanges != SettingsUtils.EMPTY_SETTINGS) {
                updateSettingsSQL = "update Settings set title = ?, description = ? where uniqueid = ?";
                updateSettingsValues = new String[]{ title, description, uid };
            }
            
            // Each SQL string is set only for the kinds of change present, and the blocks below
            // test the same conditions, so none is prepared while null.
            if (additions != SettingsUtils.EMPTY_SETTINGS) {
                insertContentsSQL = "insert into SettingsContents values (?, ?, ?, ?, ?)";
                insertDictionarySQL = "insert into SettingsDictionary values (?, ?, ?)";
            }
            
            if (modifications != SettingsUtils.EMPTY_SETTINGS) {
                updateContentsSQL = "update SettingsContents set value1_dictionary = ?, value2_small = ?, value2_large = ? where uniqueid = ? and settings_key = ?";
                // The uniqueid column of SettingsDictionary holds the dictionary id, not the
                // settings uid.
                updateDictionarySQL = "update SettingsDictionary set value_small = ?, value_large = ? where uniqueid = ? ";
            }
            
            if (removals != SettingsUtils.EMPTY_SETTINGS) {
                deleteContentsSQL = "delete from SettingsContents where uniqueid = ? and settings_key = ?";
                deleteDictionarySQL = "delete from SettingsDictionary where uniqueid = ?";
            }
            
            // Declared up front so the catch block can close whichever statements were opened
            // before a failure.
            PreparedStatement contentsInsert = null, dictionaryInsert = null, contentsUpdate = null, dictionaryUpdate = null, contentsDelete = null, dictionaryDelete = null, settingsUpdate = null;
            
            try {
                if (additions != SettingsUtils.EMPTY_SETTINGS) {
                    contentsInsert = connection.prepareStatement(insertContentsSQL);
                    dictionaryInsert = connection.prepareStatement(insertDictionarySQL);
                    Iterator it = additions.entrySet().iterator();
                    
                    while (it.hasNext()) {
                        Map.Entry entry = (Map.Entry)it.next();
                        String key = (String)entry.getKey();
                        String[] values = (String[])entry.getValue();
                        // Value arrays hold the primary at index 0, the secondary at index 1 and,
                        // when present, the dictionary id at index 2.
                        String primaryValue = values[0];
                        String secondaryValue = values[1];
                        String dictID;
                        byte[] bytes;
                        
                        // An existing dictionary id is reused; otherwise a new id from
                        // UniqueIDFactory links the contents row to the new dictionary row.
                        if (values.length > 2 && values[2] != null) {
                            dictID = values[2];
                        } else {
                            dictID = UniqueIDFactory.makeUID();
                        }
                        
                        contentsInsert.setString(1, uid);
                        contentsInsert.setString(2, key);
                        contentsInsert.setString(3, dictID);
                        
                        // Example: a 300-character secondary value exceeds 255, so value2_small
                        // gets NULL and value2_large gets its encoded bytes; a 255-character value
                        // goes to value2_small with value2_large NULL. If encoding fails, both
                        // columns are NULL.
                        if ((secondaryValue != null) && (secondaryValue.length() > MAX_KEY_LENGTH)) {
                            contentsInsert.setNull(4, Types.VARCHAR);
                            bytes = null;
                            
                            try {
                                bytes = secondaryValue.getBytes(CharacterEncodingUtils.getCharacterEncoding());
                            } catch (UnsupportedEncodingException uee) {
                                LOG.error("SQLSettingsSink.saveSettings: UnsupportedEncodingException ", uee);
                            }
                            
                            if ((bytes != null) && (bytes.length != 0)) {
                                contentsInsert.setBinaryStream(5, new ByteArrayInputStream(bytes), bytes.length);
                            } else {
                                contentsInsert.setNull(5, Types.LONGVARBINARY);
                            }
                        } else {
                            if (secondaryValue == null) {
                                contentsInsert.setNull(4, Types.VARCHAR);
                            } else {
                                contentsInsert.setString(4, secondaryValue);
                            }
                            
                            contentsInsert.setNull(5, Types.LONGVARBINARY);
                        }
                        
                        dictionaryInsert.setString(1, dictID);
                        
                        // Same split for the primary value: dictionary column 2 holds short text,
                        // column 3 the encoded bytes of longer text.
                        if ((primaryValue != null) && (primaryValue.length() > MAX_KEY_LENGTH)) {
                            dictionaryInsert.setNull(2, Types.VARCHAR);
                            bytes = null;
                            
                            try {
                                bytes = primaryValue.getBytes(CharacterEncodingUtils.getCharacterEncoding());
                            } catch (UnsupportedEncodingException uee) {
                                LOG.error("SQLSettingsSink.saveSettings: UnsupportedEncodingException ", uee);
                            }
                            
                            if ((bytes != null) && (bytes.length != 0)) {
                                dictionaryInsert.setBinaryStream(3, new ByteArrayInputStream(bytes), bytes.length);
                            } else {
                                dictionaryInsert.setNull(3, Types.LONGVARBINARY);
                            }
                        } else {
                            if (primaryValue == null) {
                                dictionaryInsert.setNull(2, Types.VARCHAR);
                            } else {
                                dictionaryInsert.setString(2, primaryValue);
                            }
                            
                            dictionaryInsert.setNull(3, Types.LONGVARBINARY);
                        }
                        
                        // Both rows for the entry are written before the next entry; nothing is
                        // visible until the commit.
                        contentsInsert.executeUpdate();
                        dictionaryInsert.executeUpdate();
                    }
                    
                    // Closed here only on success; after a SQLException the catch block closes
                    // them.
                    contentsInsert.close();
                    dictionaryInsert.close();
                }
                
                if (modifications != SettingsUtils.EMPTY_SETTINGS) {
                    contentsUpdate = connection.prepareStatement(updateContentsSQL);
                    dictionaryUpdate = connection.prepareStatement(updateDictionarySQL);
                    
                    Iterator it = modifications.entrySet().iterator();
                    
                    while (it.hasNext()) {
                        Map.Entry entry = (Map.Entry)it.next();
                        String key = (String)entry.getKey();
                        String[] values = (String[])entry.getValue();
                        String primaryValue = values[0];
                        String secondaryValue = values[1];
                        // Old values are compared so each table is touched only if its own value
                        // changed; a key whose primary changed but secondary did not updates only
                        // SettingsDictionary.
                        String oldPrimaryValue = oldSettings.getSetting(key);
                        String oldSecondaryValue = oldSettings.getSecondarySetting(key);
                        boolean primariesAreEqual = (primaryValue == null) ? (oldPrimaryValue == null) : primaryValue.equals(oldPrimaryValue);
                        boolean secondariesAreEqual = (secondaryValue == null) ? (oldSecondaryValue == null) : secondaryValue.equals(oldSecondaryValue);
                        // The dictionary id at index 2 keys the dictionary update and is rewritten
                        // unchanged into the contents row.
                        String dictID = values[2];
                        byte[] bytes;
                        
                        if (!(secondariesAreEqual)) {
                            contentsUpdate.setString(1, dictID);
                            
                            // Same 255-character split as on insert, applied to value2_small and
                            // value2_large.
                            if ((secondaryValue != null) && (secondaryValue.length() > MAX_KEY_LENGTH)) {
                                contentsUpdate.setNull(2, Types.VARCHAR);
                                bytes = null;
                                
                                try {
                                    bytes = secondaryValue.getBytes(CharacterEncodingUtils.getCharacterEncoding());
                                } catch (UnsupportedEncodingException uee) {
                                    LOG.error("SQLSettingsSink.saveSettings: UnsupportedEncodingException ", uee);
                                }
                                
                                if ((bytes != null) && (bytes.length != 0)) {
                                    contentsUpdate.setBinaryStream(3, new ByteArrayInputStream(bytes), bytes.length);
                                } else {
                                    contentsUpdate.setNull(3, Types.LONGVARBINARY);
                                }
                            } else {
                                if (secondaryValue == null) {
                                    contentsUpdate.setNull(2, Types.VARCHAR);
                                } else {
                                    contentsUpdate.setString(2, secondaryValue);
                                }
                                
                                contentsUpdate.setNull(3, Types.LONGVARBINARY);
                            }
                            
                            contentsUpdate.setString(4, uid);
                            contentsUpdate.setString(5, key);
                            contentsUpdate.executeUpdate();
                        }
                        
                        // Example: a primary changed from "x" to a 400-character string sets
                        // value_small to NULL and value_large to the encoded bytes.
                        if (!(primariesAreEqual)) {
                            if ((primaryValue != null) && (primaryValue.length() > MAX_KEY_LENGTH)) {
                                dictionaryUpdate.setNull(1, Types.VARCHAR);
                                bytes = null;
                                
                                try {
                                    bytes = primaryValue.getBytes(CharacterEncodingUtils.getCharacterEncoding());
                                } catch (UnsupportedEncodingException uee) {
                                    LOG.error("SQLSettingsSink.saveSettings: UnsupportedEncodingException ", uee);
                                }
                                
                                if ((bytes != null) && (bytes.length != 0)) {
                                    dictionaryUpdate.setBinaryStream(2, new ByteArrayInputStream(bytes), bytes.length);
                                } else {
                                    dictionaryUpdate.setNull(2, Types.LONGVARBINARY);
                                }
                            } else {
                                if (primaryValue == null) {
                                    dictionaryUpdate.setNull(1, Types.VARCHAR);
                                } else {
                                    dictionaryUpdate.setString(1, primaryValue);
                                }
                                
                                dictionaryUpdate.setNull(2, Types.LONGVARBINARY);
                            }
                            
                            // The dictionary row is located by the dictionary id, not by the
                            // settings uid.
                            dictionaryUpdate.setString(3, dictID);
                            dictionaryUpdate.executeUpdate();
                        }
                    }
                    
                    contentsUpdate.close();
                    dictionaryUpdate.close();
                }
                
                // Each removed key loses its contents row, found by uid and key, and its
                // dictionary row, found by the id at index 2.
                if (removals != SettingsUtils.EMPTY_SETTINGS) {
                    contentsDelete = connection.prepareStatement(deleteContentsSQL);
                    dictionaryDelete = connection.prepareStatement(deleteDictionarySQL);
                    Iterator it = removals.entrySet().iterator();
                    
                    while (it.hasNext()) {
                        Map.Entry entry = (Map.Entry)it.next();
                        String key = (String)entry.getKey();
                        String[] values = (String[])entry.getValue();
                        String dictID = values[2];
                        
                        contentsDelete.setString(1, uid);
                        contentsDelete.setString(2, key);
                        contentsDelete.executeUpdate();
                        dictionaryDelete.setString(1, dictID);
                        dictionaryDelete.executeUpdate();
                    }
                    
                    contentsDelete.close();
                    dictionaryDelete.close();
                }
                
                // Runs either the insert or the update form chosen above; the three values were
                // ordered to match that statement's placeholders.
                if (metadataChanges != SettingsUtils.EMPTY_SETTINGS) {
                    settingsUpdate = connection.prepareStatement(updateSettingsSQL);
                    settingsUpdate.setString(1, updateSettingsValues[0]);
                    settingsUpdate.setString(2, updateSettingsValues[1]);
                    settingsUpdate.setString(3, updateSettingsValues[2]);
                    settingsUpdate.executeUpdate();
                    settingsUpdate.close();
                }
                
                // Commit, then restore the caller's commit mode before the connection goes back to
                // the pool.
                connection.commit();
                connection.setAutoCommit(oldAutoCommit);
                closeConnection(connection, false);
            } catch (SQLException se) {
                // On any SQL failure every statement is closed, the whole transaction including
                // the nested delete is rolled back and the connection is returned as bad.
                LOG.error("SQLSettingsSink.saveSettings: caught SQLException", se);
                DBManagerUtils.closeStatement(contentsInsert);
                DBManagerUtils.closeStatement(dictionaryInsert);
                DBManagerUtils.closeStatement(contentsUpdate);
                DBManagerUtils.closeStatement(dictionaryUpdate);
                DBManagerUtils.closeStatement(contentsDelete);
                DBManagerUtils.closeStatement(dictionaryDelete);
                DBManagerUtils.closeStatement(settingsUpdate);
                
                try {
                    connection.rollback();
                    connection.setAutoCommit(oldAutoCommit);
                } catch (SQLException se2) {
                    LOG.error("SQLSettingsSink.saveSettings: caught SQLException", se2);
                }
                
                closeConnection(connection, true);
                throw new SettingsException(se);
            }
            
            // Invalidated only after a successful commit, so the next read reloads what was
            // stored.
            settings.getSource().invalidateSettings(settings.getUID());
        }
    }
    
    /**
     * See {@link SettingsSink#deleteSettings(Settings)}
     */
    
    public void deleteSettings(Settings settings) throws SettingsException {
        // A null connection makes the delete run in its own committed transaction before the
        // source copy is invalidated.
        deleteSettings(settings, null);
        settings.getSource().invalidateSettings(settings.getUID());
        
        try {
            // Deregistration failures are ignored.
            UIDRegistry.getInstance().deregisterUID(settings);
        } catch (UIDException uide) {
        }
    }
    
    /**
     * Deletes Settings from the database.
     * 
     * <P>If a Connection is passed in, it is used within the caller's
     * transaction and is not committed or closed. Otherwise a Connection
     * is obtained, used in its own transaction and released afterwards.</P>
     * 
     * @param settings  The Settings object to delete
     * @param connection  The Connection object used to delete the Settings, or null
     */
    
    protected void deleteSettings(Settings settings, Connection connection) throws SettingsException {
        if (settings == null) {
            String error = "Settings object must not be null to save in a SQLSettingsSink";
            LOG.info((new StringBuffer()).append("SQLSettingsSink.deleteSettings: ").append(error).toString());
            throw new SettingsException(error);
        }
        
        // True means the caller owns the connection and its transaction, so nothing here commits,
        // rolls back or releases it.
        boolean nestedOperation = true;
        
        if (connection == null) {
            nestedOperation = false;
            connection = getConnection();
        }
        
        if (connection == null) {
            String error = "Couldn't get a connection";
            LOG.info((new StringBuffer()).append("SQLSettingsSink.deleteSettings: ").append(error).toString());
            throw new SettingsException(error);
        }
        
        String uid = settings.getUID();
        // Dictionary ids are read before the contents rows are deleted, because those rows are the
        // only link from the uid to its dictionary rows.
        String contentsSelect = "select value1_dictionary from SettingsContents where uniqueid = ?";
        String settingsDelete = "delete from Settings where uniqueid = ?";
        String contentsDelete = "delete from SettingsContents where uniqueid = ?";
        String dictionaryDelete = "delete from SettingsDictionary where uniqueid = ?";
        PreparedStatement statement = null;
        PreparedStatement dictDeleteStatement = null;
        // A set, so a dictionary id shared by several keys is deleted once.
        Set dictionaryIDs = new HashSet();
        boolean oldAutoCommit = true;
        
        try {
            if (!(nestedOperation)) {
                oldAutoCommit = connection.getAutoCommit();
                connection.setAutoCommit(false);
            }
            
            statement = connection.prepareStatement(contentsSelect);
            statement.setString(1, uid);
            ResultSet rs = statement.executeQuery();
            
            while (rs.next()) {
                dictionaryIDs.add(rs.getString(1));
            }
            
            rs.close();
            statement.close();
            
            statement = connection.prepareStatement(settingsDelete);
            statement.setString(1, uid);
            statement.executeUpdate();
            statement.close();
            statement = connection.prepareStatement(contentsDelete);
            statement.setString(1, uid);
            statement.executeUpdate();
            dictDeleteStatement = connection.prepareStatement(dictionaryDelete);
            Iterator i = dictionaryIDs.iterator();
            
            while (i.hasNext()) {
                String dictID = (String)i.next();
                dictDeleteStatement.setString(1, dictID);
                dictDeleteStatement.executeUpdate();
            }
            
            statement.close();
            dictDeleteStatement.close();
            
            // Only a transaction opened here is committed and its connection released.
            if (!(nestedOperation)) {
                connection.commit();
                connection.setAutoCommit(oldAutoCommit);
                closeConnection(connection, false);
            }
        } catch (SQLException se) {
            LOG.error("SQLSettingsSink.deleteSettings: caught SQLException", se);
            DBManagerUtils.closeStatement(statement);
            DBManagerUtils.closeStatement(dictDeleteStatement);
            
            // In nested mode the connection is neither rolled back nor released here; that stays
            // with the caller.
            if (!(nestedOperation)) {
                try {
                    connection.rollback();
                    connection.setAutoCommit(oldAutoCommit);
                } catch (SQLException se2) {
                    LOG.error("SQLSettingsSink.deleteSettings: caught SQLException", se2);
                }
                
                closeConnection(connection, true);
            }
            
            // The SettingsException carries only the message, not the SQLException itself.
            throw new SettingsException(se.getMessage());
        }
    }
    
    /**
     * See {@link SettingsSink#getMaxKeyLength()}
     */
    
    public int getMaxKeyLength() {
        return MAX_KEY_LENGTH;
    }
    
    /**
     * See {@link SettingsSink#getMaxSettingLength()}
     */
    
    public int getMaxSettingLength() {
        return MAX_SETTING_LENGTH;
    }
    
    /**
     * See {@link SettingsSink#getMaxSecondarySettingLength()}
     */
    
    public int getMaxSecondarySettingLength() {
        return MAX_SECONDARY_SETTING_LENGTH;
    }
    
    /**
     * See {@link SettingsSink#consolodateDictionary()}
     */
    
    public void consolodateDictionary() {
        // Does nothing.
        return;
    }
    
    /**
     * Returns a Connection to the database from either the connection
     * pool or the cached Connection that was used to instantiate this object.
     */
    
    protected Connection getConnection() {
        Connection connection = null;
        
        // With neither a pool nor a cached connection, the default pool is fetched once and kept
        // for later calls.
        if ((_connectionPool == null) && (_cachedConnection == null)) {
            _connectionPool = ConnectionPoolManager.getDefaultPool();
        }
        
        // A timeout or SQL error is logged and null is returned; the callers turn null into a
        // SettingsException.
        if (_connectionPool != null) {
            try {
                connection = _connectionPool.getConnection();
            } catch (TimeoutException toe) {
                LOG.error("SQLSettingsSink.getConnection: timed out getting a database connection from pool", toe);
            } catch (SQLException se) {
                LOG.error("SQLSettingsSink.getConnection: error getting database connection", se);
            }
        } else {
            connection = _cachedConnection;
        }
        
        return connection;
    }
    
    /**
     * Returns a Connection obtained by getConnection() to the pool, marking
     * it as bad if requested. A cached Connection is left untouched.
     */
    
    protected void closeConnection(Connection connection, boolean badConnection) {
        // Only pooled connections are handed back; a cached connection stays open and owned by
        // whoever supplied it.
        if (_connectionPool != null) {
            if (badConnection) {
                _connectionPool.returnBadConnection(connection);
            } else {
                _connectionPool.returnConnection(connection);
            }
        }
    }
}
