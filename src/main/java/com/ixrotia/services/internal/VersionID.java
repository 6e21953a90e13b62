/*
 * Pairs an identifier with a major and minor version number, built from numbers, from text such as
 * "3.12", or from the id, major and minor attributes of an XML element. addAsElement writes the
 * same three attributes back out, so an element it writes can be read by the node constructor.
 */
package com.ixrotia.services.internal;

import com.ixrotia.common.StringUtils;
import com.ixrotia.deployment.UnrecognizedNodeException;
import com.ixrotia.dom.DOMUtils;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class VersionID implements Serializable {

	//Serial Version UID
	private static final long serialVersionUID = 1L;

	//Elements and Atttributes

	private	static	final	String	A_ID			= "id";
	private	static	final	String	A_MAJOR		= "major";
	private	static	final	String	A_MINOR		= "minor";

	private	String	ID;
	private	int		majorVersion;
	private	int		minorVersion;

	public VersionID(String ID, int majorVersion, int minorVersion) {
		super();
		this.ID = ID;
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
	}

	/**
	 * The text splits at the first dot: "3.12" gives major 3 and minor 12. Text without a dot
	 * throws StringIndexOutOfBoundsException, and "1.2.3" fails on the minor part "2.3" with
	 * NumberFormatException.
	 */
	public VersionID(String ID, String versionValue) {
		super();
		this.ID = ID;
		majorVersion = Integer.parseInt(versionValue.substring(0, versionValue.indexOf('.')));
		minorVersion = Integer.parseInt(versionValue.substring(versionValue.indexOf('.') + 1));
	}

	/**
	 * All three attributes are required; an empty value or a number that does not parse raises
	 * UnrecognizedNodeException naming the attribute and the element.
	 */
	VersionID(Node node) throws UnrecognizedNodeException {
		super();

				String temp = DOMUtils.getAttribute(node, A_ID);
				if (StringUtils.isEmpty(temp)) {
					throwMissingOrMalformedAttributeException(A_ID, node.getNodeName());
				} else {
					ID = temp;
				}

				temp = DOMUtils.getAttribute(node, A_MAJOR);
				if (StringUtils.isEmpty(temp)) {
					throwMissingOrMalformedAttributeException(A_MAJOR, node.getNodeName());
				} else {
					try {
						majorVersion = Integer.parseInt(temp);
					} catch (NumberFormatException e) {
						throwMissingOrMalformedAttributeException(A_MAJOR, node.getNodeName());
					}
				}

				temp = DOMUtils.getAttribute(node, A_MINOR);
				if (StringUtils.isEmpty(temp)) {
					throwMissingOrMalformedAttributeException(A_MINOR, node.getNodeName());
				} else {
					try {
						minorVersion = Integer.parseInt(temp);
					} catch (NumberFormatException e) {
						throwMissingOrMalformedAttributeException(A_MINOR, node.getNodeName());
					}
				}
	};

	/**
	 * The element is appended to parent, and its name comes from the caller, so any element name
	 * can hold a version.
	 */
	void addAsElement(Node parent, String name) {
		Document doc = DOMUtils.getOwnerDocument(parent);
		Element element = doc.createElement(name);
		parent.appendChild(element);
		element.setAttribute(A_ID, ID);
		element.setAttribute(A_MAJOR, String.valueOf(majorVersion));
		element.setAttribute(A_MINOR, String.valueOf(minorVersion));
	}

	private static void throwMissingOrMalformedAttributeException(String attributeName, String name) throws UnrecognizedNodeException {
		throw new UnrecognizedNodeException(attributeName + " attribute missing or malformed in " + name + " element.");
	}

	/**
	 * Gives the "major.minor" form that the two-argument String constructor parses back.
	 */
	String versionToString() {
		return String.valueOf(majorVersion) + "." + String.valueOf(minorVersion);
	}

	public String getID() {
		return ID;
	}

	public int getMajorVersion() {
		return majorVersion;
	}

	public int getMinorVersion() {
		return minorVersion;
	}

	public String toString() {
		return "[VersionID] " + ID + " " + versionToString();
	}
}
