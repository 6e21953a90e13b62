/*
 * Builds a read-only Properties from a SignedObject whose payload is a properties-format String.
 * The constructor parses the payload only after SignedObjectUtils.verify returns true. A failed
 * check or any parse error surfaces as a SecurityException, so no instance is returned. The
 * overrides below throw SecurityException instead of acting.
 */
package com.ixrotia.common.internal;

import com.garderen.portal.log.LogWrapper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.security.SignedObject;
import java.util.Enumeration;
import java.util.Properties;

public final class SignedProperties extends Properties {

    private static final LogWrapper LOG = new LogWrapper(SignedProperties.class, "com.ixrotia.common.internal");

	/**
	 * Package-private, so only code in this package can create instances; verification must come
	 * before reading so an unverified payload is never parsed.
	 */
	SignedProperties(SignedObject signedObj) throws SecurityException {
		if (SignedObjectUtils.verify(signedObj)) {
			readProperties(signedObj);
		} else {
			throw new SecurityException("Signed properties failed verify.  They have been tampered with.");
		}
	}

	private void readProperties(SignedObject signedObj) throws SecurityException {
		try {
			// getObject deserializes the signed content; a payload that is not a String fails this
			// cast and is handled by the catch below like any other error.
			String propertiesString = (String) signedObj.getObject();
			// The string is read directly as characters, so no charset conversion takes place.
			StringReader reader = new StringReader(propertiesString);
			// The InputStream overload of load in this class throws, so the inherited Reader
			// overload is called on super to fill the table.
			super.load(reader);
		} catch (Exception ex) {
			LOG.error(ex);
			// The original exception is only logged; callers receive this message without the
			// cause attached.
			throw new SecurityException("Exception while reading signed serialized properties.");
		}
	}

	// Don't allow the contents of a SignedProperties to be modified.

	public Object setProperty(String key, String value) {
		throw new SecurityException("Cannot set a property of a SignedProperties.");
	}

	public void list(PrintStream out) {
		throw new SecurityException("Cannot list properties of a SignedProperties.");
	}

	public void load(InputStream inStream) {
		throw new SecurityException("Cannot load new properties of a SignedProperties.");
	}

	public Enumeration propertyNames() {
		throw new SecurityException("Cannot enumerate SignedProperties names.");
	}

	public void save(OutputStream out, String header) {
		throw new SecurityException("Cannot save SignedProperties to an output stream.");
	}

	public void store(OutputStream out, String header) {
		throw new SecurityException("Cannot store SignedProperties to an output stream.");
	}

}
