/*
 * Permission space of type "std" whose definitions, categories and policies are filled in through
 * package-private add methods. Categories and policies live in base-class maps keyed by name, each
 * holding a list of definition IDs. createDefinitionsByCategory turns a category's ID list back
 * into definitions. createPermission and createPolicy build Basic objects, the first only for IDs
 * that have a definition.
 */
package com.ixrotia.authorization.authorities.ixrotia;

import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.AuthorizationSpaceException;
import com.ixrotia.authorization.Permission;
import com.ixrotia.authorization.PermissionDefinition;
import com.ixrotia.authorization.PermissionDefinitionList;
import com.ixrotia.authorization.Policy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AuthorizationStandardSpace extends AuthorizationSpace {

	protected AuthorizationStandardSpace(String ID) {
		super(ID);
	}

	protected PermissionDefinitionList createDefinitionsByCategory(String categoryID) throws AuthorizationSpaceException {
		if (categoryID == null)
			throw new IllegalArgumentException("getCategoryByName(String) called with null argument");
		// The category map holds definition IDs, not definitions; an unknown category raises
		// AuthorizationSpaceException.
		List defIDList = (List)super.getCategoryStorage().get(categoryID);
		if (defIDList == null)
			throw new AuthorizationSpaceException("permission category with ID=" + categoryID + "does not exist in space: " + super.getID());
		PermissionDefinitionList defList = new PermissionDefinitionList();
		Iterator defIDItr = defIDList.iterator();
		while (defIDItr.hasNext()) {
			String definitionID = (String)defIDItr.next();
			// Definitions are resolved in stored order, so the result keeps the order in which
			// addToCategory added them.
			PermissionDefinition def = this.getDefinitionByID(definitionID);
			defList.add(def);
		}
		return defList;
	}

	public String getType() {
		return "std";
	}

	protected Policy createPolicy(String ID) {
		if (ID == null)
			throw new IllegalArgumentException("cannot get Policy for a null ID in getConcretePolicy(String).");
		return new BasicPolicy(ID,this);
	}

	/**
	 * A null ID raises IllegalArgumentException and an undefined ID raises
	 * AuthorizationSpaceException.
	 */
	protected Permission createPermission(String ID) throws AuthorizationSpaceException {
		if (ID == null)
			throw new IllegalArgumentException("cannot get Permission for a null ID in getConcretePermission(String).");
		if (super.getDefinitionByID(ID) == null)
			throw new AuthorizationSpaceException("permission definition with ID = " + ID + "does not exist in space: " + getID());
		return new BasicPermission(ID,this);
	}

	/**
	 * Null names are ignored silently. The list is created on first use and appended to
	 * afterwards; duplicates are not filtered, so adding ("p", "view") twice lists "view" twice
	 * under "p".
	 */
	void addToPolicy(String policyName,String permDefName) {
		if ((policyName == null) || (permDefName == null)) return;
		List permList = (List)super.getPolicyStorage().get(policyName);
		if (permList == null) {
			List permissionList = new ArrayList();
			permissionList.add(permDefName);
			super.getPolicyStorage().put(policyName,permissionList);
		}
		else {
			permList.add(permDefName);
			super.getPolicyStorage().put(policyName,permList);
		}
	}

	/**
	 * A null definition is rejected before it reaches the base class.
	 */
	void addDefinition(PermissionDefinition def) {
		if (def == null)
			throw new IllegalArgumentException("PermissionDefinition cannot be null");
		super.addPermissionDefinition(def);
	}

	/**
	 * Same scheme as addToPolicy, applied to the category map that createDefinitionsByCategory
	 * reads.
	 */
	void addToCategory(String categoryName,String permDefName) {
		if ((categoryName == null) || (permDefName == null)) return;
		List permList = (List)super.getCategoryStorage().get(categoryName);
		if (permList == null) {
			List permissionList = new ArrayList();
			permissionList.add(permDefName);
			super.getCategoryStorage().put(categoryName,permissionList);
		}
		else {
			permList.add(permDefName);
			super.getCategoryStorage().put(categoryName,permList);
		}
	}
}
