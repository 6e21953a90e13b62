/*
 * Permission whose fully qualified ID joins the space type, the space ID and the permission ID
 * with colons.
 */
package com.ixrotia.authorization.authorities.ixrotia;

import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.Permission;

public class BasicPermission extends Permission {
	static final int MAX_PERMISSION_LENGTH = 255;
	static final int NUM_SEPARATORS = 2;
	
	private final static char PERMISSION_SEPARATOR = ':';
	
	protected BasicPermission(String permissionID,AuthorizationSpace space) {
		super(permissionID,space);
	}

	/**
	 *  Returns the permission ID qualified as type:space:permission.
	 */
	public String getFullyQualifiedID() {
		// The 128 is only an initial capacity; longer IDs grow the buffer. For example, type
		// "std", space "page" and permission "view" give "std:page:view".
		StringBuffer qualifiedID = new StringBuffer(128);
		qualifiedID.append(space.getType());
		qualifiedID.append(PERMISSION_SEPARATOR);
		qualifiedID.append(space.getID());
		qualifiedID.append(PERMISSION_SEPARATOR);
		qualifiedID.append(permissionID);
		return qualifiedID.toString();
	}

}
