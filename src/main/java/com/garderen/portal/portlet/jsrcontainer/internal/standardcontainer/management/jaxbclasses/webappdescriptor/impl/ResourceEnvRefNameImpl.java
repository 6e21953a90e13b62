/*
 * Binds one text-only XML element named resource-env-ref-name, with an optional identifier
 * attribute, to an object holding two strings: the element text and the identifier.
 * serializeElementBody writes the fields out as start tag, optional attribute, text and end tag.
 * createUnmarshaller returns an inner handler that takes SAX-style events from an
 * UnmarshallingContext and fills the same fields, through eatText0 for the identifier and eatText1
 * for the text. The handler's state moves from 0 to 1 at the start tag, through 2 and 3 while an
 * attribute is read, to 4 awaiting text, 5 after the text, and 6 once the element closes, where
 * later events go to the parent handler.
 */
package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl;

import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.RIElement;
import com.sun.xml.bind.marshaller.IdentifiableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ResourceEnvRefName;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingContext;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.UnmarshallingEventHandler;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.Util;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.ValidatableObject;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializable;
import com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.impl.runtime.XMLSerializer;

public class ResourceEnvRefNameImpl implements ResourceEnvRefName, JAXBObject, RIElement, UnmarshallableObject, XMLSerializable, IdentifiableObject, ValidatableObject {

    /**
     * Element text, null until set or read; serialization passes it to context.text even when
     * null.
     */
    protected String _Content;
    /**
     * Identifier; when non-null it is written as an attribute after passing through onID, and on
     * reading it is stored after addToIdTable.
     */
    protected String _Id;
    public final static Class version = (JAXBVersion.class);
    private static com.sun.msv.grammar.Grammar schemaFragment;
    /**
     * Class caches filled on first lookup; resourceEnvRefNameClass is shared by
     * PRIMARY_INTERFACE_CLASS and getPrimaryInterface.
     */
    static java.lang.Class jaxbVersionClass;
    static java.lang.Class resourceEnvRefNameClass;

    /**
     * An empty namespace makes the element unqualified, matching the "" URI the unmarshaller tests
     * for.
     */
    public java.lang.String ____jaxb_ri____getNamespaceURI() {
        return "";
    }

    public java.lang.String ____jaxb_ri____getLocalName() {
        return "resource-env-ref-name";
    }

    /**
     * Resolves the interface by name on first use and caches it, so later calls skip
     * Class.forName; a missing class ends as NoClassDefFoundError from classForName.
     */
    private static final java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return ((resourceEnvRefNameClass == null) ? (resourceEnvRefNameClass = ResourceEnvRefNameImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ResourceEnvRefName")) : resourceEnvRefNameClass);
    }

    public java.lang.String getContent() {
        return _Content;
    }

    public void setContent(java.lang.String value) {
        _Content = value;
    }

    public java.lang.String getId() {
        return _Id;
    }

    public void setId(java.lang.String value) {
        _Id = value;
    }

    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new ResourceEnvRefNameImpl.Unmarshaller(context);
    }

    /**
     * Attributes must be closed with endAttributes before the text is written; conversion failures
     * go to Util.handlePrintConversionException instead of escaping directly.
     */
    public void serializeElementBody(XMLSerializer context)
            throws org.xml.sax.SAXException {
        context.startElement("", "resource-env-ref-name");
        context.endNamespaceDecls();
        // With a null identifier the attribute is left out entirely, so a read-then-write keeps an
        // absent identifier absent.
        if (_Id!= null) {
            context.startAttribute("", "");
            try {
                context.text(context.onID(this, _Id));
            } catch (java.lang.Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        context.endAttributes();
        try {
            context.text(_Content);
        } catch (java.lang.Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    /**
     * Empty because the attribute is written inside the element body methods.
     */
    public void serializeAttributes(XMLSerializer context)
            throws org.xml.sax.SAXException {
    }

    /**
     * Produces the same output as serializeElementBody.
     */
    public void serializeAttributeBody(XMLSerializer context)
            throws org.xml.sax.SAXException {
        context.startElement("", "resource-env-ref-name");
        context.endNamespaceDecls();
        if (_Id!= null) {
            context.startAttribute("", "");
            try {
                context.text(context.onID(this, _Id));
            } catch (java.lang.Exception e) {
                Util.handlePrintConversionException(this, e, context);
            }
            context.endAttribute();
        }
        context.endAttributes();
        try {
            context.text(_Content);
        } catch (java.lang.Exception e) {
            Util.handlePrintConversionException(this, e, context);
        }
        context.endElement();
    }

    public void serializeURIs(XMLSerializer context)
            throws org.xml.sax.SAXException {
    }

    /**
     * Returns the same value as getId, for IdentifiableObject.
     */
    public java.lang.String ____jaxb____getId() {
        return _Id;
    }

    public java.lang.Class getPrimaryInterface() {
        return ((resourceEnvRefNameClass == null) ? (resourceEnvRefNameClass = ResourceEnvRefNameImpl.classForName("com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management.jaxbclasses.webappdescriptor.ResourceEnvRefName")) : resourceEnvRefNameClass);
    }

    /**
     * The schema fragment is deserialized on the first call and kept in the static field; each
     * call still builds a new REDocumentDeclaration around it.
     */
    public com.sun.msv.verifier.DocumentDeclaration createRawValidator() {
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }

    /**
     * Turns the checked ClassNotFoundException into an Error so the lazy lookups need no throws
     * clause.
     */
    static java.lang.Class classForName(java.lang.String className) {
        try {
            return java.lang.Class.forName(className);
        } catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }

    public class Unmarshaller
        extends AbstractUnmarshallingEventHandlerImpl
    {

        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------");
        }

        /**
         * Starts the handler at a chosen state instead of 0.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }

        /**
         * The enclosing instance is the object whose fields eatText0 and eatText1 fill.
         */
        public java.lang.Object owner() {
            return ResourceEnvRefNameImpl.this;
        }

        public void enterElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname, org.xml.sax.Attributes attrs)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            java.lang.String v;
            // A case that changes state and continues re-dispatches the same event; a break falls
            // through to super.enterElement, which receives events the current state does not
            // expect.
            while (true) {
                switch (state) {
                    case  6 :
                        revertToParentFromEnterElement(___uri, ___local, ___qname, attrs);
                        return;
                    case  0 :
                        if (((("resource-env-ref-name" == ___local)&&("" == ___uri))&&"resource-env-ref-name" == ___local)&&"" == ___uri) {
                            // Pushed attributes feed getAttribute and eatAttribute in state 1, and
                            // are matched by popAttributes when the element closes.
                            context.pushAttributes(attrs, true);
                            state = 1;
                            return ;
                        }
                        break;
                    case  1 :
                        // In state 1 the identifier is taken from the pushed attributes, and the
                        // state becomes 4 whether or not it was found. For a nested start tag with
                        // no identifier, getAttribute returns a negative index, the loop re-runs
                        // with state 4, no case matches, and the event goes to super.enterElement.
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                }
                break;
            }
            super.enterElement(___uri, ___local, ___qname, attrs);
        }

        /**
         * The identifier is registered through addToIdTable and its return value stored; failures
         * go to handleParseConversionException.
         */
        private void eatText0(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _Id = context.addToIdTable(value);
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

        public void leaveElement(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            java.lang.String v;
            while (true) {
                switch (state) {
                    case  6 :
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return;
                    // An end tag arriving in state 1 still consumes the identifier and moves to 4;
                    // state 4 has no case here, so the tag then goes to super.leaveElement instead
                    // of reaching state 5.
                    case  1 :
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    // Only after the text has been read (state 5) does the matching end tag pop
                    // the attributes and finish in state 6.
                    case  5 :
                        if (((("resource-env-ref-name" == ___local)&&("" == ___uri))&&"resource-env-ref-name" == ___local)&&"" == ___uri) {
                            context.popAttributes();
                            state = 6;
                            return ;
                        }
                        break;
                }
                break;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }

        public void enterAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            while (true) {
                switch (state) {
                    case  6 :
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return;
                    case  1 :
                        // When attributes arrive as separate events, a matching one moves to state
                        // 2 so its text is read as the identifier.
                        if (("" == ___local)&&"" == ___uri) {
                            state = 2;
                            return ;
                        }
                        // Any other attribute skips the identifier step; with state 4 unmatched,
                        // the event then goes to super.enterAttribute.
                        state = 4;
                        continue;
                }
                break;
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }

        public void leaveAttribute(java.lang.String ___uri, java.lang.String ___local, java.lang.String ___qname)
            throws org.xml.sax.SAXException
        {
            int attIdx;
            java.lang.String v;
            while (true) {
                switch (state) {
                    case  6 :
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return;
                    case  1 :
                        attIdx = context.getAttribute("", "");
                        if (attIdx >= 0) {
                            v = context.eatAttribute(attIdx);
                            eatText0(v);
                            state = 4;
                            continue;
                        }
                        state = 4;
                        continue;
                    // Closing the identifier attribute after its value moves to 4, ready for the
                    // element text.
                    case  3 :
                        if (("" == ___local)&&"" == ___uri) {
                            state = 4;
                            return ;
                        }
                        break;
                }
                break;
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }

        /**
         * The same text event means different things by state: in 2 it is the identifier, in 4 the
         * element text. States 0, 3 and 5 reach the default and drop the text, so for example text
         * after the content in state 5 is ignored. RuntimeExceptions are passed to
         * handleUnexpectedTextException.
         */
        public void handleText(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                int attIdx;
                java.lang.String v;
                while (true) {
                    switch (state) {
                        case  2 :
                            eatText0(value);
                            state = 3;
                            return ;
                        case  6 :
                            revertToParentFromText(value);
                            return ;
                        case  4 :
                            eatText1(value);
                            state = 5;
                            return ;
                        case  1 :
                            attIdx = context.getAttribute("", "");
                            if (attIdx >= 0) {
                                v = context.eatAttribute(attIdx);
                                eatText0(v);
                                state = 4;
                                continue;
                            }
                            state = 4;
                            continue;
                        default:
                            return ;
                    }
                }
            } catch (java.lang.RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }

        /**
         * Stores the text as it arrives, with no conversion.
         */
        private void eatText1(java.lang.String value)
            throws org.xml.sax.SAXException
        {
            try {
                _Content = value;
            } catch (java.lang.Exception e) {
                handleParseConversionException(e);
            }
        }

    }

}
