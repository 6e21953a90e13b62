/*
 * Turns a value-property-definition XML element into a typed property definition and writes it
 * back out. The type attribute picks one of five kinds, and the optional system-property,
 * default-value and option-list children are then read, with defaults and options converted by
 * getObjectFromString into a Long, Double, Date, Boolean or String. addAsElement writes the same
 * data back to a DOM, and defaultValidate uses the default, required flag and options to check a
 * ValueProperty. The type must be set before defaults and options are converted, because
 * conversion depends on it.
 */
package com.ixrotia.services.internal;

import com.ixrotia.common.StringUtils;
import com.ixrotia.deployment.UnrecognizedNodeException;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.i18n.format.FormattableString;
import com.ixrotia.services.Property;
import com.ixrotia.services.ValueProperty;
import com.garderen.portal.log.LogWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ValuePropertyDefinition extends PropertyDefinition {

	//Logger
	private static final LogWrapper LOG = new LogWrapper(ValuePropertyDefinition.class, "com.ixrotia.services.internal");

	//Serial Version UID
	private static final long serialVersionUID = 1L;

	//Elements and Attributes

	public	static	final	String	E_VALUE_PROPERTY			= "value-property-definition";
	private	static	final String	A_TYPE						= "type";
	private static  final	String	A_TYPE_STRING				= "string";
	private static	final	String	A_TYPE_INTEGER				= "integer";
	private static	final	String	A_TYPE_DECIMAL				= "decimal";
	private static	final	String	A_TYPE_DATE					= "date";
	private static	final	String	A_TYPE_BOOLEAN				= "boolean";
	private static	final	String	E_SYSTEM_PROPERTY			= "system-property";
	private static	final	String	A_APPLY_TO_SYSTEM			= "apply-to-system";
	private static	final 	String	E_DEFAULT_VALUE				= "default-value";
	private static	final	String	E_OPTIONS					= "option-list";
	private static	final	String	E_OPTION					= "option";

	//Value property types.
	public	static	final	int		TYPE_STRING					= 1;
	public	static	final	int		TYPE_INTEGER				= 2;
	public	static	final	int		TYPE_DECIMAL				= 3;
	public	static	final	int		TYPE_DATE					= 4;
	public	static	final	int		TYPE_BOOLEAN				= 5;

	/**
	 * SimpleDateFormat keeps mutable state, and this one instance is shared by all instances, so
	 * every parse and format in this class locks on it.
	 */
	public static final SimpleDateFormat DATE_FORMAT		= new SimpleDateFormat("MM/dd/yyyy");

	/**
	 * Holds one of the TYPE_ constants; the constructor throws before any other parsing when the
	 * attribute is absent or unknown.
	 */
	private int type;

	private	String		systemProperty;

	private	boolean 	applyToSystem;

	/**
	 * Stays null when the element is absent, empty or fails to parse for the declared type.
	 */
	private	Object		defaultValue;

	/**
	 * Null rather than an empty array when no option converts.
	 */
	private	Object[]	options;

	private ValuePropertyDefinition() {
		super();
	};

	ValuePropertyDefinition(Node node) throws UnrecognizedNodeException {
		super(node);

		String temp =  DOMUtils.getAttribute(node, A_TYPE);
		if (temp != null) {
			if (A_TYPE_STRING.equals(temp)) {
				type = TYPE_STRING;
			} else if (A_TYPE_INTEGER.equals(temp)) {
				type = TYPE_INTEGER;
			} else if (A_TYPE_DECIMAL.equals(temp)) {
				type = TYPE_DECIMAL;
			} else if (A_TYPE_DATE.equals(temp)) {
				type = TYPE_DATE;
			} else if (A_TYPE_BOOLEAN.equals(temp)) {
				type = TYPE_BOOLEAN;
			} else {
				throwMissingOrMalformedAttributeException(A_TYPE, E_VALUE_PROPERTY);
			}
		} else {
			throwMissingOrMalformedAttributeException(A_TYPE, E_VALUE_PROPERTY);
		}

		Node child = DOMUtils.getChild(node, E_SYSTEM_PROPERTY);
		if (child != null) {
			temp = DOMUtils.getAttribute(child, A_APPLY_TO_SYSTEM);
			if (!StringUtils.isEmpty(temp)) {
				// Boolean.valueOf yields true only for "true" in any case, so text such as "yes"
				// gives false; an absent or empty attribute leaves the field false.
				applyToSystem = Boolean.valueOf(temp).booleanValue();
			} 
			systemProperty = DOMUtils.getContents(child);
			// Blank content is stored as null, which makes addAsElement skip the whole
			// system-property element, including apply-to-system.
			if (StringUtils.isEmpty(systemProperty)) {
				systemProperty = null;
			}
		}

		child = DOMUtils.getChild(node, E_DEFAULT_VALUE);
		if (child != null) {
			String defaultString = DOMUtils.getContents(child);
			// A failed conversion is only logged at debug level, leaving no default rather than
			// failing the deployment.
			defaultValue = getObjectFromString(defaultString);
		}

		child = DOMUtils.getChild(node, E_OPTIONS);
		if (child != null) {
			List list = new ArrayList(5);
			// Walks only direct children; text, comment and other-named nodes are skipped.
			child = child.getFirstChild();
			while (child != null) {
				if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(E_OPTION)) {
					String optionString = DOMUtils.getContents(child);
					if (!StringUtils.isEmpty(optionString)) {
						Object o = getObjectFromString(optionString);
						// Options that fail to convert are dropped, e.g. for type integer the
						// options "5", "x", "7" become [5L, 7L].
						if (o != null) {
							list.add(o);
						}
					}
				}					
				child = child.getNextSibling();
			}
			if (list.size() > 0) {
				options = list.toArray();
			} 
		}

	}

	/**
	 * Returns null for empty input or a failed parse; integers parse as Long, so "1.5" fails for
	 * integer, while booleans never fail since new Boolean gives false for any text but "true".
	 */
	private Object getObjectFromString(String value) {
		Object val = null;
		if (!StringUtils.isEmpty(value)) {
			switch (type) {
				case TYPE_BOOLEAN :
					val = new Boolean(value);
					break;
				case TYPE_INTEGER :
					try {
						val = new Long(value);
					} catch (NumberFormatException e) {
						LOG.debug("[ValuePropertyDefinition] Failure parsing \"" + value + "\" as integer.");
					}
					break;
				case TYPE_DECIMAL :
					try {
						val = new Double(value);
					} catch (NumberFormatException e) {
						LOG.debug("[ValuePropertyDefinition] Failure parsing \"" + value + "\" as double.");
					}
					break;
				case TYPE_DATE :
					try {
						synchronized (DATE_FORMAT) {
							val = DATE_FORMAT.parse(value);
						}
					} catch (ParseException e) {
						LOG.debug("[ValuePropertyDefinition] Failure parsing \"" + value + "\" as date format MM/dd/yyyy.");
					}
					break; 
				default :
					val = value;
					break;
			}
		}
		return val;
	}

	/**
	 * Always throws, so the constructor never finishes with an unset type.
	 */
	private static void throwMissingOrMalformedAttributeException(String attributeName, String name) throws UnrecognizedNodeException {
		throw new UnrecognizedNodeException(attributeName + " attribute missing or malformed in " + name + " element.");
	}

	/**
	 * Writes the type, then default-value, system-property and option-list; dates are formatted as
	 * MM/dd/yyyy, other values use toString, e.g. a Double default of 2 is written as "2.0".
	 */
	protected void addAsElement(Node parent) {
		Element element = super.addAsElement(parent, E_VALUE_PROPERTY);
		Document doc = DOMUtils.getOwnerDocument(parent);

		switch (type) {
			case TYPE_BOOLEAN :
				element.setAttribute(A_TYPE, A_TYPE_BOOLEAN);
				break;
			case TYPE_DECIMAL :
				element.setAttribute(A_TYPE, A_TYPE_DECIMAL);
				break;
			case TYPE_INTEGER :
				element.setAttribute(A_TYPE, A_TYPE_INTEGER);
				break;
			case TYPE_DATE :
				element.setAttribute(A_TYPE, A_TYPE_DATE);
				break;
			// Also covers TYPE_STRING.
			default :
				element.setAttribute(A_TYPE, A_TYPE_STRING);
		}
		
		if (defaultValue != null) {
			Element defaultValueElement = doc.createElement(E_DEFAULT_VALUE);
			element.appendChild(defaultValueElement);
			if (type == TYPE_DATE) {
				synchronized (DATE_FORMAT) {
					defaultValueElement.appendChild(doc.createTextNode(DATE_FORMAT.format(defaultValue)));
				}
			} else {
				defaultValueElement.appendChild(doc.createTextNode(defaultValue.toString()));
			}
		}

		if (systemProperty != null) {
			Element systemElement = doc.createElement(E_SYSTEM_PROPERTY);
			element.appendChild(systemElement);
			systemElement.appendChild(doc.createTextNode(systemProperty));
			systemElement.setAttribute(A_APPLY_TO_SYSTEM, String.valueOf(applyToSystem));
		}

		if (options != null && options.length > 0) {
			Element optionsElement = doc.createElement(E_OPTIONS);
			element.appendChild(optionsElement);
			Element optionElement = null;
			for (int i = 0; i < options.length; i++) {
				optionElement = doc.createElement(E_OPTION);
				optionsElement.appendChild(optionElement);
				if (type == TYPE_DATE) {
					synchronized (DATE_FORMAT) {
						optionElement.appendChild(doc.createTextNode(DATE_FORMAT.format(options[i])));
					}
				} else {
					optionElement.appendChild(doc.createTextNode(options[i].toString()));
				}
			}
		}
	}

	public int getType() {
		return type;
	}

	public String getSystemProperty() {
		return systemProperty;
	}

	public boolean isApplyToSystem() {
		return applyToSystem;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public Object[] getOptions() {
		return options;
	}

	/**
	 * Returns false with an error reason for a non-ValueProperty, a missing required value, or a
	 * value outside the options; otherwise true with the reason cleared. It may set the property's
	 * value from the default as a side effect.
	 */
	protected boolean defaultValidate(Property property, String archiveID, String bundleUID, String baseKey) {
		if (property instanceof ValueProperty) {
			ValueProperty vprop = (ValueProperty)property;
			
			if (vprop.getValue() == null && getDefaultValue() != null) {
				// Each cast matches the class getObjectFromString produces for that type,
				// selecting the matching setValue overload.
				switch (getType()) {
					case TYPE_STRING :
						vprop.setValue((String)getDefaultValue());
						break;
					case TYPE_INTEGER :
						vprop.setValue((Long)getDefaultValue());
						break;
					case TYPE_DECIMAL :
						vprop.setValue((Double)getDefaultValue());
						break;
					case TYPE_DATE :
						vprop.setValue((Date)getDefaultValue());
						break;
					case TYPE_BOOLEAN :
						vprop.setValue((Boolean)getDefaultValue());
						break;
					default :
						return false;
				}
			}

			// Checked after the default is applied, so a required property with a parsable default
			// always passes this step.
			if (isRequired()) {
				if (vprop.getValue() == null) {
					property.setErrorReason(new FormattableString("Must be defined as it is required.", Locale.US));
					return false;
				}
			}

			// A null value skips the option check; matching uses equals, so a Long 5 matches only
			// a Long 5, and a Date must match to the millisecond.
			if (getOptions() != null && vprop.getValue() != null) {
				boolean ok = false;
				for (int i = 0; i < getOptions().length; i++) {
					if (getOptions()[i].equals(vprop.getValue())) {
						ok = true;
						break;
					}	
				}
				if (!ok) {
					property.setErrorReason(new FormattableString("Value does not match any of the specified options.", Locale.US));
					return false;
				}
			}

			// Clears any reason left by an earlier failed validation.
			property.setErrorReason(null);
			return true;
		} else {
			property.setErrorReason(new FormattableString("Must be a value property.", Locale.US));
			return false;
		}
	}
}
