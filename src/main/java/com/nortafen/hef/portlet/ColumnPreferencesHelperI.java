package com.nortafen.hef.portlet;

import javax.portlet.PortletPreferences;

/**
 * Defines the interface for column helpers who need to provide column-specific
 * default portlet preferences for instances of their column.
 */
public interface ColumnPreferencesHelperI {
    /**
     * Each column helper supplies its own defaults for new instances.
     */
    PortletPreferences getDefaultColumnPreferences();
}
