/*
 * Holds the portlet-communication children of a portlet application descriptor and converts them
 * between XML and objects through the JAXB runtime. The inner Unmarshaller is a state machine
 * driven by enter and leave events for elements, attributes and text. It spawns a child handler
 * for each recognized element and adds the resulting object to the shared _PortletCommunication
 * list. Serialization walks that same list in three passes (URIs, attributes, body). Class objects
 * are looked up by name through loadClass and cached in static fields on first use.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.VignettePortletAppType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.UnmarshallableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.UnmarshallingContext;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.UnmarshallingEventHandler;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.ValidatableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.XMLSerializable;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.runtime.XMLSerializer;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.Element;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class VignettePortletAppTypeImpl implements VignettePortletAppType, JAXBObject, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    /**
     * The list can hold both PortletCommunicationImpl and PortletCommunicationTypeImpl objects
     * added during unmarshalling. Items that are Element instances write their own tag. All other
     * items get a portlet-communication wrapper from serializeBody.
     */
    protected ListImpl _PortletCommunication = new ListImpl(new ArrayList());
    static Class jaxbVersionClass;
    /**
     * Resolved when the class initializes. If the class cannot be found, loadClass throws
     * NoClassDefFoundError and initialization of this class fails.
     */
    public static final Class version = (jaxbVersionClass != null ? jaxbVersionClass : (jaxbVersionClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.JAXBVersion")));
    /**
     * Static, so it is shared by every instance; createRawValidator fills it once and reuses it
     * afterwards.
     */
    private static Grammar schemaFragment;
    static Class vignettePortletAppTypeClass;
    static Class portletCommunicationImplClass;
    static Class portletCommunicationTypeImplClass;

    /**
     * Does the same lookup as getPrimaryInterface and shares its cache field, so the name is
     * resolved at most once per successful load.
     */
    private static final Class PRIMARY_INTERFACE_CLASS()
    {
        return vignettePortletAppTypeClass != null ? vignettePortletAppTypeClass : (vignettePortletAppTypeClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.VignettePortletAppType"));
    }

    public VignettePortletAppTypeImpl()
    {
    }

    /**
     * Returns the live list rather than a copy, so a caller's additions or removals change what
     * serialization writes.
     */
    public List getPortletCommunication()
    {
        return _PortletCommunication;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context)
    {
        return new Unmarshaller(context);
    }

    public void serializeBody(XMLSerializer context)
        throws SAXException
    {
        // For an item that is not an Element, opens a portlet-communication element and emits the
        // child's namespace URIs, then its attributes, then its body, closing namespace
        // declarations and attributes between those steps. An Element item carries its own tag, so
        // only its body is written. Example: for a list of a plain A and an Element B, the output
        // is a portlet-communication element wrapping A, followed by B's own output.
        int idx = 0;
        for(int len = _PortletCommunication.size(); idx != len; idx++)
            if(!(_PortletCommunication.get(idx) instanceof Element))
            {
                context.startElement("", "portlet-communication");
                int idx2 = idx;
                context.childAsURIs((JAXBObject)_PortletCommunication.get(idx2++), "PortletCommunication");
                context.endNamespaceDecls();
                int idx3 = idx;
                context.childAsAttributes((JAXBObject)_PortletCommunication.get(idx3++), "PortletCommunication");
                context.endAttributes();
                context.childAsBody((JAXBObject)_PortletCommunication.get(idx), "PortletCommunication");
                context.endElement();
            } else
            {
                context.childAsBody((JAXBObject)_PortletCommunication.get(idx), "PortletCommunication");
            }

    }

    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
        // Only Element items contribute here. A plain item's attributes belong on its
        // portlet-communication wrapper and are written inside serializeBody instead of on this
        // object's element.
        int idx = 0;
        for(int len = _PortletCommunication.size(); idx != len; idx++)
            if(!(_PortletCommunication.get(idx) instanceof Element))
                ;
            else
                context.childAsAttributes((JAXBObject)_PortletCommunication.get(idx), "PortletCommunication");

    }

    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
        // Mirrors serializeAttributes: plain items declare their URIs inside their own wrapper in
        // serializeBody, so only Element items are forwarded.
        int idx = 0;
        for(int len = _PortletCommunication.size(); idx != len; idx++)
            if(!(_PortletCommunication.get(idx) instanceof Element))
                ;
            else
                context.childAsURIs((JAXBObject)_PortletCommunication.get(idx), "PortletCommunication");

    }

    public Class getPrimaryInterface()
    {
        return vignettePortletAppTypeClass != null ? vignettePortletAppTypeClass : (vignettePortletAppTypeClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.VignettePortletAppType"));
    }

    /**
     * The schema fragment is deserialized on the first call only. Each call still returns a new
     * REDocumentDeclaration built over the cached grammar.
     */
    public DocumentDeclaration createRawValidator()
    {
        if(schemaFragment == null)
            schemaFragment = SchemaDeserializer.deserialize("");
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the lazy
     * lookups in field initializers and expressions need no try block.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * JAXB specific inner class to implement unmarshalling
     */
    public class Unmarshaller extends AbstractUnmarshallingEventHandlerImpl
    {

        /**
         * The enclosing instance is the object whose list this handler fills.
         */
        public Object owner()
        {
            return VignettePortletAppTypeImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            // The == checks compare references, so a name only matches when it is the same
            // interned instance as the literal. In state 0 or 1, a portlet-communication element
            // spawns a child handler. In state 1, any other element ends this object's content. In
            // state 2, portlet-name spawns a PortletCommunicationTypeImpl child. Unmatched events
            // fall through to the base class.
            switch(state)
            {
            case 0:
                if("portlet-communication" == ___local && "" == ___uri)
                {
                    // State 1 is passed along with the child. It is the state in which further
                    // portlet-communication siblings are still accepted.
                    _PortletCommunication.add((PortletCommunicationImpl)spawnChildFromEnterElement((portletCommunicationImplClass != null ? portletCommunicationImplClass : (portletCommunicationImplClass = VignettePortletAppTypeImpl.loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.PortletCommunicationImpl"))), 1, ___uri, ___local, ___qname, __atts));
                    return;
                }
                if("portlet-communication" == ___local && "" == ___uri)
                {
                    context.pushAttributes(__atts, false);
                    state = 2;
                    return;
                }
                break;

            case 1:
                if("portlet-communication" == ___local && "" == ___uri)
                {
                    _PortletCommunication.add((PortletCommunicationImpl)spawnChildFromEnterElement((portletCommunicationImplClass != null ? portletCommunicationImplClass : (portletCommunicationImplClass = VignettePortletAppTypeImpl.loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.PortletCommunicationImpl"))), 1, ___uri, ___local, ___qname, __atts));
                    return;
                }
                if("portlet-communication" == ___local && "" == ___uri)
                {
                    context.pushAttributes(__atts, false);
                    state = 2;
                    return;
                }
                // Any element other than a sibling closes this object. The parent handler then
                // receives the same start event.
                revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                return;

            case 2:
                if("portlet-name" == ___local && "" == ___uri)
                {
                    _PortletCommunication.add((PortletCommunicationTypeImpl)spawnChildFromEnterElement((portletCommunicationTypeImplClass != null ? portletCommunicationTypeImplClass : (portletCommunicationTypeImplClass = VignettePortletAppTypeImpl.loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.vignetteportletdescriptor.impl.PortletCommunicationTypeImpl"))), 3, ___uri, ___local, ___qname, __atts));
                    return;
                }
                break;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        /**
         * In state 1 the closing tag belongs to the parent. In state 3, a closing
         * portlet-communication returns the machine to state 1.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch(state)
            {
            case 1:
                revertToParentFromLeaveElement(___uri, ___local, ___qname);
                return;

            case 3:
                if("portlet-communication" == ___local && "" == ___uri)
                {
                    // Matches the pushAttributes call made when the machine entered state 2.
                    // Skipping it would leave the context's attribute stack unbalanced.
                    context.popAttributes();
                    state = 1;
                    return;
                }
                break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        /**
         * An attribute seen in state 1 belongs to an enclosing element, so it is handed back to
         * the parent.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch(state)
            {
            case 1:
                revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                return;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        /**
         * Same hand-back as enterAttribute, keeping enter and leave paired on the parent.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            switch(state)
            {
            case 1:
                revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                return;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * Text in state 1 is handed to the parent. In any other state the switch has no matching
         * case, so the text is dropped.
         */
        public void handleText(String value)
            throws SAXException
        {
            try
            {
                switch(state)
                {
                case 1:
                    revertToParentFromText(value);
                    break;
                }
            }
            catch(RuntimeException e)
            {
                // A RuntimeException raised while handling the text is routed to the base class
                // handler rather than propagating out of the event call.
                handleUnexpectedTextException(value, e);
            }
        }

        public Unmarshaller(UnmarshallingContext context)
        {
            super(context, "----");
        }

        /**
         * Calls the public constructor first, then overwrites the state. This lets a handler start
         * partway through the machine, for example in state 1 where only siblings or the parent's
         * content are expected.
         */
        protected Unmarshaller(UnmarshallingContext context, int state)
        {
            this(context);
            super.state = state;
        }
    }

}
