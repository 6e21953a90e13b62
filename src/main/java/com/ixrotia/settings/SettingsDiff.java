package com.ixrotia.settings;

import com.ixrotia.common.StringUtils;

import java.util.Iterator;
import java.util.Map;

/**
 * Represents a deviation from a baseline Settings object.
 * To identify the deltas between two Settings objects, create
 * an instance of this class and pass the two Settings objects
 * representing the two versions that need to be compared.
 */
public class SettingsDiff
{
    public static final String TITLE_KEY = "title";
    public static final String DESCRIPTION_KEY = "description";
    public static final String UID_KEY = "uid";

    /**
     * The private constructor leaves all four parts as the shared EMPTY_SETTINGS.
     */
    public static final SettingsDiff NO_DIFF = new SettingsDiff();

    /**
     * Empty parts always hold the shared EMPTY_SETTINGS constant, never a fresh empty object.
     */
    private Settings _addedSettings = SettingsUtils.EMPTY_SETTINGS;
    private Settings _modifiedSettings = SettingsUtils.EMPTY_SETTINGS;
    private Settings _removedSettings = SettingsUtils.EMPTY_SETTINGS;
    private Settings _modifiedMetadata = SettingsUtils.EMPTY_SETTINGS;

    private SettingsDiff() { /* use the standard constructor instead */ }

    /**
    * Creates a new SettingsDiff instance to represent
    * deltas between Settings objects.
    *
    * @param oldSettings the baseline Settings object to compare
    * @param newSettings the "updated" Settings object representing changes
    *                    from the baseline
    */
    public SettingsDiff(Settings oldSettings, Settings newSettings)
    {
        // Both sides are required. A null argument fails before any comparison.
        if ((oldSettings == null) || (newSettings == null))
        {
            throw new IllegalArgumentException("SettingsDiff.SettingsDiff: must pass not-null values into SettingsDiff constructor.");
        }

        Settings addedSettings = new GenericSettings();
        Settings modifiedSettings = new GenericSettings();
        Settings removedSettings = new GenericSettings();
        Settings modifiedMetadata = new GenericSettings();

        // identify added and modified items
        for (Iterator it = newSettings.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            // Each value must be a String[] with at least two entries, [0] primary and [1]
            // secondary.
            String[] newValues = (String[]) entry.getValue();

            //possible values are added, modified, removed
            if (!(oldSettings.containsKey(key)))
            {
                addedSettings.put(key, newValues);
            }
            else
            {
                String[] oldValues = (String[]) oldSettings.get(key);
                // This is a null-safe comparison of the first two slots only. A differing
                // dictionary id in slot 2 does not count as a change.
                boolean areEqual1 = (newValues[0] == null) ? (oldValues[0] == null) : (newValues[0].equals(oldValues[0]));
                boolean areEqual2 = (newValues[1] == null) ? (oldValues[1] == null) : (newValues[1].equals(oldValues[1]));
                if (!(areEqual1 && areEqual2))
                {
                    // The baseline's dictionary id is kept. For example, old {a, b, d1} and new
                    // {a, c} are recorded as {a, c, d1}.
                    String[] newModValues = (oldValues.length == 3) ? new String[] { newValues[0], newValues[1], oldValues[2] } : newValues;
                    modifiedSettings.put(key, newModValues);
                }
            }
        }

        //identify removed items
        for (Iterator it = oldSettings.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            String[] oldValues = (String[]) entry.getValue();
            if (!(newSettings.containsKey(key)))
            {
                removedSettings.put(key, oldValues);
            }
        }

        String oldTitle = oldSettings.getTitle();
        String newTitle = newSettings.getTitle();
        String oldDescription = oldSettings.getDescription();
        String newDescription = newSettings.getDescription();

        // Null and whitespace-only values count as equal. Old null with new "  " is unchanged,
        // while old "A" with new "" records "" as modified.
        boolean areEqual1 = ((newTitle != null) && !(StringUtils.isEmptyIgnoreWhitespace(newTitle))) ? (newTitle.equals(oldTitle)) : ((oldTitle == null) || (StringUtils.isEmptyIgnoreWhitespace(oldTitle)));
        boolean areEqual2 = ((newDescription != null) && !(StringUtils.isEmptyIgnoreWhitespace(newDescription))) ? (newDescription.equals(oldDescription)) : ((oldDescription == null) || (StringUtils.isEmptyIgnoreWhitespace(oldDescription)));
        if (!areEqual1)
        {
            modifiedMetadata.setSetting(TITLE_KEY, newTitle);
        }
        if (!areEqual2)
        {
            modifiedMetadata.setSetting(DESCRIPTION_KEY, newDescription);
        }

        String oldUID = oldSettings.getUID();
        String newUID = newSettings.getUID();
        // The UID is compared exactly, and any difference is recorded under UID_KEY.
        if (!(newUID.equals(oldUID)))
        {
            modifiedMetadata.setSetting(UID_KEY, newUID);
        }

        // Empty results are swapped for the shared constant, matching the NO_DIFF state.
        _addedSettings = addedSettings.isEmpty() ? SettingsUtils.EMPTY_SETTINGS : addedSettings;
        _modifiedSettings = modifiedSettings.isEmpty() ? SettingsUtils.EMPTY_SETTINGS : modifiedSettings;
        _removedSettings = removedSettings.isEmpty() ? SettingsUtils.EMPTY_SETTINGS : removedSettings;
        _modifiedMetadata = modifiedMetadata.isEmpty() ? SettingsUtils.EMPTY_SETTINGS : modifiedMetadata;
    }

    /**
    * Gets a Settings object containing all SettingsKeys that
    * have been added to a Settings instance.
    */
    public Settings getAddedSettings()
    {
        return _addedSettings;
    }

    /**
    * Gets a Settings object containing all SettingsKeys that
    * have been modified in a Settings instance.
    */
    public Settings getModifiedSettings()
    {
        return _modifiedSettings;
    }

    /**
    * Gets a Settings object containing all SettingsKeys that
    * have been removed from a Settings instance.
    */
    public Settings getRemovedSettings()
    {
        return _removedSettings;
    }

    /**
    * Gets a Settings object containing all metadata values
    * (i.e. UID, Title, Description) from a Settings instance
    * that have changed from the baseline.
    */
    public Settings getModifiedMetadata()
    {
        return _modifiedMetadata;
    }
}
