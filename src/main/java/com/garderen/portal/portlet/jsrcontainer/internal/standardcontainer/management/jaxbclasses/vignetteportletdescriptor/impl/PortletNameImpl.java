/*
 * Binds the XML element portlet-name, with no namespace, to a Java object that holds its text
 * content. The inner Unmarshaller is a state machine that takes parser events: state 0 expects the
 * start tag, state 1 expects text, state 2 expects the end tag, and state 3 means the element is
 * done and events pass back to the parent handler. serializeBody writes the same element back out
 * from the stored value. Class objects and the validation grammar are looked up on first use and
 * kept in static fields.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.PortletName;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.UnmarshallableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.UnmarshallingContext;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.UnmarshallingEventHandler;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.ValidatableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.XMLSerializable;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PortletNameImpl implements PortletName, RIElement, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject {

	/**
	 * Each instance fills in the enclosing PortletNameImpl, which owner() returns.
	 */
	public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {

		public Unmarshaller(UnmarshallingContext context) {
			super(context, "----");
		}

		/**
		 * Starts the handler at a given state instead of the state the base constructor sets.
		 */
		protected Unmarshaller(UnmarshallingContext context, int startState) {
			this(context);
			state = startState;
		}

		public Object owner() {
			return PortletNameImpl.this;
		}

		public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws SAXException {
			switch (state) {
			case 0:
				// Strings are compared with == here, so a match needs the very same String
				// instances as these literals. Any other element, or any state without a case,
				// falls through to the base class.
				if ("portlet-name" == ___local && "" == ___uri) {
					// Pairs with popAttributes at the end tag, so the context's attribute stack
					// stays balanced.
					context.pushAttributes(__atts, true);
					state = 1;
					return;
				}
				break;
			case 3:
				// Once the element is closed, every event type is handed back to the parent
				// handler through the matching revert call.
				revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
				return;
			}
			super.enterElement(___uri, ___local, ___qname, __atts);
		}

		public void leaveElement(String ___uri, String ___local, String ___qname) throws SAXException {
			switch (state) {
			case 2:
				if ("portlet-name" == ___local && "" == ___uri) {
					// Fires only in state 2, that is, after text was read. An end tag in any other
					// state goes to the base class.
					context.popAttributes();
					state = 3;
				} else {
					break;
				}
				return;
			case 3:
				revertToParentFromLeaveElement(___uri, ___local, ___qname);
				return;
			}
			super.leaveElement(___uri, ___local, ___qname);
		}

		public void enterAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
			switch (state) {
			case 3:
				revertToParentFromEnterAttribute(___uri, ___local, ___qname);
				return;
			}
			super.enterAttribute(___uri, ___local, ___qname);
		}

		public void leaveAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
			switch (state) {
			case 3:
				revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
				return;
			}
			super.leaveAttribute(___uri, ___local, ___qname);
		}

		/**
		 * Text in states 0 and 2 matches no case and is dropped without error. For example, a
		 * second text chunk that arrives after state 1 is not stored.
		 */
		public void handleText(String value) throws SAXException {
			try {
				switch (state) {
				case 3:
					revertToParentFromText(value);
					return;
				case 1:
					eatText1(value);
					// Moving to state 2 means only the first text event in state 1 is stored.
					state = 2;
					return;
				}
			} catch (RuntimeException e) {
				handleUnexpectedTextException(value, e);
			}
		}

		private void eatText1(String value) throws SAXException {
			try {
				_Value = value;
			} catch (Exception e) {
				// Failures in converting the text are reported through the base handler.
				handleParseConversionException(e);
			}
		}
	}

	/**
	 * Element text. It is null until it is set by a constructor, by setValue or by unmarshalling.
	 */
	protected String _Value;
	/**
	 * Resolved once when the class initializes, using the cache in jaxbVersionClass.
	 */
	public final static java.lang.Class version = (PortletNameImpl.jaxbVersionClass == null) ? (PortletNameImpl.jaxbVersionClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.JAXBVersion")) : PortletNameImpl.jaxbVersionClass;
	/**
	 * Built on the first call to createRawValidator and reused afterwards.
	 */
	private static com.sun.msv.grammar.Grammar schemaFragment;
	static java.lang.Class jaxbVersionClass;
	static java.lang.Class portletNameClass;

	public PortletNameImpl() {
	}

	public PortletNameImpl(String value) {
		_Value = value;
	}

	/**
	 * Same lazy lookup as getPrimaryInterface, sharing the portletNameClass cache.
	 */
	private static final java.lang.Class PRIMARY_INTERFACE_CLASS() {
		return (portletNameClass == null) ? (portletNameClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.PortletName")) : portletNameClass;
	}

	/**
	 * Namespace and local name here match what the Unmarshaller checks for.
	 */
	public String ____jaxb_ri____getNamespaceURI() {
		return "";
	}

	public String ____jaxb_ri____getLocalName() {
		return "portlet-name";
	}

	public String getValue() {
		return _Value;
	}

	public void setValue(String value) {
		_Value = value;
	}

	public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
		return new Unmarshaller(context);
	}

	/**
	 * Start tag, then namespace and attribute sections closed with nothing in them, then text,
	 * then end tag.
	 */
	public void serializeBody(XMLSerializer context) throws SAXException {
		context.startElement("", "portlet-name");
		context.endNamespaceDecls();
		context.endAttributes();
		try {
			context.text(_Value, "Value");
		} catch (Exception e) {
			// A print conversion failure goes to Util, and the element is still closed afterwards.
			com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.Util.handlePrintConversionException(this, e, context);
		}
		context.endElement();
	}

	/**
	 * Empty, since the element carries no attributes or namespace URIs of its own.
	 */
	public void serializeAttributes(XMLSerializer context) throws SAXException {
	}

	public void serializeURIs(XMLSerializer context) throws SAXException {
	}

	public java.lang.Class getPrimaryInterface() {
		return (portletNameClass == null) ? (portletNameClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.PortletName")) : portletNameClass;
	}

	public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
		if (schemaFragment == null) {
			// Built on first use and cached, so later calls only wrap the same grammar.
			schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
		}
		return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
	}

	// Loads a class by name, reporting a missing class as a linkage error.
	static java.lang.Class loadClass(java.lang.String className) {
		try {
			return java.lang.Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
