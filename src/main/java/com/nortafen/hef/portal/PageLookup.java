package com.nortafen.hef.portal;

import com.nortafen.hef.shared.Lookup;

/**
 * PageLookup defines the information contained in a lookup
 * command.  Each lookup has the following
 * attributes:
 *  <ol>
 *		<li> 
 *			code.
 *		<li> description.
 *	</ol>
 */
public class PageLookup extends Lookup {

    /** Base constructor */
    public PageLookup() {
    }

    /**
    * This constructor to fetch the two parameter code and description
    * @param code code of Lookup
    * @param description description of Lookup
    */
	public PageLookup(String code, java.lang.String description) {
		// Code and description go unchanged to Lookup; this class adds no state of its own.
		super(code, description);
	}
}
