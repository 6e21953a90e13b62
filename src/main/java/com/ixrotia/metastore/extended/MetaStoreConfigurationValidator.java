package com.ixrotia.metastore.extended;

import com.ixrotia.metastore.MetaStoreException;
import com.ixrotia.services.IndexedPropertySet;
import com.ixrotia.services.Property;
import com.ixrotia.services.PropertySet;
import com.ixrotia.services.ServiceConfiguration;
import com.ixrotia.services.ServiceProperty;
import com.ixrotia.services.ValueProperty;
import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsDiff;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.settings.SettingsManager;
import com.ixrotia.settings.SettingsUtils;
import com.ixrotia.sql.tools.TableInstaller;
import com.garderen.portal.log.LogWrapper;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MetaStoreConfigurationValidator {

    private static final LogWrapper LOG = new LogWrapper(MetaStoreConfigurationValidator.class, "com.ixrotia.metastore.extended");

    public final static String CONTEXT_URI = MetaStoreConfigurationValidator.class.getName();

    /**
     * System settings key holding the UID of the settings object with the last accepted
     * configuration.
     */
    public static String LAST_CORRECT_METASTORE_CONFIGURATION_VALIDATION_SETTINGS_ID = "com.ixrotia.metastore.extended:LAST_CONFIGURATION";

    /**
     * System settings key holding the UID of the settings object rebuilt from the current
     * configuration on each check.
     */
    public static String CURRENT_METASTORE_CONFIGURATION_VALIDATION_SETTINGS_ID = "com.ixrotia.metastore.extended:CURRENT_CONFIGURATION";

    private static String MOUNTING_METASTORE_DEFAULT_METASTORE = "MOUNTING_METASTORE:default:";

    private static String MOUNTING_METASTORE_ID_PREFIX = "MOUNTING_METASTORE:id:";

    private static String MOUNTING_METASTORE_PATH_PREFIX = "MOUNTING_METASTORE:path:";

    private static String SQL_METASTORE_POOL_PREFIX = "SQL_METASTORE:connectionpool:";

    private static String DISTRIBUTING_METASTORE_ID_PREFIX = "DISTRIBUTING_METASTORE:id";

    /**
     * Checked by init: while false, a changed configuration stops startup; when true, init goes on
     * to verify the pools.
     */
    public static boolean MIGRATION_TOOL_ACTIVE = false;

    private TableInstaller installer = new TableInstaller();

    /**
     * 
     * This method loops through all the SQL MetaStore configurations and
     * creates tables for connection pools.
     */
    private void validateConnectionPools() {
        //make sure ConnectionPool Settings are verified also before this step
        MetaStoreConfigurationTracker configurationTracker = MetaStoreConfigurationTracker.getInstance();
        List SQLMSConfigurationList = new ArrayList();
        try {
            // If the lookup fails the list stays empty, so no pool is verified or created.
            SQLMSConfigurationList = configurationTracker.getAllSQLMetaStoreConfigurations(configurationTracker.getDefaultMetaStoreConfiguration().getID());
        } catch (MetaStoreException e) {
            LOG.error("Exception in retrieving SQLMetaStore configurations", e);
        }
        Iterator i = SQLMSConfigurationList.iterator();
        ServiceConfiguration tempConfiguration = null;
        Set checkedConnectionPoolIDs = new HashSet();

        while (i.hasNext()) {
            tempConfiguration = (ServiceConfiguration) i.next();
            // Disabled configurations are skipped, so their pools are never checked here.
            if (tempConfiguration.isEnabled()) {
                final Property property = tempConfiguration.get("connectionpool");
                if (property == null) {
                    LOG.error("Unidentified type for metastore configuration. It should be : SQLMetaStoreConfiguration");
                } else {
                    // A pool property that is not a ValueProperty is ignored without logging.
                    if (property instanceof ValueProperty) {
                        String poolID = (String) ((ValueProperty) property).getValue();
                        if (!checkedConnectionPoolIDs.contains(poolID)) {
                            try {
                                // Tables are created only when verification reports them missing
                                // or invalid; a pool that verifies is left untouched.
                                if (!validateConnectionPool(poolID)) {
                                    createTables(poolID);
                                }
                            } finally {
                                // Recorded in finally so each pool is checked at most once, even
                                // if verification or creation throws; several SQL metastores
                                // sharing one pool trigger a single check.
                                checkedConnectionPoolIDs.add(poolID);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Compares the persisted metastore configuration with the loaded
     * configuration and returns the result.
     * 
     * @return true (when no configuration changes in metastore configuration)
     *         or false (when there are configuration changes in metastore
     *         configuration).
     */
    public boolean validateConfiguration() {
        // Can also store the baseline as a side effect when none exists yet.
        return !configurationHasChanged();
    }

    /**
     * This auxiliary method overrides last correct metastore configuration with
     * the current one. Errors are logged.
     */
    public void markConfigurationAsGood() {
        try {
            // Overwrites the baseline with the current configuration, so later checks compare
            // against it.
            setLastCorrectConfigurationInfoForDefaultMetaStore();
        } catch (MetaStoreException e) {
            LOG.error("EXCEPTION in setting LAST CORRECT METASTORE configuration in SETTINGS", e);
        } catch (SettingsException e) {
            LOG.error("EXCEPTION in setting LAST CORRECT METASTORE configuration in SETTINGS", e);
        }
    }

    /**
     * If the metastore configuration has changed, fails unless the migration
     * tool is active; otherwise verifies the tables of each SQL metastore
     * connection pool and creates them when the verification fails.
     * 
     * @throws SQLException
     * @throws MetaStoreException if the configuration changed and the migration tool is not active
     */
    public void init() throws SQLException, MetaStoreException {
        // An unchanged configuration returns at once without checking any pool.
        if (configurationHasChanged()) {
            if (!MIGRATION_TOOL_ACTIVE) {
                throw new MetaStoreException("MetaStore configuration is changed. Please RUN MetaStore Migration tool before starting the system.");
            }

            validateConnectionPools();

        }
    }

    /**
     * Utility Method to call TableInstaller.verifyTables
     * 
     * @param poolID ID of the connection pool to be checked
     * @return result of TableInstaller.verifyTables("metastore",
     *         poolID, logWriter), false if poolID is null
     */
    private boolean validateConnectionPool(String poolID) {
        boolean result = false;
        if (poolID != null) {
            // Verification output goes to standard output.
            result = installer.verifyTables("metastore", poolID, new PrintWriter(System.out));
        }
        return result;
    }

    /**
     * Utility method to call TableInstaller.createTables
     * 
     * @param poolID connection pool ID
     * @return result of TableInstaller.createTables("metastore",
     *         poolID, logWriter), false if poolID is null
     */
    private boolean createTables(String poolID) {
        boolean result = false;
        if (poolID != null) {
            result = installer.createTables("metastore", poolID, new PrintWriter(System.out));
        }

        return result;
    }

    /**
     * This returns true if persistent metastore configuration is different
     * than current configuration, false otherwise.
     * 
     * @return true if configuration has changed
     */
    private boolean configurationHasChanged() {
        boolean result = false;
        Settings oldSettings = getLastCorrectConfigurationInfoForDefaultMetaStore();
        // First run: with no stored baseline, the current configuration becomes the baseline and
        // the result stays false, so a fresh system never counts as changed.
        if (oldSettings == null) {
            try {
                setLastCorrectConfigurationInfoForDefaultMetaStore();
            } catch (Exception e) {
                LOG.error("EXCEPTION in setting current configuration info for metastore", e);
            }
        } else {
            Settings newSettings = null;
            try {
                newSettings = getCurrentConfigurationInfoForDefaultMetaStore();
            } catch (Exception e) {
                // Failing to read the current configuration counts as a change, so init refuses to
                // start unless the migration tool is active.
                result = true;
                LOG.error("EXCEPTION in getting current configuration info for metastore", e);
            }

            SettingsDiff diff = SettingsUtils.diffSettings(oldSettings, newSettings);
            if (!SettingsDiff.NO_DIFF.equals(diff)) {
                Settings modifiedSettings = diff.getModifiedSettings();
                Settings addedSettings = diff.getAddedSettings();
                Settings removedSettings = diff.getRemovedSettings();
                diff.getModifiedMetadata();

                // Only modified, added or removed settings count as a change; metadata differences
                // alone leave the result false.
                if (modifiedSettings.size() != 0 || addedSettings.size() != 0 || removedSettings.size() != 0) {
                    result = true;
                }
            }

            // The current configuration is kept only for this comparison and is deleted
            // afterwards.
            if (newSettings != null) {
                try {
                    newSettings.delete();
                } catch (Exception e) {
                    LOG.error("Exception in deleting temporary Settings INFO for Metastore", e);
                }
            }

        }
        return result;
    }

    /**
     * This method stores current configuration of metastore in a temporary settings object and returns it.
     * 
     * @return settings holding the current configuration
     * @throws SettingsException
     * @throws MetaStoreException
     */
    private Settings getCurrentConfigurationInfoForDefaultMetaStore() throws SettingsException, MetaStoreException {
        SettingsManager manager = SettingsManager.getInstance();
        Settings settings = null;
        try {
            // On the first call no UID is registered, so a new settings object is created and its
            // UID stored in system settings under this ID for later lookups.
            settings = manager.getSettings(manager.getSystemSettings().getSetting(CURRENT_METASTORE_CONFIGURATION_VALIDATION_SETTINGS_ID));
        } catch (SettingsException e) {
            settings = manager.createSettings();
            String uid = settings.getUID();
            Settings systemSettings = manager.getSystemSettings();
            systemSettings.setSetting(CURRENT_METASTORE_CONFIGURATION_VALIDATION_SETTINGS_ID, uid);
            settings.setAutoSave(true);
            settings.save();
        }
        return storeDefaultConfigurationInSettings(settings);
    }

    /**
     * This method returns last correct configuration of metastore from the persisted location.
     * @return Settings, or null if none is stored
     */
    private Settings getLastCorrectConfigurationInfoForDefaultMetaStore() {
        SettingsManager manager = SettingsManager.getInstance();
        Settings settings = null;
        try {
            // Returns null when no baseline is registered or the lookup fails; the caller treats
            // null as a first run.
            settings = manager.getSettings(manager.getSystemSettings().getSetting(LAST_CORRECT_METASTORE_CONFIGURATION_VALIDATION_SETTINGS_ID));
        } catch (SettingsException e) {
        }
        return settings;
    }

    /**
     * This method stores current configuration as the last correct configuration
     * @throws SettingsException
     * @throws MetaStoreException
     */
    private void setLastCorrectConfigurationInfoForDefaultMetaStore() throws SettingsException, MetaStoreException {
        SettingsManager manager = SettingsManager.getInstance();
        Settings settings = null;
        try {
            // Reuses the registered baseline object when one exists; otherwise registers a new one
            // the same way as the current configuration.
            settings = manager.getSettings(manager.getSystemSettings().getSetting(LAST_CORRECT_METASTORE_CONFIGURATION_VALIDATION_SETTINGS_ID));
        } catch (SettingsException e) {
            settings = manager.createSettings();
            String uid = settings.getUID();
            Settings systemSettings = manager.getSystemSettings();
            systemSettings.setSetting(LAST_CORRECT_METASTORE_CONFIGURATION_VALIDATION_SETTINGS_ID, uid);
            settings.setAutoSave(true);
            settings.save();
        }

        storeDefaultConfigurationInSettings(settings);

    }

    /**
     * This method is responsible of parsing default metastore configuration and copying relevant ids and paths to settings.
     * 
     * @param settings
     * @return settings
     * @throws SettingsException
     * @throws MetaStoreException
     */
    private Settings storeDefaultConfigurationInSettings(Settings settings) throws SettingsException, MetaStoreException {
        // Existing entries are removed before refilling, so keys of metastores no longer
        // configured do not linger and show up as removed.
        if (!settings.isEmpty()) {
            settings.clear();
            settings.delete();
        }

        // Keys are a type prefix plus the service ID; a SQL metastore "ms1" on pool "pool1" is
        // stored as "SQL_METASTORE:connectionpool:ms1" = "pool1".
        ServiceConfiguration defaultConfiguration = MetaStoreConfigurationTracker.getInstance().getDefaultMetaStoreConfiguration();
        List allDefaultConfigurations = MetaStoreConfigurationTracker.getInstance().getAllMetaStoreConfigurations(defaultConfiguration.getID());
        Iterator i = allDefaultConfigurations.iterator();
        while (i.hasNext()) {
            ServiceConfiguration tempConfig = (ServiceConfiguration) i.next();
            String serviceID = tempConfig.getID();

            Property property = tempConfig.get("connectionpool");
            // Without a connection pool the metastore is mounting or distributing; a present
            // default_store marks it as mounting.
            if (property == null) {
                // no default store means a distributing metastore, otherwise a mounting one
                boolean isDistributing = false;
                Property defaultPropertyID = tempConfig.get("default_store");
                if (defaultPropertyID == null) {
                    isDistributing = true;
                } else {
                    String defaultStoreID = ((ServiceProperty) defaultPropertyID).getServiceID();
                    settings.setSetting(MOUNTING_METASTORE_DEFAULT_METASTORE + serviceID, defaultStoreID);
                }
                IndexedPropertySet mounts = (IndexedPropertySet) tempConfig.get("mount");
                if (mounts == null) {
                    // A configuration with neither a pool nor mounts aborts the whole store, so
                    // nothing is saved for this call.
                    throw new MetaStoreException("Unidentified type for metastore. It should be one of these: SQL/Mounting/Distrinuted");
                }

                for (int j = 0; j < mounts.getPropertySet().length; j++) {
                    PropertySet mount = mounts.getPropertySet(j);
                    // Null mount entries are skipped. Each mount has keys of its own: the first keeps
                    // the plain service ID, later ones add their index, such as "ms1:1".
                    String mountKey = serviceID + (j == 0 ? "" : ":" + j);
                    if (mount != null) {
                        if (isDistributing) {
                            Property propertyID = mount.get("id");
                            if (propertyID != null && propertyID instanceof ServiceProperty) {
                                String mountPointID = ((ServiceProperty) propertyID).getServiceID();
                                settings.setSetting(DISTRIBUTING_METASTORE_ID_PREFIX + mountKey, mountPointID);
                            }
                        } else {
                            Property propertyID = mount.get("id");
                            Property propertyPath = mount.get("path");
                            // A mount is recorded only when its id is a ServiceProperty and its
                            // path a ValueProperty; other mounts do not take part in the
                            // comparison.
                            if (propertyID != null && propertyPath != null && propertyID instanceof ServiceProperty && propertyPath instanceof ValueProperty) {
                                String mountPointID = ((ServiceProperty) propertyID).getServiceID();
                                String mountPointPath = (String) ((ValueProperty) propertyPath).getValue();
                                settings.setSetting(MOUNTING_METASTORE_ID_PREFIX + mountKey, mountPointID);
                                settings.setSetting(MOUNTING_METASTORE_PATH_PREFIX + mountKey, mountPointPath);
                            }
                        }
                    }
                }

            } else {
                if (property instanceof ValueProperty) {

                    if (property != null && property instanceof ValueProperty) {
                        String poolName = (String) ((ValueProperty) property).getValue();
                        settings.setSetting(SQL_METASTORE_POOL_PREFIX + serviceID, poolName);
                    }

                }

            }

        }

        // Persists all entries so the next comparison reads the same state.
        settings.save();

        return settings;
    }

}
