/*
 * Base for one entry of a property-set definition. It reads the shared key, required and advanced
 * attributes from a DOM element and writes them back through the two-argument addAsElement that
 * subclasses call. Element naming and value checks are left to subclasses.
 */
package com.ixrotia.services.internal;

import com.ixrotia.common.StringUtils;
import com.ixrotia.deployment.UnrecognizedNodeException;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.services.Property;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class PropertyDefinition implements Serializable {
	private static final long serialVersionUID = 1;

	private static final String A_KEY = "key";
	private static final String A_ADVANCED = "advanced";
	private static final String A_REQUIRED = "required";

	private String key;
	private boolean required = false;
	private boolean advanced = false;

	public static final String I18N_KEY_PRE = "prop.";
	public static final String I18N_KEY_DESCRIPTION_POST = "_description";
	
	protected PropertyDefinition() { }
	
	protected PropertyDefinition(Node node) throws UnrecognizedNodeException {
    	String temp;
        temp = DOMUtils.getAttribute(node, A_KEY);
        // The key is mandatory; a missing or empty key attribute aborts construction.
        if (!StringUtils.isEmpty(temp)) {
	        key = temp;
        }
        else { throwMissingOrMalformedAttributeException(A_KEY, node.getNodeName()); }
        temp = DOMUtils.getAttribute(node, A_REQUIRED);
        if (!StringUtils.isEmpty(temp))
        	required = Boolean.valueOf(temp);
        temp = DOMUtils.getAttribute(node, A_ADVANCED);
        if (!StringUtils.isEmpty(temp))
        	advanced = Boolean.valueOf(temp);
	}

	protected abstract void addAsElement(Node parent);
	
	/**
	 * Creates the named element, appends it to parent and returns it, so the subclass can add its
	 * own attributes and children. The key is always written, while required and advanced appear
	 * only when true, matching the false defaults used when reading.
	 */
	protected Element addAsElement(Node parent, String ename) {
		Document doc = DOMUtils.getOwnerDocument(parent);
		Element element = doc.createElement(ename);
		parent.appendChild(element);
		element.setAttribute(A_KEY, String.valueOf(key));
		if (required) element.setAttribute(A_REQUIRED, String.valueOf(required));
		if (advanced) element.setAttribute(A_ADVANCED, String.valueOf(advanced));
		return element;
	}
	
    private static void throwMissingOrMalformedAttributeException(String attributeName, String name) throws UnrecognizedNodeException {
        throw new UnrecognizedNodeException(
            new StringBuffer().append(attributeName).append(" attribute missing or malformed in ").append(name).append(" element.").toString());
    }
    
	public boolean isRequired() { return required; }
	public void setRequired(boolean required) { this.required = required; }
	
	public boolean isAdvanced() { return advanced; }
	public void setAdvanced(boolean advanced) { this.advanced = advanced; }
	
	public String getKey() { return key; }
	public void setKey(String key) { this.key = key; }
	
	/**
	 * Returns false when the property fails; baseKey is the resource-key prefix used to name
	 * properties in error messages.
	 */
	protected abstract boolean defaultValidate(Property property, String archiveID, String bundleUID, String baseKey);
}
