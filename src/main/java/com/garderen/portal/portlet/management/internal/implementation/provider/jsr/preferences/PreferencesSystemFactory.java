package com.garderen.portal.portlet.management.internal.implementation.provider.jsr.preferences;

import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.internal.implementation.provider.jsr.preferences.implementation.PreferenceManagementSystem;
import com.garderen.portal.portlet.management.internal.implementation.provider.jsr.preferences.implementation.sql.SQLPreferencesSystem;

/**
 * Factory to retrieve the implementation of the {@link PreferencesSystem}.
 */
public final class PreferencesSystemFactory {
	/**
	 * The logger instance.
	 */
	private static final LogWrapper LOG = new LogWrapper(PreferencesSystemFactory.cachedClass == null ? (PreferencesSystemFactory.cachedClass = classForName("com.garderen.portal.portlet.management.internal.implementation.provider.jsr.preferences.PreferencesSystemFactory")) : PreferencesSystemFactory.cachedClass, "com.garderen.portal.portlet.management.internal.implementation.provider.jsr.preferences");

	/**
	 * Holds the instance of the PreferencesSystem that was configured.
	 */
	private PreferencesSystem preferencesSystem;
	/**
	 * The cached instance of the singleton factory.
	 */
	private static final PreferencesSystemFactory singletonInstance = new PreferencesSystemFactory();
	/**
	 * Cached class object used for the logger.
	 */
	static Class cachedClass;

	/**
	 * This factory class is used to return an instance of the implementation for the <code>PreferencesSystem</code>.
	 * The <code>SQLPreferencesSystem</code> is used.
	 */
	private PreferencesSystemFactory() {
		// Currently there is just the SQLPreferencesSystem so use that.
		preferencesSystem = SQLPreferencesSystem.getInstance();
		// Initialize the PreferenceManagementSystem with the preferencesSystem.
		PreferenceManagementSystem.initialize(preferencesSystem);
	}

	/**
	 * Get the singleton instance of the factory.
	 */
	public static PreferencesSystemFactory getInstance() {
		// The singleton is built during class initialization. The SQL system is obtained and
		// PreferenceManagementSystem is initialized on first use of this class, before any caller
		// gets the instance.
		return singletonInstance;
	}

	/**
	 * Get the <code>PreferencesSystem</code> that was instantiated by the factory.
	 */
	public PreferencesSystem getPreferencesSystem() {
		// Every caller gets the same instance, fixed when the factory was constructed.
		return preferencesSystem;
	}

	/**
	 * The checked ClassNotFoundException is turned into an Error so this can run inside a static
	 * field initializer, which cannot throw checked exceptions.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Only the message of the original exception is carried over.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
