/*
 * Command-line tool that deletes the MetaStore settings recorded as the last correct
 * configuration. Given exactly the argument -remove, it starts the system with
 * ImportExportUtils.startVAP, reads from the system settings the UID of the saved settings, loads
 * and deletes them, and then shuts the system down. With any other arguments it only prints a
 * warning and the usage line.
 */
package com.ixrotia.metastore.tools;

import com.ixrotia.metastore.extended.MetaStoreConfigurationValidator;
import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.settings.SettingsManager;
import com.ixrotia.system.SystemManager;
import com.garderen.portal.log.LogWrapper;

/**
 * Allows changing the metastore configuration information
 */
public class MetaStoreConfigurationChanger
{
    private static final LogWrapper LOG = new LogWrapper(MetaStoreConfigurationChanger.class, "com.ixrotia.metastore.tools");

    /**
     * Removes the last saved MetaStore configuration settings when run with -remove
     * @throws Exception
     */
    public static void main(String[] args) throws Exception
    {
        // Only a single argument equal to -remove runs the deletion; no arguments, extra arguments
        // or other text fall through to the warning.
        if ((args.length == 1) && "-remove".equals(args[0]))
        {
            System.out.println("PREPARING to reconfigure the MetaStore");
            // This call sits before the try block, so if starting fails, the shutdown in the
            // finally block does not run.
            ImportExportUtils.startVAP();
            try
            {
                Settings sysSettings = SettingsManager.getInstance().getSystemSettings();
                // The system settings hold only the UID of the last correct configuration, and the
                // configuration itself is a separate Settings object that is fetched next.
                String lastSavedSettingsUID = sysSettings.getSetting(MetaStoreConfigurationValidator.LAST_CORRECT_METASTORE_CONFIGURATION_VALIDATION_SETTINGS_ID);
                Settings lastSavedSettings = SettingsManager.getInstance().getSettings(lastSavedSettingsUID);
                // Only SettingsException is handled below; any other exception leaves main after
                // the finally block has shut the system down.
                lastSavedSettings.delete();
                System.out.println("MetaStore reconfigured successfully.");
            }
            catch (SettingsException ex)
            {
                LOG.error("Failed to delete last correct MetaStore configuration", ex);
                System.out.println("Failed to remove previous configuration.  Consult the logs for more details.");
            }
            finally
            {
                // The system that startVAP started is shut down, so that the tool ends.
                SystemManager.getSystemManager().shutdownSystem();
            }
        }
        else
        {
            System.out.println("WARNING, this program will remove your last saved MetaStore settings.");
            System.out.println("If you need to keep these settings, DO NOT RUN THIS PROGRAM.");
            System.out.println();
            System.out.println("USAGE: MetaStoreConfigurationChanger -remove");
        }
    }
}
