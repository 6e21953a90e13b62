/*
 * Maps the user-data-constraint element of a web application descriptor to a Java object and back
 * to XML. It holds an optional description, a transport guarantee and an optional id.
 * Serialization writes the element in passes: namespace URIs from the children, then attributes,
 * then child bodies. Parsing runs a numbered state machine in the inner Unmarshaller, which writes
 * straight into the enclosing object's fields and hands child elements to their own implementation
 * classes. Class objects and the validation grammar are loaded lazily into static fields and
 * shared by every instance.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.marshaller.IdentifiableObject;
import com.sun.xml.bind.validator.SchemaDeserializer;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Description;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.TransportGuarantee;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.UserDataConstraint;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingContext;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingEventHandler;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.Util;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.ValidatableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializable;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UserDataConstraintImpl implements UserDataConstraint, JAXBObject, RIElement, UnmarshallableObject, XMLSerializable, IdentifiableObject, ValidatableObject {

	/**
	 * Set during parsing by the Unmarshaller in state 5, and written by every serialization pass
	 * whether or not a description is present.
	 */
	protected TransportGuarantee _TransportGuarantee;
	/**
	 * Optional: a null value skips every description step in both serialization methods.
	 */
	protected Description _Description;
	/**
	 * Holds the value returned by the context's id table when parsed, and is passed through onID
	 * when written.
	 */
	protected String _Id;
	/**
	 * Assigned once in the static initializer below, so loading this class also requires the
	 * JAXBVersion class to resolve.
	 */
	public final static Class version;

	public String ____jaxb_ri____getNamespaceURI() {
		return "";
	}

	public String ____jaxb_ri____getLocalName() {
		return "user-data-constraint";
	}

	/**
	 * Uses the same lazy cache field as getPrimaryInterface, so whichever runs first does the
	 * class lookup.
	 */
	private static final Class PRIMARY_INTERFACE_CLASS() {
		return userDataConstraintClass == null ? (userDataConstraintClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.UserDataConstraint"))
				: userDataConstraintClass;
	}

	public TransportGuarantee getTransportGuarantee() {
		return _TransportGuarantee;
	}

	public void setTransportGuarantee(TransportGuarantee value) {
		_TransportGuarantee = value;
	}

	public Description getDescription() {
		return _Description;
	}

	public void setDescription(Description value) {
		_Description = value;
	}

	public String getId() {
		return _Id;
	}

	public void setId(String value) {
		_Id = value;
	}

	public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
		return new Unmarshaller(context);
	}

	/**
	 * The serializer needs this order: child namespace URIs, then endNamespaceDecls, then
	 * attributes, then endAttributes, then child bodies, then endElement.
	 */
	public void serializeElementBody(XMLSerializer context) throws SAXException {
		context.startElement("", "user-data-constraint");
		// The loop runs its body at most once, so it acts as a null check on the description.
		for (int i = 1; i > 0 && _Description != null; i--)
			context.childAsURIs((JAXBObject) _Description);
		context.childAsURIs((JAXBObject) _TransportGuarantee);

		context.endNamespaceDecls();

		if (_Id != null) {
			context.startAttribute("", "");
			try {
				// The id goes through the serializer's onID before it is written as text, so the
				// serializer can track it.
				context.text(context.onID(this, _Id));
			} catch (Exception e) {
				// A conversion failure goes to the shared handler, and endAttribute below still
				// runs to close the attribute.
				Util.handlePrintConversionException(this, e, context);
			}
			context.endAttribute();
		}

		for (int i = 1; i > 0 && _Description != null; i--)
			context.childAsAttributes((JAXBObject) _Description);
		context.childAsAttributes((JAXBObject) _TransportGuarantee);

		context.endAttributes();

		for (int i = 1; i > 0 && _Description != null; i--)
			context.childAsElementBody((JAXBObject) _Description);
		// The transport guarantee body comes after the description, which matches parse order,
		// where state 4 reads the description before state 5.
		context.childAsElementBody((JAXBObject) _TransportGuarantee);

		context.endElement();
	}

	public void serializeAttributes(XMLSerializer context) throws SAXException {
	}

	/**
	 * Emits exactly the same sequence as serializeElementBody, including the start and end tags.
	 */
	public void serializeAttributeBody(XMLSerializer context) throws SAXException {
		context.startElement("", "user-data-constraint");
		for (int i = 1; i > 0 && _Description != null; i--)
			context.childAsURIs((JAXBObject) _Description);
		context.childAsURIs((JAXBObject) _TransportGuarantee);

		context.endNamespaceDecls();

		if (_Id != null) {
			context.startAttribute("", "");
			try {
				context.text(context.onID(this, _Id));
			} catch (Exception e) {
				Util.handlePrintConversionException(this, e, context);
			}
			context.endAttribute();
		}

		for (int i = 1; i > 0 && _Description != null; i--)
			context.childAsAttributes((JAXBObject) _Description);
		context.childAsAttributes((JAXBObject) _TransportGuarantee);

		context.endAttributes();

		for (int i = 1; i > 0 && _Description != null; i--)
			context.childAsElementBody((JAXBObject) _Description);
		context.childAsElementBody((JAXBObject) _TransportGuarantee);

		context.endElement();
	}

	public void serializeURIs(XMLSerializer context) throws SAXException {
	}

	public String ____jaxb____getId() {
		return _Id;
	}

	public Class getPrimaryInterface() {
		return userDataConstraintClass == null ? (userDataConstraintClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.UserDataConstraint"))
				: userDataConstraintClass;
	}

	/**
	 * The grammar is built on the first call and kept in a static field, and each call wraps it in
	 * a new REDocumentDeclaration.
	 */
	public DocumentDeclaration createRawValidator() {
		if (schemaFragment == null)
			schemaFragment = SchemaDeserializer.deserialize("");
		return new REDocumentDeclaration(schemaFragment);
	}

	// Loads a class by name, turning a missing class into a linkage error
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	static {
		// The cache field is declared below without an initializer, so it is still null here and
		// the value assigned in this block is kept.
		version = UserDataConstraintImpl.jAXBVersionClass == null ? (UserDataConstraintImpl.jAXBVersionClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.JAXBVersion"))
				: UserDataConstraintImpl.jAXBVersionClass;
	}

	/**
	 * Event handler whose int state tracks progress through the element. Each while loop with
	 * continue re-dispatches the same event after a state change that consumes no input.
	 */
	public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {

		public Unmarshaller(UnmarshallingContext context) {
			super(context, "--------");
		}

		protected Unmarshaller(UnmarshallingContext context, int startState) {
			this(context);
			// Chaining to the public constructor first, then overriding the state, lets parsing
			// resume partway through the element.
			state = startState;
		}

		public Object owner() {
			return UserDataConstraintImpl.this;
		}

		public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws SAXException {
			while (true) {
				switch (state) {
				case 0:
					// Uses == on strings, so it matches only when the caller passes the same
					// interned String instances as these literals.
					if (("user-data-constraint" == ___local) && ("" == ___uri)) {
						// The attributes pushed here are popped in state 6 when the closing tag
						// arrives.
						context.pushAttributes(__atts, false);
						state = 1;
						return;
					}
					break;
				case 1:
					// Events that reach state 1 first look for the id attribute among the pushed
					// attributes. If the attribute is absent, parsing moves to state 4 with _Id
					// left unchanged.
					int idx = context.getAttribute("", "");
					if (idx >= 0) {
						final String v = context.eatAttribute(idx);
						eatText0(v);
						state = 4;
						continue;
					}
					state = 4;
					continue;
				// The description is optional: any other element drops to state 5 and is tested
				// again as a transport guarantee.
				case 4:
					if (("description" == ___local) && ("" == ___uri)) {
						// The char argument equals state 5, the state in which the transport
						// guarantee is expected next.
						_Description = ((DescriptionImpl) spawnChildFromEnterElement(descriptionImplClass == null ? (descriptionImplClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.DescriptionImpl"))
								: descriptionImplClass, '\005', ___uri, ___local, ___qname, __atts));
						return;
					}
					state = 5;
					continue;
				case 5:
					if (("transport-guarantee" == ___local) && ("" == ___uri)) {
						// The char argument equals state 6, the state that only accepts the
						// closing user-data-constraint tag.
						_TransportGuarantee = ((TransportGuaranteeImpl) spawnChildFromEnterElement(transportGuaranteeImplClass == null ? (transportGuaranteeImplClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.TransportGuaranteeImpl"))
								: transportGuaranteeImplClass, '\006', ___uri, ___local, ___qname, __atts));
						return;
					}
					// Breaking out hands any other element in state 5 to the superclass handler.
					break;
				case 7:
					// State 7 means this element is finished, so the event belongs to the
					// enclosing element's handler.
					revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
					return;
				}
				super.enterElement(___uri, ___local, ___qname, __atts);
				return;
			}
		}

		/**
		 * Stores the id through the context's id table and sends conversion failures to
		 * handleParseConversionException.
		 */
		private void eatText0(final String value) throws SAXException {
			try {
				_Id = context.addToIdTable(value);
			} catch (Exception e) {
				handleParseConversionException(e);
			}
		}

		public void leaveElement(String ___uri, String ___local, String ___qname) throws SAXException {
			while (true) {
				switch (state) {
				case 1:
					int idx = context.getAttribute("", "");
					if (idx >= 0) {
						final String v = context.eatAttribute(idx);
						eatText0(v);
						state = 4;
						continue;
					}
					state = 4;
					continue;
				// A closing tag in state 4 means no description appeared, so the state moves to 5
				// and the tag is checked again.
				case 4:
					state = 5;
					continue;
				case 6:
					if (("user-data-constraint" == ___local) && ("" == ___uri)) {
						context.popAttributes();
						// After this point, every event this handler receives is passed up to the
						// parent.
						state = 7;
						return;
					}
					break;
				case 7:
					revertToParentFromLeaveElement(___uri, ___local, ___qname);
					return;
				}
				super.leaveElement(___uri, ___local, ___qname);
				return;
			}
		}

		/**
		 * Attribute events follow the path 1 to 2, then text in 2, then 3 to 4; unmatched
		 * attributes skip to state 4.
		 */
		public void enterAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
			while (true) {
				switch (state) {
				case 1:
					if (("" == ___local) && ("" == ___uri)) {
						state = 2;
						return;
					}
					state = 4;
					continue;
				case 4:
					state = 5;
					continue;
				case 7:
					revertToParentFromEnterAttribute(___uri, ___local, ___qname);
					return;
				default:
					super.enterAttribute(___uri, ___local, ___qname);
					return;
				}
			}
		}

		public void leaveAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
			while (true) {
				switch (state) {
				case 1:
					int idx = context.getAttribute("", "");
					if (idx >= 0) {
						final String v = context.eatAttribute(idx);
						eatText0(v);
						state = 4;
						continue;
					}
					state = 4;
					continue;
				// State 3 is reached only after handleText has stored the attribute value in state
				// 2.
				case 3:
					if (("" == ___local) && ("" == ___uri)) {
						state = 4;
						return;
					}
					break;
				case 4:
					state = 5;
					continue;
				case 7:
					revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
					return;
				}
				super.leaveAttribute(___uri, ___local, ___qname);
				return;
			}
		}

		public void handleText(final String value) throws SAXException {
			try {
				while (true) {
					switch (state) {
					case 1:
						int idx = context.getAttribute("", "");
						if (idx >= 0) {
							final String v = context.eatAttribute(idx);
							eatText0(v);
							state = 4;
							continue;
						}
						state = 4;
						continue;
					case 2:
						// Text arriving inside the id attribute becomes _Id; unlike state 1, it
						// uses the event's value rather than looking up the attribute.
						eatText0(value);
						state = 3;
						return;
					case 4:
						state = 5;
						continue;
					case 7:
						revertToParentFromText(value);
						return;
					// Text in any state not listed, such as 5 or 6, is dropped without error.
					default:
						return;
					}
				}
			} catch (RuntimeException e) {
				// Runtime errors raised while handling text are reported along with the text that
				// caused them.
				handleUnexpectedTextException(value, e);
			}
		}
	}

	/**
	 * Shared by every instance and filled by the first createRawValidator call.
	 */
	private static Grammar schemaFragment;
	static java.lang.Class jAXBVersionClass;
	/**
	 * Filled by whichever of PRIMARY_INTERFACE_CLASS or getPrimaryInterface runs first.
	 */
	static java.lang.Class userDataConstraintClass;
	static java.lang.Class transportGuaranteeImplClass;
	static java.lang.Class descriptionImplClass;

}
