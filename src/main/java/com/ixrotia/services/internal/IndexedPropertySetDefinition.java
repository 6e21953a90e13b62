/*
 * Describes a property whose value is a list of property sets, each shaped by one nested
 * PropertySetDefinition, with optional bounds on how many sets are allowed. It is read from an
 * indexed-property-set-definition DOM element and written back by addAsElement. defaultValidate
 * checks the set count and then hands each set to the nested definition.
 */
package com.ixrotia.services.internal;

import com.ixrotia.common.StringUtils;
import com.ixrotia.deployment.UnrecognizedNodeException;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.i18n.format.FormattableString;
import com.ixrotia.services.IndexedPropertySet;
import com.ixrotia.services.Property;
import com.ixrotia.services.PropertySet;

import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class IndexedPropertySetDefinition extends PropertyDefinition {
	private static final long serialVersionUID = 1;

	static final String E_INDEXED_PROPERTY_SET = "indexed-property-set-definition";
	private static final String A_MIN = "min";
	private static final String A_MAX = "max";
	
	private PropertySetDefinition definition;
	private int minimumSets;
	private int maximumSets;
	
	private IndexedPropertySetDefinition() { /* Prevent default constructor. */ }

    IndexedPropertySetDefinition(Node node) throws UnrecognizedNodeException {
    	super(node);
    	
    	// The nested property-set-definition child is mandatory; without it, construction fails
    	// with UnrecognizedNodeException.
    	Node props = DOMUtils.getChild(node, PropertySetDefinition.E_PROPERTY_SET);
        if (props != null)
            definition = new PropertySetDefinition(props);
        else
        	throwMissingNodeException(PropertySetDefinition.E_PROPERTY_SET);
        
    	String temp;
        // Missing, empty or non-numeric min and max attributes leave the bound at 0. Validation
        // treats a 0 maximum as no upper limit, and no set count can fall below a 0 minimum.
        temp = DOMUtils.getAttribute(node, A_MIN);
        if (!StringUtils.isEmpty(temp)) {
        	try { minimumSets = Integer.parseInt(temp); }
        	catch (NumberFormatException nfe) { }
        }
        temp = DOMUtils.getAttribute(node, A_MAX);
        if (!StringUtils.isEmpty(temp)) {
        	try { maximumSets = Integer.parseInt(temp); }
        	catch (NumberFormatException nfe) { }
        }
    }
    
    private static void throwMissingNodeException(String nodeName)
    	throws UnrecognizedNodeException {
    	
    	throw new UnrecognizedNodeException(new StringBuffer()
    		.append(nodeName)
    		.append(" node missing from ")
    		.append(E_INDEXED_PROPERTY_SET)
    		.append(" element.")
    		.toString());
    }
    
    protected void addAsElement(Node parent) {
    	DOMUtils.getOwnerDocument(parent);
    	Element element = super.addAsElement(parent, E_INDEXED_PROPERTY_SET);
    	// Bounds are written only when positive, so a 0 bound is omitted and reads back as 0.
    	if (minimumSets > 0) element.setAttribute(A_MIN, String.valueOf(minimumSets));
    	if (maximumSets > 0) element.setAttribute(A_MAX, String.valueOf(maximumSets));
    	definition.addAsElement(element);
    }

	public void setPropertySetDefinition(PropertySetDefinition propertyDefinition) {
		this.definition = propertyDefinition;
	}
	
	public PropertySetDefinition getPropertySetDefinition() {
		return definition;
	}
	
	public int getMinimumSets() {
		return minimumSets;
	}
	
	public void setMinimumSets(int minimumSets) {
		this.minimumSets = minimumSets;
	}
	
	public int getMaximumSets() {
		return maximumSets;
	}
	
	public void setMaximumSets(int maximumSets) {
		this.maximumSets = maximumSets;
	}
	
	protected boolean defaultValidate(Property property, String archiveID, String bundleUID, String baseKey) {
		property.setErrorReason(null);
		// Any other Property type fails at once, and the nested sets are not checked.
		if (!(property instanceof IndexedPropertySet)) {
			property.setErrorReason(new FormattableString("Must be an indexed property set.", Locale.US));
			return false;
		}
		boolean isOK = true;
		IndexedPropertySet iprop = (IndexedPropertySet)property;
		PropertySet[] sets = iprop.getPropertySet();
		// The count checks run first, and the nested checks still run afterwards. Example: with
		// min 2 and one set, the reason becomes "Must contain at least 2 property sets."
		if (sets.length < minimumSets) {
			property.setErrorReason(new FormattableString("Must contain at least {0} property {0,choice,1#set|2#sets}.", Locale.US, new Object[] {new Integer(minimumSets)}));
			isOK = false;
		}
		else if ((maximumSets > 0) && (sets.length > maximumSets)) {
			property.setErrorReason(new FormattableString("Must contain at most {0} property {0,choice,1#set|2#sets}.", Locale.US, new Object[] {new Integer(maximumSets)}));
			isOK = false;
		}
		for (int i=0; i<sets.length; i++) {
			// Nested keys get this property's key as an extra prefix: baseKey "prop." and key
			// "servers" give "prop.servers." for each set.
			if (!definition.defaultValidate(sets[i], archiveID, bundleUID, new StringBuffer().append(baseKey).append(getKey()).append(".").toString())) {
				// A count error set above is kept; the generic message is used only when no reason
				// exists yet.
				if (property.getErrorReason() == null)
					property.setErrorReason(new FormattableString("Internal properties contain errors.", Locale.US));
				isOK = false;
			}
		}
		if (isOK)
			property.setErrorReason(null);
		return isOK;
	}
}
