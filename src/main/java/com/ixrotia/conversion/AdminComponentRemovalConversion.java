package com.ixrotia.conversion;

import com.ixrotia.deployment.AbstractComponentArchive;
import com.ixrotia.deployment.ComponentDeploymentManager;
import com.ixrotia.deployment.DeploymentException;
import com.ixrotia.sql.schema.conversions.Upgradable;
import com.ixrotia.sql.schema.conversions.UpgradeException;
import com.garderen.portal.log.LogWrapper;

/**
 * Removes 7.0 and 7.1's relevant c_sitenavigation_permissions components (when upgrading
 *
 * to later versions from 7.0 or 7.1).
 */
public class AdminComponentRemovalConversion
    implements Upgradable
{
    private LogWrapper LOG = new LogWrapper(AdminComponentRemovalConversion.class,
            "com.ixrotia.conversion.AdminComponentRemovalConversion");

    // Important: if new components are added in, add them to this list
    private static final String[] COMPONENTS_TO_REMOVE_70 = new String[]{"c_sitenavigation_permissions"};
    /**
     * Each source version keeps its own list, so one can change without touching the other.
     */
    private static final String[] COMPONENTS_TO_REMOVE_71 = new String[]{"c_sitenavigation_permissions"};

    public boolean upgrade(String targetVersion, String currentVersion)
        throws UpgradeException
    {
        ComponentDeploymentManager compDepMgr = null;
        try
        {
            compDepMgr = ComponentDeploymentManager.getInstance();
        }
        catch (DeploymentException de)
        {
            // can't even retrieve the CDM? Bad. shouldn't happen
            LOG.error("AdminComponentRemovalConversion.upgrade: failed to retrieve component deployment manager", de);
            // A failure to reach the deployment manager is reported as an unsuccessful upgrade
            // rather than thrown.
            return false;
        }

        // Any currentVersion other than exactly "7.0" or "7.1", null included, keeps this empty
        // array, so nothing is removed and true is still returned.
        String[] componentArray = new String[0];
        if ("7.0".equals(currentVersion))
        {
            componentArray = COMPONENTS_TO_REMOVE_70;
        }
        else if ("7.1".equals(currentVersion))
        {
            componentArray = COMPONENTS_TO_REMOVE_71;
        }

        for (int i = 0; i < componentArray.length; i++)
        {
            // Components are looked up under the "Admin Component" type by the names listed above.
            AbstractComponentArchive cdRef =
                compDepMgr.getDeployedComponentArchive("Admin Component",
                        componentArray[i]);
            compDepMgr.remove(cdRef);
        }

        return true;  // the above operations really shouldn't throw any exceptions
    }

    public void setParameter(String name, String value) {}
}
