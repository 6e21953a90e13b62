package com.ixrotia.common.listgenerator.filter;

import com.ixrotia.authorization.Permissionable;
import com.ixrotia.authorization.Principal;

/**
 * A PermissionFilter may be used to filter lists as an alternative to permission Pre-optimizations.
 * 
 * @see com.ixrotia.common.listgenerator.filter.PermissionFilterFactory
 */
public interface PermissionFilter {
    /**
     * @param permissionable
     *            the subject of our current comparison.
     * @param principal
     *            the context under which we test permissions.
     * 
     * @return true if specified permissionable passes filter criteria.
     */
    boolean accept(Permissionable permissionable, Principal principal);
}
