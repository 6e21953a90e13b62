package com.ixrotia.i18n.permissions;

import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistry;
import com.ixrotia.uid.internal.UniquelyIdentifiableManager;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * PermissionableWrapperManager is simple singleton-like class that implements
 * UniquelyIdentifiableManager. It is responsible for creating virtual permissionable objects
 * from their uids.
 */
public class PermissionableWrapperManager implements UniquelyIdentifiableManager {

	/**
	 * Both statics are assigned together, once, inside the synchronized getInstance.
	 */
	private static PermissionableWrapperManager manager;
	private static Collection SUPPORTED_UID_TYPES;

	/**
	 * Return an instance of this class.
	 */
	public static synchronized PermissionableWrapperManager getInstance() {

		if (null == manager) {
			manager = new PermissionableWrapperManager();
			// The type list is filled in before the manager is handed to the registry, so it is
			// never null once the manager is reachable there.
			SUPPORTED_UID_TYPES = (Collections.unmodifiableCollection(Arrays.asList(new String[] {"PermissionWrapper"})));
			UIDRegistry registry = UIDRegistry.getInstance();
			registry.registerUIDManager(manager);

		}

		return manager;
	}

	/** {@inheritDoc} */
	public void deleteObjectFromUID(String uid) throws UIDException {
		// permissionable wrappers are not deleted
	}

	/** {@inheritDoc} */
	public UniquelyIdentifiable getObjectFromUID(String uid) throws UIDException {
		// Each call builds a fresh, unregistered wrapper from the uid alone. Object and locale
		// uids are split out only for uids longer than 32 characters.
		return new PermissionableWrapper(uid);
	}

	/** {@inheritDoc} */
	public Collection getSupportedUIDTypes() {
		return SUPPORTED_UID_TYPES;
	}

}
