package com.ixrotia.search.autonomy;

import com.ixrotia.search.generic.GenericCatalog;

/**
 * AutonomyCatalog is an empty subclass of GenericCatalog
 *
 */

public class AutonomyCatalog extends GenericCatalog{

	/**
		Default constructor.
		
	*/
	
	protected AutonomyCatalog() {
	}
}
