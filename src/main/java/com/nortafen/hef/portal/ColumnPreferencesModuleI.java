/*
 * Lets a portal module supply default column preferences as PortletPreferences.
 */
package com.nortafen.hef.portal;

import javax.portlet.PortletPreferences;

public interface ColumnPreferencesModuleI
{
	public PortletPreferences getDefaultColumnPreferences();
}
