/*
 * Lazily created singleton factory that builds a StandardCustomPermissions from a map of custom
 * permissions on each call. It holds no state besides its singleton reference.
 */
package com.garderen.portal.portlet.management.internal.implementation.standard;

import com.garderen.portal.portlet.management.external.CustomPermissions;
import com.garderen.portal.portlet.management.internal.implementation.PortletPermissionManagerInternal;

import java.util.Map;

public class StandardPortletPermissionManager implements PortletPermissionManagerInternal {

  //<editor-fold desc="Singleton Members">

  private static StandardPortletPermissionManager singleton;

  /**
   * Synchronized so that only one instance is ever created; later calls return that same object.
   */
  public synchronized static StandardPortletPermissionManager getInstance() {
    if (singleton == null) {
      singleton = new StandardPortletPermissionManager();
    }
    return singleton;
  }

  //</editor-fold>

  public CustomPermissions createCustomPermissions(Map customPermissionsMap) {
    // A new wrapper is built on every call, and the map is passed on with no null check here.
    return new StandardCustomPermissions(customPermissionsMap);
  }

  //<editor-fold desc="Private Constructor(s)">

  private StandardPortletPermissionManager() {
  }

  //</editor-fold>
}
