/*
 * Concrete PermissionDefinition that passes its ID, title and default value straight to the base
 * class.
 */
package com.ixrotia.authorization.authorities.ixrotia;

import com.ixrotia.authorization.PermissionDefinition;

public class BasicPermissionDefinition extends PermissionDefinition  {

	protected BasicPermissionDefinition(String id,String title,boolean defaultVal) {
		super(id,title,defaultVal);
	}

}
