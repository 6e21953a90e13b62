/*
 * Represents a portal group as a Lookup code and description pair.
 */
package com.nortafen.hef.portal;

import com.nortafen.hef.shared.Lookup;

public class Group extends Lookup {
	
public Group() {
		super();
	}

public Group(String code, String description) {
		super(code, description);
}

}
