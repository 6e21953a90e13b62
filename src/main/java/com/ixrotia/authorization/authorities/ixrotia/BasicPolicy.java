/*
 * Concrete Policy that binds a policy ID to its owning space through the base constructor.
 */
package com.ixrotia.authorization.authorities.ixrotia;

import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.Policy;

public class BasicPolicy extends Policy {

	protected BasicPolicy(String policyID,AuthorizationSpace space) {
		super(policyID,space);
	}

}
