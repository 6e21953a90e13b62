/*
 * Builds a CustomPermissions object from an untyped Map of permissions.
 */
package com.garderen.portal.portlet.management.internal.implementation;

import com.garderen.portal.portlet.management.external.CustomPermissions;

import java.util.Map;

public interface PortletPermissionManagerInternal {

    CustomPermissions createCustomPermissions(Map permissions);
}
