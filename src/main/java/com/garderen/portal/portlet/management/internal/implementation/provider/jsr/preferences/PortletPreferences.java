package com.garderen.portal.portlet.management.internal.implementation.provider.jsr.preferences;

import com.garderen.portal.portlet.jsrcontainer.external.PortletDescriptor;
import com.garderen.portal.portlet.jsrcontainer.external.PreferenceDescriptor;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.invocationspi.PreferenceScope;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Portlet preferences backed by a {@link Preferences} object, with initial values taken from the
 * <code>PortletDescriptor</code>.
 */
public final class PortletPreferences {
	/**
	 * Handle to the PortletDescriptor for the Portlet. The initial values for the Preferences are read from the
	 * descriptor.
	 */
	private PortletDescriptor portletDescriptor;
	/**
	 * The Preferences object used to read and write the preferences.
	 */
	private Preferences preferences;

	/**
	 * Create a JSR-168 PortletPreferences object. The parameters passed to the constructor must not be null.
	 * 
	 * @param portletDescriptor
	 *            The descriptor that defines the attributes for this portlet.
	 * @param preferences
	 *            The preferences underlying this object.
	 */
	public PortletPreferences(PortletDescriptor portletDescriptor, Preferences preferences) {
		// Both references are checked once here, so every later method can use portletDescriptor
		// and preferences without null checks.
		if (portletDescriptor == null) {
			throw new NullPointerException("PortletPreferences.PortletPreferences(portletDescriptor==NULL,preferences){}");
		}
		if (preferences == null) {
			throw new NullPointerException("PortletPreferences.PortletPreferences(portletDescriptor,preferences==NULL){}");
		}
		this.portletDescriptor = portletDescriptor;
		this.preferences = preferences;
	}

	/**
	 * <b>Set Method</b> <br>
	 * Sets the <code>values</code> of the specified <code>key</code>. Note that there is no <code>setValue</code>
	 * method, it will be sufficient to just set a single value in the <code>String []</code> array.
	 * 
	 * @param key
	 *            The key to be modified (cannot be <code>null</code>).
	 * @param values
	 *            The values for a key. A single value must still be held in an array.
	 * @exception PortletPersistenceException
	 *                Problem accessing the preferences.
	 */
	public void set(String key, String values[]) throws PortletPersistenceException {
		if (key == null) {
			throw new NullPointerException("PortletPreferences.setValues(key==NULL,values,preferenceScope){}");
		}
		// Values are passed on unchecked, so a null or empty array reaches the Preferences object
		// as given. Get then treats either as "no stored value".
		preferences.set(key, values);
	}

	/**
	 * <b>Get Method</b> <br>
	 * Get the values of a preference. The stored values are returned if present; otherwise the initial values from the
	 * portlet descriptor; otherwise <code>defs</code>.
	 * 
	 * @param key
	 *            The key for whose values will be returned (cannot be <code>null</code>).
	 * @param defs
	 *            The default values if no value was found for the key. This is the value for "value not found".
	 * @exception PortletPersistenceException
	 *                Unable to fetch the values.
	 */
	public String[] get(String key, String[] defs) throws PortletPersistenceException {
		if (key == null) {
			throw new NullPointerException("PortletPreferences.getValues(key==NULL,defs,preferenceScope){}");
		}
		String[] values = null;
		values = preferences.get(key);
		// An empty stored array counts the same as no stored value. A key set to zero values falls
		// back to the descriptor's initial values instead of returning an empty array.
		if (values == null || values.length == 0) {
			PreferenceDescriptor preferenceDescriptor = portletDescriptor.getPortletPreferenceDescriptor(key);
			if (preferenceDescriptor != null) {
				values = preferenceDescriptor.getValues();
			}
		}
		// The descriptor's values get the same empty check, so defs is returned only when neither
		// source has at least one value. For example, stored {} with descriptor {"a"} gives {"a"},
		// and stored {} with no descriptor for the key gives defs.
		return ((values == null || values.length == 0) ? defs : values);
	}

	/**
	 * <b>Reset Method</b> <br>
	 * Reset a preference's values in the underlying preferences.
	 * 
	 * @param key
	 *            The key to be reset (cannot be <code>null</code>).
	 * @exception PortletPersistenceException
	 *                Problem accessing the preferences.
	 */
	public void reset(String key) throws PortletPersistenceException {
		if (key == null) {
			throw new NullPointerException("PortletPreferences.reset(key==NULL,preferenceScope){}");
		}
		// Only the underlying preferences are touched. If the stored values are cleared, get falls
		// back to the descriptor values again.
		preferences.reset(key);
	}

	/**
	 * <b>GetPreferencesMap Method</b> <br>
	 * Fetch all the preference information in this PortletPreferences object in a <code>Map</code>. The map from the
	 * underlying preferences is completed with the initial values from the portlet descriptor for keys it does not
	 * contain.
	 * 
	 * @return A <code>Map</code> containing the information of all the preferences.
	 * @exception PortletPersistenceException
	 *                Problem accessing the preferences.
	 */
	public Map getPreferencesMap() throws PortletPersistenceException {
		// Fetch the preference values from the Preferences object mapped to this PortletPreferences object.
		Map preferencesMap = preferences.getPreferencesMap();
		/*
		 * Check for those keys that are missing from the map but are defined in the PortletDescriptor. In that case those key-<value[]> should be returned. 
		 */
		Set descriptorKeys = getKeysByDescriptor();
		// The descriptor keys come from a HashSet, so the order is unspecified. Each missing key
		// is put once, so the result does not depend on the order.
		Iterator descriptorKeyIterator = descriptorKeys.iterator();
		while (descriptorKeyIterator.hasNext()) {
			String descriptorKey = (String) descriptorKeyIterator.next();
			// Stored entries take precedence: a key already in the map keeps its stored values
			// even when the descriptor also defines it. Only missing keys are filled in.
			if (descriptorKey != null && !preferencesMap.containsKey(descriptorKey)) {
				PreferenceDescriptor preferenceDescriptor = portletDescriptor.getPortletPreferenceDescriptor(descriptorKey);
				if (preferenceDescriptor != null) {
					String[] values = preferenceDescriptor.getValues();
					// This writes into the map returned by the Preferences object; no separate map
					// is built here.
					preferencesMap.put(descriptorKey, values);
				}
			}
		}
		return preferencesMap;
	}

	/**
	 * <b>Keyset Method</b> <br>
	 * Fetch the names of the preferences defined in the portlet descriptor together with those stored for the
	 * specified <code>PreferenceScope</code>.
	 * 
	 * @param preferenceScope
	 *            The PreferenceScope for the request.
	 * @return Set of String Objects specifying the preferences names.
	 * @exception PortletPersistenceException
	 *                Problem accessing the preferences.
	 */
	public Set keySet(PreferenceScope preferenceScope) throws PortletPersistenceException {
		if (preferenceScope == null) {
			throw new NullPointerException("PortletPreferences.setValues(key,,values,preferenceScope==NULL){}");
		}
		/*
		 * Combine the keys from the descriptor with the keys of the requested scope.
		 */
		Set completeKeySet = getKeysByDescriptor();
		Set scopedKeys = getKeysByScope(preferenceScope);
		// getKeysByDescriptor always builds a new set, so addAll never modifies the set returned
		// by the Preferences object. A key present in both sources appears once.
		completeKeySet.addAll(scopedKeys);
		return completeKeySet;
	}

	/**
	 * Fetch those keys for the specified preference scope
	 */
	private Set getKeysByScope(PreferenceScope preferenceScope) throws PortletPersistenceException {
		// The empty set is what comes back for a scope other than USER or PORTLET, and for PORTLET
		// when there is no parent.
		Set keys = new HashSet();
		if (preferenceScope == null) {
			throw new NullPointerException("PortletPreferences.getKeysByScope(preferenceScope==NULL){}");
		}
		// Scopes are compared by identity. USER reads this object's keys and PORTLET reads the
		// parent's keys.
		if (preferenceScope == PreferenceScope.USER) {
			keys = preferences.keySet();
		} else if (preferenceScope == PreferenceScope.PORTLET) {
			Preferences parent = preferences.getParent();
			if (parent != null) {
				keys = parent.keySet();
			}
		}
		return keys;
	}

	/**
	 * Fetch all the defined names from the PortletDescriptor.
	 */
	private Set getKeysByDescriptor() {
		Set keys = new HashSet();
		// Descriptors without a name are left out, so the returned set never contains null.
		Iterator preferenceDescIterator = portletDescriptor.getPortletPreferenceDescriptors();
		while (preferenceDescIterator.hasNext()) {
			PreferenceDescriptor preferenceDescriptor = (PreferenceDescriptor) preferenceDescIterator.next();
			String keyName = preferenceDescriptor.getName();
			if (keyName != null) {
				keys.add(keyName);
			}
		}
		return keys;
	}

	/**
	 * <b>Save Method</b> <br>
	 * Persist the values currently held in this PortletPreferences object.
	 * 
	 * @exception PortletPersistenceException
	 *                Problem accessing the preferences.
	 */
	public void save() throws PortletPersistenceException {
		preferences.save();
	}
}
