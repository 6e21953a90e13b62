/*
 * Binds one AuthorizationManager, the system authorization context and one authorization space,
 * then offers checks, grants and revokes keyed by a permission ID or a Policy. reset must succeed
 * first, because each operation throws IllegalStateException while isValid is false. Permission
 * IDs are resolved through the space on every call. An AuthorizationException from the space or
 * the manager is logged and turned into a false result instead of being thrown.
 */
package com.ixrotia.common.website;

import com.ixrotia.authorization.AuthorizationContext;
import com.ixrotia.authorization.AuthorizationException;
import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.Permission;
import com.ixrotia.authorization.Permissionable;
import com.ixrotia.authorization.Policy;
import com.ixrotia.authorization.Principal;
import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.entity.ChildEntity;
import com.ixrotia.entity.Entity;
import com.ixrotia.site.Site;
import com.garderen.portal.log.LogWrapper;

public class AuthorizationWrapper {
    
	private static final LogWrapper LOG = new LogWrapper(AuthorizationWrapper.class, "com.ixrotia.common.website");
	
	protected AuthorizationManager authMgr;
    protected AuthorizationContext authContext;
    protected AuthorizationSpace authSpace;
    
    /**
     * Set false at the start of reset and true only after the manager and the space are both
     * obtained.
     */
    boolean isValid;
	
	
	public AuthorizationWrapper(Site currentSite, String context, String authSpaceID) {
		reset(currentSite, context, authSpaceID);
	}
    
	
	public void reset(Site currentSite, String context, String authSpaceID) {
		// Cleared first, so if a lookup fails the wrapper stays unusable even though it held
		// values from an earlier reset.
		isValid = false;
		try {
		    authMgr = AuthorizationManager.getAuthorizationManager();
		    
		    // The context is fixed to the system context for every later call.
		    authContext = AuthorizationDictionary.SYSTEM_CONTEXT;
		    authSpace = authMgr.getAuthorizationSpace(authSpaceID);
		    
		    isValid = true;
		} catch(Exception e) {
			// Any failure, checked or not, becomes an IllegalStateException that carries only the
			// message, so the constructor throws too.
			throw new IllegalStateException("AuthorizationWrapper.reset: Unable to reset state: "+e.getMessage());
		}
	}
    
    
    public boolean isAuthorized(Permissionable permissionable, Principal principal, String permissionID) {
        // Defaults to letting system admin status grant access.
        return isAuthorized(permissionable, principal, permissionID, false);
	}
	
	
	public boolean isAuthorized(Permissionable permissionable, Principal principal, String permissionID, boolean ignoreAdminStatus) {
        if(!isValid) throw new IllegalStateException("AuthorizationWrapper.isAuthorized: wrapper state is invalid; cannot check authorization.");
		
        boolean isAuthorized = false;
        
        // check for system admin user
        if(!ignoreAdminStatus && principal instanceof ChildEntity) {
            isAuthorized = EntityUtils.isSystemAdminUser((Entity)principal);
        }
        
        // A false admin result, or no admin test, falls through to the permission check. An
        // AuthorizationException leaves the result false, so errors deny access.
        if(!isAuthorized) {
    		try {
                Permission perm = authSpace.getPermissionByID(permissionID);
                isAuthorized = authMgr.isAuthorized(permissionable, principal, perm, authContext);
            } catch(AuthorizationException e) {
                LOG.error("AuthorizationWrapper.isAuthorized: Unable to check authorization.", e);
            }
        }
		
		return isAuthorized;
	}
	
	
	public boolean grant(Permissionable permissionable, Principal grantee, String permissionID) {
        if(!isValid) throw new IllegalStateException("AuthorizationWrapper.grant: wrapper state is invalid; cannot grant permission.");
		// Returns true unless the lookup or the grant throws AuthorizationException; other
		// exceptions propagate.
		boolean success = true;
		try {
            Permission perm = authSpace.getPermissionByID(permissionID);
            authMgr.grant(permissionable, grantee, perm, authContext);
		} catch(AuthorizationException e) {
            LOG.error("AuthorizationWrapper.grant: Unable to grant permission.", e);
            success = false;
        }
		return success;
	}
	
	
	/**
	 * Same as the permission-ID grant, but hands the Policy straight to the manager with no lookup
	 * in the space.
	 */
	public boolean grant(Permissionable permissionable, Principal grantee, Policy policy) {
        if(!isValid) throw new IllegalStateException("AuthorizationWrapper.grant: wrapper state is invalid; cannot grant policy.");
		boolean success = true;
        try {
            authMgr.grant(permissionable, grantee, policy, authContext);
        } catch(AuthorizationException e) {
            LOG.error("AuthorizationWrapper.grant: Unable to grant policy.", e);
            success = false;
        }
		return success;
	}
	
	
	/**
	 * Mirrors grant: resolves the ID, revokes it in the system context and returns false only on
	 * AuthorizationException.
	 */
	public boolean revoke(Permissionable permissionable, Principal grantee, String permissionID) {
        if(!isValid) throw new IllegalStateException("AuthorizationWrapper.revoke: wrapper state is invalid; cannot revoke permission.");
		boolean success = true;
        try { 
            Permission perm = authSpace.getPermissionByID(permissionID);
            authMgr.revoke(permissionable, grantee, perm, authContext);
        } catch(AuthorizationException e) {
            LOG.error("AuthorizationWrapper.revoke: Unable to revoke permission.", e);
            success = false;
        }
		return success;
	}
	
	
	public boolean revoke(Permissionable permissionable, Principal grantee, Policy policy) {
		if(!isValid) throw new IllegalStateException("AuthorizationWrapper.revoke: wrapper state is invalid; cannot revoke policy.");
		boolean success = true;
        try {
            authMgr.revoke(permissionable, grantee, policy, authContext);
        } catch(AuthorizationException e) {
            LOG.error("AuthorizationWrapper.revoke: Unable to revoke policy.", e);
            success = false;
        }
		return success;
	}
	
	
	public boolean isValid() {
		return isValid;
	}
	
	
	/**
	 * These getters return the same instances the wrapper itself uses, as last assigned by reset.
	 */
	public AuthorizationManager getAuthorizationManagerInstance() {
        return authMgr;
    }
    
    
    public AuthorizationContext getAuthorizationContextInstance() {
        return authContext;
    }
    
    
    public AuthorizationSpace getAuthorizationSpaceInstance() {
        return authSpace;
    }
    
}
