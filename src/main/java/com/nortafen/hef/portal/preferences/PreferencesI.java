package com.nortafen.hef.portal.preferences;

import javax.portlet.PortletPreferences;

/**
 * Interface to access Preferences.
 */

public interface PreferencesI extends PortletPreferences
{
}
