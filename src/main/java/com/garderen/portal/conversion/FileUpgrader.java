/*
 * Upgrades a portal install's configuration files to the version recorded in a serialized version
 * file, run from the command line with the install path and the version file path. main builds one
 * Version and hands it to three FileUpgradable implementations in a fixed order: the entity
 * management file, then config/mbeans.xml, then the entity management file again for data sources.
 * The entity management path comes from the portal system properties found through the naming
 * context. It falls back to config/entity_management.xml under the install path when that lookup
 * fails.
 */
package com.garderen.portal.conversion;

import com.garderen.portal.config.PortalSystem;
import com.garderen.portal.conversion.file.DataSourceUpgrader;
import com.garderen.portal.conversion.file.EntityManagementUpgrader;
import com.garderen.portal.conversion.file.FileUpgradable;
import com.garderen.portal.conversion.file.FileUpgradeException;
import com.garderen.portal.conversion.file.MBeansUpgrader;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.naming.PortalInitialContext;

import java.io.File;

public class FileUpgrader
{
  private static final LogWrapper LOG = new LogWrapper(FileUpgrader.class, "com.garderen.portal.conversion");

  /**
   * Same text as the property name that main passes as a literal to getProperty.
   */
  public static final String ENTITY_MANAGMENT_FILE_KEY = "entity_management.definition.file";

  public static void main(String[] args)
    throws FileUpgradeException
  {
    File entityManagementFile;
    if (args.length != 2)
    {
      System.out.println("\nPlease specify the portal install path and vfn path.\n\nUsage: runs_with_classpath com.garderen.portal.conversion.FileUpgrader vap_path vfn_path");
      System.exit(1);
    }

    String vapPath = args[0];
    String vfnPath = args[1];

    Version version = new Version(new File(vfnPath));

    String sep = System.getProperty("file.separator");
    entityManagementFile = new File(vapPath, new StringBuffer().append("config").append(sep).append("entity_management.xml").toString());
    try
    {
      PortalInitialContext context = new PortalInitialContext();
      PortalSystem system = (PortalSystem)context.lookup(PortalSystem.CONTEXT_URI);
      // A missing property makes getProperty return null and new File(null) throw
      // NullPointerException, which lands in the catch and selects the default path.
      entityManagementFile = new File(system.getProperties().getProperty("entity_management.definition.file"));
    }
    catch (Exception ex)
    {
      LOG.warning("Cannot access system property entity_management.definition.file, defaulting to config/entity_management.xml", ex);
      entityManagementFile = new File(vapPath, new StringBuffer().append("config").append(sep).append("entity_management.xml").toString());
    }

    FileUpgradable upgradable = new EntityManagementUpgrader();
    // A FileUpgradeException thrown here leaves main, so the later upgraders do not run.
    upgradable.upgrade(entityManagementFile, version);

    upgradable = new MBeansUpgrader();
    upgradable.upgrade(new File(vapPath, new StringBuffer().append("config").append(sep).append("mbeans.xml").toString()), version);

    upgradable = new DataSourceUpgrader();
    upgradable.upgrade(entityManagementFile, version);
  }
}
