package com.nortafen.hef.portal.preferences;

import javax.portlet.ReadOnlyException;

/**
 * Interface to access Preference.
 *
 */
public interface PreferenceI
{
    /**
     * Returns whether the <code>Preference</code> is read-only.
     *
     * @return boolean indicating whether the <code>Preference</code>
     *         is read-only.
     */
    public boolean isReadOnly();


    /**
     * Returns the name of the <code>Preference</code>.
     *
     * @return the name of the preference
     */
    public String getName();

    /**
     * Returns the value of the <code>Preference</code>.
     *
     * @return the first of the preference values or null if there
     *         are no values in the preference
     */
    public String getValue();

    /**
     * Returns the values of the <code>Preference</code>.
     *
     * @return values of the preference
     */
    public String[] getValues();

    /**
     * Modifies the <code>Preference</code> value.
     *
     * @param value values as <code>String</code> object
     * @exception javax.portlet.ReadOnlyException if the preference is
     *            read only
     */
    public void setValue(String value) throws ReadOnlyException;

    /**
     * Modifies the <code>Preference</code> values.
     *
     * @param values new values as <code>String []</code> object
     * @exception javax.portlet.ReadOnlyException if the
     *            <code>Preference</code> is read-only
     */
    public void setValues(String values[]) throws ReadOnlyException;

    /**
     * Sets the values of the named <code>Preference</code> back to their default.
     *
     * @exception javax.portlet.ReadOnlyException if the preference is read only
     */
    public void reset() throws ReadOnlyException;
}
