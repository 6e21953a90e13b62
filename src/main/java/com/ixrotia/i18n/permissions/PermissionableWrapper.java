package com.ixrotia.i18n.permissions;

import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.AuthorizationSpaceException;
import com.ixrotia.authorization.Permissionable;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;

/**
 * This class is a simple Permissionable wrapper around an object uid and a locale uid.
 */
public class PermissionableWrapper implements Permissionable {

    private static final LogWrapper LOG = new LogWrapper(PermissionableWrapper.class, "com.ixrotia.i18n.permissions");

    private String objectUID;
    private String localeUID;
    private String uid;

    /**
     * Constructs a new PermissionableWrapper object with the specified values.
     *
     * @param objectUID uid of object that is being wrapped by this object.
     * @param localeUID uid of locale for object we are wrapping.
     */
    public PermissionableWrapper(String objectUID, String localeUID) {
        this.objectUID = objectUID;
        this.localeUID = localeUID;
        // Plain concatenation with no separator. Splitting back works only if the object uid is
        // exactly 32 characters, e.g. 32 characters plus "abc" gives a 35-character uid whose
        // locale part is "abc".
        uid = objectUID + localeUID;
        try {
			// Registration failures are swallowed, so the wrapper is still built but may not be
			// found through the registry.
			UIDRegistry.getInstance().registerUID(this);
		} catch (UIDException e) {
			// registration failures are ignored
		}
    }

    /**
     * Constructs a new PermissionableWrapper object with the specified values.
     *
     * @param uid uid of object that is being wrapped by this object.
     */
    public PermissionableWrapper(String uid) {
        // Unlike the two-argument constructor, this one does not register with UIDRegistry. A null
        // uid throws NullPointerException below.
        this.uid = uid;
        // A uid of 32 characters or fewer leaves objectUID and localeUID null.
        if (uid.length() > 32)  {
        	localeUID = uid.substring(32); // the locale uid follows the 32-character object uid
        	// The suffix starts at index 32 and no later start fits in the string, so this always
        	// yields the first 32 characters.
        	objectUID = uid.substring(0,uid.lastIndexOf(localeUID));
		}

    }
    
    /**
     * Deregister this permissionable wrapper from the UIDRegistry.
     */
    public void deRegister() {
    	try {
			UIDRegistry.getInstance().deregisterUID(this);
		} catch (UIDException e) {
			// deregistration failures are ignored
		}
    }

    /** {@inheritDoc} */
    public String getUID() {
        return uid;
    }

    /** {@inheritDoc} */
    public String getUIDType() {
        // Must match the type listed by PermissionableWrapperManager so uids of this type resolve
        // through that manager.
        return "PermissionWrapper";
    }

    /**
     * Get the uid for the object that we are wrapping.
     */
    public String getObjectUID() {
        return this.objectUID;
    }

    /**
     * Get the uid for the locale that this wrapper is for.
     */
    public String getLocaleUID() {
        return this.localeUID;
    }

    /** {@inheritDoc} */
    public boolean hasEndUserPermissions() {
        return false;
    }

    /**
     * Get the authorization space for this permissionable object.
     */
    public AuthorizationSpace getAuthorizationSpace(String type) throws AuthorizationSpaceException {
        if ((type != null)&&((type.equals("std"))||(type.equals("cst")))) {
            if (type.equals("cst")) {
                throw new AuthorizationSpaceException("permissionable wrappers only have a standard space.");
            }
            AuthorizationSpace as = null;
            AuthorizationManager am = AuthorizationManager.getAuthorizationManager();
            // Failure is logged and null returned, matching LocaleWrapper.
            try {
                as = am.getAuthorizationSpace("language");
            } catch (AuthorizationSpaceException ase) {
                LOG.error("getAuthorizationSpace error=" + ase.getMessage());
                as = null;
            }
            return as;
        }
        throw new IllegalArgumentException("called getAuthorizationSpace(String) with a null or invalid parameter.");
    }

    /**
     * return debug information about this object.
     * @return debug string.
     */
    public String toString() {
        StringBuffer result = new StringBuffer(200);
        result.append("PermissionableWrapper [uid = ").append(uid);
        result.append(", objectUID = ").append(objectUID);
        result.append(", localeUID = ").append(localeUID).append("]");
        return result.toString();
    }

}
