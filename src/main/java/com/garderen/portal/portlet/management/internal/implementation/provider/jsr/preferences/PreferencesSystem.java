package com.garderen.portal.portlet.management.internal.implementation.provider.jsr.preferences;

import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;

/**
 * This interface defines the basic methods a Preferences implementation must implement in order to interact with the
 * PortletPreferences.
 * 
 */
public interface PreferencesSystem {

	/**
	 * <b>Create Method.</b> <br/>
	 * Create the preferences for the PortletApplication.
	 * 
	 * @param name
	 *            The portlet application name.
	 * @param defaultPreferences
	 *            The default preferences for the PortletApplication.
	 * @exception PortletPersistenceException
	 *                Problem accessing the system.
	 */
	void createPreferences(String name, String defaultPreferences) throws PortletPersistenceException;

	/**
	 * <b>Load Method.</b> <br/>
	 * Load the preferences for the PortletApplication.
	 * 
	 * @param name
	 *            The portlet application name.
	 * @exception PortletPersistenceException
	 *                Problem accessing the system.
	 * @exception PortletResourceNotFoundException
	 *                The resource could not be found.
	 */
	void loadPreferences(String name) throws PortletPersistenceException, PortletResourceNotFoundException;

	/**
	 * <b>GetOrCreate Method.</b> <br/>
	 * Retrieves or creates the set of preferences for the given entity. The scope/ID combinations of the
	 * <code>PreferenceEntity</code> are the key on which the operation will be done.
	 * 
	 * @param prefEntity
	 *            The preference entity.
	 * @return The set of preferences.
	 * @exception PortletPersistenceException
	 *                Problem accessing the preferences.
	 */
	Preferences getOrCreatePreferences(PreferenceEntity prefEntity) throws PortletPersistenceException;

	/**
	 * <b>Delete Method.</b> <br/>
	 * Delete the preferences for the given entity.
	 * 
	 * @param prefEntity
	 *            The preference entity.
	 * @exception PortletPersistenceException
	 *                Problem accessing the system.
	 */
	void deletePreferences(PreferenceEntity prefEntity) throws PortletPersistenceException;

	/**
	 * @param name
	 *            The PortletApplication name.
	 * @return byte [] containing the information in the preference system for the PortletApplication.
	 */
	byte[] exportPreferences(String name) throws PortletPersistenceException;

	/**
	 * @param name
	 *            The PortletApplication name.
	 * @param buffer
	 *            Byte[] containing the entire PortletApplication.
	 */
	void importPreferences(String name, byte[] buffer) throws PortletPersistenceException;
}
