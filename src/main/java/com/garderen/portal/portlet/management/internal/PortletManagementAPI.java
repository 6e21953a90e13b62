/*
 * Gives one shared access point to the standard implementation of each internal portlet management
 * contract: types, categories, applications, permissions, properties and portlets. The instance
 * itself holds no state. Each getter calls the matching Standard class's getInstance() on every
 * call and returns what it gets, so nothing is stored in this class.
 */
package com.garderen.portal.portlet.management.internal;

import com.garderen.portal.portlet.management.internal.implementation.PortletApplicationManagerInternal;
import com.garderen.portal.portlet.management.internal.implementation.PortletCategoryManagerInternal;
import com.garderen.portal.portlet.management.internal.implementation.PortletManagerInternal;
import com.garderen.portal.portlet.management.internal.implementation.PortletPermissionManagerInternal;
import com.garderen.portal.portlet.management.internal.implementation.PortletPropertyManagerInternal;
import com.garderen.portal.portlet.management.internal.implementation.PortletTypeManagerInternal;
import com.garderen.portal.portlet.management.internal.implementation.standard.StandardPortletApplicationManager;
import com.garderen.portal.portlet.management.internal.implementation.standard.StandardPortletCategoryManager;
import com.garderen.portal.portlet.management.internal.implementation.standard.StandardPortletManager;
import com.garderen.portal.portlet.management.internal.implementation.standard.StandardPortletPermissionManager;
import com.garderen.portal.portlet.management.internal.implementation.standard.StandardPortletPropertiesManager;
import com.garderen.portal.portlet.management.internal.implementation.standard.StandardPortletTypeManager;

public class PortletManagementAPI {
  /**
   * Created lazily by getInstance; stays null until the first call.
   */
  private static PortletManagementAPI singleton;

  /**
   * Synchronized so that two threads arriving together cannot both see null and each build an
   * instance; all callers get the same object.
   */
  public static synchronized PortletManagementAPI getInstance() {
    if (singleton == null) {
      singleton = new PortletManagementAPI();
    }
    return singleton;
  }

  /**
   * Private, so getInstance is the only way to get an instance.
   */
  private PortletManagementAPI() {
  }

  /**
   * Changing which implementation a contract maps to means editing only that getter's body,
   * because no callers see the Standard classes directly.
   */
  public PortletTypeManagerInternal getPortletTypeImplementation() {
    return StandardPortletTypeManager.getInstance();
  }

  public PortletCategoryManagerInternal getPortletCategoryImplementation() {
    return StandardPortletCategoryManager.getInstance();
  }

  public PortletApplicationManagerInternal getPortletApplicationImplementation() {
    return StandardPortletApplicationManager.getInstance();
  }

  public PortletPermissionManagerInternal getPortletPermissionImplementation() {
    return StandardPortletPermissionManager.getInstance();
  }

  public PortletPropertyManagerInternal getPortletPropertyImplementation() {
    return StandardPortletPropertiesManager.getInstance();
  }

  public PortletManagerInternal getPortletImplementation() {
    return StandardPortletManager.getInstance();
  }
}
