/*
 * Stand-in for the client library of the shared-session (context sharing) server, which cannot be
 * had: a plain stand-in with only the members this project calls. A named context item; the bean
 * form (no-argument constructor and setters) lets the SOAP bean serializer read and write it.
 */
package com.nortafen.sharedSession;

public class Property {

	private String mAttribute;
	private String mValue;

	public Property() {
	}

	public Property(String attribute, String value) {
		mAttribute = attribute;
		mValue = value;
	}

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
