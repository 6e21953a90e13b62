package com.ixrotia.authorization;

import com.ixrotia.uid.UniquelyIdentifiable;

/**
 * A interface representing an entity, which can be a formal 
 * authorization subject or a group of subjects, that acts under authority
 * in any of one or more authorization transactions.
 */
public interface Principal extends UniquelyIdentifiable{
	  
  /**
   * Returns the entities of which this principal is an immediate member
   * of.
   * @param includeInherited boolean indicating whether inherited groups 
   * should be included in the resulting set.
   */
  public PrincipalSet getParentPrincipals(boolean includeInherited) 
      throws AuthorizationException ;
	
  /**
   * Returns the entities of which this principal is an transitive member
   * of, in other words, it retrieves iteratively until there are
   * no more parent groups to be found.
   * @param includeInherited boolean indicating whether inherited groups 
   * should be included in the resulting set.
   */
  public PrincipalSet getAllParentPrincipals(boolean includeInherited) 
      throws AuthorizationException ;
	
  /**
   * Returns the entities that are immediate members of this principal.
   * @param includeInherited boolean indicating whether inherited groups 
   * should be included in the resulting set.
   */
  public PrincipalSet getChildPrincipals(boolean includeInherited) 
      throws AuthorizationException ;
	
  /**
   * Returns the entities that are transitive members of this principal, 
   * in other words, it retrieves iteratively until there are
   * no more child entities to be found.
   * @param includeInherited boolean indicating whether inherited groups 
   * should be included in the resulting set.
   */
  public PrincipalSet getAllChildPrincipals(boolean includeInherited) 
      throws AuthorizationException ;
  
  /**
   * In some cases, users or groups are identities that represent the system--for
   * instance Principals might represent an anonymous user when they are not logged
   * in, or a group to which all real users are added. If an object is a "system 
   * principal," it is not a real user or group, and shouldn't be considered for operations
   * like granting permissions.
   * @return whether this principal represents a real user or group.
   */
  public boolean isSystemPrincipal();
  
}
