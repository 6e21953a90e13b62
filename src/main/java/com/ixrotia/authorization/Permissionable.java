package com.ixrotia.authorization;

import com.ixrotia.uid.UniquelyIdentifiable;

/**
 * An interface representing a principal's target of authorization transactions.
 * @see AuthorizationSpace
 */
public interface Permissionable extends UniquelyIdentifiable{
    
    /**
     * Returns an {@link AuthorizationSpace} that identifies this Permissionable within the Authorization space.
     * @see AuthorizationManager#getAuthorizationSpace
     */
    public AuthorizationSpace getAuthorizationSpace(String threatName) throws AuthorizationSpaceException;
    
    
    /**
     * @return whether this object has special interaction in end-user-facing
     * Authorization screens. 
     */
    public boolean hasEndUserPermissions();
    
}
