/*
 * Binds the portlet-app root element of the portlet deployment descriptor to an object by wrapping
 * the content model inherited from PortletAppTypeImpl in that element. Serializing writes the
 * portlet-app start tag and then has the supertype write namespace declarations, attributes and
 * body before the tag is closed. Unmarshalling runs through the inner Unmarshaller, a state
 * machine: state 0 waits for the start tag, and state 1 waits for the version attribute, which it
 * hands to the supertype's own unmarshaller. That unmarshaller returns control in state 2, where
 * the closing tag moves the machine to state 3, and every later event goes back to the parent
 * handler. Class objects and the validation grammar are loaded on first use and cached in static
 * fields.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.validator.SchemaDeserializer;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.ValidatableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.XMLSerializable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PortletAppImpl extends PortletAppTypeImpl implements com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.PortletApp, JAXBObject, RIElement, UnmarshallableObject, XMLSerializable, ValidatableObject
{

    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "portlet-app";
    }

    /**
     * Loads the PortletApp interface on the first call and caches it in portletAppClass;
     * getPrimaryInterface uses the same cache, so both return the same Class object.
     */
    private static final Class PRIMARY_INTERFACE_CLASS() {
        return (portletAppClass == null)
                ? (portletAppClass = PortletAppImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.PortletApp"))
                : portletAppClass;
    }

    public com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallingEventHandler createUnmarshaller(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallingContext context) {
        return new Unmarshaller(context);
    }

    /**
     * The order of calls matters to the serializer: start tag, namespace declarations,
     * endNamespaceDecls, attributes, endAttributes, child content, then endElement. Skipping an
     * end marker would leave later output in the wrong section.
     */
    public void serializeElementBody(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.XMLSerializer context)
            throws SAXException {
        context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "portlet-app");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeElementBody(context);
        context.endElement();
    }

    /**
     * Left empty because serializeElementBody already writes the supertype's attributes inside
     * this element's own start tag.
     */
    public void serializeAttributes(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.XMLSerializer context)
            throws SAXException {
    }

    /**
     * Writes the complete element, exactly as serializeElementBody does, instead of only attribute
     * text.
     */
    public void serializeAttributeBody(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.XMLSerializer context)
            throws SAXException {
        context.startElement("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd", "portlet-app");
        super.serializeURIs(context);
        context.endNamespaceDecls();
        super.serializeAttributes(context);
        context.endAttributes();
        super.serializeElementBody(context);
        context.endElement();
    }

    /**
     * Left empty because serializeElementBody already writes the supertype's namespace
     * declarations after opening the element.
     */
    public void serializeURIs(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.XMLSerializer context)
            throws SAXException {
    }

    public Class getPrimaryInterface() {
        return (portletAppClass == null)
                ? (portletAppClass = PortletAppImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.PortletApp"))
                : portletAppClass;
    }

    /**
     * The grammar is deserialized once and kept in the static schemaFragment. Each call still
     * wraps it in a new REDocumentDeclaration, so validators do not share verifier state.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Runs during static initialization, when jaxbVersionClass is still null, so the JAXBVersion
     * class is loaded here. If that class is missing, loading PortletAppImpl fails with
     * NoClassDefFoundError.
     */
    public static final Class version = (PortletAppImpl.jaxbVersionClass == null)
            ? (PortletAppImpl.jaxbVersionClass = classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.JAXBVersion"))
            : PortletAppImpl.jaxbVersionClass;

    private static Grammar schemaFragment;

    static Class jaxbVersionClass;

    static Class portletAppClass;

    /**
     * Loads the class object on demand.
     */
    static Class classForName (String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public class Unmarshaller extends com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallingContext context) {
            // Starts in state 0, which expects the portlet-app start tag.
            super(context, "----");
        }

        /**
         * Builds the handler normally and then overrides the state, so unmarshalling can resume
         * partway through the element.
         */
        protected Unmarshaller(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * Returns the enclosing PortletAppImpl, so the values the handlers read are attached to
         * that instance.
         */
        public Object owner() {
            return PortletAppImpl.this;
        }

        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
                throws SAXException {
            int attIdx;
            switch (state) {
                case (0) :
                    // Both the local name and the namespace must match. The attributes are pushed
                    // so that state 1 can look up and consume version; leaveElement pops them
                    // again in state 2.
                    if (("portlet-app" == ___local) && ("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)) {
                        context.pushAttributes(__atts, false);
                        state = 1;
                        return;
                    }
                    break;
                case (1) :
                    // In state 1 any event first checks whether the version attribute is still
                    // pending. If it is, the attribute is consumed and the same event is passed to
                    // whatever handler the context reports as current. If it is not, the event
                    // falls through to the superclass.
                    attIdx = context.getAttribute("", "version");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
                        return;
                    }
                    break;
                case (3) :
                    // State 3 means the element has already closed, so the event belongs to the
                    // enclosing handler.
                    revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                    return;
            }
            super.enterElement(___uri, ___local, ___qname, __atts);
        }

        public void leaveElement(String ___uri, String ___local, String ___qname)
                throws SAXException {
            int attIdx;
            switch (state) {
                case (1) :
                    attIdx = context.getAttribute("", "version");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
                        return;
                    }
                    break;
                case (2) :
                    // Only the matching portlet-app end tag finishes the element. Any other end
                    // tag in state 2 falls through to the superclass.
                    if (("portlet-app" == ___local) && ("http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd" == ___uri)) {
                        context.popAttributes();
                        state = 3;
                        return;
                    }
                    break;
                case (3) :
                    revertToParentFromLeaveElement(___uri, ___local, ___qname);
                    return;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException {
            switch (state) {
                case (1) :
                    if (("version" == ___local) && ("" == ___uri)) {
                        // Hands the version attribute to the supertype's Unmarshaller, which fills
                        // the inherited content of this same instance. The argument 2 is the state
                        // this handler resumes in when that child handler finishes.
                        spawnHandlerFromEnterAttribute((((PortletAppTypeImpl) PortletAppImpl.this).new Unmarshaller(context)), 2, ___uri, ___local, ___qname);
                        return;
                    }
                    break;
                case (3) :
                    revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                    return;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException {
            switch (state) {
                case (1) :
                    // Uses the same pending-version check as enterElement. This lets an
                    // attribute-end event that arrives before version has been processed still
                    // reach the current handler.
                    int attIdx = context.getAttribute("", "version");
                    if (attIdx >= 0) {
                        context.consumeAttribute(attIdx);
                        context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
                        return;
                    }
                    break;
                case (3) :
                    revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                    return;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        public void handleText(String value)
                throws SAXException {
            // A RuntimeException raised while handling text, such as a failed conversion, goes to
            // handleUnexpectedTextException instead of propagating. Text in states 0 and 2 matches
            // no case and is ignored here.
            try {
                switch (state) {
                    case (1) :
                        int attIdx = context.getAttribute("", "version");
                        if (attIdx >= 0) {
                            context.consumeAttribute(attIdx);
                            context.getCurrentHandler().text(value);
                            return;
                        }
                        break;
                    case (3) :
                        // After the element has closed, text belongs to the parent handler.
                        revertToParentFromText(value);
                        return;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
