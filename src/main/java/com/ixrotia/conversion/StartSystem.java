/*
 * Upgrade step that runs the portal bean startup upgrade, starts system initialization and blocks
 * until initialization completes. It can also be run on its own through main, which echoes log
 * output.
 */
package com.ixrotia.conversion;

import com.ixrotia.portalbeans.PortalBeanUpgrader;
import com.ixrotia.sql.schema.conversions.Upgradable;
import com.ixrotia.sql.schema.conversions.UpgradeException;
import com.ixrotia.system.SystemManager;
import com.garderen.portal.log.LogConfiguration;
import com.garderen.portal.log.LogWrapper;

import java.util.HashMap;

public class StartSystem implements Upgradable {
    private static final LogWrapper LOG= new LogWrapper(StartSystem.class, "com.ixrotia.conversion");

    /**
     * Filled by setParameter; a repeated key replaces the earlier value.
     */
    private HashMap params;
    
    public StartSystem() {
        this.params = new HashMap();
        LOG.info("[Conversion] StartSystem beginning creation of prerequisite tables.");
    }


    /**
     * Version arguments are ignored. Only a failure while waiting is caught and turned into a
     * false result; exceptions from the first two calls propagate to the caller.
     */
    public boolean upgrade(String newVersion, String previousVersion) throws UpgradeException 
    {
        boolean success = true;
        LOG.info("[Conversion] StartSystem calling PortalBeanUpgrader.");
        PortalBeanUpgrader.upgradeOnStartup();
        // Initialization must be started before waitForInitialization is called below.
        SystemManager.startSystemInitialization();
        try
        {
          SystemManager.getSystemManager().waitForInitialization();
        } catch(Exception e) {
          LOG.error("[PortalBeans]PortalBeanUpgrader.upgradeOnStartup", e);
          success = false;
        }
        return success;
    }


    public void setParameter(String key, String value) {
        params.put(key, value);
    }
    
    public static void main(String[] args) throws Exception {
      LogConfiguration.getInstance().setEcho(true);
      StartSystem startSystem = new StartSystem();
      // The version strings are not read by upgrade, and the returned success flag is discarded.
      startSystem.upgrade("4.0", "3.0");  
    }

}
