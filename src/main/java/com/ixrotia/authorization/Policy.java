package com.ixrotia.authorization;

/**
 * An abstract class representing a security policy. 
 * The policy itself is a collection of permissions. 
 * It does not make sense to have a policy that is not 
 * a collection of something.
 * 
 */
public abstract class Policy extends PermissionCollection{

	private String policyID = null;
	private AuthorizationSpace space = null;

	protected Policy(String pid, AuthorizationSpace sp){

		policyID = pid;
		space = sp;

	}

	/**
	 * @return The id that uniquely identifies this policy object,
	 * not the name or dictionary key.
	 */
	public String getID(){

		return policyID;

	}

	/**
	 * The specified permission will be added to this policy
	 * if it isn't already a member.
	 */
	boolean add(Permission p){
		boolean result = false;
		if (p != null) {
			// Null and already-contained permissions return false without reaching the parent
			// collection, so the result is true only when the parent reports the addition.
			if (!contains(p)) {
				result = super.addPermission(p);
			} else {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * The specified permission will be removed from this policy.
	 */
	boolean remove(Permission p){
		boolean result = false;
		if (p != null) {
			// Null is rejected here. Otherwise the outcome is whatever the parent collection
			// reports.
			result = super.removePermission(p);
		} else {
			result = false;
		}
		return result;
	}

}
