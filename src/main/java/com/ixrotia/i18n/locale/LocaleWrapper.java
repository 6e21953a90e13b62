package com.ixrotia.i18n.locale;

import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.AuthorizationSpaceException;
import com.ixrotia.authorization.Permissionable;
import com.garderen.portal.log.LogWrapper;

import java.util.Locale;

/**
 * LocaleWrapper is a simple wrapper around a Locale object so that permissions
 * can be accessed via the AuthorizationSpace.
 */
public class LocaleWrapper implements Permissionable {

    private static final LogWrapper LOG = new LogWrapper(LocaleWrapper.class, "com.ixrotia.i18n.locale");

    private Locale locale;
    private String uid;

    /**
     * Constructs a new LocaleWrapper object with the specified values.
     *
     * @param uid uid of locale.
     * @param locale locale object being wrapped up.
     */
    protected LocaleWrapper(String uid, Locale locale) {
        this.uid = uid;
        this.locale = locale;
    }

    /** {@inheritDoc} */
    public String getUID() {
        return uid;
    }

    /** {@inheritDoc} */
    public String getUIDType() {
        // The same type string is used for every locale wrapper, whatever locale it holds.
        return "Languages";
    }

    /** {@inheritDoc} */
    public boolean hasEndUserPermissions() {
        return false;
    }

    /** {@inheritDoc} */
    public AuthorizationSpace getAuthorizationSpace(String type) throws AuthorizationSpaceException {
        // Only "std" and "cst" are recognised. "cst" gets a checked exception; null or anything
        // else gets an unchecked IllegalArgumentException.
        if ((type != null)&&((type.equals("std"))||(type.equals("cst")))) {
            if (type.equals("cst")) {
                throw new AuthorizationSpaceException("locale wrappers only have a standard space.");
            }
            AuthorizationSpace as = null;
            // Every wrapper resolves to the one "language" space, regardless of its locale.
            AuthorizationManager am = AuthorizationManager.getAuthorizationManager();
            // A lookup failure is logged and reported as a null return rather than thrown, so
            // callers must handle null.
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
     * Get the locale that is currently being wrapped by this object.
     */
    public Locale getLocale() {
        return this.locale;
    }

}
