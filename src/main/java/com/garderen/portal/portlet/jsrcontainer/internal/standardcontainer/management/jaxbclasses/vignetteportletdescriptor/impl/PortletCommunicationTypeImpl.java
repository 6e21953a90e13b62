/*
 * Binds an XML element with a required portlet-name, an optional broadcasting-context and an
 * optional listening-contexts child to three fields, and writes them back out in that order.
 * serializeBody, serializeAttributes and serializeURIs are the output side; the inner Unmarshaller
 * is the input side, a state machine that parser events drive from state 0 to state 9 while it
 * fills the same fields. State 9 means this element's content is finished, and every event after
 * that is handed back to the parent handler. createRawValidator builds a grammar used to validate
 * instances, once, in a static field shared by all objects.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.validator.SchemaDeserializer;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.ListeningContextsType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.PortletCommunicationType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.UnmarshallableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.UnmarshallingContext;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.UnmarshallingEventHandler;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.Util;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.ValidatableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.XMLSerializable;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.XMLSerializer;

import javax.xml.bind.Element;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PortletCommunicationTypeImpl implements PortletCommunicationType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{


	/**
	 * Holds either a ListeningContextsImpl or a ListeningContextsTypeImpl, depending on which
	 * element the Unmarshaller met; the serializer picks its output form from this runtime type.
	 */
	protected ListeningContextsType _ListeningContexts;
	/**
	 * Null means no broadcasting-context element is written.
	 */
	protected String _BroadcastingContext;
	protected String _PortletName;
	public static final Class version = (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.JAXBVersion.class);
	/**
	 * Starts null and is filled by the first createRawValidator call, then reused by every
	 * instance.
	 */
	private static com.sun.msv.grammar.Grammar schemaFragment;
	private static final Class PRIMARY_INTERFACE_CLASS() {return (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.PortletCommunicationType.class);}
	
	public ListeningContextsType getListeningContexts() {
		return _ListeningContexts;
	}
	
	public void setListeningContexts(ListeningContextsType value) {
		_ListeningContexts = value;
	}
	
	public String getBroadcastingContext() {
		return _BroadcastingContext;
	}
	
	public void setBroadcastingContext(String value) {
		_BroadcastingContext = value;
	}
	
	public String getPortletName() {
		return _PortletName;
	}
	
	public void setPortletName(String value) {
		_PortletName = value;
	}
	
	/**
	 * Each call returns a new handler bound to this object, so parsing writes straight into this
	 * instance's fields.
	 */
	public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
		return new com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.PortletCommunicationTypeImpl.Unmarshaller(context);
	}
	
	/**
	 * Output order is portlet-name, broadcasting-context, listening-contexts, matching the order
	 * the Unmarshaller's states accept.
	 */
	public void serializeBody(XMLSerializer context)
		throws SAXException
	{
		// portlet-name is written even when _PortletName is null, unlike the two optional children
		// below.
		context.startElement("", "portlet-name");
		// XXX no Namespace decls
		// XXX no attributes
		context.endNamespaceDecls();
		context.endAttributes();
		// A failure to print the value goes to Util.handlePrintConversionException instead of
		// stopping the whole serialization.
		try {
			context.text(_PortletName, "PortletName");
		} catch (Exception e) {
			Util.handlePrintConversionException(this, e, context);
		}
		context.endElement();
		if (_BroadcastingContext != null) {
			context.startElement("", "broadcasting-context");
			// XXX no Namespace decls
			// XXX no attributes
			context.endNamespaceDecls();
			context.endAttributes();
			try {
				context.text(_BroadcastingContext, "BroadcastingContext");
			} catch (Exception e) {
				Util.handlePrintConversionException(this, e, context);
			}
			context.endElement();
		}
		if (_ListeningContexts!= null) {
			// An Element child writes its own tag from its body, so only childAsBody is needed
			// here, and its attributes and namespaces come through serializeAttributes and
			// serializeURIs of this object.
			if (_ListeningContexts instanceof Element) {
				context.childAsBody(((JAXBObject) _ListeningContexts), "ListeningContexts");
			} else {
				// A plain type has no tag of its own, so it is wrapped here; the serializer needs
				// namespace declarations, then attributes, then content, in that order.
				context.startElement("", "listening-contexts");
				context.childAsURIs(((JAXBObject) _ListeningContexts), "ListeningContexts");
				context.endNamespaceDecls();
				context.childAsAttributes(((JAXBObject) _ListeningContexts), "ListeningContexts");
				context.endAttributes();
				context.childAsBody(((JAXBObject) _ListeningContexts), "ListeningContexts");
				context.endElement();
			}
		}
	}
	
	/**
	 * Adds something only when the listening-contexts child is an Element, because otherwise its
	 * attributes were already written inside the wrapper in serializeBody.
	 */
	public void serializeAttributes(XMLSerializer context)
		throws SAXException
	{
		if (_ListeningContexts!= null) {
			if (_ListeningContexts instanceof Element) {
				context.childAsAttributes(((JAXBObject) _ListeningContexts), "ListeningContexts");
			}
		}
	}
	
	/**
	 * The same rule as serializeAttributes, for namespace URIs.
	 */
	public void serializeURIs(XMLSerializer context)
		throws SAXException
	{
		if (_ListeningContexts!= null) {
			if (_ListeningContexts instanceof Element) {
				context.childAsURIs(((JAXBObject) _ListeningContexts), "ListeningContexts");
			}
		}
	}
	
	public Class getPrimaryInterface() {
		return (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.PortletCommunicationType.class);
	}
	
	public DocumentDeclaration createRawValidator() {
		// Lazy set-up: the grammar is deserialized on the first call only.
		if (schemaFragment == null) {
			schemaFragment = SchemaDeserializer.deserialize(
				"");
		}
		return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
	}
	
	public class Unmarshaller
		extends AbstractUnmarshallingEventHandlerImpl
	{
		
		public Unmarshaller(UnmarshallingContext context) {
			super(context, "----------");
		}
		
		/**
		 * Lets a handler resume partway through the content by setting the state right after the
		 * normal set-up.
		 */
		protected Unmarshaller(UnmarshallingContext context, int startState) {
			this(context);
			state = startState;
		}
		
		/**
		 * The handler's result is the enclosing instance it fills, not a new object.
		 */
		public Object owner() {
			return com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.PortletCommunicationTypeImpl.this;
		}
		
		public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
			throws SAXException
		{
			while (true) {
				switch (state) {
					case  0 :
						// Names are compared with ==, so they match only when the caller passes
						// the same String instances as these literals, such as interned names.
						if ((( "portlet-name" == ___local)&&(( "" == ___uri)))) {
							context.pushAttributes(__atts, true);
							state = 1;
							return ;
						}
						break ;
					// broadcasting-context is optional: any other element moves to state 6 and the
					// loop tests the same event again.
					case  3 :
						if ((( "broadcasting-context" == ___local)&&(( "" == ___uri)))) {
							context.pushAttributes(__atts, true);
							state = 4;
							return ;
						}
						state = 6;
						continue ;
					case  6 :
						if ((( "listening-contexts" == ___local)&&(( "" == ___uri)))) {
							// The ListeningContextsImpl child handles the listening-contexts tag
							// itself and hands control back in state 9, so this handler skips
							// states 7 and 8.
							_ListeningContexts = ((ListeningContextsImpl) spawnChildFromEnterElement((com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.ListeningContextsImpl.class), 9, ___uri, ___local, ___qname, __atts));
							return ;
						}
						if ((( "listening-contexts" == ___local)&&(( "" == ___uri)))) {
							context.pushAttributes(__atts, false);
							state = 7;
							return ;
						}
						state = 9;
						continue ;
					// Reached only by a handler started in state 7: each listening-context is
					// parsed by a ListeningContextsTypeImpl, and state 8 then waits for the
					// wrapper's end tag.
					case  7 :
						if ((( "listening-context" == ___local)&&(( "" == ___uri)))) {
							_ListeningContexts = ((ListeningContextsTypeImpl) spawnChildFromEnterElement((com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.ListeningContextsTypeImpl.class), 8, ___uri, ___local, ___qname, __atts));
							return ;
						}
						break ;
					// The content is complete, so the event belongs to the parent element and is
					// passed up unchanged.
					case  9 :
						revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
						return ;
				}
				// An element that no state expects goes to the base class's handling.
				super.enterElement(___uri, ___local, ___qname, __atts);
				return ;
			}
		}
		
		public void leaveElement(String ___uri, String ___local, String ___qname)
			throws SAXException
		{
			while (true) {
				switch (state) {
					// Example: for <portlet-name>p</portlet-name>, the start tag moves 0 to 1, the
					// text moves 1 to 2, and this end tag moves 2 to 3.
					case  2 :
						if ((( "portlet-name" == ___local)&&(( "" == ___uri)))) {
							context.popAttributes();
							state = 3;
							return ;
						}
						break ;
					// An end tag in state 3 means neither optional child was present, so the
					// handler falls through 6 to 9 and reverts to the parent.
					case  3 :
						state = 6;
						continue ;
					case  5 :
						if ((( "broadcasting-context" == ___local)&&(( "" == ___uri)))) {
							context.popAttributes();
							state = 6;
							return ;
						}
						break ;
					case  6 :
						state = 9;
						continue ;
					case  8 :
						if ((( "listening-contexts" == ___local)&&(( "" == ___uri)))) {
							context.popAttributes();
							state = 9;
							return ;
						}
						break ;
					case  9 :
						revertToParentFromLeaveElement(___uri, ___local, ___qname);
						return ;
				}
				super.leaveElement(___uri, ___local, ___qname);
				return ;
			}
		}
		
		/**
		 * No attributes are expected in this content; states 3 and 6 fall through to 9 so that an
		 * attribute event past the optional children ends this element.
		 */
		public void enterAttribute(String ___uri, String ___local, String ___qname)
			throws SAXException
		{
			BREAK:
			while (true) {
				switch (state) {
					case  3 :
						state = 6;
						continue ;
					case  6 :
						state = 9;
						continue ;
					case  9 :
						revertToParentFromEnterAttribute(___uri, ___local, ___qname);
						return ;
					default:
						break BREAK;
				}
			}
			super.enterAttribute(___uri, ___local, ___qname);
		}
		
		public void leaveAttribute(String ___uri, String ___local, String ___qname)
			throws SAXException
		{
			BREAK:
			while (true) {
				switch (state) {
					case  3 :
						state = 6;
						continue ;
					case  6 :
						state = 9;
						continue ;
					case  9 :
						revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
						return ;
					default:
						break BREAK;
				}
			}
			super.leaveAttribute(___uri, ___local, ___qname);
		}
		
		/**
		 * Text arriving in states 0, 2, 5, 7 or 8 leaves the loop at the default branch and is
		 * dropped, which lets whitespace between elements pass.
		 */
		public void handleText(String value)
			throws SAXException
		{
			try {
				BREAK:
				while (true) {
					switch (state) {
						// The text of portlet-name; state 2 then waits for its end tag.
						case  1 :
							eatText1(value);
							state = 2;
							return ;
						case  3 :
							state = 6;
							continue ;
						case  4 :
							eatText2(value);
							state = 5;
							return ;
						case  6 :
							state = 9;
							continue ;
						case  9 :
							revertToParentFromText(value);
							return ;
						default:
							break BREAK;
					}
				}
			} catch (RuntimeException e) {
				// Runtime failures during text handling are reported through the base class and
				// not thrown as they are.
				handleUnexpectedTextException(value, e);
			}
		}
		
		/**
		 * The text is stored as given, with no trimming or conversion; the catch passes any
		 * failure to handleParseConversionException.
		 */
		private void eatText1(String text)
			throws SAXException
		{
			try {
				_PortletName = text;
			} catch (Exception e) {
				handleParseConversionException(e);
			}
		}
		
		/**
		 * Stores the text of broadcasting-context in the same way as eatText1.
		 */
		private void eatText2(String text)
			throws SAXException
		{
			try {
				_BroadcastingContext = text;
			} catch (Exception e) {
				handleParseConversionException(e);
			}
		}
		
	}
	
}
