package com.garderen.portal.portlet.management.internal.implementation.provider.jsr.preferences;

import com.garderen.portal.portlet.management.external.invocationspi.PreferenceScope;

import java.util.HashMap;
import java.util.Map;

/**
 * The PreferenceEntity class is used to create/fetch/delete preferences tied to a particular scope and ID. Preference
 * scopes are defined in the
 * {@link com.garderen.portal.portlet.management.external.invocationspi.PreferenceScope} object, and IDs are defined on
 * a per-scope basis... so for example, a preference scoped against a user might have the user's UID as its ID.
 * <p>
 * Preferences can be tied against more than one scope. In such cases, more then one {@link PreferenceScope}/ID
 * combination would be associated with a single PreferenceEntity instance.
 * 
 */
public final class PreferenceEntity {
	/**
	 * Map of scope->ID combinations.
	 */
	private Map properties;

	/**
	 * Construct an empty PreferenceEntity.
	 */
	public PreferenceEntity() {
		properties = new HashMap();
	}

	/**
	 * Associate an ID with a particular preference scope.
	 * 
	 * @param preferenceScope
	 *            The preference scope (cannot be <code>null</code>).
	 * @param ID
	 *            The associated ID (cannot be <code>null</code>).
	 */
	public void putProperty(PreferenceScope preferenceScope, String ID) {
		if (preferenceScope == null) {
			throw new NullPointerException("PreferenceEntity.add(preferenceScope==NULL,ID){}");
		}
		if (ID == null) {
			throw new NullPointerException("PreferenceEntity.putProperty(preferenceScope,ID==NULL){}");
		}
		// A second call for the same scope replaces the earlier ID, so an entity holds at most one
		// ID per scope.
		properties.put(preferenceScope, ID);
	}

	/**
	 * Get the associated ID for a particular preference scope.
	 * 
	 * @param preferenceScope
	 *            The preference scope (cannot be <code>null</code>).
	 * @return The associated ID, possibly <code>null</code>.
	 */
	public String getProperty(PreferenceScope preferenceScope) {
		if (preferenceScope == null) {
			throw new NullPointerException("PreferenceEntity.getProperty(preferenceScope==NULL){}");
		}
		// Null IDs are rejected by putProperty, so a null result always means no ID was set for
		// this scope.
		return (String) properties.get(preferenceScope);
	}
}
