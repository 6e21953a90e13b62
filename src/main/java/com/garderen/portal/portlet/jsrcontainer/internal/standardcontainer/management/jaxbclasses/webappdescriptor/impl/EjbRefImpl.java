/*
 * Holds one EJB reference entry of a web application descriptor and converts it to and from XML
 * through the JAXB reference-implementation runtime. The six child values and an optional id live
 * in protected fields, which the getters and setters read and write directly. Writing goes through
 * serializeElementBody, which walks the children in one fixed order three times: namespace URIs,
 * then attributes, then element bodies. Reading goes through the inner Unmarshaller, a numbered
 * state machine driven by parser events that stores each child into the enclosing object's fields
 * as it arrives. Validation uses a schema fragment parsed once and cached in a static field.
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
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.EjbLink;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.EjbRef;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.EjbRefName;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.EjbRefType;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Home;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.Remote;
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

/**
 * Implements the public EjbRef interface plus the runtime's marshalling, unmarshalling, id and
 * validation contracts, so one instance serves as data holder, serializer source and unmarshalling
 * target.
 */
public class EjbRefImpl
    implements EjbRef, JAXBObject, RIElement, UnmarshallableObject, XMLSerializable, IdentifiableObject, ValidatableObject
{

    /**
     * Id attribute value; null means no id attribute is written, and on reading it is filled only
     * when the id attribute is present.
     */
    protected String _Id;
    /**
     * Required child; unlike description and link, it is written without a null check.
     */
    protected Home _Home;
    protected Remote _Remote;
    protected EjbLink _EjbLink;
    protected EjbRefName _EjbRefName;
    protected EjbRefType _EjbRefType;
    /**
     * Optional child; serialization skips it when null, and the unmarshaller leaves it null when
     * the element is absent.
     */
    protected Description _Description;
    public static final Class version = (JAXBVersion.class);
    /**
     * Parsed schema fragment, shared by all instances and built lazily by createRawValidator on
     * its first call.
     */
    private static Grammar schemaFragment;
    static Class jaxbVersionClass;
    /**
     * Cache for the EjbRef interface Class, filled on first use and shared by getPrimaryInterface
     * and PRIMARY_INTERFACE_CLASS.
     */
    static Class ejbRefClass;
    /**
     * Implementation classes of the children, each loaded by name on the first matching element
     * during unmarshalling and reused afterwards.
     */
    static Class ejbRefNameImplClass;
    static Class remoteImplClass;
    static Class homeImplClass;
    static Class ejbLinkImplClass;
    static Class ejbRefTypeImplClass;
    static Class descriptionImplClass;

    public String ____jaxb_ri____getNamespaceURI()
    {
        return "";
    }

    public String ____jaxb_ri____getLocalName()
    {
        return "";
    }

    /**
     * Returns the cached EjbRef interface class, loading it on the first call; getPrimaryInterface
     * uses the same cache, so whichever runs first fills it for both.
     */
    private static final Class PRIMARY_INTERFACE_CLASS() {
        return (ejbRefClass == null)?(ejbRefClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.EjbRef")):ejbRefClass;
    }

    public Home getHome() {
        return _Home;
    }

    public void setHome(Home value) {
        _Home = value;
    }

    public Remote getRemote() {
        return _Remote;
    }

    public void setRemote(Remote value) {
        _Remote = value;
    }

    public EjbLink getEjbLink() {
        return _EjbLink;
    }

    public void setEjbLink(EjbLink value) {
        _EjbLink = value;
    }

    public EjbRefName getEjbRefName() {
        return _EjbRefName;
    }

    public void setEjbRefName(EjbRefName value) {
        _EjbRefName = value;
    }

    public EjbRefType getEjbRefType() {
        return _EjbRefType;
    }

    public void setEjbRefType(EjbRefType value) {
        _EjbRefType = value;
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

    /**
     * Each call returns a fresh state machine bound to this instance, so parsed children land in
     * this object's fields.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new Unmarshaller(context);
    }

    /**
     * Writes the whole element. The serializer expects every namespace declaration before any
     * attribute, and every attribute before any body content, so each child is visited once per
     * phase in the same order: description, ejb-ref-name, ejb-ref-type, home, remote, link.
     */
    public void serializeElementBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "");
        // Loop runs its body exactly once (i starts at 1 and stops at 0), so the optional
        // description is visited only when set.
        for (int i = 1; i > 0; i--) {
            if (_Description != null) {
                context.childAsURIs(((JAXBObject) _Description));
                continue;
            }
        }
        // Required children are passed unconditionally, in schema order.
        context.childAsURIs(((JAXBObject) _EjbRefName));
        context.childAsURIs(((JAXBObject) _EjbRefType));
        context.childAsURIs(((JAXBObject) _Home));
        context.childAsURIs(((JAXBObject) _Remote));
        for (int i = 1; i > 0; i--) {
            if (_EjbLink != null) {
                context.childAsURIs(((JAXBObject) _EjbLink));
                continue;
            }
        }
        // Closes the namespace phase; the attribute writes that follow depend on this order.
        context.endNamespaceDecls();
        // The id attribute is written only when set. The text written is what onID returns for
        // this object and id, and a conversion failure is passed to
        // Util.handlePrintConversionException instead of propagating from here.
        if (_Id!= null) {
            context.startAttribute("", "");
            try {
                context.text(context.onID(this, _Id));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        // Second pass over the same children, this time collecting whatever attributes they
        // contribute to the open element.
        for (int i = 1; i > 0; i--) {
            if (_Description != null) {
                context.childAsAttributes(((JAXBObject) _Description));
                continue;
            }
        }
        context.childAsAttributes(((JAXBObject) _EjbRefName));
        context.childAsAttributes(((JAXBObject) _EjbRefType));
        context.childAsAttributes(((JAXBObject) _Home));
        context.childAsAttributes(((JAXBObject) _Remote));
        for (int i = 1; i > 0; i--) {
            if (_EjbLink != null) {
                context.childAsAttributes(((JAXBObject) _EjbLink));
                continue;
            }
        }
        // Closes the attribute phase so that the body passes below can emit child elements.
        context.endAttributes();
        // Third pass writes each child's element content, in the same order as the two earlier
        // passes.
        for (int i = 1; i > 0; i--) {
            if (_Description != null) {
                context.childAsElementBody(((JAXBObject) _Description));
                continue;
            }
        }
        context.childAsElementBody(((JAXBObject) _EjbRefName));
        context.childAsElementBody(((JAXBObject) _EjbRefType));
        context.childAsElementBody(((JAXBObject) _Home));
        context.childAsElementBody(((JAXBObject) _Remote));
        for (int i = 1; i > 0; i--) {
            if (_EjbLink != null) {
                context.childAsElementBody(((JAXBObject) _EjbLink));
                continue;
            }
        }
        context.endElement();
    }

    /**
     * Empty: every attribute, including id, is written inside the body methods.
     */
    public void serializeAttributes(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Same sequence as serializeElementBody, so this object produces identical output whichever of
     * the two entry points the serializer calls.
     */
    public void serializeAttributeBody(XMLSerializer context)
        throws SAXException
    {
        context.startElement("", "");
        for (int i = 1; i > 0; i--) {
            if (_Description != null) {
                context.childAsURIs(((JAXBObject) _Description));
                continue;
            }
        }
        context.childAsURIs(((JAXBObject) _EjbRefName));
        context.childAsURIs(((JAXBObject) _EjbRefType));
        context.childAsURIs(((JAXBObject) _Home));
        context.childAsURIs(((JAXBObject) _Remote));
        for (int i = 1; i > 0; i--) {
            if (_EjbLink != null) {
                context.childAsURIs(((JAXBObject) _EjbLink));
                continue;
            }
        }
        context.endNamespaceDecls();
        if (_Id!= null) {
            context.startAttribute("", "");
            try {
                context.text(context.onID(this, _Id));
            } catch (Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        for (int i = 1; i > 0; i--) {
            if (_Description != null) {
                context.childAsAttributes(((JAXBObject) _Description));
                continue;
            }
        }
        context.childAsAttributes(((JAXBObject) _EjbRefName));
        context.childAsAttributes(((JAXBObject) _EjbRefType));
        context.childAsAttributes(((JAXBObject) _Home));
        context.childAsAttributes(((JAXBObject) _Remote));
        for (int i = 1; i > 0; i--) {
            if (_EjbLink != null) {
                context.childAsAttributes(((JAXBObject) _EjbLink));
                continue;
            }
        }
        context.endAttributes();
        for (int i = 1; i > 0; i--) {
            if (_Description != null) {
                context.childAsElementBody(((JAXBObject) _Description));
                continue;
            }
        }
        context.childAsElementBody(((JAXBObject) _EjbRefName));
        context.childAsElementBody(((JAXBObject) _EjbRefType));
        context.childAsElementBody(((JAXBObject) _Home));
        context.childAsElementBody(((JAXBObject) _Remote));
        for (int i = 1; i > 0; i--) {
            if (_EjbLink != null) {
                context.childAsElementBody(((JAXBObject) _EjbLink));
                continue;
            }
        }
        context.endElement();
    }

    /**
     * Empty: namespace URIs of the children are declared inside the body methods.
     */
    public void serializeURIs(XMLSerializer context)
        throws SAXException
    {
    }

    /**
     * Id used by the runtime's identifiable-object support; it is the same value as getId.
     */
    public String ____jaxb____getId() {
        return _Id;
    }

    public Class getPrimaryInterface() {
        return (ejbRefClass == null)?(ejbRefClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.EjbRef")):ejbRefClass;
    }

    /**
     * Builds a validator over the cached schema fragment. The fragment is deserialized only while
     * the static field is still null, and a new REDocumentDeclaration wrapper is returned on every
     * call.
     */
    public DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = SchemaDeserializer.deserialize("");
        }
        return new REDocumentDeclaration(schemaFragment);
    }

    /**
     * Turns a checked ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so the
     * lazy class-cache expressions throughout this file need no try block.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Non-static inner class, so its parsing steps assign straight into the enclosing EjbRefImpl's
     * fields. The int state field runs from 0 (before the element) to 11 (element finished). An
     * unmatched event in most states falls through to the superclass.
     */
    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(UnmarshallingContext context) {
            super(context, "------------");
        }

        /**
         * Lets the runtime start a handler part-way through the machine instead of at state 0.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * The object being filled is always the enclosing instance, never a new one.
         */
        public Object owner() {
            return (EjbRefImpl.this);
        }

        /**
         * Dispatch on state. Optional steps (states 1, 4 and 9) advance the state and loop again
         * with the same event, so one event can pass through several states before a child element
         * is matched. Element names are compared with == against literals, so a match depends on
         * the context supplying the same String instances.
         */
        public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
            throws SAXException
        {
            for (; ; ) {
                switch (state) {
                    // Start of the own element: pushes its attributes so later states can look up
                    // the id attribute among them.
                    case  0 :
                        if (("" == ___local)&&("" == ___uri)) {
                            context.pushAttributes(__atts, false);
                            state = 1;
                            return ;
                        }
                        break;
                    case  8 :
                        if (("remote" == ___local)&&("" == ___uri)) {
                            // The remote child is parsed by its own handler; 9 is passed as the
                            // state this machine continues from once that child is done.
                            _Remote = ((RemoteImpl) spawnChildFromEnterElement((((remoteImplClass == null)?(remoteImplClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.RemoteImpl")):remoteImplClass)), 9, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        break;
                    case  6 :
                        if (("ejb-ref-type" == ___local)&&("" == ___uri)) {
                            _EjbRefType = ((EjbRefTypeImpl) spawnChildFromEnterElement((((ejbRefTypeImplClass == null)?(ejbRefTypeImplClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.EjbRefTypeImpl")):ejbRefTypeImplClass)), 7, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        break;
                    // Attribute step: if the pushed attributes hold the id, its value is consumed
                    // and stored, then the machine moves on to the description step whether or not
                    // the id was found.
                    case  1 :
                        int attIdx2 = context.getAttribute("", "");
                        if (attIdx2 >= 0) {
                            String v = context.eatAttribute(attIdx2);
                            eatText0(v);
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    // Description is optional. Example: with no description, an ejb-ref-name start
                    // arrives here, fails the match, sets state 5, and the loop matches it in case
                    // 5 on the same pass.
                    case  4 :
                        if (("description" == ___local)&&("" == ___uri)) {
                            _Description = ((DescriptionImpl) spawnChildFromEnterElement((((descriptionImplClass == null)?(descriptionImplClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.DescriptionImpl")):descriptionImplClass)), 5, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        state = 5;
                        continue;
                    // Ejb-ref-name is required. Any other element arriving here reaches the
                    // superclass, because this case breaks instead of advancing.
                    case  5 :
                        if (("ejb-ref-name" == ___local)&&("" == ___uri)) {
                            _EjbRefName = ((EjbRefNameImpl) spawnChildFromEnterElement((((ejbRefNameImplClass == null)?(ejbRefNameImplClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.EjbRefNameImpl")):ejbRefNameImplClass)), 6, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        break;
                    // The element is already closed, so any further event is handed back to the
                    // parent handler.
                    case  11 :
                        this.revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return ;
                    case  7 :
                        if (("home" == ___local)&&("" == ___uri)) {
                            _Home = ((HomeImpl) spawnChildFromEnterElement((((homeImplClass == null)?(homeImplClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.HomeImpl")):homeImplClass)), 8, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        break;
                    // Optional link child: when absent, the event is retried in state 10, where
                    // only the closing of this element is expected.
                    case  9 :
                        if (("" == ___local)&&("" == ___uri)) {
                            _EjbLink = ((EjbLinkImpl) spawnChildFromEnterElement((((ejbLinkImplClass == null)?(ejbLinkImplClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.EjbLinkImpl")):ejbLinkImplClass)), 10, ___uri, ___local, ___qname, __atts));
                            return ;
                        }
                        state = 10;
                        continue;
                }
                // Reached only when no case consumed the event; control then leaves the loop.
                super.enterElement(___uri, ___local, ___qname, __atts);
                break;
            }
        }

        /**
         * Stores the id through the context's id table, so the value is registered for id handling
         * while being parsed. A conversion failure is passed to handleParseConversionException.
         */
        private void eatText0(String value)
            throws SAXException
        {
            try {
                _Id = context.addToIdTable(value);
            } catch (Exception e) {
                handleParseConversionException(e);
            }
        }

        /**
         * End-of-element events. They skip pending optional steps (id lookup in 1, description in
         * 4, link in 9) before checking whether this element itself is closing.
         */
        public void leaveElement(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            for (; ; ) {
                switch (state) {
                    // An element end in state 4 means no description was present, so the machine
                    // moves to the required-name step.
                    case  4 :
                        state = 5;
                        continue;
                    case  1 :
                        int attIdx2 = context.getAttribute("", "");
                        if (attIdx2 >= 0) {
                            String v = context.eatAttribute(attIdx2);
                            eatText0(v);
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    case  9 :
                        state = 10;
                        continue;
                    case  11 :
                        this.revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                    // Closing the own element pops the attribute set pushed in state 0, keeping
                    // the context's attribute stack balanced, then marks the machine finished.
                    case  10 :
                        if (("" == ___local)&&("" == ___uri)) {
                            context.popAttributes();
                            state = 11;
                            return ;
                        }
                        break;
                }
                super.leaveElement(___uri, ___local, ___qname);
                break;
            }
        }

        /**
         * Attribute events only matter in state 1. Other attributes skip the id step and the
         * description step, reach state 5 and then go to the superclass.
         */
        public void enterAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            for (; ; ) {
                switch (state) {
                    // The id attribute opens: state 2 waits for its text, which handleText stores.
                    case  1 :
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 2;
                            return ;
                        }
                        state = 4;
                        continue;
                    case  4 :
                        state = 5;
                        continue;
                    case  11 :
                        this.revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                    case  9 :
                        state = 10;
                        continue;
                }
                super.enterAttribute(___uri, ___local, ___qname);
                break;
            }
        }

        /**
         * Closing events for attributes; only the id attribute (state 3) is consumed here, and
         * state 1 does the same pushed-attribute lookup as the other handlers.
         */
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
            throws SAXException
        {
            for (; ; ) {
                switch (state) {
                    case  4 :
                        state = 5;
                        continue;
                    case  1 :
                        int attIdx2 = context.getAttribute("", "");
                        if (attIdx2 >= 0) {
                            String v = context.eatAttribute(attIdx2);
                            eatText0(v);
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    // End of the id attribute whose text was stored in state 2; parsing resumes at
                    // the optional description.
                    case  3 :
                        if (("" == ___local)&&("" == ___uri)) {
                            state = 4;
                            return ;
                        }
                        break;
                    case  11 :
                        this.revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                    case  9 :
                        state = 10;
                        continue;
                }
                super.leaveAttribute(___uri, ___local, ___qname);
                break;
            }
        }

        /**
         * Text events. Any RuntimeException raised while handling text, including those from the
         * state steps, goes to handleUnexpectedTextException.
         */
        public void handleText(String value)
            throws SAXException
        {
            try {
                for (; ; ) {
                    switch (state) {
                        case  11 :
                            this.revertToParentFromText(value);
                            return ;
                        case  1 :
                            int attIdx2 = context.getAttribute("", "");
                            if (attIdx2 >= 0) {
                                String v = context.eatAttribute(attIdx2);
                                eatText0(v);
                                state = 4;
                                continue;
                            }
                            state = 4;
                            continue;
                        // Text of the id attribute: it is stored as the id, and state 3 then waits
                        // for that attribute to close.
                        case  2 :
                            eatText0(value);
                            state = 3;
                            return ;
                        case  4 :
                            state = 5;
                            continue;
                        case  9 :
                            state = 10;
                            continue;
                    }
                    // Unlike the other handlers, unmatched text is not passed to the superclass;
                    // in states without a case, such as 5 or 10, it is dropped.
                    break;
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

    }

}
