/*
 * Holds an ordered set of property definitions parsed from a DOM node, can write them back as a
 * "property-set-definition" element, and checks a PropertySet against them. map gives lookup by
 * key, while sequence keeps the keys in first-insertion order. put and remove keep the two in
 * step, and getAllProperties returns definitions in sequence order. defaultValidate fills in
 * defaults and marks missing required properties on the PropertySet it checks.
 */
package com.ixrotia.services.internal;

import com.ixrotia.deployment.UnrecognizedNodeException;
import com.ixrotia.deployment.util.FormattableArchiveBundle;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.i18n.format.FormattableString;
import com.ixrotia.services.Property;
import com.ixrotia.services.PropertySet;
import com.ixrotia.services.ServiceProperty;
import com.ixrotia.services.ValueProperty;
import com.garderen.portal.log.LogWrapper;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PropertySetDefinition implements Serializable {
	private static final LogWrapper LOG = new LogWrapper(PropertySetDefinition.class, "com.ixrotia.services.internal");
	private static final long serialVersionUID = 1;

	static final String E_PROPERTY_SET = "property-set-definition";

	private HashMap map = new HashMap();
	private List sequence = new LinkedList();
	
	private PropertySetDefinition() {}
	
	/**
	 * Only the three recognised child element names are parsed; text, comments and other elements
	 * are ignored.
	 */
	PropertySetDefinition(Node node) throws UnrecognizedNodeException {
		NodeList nodes = node.getChildNodes();
		for (int i=0; i < nodes.getLength(); i++) {
			Node child = nodes.item(i);
			if (child.getNodeName().equals(IndexedPropertySetDefinition.E_INDEXED_PROPERTY_SET)) {
				put(new IndexedPropertySetDefinition(child));
			}
			else if (child.getNodeName().equals("value-property-definition")) {
				put(new ValuePropertyDefinition(child));
			}
			else if (child.getNodeName().equals("service-property-definition")) {
				put(new ServicePropertyDefinition(child));
			}
		}		
	}

	void addAsElement(Node parent) {
		Document doc = DOMUtils.getOwnerDocument(parent);
		Element element = doc.createElement(E_PROPERTY_SET);
		parent.appendChild(element);
		for (Iterator iter = getAllProperties(); iter.hasNext();) {
			((PropertyDefinition)iter.next()).addAsElement(element);
		}
	}
	
	public PropertyDefinition remove(String name) {
		// put never adds a key twice, so this removes the key's only entry in sequence.
		sequence.remove(name);
		return (PropertyDefinition)map.remove(name);
	}
	
	/**
	 * Replacing an existing key keeps its original position in sequence and returns the old
	 * definition.
	 */
	public PropertyDefinition put(PropertyDefinition propertyDefinition) {
		if (!sequence.contains(propertyDefinition.getKey()))
			sequence.add(propertyDefinition.getKey());
		return (PropertyDefinition)map.put(propertyDefinition.getKey(), propertyDefinition);
	}
	
	public PropertyDefinition get(String name) {
		return (PropertyDefinition)map.get(name);
	}
	
	/**
	 * Returns an iterator over a read-only snapshot, so later put or remove calls do not affect it
	 * and iterator removal is rejected.
	 */
	public Iterator getAllProperties() {
		List list = new LinkedList();
		for (Iterator i = sequence.iterator(); i.hasNext();) {
			list.add(map.get(i.next()));
		}
		return Collections.unmodifiableList(list).iterator();
	}
	
	protected boolean defaultValidate(PropertySet propertySet, String archiveID, String bundleUID, String baseKey) {
		// The error flag is reset first, so it reflects only this run.
		propertySet.setContainsErrors(false);
		boolean isOK = true;
		FormattableArchiveBundle localName;
		for (Iterator iter = getAllProperties(); iter.hasNext(); ) {
			PropertyDefinition def = (PropertyDefinition)iter.next();
			Property property = propertySet.get(def.getKey());
			// A value property with a null value, or a service property with a null service id, is
			// handled as if it were absent.
			if (property != null && property instanceof ValueProperty) {
				ValueProperty vp = (ValueProperty)property;
				if (vp.getValue() == null) property = null;
			}
			else if (property != null && property instanceof ServiceProperty) {
				ServiceProperty sp = (ServiceProperty)property;
				if (sp.getServiceID() == null) {
					property = null;
				}
			}
			// An absent value property whose definition has a default is created from that default
			// and stored in the set, so a required property with a default never counts as
			// missing.
			if (property == null && def instanceof ValuePropertyDefinition) {
				ValuePropertyDefinition vdef = (ValuePropertyDefinition)def;
				if (vdef.getDefaultValue() != null) {
					property = new ValueProperty(def.getKey(), vdef.getDefaultValue());
					propertySet.put(property);
				}
			}
			// A missing required property gets a placeholder with an error reason, and the loop
			// goes on, so every missing required property is marked in one pass.
			if (def.isRequired() && property == null) {
				LOG.debug(new StringBuffer().append("[ServiceFrameworkManager] Validation failure due to missing required property \"").append(def.getKey()).append("\"").toString());
				// The localized name key is baseKey followed by the property key; for example,
				// "svc.mail." and "host" give "svc.mail.host".
				localName = new FormattableArchiveBundle(archiveID, bundleUID, new StringBuffer().append(baseKey).append(def.getKey()).toString());
				if (def instanceof ValuePropertyDefinition)
					property = new ValueProperty(def.getKey(), null);
				else if (def instanceof ServicePropertyDefinition)
					property = new ServiceProperty(def.getKey(), null);
				if (property != null) {
					propertySet.put(property);
					property.setErrorReason(new FormattableString("Required property \"{0}\" is missing.", Locale.US, new Object[] { localName }));
				}
				propertySet.setContainsErrors(true);
				isOK = false;
			}
			else if (property != null && !def.defaultValidate(property, archiveID, bundleUID, baseKey)) {
				localName = new FormattableArchiveBundle(archiveID, bundleUID, new StringBuffer().append(baseKey).append(def.getKey()).toString());
				propertySet.setContainsErrors(true);
				return false;
			}
		}
		return isOK;
	}
	
    /** Loads a class by name, reporting a missing class as NoClassDefFoundError. */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // Convert to NoClassDefFoundError
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
