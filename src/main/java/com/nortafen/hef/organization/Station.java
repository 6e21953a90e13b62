/*
 * A lookup entry for stations: both constructors only pass through to the shared Lookup base,
 * which holds the code and description.
 */
package com.nortafen.hef.organization;

import com.nortafen.hef.shared.Lookup;

public class Station extends Lookup implements StationI {

	/*********************************************************************************************
	 * CONSTRUCTOR */
	public Station() {
		super();
	}
	
	public Station(String code, String description) {
		super(code, description);
	}

}
