package com.ixrotia.settings;

import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.jdbc.TimeoutException;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UIDNotFoundException;
import com.ixrotia.uid.UniqueIDFactory;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.DuplicationManager;
import com.ixrotia.uid.internal.DuplicationNotSupportedException;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.naming.NamingException;

/**
 * Factory for making Settings instances, sinks, and sources.
 */
public class SettingsManager implements DuplicationManager
{
    private volatile SettingsSink     _defaultSink;
    private volatile SettingsSource   _defaultSource;
    private boolean                   _defaultAutoSave = false;
    private Object                    _systemSettingsMutex = new Object();
    private Collection                _supportedTypes = Collections.singleton("Settings");

    private static final LogWrapper LOG = new LogWrapper(SettingsManager.class, "com.ixrotia.settings");
    /**
     * A fixed UID makes every caller resolve the same system Settings row.
     */
    private static final String _SYSTEM_SETTINGS_UID = "9c6a963aca1fe89cd5c87e214828efa0";

    /**
     * Returns an instance of the SettingsManager.
     *
     * @return the SettingsManager
     */
    public static SettingsManager getInstance()
    {
        // The instance is looked up in the naming context on each call. A lookup failure becomes
        // an IllegalStateException that keeps the NamingException as its cause.
        try {
            PortalInitialContext initialContext = new PortalInitialContext();
            return (SettingsManager)initialContext.lookup(SettingsManager.class.getName());
        } catch (NamingException e) {
            IllegalStateException t = new IllegalStateException("SettingsManager lookup failed.");
            t.initCause(e);
            throw t;
        }
    }

    /**
     * Returns a Settings object containing system-wide
     * settings. The Settings object returned here uses
     * the System Settings UID.
     *
     * @throws SettingsException if the operation is not successful
     */
    public Settings getSystemSettings() throws SettingsException
    {
        Settings systemSettings = null;
        try
        {
            // The first attempt runs without the lock. Threads serialize only when the object is
            // not found.
            systemSettings = getSettings(_SYSTEM_SETTINGS_UID);
        }
        catch (SettingsNotFoundException snfe)
        {
            synchronized(_systemSettingsMutex)
            {
                try
                {
                    // This is retried under the lock because another thread may have created and
                    // saved the object meanwhile. The mutex belongs to this manager instance only.
                    systemSettings = getSettings(_SYSTEM_SETTINGS_UID);
                }
                catch (SettingsNotFoundException snfe2)
                {
                    systemSettings = new GenericSettings();
                    ((GenericSettings)systemSettings).setUID(_SYSTEM_SETTINGS_UID);
                    systemSettings.setSource(getDefaultSource());
                    systemSettings.setSink(getDefaultSink());
                    systemSettings.setTitle("System Settings");
                    systemSettings.setDescription("This Settings object persists generic cluster-wide system-level settings");
                    // It is saved before returning so that later lookups find it. A
                    // SettingsException from save propagates.
                    systemSettings.save();
                }
            }
        }
        // Autosave is switched on for the returned object on every call, whether it was loaded or
        // newly created.
        systemSettings.setAutoSave(true);
        return systemSettings;
    }

    /**
     * Retrieves the Settings object using the SettingsSource
     * associated with the SettingsManager.
     *
     * @param setid the Settings object to retrieve
     * @throws SettingsException if the operation is not successful
     */
    public Settings getSettings(String setid) throws SettingsException
    {
        return getDefaultSource().getSettings(setid);
    }

    /**
     * Returns a new instance of a Settings object.
     */
    public Settings createSettings() throws SettingsException
    {
        return getDefaultSink().createSettings();
    }

    /**
     * Returns the SettingsSink that will be used by
     * the SettingsManager to persist Settings objects.
     *
     * @return the SettingsSink
     */
    public SettingsSink getDefaultSink()
    {
        if (_defaultSink == null)
        {
            synchronized (this)
            {
                if (_defaultSink == null)
                {
                    // This stays false on any SQL or timeout error, which selects the plain
                    // SQLSettingsSink.
                    boolean supportsBatchUpdates = false;
                    try
                    {
                        ConnectionPool pool = ConnectionPoolManager.getDefaultPool();
                        Connection conn = pool.getConnection();
                        try
                        {
                            DatabaseMetaData dbmd = conn.getMetaData();
                            String dbName = dbmd.getDatabaseProductName();
                            // Batching requires a product name containing "Oracle" or "Microsoft SQL
                            // Server" and a driver that reports batch support. An Oracle driver
                            // reporting false still gets SQLSettingsSink.
                            supportsBatchUpdates = (dbName.indexOf("Oracle") != -1 || dbName.indexOf("Microsoft SQL Server") != -1) && dbmd.supportsBatchUpdates();
                        }
                        finally
                        {
                            pool.returnConnection(conn);
                        }
                    }
                    catch (SQLException sqle)
                    {
                        LOG.error("SettingsManager.getDefaultSink: problem checking for JDBC batch update support", sqle);
                    }
                    catch (TimeoutException toe)
                    {
                        LOG.error("SettingsManager.getDefaultSink: problem checking for JDBC batch update support", toe);
                    }

                    // The choice is made once and is not rechecked, except through setDefaultSink.
                    _defaultSink = supportsBatchUpdates ? (SettingsSink) new BatchSQLSettingsSink() : (SettingsSink) new SQLSettingsSink();
                }
            }
        }
        return _defaultSink;
    }

    /**
     * Returns the SettingsSource that will be used by
     * the SettingsManager to retrieve Settings objects.
     *
     * @return the SettingsSource
     */
    public SettingsSource getDefaultSource()
    {
        if (_defaultSource == null)
        {
            synchronized (this)
            {
                if (_defaultSource == null)
                {
                    // The no-arg source uses the default pool with caching on.
                    _defaultSource = new SQLSettingsSource();
                }
            }
        }
        return _defaultSource;
    }

    /**
     * Returns the default auto save setting that is assigned
     * to Settings objects created by this SettingsManager.
     *
     * @return true if auto save is enabled
     */
    public boolean getDefaultAutoSave()
    {
        return _defaultAutoSave;
    }

    /**
    * Retrieves the object with the specified uid and returns the title.
    * @param uid the uid which needs to get the title
    * @throws SettingsException if the operation is not successful
    */
    public String getTitleFromUID(String uid) throws SettingsException
    {
        return getSettings(uid).getTitle();
    }

    /**
     * Returns the UniquelyIdentifiable object associated with the
     * specified UID.
     */
    public UniquelyIdentifiable getObjectFromUID(String UID) throws UIDException
    {
        UniquelyIdentifiable uid = null;
        try
        {
            uid = getSettings(UID);
        }
        catch (SettingsException se)
        {
            String msg = "SettingsManager.getObjectFromUID: Couldn't get Settings from UID: " + UID;
            LOG.error(msg, se);
            throw new UIDNotFoundException(msg);
        }
        return uid;
    }

    /**
     * Deletes the object associated with the specified UID.
     */
    public void deleteObjectFromUID(String UID) throws UIDException
    {
        try
        {
            Settings uid = getSettings(UID);
            uid.delete();
        }
        catch (SettingsException se)
        {
            throw new UIDException(se.getMessage(), se);
        }
    }

    /**
     * Returns the UID types handled by this manager.
     */
    public Collection getSupportedUIDTypes()
    {
        return _supportedTypes;
    }

    /**
     * These package-private setters replace the lazily built defaults directly, without taking the
     * lock.
     */
    void setDefaultSink(SettingsSink sink)
    {
        _defaultSink = sink;
    }

    void setDefaultSource(SettingsSource source)
    {
        _defaultSource = source;
    }

    void setDefaultAutoSave(boolean b)
    {
        _defaultAutoSave = b;
    }
    //---------------------------------------------------------------------------------

    private UIDRegistry uidRegistry;
    public void setUIDRegistry(UIDRegistry registry)
    {
        uidRegistry = registry;
    }

    /**
     * setUIDRegistry must be called before init.
     */
    public void init()
    {
        uidRegistry.registerUIDManager(this);
    }

    public UniquelyIdentifiable duplicate(UniquelyIdentifiable source)
            throws com.ixrotia.uid.internal.DuplicationNotSupportedException
    {
        return duplicate(source, null);
    }

    public UniquelyIdentifiable duplicate(UniquelyIdentifiable source, String targetUID)
            throws com.ixrotia.uid.internal.DuplicationNotSupportedException
    {
        // Only the "Settings" type is accepted. Anything else raises IllegalArgumentException, not
        // DuplicationNotSupportedException.
        if (!(getSupportedUIDTypes().contains(source.getUIDType())))
        {
            throw new IllegalArgumentException("SettingsManager cannot copy "
                    + source.getUIDType());
        }
        // A null target gets a freshly generated UID.
        if (targetUID == null)
        {
            targetUID = UniqueIDFactory.makeUID();
        }
        Settings result = null;
        try
        {
            // The source must be a GenericSettings for this cast and clone.
            GenericSettings s = (GenericSettings) ((GenericSettings) source).clone();
            if (s != null)
            {
                s.setUID(targetUID);
                Iterator i = s.keySet().iterator();
                while (i.hasNext())
                {
                    Object key = i.next();
                    String[] value = (String[]) s.get(key);
                    // Entries with two slots or fewer are left as they are.
                    if (value != null && value.length > 2)
                    {
                        String[] newvalue = new String[2];
                        for (int j = 0; j < 2; j++)
                        {
                            newvalue[0] = value[0];
                            newvalue[1] = value[1];
                        }
                        // store the values without the source's dictionary id
                        s.put(key, newvalue);
                    }
                }
                // The copy is saved before registration. A registration failure is ignored and the
                // saved copy is still returned.
                s.save();

                try
                {
                    UIDRegistry.getInstance().registerUID(s);
                }
                catch (UIDException e)
                {
                }
                ;
                result = s;

            }
        }
        catch (CloneNotSupportedException ex)
        {
            // Clone and save failures both reach the caller as DuplicationNotSupportedException.
            throw new DuplicationNotSupportedException(ex);
        }
        catch (SettingsException ex)
        {
            throw new DuplicationNotSupportedException(ex);
        }
        return result;
    }
}
