/*
 * Stand-in for the client library of the security (sign-in) server, which cannot be had: a plain
 * stand-in with only the members this project calls. A subject property: an attribute name and its value.
 */
package com.nortafen.security.client;

public class Property {

	private String mAttribute;
	private String mValue;

	public String getAttribute() {
		return mAttribute;
	}

	public void setAttribute(String attribute) {
		mAttribute = attribute;
	}

	public String getValue() {
		return mValue;
	}

	public void setValue(String value) {
		mValue = value;
	}

	public String toString() {
		return mAttribute + "=" + mValue;
	}
}
