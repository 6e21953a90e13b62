/*
 * Holds a display name as a text value plus an optional xml:lang attribute, and converts it to and
 * from XML through the SAX-style event runtime in the impl.runtime package. The inner Unmarshaller
 * is a small state machine: it receives element, attribute and text events from an
 * UnmarshallingContext, fills _Lang and then _Value on the enclosing object, and hands control
 * back to its parent once the text is read. The serialize methods read the same two fields.
 * serializeURIs declares the XML namespace when a language is set, serializeAttributes writes
 * xml:lang, and the body methods write the value as text. createRawValidator supplies a cached MSV
 * grammar for validation.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl;

import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.DisplayNameType;

public class DisplayNameTypeImpl implements DisplayNameType, com.sun.xml.bind.JAXBObject, com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallableObject, com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.XMLSerializable, com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.ValidatableObject
{


    /**
     * Element text after whitespace collapsing when unmarshalled; written back verbatim as text by
     * both serialize body methods.
     */
    protected java.lang.String _Value;
    /**
     * Value of xml:lang; null means the attribute was absent, and then neither serializeURIs nor
     * serializeAttributes emits anything for it.
     */
    protected java.lang.String _Lang;
    public final static java.lang.Class version = (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.JAXBVersion.class);
    /**
     * States: 0 start, 1 inside an xml:lang attribute event, 2 attribute text read, 3 waiting for
     * element text, 4 done and returning control to the parent handler.
     */
    public class Unmarshaller
        extends com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.AbstractUnmarshallingEventHandlerImpl
    {


        public Unmarshaller(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallingContext context) {
            super(context, "-----");
        }

        protected Unmarshaller(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallingContext context, int startState) {
            this(context);
            // Lets a caller resume parsing mid-sequence; for example, a startState of 3 skips the
            // xml:lang lookup and goes straight to reading the element text.
            state = startState;
        }

        public java.lang.Object owner() {
            // Returns the enclosing instance, the object that this handler's eatText methods fill
            // in.
            return DisplayNameTypeImpl.this;
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes __atts)
            throws org.xml.sax.SAXException
        {
            // The loop lets state 0 re-dispatch the same event after moving to state 3 without
            // recursion; every other branch returns.
            while (true) {
                switch (state) {
                    case 0:
                        {
                            // The language may already be in the context's attribute list rather
                            // than arriving as separate attribute events, so it is looked up and
                            // consumed here before any child element is handled.
                            int attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                            if (attIdx >= 0) {
                                java.lang.String v = context.eatAttribute(attIdx);
                                eatText0(v);
                                state = 3;
                                continue;
                            }
                            // A missing xml:lang is allowed; the machine moves on to the text
                            // state.
                            state = 3;
                            continue;
                        }
                    case 4:
                        revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
                        return;
                    default:
                        // States 1, 2 and 3 do not expect a child element, so the event goes to
                        // the base handler.
                        super.enterElement(___uri, ___local, ___qname, __atts);
                        return;
                }
            }
        }

        private void eatText0(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                // Collapsing trims the ends and turns inner whitespace runs into one space, so "
                // en   US " becomes "en US"; conversion failures go to the context's handler
                // instead of propagating.
                _Lang = com.sun.xml.bind.WhiteSpaceProcessor.collapse(value);
            }
            catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            while (true) {
                switch (state) {
                    case 0:
                        {
                            // Same attribute lookup as in enterElement, so an element that closes
                            // without text still gets its language recorded before the machine
                            // reaches state 3.
                            int attIdx = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                            if (attIdx >= 0) {
                                java.lang.String v = context.eatAttribute(attIdx);
                                eatText0(v);
                                state = 3;
                                continue;
                            }
                            state = 3;
                            continue;
                        }
                    case 4:
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return;
                    default:
                        super.leaveElement(___uri, ___local, ___qname);
                        return;
                }
            }
        }

        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            while (true) {
                switch (state) {
                    case 0:
                        // The == tests compare references, so they match only when the caller
                        // passes the same string instances as these literals, such as interned
                        // names.
                        if (("lang" == ___local) && ("http://www.w3.org/XML/1998/namespace" == ___uri)) {
                            state = 1;
                            return;
                        }
                        // Any other attribute means no xml:lang is coming; state 3 then falls to
                        // the default branch, which passes the attribute to the base handler.
                        state = 3;
                        continue;
                    case 4:
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                    default:
                        super.enterAttribute(___uri, ___local, ___qname);
                        return;
                }
            }
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            while (true) {
                switch (state) {
                    case 0:
                        {
                            int i = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                            if (i >= 0) {
                                java.lang.String v = context.eatAttribute(i);
                                eatText0(v);
                                state = 3;
                                continue;
                            }
                            state = 3;
                            continue;
                        }
                    case 2:
                        // Closes the xml:lang attribute opened in enterAttribute; any other name
                        // in state 2 breaks out to the base handler.
                        if (("lang" == ___local) && ("http://www.w3.org/XML/1998/namespace" == ___uri)) {
                            state = 3;
                            return;
                        }
                        break;
                    case 4:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                    default:
                        break;
                }
                // Reached by the break statements, covering state 2 with an unexpected name and
                // any state without its own case.
                super.leaveAttribute(___uri, ___local, ___qname);
                return;
            }
        }

        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                while (true) {
                    switch (state) {
                        case 0:
                            {
                                int i = context.getAttribute("http://www.w3.org/XML/1998/namespace", "lang");
                                if (i >= 0) {
                                    java.lang.String v = context.eatAttribute(i);
                                    eatText0(v);
                                    state = 3;
                                    continue;
                                }
                                state = 3;
                                continue;
                            }
                        case 1:
                            // In state 1 the text is the attribute's value rather than element
                            // content, so it goes to _Lang.
                            eatText0(value);
                            state = 2;
                            return;
                        case 3:
                            // Element content; after storing it the handler enters state 4, so the
                            // next event of any kind returns control to the parent.
                            eatText1(value);
                            state = 4;
                            return;
                        case 4:
                            revertToParentFromText(value);
                            return;
                        default:
                            // State 2 ignores stray text between the end of the attribute value
                            // and the attribute close.
                            return;
                    }
                }
            } catch (java.lang.RuntimeException e) {
                // Runtime failures while handling text are reported with the offending value, not
                // thrown to the SAX caller.
                handleUnexpectedTextException(value, e);
                return;
            }
        }

        private void eatText1(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                // Same collapsing as for _Lang: "  My   Portlet " is stored as "My Portlet".
                _Value = com.sun.xml.bind.WhiteSpaceProcessor.collapse(value);
            }
            catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }
    }


    public java.lang.String getValue() {
        return _Value;
    }

    public void setValue(java.lang.String value) {
        _Value = value;
    }

    public java.lang.String getLang() {
        return _Lang;
    }

    public void setLang(java.lang.String value) {
        _Lang = value;
    }

    public com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallingEventHandler createUnmarshaller(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.UnmarshallingContext context) {
        // Each call returns a new handler bound to this instance and starting in the initial
        // state.
        return new Unmarshaller(context);
    }

    public void serializeElementBody(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        try {
            context.text(_Value);
        }
        catch (java.lang.Exception e) {
            // Print-conversion failures are routed to the runtime utility together with this
            // object and the serializer.
            com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.Util.handlePrintConversionException(this, e, context);
        }
    }

    public void serializeAttributes(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        // The attribute is written only when a language has been set; an unset language produces
        // no xml:lang at all.
        if (_Lang!= null) {
            context.startAttribute("http://www.w3.org/XML/1998/namespace", "lang");
            try {
                context.text(_Lang);
            }
            catch (java.lang.Exception e) {
                com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.Util.handlePrintConversionException(this, e, context);
            }
            // endAttribute runs even if writing the text failed and the failure was handled, so
            // each startAttribute is always paired with an end.
            context.endAttribute();
        }
    }

    public void serializeAttributeBody(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        try {
            // Same output as serializeElementBody, used when this type is serialized as an
            // attribute value.
            context.text(_Value);
        }
        catch (java.lang.Exception e) {
            com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.Util.handlePrintConversionException(this, e, context);
        }
    }

    public void serializeURIs(com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.impl.runtime.XMLSerializer context)
        throws org.xml.sax.SAXException
    {
        if (_Lang!= null) {
            // Registers the XML namespace in the serializer's namespace context when a language is
            // set, so it is declared by the time serializeAttributes writes xml:lang.
            context.getNamespaceContext().declareNamespace("http://www.w3.org/XML/1998/namespace", null, true);
        }
    }

    public java.lang.Class getPrimaryInterface() {
        // Tells the runtime which public interface this implementation stands for.
        return (com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.DisplayNameType.class);
    }

    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        // The grammar is built on the first call and kept in a static field, so later calls and
        // other instances reuse it.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    static private com.sun.msv.grammar.Grammar schemaFragment;
    static java.lang.Class displayNameTypeClass;

    static private java.lang.Class PRIMARY_INTERFACE_CLASS() {
        if (displayNameTypeClass == null) {
            // Resolved by name on first use and cached in displayNameTypeClass afterwards.
            displayNameTypeClass = loadClass("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.portletdescriptor.DisplayNameType");
        }
        return displayNameTypeClass;
    }

    static java.lang.Class loadClass(java.lang.String className) {
        try {
            return java.lang.Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns the checked ClassNotFoundException into an Error with the same message, so
            // callers need no try block.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
