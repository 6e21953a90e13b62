/*
 * Maps one resource-env-ref element to a Java object holding an optional description, a name, a
 * type and an optional id string. The getters and setters hold these four fields.
 * serializeElementBody writes them back through an XMLSerializer in three passes: namespace URIs,
 * then attributes, then element bodies. The inner Unmarshaller fills the same fields from SAX
 * events as a state machine. Ids are registered in the unmarshalling context's id table on read
 * and passed through onID on write, and createRawValidator builds one grammar that all instances
 * share.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.marshaller.IdentifiableObject;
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

public class ResourceEnvRefImpl implements com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ResourceEnvRef, JAXBObject, RIElement, UnmarshallableObject,
		XMLSerializable, IdentifiableObject, ValidatableObject {

	protected com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Description _Description;
	protected com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ResourceEnvRefType _ResourceEnvRefType;
	protected com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ResourceEnvRefName _ResourceEnvRefName;
	protected String _Id;
	public final static Class version = (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.JAXBVersion.class);
	/**
	 * Built on the first createRawValidator call and reused by every instance after that, because
	 * the field is static.
	 */
	private static com.sun.msv.grammar.Grammar schemaFragment;

	public String ____jaxb_ri____getNamespaceURI() {
		return "";
	}

	public String ____jaxb_ri____getLocalName() {
		return "resource-env-ref";
	}

	/**
	 * Private and not called in this class; getPrimaryInterface returns the same class.
	 */
	private final static Class PRIMARY_INTERFACE_CLASS() {
		return (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ResourceEnvRef.class);
	}

	public com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Description getDescription() {
		return _Description;
	}

	public void setDescription(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Description value) {
		_Description = value;
	}

	public com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ResourceEnvRefType getResourceEnvRefType() {
		return _ResourceEnvRefType;
	}

	public void setResourceEnvRefType(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ResourceEnvRefType value) {
		_ResourceEnvRefType = value;
	}

	public com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ResourceEnvRefName getResourceEnvRefName() {
		return _ResourceEnvRefName;
	}

	public void setResourceEnvRefName(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ResourceEnvRefName value) {
		_ResourceEnvRefName = value;
	}

	public String getId() {
		return _Id;
	}

	public void setId(String value) {
		_Id = value;
	}

	public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
		return new com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ResourceEnvRefImpl.Unmarshaller(
				context);
	}

	/**
	 * Each child is visited three times, in the same order each time: description, name, type.
	 * This keeps the URI pass, the attribute pass and the body pass in step with the schema's
	 * element order.
	 */
	public void serializeElementBody(XMLSerializer context) throws SAXException {
		context.startElement("", "resource-env-ref");
		int ____jaxb__i;
		// A counter starting at 1 means the optional description is written at most once, and the
		// null check skips it when it is absent. The same pattern repeats in each later pass.
		____jaxb__i = 1;

		while ((____jaxb__i > 0) && (_Description != null)) {
			context.childAsURIs(((JAXBObject) _Description));
			____jaxb__i -= 1;
		}
		// Name and type are passed on without a null check, unlike the description.
		context.childAsURIs(((JAXBObject) _ResourceEnvRefName));
		context.childAsURIs(((JAXBObject) _ResourceEnvRefType));
		// Namespace declarations must be closed before any attribute is started, so this call sits
		// between the URI pass and the id attribute.
		context.endNamespaceDecls();
		// The id is written only when set. Its text is first passed through the serializer's onID,
		// and any failure there goes to Util.handlePrintConversionException instead of being
		// thrown.
		if (_Id != null) {
			context.startAttribute("", "");
			try {
				context.text(context.onID(this, _Id));
			} catch (Exception e) {
				Util.handlePrintConversionException(this, e, context);
			}
			context.endAttribute();
		}
		{
			____jaxb__i = 1;

			while ((____jaxb__i > 0) && (_Description != null)) {
				context.childAsAttributes(((JAXBObject) _Description));
				____jaxb__i -= 1;
			}
			context.childAsAttributes(((JAXBObject) _ResourceEnvRefName));
			context.childAsAttributes(((JAXBObject) _ResourceEnvRefType));
		}
		// Closes the attribute list so the child element bodies that follow land inside this
		// element.
		context.endAttributes();
		{
			____jaxb__i = 1;

			while ((____jaxb__i > 0) && (_Description != null)) {
				context.childAsElementBody(((JAXBObject) _Description));
				____jaxb__i -= 1;
			}
			context.childAsElementBody(((JAXBObject) _ResourceEnvRefName));
			context.childAsElementBody(((JAXBObject) _ResourceEnvRefType));
		}
		context.endElement();
	}

	/**
	 * Contributes nothing when a parent collects attributes; everything this element has is
	 * written inside its own element.
	 */
	public void serializeAttributes(XMLSerializer context) throws SAXException {
	}

	/**
	 * Runs the same steps as serializeElementBody, so it also opens and closes a complete
	 * resource-env-ref element.
	 */
	public void serializeAttributeBody(XMLSerializer context) throws SAXException {
		context.startElement("", "resource-env-ref");
		int ____jaxb__i;
		____jaxb__i = 1;

		while ((____jaxb__i > 0) && (_Description != null)) {
			context.childAsURIs(((JAXBObject) _Description));
			____jaxb__i -= 1;
		}
		context.childAsURIs(((JAXBObject) _ResourceEnvRefName));
		context.childAsURIs(((JAXBObject) _ResourceEnvRefType));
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
		{
			____jaxb__i = 1;

			while ((____jaxb__i > 0) && (_Description != null)) {
				context.childAsAttributes(((JAXBObject) _Description));
				____jaxb__i -= 1;
			}
			context.childAsAttributes(((JAXBObject) _ResourceEnvRefName));
			context.childAsAttributes(((JAXBObject) _ResourceEnvRefType));
		}
		context.endAttributes();
		{
			____jaxb__i = 1;

			while ((____jaxb__i > 0) && (_Description != null)) {
				context.childAsElementBody(((JAXBObject) _Description));
				____jaxb__i -= 1;
			}
			context.childAsElementBody(((JAXBObject) _ResourceEnvRefName));
			context.childAsElementBody(((JAXBObject) _ResourceEnvRefType));
		}
		context.endElement();
	}

	public void serializeURIs(XMLSerializer context) throws SAXException {
	}

	public String ____jaxb____getId() {
		return _Id;
	}

	public Class getPrimaryInterface() {
		return (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ResourceEnvRef.class);
	}

	/**
	 * Deserializes the schema fragment lazily and wraps it in a new regular-expression document
	 * declaration on each call.
	 */
	public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
		if (schemaFragment == null) {
			schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
		}
		return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
	}

	// SAX-driven state machine: 0 before the element, 1-3 the id attribute,
	// 4-7 the child elements, 8 after the closing tag.
	public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl {

		public Unmarshaller(UnmarshallingContext context) {
			super(context, "---------");
		}

		/**
		 * Used to resume an existing handler at a given state instead of starting at the
		 * beginning.
		 */
		protected Unmarshaller(UnmarshallingContext context, int startState) {
			this(context);
			state = startState;
		}

		public Object owner() {
			// Parsed values are stored into the enclosing instance, which is what this method
			// returns.
			return ResourceEnvRefImpl.this;
		}

		/**
		 * Example trace: a start tag with name and type children and no description. State 0 goes
		 * to 1 at the start tag. Entering the name element in state 1 reads the id, falls through
		 * to 4, finds no description, drops to 5, and spawns the name child, which resumes at 6.
		 * The type child resumes at 7, and the closing tag moves to 8.
		 */
		public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts) throws SAXException {
			switch (state) {
			case 8:
				// Once the closing tag is consumed, every later event is handed back to the parent
				// handler.
				revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
				return;
			case 0:
				if (("resource-env-ref" == ___local) && ("" == ___uri)) {
					// Attributes are kept on the context so the id can be looked up on the next
					// event. They are popped again when the closing tag arrives in state 7.
					context.pushAttributes(__atts, false);
					state = 1;
					return;
				}
				break;
			case 1:
				// Whatever event follows the start tag first consumes the id attribute if the
				// lookup finds it (index 0 or more). Case 4 has no break before it, so the same
				// event then goes on to be matched as a child element.
				int ___idx_0 = context.getAttribute("", "");
				if (___idx_0 >= 0) {
					String v = context.eatAttribute(___idx_0);
					eatText0(v);
				}
				state = 4;
			case 4:
				if (("description" == ___local) && ("" == ___uri)) {
					// The child handler takes over until its element ends, then control returns
					// here in state 5.
					_Description = ((DescriptionImpl) spawnChildFromEnterElement(
							(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.DescriptionImpl.class),
							5, ___uri, ___local, ___qname, __atts));
					return;
				}
				// Without a break, a missing description drops straight to state 5, which makes
				// the description optional.
				state = 5;
			case 5:
				if (("resource-env-ref-name" == ___local) && ("" == ___uri)) {
					_ResourceEnvRefName = ((ResourceEnvRefNameImpl) spawnChildFromEnterElement(
							(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ResourceEnvRefNameImpl.class),
							6, ___uri, ___local, ___qname, __atts));
					return;
				}
				// The name must come next; any other element leaves the switch and goes to the
				// base handler.
				break;
			case 6:
				if (("resource-env-ref-type" == ___local) && ("" == ___uri)) {
					_ResourceEnvRefType = ((ResourceEnvRefTypeImpl) spawnChildFromEnterElement(
							(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.ResourceEnvRefTypeImpl.class),
							7, ___uri, ___local, ___qname, __atts));
					return;
				}
				break;
			}
			super.enterElement(___uri, ___local, ___qname, __atts);
		}

		private void eatText0(final String value) throws SAXException {
			try {
				// The id is registered in the context's id table. A conversion failure goes to
				// handleParseConversionException.
				_Id = context.addToIdTable(value);
			} catch (Exception e) {
				handleParseConversionException(e);
			}
		}

		public void leaveElement(String ___uri, String ___local, String ___qname) throws SAXException {
			switch (state) {
			case 8:
				revertToParentFromLeaveElement(___uri, ___local, ___qname);
				return;
			case 7:
				// Only the resource-env-ref end tag is accepted after the type child has finished.
				if (("resource-env-ref" == ___local) && ("" == ___uri)) {
					context.popAttributes();
					state = 8;
					return;
				}
				break;
			// An end tag right after the start tag still consumes the id first, then drops to
			// state 5 before the base handler sees the event.
			case 1:
				int ___idx_0 = context.getAttribute("", "");
				if (___idx_0 >= 0) {
					String v = context.eatAttribute(___idx_0);
					eatText0(v);
				}
				state = 4;
			case 4:
				state = 5;
			}
			super.leaveElement(___uri, ___local, ___qname);
		}

		public void enterAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
			switch (state) {
			case 8:
				revertToParentFromEnterAttribute(___uri, ___local, ___qname);
				return;
			case 1:
				// Matching the id attribute as a separate event moves to 2, where its text is
				// expected. Any other attribute consumes nothing and falls through to 4 and then
				// 5.
				if (("" == ___local) && ("" == ___uri)) {
					state = 2;
					return;
				}
				state = 4;
			case 4:
				state = 5;
			}
			super.enterAttribute(___uri, ___local, ___qname);
		}

		public void leaveAttribute(String ___uri, String ___local, String ___qname) throws SAXException {
			switch (state) {
			case 8:
				revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
				return;
			// Leaving the id attribute after its text was read resumes child matching at state 4.
			case 3:
				if (("" == ___local) && ("" == ___uri)) {
					state = 4;
					return;
				}
				break;
			case 1:
				int ___idx_0 = context.getAttribute("", "");
				if (___idx_0 >= 0) {
					String v = context.eatAttribute(___idx_0);
					eatText0(v);
				}
				state = 4;
			case 4:
				state = 5;
			}
			super.leaveAttribute(___uri, ___local, ___qname);
		}

		public void handleText(final String value) throws SAXException {
			try {
				switch (state) {
				case 8:
					revertToParentFromText(value);
					return;
				// Text in state 2 is the id attribute's value; state 3 then waits for the
				// attribute to end.
				case 2:
					eatText0(value);
					state = 3;
					return;
				case 1:
					int ___idx_0 = context.getAttribute("", "");
					if (___idx_0 >= 0) {
						String v = context.eatAttribute(___idx_0);
						eatText0(v);
					}
					state = 4;
				case 4:
					state = 5;
				}
			} catch (RuntimeException e) {
				handleUnexpectedTextException(value, e);
			}
		}

	}

}
