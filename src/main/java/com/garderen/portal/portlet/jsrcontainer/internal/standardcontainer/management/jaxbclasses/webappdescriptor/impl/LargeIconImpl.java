/*
 * Holds the text content and optional identifier of a large-icon element and converts it to and
 * from XML events. Reading goes through the inner Unmarshaller, a state machine that
 * createUnmarshaller binds to this instance: it stores the start tag's attribute value in _Id
 * through the context's ID table, stores the element text in _Content, and then hands later events
 * back to its parent. Writing runs the other way: the serializer methods emit the start tag, then
 * the identifier attribute only when _Id is non-null, then the content text and the end tag.
 * createRawValidator lazily builds one grammar, cached in a static field and shared by every
 * instance.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.marshaller.IdentifiableObject;
import com.sun.xml.bind.validator.SchemaDeserializer;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.LargeIcon;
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

@SuppressWarnings({"unchecked", "rawtypes"})
public class LargeIconImpl implements LargeIcon, JAXBObject, RIElement, UnmarshallableObject, XMLSerializable, IdentifiableObject, ValidatableObject {

	// These two names match the element names that the serializer writes and that the unmarshaller
	// compares against.
	public String ____jaxb_ri____getNamespaceURI() {
		return "";
	}

	public String ____jaxb_ri____getLocalName() {
		return "large-icon";
	}

	// getPrimaryInterface returns this value, the public interface that this class implements.
	private static final Class PRIMARY_INTERFACE_CLASS() {
		return com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.LargeIcon.class;
	}

	// Set by eatText1 from the element's text and written back unchanged by both body serializers.
	protected String _Content;
	// Stays null unless the parsed start tag carried the attribute; while it is null,
	// serialization writes no attribute.
	protected String _Id;

	public String getContent() {
		return (_Content);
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

	// Each call returns a new handler bound to this instance, so parsed values land in this
	// object's fields.
	public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
		return new com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.LargeIconImpl.Unmarshaller(context);
	}

	// The order of the calls below is namespace declarations closed, then attributes, then
	// attributes closed, then text, then end tag.
	public void serializeElementBody(XMLSerializer context)
		throws SAXException
	{
		context.startElement("", "large-icon");
		context.endNamespaceDecls();
		String idString = _Id;
		if (idString!= null) {
			context.startAttribute("", "");
			try {
				// onID hands the identifier to the serializer before it is written; any conversion
				// failure goes to Util.handlePrintConversionException along with this object and
				// the context.
				context.text(context.onID(this, idString));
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

	// Left empty because the attribute is written inside the element body.
	public void serializeAttributes(XMLSerializer context)
		throws SAXException
	{
	}

	// Emits exactly the same event sequence as serializeElementBody.
	public void serializeAttributeBody(XMLSerializer context)
		throws SAXException
	{
		context.startElement("", "large-icon");
		context.endNamespaceDecls();
		String idString2 = _Id;
		if (idString2 != null) {
			context.startAttribute("", "");
			try {
				context.text(context.onID(this, idString2));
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

	// Left empty; this class registers no namespace URIs with the serializer.
	public void serializeURIs(XMLSerializer context)
		throws SAXException
	{
	}

	public Class getPrimaryInterface() {
		return (PRIMARY_INTERFACE_CLASS());
	}

	// Returns the same field as getId, for lookups through IdentifiableObject.
	public String ____jaxb____getId() {
		return _Id;
	}

	public final static Class version = (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.JAXBVersion.class);
	// Filled on the first call to createRawValidator and then reused by every instance.
	private static Grammar schemaFragment;

	// Only the first call deserializes the grammar; every call still wraps it in a new
	// REDocumentDeclaration.
	public DocumentDeclaration createRawValidator() {
		if (schemaFragment == null) {
			schemaFragment = SchemaDeserializer.deserialize("");
		}
		return new REDocumentDeclaration(schemaFragment);
	}

	// States run as follows: 0 awaits the start tag, 1 has the tag's attributes pushed, 2 is
	// inside the attribute, 3 has read its value, 4 awaits the content, 5 has read the content,
	// and 6 is finished, so events return to the parent. For example, with
	// <large-icon>foo</large-icon>, the start tag leads to state 1. The text "foo" finds no
	// attribute, moves to 4 and loops, then stores "foo" and moves to 5. The end tag pops the
	// attributes and moves to 6.
	public class Unmarshaller
		extends AbstractUnmarshallingEventHandlerImpl
	{


		public Unmarshaller(UnmarshallingContext context) {
			super(context, "-------");
		}

		/**
		 * Lets a caller resume parsing at a given state instead of at the start.
		 */
		protected Unmarshaller(UnmarshallingContext context, int startState) {
			this(context);
			state = startState;
		}

		public Object owner() {
			return (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.LargeIconImpl.this);
		}

		public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
			throws SAXException
		{
			// Working on a local copy lets state 1 move to 4 and re-dispatch the same event
			// through continue.
			int __context_state = state;
			while (true) {
				int idx;
				switch (__context_state) {
					case  0 :
						if (("large-icon" == ___local)&&("" == ___uri)) {
							// The attributes stay pushed so that whichever event comes next, while
							// in state 1, can pick up the attribute; leaveElement pops them again.
							context.pushAttributes(__atts, true);
							__context_state = state = 1;
							return ;
						}
						break;
					case  6 :
						revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
						return ;
					case  1 :
						// Every handler repeats this state-1 step: it eats the attribute if
						// present, then moves to 4 and handles the current event again.
						idx = context.getAttribute("", "");
						if (idx>= 0) {
							String s = context.eatAttribute(idx);
							eatText0(s);
							__context_state = state = 4;
							continue;
						}
						__context_state = state = 4;
						continue;
					default:
				}
				// Any event that no case accepts falls through to the base-class handler.
				super.enterElement(___uri, ___local, ___qname, __atts);
				return ;
			}
		}

		private void eatText0(final String value)
			throws SAXException
		{
			try {
				// addToIdTable registers the value with the context, and _Id keeps the string it
				// returns.
				LargeIconImpl.this._Id = context.addToIdTable(value);
			} catch (Exception e) {
				handleParseConversionException(e);
			}
		}

		public void leaveElement(String ___uri, String ___local, String ___qname)
			throws SAXException
		{
			int __context_state = state;
			while (true) {
				int idx;
				switch (__context_state) {
					case  5 :
						if (("large-icon" == ___local)&&("" == ___uri)) {
							context.popAttributes();
							state = 6;
							return ;
						}
						break;
					case  1 :
						idx = context.getAttribute("", "");
						if (idx>= 0) {
							String s = context.eatAttribute(idx);
							eatText0(s);
							__context_state = state = 4;
							continue;
						}
						__context_state = state = 4;
						continue;
					case  6 :
						revertToParentFromLeaveElement(___uri, ___local, ___qname);
						return ;
					default:
				}
				super.leaveElement(___uri, ___local, ___qname);
				return ;
			}
		}

		public void enterAttribute(String ___uri, String ___local, String ___qname)
			throws SAXException
		{
			int __context_state = state;
			while (true) {
				switch (__context_state) {
					case  1 :
						// A matching attribute event moves to state 2 to await the value; any
						// other event skips ahead to 4 and retries.
						if (("" == ___local)&&("" == ___uri)) {
							state = 2;
							return ;
						}
						__context_state = state = 4;
						continue;
					case  6 :
						revertToParentFromEnterAttribute(___uri, ___local, ___qname);
						return ;
				}
				break;
			}
			// Reached through the break when the state is neither 1 nor 6.
			super.enterAttribute(___uri, ___local, ___qname);
		}

		public void leaveAttribute(String ___uri, String ___local, String ___qname)
			throws SAXException
		{
			int __context_state = state;
			while (true) {
				int idx;
				switch (__context_state) {
					case  3 :
						// Closing the attribute after its value was read leads to waiting for
						// content.
						if (("" == ___local)&&("" == ___uri)) {
							state = 4;
							return ;
						}
						break;
					case  1 :
						idx = context.getAttribute("", "");
						if (idx>= 0) {
							String s = context.eatAttribute(idx);
							eatText0(s);
							__context_state = state = 4;
							continue;
						}
						__context_state = state = 4;
						continue;
					case  6 :
						revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
						return ;
					default:
				}
				super.leaveAttribute(___uri, ___local, ___qname);
				return ;
			}
		}

		public void handleText(final String value)
			throws SAXException
		{
			try {
				int __context_state = state;
				while (true) {
					int idx;
					switch (__context_state) {
						// Text that arrives in state 0, 3 or 5 is dropped without any action.
						default:
							return ;
						case  2 :
							eatText0(value);
							state = 3;
							return ;
						case  6 :
							revertToParentFromText(value);
							return ;
						case  1 :
							idx = context.getAttribute("", "");
							if (idx>= 0) {
								String s = context.eatAttribute(idx);
								eatText0(s);
								__context_state = state = 4;
								continue;
							}
							__context_state = state = 4;
							continue;
						// The first text after the attributes becomes the content, and any later
						// text lands in state 5 and is dropped.
						case  4 :
							eatText1(value);
							state = 5;
							return ;
					}
				}
			} catch (RuntimeException e) {
				// Runtime failures anywhere in the text dispatch are passed on with the offending
				// text.
				handleUnexpectedTextException(value, e);
			}
		}

		private void eatText1(final String value)
			throws SAXException
		{
			try {
				// Stores the text as received, without any conversion.
				LargeIconImpl.this._Content = value;
			} catch (Exception e) {
				handleParseConversionException(e);
			}
		}

	}

}
