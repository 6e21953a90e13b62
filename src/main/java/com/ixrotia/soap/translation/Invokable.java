package com.ixrotia.soap.translation;

import com.ixrotia.soap.SOAPException;

/**
 *
 * An <code>Invokable</code> is an object which encapsulates the ability to
 * set a value for a property of a specific target object.  It is used
 * by <code>Translators</code> to perform actual assignment to data structures
 * based on character data contained within an XML element that it is parsing.
 *
 */
public interface Invokable {

	/**
	 * Sets the value of some property of a target object.
	 * @param val the value to be assigned to the target property.
	 */
	public void invoke(Object val) throws SOAPException;
}
