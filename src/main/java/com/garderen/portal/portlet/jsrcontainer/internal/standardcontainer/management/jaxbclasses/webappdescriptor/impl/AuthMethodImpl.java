/*
 * Maps one auth-method element with no namespace to a Java object holding its text content and an
 * optional identifier, and back again. Serialization writes the element, then the identifier as an
 * attribute only when it is non-null, then the content text. Parsing runs through the inner
 * Unmarshaller, a state machine driven by SAX-style events that fills the same two fields the
 * getters and setters expose. The Class of the AuthMethod interface and a validation grammar are
 * each built on first use and kept in static fields shared by all instances.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.marshaller.IdentifiableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.AuthMethod;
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

public class AuthMethodImpl implements AuthMethod, JAXBObject, RIElement,
		UnmarshallableObject, XMLSerializable, IdentifiableObject,
		ValidatableObject {

	/**
	 * Element text, filled during parsing by eatText1 and written as the element body by both
	 * serialize methods.
	 */
	protected String _Content;
	/**
	 * Optional identifier; when null, serialization emits no attribute. Parsing stores whatever
	 * the context's addToIdTable returns for the raw attribute text.
	 */
	protected String _Id;
	public final static Class version = (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.JAXBVersion.class);

	public String ____jaxb_ri____getNamespaceURI() {
		return "";
	}

	public String ____jaxb_ri____getLocalName() {
		return "auth-method";
	}

	/**
	 * Loads the interface class on the first call and caches it in authMethodClass; later calls,
	 * and getPrimaryInterface, reuse that cached value.
	 */
	private final static Class PRIMARY_INTERFACE_CLASS() {
		return AuthMethodImpl.authMethodClass == null ? (AuthMethodImpl.authMethodClass = AuthMethodImpl
				.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.AuthMethod"))
				: AuthMethodImpl.authMethodClass;
	}

	public String getContent() {
		return _Content;
	}

	public void setContent(String value) {
		_Content = value;
	}

	public String getId() {
		return _Id;
	}

	public void setId(String value) {
		_Id = value;
	}

	public UnmarshallingEventHandler createUnmarshaller(
			UnmarshallingContext context) {
		return new Unmarshaller(context);
	}

	/**
	 * Call order matters to the serializer: namespace declarations close before any attribute,
	 * attributes close before the text, and endElement closes the element. A failed conversion of
	 * the identifier or content is handed to Util, after which serialization still reaches
	 * endAttribute and endElement.
	 */
	public void serializeElementBody(XMLSerializer context)
			throws SAXException {
		context.startElement("", "auth-method");
		context.endNamespaceDecls();
		if (_Id != null) {
			context.startAttribute("", "");
			try {
				// onID registers this object under its identifier and returns the text to write.
				context.text(context.onID(this, _Id));
			} catch (Exception e) {
				Util.handlePrintConversionException(this, e, context);
			}
			context.endAttribute();
		}
		context.endAttributes();
		try {
			context.text(_Content);
		} catch (Exception e) {
			Util.handlePrintConversionException(this, e, context);
		}
		context.endElement();
	}

	public void serializeAttributes(XMLSerializer context) throws SAXException {
	}

	public void serializeAttributeBody(XMLSerializer context)
			throws SAXException {
		context.startElement("", "auth-method");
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
		context.endAttributes();
		try {
			context.text(_Content);
		} catch (Exception e) {
			Util.handlePrintConversionException(this, e, context);
		}
		context.endElement();
	}

	public void serializeURIs(XMLSerializer context) throws SAXException {
	}

	public String ____jaxb____getId() {
		return _Id;
	}

	public Class getPrimaryInterface() {
		return AuthMethodImpl.authMethodClass == null ? (AuthMethodImpl.authMethodClass = AuthMethodImpl
				.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.AuthMethod"))
				: AuthMethodImpl.authMethodClass;
	}

	/**
	 * Deserializes the grammar only on the first call and keeps it in schemaFragment; every call
	 * then wraps that shared grammar in a new declaration object.
	 */
	public DocumentDeclaration createRawValidator() {
		if (AuthMethodImpl.schemaFragment == null) {
			AuthMethodImpl.schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer
					.deserialize(
							"");
		}
		return new com.sun.msv.verifier.regexp.REDocumentDeclaration(
				AuthMethodImpl.schemaFragment);
	}

	/**
	 * States: 0 waits for the start tag, 1 checks for the identifier attribute, 2 and 3 are inside
	 * that attribute, 4 expects content text, 5 expects the end tag, and 6 means done, handing
	 * each further event back to the parent handler. Example with a start tag, no attribute, text
	 * FORM and an end tag: enterElement moves 0 to 1; handleText finds no attribute in state 1,
	 * moves to 4, loops, stores FORM and moves to 5; leaveElement then moves 5 to 6.
	 */
	public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {

		public Unmarshaller(UnmarshallingContext context) {
			super(context, "-------");
		}

		/**
		 * Lets a caller resume parsing at a given state instead of 0.
		 */
		protected Unmarshaller(UnmarshallingContext context, int startState) {
			this(context);
			state = startState;
		}

		public Object owner() {
			return AuthMethodImpl.this;
		}

		public void enterElement(String ___uri, String ___local, String ___qname,
				Attributes __atts) throws SAXException {
			int attIdx;
			while (true) {
				switch (this.state) {
				case 0:
					// Names are compared with ==, so this matches only when the parser passes the
					// same interned String instances as these literals.
					if (("auth-method" == ___local) && ("" == ___uri)) {
						// Attributes pushed here are read in state 1 and popped only when the
						// matching end tag arrives in state 5.
						context.pushAttributes(__atts, true);
						state = 1;
						return;
					}
					break;
				case 6:
					revertToParentFromEnterElement(___uri, ___local, ___qname,
							__atts);
					return;
				case 1:
					// The identifier is pulled straight from the pushed attributes; whether or not
					// one is found, the loop continues in state 4 so the current event is
					// reprocessed there.
					attIdx = context.getAttribute("", "");
					if (attIdx >= 0) {
						final String WHITESPACE = context.eatAttribute(attIdx);
						eatText0((WHITESPACE));

						state = 4;
						continue;
					}

					// skip to next state
					state = 4;
					continue;
				}

				// we have no idea what to do with this element.
				// delegate to the default handler
				super.enterElement(___uri, ___local, ___qname, __atts);
				return;
			}
		}

		private void eatText0(String value) throws SAXException {
			try {
				// The value returned by addToIdTable, not the raw text, is what gets stored; a
				// conversion failure goes to handleParseConversionException.
				_Id = context.addToIdTable(value);
			} catch (Exception e) {
				handleParseConversionException(e);
			}
		}

		public void leaveElement(String ___uri, String ___local, String ___qname)
				throws SAXException {
			int attIdx;
			while (true) {
				switch (this.state) {
				case 6:
					revertToParentFromLeaveElement(___uri, ___local, ___qname);
					return;
				case 5:
					if (("auth-method" == ___local) && ("" == ___uri)) {
						context.popAttributes();
						state = 6;
						return;
					}
					break;
				// An element with no text is still in state 1 at its end tag; it moves to 4, and
				// since 4 has no case here, the end tag falls through to the default handler.
				case 1:
					attIdx = context.getAttribute("", "");
					if (attIdx >= 0) {
						final String WHITESPACE = context.eatAttribute(attIdx);
						eatText0((WHITESPACE));

						state = 4;
						continue;
					}

					// skip to next state
					state = 4;
					continue;
				}

				// we have no idea what to do with this element.
				// delegate to the default handler
				super.leaveElement(___uri, ___local, ___qname);
				return;
			}
		}

		public void enterAttribute(String ___uri, String ___local, String ___qname)
				throws SAXException {
			while (true) {
				switch (this.state) {
				case 6:
					revertToParentFromEnterAttribute(___uri, ___local, ___qname);
					return;
				case 1:
					// A matching attribute moves to 2 so its value arrives through handleText; any
					// other attribute sends state 1 to 4, where it is reprocessed and falls
					// through to the default handler.
					if (("" == ___local) && ("" == ___uri)) {
						state = 2;
						return;
					}

					// otherwise unrecognized attribute. slip to next state.
					state = 4;
					continue;
				}

				// we have no idea what to do with this attribute
				// delegate it to our default implementation.
				super.enterAttribute(___uri, ___local, ___qname);
				return;
			}
		}

		public void leaveAttribute(String ___uri, String ___local, String ___qname)
				throws SAXException {
			int attIdx;
			while (true) {
				switch (this.state) {
				case 6:
					revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
					return;
				case 3:
					// Closing the identifier attribute moves on to the content state.
					if (("" == ___local) && ("" == ___uri)) {
						state = 4;
						return;
					}
					break;
				case 1:
					attIdx = context.getAttribute("", "");
					if (attIdx >= 0) {
						final String WHITESPACE = context.eatAttribute(attIdx);
						eatText0((WHITESPACE));

						state = 4;
						continue;
					}

					// skip to next state
					state = 4;
					continue;
				}

				// we have no idea what to do with this attribute.
				// delegate to the default handler
				super.leaveAttribute(___uri, ___local, ___qname);
				return;
			}
		}

		public void handleText(String value) throws SAXException {
			try {
				while (true) {
					switch (this.state) {
					case 6:
						revertToParentFromText(value);
						return;
					// Content text is taken only once: afterwards the state is 5, where further
					// text matches no case and is ignored.
					case 4:
						eatText1((value));

						state = 5;
						return;
					case 2:
						// Inside the identifier attribute, the text is its value.
						eatText0((value));

						// skip to next state
						state = 3;
						return;
					case 1:
						final int attIdx = context.getAttribute("", "");
						if (attIdx >= 0) {
							final String WHITESPACE = context.eatAttribute(attIdx);
							eatText0((WHITESPACE));

							state = 4;
							continue;
						}

						// skip to next state
						state = 4;
						continue;
					}

					// otherwise, we have no idea what to do.
					// at worst, we'll just ignore it, so.
					return;
				}
			} catch (RuntimeException e) {
				// Only RuntimeExceptions are routed here; SAXExceptions thrown by the steps above
				// propagate unchanged.
				handleUnexpectedTextException(value, e);
			}
		}

		private void eatText1(String value) throws SAXException {
			try {
				_Content = value;
			} catch (Exception e) {
				handleParseConversionException(e);
			}
		}

	}

	/**
	 * Shared by all instances; null until the first createRawValidator call.
	 */
	private static Grammar schemaFragment;
	static Class authMethodClass;

	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, so callers such as
	 * getPrimaryInterface need no throws clause.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
