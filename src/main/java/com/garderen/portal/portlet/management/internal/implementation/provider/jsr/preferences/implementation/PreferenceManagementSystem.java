package com.garderen.portal.portlet.management.internal.implementation.provider.jsr.preferences.implementation;

import com.ixrotia.uid.internal.UIDRegistrationEvent;
import com.ixrotia.uid.internal.UIDRegistrationListener;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.invocationspi.PreferenceScope;
import com.garderen.portal.portlet.management.internal.implementation.provider.jsr.preferences.PreferenceEntity;
import com.garderen.portal.portlet.management.internal.implementation.provider.jsr.preferences.PreferencesSystem;

/**
 * PreferenceManagementSystem holds the PreferencesSystem and deletes a user's preferences when the user is
 * deregistered.
 * 
 */
public class PreferenceManagementSystem {
	/**
	 * The logger instance.
	 */
	private static final LogWrapper LOG = new LogWrapper(PreferenceManagementSystem.cachedClass == null ? (PreferenceManagementSystem.cachedClass = classForName("com.garderen.portal.portlet.management.internal.implementation.provider.jsr.preferences.implementation.PreferenceManagementSystem")) : PreferenceManagementSystem.cachedClass, "com.garderen.portal.portlet.management.internal.implementation.provider.jsr.preferences.implementation");

	/**
	 * This is set once by the first initialize call and never cleared. The deregistration listener
	 * deletes through it.
	 */
	private static volatile PreferencesSystem preferencesSystem;
	/**
	 * Cached class object used for the logger.
	 */
	static Class cachedClass;

	/**
	 * On the first call, registers the listener for user deregistration and stores the given preferences system.
	 * Later calls have no effect.
	 */
	public static synchronized void initialize(PreferencesSystem passedPreferencesSystem) {
		// A null argument is rejected even on calls after the first one, which otherwise have no
		// effect.
		if (passedPreferencesSystem == null) {
			throw new NullPointerException("PreferenceManagementSystem.initialize(preferencesSystem){}");
		}
		// Only the first call registers the listener and stores the system. Later calls, even with
		// a different system, change nothing, so each deregistration triggers a single delete.
		if (preferencesSystem == null) {
			preferencesSystem = passedPreferencesSystem;
			// register the listener to delete user preferences when the user is deleted
			PrefrenceEntityLifecycleListener preferenceEntityLifecycleListener = new PrefrenceEntityLifecycleListener();
			UIDRegistry.getInstance().addUIDRegistrationListener("epi:user.standard", preferenceEntityLifecycleListener);
		}
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * <p>
	 * PrefrenceEntityLifecycleListener is used to ensure that when a user object is removed from the portal, the user
	 * preferences stored for that user are also deleted.
	 * </p>
	 */
	public static class PrefrenceEntityLifecycleListener implements UIDRegistrationListener {
		public void uidDeregistered(UIDRegistrationEvent event) {
			// Only events whose UID type matches the type registered in initialize are handled.
			// Other deregistrations are ignored.
			if (event != null && event.getUIDType().equals("epi:user.standard")) {
				String userUID = event.getUID();
				if (userUID != null) {
					try {
						PreferenceEntity preferenceEntity = new PreferenceEntity();
						// The entity carries only the USER scope with the user's UID, so the
						// delete is keyed on that user alone.
						preferenceEntity.putProperty(PreferenceScope.USER, userUID);
						preferencesSystem.deletePreferences(preferenceEntity);
					} catch (PortletPersistenceException ppex) {
						// The failure is logged and not rethrown, so it never leaves this
						// listener.
						LOG.error(ppex);
					}
				}
			}
		}

		/**
		 * New users need no stored preferences. Get falls back to descriptor values until
		 * something is set.
		 */
		public void uidRegistered(UIDRegistrationEvent evt) {
			// no special handling for new users here
		}
	}
}
