package com.nortafen.hef.shared;

/**
 * Base of the code and description lookups (facilities, stations, departments, groups, owners,
 * pages, report and query types).
 */
public class Lookup implements LookupI {

	private String mCode;
	private String mDescription;

	public Lookup() {
	}

	public Lookup(String code, String description) {
		mCode = code;
		mDescription = description;
	}

	public String getCode() {
		return mCode;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setCode(String code) {
		mCode = code;
	}

	public void setDescription(String description) {
		mDescription = description;
	}
}
