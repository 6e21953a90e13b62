/*
 * Moves the delegated administration permission context into the SQL permission store, choosing
 * the source by the version being upgraded from. Upgrades from 3.0 read a serialized context from
 * the metastore and convert it; upgrades from 3.5 read the context from the permission table and
 * save it back unchanged.
 */
package com.ixrotia.conversion;

import com.ixrotia.common.SystemPermissionsManager;
import com.ixrotia.metastore.MetaStore;
import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.permission.PermissionCatalog;
import com.ixrotia.permission.PermissionCatalogFinder;
import com.ixrotia.permission.PermissionContext;
import com.ixrotia.permission.serializable.SerializablePermissionContext;
import com.ixrotia.permission.sql.SQLPermissionsManager;
import com.ixrotia.sql.schema.conversions.Upgradable;
import com.ixrotia.sql.schema.conversions.UpgradeException;
import com.garderen.portal.log.LogWrapper;

public class SystemPermissionsConversion implements Upgradable {
  private static final LogWrapper LOG= new LogWrapper(SystemPermissionsConversion.class, "com.ixrotia.conversion");

  /**
   * previousVersion must be non-null. Any value other than "3.0" or "3.5" saves nothing and
   * returns false.
   */
  public boolean upgrade(String newVersion, String previousVersion) throws UpgradeException {
    if (previousVersion.equals("3.0")) {
      LOG.info("Upgrading Delegated Administration Permissions");
      PermissionContext context = getSystemPermissionContext_30();
      // The same identifier string is passed as both arguments to convertPermissionContext.
      SQLPermissionsManager.getInstance().savePermissionContext(UpgradeUtils.convertPermissionContext(context, "epi:system_permission:epi", "epi:system_permission:epi"));
      LOG.info("Successfully Upgraded Delegated Administration Permissions");
      return true;
    } else if (previousVersion.equals("3.5")) {
      // in 3.5 upgrades we dont need to convert the permission context xml
      LOG.info("Upgrading Delegated Administration Permissions");
      PermissionContext context = getSystemPermissionContext_35();
      SQLPermissionsManager.getInstance().savePermissionContext(context);
      LOG.info("Successfully Upgraded Delegated Administration Permissions");
      return true;
    }
    return false;
  }

  /**
   * Reads the "systemPermissionsContext" document from the metastore's system folder. If the
   * document is missing or holds something other than a SerializablePermissionContext, it warns
   * and returns a new context backed by SystemCatalogFinder, so the caller always gets a non-null
   * result.
   */
  private PermissionContext getSystemPermissionContext_30() {
    PermissionContext result = null;
    MetaStoreFolder tempFolder = MetaStore.getDefaultMetaStore().getSystemFolder();
    MetaStoreDocument doc = tempFolder.getDocument("systemPermissionsContext", false);
    if (doc != null) {
      Object obj = doc.getObject();
      if (obj != null && obj instanceof SerializablePermissionContext) {
        result = (SerializablePermissionContext) obj;
      }
    }
    if (result == null) {
      LOG.warning("No Delegated Administration PermissionContext was found in the Metastore");
      result = new SerializablePermissionContext(new SystemCatalogFinder());
    }
    return result;
  }

  private PermissionContext getSystemPermissionContext_35() {
    // The cast assumes the SQLPermissionsManager singleton is an SQLPermissionsManager instance;
    // the identifier pair matches the one used in the 3.0 branch.
    return ((SQLPermissionsManager)SQLPermissionsManager.getInstance()).
      getPermissionContextFromPermissionTable(SystemPermissionsManager.getPermissionCatalog(),
      "epi:system_permission:epi", "epi:system_permission:epi");
  }

  /**
   * Gives a newly created context access to the system permission catalog when no stored context
   * exists.
   */
  private static class SystemCatalogFinder implements PermissionCatalogFinder {
    public PermissionCatalog getCatalog() {
      return SystemPermissionsManager.getPermissionCatalog();
    }
  }

  public void setParameter(String key, String value) {}

}
