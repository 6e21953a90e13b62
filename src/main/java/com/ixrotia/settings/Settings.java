package com.ixrotia.settings;

import com.ixrotia.uid.UniquelyIdentifiable;

import java.util.Map;

/**
 * Settings object, just a Map.
 *
 */
public interface Settings extends Map, UniquelyIdentifiable {
    /**
     * Return the value for a given primary key. Null if does not exist.
     * @param key the key
     * @return the value
     */

    public String getSetting(String key);

    /**
     * Return the value of a given secondary key.
     * @param key the  key
     * @return the value
     */
    public String getSecondarySetting(String key);

    /**
     * Set a primary setting.
     * @param key the key
     * @param value the primary value
     * @return the previous value stored using the key, or null
     */
    public String setSetting(String key, String value);

    /**
     * Remove a primary setting.
     * @param key the key to remove
     * @return the settings previous primary value
     */
    public String removeSetting(String key);

    /**
     * Remove a secondary setting.
     * @param key the key to remove
     * @return the secondary value previously stored
     */
    public String removeSecondarySetting(String key);

    /**
     * Set a secondary setting.
     * @param key the key
     * @param value the secondary value
     * @return the value previously stored, or null
     */
    public String setSecondarySetting(String key, String value);

    /**
     * Reload the data from the source.
     */
    public void refresh() throws SettingsException;

    /**
     * Save the Settings object to the db via the sink.
     */
    public void save() throws SettingsException;

    /**
     * Delete this Settings.
     * This removes it from the underlying store, but doesn't change the Java object.
     */
    public void delete() throws SettingsException;

    /**
     * Return the SettingsSource for this Settings object.
     * @return the SettingsSource
     */
    public SettingsSource getSource();

    /**
     * Set the SettingsSource for this Settings object.
     * @param src the SettingsSource
     */
    public void setSource(SettingsSource src);

    /**
     * Return the SettingsSink for this Settings object.
     * @return the SettingsSink
     */
    public SettingsSink getSink();

    /**
     * Set the SettingsSink for this Settings object.
     * @param sink the SettingsSink
     */
    public void setSink(SettingsSink sink);

    /**
     * Check to see if autosave is enabled.
     * @return true for auto save
     */
    public boolean getAutoSave();

    /**
     * Set autosave for settings.
     * @param b true to set autosave
     */
    public void setAutoSave(boolean b);

    /**
     * Get the title of settings.
     * @return the title
     */
    public String getTitle();

    /**
     * Get the description of settings.
     * @return the description
     */
    public String getDescription();

    /**
     * Set the title for settings.
     * @param title the title
     */
    public void setTitle(String title);

    /**
     * Set the description for settings.
     * @param description the description
     */
    public void setDescription(String description);

}
