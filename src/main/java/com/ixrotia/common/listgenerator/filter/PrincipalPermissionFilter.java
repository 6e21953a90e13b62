package com.ixrotia.common.listgenerator.filter;

import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.AuthorizationSpaceException;
import com.ixrotia.authorization.Permissionable;
import com.ixrotia.authorization.Principal;
import com.ixrotia.common.website.ObjectUtils;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.internal.UIDRegistry;
import com.garderen.portal.log.LogWrapper;

/**
 * Intermediate class to abstract the side-effects of the incompatibility of Permissionable filters
 * and UIDFilter.
 */
public class PrincipalPermissionFilter extends AbstractUIDFilter {
    private static final LogWrapper LOG = new LogWrapper(PrincipalPermissionFilter.class,
            "com.ixrotia.common.listgenerator.filter");

    private PermissionFilter filter = null;

    private Principal principal = null;

    /**
     * When true, acceptByUID0 always returns 3, so every element takes the full accept0 path.
     */
    private boolean bypassOptimizations = false;

    /**
     * Constructor.
     * 
     * @param p_filter
     *            the inner-filter.
     * @param p_principal
     *            the principal (context) under which to execute.
     */
    public PrincipalPermissionFilter(PermissionFilter p_filter, Principal p_principal) {
        // forward, by default, not to bypass optimizer.
        this(p_filter, p_principal, false);
    }

    /**
     * Constructor.
     * 
     * @param p_filter
     *            the inner-filter.
     * @param p_principal
     *            the principal (context) under which to execute.
     * @param bypassOptimizations
     *            TRUE to avoid any lightning-mode short-circuits.
     */
    public PrincipalPermissionFilter(PermissionFilter p_filter, Principal p_principal,
            boolean bypassOptimizations) {
        this.filter = p_filter;
        this.principal = p_principal;
        this.bypassOptimizations = bypassOptimizations;
    }

    /**
     * Access the inner permission filter associated with this filter.
     * 
     * @return the inner-filter.
     */
    public PermissionFilter getPermissionFilter() {
        return this.filter;
    }

    /**
     * Access the principal associated with this filter.
     * 
     * @return the principal (context) under which to execute.
     */
    public Principal getPrincipal() {
        return this.principal;
    }

    /**
     * @see com.ixrotia.common.listgenerator.filter.AbstractUIDFilter#accept0(java.lang.Object)
     */
    protected boolean accept0(Object o) {
        // Null and non-Permissionable objects are rejected here. PermissionFilterFactory.filter
        // keeps such objects instead.
        if (o instanceof Permissionable) {
            return this.filter.accept((Permissionable) o, principal);
        } else
            return false;
    }

    /**
     * @see com.ixrotia.common.listgenerator.filter.AbstractUIDFilter#acceptByUID0(java.lang.String)
     */
    protected byte acceptByUID0(String uid) {
        // If configured to not be lightning optimized,
        // skip and defer to the full-blown behavior
        // always:
        if (this.bypassOptimizations) {
            // Codes used by this method: 1 shows, 2 ignores, 3 defers to the full check.
            return 3; // defer
        }

        // user internal API to reverse-engineer the correct space type:
        String uidType = null;
        try {
            // A UIDException is swallowed, so a UID whose type cannot be read defers and does not
            // fail.
            uidType = UIDRegistry.getInstance().getTypeFromUID(uid);
        } catch (UIDException uide) {
        }

        if (uidType == null) { // unresolvable
            return 3; // defer
        }

        // final optimization, permission check:

        AuthorizationSpace innerSpace = ObjectUtils.getAuthorizationSpaceForUIDType(uidType);
        // A UID type with no authorization space defers and is not rejected.
        if (innerSpace == null) {
            return 3; // defer
        }
        Permissionable lite = new LitePermissionable(uid, uidType, innerSpace);

        // The lite object is always Permissionable, so only the inner filter decides between 1 and
        // 2.
        if (this.accept0(lite)) {
            return 1; // show
        } else {
            return 2; // ignore
        }
    }

    /**
     * Quick 'lite' Permissionable implementation.
     */
    private static class LitePermissionable implements Permissionable {
        private String uid;

        private String uidType;

        private AuthorizationSpace innerSpace;

        /**
         * Constructor.
         * 
         * @param uid
         *            the UID.
         * @param type
         *            the UID type.
         * @param space
         *            the inner space.
         */
        LitePermissionable(String uid, String type, AuthorizationSpace space) {
            this.uid = uid;
            this.uidType = type;
            this.innerSpace = space;
        }

        /**
         * @see com.ixrotia.authorization.Permissionable#getUID()
         */
        public String getUID() {
            return this.uid;
        }

        /**
         * @see com.ixrotia.authorization.Permissionable#getUIDType()
         */
        public String getUIDType() {
            return this.uidType;
        }

        /**
         * @see com.ixrotia.authorization.Permissionable#hasEndUserPermissions()
         */
        public boolean hasEndUserPermissions() {
            // Always false for the lite object.
            return false;
        }

        /**
         * @see com.ixrotia.authorization.Permissionable#getAuthorizationSpace(java.lang.String)
         */
        public AuthorizationSpace getAuthorizationSpace(String spaceType)
                throws AuthorizationSpaceException {
            AuthorizationSpace result = null;
            // "std" returns the inner space, and "cst" throws the checked
            // AuthorizationSpaceException. A null or any other value throws the unchecked
            // IllegalArgumentException.
            if (spaceType != null &&
                    (spaceType.equals("std") || spaceType
                            .equals("cst"))) {

                if (spaceType.equals("cst")) {
                    throw new AuthorizationSpaceException("lite implementation only supports a " +
                            "standard space.");
                }

                return this.innerSpace;
            } else {
                throw new IllegalArgumentException("called getAuthorizationSpace(String) " +
                        "with a null or invalid parameter.");
            }
        }
    }
}
