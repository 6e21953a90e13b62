/*
 * Holds one action definition read from an XML element, with its required id and class attributes.
 * Only code in the same package can construct it.
 */
package com.garderen.portal.website.admin.internal.component;

import com.ixrotia.deployment.UnrecognizedNodeException;
import com.garderen.portal.util.StringUtils;

import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ActionConfig implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String XML_ATTR_ID = "id";
	public static final String XML_ATTR_CLASS = "class";
	private String id;
	private String actionClass;

	ActionConfig(Node xmlActionNode) throws UnrecognizedNodeException {
		// The cast throws ClassCastException if the node is not an Element.
		Element xmlActionEle = (Element) xmlActionNode;
		this.id = xmlActionEle.getAttribute("id");
		// The id is checked before the class attribute is read, so a node missing both reports
		// only the id.
		if (StringUtils.isEmpty(this.id)) {
			throw new UnrecognizedNodeException("action doesn't have the id attribute in the xml.");
		} else {
			this.actionClass = xmlActionEle.getAttribute("class");
			if (StringUtils.isEmpty(this.actionClass)) {
				throw new UnrecognizedNodeException("action doesn't have the class attribute in the xml.");
			}
		}
	}

	public String getID() {
		return this.id;
	}

	public String getActionClassName() {
		return this.actionClass;
	}
}
