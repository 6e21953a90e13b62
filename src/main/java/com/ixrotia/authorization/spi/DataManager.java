/*
 * Declares the storage contract for authorization data: granting and revoking permissions that a
 * principal holds on a permissionable within an authorization context; checking sets of principals
 * against sets of resources; listing permissions, permitted principals, permitted resources and
 * contexts; and removing a principal, a context or a permissionable. Every method can throw
 * AuthorizationDataException. Several queries come in pairs, one returning typed sets such as
 * PrincipalSet or PermissionableSet and one returning a raw Set of identifiers. Mutating methods
 * return a raw Set whose element type the interface leaves open.
 */
package com.ixrotia.authorization.spi;

import com.ixrotia.authorization.AuthorizationContext;
import com.ixrotia.authorization.AuthorizationContextSet;
import com.ixrotia.authorization.Permission;
import com.ixrotia.authorization.PermissionCollection;
import com.ixrotia.authorization.PermissionList;
import com.ixrotia.authorization.Permissionable;
import com.ixrotia.authorization.PermissionableSet;
import com.ixrotia.authorization.Principal;
import com.ixrotia.authorization.PrincipalSet;

import java.util.Collection;
import java.util.Set;

public interface DataManager
{
    /**
     * Returns a raw Set; the element type is not fixed here, so callers must agree on it with the
     * implementation.
     */
    public abstract Set grant(Permissionable permissionable, Principal principal, PermissionCollection permissions, AuthorizationContext context)
        throws AuthorizationDataException;

    public abstract Set revoke(Permissionable permissionable, Principal principal, PermissionCollection permissions, AuthorizationContext context)
        throws AuthorizationDataException;

    /**
     * Unlike the overload above, this takes no principal or permissions, only the permissionable
     * and the context.
     */
    public abstract Set revoke(Permissionable permissionable, AuthorizationContext context)
        throws AuthorizationDataException;

    /**
     * Both the resources and the principals are passed as sets, so one call checks a group at
     * once.
     */
    public abstract boolean isAuthorized(PermissionableSet permissionables, PrincipalSet principals, PermissionCollection permissions, AuthorizationContext context)
        throws AuthorizationDataException;

    public abstract PermissionList listPermissions(Permissionable permissionable, PrincipalSet principals, AuthorizationContext context)
        throws AuthorizationDataException;

    /**
     * Returns a raw Collection rather than a PermissionList, scoped only by the context.
     */
    public abstract Collection listPermissionsInContext(AuthorizationContext context)
        throws AuthorizationDataException;

    public abstract PrincipalSet listPermittedPrincipals(Permissionable permissionable, PermissionCollection permissions, AuthorizationContext context)
        throws AuthorizationDataException;

    /**
     * Identifier-returning counterpart of the typed query above, with the same arguments.
     */
    public abstract Set listPermittedPrincipalIDs(Permissionable permissionable, PermissionCollection permissions, AuthorizationContext context)
        throws AuthorizationDataException;

    /**
     * Without a PermissionCollection argument, the permissions are not narrowed by the caller.
     */
    public abstract PrincipalSet listPermittedPrincipals(Permissionable permissionable, AuthorizationContext context)
        throws AuthorizationDataException;

    public abstract PermissionableSet listPermittedResources(PrincipalSet principals, PermissionCollection permissions, AuthorizationContext context)
        throws AuthorizationDataException;

    public abstract Set listPermittedResourceIDs(PrincipalSet principals, PermissionCollection permissions, AuthorizationContext context)
        throws AuthorizationDataException;

    public abstract PermissionableSet listPermittedResources(PrincipalSet principals, AuthorizationContext context)
        throws AuthorizationDataException;

    /**
     * Takes no context, since the contexts themselves are the result.
     */
    public abstract AuthorizationContextSet listAuthorizationContexts(Permissionable permissionable, Permission permission)
        throws AuthorizationDataException;
    
    /**
     * Same query keyed by a String identifier instead of a Permissionable object.
     */
    public abstract AuthorizationContextSet listAuthorizationContexts(String permissionableID, Permission permission)
        throws AuthorizationDataException;

    public abstract Set listAuthorizationContextIDs(Permissionable permissionable, Permission permission)
        throws AuthorizationDataException;
    
    /**
     * The three remove overloads are chosen at compile time by the argument's static type.
     */
    public abstract Set remove(Principal permissionablePrincipal)
        throws AuthorizationDataException;

    public abstract Set remove(AuthorizationContext authorizationContext)
        throws AuthorizationDataException;

    public abstract Set remove(Permissionable permission)
        throws AuthorizationDataException;
}
