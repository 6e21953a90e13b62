/*
 * Presents a site's settings as one Settings object layered over the server-wide site system
 * settings, which are obtained from SiteManager at construction. getSetting picks either the
 * system value or the local value for each key, driven by the system's secondary setting for that
 * key, and containsKey and containsValue look in both layers. Every other read, and every write,
 * save, refresh and delete, goes to the local settings only, so changes never touch the system
 * layer.
 */
package com.ixrotia.site;

import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.settings.SettingsSink;
import com.ixrotia.settings.SettingsSource;
import com.ixrotia.uid.UIDException;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class SiteSettings
    implements Settings
{

    /**
     * Key names a caller can pass to getSetting and the other key-based methods.
     */
    public static final String ALLOW_GUEST_ACCESS = "Allow Guest Access";
    public static final String ALLOW_EMAIL_REPLACEMENT_PASSWORDS = "Allow Email Replacement Passwords";
    public static final String ALLOW_SELF_REGISTRATION = "Allow Self Registration";
    public static final String ENABLED = "Enabled";
    public static final String ENDUSER_BRANDING_OVERRRIDE = "End-User Branding Override";
    public static final String FORCE_REAUTHENTICATION = "Force Reauthentication";
    public static final String OVERRIDE_MODULE_DISPLAY_CATEGORIES = "Use Server's Module Categories";
    public static final String USES_SYSTEM_DISPLAY_CATEGORIES = "Uses System Display Categories";
    public static final String MENU_NAVIGATION_SPLIT = "Menu Navigation Split";
    public static final String USE_PRECEDENCE_LIST = "Use Precedence List";
    public static final String USE_SYSTEM_DEFAULT_LOCALE = "Use System Default Locale";
    public static final String ALLOW_CUSTOM_COLORS = "Allow Custom Colors";
    public static final String ADMIN_CONSOLE_APPEARANCE_SETTING = "admin_console_appearance_setting";
    public static final String ENABLE_MY_PAGES = "Enable MyPages";
    public static final String MY_PAGES_NAVIGATION_INDEX = "MyPages Navigation Index";
    public static final String MAX_MY_PAGES = "Maximum Number of MyPages";
    /**
     * Shared system layer fetched once in the constructor; its secondary value for a key says
     * whether that key is inherited.
     */
    private Settings siteSystemSettings;
    /**
     * Local layer for this site; all mutations and persistence calls are forwarded here.
     */
    private Settings siteSettings;

    SiteSettings(Settings settings)
        throws SettingsException, UIDException
    {
        // Any SettingsException or UIDException from SiteManager while fetching the system
        // settings aborts construction.
        siteSystemSettings = SiteManager.getInstance().getSiteSystemSettings();
        siteSettings = settings;
    }

    public String getSetting(String key)
    {
        String value = null;
        // Boolean.valueOf is true only for the text true in any letter case, so a missing
        // secondary value means not inherited; e.g. a system secondary value of TRUE for Enabled
        // returns the system's Enabled value, while yes or null returns the local one.
        boolean inherit = Boolean.valueOf(siteSystemSettings.getSecondarySetting(key)).booleanValue();
        // There is no fallback between layers: if the chosen layer has no value, the result is
        // null even when the other layer has one.
        value = inherit ? siteSystemSettings.getSetting(key) : siteSettings.getSetting(key);
        return value;
    }

    Settings getLocalSettings()
    {
        return siteSettings;
    }

    public String getSecondarySetting(String key)
    {
        // Secondary values are read from the local layer only, unlike getSetting, which consults
        // the system layer's secondary value.
        return siteSettings.getSecondarySetting(key);
    }

    public String setSetting(String key, String value)
    {
        return siteSettings.setSetting(key, value);
    }

    public String setSecondarySetting(String key, String value)
    {
        return siteSettings.setSecondarySetting(key, value);
    }

    public String removeSetting(String key)
    {
        return siteSettings.removeSetting(key);
    }

    public String removeSecondarySetting(String key)
    {
        return siteSettings.removeSecondarySetting(key);
    }

    public void refresh()
        throws SettingsException
    {
        siteSettings.refresh();
    }

    public void save()
        throws SettingsException
    {
        siteSettings.save();
    }

    public void delete()
        throws SettingsException
    {
        siteSettings.delete();
    }

    public SettingsSource getSource()
    {
        return siteSettings.getSource();
    }

    public void setSource(SettingsSource source)
    {
        siteSettings.setSource(source);
    }

    public SettingsSink getSink()
    {
        return siteSettings.getSink();
    }

    public void setSink(SettingsSink sink)
    {
        siteSettings.setSink(sink);
    }

    public boolean getAutoSave()
    {
        return siteSettings.getAutoSave();
    }

    public void setAutoSave(boolean autoSave)
    {
        siteSettings.setAutoSave(autoSave);
    }

    public int size()
    {
        // Counts only local entries; keys present only in the system layer are not included.
        return siteSettings.size();
    }

    public boolean isEmpty()
    {
        return siteSettings.isEmpty();
    }

    public boolean containsKey(Object key)
    {
        // Checks both layers, so containsKey can be true for a key that get returns null for,
        // because get reads only the local map.
        return siteSettings.containsKey(key) || siteSystemSettings.containsKey(key);
    }

    public boolean containsValue(Object value)
    {
        return siteSettings.containsValue(value) || siteSystemSettings.containsValue(value);
    }

    public Object get(Object key)
    {
        // Map-style access here and the views below reflect the local layer alone.
        return siteSettings.get(key);
    }

    public Object put(Object key, Object value)
    {
        return siteSettings.put(key, value);
    }

    public Object remove(Object key)
    {
        return siteSettings.remove(key);
    }

    public void putAll(Map t)
    {
        siteSettings.putAll(t);
    }

    public void clear()
    {
        siteSettings.clear();
    }

    public Set keySet()
    {
        return siteSettings.keySet();
    }

    public Collection values()
    {
        return siteSettings.values();
    }

    public Set entrySet()
    {
        return siteSettings.entrySet();
    }

    /**
     * Equality requires the exact same class and compares only the local layers, ignoring the
     * system layer; hashCode stays consistent by hashing the same object.
     */
    public boolean equals(Object obj)
    {
        boolean result = false;
        if(this == obj)
            result = true;
        else
        if(obj == null || getClass() != obj.getClass())
        {
            result = false;
        } else
        {
            SiteSettings other = (SiteSettings)obj;
            result = siteSettings.equals(other.siteSettings);
        }
        return result;
    }

    public int hashCode()
    {
        return siteSettings.hashCode();
    }

    public String getTitle()
    {
        return siteSettings.getTitle();
    }

    public void setTitle(String title)
    {
        siteSettings.setTitle(title);
    }

    public String getDescription()
    {
        return siteSettings.getDescription();
    }

    public void setDescription(String description)
    {
        siteSettings.setDescription(description);
    }

    public String getUID()
    {
        return siteSettings.getUID();
    }

    public String getUIDType()
    {
        return siteSettings.getUIDType();
    }
}
