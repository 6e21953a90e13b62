/*
 * Holds a portlet application descriptor and converts it to and from XML events. The descriptor
 * has two string attributes, version and id, and five lists of child objects: portlets, custom
 * portlet modes, custom window states, user attributes and security constraints. Reading is done
 * by the inner Unmarshaller, a numbered state machine. It takes the version attribute, then the
 * optional id, then each repeated child group in a fixed order, adding every spawned child to its
 * list. Writing goes through the serialize methods, which emit the attributes and then the child
 * elements in that same order. The getters return the backing lists themselves, so changes made
 * through them show up in later serialization.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.PortletAppType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallingContext;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallingEventHandler;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.Util;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.ValidatableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.XMLSerializable;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.XMLSerializer;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PortletAppTypeImpl
		implements PortletAppType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

	/**
	 * Portlet children in document order. The unmarshaller appends each one as soon as it is
	 * spawned, and getPortlet hands out this same list object.
	 */
	protected ListImpl _Portlet = new ListImpl(new ArrayList());
	/**
	 * The version attribute value. serializeAttributes writes it without a null check, whereas _Id
	 * is written only when it is non-null.
	 */
	protected String _Version;
	protected ListImpl _CustomWindowState = new ListImpl(new ArrayList());
	protected ListImpl _CustomPortletMode = new ListImpl(new ArrayList());
	protected ListImpl _SecurityConstraint = new ListImpl(new ArrayList());
	protected ListImpl _UserAttribute = new ListImpl(new ArrayList());
	/**
	 * The optional id attribute. It is left null when the unmarshaller finds no matching attribute
	 * in state 3, and serializeAttributes then emits nothing for it.
	 */
	protected String _Id;
	/**
	 * Assigned once in the static initializer by loading a class by name. A missing class
	 * therefore makes initialization of this class fail with NoClassDefFoundError.
	 */
	public static final Class version;
	/**
	 * A grammar shared by every instance. It is built on the first createRawValidator call and
	 * reused by later calls.
	 */
	private static Grammar schemaFragment;
	/**
	 * These Class fields are caches filled on demand. Each use site tests for null, calls
	 * loadClass once, and stores the result so later lookups skip Class.forName.
	 */
	static Class jaxbVersionClass;
	static Class portletAppTypeClass;
	static Class securityConstraintTypeImplClass;
	static Class customWindowStateTypeImplClass;
	static Class userAttributeTypeImplClass;
	static Class customPortletModeTypeImplClass;
	static Class portletTypeImplClass;

	/**
	 * Resolves the same interface class as getPrimaryInterface. Both share the portletAppTypeClass
	 * cache, so whichever runs first performs the load.
	 */
	private static final Class PRIMARY_INTERFACE_CLASS()
	{
		return portletAppTypeClass == null ? (portletAppTypeClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.PortletAppType")) : portletAppTypeClass;
	}

	/**
	 * Returns the live list rather than a copy. Elements added here are serialized later, and a
	 * later unmarshal into this object appends to the same list.
	 */
	public List getPortlet()
	{
		return _Portlet;
	}

	public String getVersion()
	{
		return _Version;
	}

	/**
	 * Stores the value without conversion or checks. A null here still produces a version
	 * attribute during serialization.
	 */
	public void setVersion(String value)
	{
		_Version = value;
	}

	public List getCustomWindowState()
	{
		return _CustomWindowState;
	}

	public List getCustomPortletMode()
	{
		return _CustomPortletMode;
	}

	public List getSecurityConstraint()
	{
		return _SecurityConstraint;
	}

	public List getUserAttribute()
	{
		return _UserAttribute;
	}

	public String getId()
	{
		return _Id;
	}

	public void setId(String value)
	{
		_Id = value;
	}

	/**
	 * Each call makes a new event handler bound to this instance, so the events it receives fill
	 * this object's fields and lists.
	 */
	public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context)
	{
		return new Unmarshaller(context);
	}

	/**
	 * Writes the child elements in this order: portlet, custom-portlet-mode, custom-window-state,
	 * user-attribute, security-constraint. This is the order the unmarshaller's states 6 to 21
	 * accept. For example, two portlets and one security constraint produce portlet, portlet,
	 * security-constraint. Each list's size is read once before its loop, so each loop runs a
	 * number of times fixed before serialization starts.
	 */
	public void serializeElementBody(XMLSerializer context)
			throws SAXException
	{
		int portletIndex = 0;
		int portletLen = _Portlet.size();
		int customWindowStateIndex = 0;
		int customWindowStateLen = _CustomWindowState.size();
		int customPortletModeIndex = 0;
		int customPortletModeLen = _CustomPortletMode.size();
		int securityConstraintIndex = 0;
		int securityConstraintLen = _SecurityConstraint.size();
		int userAttributeIndex = 0;
		int userAttributeLen = _UserAttribute.size();
		// Each pass opens one element and hands the same list item to the serializer three times:
		// for namespace URIs, for attributes, and for body content. The endNamespaceDecls and
		// endAttributes calls must sit between those steps in this order. The copied index
		// variables let the item be fetched again while only portletIndex advances, once per pass.
		while (portletIndex != portletLen)
		{
			context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "portlet");
			int portletUriIndex = portletIndex;
			context.childAsURIs((JAXBObject) _Portlet.get(portletUriIndex++));
			context.endNamespaceDecls();
			int portletAttrIndex = portletIndex;
			context.childAsAttributes((JAXBObject) _Portlet.get(portletAttrIndex++));
			context.endAttributes();
			context.childAsElementBody((JAXBObject) _Portlet.get(portletIndex++));
			context.endElement();
		}

		// Custom portlet modes are written before custom window states, even though the fields are
		// declared the other way round. The unmarshaller expects them in this order, through
		// states 9, 12 and 15.
		while (customPortletModeIndex != customPortletModeLen)
		{
			context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "custom-portlet-mode");
			int modeUriIndex = customPortletModeIndex;
			context.childAsURIs((JAXBObject) _CustomPortletMode.get(modeUriIndex++));
			context.endNamespaceDecls();
			int modeAttrIndex = customPortletModeIndex;
			context.childAsAttributes((JAXBObject) _CustomPortletMode.get(modeAttrIndex++));
			context.endAttributes();
			context.childAsElementBody((JAXBObject) _CustomPortletMode.get(customPortletModeIndex++));
			context.endElement();
		}

		while (customWindowStateIndex != customWindowStateLen)
		{
			context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "custom-window-state");
			int stateUriIndex = customWindowStateIndex;
			context.childAsURIs((JAXBObject) _CustomWindowState.get(stateUriIndex++));
			context.endNamespaceDecls();
			int stateAttrIndex = customWindowStateIndex;
			context.childAsAttributes((JAXBObject) _CustomWindowState.get(stateAttrIndex++));
			context.endAttributes();
			context.childAsElementBody((JAXBObject) _CustomWindowState.get(customWindowStateIndex++));
			context.endElement();
		}

		// User attributes come before security constraints, matching unmarshaller states 15 to 21.
		// Reordering these loops would produce output that this class's own unmarshaller leaves
		// for its parent handler, instead of adding the items to its lists.
		while (userAttributeIndex != userAttributeLen)
		{
			context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "user-attribute");
			int attrUriIndex = userAttributeIndex;
			context.childAsURIs((JAXBObject) _UserAttribute.get(attrUriIndex++));
			context.endNamespaceDecls();
			int attrAttrIndex = userAttributeIndex;
			context.childAsAttributes((JAXBObject) _UserAttribute.get(attrAttrIndex++));
			context.endAttributes();
			context.childAsElementBody((JAXBObject) _UserAttribute.get(userAttributeIndex++));
			context.endElement();
		}

		while (securityConstraintIndex != securityConstraintLen)
		{
			context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "security-constraint");
			int constraintUriIndex = securityConstraintIndex;
			context.childAsURIs((JAXBObject) _SecurityConstraint.get(constraintUriIndex++));
			context.endNamespaceDecls();
			int constraintAttrIndex = securityConstraintIndex;
			context.childAsAttributes((JAXBObject) _SecurityConstraint.get(constraintAttrIndex++));
			context.endAttributes();
			context.childAsElementBody((JAXBObject) _SecurityConstraint.get(securityConstraintIndex++));
			context.endElement();
		}
	}

	/**
	 * Emits the version attribute, then the id attribute only when it is set. Conversion failures
	 * from text are passed to Util.handlePrintConversionException with this object, rather than
	 * being thrown straight out of the method.
	 */
	public void serializeAttributes(XMLSerializer context)
			throws SAXException
	{
		int portletIndex = 0;
		_Portlet.size();
		int customWindowStateIndex = 0;
		_CustomWindowState.size();
		int customPortletModeIndex = 0;
		_CustomPortletMode.size();
		int securityConstraintIndex = 0;
		_SecurityConstraint.size();
		int userAttributeIndex = 0;
		_UserAttribute.size();
		// Version is written unconditionally, with an empty namespace. In the unmarshaller, state
		// 0 only moves on once a version attribute has been consumed.
		context.startAttribute("", "version");
		try
		{
			context.text(_Version);
		}
		catch (Exception e)
		{
			Util.handlePrintConversionException(this, e, context);
		}
		context.endAttribute();
		// When _Id is null no attribute is written. On reading, state 3 accepts that absence and
		// moves straight to state 6.
		if (_Id != null)
		{
			context.startAttribute("", "");
			try
			{
				context.text(_Id);
			}
			catch (Exception e)
			{
				Util.handlePrintConversionException(this, e, context);
			}
			context.endAttribute();
		}
	}

	/**
	 * Produces the same child element sequence as serializeElementBody, with the same per-item
	 * URI, attribute and body steps. An ordering change made in one of these methods has to be
	 * made in the other as well.
	 */
	public void serializeAttributeBody(XMLSerializer context)
			throws SAXException
	{
		int portletIndex = 0;
		int portletLen = _Portlet.size();
		int customWindowStateIndex = 0;
		int customWindowStateLen = _CustomWindowState.size();
		int customPortletModeIndex = 0;
		int customPortletModeLen = _CustomPortletMode.size();
		int securityConstraintIndex = 0;
		int securityConstraintLen = _SecurityConstraint.size();
		int userAttributeIndex = 0;
		int userAttributeLen = _UserAttribute.size();
		while (portletIndex != portletLen)
		{
			context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "portlet");
			int portletUriIndex = portletIndex;
			context.childAsURIs((JAXBObject) _Portlet.get(portletUriIndex++));
			context.endNamespaceDecls();
			int portletAttrIndex = portletIndex;
			context.childAsAttributes((JAXBObject) _Portlet.get(portletAttrIndex++));
			context.endAttributes();
			context.childAsElementBody((JAXBObject) _Portlet.get(portletIndex++));
			context.endElement();
		}

		while (customPortletModeIndex != customPortletModeLen)
		{
			context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "custom-portlet-mode");
			int modeUriIndex = customPortletModeIndex;
			context.childAsURIs((JAXBObject) _CustomPortletMode.get(modeUriIndex++));
			context.endNamespaceDecls();
			int modeAttrIndex = customPortletModeIndex;
			context.childAsAttributes((JAXBObject) _CustomPortletMode.get(modeAttrIndex++));
			context.endAttributes();
			context.childAsElementBody((JAXBObject) _CustomPortletMode.get(customPortletModeIndex++));
			context.endElement();
		}

		while (customWindowStateIndex != customWindowStateLen)
		{
			context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "custom-window-state");
			int stateUriIndex = customWindowStateIndex;
			context.childAsURIs((JAXBObject) _CustomWindowState.get(stateUriIndex++));
			context.endNamespaceDecls();
			int stateAttrIndex = customWindowStateIndex;
			context.childAsAttributes((JAXBObject) _CustomWindowState.get(stateAttrIndex++));
			context.endAttributes();
			context.childAsElementBody((JAXBObject) _CustomWindowState.get(customWindowStateIndex++));
			context.endElement();
		}

		while (userAttributeIndex != userAttributeLen)
		{
			context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "user-attribute");
			int attrUriIndex = userAttributeIndex;
			context.childAsURIs((JAXBObject) _UserAttribute.get(attrUriIndex++));
			context.endNamespaceDecls();
			int attrAttrIndex = userAttributeIndex;
			context.childAsAttributes((JAXBObject) _UserAttribute.get(attrAttrIndex++));
			context.endAttributes();
			context.childAsElementBody((JAXBObject) _UserAttribute.get(userAttributeIndex++));
			context.endElement();
		}

		while (securityConstraintIndex != securityConstraintLen)
		{
			context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "security-constraint");
			int constraintUriIndex = securityConstraintIndex;
			context.childAsURIs((JAXBObject) _SecurityConstraint.get(constraintUriIndex++));
			context.endNamespaceDecls();
			int constraintAttrIndex = securityConstraintIndex;
			context.childAsAttributes((JAXBObject) _SecurityConstraint.get(constraintAttrIndex++));
			context.endAttributes();
			context.childAsElementBody((JAXBObject) _SecurityConstraint.get(securityConstraintIndex++));
			context.endElement();
		}
	}

	/**
	 * This type adds no namespace declarations of its own. Each child declares its own when
	 * childAsURIs is called for it in the body methods.
	 */
	public void serializeURIs(XMLSerializer context)
			throws SAXException
	{
		int portletIndex = 0;
		_Portlet.size();
		int customWindowStateIndex = 0;
		_CustomWindowState.size();
		int customPortletModeIndex = 0;
		_CustomPortletMode.size();
		int securityConstraintIndex = 0;
		_SecurityConstraint.size();
		int userAttributeIndex = 0;
		_UserAttribute.size();
	}

	/**
	 * Loads the interface Class by name on first use and caches it in portletAppTypeClass. Later
	 * calls, including those through PRIMARY_INTERFACE_CLASS, return the cached object.
	 */
	public Class getPrimaryInterface()
	{
		return portletAppTypeClass == null ? (portletAppTypeClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.PortletAppType")) : portletAppTypeClass;
	}

	/**
	 * The grammar is deserialized only while the static field is null, so later calls reuse the
	 * first result. Every call still wraps that shared grammar in a new REDocumentDeclaration.
	 */
	public DocumentDeclaration createRawValidator()
	{
		if (schemaFragment == null)
			schemaFragment = SchemaDeserializer.deserialize("");
		return new REDocumentDeclaration(schemaFragment);
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps
	 * the message. This lets callers use it inside expressions and the static initializer without
	 * a try block.
	 */
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException notFound)
		{
			throw new NoClassDefFoundError(notFound.getMessage());
		}
	}

	/**
	 * Runs when the class is initialized. version is resolved here, so its class must be loadable
	 * before any instance can be created.
	 */
	static
	{
		version = jaxbVersionClass == null ? (jaxbVersionClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.JAXBVersion")) : jaxbVersionClass;
	}

	/**
	 * A state machine that fills the enclosing object. States 0 to 5 cover the version attribute
	 * and its text, then the optional id and its text. States 6 and 9 to 21 step through the child
	 * groups: 7, 10, 13, 16 and 19 wait for a child's first content, while 8, 11, 14, 17 and 20
	 * wait for that child's end tag. States 9, 12, 15 and 18 choose between repeating the current
	 * group and moving on; in state 21 anything not matched returns to the parent handler.
	 */
	public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
	{

		/**
		 * Gives the framework the enclosing instance, the object whose fields this handler writes.
		 */
		public Object owner()
		{
			return PortletAppTypeImpl.this;
		}

		/**
		 * In each handler, the loop with continue lets a state pass the same event on to a later
		 * state without consuming it. A return ends handling once the event is consumed. A break
		 * hands the event to the base class handling.
		 */
		public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
				throws SAXException
		{
			int attIdx;
			while (true)
			{
				switch (state)
				{
					case 0:
						// The version may already be among the attributes held by the context,
						// rather than arriving through enterAttribute. In that case it is eaten
						// from there and parsing goes on to state 3 with the same event.
						attIdx = context.getAttribute("", "version");
						if (attIdx >= 0)
						{
							String v = context.eatAttribute(attIdx);
							eatText1(v);
							state = 3;
							continue;
						}
						// In state 0, with no version attribute available, the element event is
						// not handled here. It goes to the base class handling.
						break;

					case 3:
						attIdx = context.getAttribute("", "");
						if (attIdx >= 0)
						{
							String v = context.eatAttribute(attIdx);
							eatText0(v);
							state = 6;
							continue;
						}
						state = 6;
						continue;

					case 6:
						// The names are compared with ==, so a match needs the same String
						// instances as these literals. Equal but separate strings from the context
						// would not match and would fall through to the next state.
						if ("portlet" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)
						{
							// Saves this child element's attributes in the context so the child
							// object can read them. The matching popAttributes runs in
							// leaveElement state 8.
							context.pushAttributes(__atts, false);
							state = 7;
							// No child object exists yet at this point. It is created only when
							// the first content element arrives in state 7.
							return;
						}
						// Anything other than a portlet re-examines the same event in state 9, so
						// a descriptor with no portlets is accepted.
						state = 9;
						continue;

					case 7:
						// If the context still holds an attribute for this lookup, it is consumed
						// and the event is re-sent to whichever handler is now current.
						attIdx = context.getAttribute("", "");
						if (attIdx >= 0)
						{
							context.consumeAttribute(attIdx);
							context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
							return;
						}
						// A description or portlet-name element starts a PortletTypeImpl. It is
						// added to _Portlet immediately, before being filled, and state 8 is where
						// this handler resumes once the child hands control back.
						if ("description" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)
						{
							_Portlet.add((PortletTypeImpl) spawnChildFromEnterElement((portletTypeImplClass == null ? (portletTypeImplClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.PortletTypeImpl")) : portletTypeImplClass), 8, ___uri, ___local, ___qname, __atts));
							return;
						}
						if ("portlet-name" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)
						{
							_Portlet.add((PortletTypeImpl) spawnChildFromEnterElement((portletTypeImplClass == null ? (portletTypeImplClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.PortletTypeImpl")) : portletTypeImplClass), 8, ___uri, ___local, ___qname, __atts));
							return;
						}
						break;

					// Trace for portlet, portlet, user-attribute: state 6 goes to 7, the child
					// returns and the end tag gives 8 then 9, the second portlet goes 9 to 7, then
					// 8 to 9. The user-attribute then passes through 9 to 12 to 15, and lands in
					// 16.
					case 9:
						if ("portlet" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)
						{
							context.pushAttributes(__atts, false);
							state = 7;
							return;
						}
						if ("custom-portlet-mode" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)
						{
							context.pushAttributes(__atts, false);
							state = 10;
							return;
						}
						state = 12;
						continue;

					case 10:
						attIdx = context.getAttribute("", "");
						if (attIdx >= 0)
						{
							context.consumeAttribute(attIdx);
							context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
							return;
						}
						if ("description" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)
						{
							_CustomPortletMode.add((CustomPortletModeTypeImpl) spawnChildFromEnterElement((customPortletModeTypeImplClass == null ? (customPortletModeTypeImplClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.CustomPortletModeTypeImpl")) : customPortletModeTypeImplClass), 11, ___uri, ___local, ___qname, __atts));
							return;
						}
						if ("portlet-mode" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)
						{
							_CustomPortletMode.add((CustomPortletModeTypeImpl) spawnChildFromEnterElement((customPortletModeTypeImplClass == null ? (customPortletModeTypeImplClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.CustomPortletModeTypeImpl")) : customPortletModeTypeImplClass), 11, ___uri, ___local, ___qname, __atts));
							return;
						}
						break;

					// After a custom portlet mode, another one repeats through state 10 and a
					// custom window state goes to state 13. Anything else moves on to the user
					// attribute checks in state 15.
					case 12:
						if ("custom-portlet-mode" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)
						{
							context.pushAttributes(__atts, false);
							state = 10;
							return;
						}
						if ("custom-window-state" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)
						{
							context.pushAttributes(__atts, false);
							state = 13;
							return;
						}
						state = 15;
						continue;

					case 13:
						attIdx = context.getAttribute("", "");
						if (attIdx >= 0)
						{
							context.consumeAttribute(attIdx);
							context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
							return;
						}
						if ("description" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)
						{
							_CustomWindowState.add((CustomWindowStateTypeImpl) spawnChildFromEnterElement((customWindowStateTypeImplClass == null ? (customWindowStateTypeImplClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.CustomWindowStateTypeImpl")) : customWindowStateTypeImplClass), 14, ___uri, ___local, ___qname, __atts));
							return;
						}
						if ("window-state" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)
						{
							_CustomWindowState.add((CustomWindowStateTypeImpl) spawnChildFromEnterElement((customWindowStateTypeImplClass == null ? (customWindowStateTypeImplClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.CustomWindowStateTypeImpl")) : customWindowStateTypeImplClass), 14, ___uri, ___local, ___qname, __atts));
							return;
						}
						break;

					case 15:
						if ("custom-window-state" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)
						{
							context.pushAttributes(__atts, false);
							state = 13;
							return;
						}
						if ("user-attribute" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)
						{
							context.pushAttributes(__atts, false);
							state = 16;
							return;
						}
						state = 18;
						continue;

					case 16:
						attIdx = context.getAttribute("", "");
						if (attIdx >= 0)
						{
							context.consumeAttribute(attIdx);
							context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
							return;
						}
						if ("description" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)
						{
							_UserAttribute.add((UserAttributeTypeImpl) spawnChildFromEnterElement((userAttributeTypeImplClass == null ? (userAttributeTypeImplClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.UserAttributeTypeImpl")) : userAttributeTypeImplClass), 17, ___uri, ___local, ___qname, __atts));
							return;
						}
						if ("name" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)
						{
							_UserAttribute.add((UserAttributeTypeImpl) spawnChildFromEnterElement((userAttributeTypeImplClass == null ? (userAttributeTypeImplClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.UserAttributeTypeImpl")) : userAttributeTypeImplClass), 17, ___uri, ___local, ___qname, __atts));
							return;
						}
						break;

					// Like state 9, this state repeats user attributes through state 16 or starts
					// security constraints in state 19. Any other element reaches the final state
					// 21.
					case 18:
						if ("user-attribute" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)
						{
							context.pushAttributes(__atts, false);
							state = 16;
							return;
						}
						if ("security-constraint" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)
						{
							context.pushAttributes(__atts, false);
							state = 19;
							return;
						}
						state = 21;
						continue;

					case 19:
						attIdx = context.getAttribute("", "");
						if (attIdx >= 0)
						{
							context.consumeAttribute(attIdx);
							context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
							return;
						}
						if ("display-name" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)
						{
							_SecurityConstraint.add((SecurityConstraintTypeImpl) spawnChildFromEnterElement((securityConstraintTypeImplClass == null ? (securityConstraintTypeImplClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.SecurityConstraintTypeImpl")) : securityConstraintTypeImplClass), 20, ___uri, ___local, ___qname, __atts));
							return;
						}
						if ("portlet-collection" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)
						{
							_SecurityConstraint.add((SecurityConstraintTypeImpl) spawnChildFromEnterElement((securityConstraintTypeImplClass == null ? (securityConstraintTypeImplClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.SecurityConstraintTypeImpl")) : securityConstraintTypeImplClass), 20, ___uri, ___local, ___qname, __atts));
							return;
						}
						break;

					// Only further security constraints are taken here. Any other element ends
					// this object, and revertToParentFromEnterElement passes that same event to
					// the parent handler.
					case 21:
						if ("security-constraint" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)
						{
							context.pushAttributes(__atts, false);
							state = 19;
							return;
						}
						revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
						return;

					default:
						break;
				}
				super.enterElement(___uri, ___local, ___qname, __atts);
				return;
			}
		}

		/**
		 * Stores the id text as it is, with no type conversion. Errors in the try block go to
		 * handleParseConversionException instead of escaping directly.
		 */
		private void eatText0(String value)
				throws SAXException
		{
			try
			{
				_Id = value;
			}
			catch (Exception e)
			{
				handleParseConversionException(e);
			}
		}

		/**
		 * Stores the version text as it is. It is called from state 0 when the value comes from
		 * the context's attributes, and from state 1 when it arrives as text.
		 */
		private void eatText1(String value)
				throws SAXException
		{
			try
			{
				_Version = value;
			}
			catch (Exception e)
			{
				handleParseConversionException(e);
			}
		}

		/**
		 * States 8, 11, 14, 17 and 20 close a child element. Each pops the attributes pushed in
		 * enterElement and moves to its group's loop state. State 21 gives this object's own end
		 * tag to the parent handler.
		 */
		public void leaveElement(String ___uri, String ___local, String ___qname)
				throws SAXException
		{
			int attIdx;
			while (true)
			{
				switch (state)
				{
					case 0:
						attIdx = context.getAttribute("", "version");
						if (attIdx >= 0)
						{
							String v = context.eatAttribute(attIdx);
							eatText1(v);
							state = 3;
							continue;
						}
						break;

					case 3:
						attIdx = context.getAttribute("", "");
						if (attIdx >= 0)
						{
							String v = context.eatAttribute(attIdx);
							eatText0(v);
							state = 6;
							continue;
						}
						state = 6;
						continue;

					// States 6, 9, 12, 15 and 18 forward the event because every child group may
					// be empty. An end tag right after the attributes walks 6 to 9 to 12 to 15 to
					// 18 to 21 and then returns to the parent.
					case 6:
						state = 9;
						continue;

					case 7:
						attIdx = context.getAttribute("", "");
						if (attIdx >= 0)
						{
							context.consumeAttribute(attIdx);
							context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
							return;
						}
						break;

					// The end tag must match the group's element name. Any other end tag in this
					// state goes to the base class handling.
					case 8:
						if ("portlet" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)
						{
							context.popAttributes();
							state = 9;
							return;
						}
						break;

					case 9:
						state = 12;
						continue;

					case 10:
						attIdx = context.getAttribute("", "");
						if (attIdx >= 0)
						{
							context.consumeAttribute(attIdx);
							context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
							return;
						}
						break;

					case 11:
						if ("custom-portlet-mode" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)
						{
							context.popAttributes();
							state = 12;
							return;
						}
						break;

					case 12:
						state = 15;
						continue;

					case 13:
						attIdx = context.getAttribute("", "");
						if (attIdx >= 0)
						{
							context.consumeAttribute(attIdx);
							context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
							return;
						}
						break;

					case 14:
						if ("custom-window-state" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)
						{
							context.popAttributes();
							state = 15;
							return;
						}
						break;

					case 15:
						state = 18;
						continue;

					case 16:
						attIdx = context.getAttribute("", "");
						if (attIdx >= 0)
						{
							context.consumeAttribute(attIdx);
							context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
							return;
						}
						break;

					case 17:
						if ("user-attribute" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)
						{
							context.popAttributes();
							state = 18;
							return;
						}
						break;

					case 18:
						state = 21;
						continue;

					case 19:
						attIdx = context.getAttribute("", "");
						if (attIdx >= 0)
						{
							context.consumeAttribute(attIdx);
							context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
							return;
						}
						break;

					case 20:
						if ("security-constraint" == ___local && "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)
						{
							context.popAttributes();
							state = 21;
							return;
						}
						break;

					case 21:
						revertToParentFromLeaveElement(___uri, ___local, ___qname);
						return;

					default:
						break;
				}
				super.leaveElement(___uri, ___local, ___qname);
				return;
			}
		}

		/**
		 * These are attributes delivered as events. A version attribute in state 0 moves to state
		 * 1, so the next text is taken as its value. State 3 does the same for the id attribute
		 * through state 4, or moves past it.
		 */
		public void enterAttribute(String ___uri, String ___local, String ___qname)
				throws SAXException
		{
			while (true)
			{
				switch (state)
				{
					case 0:
						if ("version" == ___local && "" == ___uri)
						{
							state = 1;
							return;
						}
						break;

					case 3:
						if ("" == ___local && "" == ___uri)
						{
							state = 4;
							return;
						}
						state = 6;
						continue;

					case 6:
						state = 9;
						continue;

					// A matching attribute event arriving before a pending child exists creates
					// that child from the attribute. State 8 is again where this handler resumes.
					case 7:
						if ("" == ___local && "" == ___uri)
						{
							_Portlet.add((PortletTypeImpl) spawnChildFromEnterAttribute((portletTypeImplClass == null ? (portletTypeImplClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.PortletTypeImpl")) : portletTypeImplClass), 8, ___uri, ___local, ___qname));
							return;
						}
						break;

					case 9:
						state = 12;
						continue;

					case 10:
						if ("" == ___local && "" == ___uri)
						{
							_CustomPortletMode.add((CustomPortletModeTypeImpl) spawnChildFromEnterAttribute((customPortletModeTypeImplClass == null ? (customPortletModeTypeImplClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.CustomPortletModeTypeImpl")) : customPortletModeTypeImplClass), 11, ___uri, ___local, ___qname));
							return;
						}
						break;

					case 12:
						state = 15;
						continue;

					case 13:
						if ("" == ___local && "" == ___uri)
						{
							_CustomWindowState.add((CustomWindowStateTypeImpl) spawnChildFromEnterAttribute((customWindowStateTypeImplClass == null ? (customWindowStateTypeImplClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.CustomWindowStateTypeImpl")) : customWindowStateTypeImplClass), 14, ___uri, ___local, ___qname));
							return;
						}
						break;

					case 15:
						state = 18;
						continue;

					case 16:
						if ("" == ___local && "" == ___uri)
						{
							_UserAttribute.add((UserAttributeTypeImpl) spawnChildFromEnterAttribute((userAttributeTypeImplClass == null ? (userAttributeTypeImplClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.UserAttributeTypeImpl")) : userAttributeTypeImplClass), 17, ___uri, ___local, ___qname));
							return;
						}
						break;

					case 18:
						state = 21;
						continue;

					case 19:
						if ("" == ___local && "" == ___uri)
						{
							_SecurityConstraint.add((SecurityConstraintTypeImpl) spawnChildFromEnterAttribute((securityConstraintTypeImplClass == null ? (securityConstraintTypeImplClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.SecurityConstraintTypeImpl")) : securityConstraintTypeImplClass), 20, ___uri, ___local, ___qname));
							return;
						}
						break;

					// Attribute events that reach the final state belong to the parent. They are
					// handed back through revertToParentFromEnterAttribute.
					case 21:
						revertToParentFromEnterAttribute(___uri, ___local, ___qname);
						return;

					default:
						break;
				}
				super.enterAttribute(___uri, ___local, ___qname);
				return;
			}
		}

		/**
		 * States 2 and 5 close the version and id attributes and move to states 3 and 6. The other
		 * states mirror leaveElement's forwarding and handling of pending attributes.
		 */
		public void leaveAttribute(String ___uri, String ___local, String ___qname)
				throws SAXException
		{
			int attIdx;
			while (true)
			{
				switch (state)
				{
					case 0:
						attIdx = context.getAttribute("", "version");
						if (attIdx >= 0)
						{
							String v = context.eatAttribute(attIdx);
							eatText1(v);
							state = 3;
							continue;
						}
						break;

					case 2:
						if ("version" == ___local && "" == ___uri)
						{
							state = 3;
							return;
						}
						break;

					case 3:
						attIdx = context.getAttribute("", "");
						if (attIdx >= 0)
						{
							String v = context.eatAttribute(attIdx);
							eatText0(v);
							state = 6;
							continue;
						}
						state = 6;
						continue;

					case 5:
						if ("" == ___local && "" == ___uri)
						{
							state = 6;
							return;
						}
						break;

					case 6:
						state = 9;
						continue;

					case 7:
						attIdx = context.getAttribute("", "");
						if (attIdx >= 0)
						{
							context.consumeAttribute(attIdx);
							context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
							return;
						}
						break;

					case 9:
						state = 12;
						continue;

					case 10:
						attIdx = context.getAttribute("", "");
						if (attIdx >= 0)
						{
							context.consumeAttribute(attIdx);
							context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
							return;
						}
						break;

					case 12:
						state = 15;
						continue;

					case 13:
						attIdx = context.getAttribute("", "");
						if (attIdx >= 0)
						{
							context.consumeAttribute(attIdx);
							context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
							return;
						}
						break;

					case 15:
						state = 18;
						continue;

					case 16:
						attIdx = context.getAttribute("", "");
						if (attIdx >= 0)
						{
							context.consumeAttribute(attIdx);
							context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
							return;
						}
						break;

					case 18:
						state = 21;
						continue;

					case 19:
						attIdx = context.getAttribute("", "");
						if (attIdx >= 0)
						{
							context.consumeAttribute(attIdx);
							context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
							return;
						}
						break;

					case 21:
						revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
						return;

					default:
						break;
				}
				super.leaveAttribute(___uri, ___local, ___qname);
				return;
			}
		}

		/**
		 * States 1 and 4 take the text as the version or id value, then wait in states 2 and 5 for
		 * the attribute to close. Any RuntimeException thrown during dispatch is passed to
		 * handleUnexpectedTextException together with the text.
		 */
		public void handleText(String value)
				throws SAXException
		{
			try
			{
				int attIdx;
				while (true)
				{
					switch (state)
					{
						case 0:
							attIdx = context.getAttribute("", "version");
							if (attIdx >= 0)
							{
								String v = context.eatAttribute(attIdx);
								eatText1(v);
								state = 3;
								continue;
							}
							// In state 0, text with no version attribute available returns
							// quietly. Element events in the same state go to the base class
							// instead.
							return;

						case 1:
							eatText1(value);
							state = 2;
							return;

						case 3:
							attIdx = context.getAttribute("", "");
							if (attIdx >= 0)
							{
								String v = context.eatAttribute(attIdx);
								eatText0(v);
								state = 6;
								continue;
							}
							state = 6;
							continue;

						case 4:
							eatText0(value);
							state = 5;
							return;

						case 6:
							state = 9;
							continue;

						case 7:
							attIdx = context.getAttribute("", "");
							if (attIdx >= 0)
							{
								context.consumeAttribute(attIdx);
								context.getCurrentHandler().text(value);
								return;
							}
							// Text that arrives while a child is pending, with no attribute
							// waiting in the context, is dropped without error.
							return;

						case 9:
							state = 12;
							continue;

						case 10:
							attIdx = context.getAttribute("", "");
							if (attIdx >= 0)
							{
								context.consumeAttribute(attIdx);
								context.getCurrentHandler().text(value);
								return;
							}
							return;

						case 12:
							state = 15;
							continue;

						case 13:
							attIdx = context.getAttribute("", "");
							if (attIdx >= 0)
							{
								context.consumeAttribute(attIdx);
								context.getCurrentHandler().text(value);
								return;
							}
							return;

						case 15:
							state = 18;
							continue;

						case 16:
							attIdx = context.getAttribute("", "");
							if (attIdx >= 0)
							{
								context.consumeAttribute(attIdx);
								context.getCurrentHandler().text(value);
								return;
							}
							return;

						case 18:
							state = 21;
							continue;

						case 19:
							attIdx = context.getAttribute("", "");
							if (attIdx >= 0)
							{
								context.consumeAttribute(attIdx);
								context.getCurrentHandler().text(value);
								return;
							}
							return;

						// Text after the last child group belongs to the parent and is passed back
						// with revertToParentFromText.
						case 21:
							revertToParentFromText(value);
							return;

						default:
							return;
					}
				}
			}
			catch (RuntimeException e)
			{
				handleUnexpectedTextException(value, e);
			}
		}

		/**
		 * Lets a caller start the machine at a chosen state instead of the start. It overwrites
		 * state after the base constructor has run.
		 */
		protected Unmarshaller(UnmarshallingContext context, int startState)
		{
			this(context);
			state = startState;
		}

		/**
		 * Used by createUnmarshaller. It passes the context and a fixed string to the base class,
		 * and its starting state is whatever the base class leaves in place.
		 */
		public Unmarshaller(UnmarshallingContext context)
		{
			super(context, "----------------------");
		}
	}


}
