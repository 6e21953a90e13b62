/*
 * Declares the transaction-level query contract for authorization. Its read methods match
 * DataManager's queries but throw AuthorizationTransactionException. It defines no grant, revoke
 * or remove operations. Two nested interfaces support it: TransactionKey, a Serializable marker,
 * and TransactionValue, a put/get holder for arbitrary objects. invalidateKey accepts a
 * TransactionKey.
 */
package com.ixrotia.authorization.spi;

import com.ixrotia.authorization.AuthorizationContext;
import com.ixrotia.authorization.PermissionCollection;
import com.ixrotia.authorization.PermissionList;
import com.ixrotia.authorization.Permissionable;
import com.ixrotia.authorization.PermissionableSet;
import com.ixrotia.authorization.PrincipalSet;

import java.io.Serializable;
import java.util.Set;

public interface TransactionManager
{

    /**
     * Marker type with no methods; extending Serializable lets keys be serialized.
     */
    public static interface TransactionKey
        extends Serializable
    {
    }

    /**
     * Untyped key-value holder; keys and values are plain Objects, so callers cast on get.
     */
    public static interface TransactionValue
    {

        public abstract void put(Object key, Object value);

        public abstract Object get(Object key);
    }


    public abstract boolean isAuthorized(PermissionableSet resources, PrincipalSet grantees, PermissionCollection permissions, AuthorizationContext context)
        throws AuthorizationTransactionException;

    public abstract PermissionList listPermissions(Permissionable permissionable, PrincipalSet grantees, AuthorizationContext context)
        throws AuthorizationTransactionException;

    public abstract PrincipalSet listPermittedPrincipals(Permissionable permissionable, PermissionCollection permissions, AuthorizationContext context)
        throws AuthorizationTransactionException;

    public abstract Set listPermittedPrincipalIDs(Permissionable permissionable, PermissionCollection permissions, AuthorizationContext context)
        throws AuthorizationTransactionException;

    public abstract PrincipalSet listPermittedPrincipals(Permissionable permissionable, AuthorizationContext context)
        throws AuthorizationTransactionException;

    public abstract PermissionableSet listPermittedResources(PrincipalSet grantees, PermissionCollection permissions, AuthorizationContext context)
        throws AuthorizationTransactionException;

    public abstract Set listPermittedResourceIDs(PrincipalSet grantees, PermissionCollection permissions, AuthorizationContext context)
        throws AuthorizationTransactionException;

    /**
     * Declares no checked exception, unlike every query method above.
     */
    public abstract void invalidateKey(TransactionKey key);
}
