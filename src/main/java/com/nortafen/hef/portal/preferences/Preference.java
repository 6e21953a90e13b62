package com.nortafen.hef.portal.preferences;

import javax.portlet.ReadOnlyException;

/**
 * A <code>Preference</code> encapsulates
 * a name and a set of zero or more values.
 *
 */
public class Preference implements PreferenceI
{
    // instance variables
    private String mName;
    /**
     * May be null, or may hold a single null when built from one default.
     */
    private String []mDefaultValues;
    /**
     * Holds no values itself; every read and write goes to this backing object under mName.
     */
    private PreferencesI mPreferences;

    /**
     * constructors
     */
    public Preference(String  name, String defaultValue, PreferencesI prefs)
    {
        mName = name;
        // A single default is wrapped in a one-element array, even when it is null.
        mDefaultValues = new String[] {defaultValue};
        mPreferences = prefs;
    }
    public Preference(String  name, String []defaultValues, PreferencesI prefs)
    {
        mName = name;
        mDefaultValues = defaultValues;
        mPreferences = prefs;
    }

    /**
     * Returns whether the <code>Preference</code> is read-only.
     *
     * @return boolean indicating whether the <code>Preference</code>
     *         is read-only.
     **/
    public boolean isReadOnly()
    {
        return mPreferences.isReadOnly(mName);
    }

    /**
     * Returns the value of the <code>Preference</code>.
     *
     * @return the first of the preference values or null if there
     *         are no values in the preference
     **/
    public String getValue()
    {
        String defaultValue = null;
        // With null or empty defaults, null is passed as the fallback.
        if ((mDefaultValues != null) && (mDefaultValues.length > 0))
        {
            defaultValue = mDefaultValues[0];
        }
        return mPreferences.getValue(mName, defaultValue);
    }

    /**
     * Returns the values of the <code>Preference</code>.
     *
     * @return values of the preference
     **/
    public String[] getValues()
    {
        return mPreferences.getValues(mName, mDefaultValues);
    }

    /**
     * Modifies the <code>Preference</code> value.
     *
     * @param value values as <code>String</code> object
     * @exception javax.portlet.ReadOnlyException if the preference is
     *            read only
     **/
    public void setValue(String value) throws ReadOnlyException
    {
        mPreferences.setValue(mName, value);
    }

    /**
     * Modifies the <code>Preference</code> values.
     *
     * @param values new values as <code>String []</code> object
     * @exception javax.portlet.ReadOnlyException if the
     *            <code>Preference</code> is read-only
     **/
    public void setValues(String values[]) throws ReadOnlyException
    {
        mPreferences.setValues(mName, values);
    }

    /**
     * Returns the name of the <code>Preference</code>.
     *
     * @return the name of the preference
     **/
    public String getName()
    {
        return mName;
    }

    /**
     * Sets the values of the named <code>Preference</code> back to their default.
     *
     * @exception javax.portlet.ReadOnlyException if the preference is read only
     **/
    public void reset() throws ReadOnlyException
    {
        mPreferences.reset(mName);
    }

    public String toString()
    {
        StringBuffer buff = new StringBuffer("{");
        // Example: values "a" and "b" give {"a", "b"}, and no values give {}.
        String values[] = getValues();
        int lastI = values.length - 1;
        for (int i = 0; i < values.length; i++)
        {
            buff.append("\"" + values[i] + "\"");
            if (i < lastI)
                buff.append(", ");
        }
        buff.append("}");
        return buff.toString();
    }
}
