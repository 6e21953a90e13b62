/*
 * Permission check configured from a map of arguments: it keeps an authorization context and an
 * array of permission IDs, then asks AuthorizationUtils whether a principal holds them on a
 * permissionable object. The constructor requires the context and merges the single-ID and array
 * keys into one private array.
 */
package com.ixrotia.common.listgenerator.filter;

import com.ixrotia.authorization.AuthorizationContext;
import com.ixrotia.authorization.Permissionable;
import com.ixrotia.authorization.Principal;
import com.ixrotia.common.website.AuthorizationUtils;
import com.garderen.portal.log.LogWrapper;

import java.util.Map;

public class GenericPermissionFilter implements PermissionFilter {
    private static final LogWrapper LOG;
    public static final String AUTH_CONTEXT = "generic_permission_filter_auth_context";
    public static final String AUTH_SPACE = "generic_permission_filter_auth_space";
    public static final String PERM_ID = "generic_permission_filter_perm_id";
    public static final String PERM_IDS_ARRAY = "generic_permission_filter_perm_ids_array";
    protected AuthorizationContext ctx;
    protected String[] permissionIDs;

    public GenericPermissionFilter(Map filterArgs) {
        // A missing context raises IllegalArgumentException, and a value that is not an
        // AuthorizationContext fails the cast.
        this.ctx = (AuthorizationContext) filterArgs.get(AUTH_CONTEXT);
        if (this.ctx == null) {
            throw new IllegalArgumentException("GenericPermissionFilter.GenericPermissionFilter: no AUTH_CONTEXT value found in filterArgs.");
        }
        String permID = (String) filterArgs.get(PERM_ID);
        String[] permIDs = (String[]) filterArgs.get(PERM_IDS_ARRAY);
        // Four cases follow: array only, single ID only, neither (empty array plus a warning), or
        // both.
        if (permIDs == null || permID == null) {
            if (permIDs != null) {
                this.permissionIDs = new String[permIDs.length];
                // The array is copied, so later changes to the caller's array do not alter this
                // filter.
                System.arraycopy(permIDs, 0, this.permissionIDs, 0, permIDs.length);
            } else if (permID != null) {
                this.permissionIDs = new String[]{permID};
            } else {
                this.permissionIDs = new String[0];
                LOG.warning("GenericPermissionFilter.GenericPermissionFilter: filter created without any permission ID Strings in filterArgs; accept() will return true by default.");
            }
        } else {
            // Both present: the array comes first and the single ID is appended, so {read, write}
            // plus admin gives {read, write, admin}.
            this.permissionIDs = new String[(permIDs.length + 1)];
            System.arraycopy(permIDs, 0, this.permissionIDs, 0, permIDs.length);
            this.permissionIDs[permIDs.length] = permID;
        }
    }

    public boolean accept(Permissionable permissionable, Principal principal) {
        // All stored IDs and the context go to AuthorizationUtils in one call, which decides how
        // they combine.
        return AuthorizationUtils.isAuthorized(permissionable, principal, this.ctx, this.permissionIDs);
    }

    static {
        LOG = new LogWrapper(GenericPermissionFilter.class, "com.ixrotia.common.listgenerator.filter");
    }
}
