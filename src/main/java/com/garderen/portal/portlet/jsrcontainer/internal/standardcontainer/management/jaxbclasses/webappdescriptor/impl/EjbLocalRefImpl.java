/*
 * Reads and writes one ejb-local-ref element of a web application descriptor. The outer class
 * holds the parsed children and an id, and it writes them back as XML. When writing, the
 * serialization methods make three passes over the children in a fixed order: namespace
 * declarations, then attributes, then element bodies. The inner Unmarshaller is a state machine
 * fed by element, attribute and text events. It fills the fields of the outer instance directly
 * and hands control back to the parent handler once the closing tag is read. Both directions use
 * the same child order: Description, EjbRefName, EjbRefType, LocalHome, Local, EjbLink.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.marshaller.IdentifiableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Description;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.EjbLink;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.EjbLocalRef;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.EjbRefName;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.EjbRefType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Local;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.LocalHome;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingContext;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingEventHandler;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.Util;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.ValidatableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializable;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializer;

import org.xml.sax.SAXException;

/**
 * Getters and setters store values without checks, so any field may be null until it is set or
 * unmarshalled.
 */
public class EjbLocalRefImpl implements EjbLocalRef, JAXBObject, RIElement, UnmarshallableObject, XMLSerializable, IdentifiableObject, ValidatableObject
{

	/**
	 * Serialization writes Description and EjbLink only when they are non-null. The other four
	 * children are passed to the serializer whether or not they are null.
	 */
	protected EjbLink								_EjbLink;
	protected Local									_Local;
	protected Description							_Description;
	protected LocalHome								_LocalHome;
	protected EjbRefType							_EjbRefType;
	protected EjbRefName							_EjbRefName;
	/**
	 * The id is recorded in the unmarshalling id table when it is read, and it is passed through
	 * onID when it is written.
	 */
	protected java.lang.String						_Id;
	public final static java.lang.Class				version				= (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.JAXBVersion.class);

	/**
	 * Together with the local name below, this names the element in no namespace, which matches
	 * the startElement calls in the serializers.
	 */
	public java.lang.String ____jaxb_ri____getNamespaceURI()
	{
		return "";
	}

	public java.lang.String ____jaxb_ri____getLocalName()
	{
		return "ejb-local-ref";
	}

	/**
	 * Loads the interface class lazily and caches it in the shared static field, so later calls
	 * skip Class.forName.
	 */
	private static final java.lang.Class PRIMARY_INTERFACE_CLASS()
	{
		return ejbLocalRefClass == null ? ejbLocalRefClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.EjbLocalRef") : ejbLocalRefClass;
	}

	public EjbLink getEjbLink()
	{
		return _EjbLink;
	}

	public void setEjbLink(EjbLink value)
	{
		_EjbLink = value;
	}

	public Local getLocal()
	{
		return _Local;
	}

	public void setLocal(Local value)
	{
		_Local = value;
	}

	public Description getDescription()
	{
		return _Description;
	}

	public void setDescription(Description value)
	{
		_Description = value;
	}

	public LocalHome getLocalHome()
	{
		return _LocalHome;
	}

	public void setLocalHome(LocalHome value)
	{
		_LocalHome = value;
	}

	public EjbRefType getEjbRefType()
	{
		return _EjbRefType;
	}

	public void setEjbRefType(EjbRefType value)
	{
		_EjbRefType = value;
	}

	public EjbRefName getEjbRefName()
	{
		return _EjbRefName;
	}

	public void setEjbRefName(EjbRefName value)
	{
		_EjbRefName = value;
	}

	public java.lang.String getId()
	{
		return _Id;
	}

	public void setId(java.lang.String value)
	{
		_Id = value;
	}

	/**
	 * The returned handler writes into this instance's fields, because owner() returns the
	 * enclosing object.
	 */
	public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context)
	{
		return new com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.EjbLocalRefImpl.Unmarshaller(context);
	}

	/**
	 * The three passes must stay in this order. endNamespaceDecls closes the namespace pass before
	 * any attribute is written, and endAttributes closes the start tag before the child bodies
	 * follow.
	 */
	public void serializeElementBody(XMLSerializer context)
			throws SAXException
	{
		context.startElement("", "ejb-local-ref");
		// The counter is always 1 here and each loop ends with break, so each while runs at most
		// once and works like an if on the null check.
		int ____jaxb__attPos = 1;
		while (____jaxb__attPos > 0 && _Description != null)
		{
			context.childAsURIs((JAXBObject) _Description);
			break;
		}
		context.childAsURIs((JAXBObject) _EjbRefName);
		context.childAsURIs((JAXBObject) _EjbRefType);
		context.childAsURIs((JAXBObject) _LocalHome);
		context.childAsURIs((JAXBObject) _Local);
		while (____jaxb__attPos > 0 && _EjbLink != null)
		{
			context.childAsURIs((JAXBObject) _EjbLink);
			break;
		}
		context.endNamespaceDecls();
		if (_Id != null)
		{
			// The id text comes from onID, which lets the serializer register this object under
			// that id. Any exception from it goes to Util.handlePrintConversionException instead
			// of being thrown from here.
			context.startAttribute("", "");
			try
			{
				// no conversion here
				context.text(context.onID(this, _Id));
			}
			catch (java.lang.Exception ____jaxb__e)
			{
				Util.handlePrintConversionException(this, ____jaxb__e, context);
			}
			context.endAttribute();
		}
		// The counter is reset before each pass so that the optional-child checks are evaluated
		// afresh.
		____jaxb__attPos = 1;
		while (____jaxb__attPos > 0 && _Description != null)
		{
			context.childAsAttributes((JAXBObject) _Description);
			break;
		}
		context.childAsAttributes((JAXBObject) _EjbRefName);
		context.childAsAttributes((JAXBObject) _EjbRefType);
		context.childAsAttributes((JAXBObject) _LocalHome);
		context.childAsAttributes((JAXBObject) _Local);
		while (____jaxb__attPos > 0 && _EjbLink != null)
		{
			context.childAsAttributes((JAXBObject) _EjbLink);
			break;
		}
		context.endAttributes();
		____jaxb__attPos = 1;
		while (____jaxb__attPos > 0 && _Description != null)
		{
			context.childAsElementBody((JAXBObject) _Description);
			break;
		}
		context.childAsElementBody((JAXBObject) _EjbRefName);
		context.childAsElementBody((JAXBObject) _EjbRefType);
		context.childAsElementBody((JAXBObject) _LocalHome);
		context.childAsElementBody((JAXBObject) _Local);
		while (____jaxb__attPos > 0 && _EjbLink != null)
		{
			context.childAsElementBody((JAXBObject) _EjbLink);
			break;
		}

		context.endElement();
	}

	/**
	 * Adds nothing to a parent's attribute pass, because this element's own attribute is written
	 * inside its body serialization.
	 */
	public void serializeAttributes(XMLSerializer context)
			throws SAXException
	{

	}

	/**
	 * Writes the whole element exactly as serializeElementBody does, including the start and end
	 * tags.
	 */
	public void serializeAttributeBody(XMLSerializer context)
			throws SAXException
	{
		context.startElement("", "ejb-local-ref");
		int ____jaxb__attPos = 1;
		while (____jaxb__attPos > 0 && _Description != null)
		{
			context.childAsURIs((JAXBObject) _Description);
			break;
		}
		context.childAsURIs((JAXBObject) _EjbRefName);
		context.childAsURIs((JAXBObject) _EjbRefType);
		context.childAsURIs((JAXBObject) _LocalHome);
		context.childAsURIs((JAXBObject) _Local);
		while (____jaxb__attPos > 0 && _EjbLink != null)
		{
			context.childAsURIs((JAXBObject) _EjbLink);
			break;
		}
		context.endNamespaceDecls();
		if (_Id != null)
		{
			context.startAttribute("", "");
			try
			{
				// no conversion
				context.text(context.onID(this, _Id));
			}
			catch (java.lang.Exception ____jaxb__e)
			{
				Util.handlePrintConversionException(this, ____jaxb__e, context);
			}
			context.endAttribute();
		}
		____jaxb__attPos = 1;
		while (____jaxb__attPos > 0 && _Description != null)
		{
			context.childAsAttributes((JAXBObject) _Description);
			break;
		}
		context.childAsAttributes((JAXBObject) _EjbRefName);
		context.childAsAttributes((JAXBObject) _EjbRefType);
		context.childAsAttributes((JAXBObject) _LocalHome);
		context.childAsAttributes((JAXBObject) _Local);
		while (____jaxb__attPos > 0 && _EjbLink != null)
		{
			context.childAsAttributes((JAXBObject) _EjbLink);
			break;
		}
		context.endAttributes();
		____jaxb__attPos = 1;
		while (____jaxb__attPos > 0 && _Description != null)
		{
			context.childAsElementBody((JAXBObject) _Description);
			break;
		}
		context.childAsElementBody((JAXBObject) _EjbRefName);
		context.childAsElementBody((JAXBObject) _EjbRefType);
		context.childAsElementBody((JAXBObject) _LocalHome);
		context.childAsElementBody((JAXBObject) _Local);
		while (____jaxb__attPos > 0 && _EjbLink != null)
		{
			context.childAsElementBody((JAXBObject) _EjbLink);
			break;
		}
		context.endElement();
	}

	/**
	 * Declares no namespaces on behalf of a parent.
	 */
	public void serializeURIs(XMLSerializer context)
			throws SAXException
	{
	}

	/**
	 * Returns the same value as getId.
	 */
	public java.lang.String ____jaxb____getId()
	{
		return _Id;
	}

	public java.lang.Class getPrimaryInterface()
	{
		return ejbLocalRefClass == null ? ejbLocalRefClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.EjbLocalRef") : ejbLocalRefClass;
	}

	/**
	 * The grammar is deserialized only on the first call and then cached in a static field. Each
	 * call still wraps that grammar in a new REDocumentDeclaration.
	 */
	public DocumentDeclaration createRawValidator()
	{
		if (schemaFragment == null)
		{
			schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize((
					""));
		}
		return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
	}

	private static Grammar				schemaFragment;
	private static java.lang.Class		ejbLocalRefClass;

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so callers
	 * need no catch.
	 */
	static java.lang.Class loadClass(java.lang.String className)
	{
		try
		{
			return java.lang.Class.forName(className);
		}
		catch (java.lang.ClassNotFoundException e)
		{
			throw new java.lang.NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Meaning of the states: 0 waits for the start tag, 1 deals with the pending attribute, 2 and
	 * 3 are inside that attribute, 4 is the optional description, 5 to 8 are the four required
	 * children, 9 is the optional link, 10 waits for the end tag, and 11 means finished.
	 */
	public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
	{

		public Unmarshaller(UnmarshallingContext context)
		{
			super(context, "------------");
		}

		/**
		 * Lets a handler start in a given state rather than state 0.
		 */
		protected Unmarshaller(UnmarshallingContext context, int startState)
		{
			this(context);
			this.state = startState;
		}

		public java.lang.Object owner()
		{
			return EjbLocalRefImpl.this;
		}

		/**
		 * In each handler, continue re-dispatches the same event in the new state, and break
		 * passes it to the base class. Example with no description: state 0 and the start tag give
		 * state 1. Next, ejb-ref-name arrives: state 1 finds no attribute and moves to 4. State 4
		 * sees a non-description and moves to 5. State 5 matches and spawns the child. The names
		 * are compared with ==, so a match needs the very String instance of the literal.
		 */
		public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
				throws org.xml.sax.SAXException
		{
			int attIdx;
			do
			{
				switch (this.state)
				{
					case 0:
						if (("ejb-local-ref" == ___local) && ("" == ___uri))
						{
							// The start tag's attributes are pushed so that state 1 can later look
							// them up and eat them from the context.
							this.context.pushAttributes(__atts, false);
							this.state = 1;
							return;
						}
						else
						{
						}
						break;
					case 4:
						// Description is optional. Any other element moves the machine to state 5,
						// and that same element is tried again there.
						if (("description" == ___local) && ("" == ___uri))
						{
							// The child handler takes over the events. The number passed, 5, is
							// the state this handler moves to next.
							_Description = ((DescriptionImpl) spawnChildFromEnterElement(DescriptionImpl.class, 5, ___uri, ___local, ___qname, __atts));
							return;
						}
						else
						{
							this.state = 5;
						}
						continue;
					case 5:
						if (("ejb-ref-name" == ___local) && ("" == ___uri))
						{
							_EjbRefName = ((EjbRefNameImpl) spawnChildFromEnterElement(EjbRefNameImpl.class, 6, ___uri, ___local, ___qname, __atts));
							return;
						}
						else
						{
						}
						break;
					case 6:
						if (("ejb-ref-type" == ___local) && ("" == ___uri))
						{
							_EjbRefType = ((EjbRefTypeImpl) spawnChildFromEnterElement(EjbRefTypeImpl.class, 7, ___uri, ___local, ___qname, __atts));
							return;
						}
						else
						{
						}
						break;
					case 7:
						if (("local-home" == ___local) && ("" == ___uri))
						{
							_LocalHome = ((LocalHomeImpl) spawnChildFromEnterElement(LocalHomeImpl.class, 8, ___uri, ___local, ___qname, __atts));
							return;
						}
						else
						{
						}
						break;
					case 8:
						if (("local" == ___local) && ("" == ___uri))
						{
							_Local = ((LocalImpl) spawnChildFromEnterElement(LocalImpl.class, 9, ___uri, ___local, ___qname, __atts));
							return;
						}
						else
						{
						}
						break;
					// The link is optional. Without it, the machine moves to state 10 and the
					// element is re-dispatched there.
					case 9:
						if (("" == ___local) && ("" == ___uri))
						{
							_EjbLink = ((EjbLinkImpl) spawnChildFromEnterElement(EjbLinkImpl.class, 10, ___uri, ___local, ___qname, __atts));
							return;
						}
						else
						{
							this.state = 10;
						}
						continue;
					case 1:
						// The attribute is read and removed from the pushed set if present. Either
						// way the machine moves to state 4, so a missing id leaves _Id unchanged.
						if ((attIdx = this.context.getAttribute("", "")) >= 0)
						{
							java.lang.String v = this.context.eatAttribute(attIdx);
							eatText0(v);
							this.state = 4;
						}
						else
						{
							this.state = 4;
						}
						continue;
					// Once the element is complete, any further event is handed back to the parent
					// handler.
					case 11:
						revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
						return;
				}
				break;
			}
			while (true);
			// Events that no state accepted end up here.
			super.enterElement(___uri, ___local, ___qname, __atts);
		}

		/**
		 * Registers the id text in the context's id table and stores the value returned.
		 * Conversion failures go to handleParseConversionException instead of being thrown.
		 */
		private void eatText0(java.lang.String v)
				throws SAXException
		{
			try
			{
				_Id = context.addToIdTable(v);
			}
			catch (java.lang.Exception e)
			{
				handleParseConversionException(e);
			}

		}

		/**
		 * Leaving an element skips past the optional states 4 and 9. Example: an end tag read in
		 * state 9 (no link) moves to 10 and then closes the element. States 5 to 8 still expect a
		 * required child, so the event goes to the base class.
		 */
		public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
				throws org.xml.sax.SAXException
		{
			int attIdx;
			do
			{
				switch (this.state)
				{
					case 1:
						if ((attIdx = this.context.getAttribute("", "")) >= 0)
						{
							java.lang.String v = this.context.eatAttribute(attIdx);
							eatText0(v);
							this.state = 4;
						}
						else
						{
							this.state = 4;
						}
						continue;
					case 4:
						this.state = 5;
						continue;
					case 5:
					case 6:
					case 7:
					case 8:
						break;
					case 9:
						this.state = 10;
						continue;
					case 10:
						// Popping undoes the push made in state 0, and that must happen before
						// control returns to the parent in state 11.
						if (("ejb-local-ref" == ___local) && ("" == ___uri))
						{
							this.context.popAttributes();
							this.state = 11;
							return;
						}
						else
						{
						}
						break;
					case 11:
						revertToParentFromLeaveElement(___uri, ___local, ___qname);
						return;
				}
				break;
			}
			while (true);
			super.leaveElement(___uri, ___local, ___qname);
		}

		/**
		 * An attribute event in state 1 either starts the tracked attribute (state 2, waiting for
		 * its text) or gives up on it and moves to state 4.
		 */
		public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
				throws org.xml.sax.SAXException
		{
			do
			{
				switch (this.state)
				{
					case 4:
						this.state = 5;
						continue;
					case 5:
					case 6:
					case 7:
					case 8:
						break;
					case 1:
						if (("" == ___local) && ("" == ___uri))
						{
							this.state = 2;
							return;
						}
						else
						{
							this.state = 4;
						}
						continue;
					case 9:
						this.state = 10;
						continue;
					case 11:
						revertToParentFromEnterAttribute(___uri, ___local, ___qname);
						return;
				}
				break;
			}
			while (true);
			super.enterAttribute(___uri, ___local, ___qname);
		}

		public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
				throws org.xml.sax.SAXException
		{
			int attIdx;
			do
			{
				switch (this.state)
				{
					case 1:
						if ((attIdx = this.context.getAttribute("", "")) >= 0)
						{
							java.lang.String v = this.context.eatAttribute(attIdx);
							eatText0(v);
							this.state = 4;
						}
						else
						{
							this.state = 4;
						}
						continue;
					case 4:
						this.state = 5;
						continue;
					case 5:
					case 6:
					case 7:
					case 8:
						break;
					// The end of the tracked attribute moves from state 3 to 4, where child
					// elements are expected.
					case 3:
						if (("" == ___local) && ("" == ___uri))
						{
							this.state = 4;
							return;
						}
						else
						{
						}
						break;
					case 9:
						this.state = 10;
						continue;
					case 11:
						revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
						return;
				}
				break;
			}
			while (true);
			super.leaveAttribute(___uri, ___local, ___qname);
		}

		/**
		 * Text in state 2 is the attribute value. Text in states 4 and 9 skips the optional child
		 * and is re-dispatched.
		 */
		public void handleText(java.lang.String value)
				throws org.xml.sax.SAXException
		{
			try
			{
				int attIdx;
				do
				{
					switch (this.state)
					{
						case 4:
							this.state = 5;
							continue;
						case 5:
						case 6:
						case 7:
						case 8:
							break;
						case 9:
							this.state = 10;
							continue;
						// State 3 then waits for leaveAttribute.
						case 2:
							eatText0(value);
							this.state = 3;
							return;
						case 1:
							if ((attIdx = this.context.getAttribute("", "")) >= 0)
							{
								java.lang.String v = this.context.eatAttribute(attIdx);
								eatText0(v);
								this.state = 4;
							}
							else
							{
								this.state = 4;
							}
							continue;
						case 11:
							revertToParentFromText(value);
							return;
					}
					break;
				}
				while (true);
			}
			catch (java.lang.RuntimeException e)
			{
				// Runtime failures while processing text are reported through
				// handleUnexpectedTextException rather than propagated directly.
				handleUnexpectedTextException(value, e);
			}
		}

	}

}
