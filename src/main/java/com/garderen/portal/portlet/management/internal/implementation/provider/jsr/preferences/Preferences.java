package com.garderen.portal.portlet.management.internal.implementation.provider.jsr.preferences;

import com.garderen.portal.portlet.management.external.PortletPersistenceException;

import java.util.Map;
import java.util.Set;

/**
 * The Preferences interface defines the internal structure to store and retrieve the JSR-168 Preference. The
 * Preferences system specifies interfaces for all the operations that one can do against a Preferences implementation.
 */
public interface Preferences {
	/**
	 * Returns the unique identifier for this <code>Preferences</code> object.
	 * 
	 * @return a string with the unique identifier for this object
	 */
	String getID();

	/**
	 * <b>GetParent Method</b> <br>
	 * This method returns a <code>Preferences</code> object that is the parent for this Preferences object
	 * or null if no parent exists.
	 * 
	 * @return Preferences object for the parent of this object
	 * @exception PortletPersistenceException
	 *                Problem accessing the preferences.
	 */
	Preferences getParent() throws PortletPersistenceException;

	/**
	 * <b>Keyset Method</b> <br>
	 * Fetch the names of all the preferences held in this Preferences object.
	 * 
	 * @return Set of String Objects specifying the preferences names.
	 * @exception PortletPersistenceException
	 *                Problem accessing the preferences.
	 */
	Set keySet() throws PortletPersistenceException;

	/**
	 * <b>Get Method</b> <br>
	 * Get the <code>value</code> of a <code>key</code>.
	 * 
	 * @param key
	 *            The key whose value will be returned.
	 * @exception PortletPersistenceException
	 *                Unable to fetch the values.
	 */
	String[] get(String key) throws PortletPersistenceException;

	/**
	 * <b>Set Method</b> <br>
	 * Sets the <code>values</code> of the specified <code>key</code>. Note that there is no <code>setValue</code>
	 * method, it will be sufficent to set a single value in the <code>String []</code> array.
	 * 
	 * @param key
	 *            The key to be modified.
	 * @param values
	 *            The values for a key. A single value must still be held in an array.
	 * @exception PortletPersistenceException
	 *                Problem accessing the preferences.
	 */
	void set(String key, String[] values) throws PortletPersistenceException;

	/**
	 * <b>GetPreferencesMap Method</b> <br>
	 * Fetch all the preference information in this Preferences object in a <code>Map</code>.
	 * 
	 * @return A <code>Map</code> containing the information of all the preferences.
	 * @exception PortletPersistenceException
	 *                Problem accessing the preferences.
	 */
	Map getPreferencesMap() throws PortletPersistenceException;

	/**
	 * <b>Reset Method</b> <br>
	 * Reset a preference's values.
	 * 
	 * @param key
	 *            The key to be reset.
	 * @exception PortletPersistenceException
	 *                Problem accessing the preferences.
	 */
	void reset(String key) throws PortletPersistenceException;

	/**
	 * <b>Save Method</b> <br>
	 * Persist the values currently held in this Preferences object.
	 * 
	 * @exception PortletPersistenceException
	 *                Problem accessing the preferences.
	 */
	void save() throws PortletPersistenceException;

	/**
	 * Make a copy of this Preferences object.
	 * 
	 * @exception PortletPersistenceException
	 *                Unable to fetch the values.
	 */
	Preferences duplicate() throws PortletPersistenceException;
}
