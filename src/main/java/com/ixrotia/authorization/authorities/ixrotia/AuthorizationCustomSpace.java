/*
 * Permission space of type "cst" built from a caller-supplied list of definitions. The constructor
 * copies every definition into the base class. createPermission accepts only IDs that have a
 * definition, while createPolicy accepts any non-null ID. Category lookups always fail.
 * replacePermissionDefinitions hands the new list to the base class's
 * replacePermissionDefinitions0.
 */
package com.ixrotia.authorization.authorities.ixrotia;

import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.AuthorizationSpaceException;
import com.ixrotia.authorization.Permission;
import com.ixrotia.authorization.PermissionDefinition;
import com.ixrotia.authorization.PermissionDefinitionList;
import com.ixrotia.authorization.Policy;

import java.util.Iterator;

public class AuthorizationCustomSpace extends AuthorizationSpace {
	
	
	/**
	 * User defined space
	 *  
	 * @param ID space ID
	 * @param definitions
	 */
	protected AuthorizationCustomSpace(String ID, PermissionDefinitionList definitions) {
		super(ID);
		// A null list is rejected through the base-class assertion before iteration starts.
		assertion(definitions != null,"cannot instantiate a custom space with a null PermisisonDefinitionList");
		Iterator permissionIter = definitions.iterator();
		
		while (permissionIter.hasNext()) {
			PermissionDefinition pd = (PermissionDefinition)(permissionIter.next());
			super.addPermissionDefinition(pd);
		}
		
	}

	/**
	 * Any category ID, even null, yields an AuthorizationSpaceException that wraps an
	 * UnsupportedOperationException.
	 */
	protected PermissionDefinitionList createDefinitionsByCategory(String categoryID) throws AuthorizationSpaceException {
		// This class does not implement categories
		throw new AuthorizationSpaceException(new UnsupportedOperationException("this operation is not supported for a user defined Authorization Space"));
	}

	public String getType() {
		// This type becomes the first segment of a BasicPermission's fully qualified ID, as in
		// "cst:spaceID:permID".
		return "cst";
	}

	protected Policy createPolicy(String policyID) {
		if (policyID == null)
			throw new IllegalArgumentException("cannot get Policy for a null ID in getConcretePolicy(String).");
		return new BasicPolicy(policyID,this);
	}

	/**
	 * A null ID and an unknown ID both raise AuthorizationSpaceException here, whereas the
	 * standard space throws IllegalArgumentException for null.
	 */
	protected Permission createPermission(String permissionID) throws AuthorizationSpaceException {
		if (permissionID == null) 
			throw new AuthorizationSpaceException("cannot get Permission for a null ID in getConcretePermission(String)");
		if (getDefinitionByID(permissionID) == null)
			throw new AuthorizationSpaceException("permission with ID = " + permissionID + "does not exist in space: " + getID());
		return new BasicPermission(permissionID,this);
	}


	/**
	 * @see com.ixrotia.authorization.AuthorizationSpace#replacePermissionDefinitions(com.ixrotia.authorization.PermissionDefinitionList)
	 */
	public void replacePermissionDefinitions(PermissionDefinitionList permissionDefs) throws AuthorizationSpaceException {
		super.replacePermissionDefinitions0(permissionDefs);
	}
}
